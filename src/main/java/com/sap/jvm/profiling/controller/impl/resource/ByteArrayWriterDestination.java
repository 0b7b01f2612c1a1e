/*
 * In-memory packet destination that writes big-endian values into a byte array, which starts at 1
 * MiB and grows as needed. The write position can be moved with seek and cleared with reset;
 * getData and getLength together expose the bytes written.
 */
package com.sap.jvm.profiling.controller.impl.resource;

import java.io.IOException;

public final class ByteArrayWriterDestination implements PacketWriterDestination{

    private static final int BUFFER_SIZE = 1024*1024;
    private static final int OUTPUT_RESIZE_SIZE = 1024*1024;
    private byte[] outputBuffer;
    private int outputIndex;


    public ByteArrayWriterDestination(){
        this.outputBuffer = new byte[BUFFER_SIZE];
        this.outputIndex = 0;
    }

    /* (non-Javadoc)
     * @see com.sap.jvm.profiling.controller.impl.resource.PacketWriterDestination#getOffset()
     */
    @Override
    public long getOffset() throws IOException {
        return this.outputIndex;
    }

    /**
     * @see com.sap.jvm.profiling.controller.impl.resource.PacketWriterDestination#seek(long)
     */
    @Override
    public void seek(long pos) throws IOException {
        assert pos < Integer.MAX_VALUE;
        // Moves the write position; getLength reports this position, so seeking back also shortens
        // the reported length until writing moves past it again.
        this.outputIndex = (int)pos;
    }

    /**
     * @see com.sap.jvm.profiling.controller.impl.resource.PacketWriterDestination#writeBoolean(boolean)
     */
    @Override
    public void writeBoolean(boolean value) throws IOException{
        ensureSize(1);
        outputBuffer[outputIndex] = value ? (byte)1 : (byte)0;
        outputIndex++;
    }

    /**
     * @see com.sap.jvm.profiling.controller.impl.resource.PacketWriterDestination#writeInt(int)
     */
    @Override
    public void writeInt(int value) throws IOException{
        ensureSize(4);
        // Most significant byte first: 0x01020304 becomes 01 02 03 04.
        outputBuffer[outputIndex]   = (byte) ((value >>> 24) & 0xFF);
        outputBuffer[outputIndex+1] = (byte) ((value >>> 16) & 0xFF);
        outputBuffer[outputIndex+2] = (byte) ((value >>>  8) & 0xFF);
        outputBuffer[outputIndex+3] = (byte) ((value >>>  0) & 0xFF);
        outputIndex+= 4;
    }

    /**
     * @see com.sap.jvm.profiling.controller.impl.resource.PacketWriterDestination#writeLong(long)
     */
    @Override
    public void writeLong(long value) throws IOException{
        ensureSize(8);
        // Same big-endian order, spread over eight bytes.
        outputBuffer[outputIndex]   = (byte) (value>>>56);
        outputBuffer[outputIndex+1] = (byte) (value>>>48);
        outputBuffer[outputIndex+2] = (byte) (value>>>40);
        outputBuffer[outputIndex+3] = (byte) (value>>>32);
        outputBuffer[outputIndex+4] = (byte) (value>>>24);
        outputBuffer[outputIndex+5] = (byte) (value>>>16);
        outputBuffer[outputIndex+6] = (byte) (value>>> 8);
        outputBuffer[outputIndex+7] = (byte) (value>>> 0);
        outputIndex+=8;
    }

    /**
     * @see com.sap.jvm.profiling.controller.impl.resource.PacketWriterDestination#write(byte[], int, int)
     */
    @Override
    public void write(byte[] b, int off, int len) throws IOException{
        ensureSize(len);
        System.arraycopy(b, off, outputBuffer, outputIndex, len);
        outputIndex+=len;
    }


    /**
     * Returns the internal array itself, usually longer than the data; only the first getLength
     * bytes are meaningful, and a later resize replaces the array.
     */
    public byte[] getData(){
        return outputBuffer;
    }

    public int getLength(){
        return outputIndex;
    }

    public void reset(){
        // Keeps the allocated array, so a reused destination does not shrink.
        outputIndex = 0;
    }

    /***************************
     * Private Methods
     **************************/

    private void ensureSize(int size){
        // Grows by the larger of the requested size and 1 MiB: with a full 1 MiB buffer, writing 4
        // bytes grows it to 2 MiB, while a 3 MiB write grows it to 4 MiB.
        if(outputIndex+size > outputBuffer.length){
            resize(outputBuffer.length + Math.max(size, OUTPUT_RESIZE_SIZE));
        }
    }

    private void resize(int newSize){
        byte[] newOutputBuffer = new byte[newSize];
        // Only the bytes before the write position are carried over.
        System.arraycopy(outputBuffer, 0 , newOutputBuffer, 0, outputIndex);
        this.outputBuffer=newOutputBuffer;
    }

    @Override
    public void close() throws IOException{
        // nothing to do here
    }

}
