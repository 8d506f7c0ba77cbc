/*
 * Wraps an InputStream in a DataInputStream over a BufferedInputStream so mark and reset work,
 * then reads single bytes, blocks, exact-length blocks and newline-ended lines, adding consumed
 * bytes to a running count. readLineBytes depends on that mark support: it marks, reads ahead,
 * then resets and rereads only through the newline, so later bytes stay unread for the next call.
 */
package com.zenvalin.camerastreamerlib.util;

import android.util.Log;

import java.io.BufferedInputStream;
import java.io.DataInputStream;
import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;

/**
 * 
 * Combined DataInputStream and BufferedInputStream
 * class. The combined stream is needed for mark logic
 * to work properly when reading frames.
 *
 */

public class BufferedLineInputStream {

	private DataInputStream stream;
	/**
	 * Scratch space for readLineBytes, grown in 1024-byte steps and kept between calls.
	 */
	private byte[] buffer = new byte[10240];
	private long bytesRead;


	public BufferedLineInputStream(InputStream in) {
		// An existing BufferedInputStream is reused instead of being wrapped a second time.
		if( in instanceof BufferedInputStream ) {
			stream = new DataInputStream(in);
		} else {
			stream = new DataInputStream(new BufferedInputStream(in));
		}
		bytesRead = 0L;
	}

	public int readBytes(byte[] buf, int offset, int length) throws IOException {
		int bytesUsed = stream.read(buf, offset, length);
		if( bytesUsed >= 0) {
			this.bytesRead += bytesUsed;
		}

		return bytesUsed;
	}

	/**
	 * Returns the line without its '\n' and with every '\r' dropped, e.g. "ab\r\n" gives "ab"; end
	 * of stream, or 2048 bytes with no newline, is caught below and yields null.
	 */
	public String readLine(boolean sensitiveToCr) {
		StringBuffer buf = new StringBuffer( );
		int bytesRead = 0;
		final int maxSize = 2048;
		try {
			int ch;
			do {
				if( sensitiveToCr ) {
					Log.d("CombinedDataInputStream", "Before read...");
				}
				ch = readByte();
				if( sensitiveToCr ) {
					Log.d("CombinedDataInputStream", "read char: " + ch + ", which is character: " + (char) ch);
				}
				if( ch == '\n' ) {
					if( sensitiveToCr ) {
						Log.d("CombinedDataInputStream", "Line: " + buf.toString());
					}
					break;
				}
				if ( ch != '\r' ) {
					buf.append( (char)ch );
				}
				++bytesRead;
			} while( ch != -1 && bytesRead  != maxSize );
			if( ch < 0 ) {
				throw new EOFException("End of file on stream while reading string");
			} else if ( bytesRead == maxSize ) {
				throw new IOException("the line is too long, read so far: " + buf.toString());
			} else {
				return buf.toString( );
			}
		} catch( Exception e) {
			Log.d("CombinedDataInputStream", "Exception that broke the video streaming...researching!");
			e.printStackTrace();
		}
		return null;
	}

	public void setMark(int limit) {
		stream.mark(limit);
	}

	public byte[] readLineBytes() throws IOException {
		int bytes = 0;
		while( true ) {
			this.setMark(128);
			// Keeps at least 1024 free bytes, more than the 128 read next; e.g. at bytes 9216 in a
			// 10240 buffer it grows to 11264.
			if (bytes + 1024 >= buffer.length) {
				byte[] newBuffer = new byte[buffer.length + 1024];
				// save current buffer
				System.arraycopy(buffer, 0, newBuffer, 0, buffer.length) ;
				buffer = newBuffer;
			}

			int read = this.readBytes(buffer, bytes, 128);
			if (read < 0)
				throw new EOFException("end of file reached in readLineBytes");
			for (int i = bytes; i < bytes + read; ++i) {
				if ('\n' == (char) buffer[i]) {
					// Rewinds to the mark set before this 128-byte read, then rereads only through
					// the newline; e.g. bytes 128 and a newline at 130 give len 3 and a 131-byte
					// result that ends in the '\n'.
					this.resetToMark();


					int len = i - bytes + 1;
					this.readBytes(buffer, bytes, len);

					byte buf[] = new byte[bytes + len];
					System.arraycopy(buffer, 0, buf, 0, buf.length);
					
					return buf;
				}
			}

			bytes += read;
		}
	}

	public int readByte() throws IOException {
		int ch = stream.read();
		if( ch < 0 ) {
			throw new EOFException( );
		}
		bytesRead++;

		return ch;
	}

	/**
	 * Loops because a single read may return fewer bytes than asked.
	 */
	public void readFully(byte buffer[], int offset, int length) throws IOException {
		int totalBytes = 0;

		while( totalBytes < length ) {
			int bytes = readBytes( buffer, offset + totalBytes, length - totalBytes );
			if (bytes < 0)
				throw new EOFException("end of file reached in readFully");
			totalBytes += bytes;
		}
	}
	
	public void close() throws IOException {
		stream.close();
	}

	public int bytesAvailable() throws IOException {
		return stream.available();
	}

	public void resetToMark() throws IOException {
		this.stream.reset();
	}

}
