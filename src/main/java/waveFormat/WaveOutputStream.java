package waveFormat;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;

/**
 * Writes a RIFF/WAVE file of 16-bit mono PCM. The caller puts little-endian sample bytes into
 * buffer from index on and calls flush when it is full; close writes what is left and fills in the
 * sizes of the 44-byte header written first.
 */
public class WaveOutputStream {
	public final byte[] buffer = new byte[8192];
	public int index = 0;
	private final RandomAccessFile file;
	private final int sampleRate;
	private long dataLength = 0;

	public WaveOutputStream(File output, int sampleRate) throws IOException {
		this.sampleRate = sampleRate;
		File dir = output.getParentFile();
		if (dir != null) dir.mkdirs();
		file = new RandomAccessFile(output, "rw");
		file.setLength(0);
		writeHeader();
	}

	/** Writes buffer[0..index) and starts the buffer again. */
	public void flush() throws IOException {
		file.write(buffer, 0, index);
		dataLength += index;
		index = 0;
	}

	public void close() throws IOException {
		flush();
		file.seek(0);
		writeHeader();
		file.close();
	}

	private void writeHeader() throws IOException {
		int channels = 1;
		int bitsPerSample = 16;
		int blockAlign = channels * bitsPerSample / 8;
		byte[] h = new byte[44];
		putString(h, 0, "RIFF");
		putInt(h, 4, (int) (36 + dataLength));
		putString(h, 8, "WAVE");
		putString(h, 12, "fmt ");
		putInt(h, 16, 16);
		putShort(h, 20, 1); // PCM
		putShort(h, 22, channels);
		putInt(h, 24, sampleRate);
		putInt(h, 28, sampleRate * blockAlign);
		putShort(h, 32, blockAlign);
		putShort(h, 34, bitsPerSample);
		putString(h, 36, "data");
		putInt(h, 40, (int) dataLength);
		file.write(h);
	}

	private static void putString(byte[] b, int at, String s) {
		for (int i = 0; i < 4; i++) b[at + i] = (byte) s.charAt(i);
	}

	private static void putInt(byte[] b, int at, int v) {
		b[at] = (byte) v;
		b[at + 1] = (byte) (v >> 8);
		b[at + 2] = (byte) (v >> 16);
		b[at + 3] = (byte) (v >> 24);
	}

	private static void putShort(byte[] b, int at, int v) {
		b[at] = (byte) v;
		b[at + 1] = (byte) (v >> 8);
	}
}
