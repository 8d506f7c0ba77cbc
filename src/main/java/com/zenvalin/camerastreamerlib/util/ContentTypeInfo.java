package com.zenvalin.camerastreamerlib.util;

import java.util.HashMap;
import java.util.Map;

/**
 * POJO for storing Content-Type data.
 *
 */
public class ContentTypeInfo {
	
	/**
	 * Parameter key/value map.
	 */
	private final Map parameters;
	
	/**
	 * IANA MIME type.
	 */
	private final MimeType mimeType;

	/**
	 * Constructor.
	 */
	public ContentTypeInfo(MimeType mimeType) {
		this( mimeType, new HashMap());
	}
	
	/**
	 * Constructor.
	 */
	public ContentTypeInfo(MimeType mimeType, Map params ) {
		this.mimeType = mimeType;
		this.parameters = params;
	}
	
	/**
	 * Get Parameters
	 */
	private Map getParameters() {
		return this.parameters;
	}
	
	/**
	 * Get mimeType
	 */
	public MimeType getMimeType() {
		return mimeType;
	}
	
	/**
	 * Get a parameter by name.
	 * 
	 * @param name The name of the parameter to retrieve.
	 * @return The parameter value for the specified name.
	 */
	public String getParameter( String name ) {
		return getParameters().containsKey(name) ? (String) getParameters().get(name) : null;
	}
	
	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		if (getClass() != obj.getClass())
			return false;
		ContentTypeInfo other = (ContentTypeInfo) obj;
		if (mimeType != other.mimeType)
			return false;
		if (parameters == null) {
			if (other.parameters != null)
				return false;
		} else if (!parameters.equals(other.parameters))
			return false;
		return true;
	}

	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		result = prime * result + ((mimeType == null) ? 0 : mimeType.hashCode());
		result = prime * result + ((parameters == null) ? 0 : parameters.hashCode());
		return result;
	}

	@Override
	public String toString() {
		return "ContentTypeInfo [_parameters=" + parameters + ", _mimeType=" + mimeType + "]";
	}

}
