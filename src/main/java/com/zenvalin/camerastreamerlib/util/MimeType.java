package com.zenvalin.camerastreamerlib.util;

import java.util.HashMap;
import java.util.Locale;

/**
 * 
 * IANA MIME types.
 *
 */
public enum MimeType {
	
	TEXT(new String[] { "text/plain", "text/text" }),
	XML("text/xml"),
	JPEG("image/jpeg"),
	OCTET("application/octet-stream"),
	MULTI_MIXED("multipart/mixed"),
	MULTI_REPLACE("multipart/x-mixed-replace"),
	MPEG_4_VIDEO("image/mp4v"),
	H264("image/h264"),
	G726_16("audio/g726-16"),
	G726_32("audio/g726-32"),
	Audio("audio/basic"),
	G711_PCM_ULAW("audio/ulaw"),
	G711_PCM_ALAW("audio/alaw"),
	CM_INFO("application/cminfo"),
	META("application/meta"),
	JSON("application/json");
	
	/**
	 * All names/aliases that are associated wit this mime type.
	 * Element 0 is the primary name.
	 */
	private final String[] names;
	
	/**
	 * Map of the string names to their associated MIME type.
	 */
	private final static HashMap typesByName = new HashMap();
	
	/*
	 * Build the Map of names to types.
	 */
	static {
		for ( MimeType type : MimeType.values() ) {
			for ( String name : type.names ) {
				typesByName.put( name, type );
			}
		}

	}
	
	/**
	 * Constructor with a single name. Private.
	 * 
	 * @param theName
	 */
	private MimeType( String theName ) {
		this.names = new String[] { theName };
	}
	
	/**
	 * Constructor with an array of names. Private.
	 * 
	 * @param names
	 */
	private MimeType( String[] names ) {
		if ( names == null || names.length < 1 ) {
			this.names = new String[1];
			this.names[0] = "";
		} else {
			this.names = names;
		}
	}
	
	/**
	 * Get a MIME type instance from its String value.
	 */
	public static MimeType fromMime(String name) {
		MimeType result = MimeType.OCTET;
		String input = name.trim().toLowerCase(Locale.ROOT);
		
		try {
			if( MimeType.typesByName.containsKey( input ) ) {
				result = (MimeType) MimeType.typesByName.get( input );
			}
		} catch (IllegalArgumentException e) {} 
	
		return result;
	}
	
	/**
	 * Gets the primary string representation.
	 */
	@Override
	public String toString() {
		return names[0];
	}
}
