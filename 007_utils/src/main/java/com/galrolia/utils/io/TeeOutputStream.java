package com.galrolia.utils.io;

import java.io.IOException;
import java.io.OutputStream;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Copies everything written to each of its streams; streams can be added and removed while
 * writing goes on. Closing it leaves its streams open, since their owners close them.
 */
public class TeeOutputStream extends OutputStream {

	/**
	 * Copy-on-write, so streams may be added or removed during a write. That write goes to the
	 * streams present when it started.
	 */
	private final List<OutputStream> outputs = new CopyOnWriteArrayList<>();

	public TeeOutputStream() {
	}

	public void addOutputStream(OutputStream out) {
		outputs.add(out);
	}

	public void removeOutputStream(OutputStream out) {
		outputs.remove(out);
	}

	@Override
	public void write(int b) throws IOException {
		for (OutputStream out : outputs) {
			// An IOException from one stream stops the write, and the streams after it miss that
			// byte.
			out.write(b);
		}
	}

	@Override
	public void write(byte[] b, int off, int len) throws IOException {
		for (OutputStream out : outputs) {
			out.write(b, off, len);
		}
	}

	@Override
	public void flush() throws IOException {
		for (OutputStream out : outputs) {
			out.flush();
		}
	}
}
