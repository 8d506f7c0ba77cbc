/*
 * Builds multipart byte streams in memory with stream(), one part per header/body pair, and checks
 * what each read returns. Reads on one parser run in sequence, so each assertion depends on the
 * parts before it having been consumed. The cases cover bodies ended by length or by boundary,
 * base64 bodies, timestamp headers, result type by Content-Type, and header-name case.
 */
package com.zenvalin.camerastreamerlib.streaming;

import static com.plugin.essence.cameramanager.videostreaming.CameraManagerVideoStreamingPluginTest.jpeg;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import android.graphics.Color;
import android.util.Base64;

import com.zenvalin.camerastreamerlib.util.ContentTypeInfo;
import com.zenvalin.camerastreamerlib.util.ContentTypeParser;
import com.zenvalin.camerastreamerlib.util.MimeType;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.EOFException;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class MultipartStreamParserTest {

	private final byte[] red = jpeg(Color.RED, 8, 6);
	private final byte[] blue = jpeg(Color.BLUE, 12, 9);
	private final byte[] audio = {1, 2, 3, 4};

	@Test
	public void partsAreReadWithOrWithoutTheirLength() throws Exception {
		// The text/plain part sits between two frames; the assertions expect readObject to pass
		// over it, return the audio part as an AudioFrame, then give null once no parts remain.
		MjpegInputStream in = new MjpegInputStream(new ByteArrayInputStream(stream(
				"Content-Type: image/jpeg\r\nContent-Length: " + red.length, red,
				"Content-Type: text/plain\r\nContent-Length: 2", "hi".getBytes(StandardCharsets.US_ASCII),
				"Content-Type: audio/alaw\r\nContent-Length: 4", audio)), null);
		assertArrayEquals(red, ((MjpegFrame) in.readObject()).getData());
		assertArrayEquals(audio, ((AudioFrame) in.readObject()).getData());
		assertNull(in.readObject());

		// Without a length a part runs to the next boundary, taking the line end before it.
		MultipartStreamParser parser = parser("Content-Type: image/jpeg", red, "Content-Type: image/jpeg", blue,
				"Content-Type: image/jpeg", red);
		MjpegFrame frame = (MjpegFrame) parser.readNextPart();
		// Only the first red.length bytes are compared, so the check holds whatever the frame
		// carries past the body.
		assertArrayEquals(red, Arrays.copyOf(frame.getData(), red.length));
		// 8 and 12 are the widths passed to jpeg for red and blue in the fields above.
		assertEquals(8, frame.getBitmap().getWidth());
		// The blue part is ended by the third part's boundary; without that third part this read
		// would reach the end-of-stream case below.
		assertEquals(12, ((MjpegFrame) parser.readNextPart()).getBitmap().getWidth());
		// A stream that ends before the next boundary is reported as its end.
		assertThrows(EOFException.class, () -> parser("Content-Type: image/jpeg", blue).readNextPart());
	}

	@Test
	public void base64PartIsDecoded() throws Exception {
		// Content-Length counts the encoded bytes, including any line breaks Base64.DEFAULT adds,
		// not the decoded size.
		byte[] encoded = Base64.encode(blue, Base64.DEFAULT);
		MultipartStreamParser parser = parser("Content-Type: image/jpeg\r\nContent-Transfer-Encoding: base64\r\n"
				+ "Content-Length: " + encoded.length, encoded);
		assertArrayEquals(blue, ((MjpegFrame) parser.readNextPart()).getData());
	}

	@Test
	public void framesTakeTheirTimestampHeaderAndABadTimestampDropsItsPartOnly() throws Exception {
		MultipartStreamParser parser = parser(
				"Content-Type: image/jpeg\r\nContent-Length: " + red.length + "\r\nTimestamp: 1000", red,
				"Content-Type: image/jpeg\r\nContent-Length: " + red.length + "\r\nX-Timestamp: 2000", red,
				"Content-Type: image/jpeg\r\nContent-Length: " + red.length + "\r\nX-Timestamp: soon", red,
				"Content-Type: image/jpeg\r\nContent-Length: " + red.length + "\r\nTimestamp: 12:00", red,
				"Content-Type: image/jpeg\r\nContent-Length: " + blue.length + "\r\nTimestamp: 3000", blue);
		MjpegFrame frame = (MjpegFrame) parser.readNextPart();
		// A Timestamp header sets the timestamp with the flag false; X-Timestamp, next, sets it
		// with the flag true.
		assertEquals(1000L, (long) frame.getTimestamp());
		assertFalse(frame.getTimestampFlag());
		frame = (MjpegFrame) parser.readNextPart();
		assertEquals(2000L, (long) frame.getTimestamp());
		assertTrue(frame.getTimestampFlag());
		// An X-Timestamp that is not a number still yields a frame, with timestamp 0.
		assertEquals(0L, (long) ((MjpegFrame) parser.readNextPart()).getTimestamp());
		// A Timestamp of 12:00 makes this read return null, yet the next read still gets the whole
		// blue part.
		assertNull(parser.readNextPart());
		frame = (MjpegFrame) parser.readNextPart();
		assertEquals(3000L, (long) frame.getTimestamp());
		assertArrayEquals(blue, frame.getData());
	}

	@Test
	public void contentTypeChoosesThePartsKind() throws Exception {
		// é is two bytes in UTF-8, so the length header says 2 and the charset must be applied to
		// get one character back.
		byte[] text = "é".getBytes(StandardCharsets.UTF_8);
		MultipartStreamParser parser = parser(
				"Content-Type: text/plain; charset=UTF-8\r\nContent-Length: " + text.length, text,
				"Content-Type: text/plain\r\nContent-Length: 2", "hi".getBytes(StandardCharsets.US_ASCII),
				"Content-Type: video/x-unknown\r\nContent-Length: 4", audio,
				"Content-Length: 4", audio,
				"Content-Type: audio/ulaw\r\nContent-Length: 4", audio);
		assertEquals("é", parser.readNextPart());
		assertEquals("hi", parser.readNextPart());
		// An unknown video type, a part with no Content-Type and audio/ulaw each come back as the
		// raw byte array, whereas audio/alaw read through MjpegInputStream in the first test gave
		// an AudioFrame.
		assertArrayEquals(audio, (byte[]) parser.readNextPart());
		assertArrayEquals(audio, (byte[]) parser.readNextPart());
		assertArrayEquals(audio, (byte[]) parser.readNextPart());

		// The parameter is found as charset despite the capital C, and the quotes around its value
		// are removed.
		ContentTypeInfo type = ContentTypeParser.parseContentType("Content-Type: text/plain; Charset=\"UTF-8\"");
		assertEquals(MimeType.TEXT, type.getMimeType());
		assertEquals("UTF-8", type.getParameter("charset"));
	}

	@Test
	public void headerNamesAreMatchedInAnyCase() throws Exception {
		byte[] text = "é".getBytes(StandardCharsets.UTF_8);
		MultipartStreamParser parser = parser(
				"content-type: image/jpeg\r\nDATALEN: " + red.length + "\r\ntimestamp: 1000", red,
				"content-type: text/plain;\r\n\tcharset=UTF-8\r\ndatalen: " + text.length, text);
		MjpegFrame frame = (MjpegFrame) parser.readNextPart();
		assertArrayEquals(red, frame.getData());
		assertEquals(1000L, (long) frame.getTimestamp());
		// A folded header line replaces what its first line gave.
		assertEquals("é", parser.readNextPart());
	}

	private static MultipartStreamParser parser(Object... headersAndBodies) throws Exception {
		// The boundary given here must match the --myboundary lines that stream() writes.
		return new MultipartStreamParser(new ByteArrayInputStream(stream(headersAndBodies)), "myboundary");
	}

	/** A multipart stream of the given parts, each its header lines, then its body. */
	private static byte[] stream(Object... headersAndBodies) throws Exception {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		// Arguments are taken in header/body pairs; an odd count makes headersAndBodies[i + 1]
		// throw, and each body must be a byte[].
		for (int i = 0; i < headersAndBodies.length; i += 2) {
			// Each part is the boundary line, its header lines, a blank line ending the headers,
			// the body, then CRLF; no closing boundary is written, so the stream just ends after
			// the last body.
			out.write(("--myboundary\r\n" + headersAndBodies[i] + "\r\n\r\n").getBytes(StandardCharsets.US_ASCII));
			out.write((byte[]) headersAndBodies[i + 1]);
			out.write("\r\n".getBytes(StandardCharsets.US_ASCII));
		}
		return out.toByteArray();
	}
}
