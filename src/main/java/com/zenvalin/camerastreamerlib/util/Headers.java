/*
 * Keeps header values in a MultiValueMap under a canonical name, so lookups ignore case: each name
 * passes through capitalizeHeaderName on both store and lookup. addLine splits a raw "Name: value"
 * line at its first colon and hands it to putHeader, which can clear earlier values first;
 * toString prints one line per value.
 */
package com.zenvalin.camerastreamerlib.util;

import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * 
 * Map that holds headers.
 * Header-names are always capitalized according to this example:
 * X-Axis-MDC-Auth
 * X-Axis-Cert-Header
 * Content-Type
 *
 */
public class Headers {
	
	MultiValueMap headers;
	
	public Headers() {
		headers = new MultiValueMap(30, 10);
	}

	/**
	 * Uppercases the first character and any character after '-', and lowercases the rest; e.g.
	 * "content-TYPE" becomes "Content-Type".
	 */
	private static String capitalizeHeaderName( String key ) {
		char[] chars = key.toCharArray();
		StringBuilder header = new StringBuilder();

		boolean capital = true;
		for( char c : chars ) {
			header.append( capital ? Character.toUpperCase(c) : Character.toLowerCase(c) );

			capital = ( c == '-' );
		}
		return header.toString();
	}

	/**
	 * Values of 300 or more characters print as their first 300 plus a marker.
	 */
	private String clipValue( String v ) {
		return v.length() < 300 ? v : v.substring(0, 300) + "... <clipped>";
	}

	public Set getEntries() {
		return this.headers.entries();
	}

	public void addLine( String data ) {
		this.addLine( data, false );
	}

	public void putHeader( String header, String value, boolean override ) {
		header = capitalizeHeaderName( header );
		// Override empties the existing list, so the value added next becomes the only one.
		if( override && headers.getValues(header) != null ) {
			headers.getValues(header).clear( );
		}

		headers.add(capitalizeHeaderName( header ), value);
	}

	public void addLine( String data, boolean override ) {
		// Limit 2 keeps later colons in the value: "Host: a:b" stores "a:b"; a line with no colon
		// gets value "", and a line starting with ':' is ignored.
		String[] pair = data.split(":", 2);
		if( pair.length > 0 && pair[0].length() != 0 ) {
			if( pair.length == 2 ) {
				this.putHeader( pair[0].trim(), pair[1].trim(), override );
			} else if ( pair.length == 1 ) {
				this.putHeader(pair[0].trim(), "", override);
			}
		}
	}

	public String getFirstValue( String header ) {
		header = capitalizeHeaderName(header);
		List list = headers.getValues(header);
		if( list == null || list.size( ) == 0 ) {
			return null;
		}

		return (String) list.get(0);
	}

	public List getValues( String header ) {
		header = capitalizeHeaderName( header );
		return headers.getValues(header);
	}

	public boolean containsHeader( String header ) {
		header = capitalizeHeaderName(header);
		return headers.containsKey( header );
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		if (getClass() != obj.getClass())
			return false;
		Headers other = (Headers) obj;
		// Equality delegates to MultiValueMap, which also compares how many values were ever
		// added.
		if (headers == null) {
			if (other.headers != null)
				return false;
		} else if (!headers.equals(other.headers))
			return false;
		return true;
	}

	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		result = prime * result
				+ ((headers == null) ? 0 : headers.hashCode());
		return result;
	}

	@Override
	public String toString() {

		StringBuilder str = new StringBuilder();
		for( Map.Entry<String, List<String>> entry : (Set<Map.Entry<String, List<String>>>) getEntries() ) {
			for( String value : entry.getValue() ) {
				// The name is quoted and right-aligned to 15 characters; each value gets its own
				// CRLF-ended line.
				String headerLine = String.format("%15s : \"%s\"", "\"" + entry.getKey() + "\"", clipValue( value ));
				str.append(headerLine).append("\r\n");
			}
		}

		return str.toString();
	}
	
	

}
