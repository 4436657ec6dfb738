package com.dx.ebillett.scanner;

/**
 * Fixed-size ring buffer; it never grows, and writes beyond free space are dropped.
 */
public class SimpleBuffer {
	
	private int iReadPos = 0;
	private int iWritePos = 0;
	private int available = 0;
	private byte[] buffer = null;
	
	public SimpleBuffer() {
		buffer = new byte[512];
	}
	public SimpleBuffer(int size) {
		buffer = new byte[size];
	}
	
	/**
	 * Reads bytes to dest from the buffer (up to bytes bytes,
	 * but no more than available bytes!).
	 * 
	 * @param dest destination array
	 * @param bytes maximum number of bytes to read
	 * @return negative if there is error, or the number of bytes read.
	 */
	public int read(byte[] dest,int bytes) {
		// Returns -1, not 0, when empty; callers check getAvailable() first.
		if (available == 0) {
			return -1;
		}
		int iPutPos = 0;
		// Limited by dest size, requested count and stored bytes, so it may return fewer than
		// requested.
		int iReadSize = Math.min(Math.min(dest.length, bytes), available);
		while(iReadSize > 0) {
			dest[iPutPos++] = buffer[iReadPos++];
			iReadSize--;
			available--;
			iReadPos %= buffer.length;
		}
		return(iPutPos);
	}
	
	/**
	 * Reads as many bytes as possible to dest
	 * 
	 * @param dest destination array
	 * @return negative if there is error, or the number of bytes read.
	 */
	public int readAll(byte[] dest) {
		return(this.read(dest, dest.length));
	}
	
	/**
	 * Writes bytes from source to the buffer until there is no more space.
	 * 
	 * @param source source array
	 * @param bytes number of bytes to write
	 * @return negative if there is error, or the number of bytes written.
	 */
	public int write(byte[] source,int bytes) {
		if (available == buffer.length) {
			return -1;
		}
		int iGetPos = 0;
		// Writes only what fits; the return value tells how many bytes were stored.
		int iWriteSize = Math.min(bytes,buffer.length-available);
		while (iWriteSize > 0) {
			buffer[iWritePos++] = source[iGetPos++];
			iWritePos %= buffer.length;
			available++;
			iWriteSize--;
		}
		return (iGetPos);
	}
	/**
	 * @return the number of bytes available for reading
	 */
	public int getAvailable() {
		return available;
	}
	
	public int put(byte bt) {
		if (available == buffer.length) {
			return(-1);
		}
		buffer[iWritePos++] = bt;
		available++;
		iWritePos %= buffer.length;
		return(0);
	}
	
	public int get() {
		if (available == 0) {
			return(-1);
		}
		// Returns the byte sign-extended, so values 128..255 come back negative and cannot be told
		// from the -1 that means empty.
		int iResult = Byte.valueOf(buffer[iReadPos]).intValue();
		iReadPos = ++iReadPos % buffer.length;
		available--;
		return iResult;
	}
	
	public void clear() {
		// Discards contents without zeroing the array.
		iWritePos = iReadPos = 0;
		available = 0;
	}
}
