/*
 * Splits a multipart byte stream into parts and turns each body into a Java object by its
 * Content-Type: JPEG into MjpegFrame, A-law audio into AudioFrame, text into String, the rest into
 * raw bytes. readNextPart reads the header block, then fills the shared buffer either with exactly
 * the declared length or, lacking a length header, with every line up to the next boundary.
 * createPart and readPartBody then copy the first length bytes out of that buffer.
 */
package com.zenvalin.camerastreamerlib.streaming;

import android.util.Log;

import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;

import com.zenvalin.camerastreamerlib.util.Base64;
import com.zenvalin.camerastreamerlib.util.ByteArrayMatcher;
import com.zenvalin.camerastreamerlib.util.ContentTypeException;
import com.zenvalin.camerastreamerlib.util.ContentTypeInfo;
import com.zenvalin.camerastreamerlib.util.ContentTypeParser;
import com.zenvalin.camerastreamerlib.util.Headers;
import com.zenvalin.camerastreamerlib.util.MimeType;
import com.zenvalin.camerastreamerlib.util.StreamReaderBase;

public class MultipartStreamParser extends StreamReaderBase {

	private final String boundaryMarker;

	protected byte[] buffer;

	private final boolean blocking;

	/**
	 * Upper bound in bytes for a declared length and for the buffer grown by the boundary scan;
	 * larger parts raise ContentTypeException.
	 */
	private static final int MAX_PART_LENGTH = 1000000;

	// Used for caching a mimeHeaders length header (which header name varies)
	private final String[] lengthHeaderNames = {"content-length", "datalen"};
	private String lengthHeader;
	/**
	 * Cleared for good when a part has no usable length header, so every later part is read with
	 * readUntilBoundary.
	 */
	private boolean lengthHeaderEnabled;
	private int lastLength;

	private boolean timestampFromHeader = false;
	private String timestampHeader = "0";
	/**
	 * Headers of last read part
	 */
	private Headers headers;

	public MultipartStreamParser(InputStream stream, String boundary) throws IOException {
		this(stream, boundary, true);
	}


	public MultipartStreamParser(InputStream stream, String boundary, boolean blocking) throws IOException {
		super(stream);
		if (boundary == null) {
			throw new IOException("the boundary is not set");
		}

		this.boundaryMarker = "--" + boundary;

		this.blocking = blocking;
		this.lengthHeaderEnabled = true;
		this.lastLength = -1;
	}

	/**
	 * Keeps the buffer when it is big enough but not over three times the request, else allocates
	 * 1.2 times the length; e.g. 10000 on a null buffer gives 12000 bytes, and a later 3000 (12000
	 * > 9000) gives 3600.
	 */
	private void fillBuffer(int length) throws IOException {
		if (buffer == null || buffer.length < length) {
			buffer = new byte[(int) (length * 1.2)];
		}
		else if (buffer.length > length * 3) {
			buffer = new byte[(int) (length * 1.2)];
		}
		reader.readFully(buffer, 0, length);
	}

	/**
	 * The first name in lengthHeaderNames that matches is cached and only it is checked
	 * afterwards. Returns -1 when no length header is found; a non-numeric value makes
	 * Integer.parseInt throw NumberFormatException out of readNextPart.
	 */
	private int parseContentLength(Headers headers) {
		if (lengthHeader == null) {
			for (int i=0; i<lengthHeaderNames.length; ++i) {
				String headerValue = headers.getFirstValue(lengthHeaderNames[i]);
				if (headerValue != null) {
					lengthHeader = lengthHeaderNames[i];
					return Integer.parseInt(headerValue.trim());
				}
			}
		}
		else {
			if (headers.containsHeader(lengthHeader)) {
				String headerValue = headers.getFirstValue(lengthHeader);
				return Integer.parseInt(headerValue.trim());
			}
		}
		// can't parse Content-Length
		return -1;
	}


	/**
	 * Copies every line before the next boundary line into buffer from index 0 and returns the
	 * byte count; in non-blocking mode it also stops, keeping what it has, when no bytes are
	 * available.
	 */
	private int readUntilBoundary() throws ContentTypeException, IOException {
		int consumed;
		
		byte [] boundary = boundaryMarker.getBytes("US-ASCII");

		if (buffer == null) {
			buffer = new byte[9000];
		}
		else if (lastLength > 0 && buffer.length > lastLength * 3) {
			buffer = new byte[(int) (lastLength * 1.2)];
		}

		{
			consumed = 0;
			boolean notFound = true;
			long waitStart = 0;
			boolean started = false;
			
			while (notFound) {

				if (reader.bytesAvailable() == 0) {
					if (blocking) {
						started = true;
						waitStart = System.currentTimeMillis();
					} else {
						break;
					}
				}
				if (started) {
					long waitTime = System.currentTimeMillis()-waitStart;
					started = false;
				}
				byte[] arr = reader.readLineBytes();

				if (boundary != null && ByteArrayMatcher.startsWithAt(arr, 0, boundary)) {
					notFound = false;
				} else {

					// Grows to exactly the needed size, e.g. 8900 bytes held plus a 200-byte line
					// gives 9100; growth past MAX_PART_LENGTH throws.
					if (arr.length+consumed > buffer.length) {
						byte[] bigBuffer = new byte[arr.length + consumed];
						if (bigBuffer.length > MAX_PART_LENGTH) {
							throw new ContentTypeException("could not find the boundary in the next 1000000 bytes");
						}

						System.arraycopy(buffer, 0, bigBuffer, 0, buffer.length);
						buffer = bigBuffer;
					}
					System.arraycopy(arr, 0, buffer, consumed, arr.length);
					consumed += arr.length;

				}

			}
		}
		byte[] bigBuffer = new byte[buffer.length];
		System.arraycopy(buffer, 0, bigBuffer, 0, buffer.length);
		buffer = bigBuffer;
		return consumed;
	}

	protected ContentTypeInfo parseContentType(Headers headers) throws ContentTypeException {
		ContentTypeInfo type;
		try {
			type = ContentTypeParser.parseContentType(headers, true);
		} catch (IOException e) {
			throw new ContentTypeException(e.toString());
		}
		type = (type != null) ? type : new ContentTypeInfo(MimeType.OCTET);
		return type;
	}

	/**
	 * Try reading buffered part and returns part as a Java object of corresponding type.
	 * @return Content object or null when there are no more parts left.
	 * @throws ContentTypeException on bad Content-Type HTTP headers
	 * @throws java.io.IOException on problems reading the stream. 
	 */
	public Object readNextPart() throws ContentTypeException, IOException {
		Object body = null;
		try {
			String line = null;

			// Skips the blank lines before a part's headers; in non-blocking mode it stops when
			// nothing is available, leaving no header line, so the method returns null.
			while((blocking || reader.bytesAvailable() != 0) && ((line = reader.readLine(false)) != null && line.length() == 0)) {
				//preamble - keep reading until next line is not empty.
			};

			String previous = "";

			if(line != null && line.length()>0) {

				headers = new Headers();
				// Collects header lines until an empty line or end of input; a line starting with
				// a tab is appended, trimmed, to the previous text and passed to addLine with
				// true.
				while (true) {

					if(!line.startsWith("\t"))
						headers.addLine(line);
					else {
						// folded header line continues the previous one
						line = previous + line.trim();
						headers.addLine(line,true);
					}
					previous = line;

					line = reader.readLine(false);

					if (line == null || line.length() <= 0) {
						break;
					}

				}

				int length = -1;
				if (lengthHeaderEnabled) {
					length = parseContentLength(headers);
				}

				long timestamp = System.currentTimeMillis();


				// A non-numeric timestamp header ends this call with null before the body is read.
				if(headers.containsHeader("timestamp"))
				{
					String timestampStr = headers.getFirstValue("timestamp");
					try{
						timestamp = Long.parseLong(timestampStr.trim());
					} catch (java.lang.NumberFormatException j) {
						Log.e("MultipartStreamParser", "Error parsing timestamp - Number Format Exception");
						return body;
					}

				}

				// A part of declared length 0 is skipped by reading the next part recursively; so
				// is a boundary scan that collected nothing.
				if (length == 0) {
					return readNextPart();
				}
				else {
					if (length < 0) {
						lengthHeaderEnabled = false;
						length = readUntilBoundary();
					}
					else {
						if (length > MAX_PART_LENGTH) {
							throw new ContentTypeException("part length " + length + " exceeds " + MAX_PART_LENGTH + " bytes");
						}
						fillBuffer(length);
					}
					if (length > 0) {
						lastLength = length;
						body = createPart(headers, length,timestamp);
					}
					else {
						return readNextPart();
					}
				}
			}
		}
		catch (IOException e) {
			e.printStackTrace();
			closeStream();
			throw e;
		}
		return body;
	}

	protected Object createPart(Headers h, int length, long t) throws ContentTypeException {
		ContentTypeInfo type =  parseContentType(h);
		Object part;
		if (length < 1) {
			part = null;
		}
		else {
			byte[] body = readPartBody(h, length);

			switch (type.getMimeType()) {
			case JPEG:
				// X-Timestamp gives the frame flag true and a plain Timestamp header gives false;
				// with neither, the frame gets flag false and timestamp "0".
				if (h.containsHeader("X-Timestamp")) {
					timestampFromHeader = true;
					timestampHeader = h.getFirstValue("X-Timestamp");
				}
				else if (h.containsHeader("Timestamp")) {
					timestampFromHeader = false;
					timestampHeader = h.getFirstValue("Timestamp");
				}
				else {
					timestampFromHeader = false;
					timestampHeader = "0";
				}

				part = new MjpegFrame(body, timestampFromHeader, timestampHeader);
				break;
			case XML:
				part = body;
				break;
			case OCTET:
				part = body;
				break;
			case TEXT:
				// Only the exact charset value "UTF-8" selects UTF-8; any other or missing charset
				// decodes as US-ASCII.
				String charset = type.getParameter("charset");
				try {
					if (charset != null && charset.equals("UTF-8"))
						part = new String(body,"UTF-8");
					else
						part = new String(body,"US-ASCII");
				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
					part = body;
				}

				break;
			case G711_PCM_ALAW:
				AudioFrame af = new AudioFrame();
				af.setData(body);
				part = af;
				break;
			case G711_PCM_ULAW:
				Log.d("MultipartStreamParser", String.format("Got G711 U law audio: %d. bytes.",body.length));
				part = body;
				break;
			default:
				part = body;
				break;
			}
		}
		return part;
	}

	/**
	 * Copies the first length bytes of the buffer filled by fillBuffer or readUntilBoundary. It
	 * then Base64-decodes them when Content-Transfer-Encoding is base64, so the result can be
	 * shorter than length.
	 */
	protected byte[] readPartBody(Headers h, int length) {
		byte[] body = new byte[length];
		System.arraycopy(buffer, 0, body, 0, length);
		String transferEncoding = h.getFirstValue("Content-Transfer-Encoding");
		if (transferEncoding != null && "base64".equals(transferEncoding.trim())) {
			body = Base64.decode(body);
		} 
		return body;
	}

	public void closeStream()
	{
	    try {
			reader.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
}
