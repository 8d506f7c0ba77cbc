package com.zenvalin.camerastreamerlib.util;

import java.io.IOException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 
 * Parses Content-Type headers into MimeType and parameter map.
 * 
 */
public class ContentTypeParser {

	/**
	 * Gets Content-Type header and parses it.
	 * 
	 * @param optional
	 *            specifies if Content-Type header is optional. If not, {@link IOException} is thrown if not found.
	 * @return null if optional was true and Content-Type header not found.
	 */
	public static ContentTypeInfo parseContentType( Headers headers, boolean optional ) throws IOException {
		String contentTypeHeader = getContentTypeHeader(headers, optional);		
		return parseContentType( contentTypeHeader );
	}
	
	/**
	 * Parses a raw Content-Type or Media-Type string into a MimeType and Parameter Map.
	 * 
	 * @return The parsed content type.
	 */
	public static ContentTypeInfo parseContentType( String rawContentType ) {
		
		if ( rawContentType == null ) {
			return null;
		}
		
		if ( rawContentType.toLowerCase().startsWith( "content-type:" ) ) {
			rawContentType = rawContentType.substring( rawContentType.indexOf( ":" ) + 1 );
			rawContentType = rawContentType.trim();
		}
		
		MimeType mimeType = parseMimeType( rawContentType );
		
		Map contentTypeParameters = parseParameters( rawContentType );
		
		return new ContentTypeInfo( mimeType, contentTypeParameters );
		
	}

	/**
	 * Gets the MIME type portion of a Media-Type or Content-Type String.
	 * 
	 * @param contentType The Media-Type or Content-Type (trimmed), excluding the Content-Type: portion of the header.
	 * @return The MIME Type.
	 */
	public static MimeType parseMimeType( String contentType ) {
		if ( contentType == null ) {
			return null;
		}
		int parameterIndex = contentType.indexOf( ";", 0 );
		int endMimeTypeIndex = (parameterIndex != -1) ? parameterIndex : contentType.length();
		
		return MimeType.fromMime( contentType.substring(0, endMimeTypeIndex ) );
	}
	
	/**
	 * Gets the Content-Type header
	 * 
	 * @param optional Specifies whether an Exception should be thrown when the Content-Type header is missing or not. 
	 * @return The Content-Type header.
	 */
	public static String getContentTypeHeader( Headers headers, boolean optional ) throws IOException {
		
		if (headers == null) {
			if(!optional) {
				throw new IOException("Unable to find Content-Type header");
			} else {
				return null;
			}
		}
		
		String contentTypeHeader;
		List contentTypeHeaderValues = headers.getValues("Content-Type");
		
		if( contentTypeHeaderValues != null && contentTypeHeaderValues.size() >= 1 ) {
			contentTypeHeader = (String) contentTypeHeaderValues.get(0);
		} else if( !optional ) {
			throw new IOException("Unable to find Content-Type header");
		} else {
			contentTypeHeader = null;
		}
		
		return contentTypeHeader;
	}
	
	/**
	 * Parse the parameters.
	 */
	private static Map parseParameters( String contentType ) {
		Map contentTypeParameters = new HashMap();
		
		int nextParameterIndex = contentType.indexOf( ";", 0 );
		
		while( nextParameterIndex != contentType.length() ) {
			int parameterStart = nextParameterIndex + 1;
			nextParameterIndex = contentType.indexOf( ";", parameterStart );
			if( nextParameterIndex == -1 ) {
				nextParameterIndex = contentType.length();
			}
			
			String parameter = contentType.substring( parameterStart, nextParameterIndex );
			
			int parameterEqIndex = parameter.indexOf("=");
			if( parameterEqIndex != -1 ) {
				String parameterKey = parameter.substring(0, parameterEqIndex);
				String parameterValue = parameter.substring(parameterEqIndex + 1, parameter.length() );
				if( parameterValue.startsWith("\"") && parameterValue.endsWith("\"") ) {
					parameterValue = parameterValue.substring(1, parameterValue.length() - 1);
				}
				
				parameterKey = parameterKey.toLowerCase().trim();
				contentTypeParameters.put( parameterKey, parameterValue );
			}
		}
		
		return contentTypeParameters;
	}
	
	
}
