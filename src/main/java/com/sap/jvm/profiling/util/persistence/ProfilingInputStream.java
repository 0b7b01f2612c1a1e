package com.sap.jvm.profiling.util.persistence;

import java.io.IOException;
import java.io.InputStream;
import java.util.zip.DataFormatException;
import java.util.zip.Inflater;
import java.util.zip.ZipException;

/**
 * A basic decompressing input stream that inflates the data read from the given input stream.
 */
public final class ProfilingInputStream extends InputStream {

    /**
     * Read and close contract in the same shape as the InputStream methods of those names.
     */
    public static interface DataProvider {
        public int read(byte[] b, int off, int len) throws IOException;
        public void close() throws IOException;
    }
    
    private InputStream dataProvider;
    private Inflater inflater;
    private byte[] inputBuffer;
    
    private byte[] outputBuffer;
    /**
     * outputOffset is where the next unread inflated byte sits in outputBuffer and outputLength is
     * how many remain. An outputLength of -1 records end of data, so later reads return -1 without
     * touching the inflater.
     */
    private int outputOffset;
    private int outputLength;
    /**
     * Count of compressed bytes last read into inputBuffer. It locates the bytes left over after a
     * compressed block ends, at inputBufferLen - remaining.
     */
    private int inputBufferLen;
    
    private boolean closed = false;
    /**
     * Reused by read() so that single-byte reads do not allocate.
     */
    private byte[] singleByteBuf = new byte[1];
    
    public ProfilingInputStream(InputStream dataProvider) {
        if(dataProvider == null) {
            throw new NullPointerException();
        }
        
        this.dataProvider = dataProvider;
        
        //Use a 32k buffer for input and a 64k buffer for output
        inputBuffer = new byte[32 * 1024];
        outputBuffer = new byte[64 * 1024];
        
        inflater = new Inflater();
    }
        
    //*******************************************************************************
    // Methods of InputStream
    //*******************************************************************************
    
    public int read() throws IOException {
        // The 0xFF mask returns bytes 0x80 to 0xFF as 128 to 255 instead of negative values, so -1
        // only ever means end of data.
        return read(singleByteBuf, 0, 1) == -1 ? -1 : singleByteBuf[0] & 0xFF;
    }
    
    public int read(byte[] b, int off, int len) throws IOException {
        // A len of 0 returns 0 here unless end of data has already been recorded.
        if(outputLength >= len) {
            //Simple case if the output buffer already contains enough data
            System.arraycopy(outputBuffer, outputOffset, b, off, len);
            outputOffset += len;
            outputLength -= len;
            return len;
        } else if(outputLength == -1) {
            //Cached end of data
            return -1;
        } else {
            //Not enough data - calculate data that was already copied to b
            int currOff = off;
            int currLeft = len;
            
            //Copy already cached data
            if(outputLength > 0) {
                System.arraycopy(outputBuffer, outputOffset, b, off, outputLength);
                currOff += outputLength; 
                currLeft -= outputLength;
            }
            
            //Load and copy data in a loop
            while(currLeft > 0) {
                // This refills the whole output buffer from offset 0. That is only valid because
                // every previously buffered byte has already been copied into b.
                outputLength = readImpl(outputBuffer, 0, outputBuffer.length); //can return -1 representing the end of data
                outputOffset = 0;
                
                if(outputLength == -1) {
                    //Data is out - return the already copied data
                    if(currLeft < len) {
                        // This is a short read of the bytes gathered so far. The -1 stays in
                        // outputLength, so the next call returns -1.
                        return len - currLeft;
                    } else {
                        return -1;
                    }
                } else if(currLeft <= outputLength) {
                    //Enough data was loaded - copy it and return
                    System.arraycopy(outputBuffer, outputOffset, b, currOff, currLeft);
                    outputOffset += currLeft;
                    outputLength -= currLeft;
                    return len;
                } else {
                    //Too little data was loaded - copy it and loop
                    System.arraycopy(outputBuffer, outputOffset, b, currOff, outputLength);
                    currOff += outputLength; 
                    currLeft -= outputLength; //outputLength will be reused for new data 
                }
            }
            
            //Can never happen (currLeft > 0 loop)
            return len;
        }
    }
    
    public int readImpl(byte[] b, int off, int len) throws IOException {
        if (closed) {
            throw new IOException("Stream closed");
        }
        // The OR is negative if any operand is. This one test catches a negative off or len, an
        // int overflow of off + len, and a range past b.length.
        if ((off | len | (off + len) | (b.length - (off + len))) < 0) {
            throw new IndexOutOfBoundsException();
        }
        if (len == 0) {
            return 0;
        }
        try {
            int inflatedBytes;
            // inflate returns 0 when it needs input, has reached the end of a compressed stream,
            // or needs a dictionary. Loop until bytes come out or the provider runs dry.
            while ((inflatedBytes = inflater.inflate(b, off, len)) == 0) {
                if (inflater.finished() || inflater.needsDictionary()) {
                    //Restart inflating with the bytes left over after the end of a compressed block
                    int bytesLeft = inflater.getRemaining();
                    inflater.reset();
                    if (bytesLeft > 0) {
                        // The unread tail belongs to the next concatenated compressed stream.
                        // Example: with inputBufferLen 32768 and 100 bytes remaining, input
                        // restarts at offset 32668.
                        inflater.setInput(inputBuffer, inputBufferLen - bytesLeft, bytesLeft);
                    }
                }
                if (inflater.needsInput()) {
                    // The provider may return fewer bytes than requested, so only inputBufferLen
                    // bytes are valid.
                    inputBufferLen = dataProvider.read(inputBuffer, 0, inputBuffer.length);
                    if (inputBufferLen == -1) {
                        return -1;
                    } else {
                        inflater.setInput(inputBuffer, 0, inputBufferLen);
                    }
                }
            }
            
            return inflatedBytes;
        }catch (DataFormatException ex) {
            // Wrapped so that callers only see IOException. The DataFormatException is kept as the
            // cause.
            ZipException zipException = new ZipException();
            zipException.initCause(ex);
            throw zipException;
        }
    }

    public void close() throws IOException {
        // close can be called repeatedly, and only the first call ends the inflater and closes the
        // provider.
        if (!closed) {
            inflater.end();
            dataProvider.close();
            closed = true;
        }
    }
}
