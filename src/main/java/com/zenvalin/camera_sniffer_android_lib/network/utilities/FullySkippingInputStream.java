package com.zenvalin.camera_sniffer_android_lib.network.utilities;

import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * A skipping stream that does not give up.
 */
public class FullySkippingInputStream extends FilterInputStream
{
	public FullySkippingInputStream(InputStream in)
	{
		super(in);
	}

	// Fully skip N bytes.
	@Override
	public long skip(long bytes) throws IOException
	{
		// The wrapped stream may skip fewer bytes than asked. Example: skip(10) with a stream that
		// skips 4 and then 0 reads one byte and carries on. Fewer than requested is returned only
		// at end of stream.
		long remaining = bytes;
		while (remaining > 0)
		{
			long skipped = in.skip(remaining);
			if (skipped == 0)
			{
				if (read() < 0) break; // EOF
				skipped = 1; // Count byte we read
			}
			remaining -= skipped;
		}
		return bytes - remaining;
	}
}
