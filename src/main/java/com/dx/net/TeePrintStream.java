package com.dx.net;

import java.io.IOException;
import java.io.OutputStream;
import java.io.PrintStream;

/**
 * A PrintStream that writes to its stream and also echoes everything to System.out.
 */
public class TeePrintStream extends PrintStream {

	public TeePrintStream(OutputStream out) {
		// Autoflush is on, so println flushes both the target and System.out.
		super(new Tee(out, System.out), true);
	}

	private static class Tee extends OutputStream {
		private final OutputStream out;
		private final OutputStream echo;

		Tee(OutputStream out, OutputStream echo) {
			this.out = out;
			this.echo = echo;
		}

		@Override
		public void write(int b) throws IOException {
			out.write(b);
			echo.write(b);
		}

		@Override
		public void write(byte[] b, int off, int len) throws IOException {
			out.write(b, off, len);
			echo.write(b, off, len);
		}

		@Override
		public void flush() throws IOException {
			out.flush();
			echo.flush();
		}

		@Override
		public void close() throws IOException {
			// Only the wrapped stream is closed. System.out is flushed but left open.
			echo.flush();
			out.close();
		}
	}
}
