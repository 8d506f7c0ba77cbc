/*
 * Gives subclasses a shared BufferedLineInputStream over the given stream; a null stream leaves
 * reader null.
 */
package com.zenvalin.camerastreamerlib.util;

import java.io.InputStream;

/**
 * Base class for stream readers.
 * 
 *
 */
public class StreamReaderBase {
	protected BufferedLineInputStream reader;

	protected StreamReaderBase( InputStream stream ) {
		if( stream != null ) {
			reader = new BufferedLineInputStream( stream );
		}
	}
}
