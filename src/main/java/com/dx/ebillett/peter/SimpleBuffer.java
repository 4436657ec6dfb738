package com.dx.ebillett.peter;

/** A simple fixed size byte buffer that deals with no allocation or deletion of
 * its memory. Used for writing and reading data sequentially by one writer
 * and one reader. It implements the FIFO (first in first out) rule if used
 * as a single byte buffer (put byte, get byte).
 */

public class SimpleBuffer {
    
    /** The read position in the buffer.
     */
    private int iReadPos;
    /** The write position in the buffer.
     */
    private int iWritePos;
    /** Number of bytes available in the buffer for reading.
     */
    private int available;
    /** The actual data buffer.
     */
    private byte[] buffer = null;
    
    /** A simple public constructor that creates an default sized (512 Bytes) buffer.
     */
    public SimpleBuffer () {
        iReadPos = 0;
        iWritePos = 0;
        available = 0;
        buffer = new byte[512];
    }
    
    /** A public constructor that creates an buffer with the given size.
     * @param size  The size of the buffer.
     */
    public SimpleBuffer (int size) {
        iReadPos = 0;
        iWritePos = 0;
        available = 0;
        buffer = new byte[size];
    }
    
    /** Read the data into the given byte array until either the given byte array
     * is full or the a maximum of <code>bytes</code> have been read out of the buffer.
     * @param dest  The destination array where the data will be written to.
     * @param bytes The maximum amount of bytes to read into the byte array.
     * @return      The actual number of bytes read into the array or <b>-1</b> if
     *              the buffer is empty.
     */
    public int read (byte[] dest,int bytes) {
        if (available == 0)
            return -1;
        int iPutPos = 0;
        // Bounded by the destination length, the count asked for, and the bytes held, so it never
        // over-reads or overfills.
        int iReadSize = Math.min(Math.min(dest.length,bytes),available);
        while (iReadSize > 0) {
            dest[iPutPos] = buffer[iReadPos];
            iPutPos++;
            iReadSize--;
            available--;
            iReadPos++;
            // Wraps around: the array is used as a ring, and `available` alone tells full from
            // empty, since the read and write positions are equal in both cases.
            iReadPos %= buffer.length;
        }
        return iPutPos;
    }
    
    /** Read all data available into the given byte array.
     * @param dest  The destination array where the data will be written to.
     * @return      The actual number of bytes read into the array or <b>-1</b> if
     *              the buffer is empty.
     */
    public int readAll (byte[] dest) {
        return read(dest,dest.length);
    }

    /** Writes all data from the <code>source</code> array into the buffer. If
     * the data is larger than the space left in the buffer, only the amount
     * of bytes that will fit are copied.
     * @param source    The array that contains the raw data that will be added to the buffer.
     * @param bytes     The maximum amount of bytes to transfer from the <code>source</code>
     *                  array to the buffer.
     * @return          The actual number of bytes written into the buffer or <b>-1</b> if
     *                  the buffer is full.
     */
    public int write (byte[] source,int bytes) {
        
        // When full, the call returns -1 and writes nothing. Otherwise it copies as much as fits
        // and silently drops the rest, and the caller learns this only from the returned count.
        if (available == buffer.length)
            return -1;
        
        int iGetPos = 0;
        int iWriteSize = Math.min(bytes,buffer.length-available);
        while (iWriteSize > 0) {
            // Always copies from index 0 of source; `bytes` must not exceed source.length.
            buffer[iWritePos] = source[iGetPos];
            iWritePos++;
            iWritePos %= buffer.length;
            iGetPos++;
            available++;
            iWriteSize--;
        }
        return iGetPos;
    }
    
    /** Returns the number of bytes available in the buffer for reading.
     * @return      The number of bytes in the buffer.
     */
    public int getAvailable () {
        return available;
    }

    /** Writes a single byte at the end of the buffer.
     * @param bt    The byte to write to the end of the buffer.
     * @return      <b>-1</b> if the buffer is full, <b>0</b> otherwise.
     */
    public int put (byte bt) {
        if (available == buffer.length)
            return -1;
        buffer[iWritePos++] = bt;
        available ++;
        iWritePos %= buffer.length;
        return 0;
    }

    /** Read a single byte from the begin of the buffer.
     * @return      The byte read or <b>-1</b> if the buffer is empty.
     */
    public int get () {
        if (available == 0)
            return -1;
        
        // Returns the unsigned byte value (0..255), so no byte can be mistaken for the -1 empty
        // result.
        int iResult = (int)(buffer[iReadPos]) & 0xFF;
        iReadPos = ++iReadPos % buffer.length;
        available--;
        return iResult;
    }
    
    /** Clear the buffer by resetting the read and write positions to 0.
     */
    public void clear () {
        // The stored bytes are not erased; they just become unreachable.
        iReadPos = iWritePos = 0;
        available = 0;
    }
}
