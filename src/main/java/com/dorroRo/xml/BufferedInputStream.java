/*
 * Buffered stream that adds a read of one unsigned 16-bit little-endian word.
 */
package com.dorroRo.xml;

import java.io.IOException;
import java.io.InputStream;

public class BufferedInputStream extends java.io.BufferedInputStream {
	public BufferedInputStream(InputStream in) {
		super(in);
	}

	public int getWord() throws IOException {
		int read = read(), rh = read();
        // The OR is negative if either read returned -1 at end of stream.
        if ((read | rh) < 0)
            throw new IOException("end of file reached:"+read+","+rh);
		// Bytes 0x34 then 0x12 give 0x1234.
		return (read&0xFF) | ((rh&0xFF)<<8);
	}
}
