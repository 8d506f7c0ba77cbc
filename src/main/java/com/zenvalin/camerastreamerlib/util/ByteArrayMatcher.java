package com.zenvalin.camerastreamerlib.util;

public class ByteArrayMatcher {
	
	/**
	 * Returns true if the array that begins at index starts with
	 * the needle array.
	 */
	public final static boolean startsWithAt(byte[] array, int index, byte[] needle) {
		boolean starts = false;
		if( array.length - index >= needle.length) {
			starts = true;
			for ( int i = 0; i < needle.length; ++i ) {
				if ( array[index+i] != needle[i] ) {
					starts = false;
					break;
				}
			}
		}
		return starts;
	}

}
