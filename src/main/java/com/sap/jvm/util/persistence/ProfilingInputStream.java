package com.sap.jvm.util.persistence;

import java.io.IOException;
import java.io.InputStream;
import java.util.zip.DataFormatException;
import java.util.zip.Inflater;
import java.util.zip.ZipException;

/**
 * Inflates zlib data pulled from an InputStream and serves reads from a 65536-byte output buffer.
 * When one compressed stream finishes, reading goes straight on into the next one, so concatenated
 * streams read as one.
 */
public final class ProfilingInputStream extends InputStream {
	
	private InputStream dataProvider;	//Provider of data
	private Inflater inflater;	//underlying Inflater
	private byte[] outputBuffer;	//Inflaters output
	private int outputOffset;		//current offset in buffer
	private int outputLength;	//remaining data in output buffer, -1 at end of stream
	private byte[] inputBuffer;	//inflaters input
	private int inputBufferLen;	//data in inputBuffer
	private boolean closed = false;	//set to true if closed was called
	private byte[] singleByteBuf = new byte[1];

	public interface DataProvider{
		int read(byte[] buffer, int offset, int length) throws IOException;
		void close() throws IOException;
	}
	
	/**
	 * Creates a new input stream with a default buffer size. Uncompressing
	 * the contents using an internal Inflater.
	 *
	 * @param	dataProvider	{@link InputStream} dataProvider reads zipped bytes
	 */
	public ProfilingInputStream(InputStream dataProvider) {
		if (dataProvider == null) {
			throw new NullPointerException();
		}

		this.dataProvider = dataProvider;
		//use a reasonable but small compression buffer
		inputBuffer = new byte[32768];
		//use a bigger output buffer to hold more data
		outputBuffer = new byte[65536];
		inflater = new Inflater();
	}

	public int read() throws IOException {
		// Masks to 0..255 so a data byte 0xFF comes back as 255 and is not taken for -1, end of
		// stream.
		return read(singleByteBuf, 0, 1) == -1 ?  -1 : singleByteBuf[0] & 0xff;
	}

	public int read(byte[] b, int off, int len) throws IOException {
		// Once the end is reached, outputLength stays -1, so every later call returns -1.
		if(outputLength >= len){//We can completely answer with data we did read before
			System.arraycopy(outputBuffer, outputOffset, b, off, len);
			outputOffset+=len;
			outputLength-=len;
			return len;
		}else if(outputLength == -1){
			//inflater was already finished
			return -1;
		}
		//We can not completely answer with the data we did read already 
		int currOff = off;
		int currLeft = len;
		// outputLength need not be cleared here, because the loop below overwrites it before it is
		// read again.
		if(outputLength > 0){
			//Use remaining data in output
			System.arraycopy(outputBuffer, outputOffset, b, off, outputLength);
			currOff += outputLength;
			currLeft -= outputLength;
		}
		while(currLeft > 0){
			//read data
			outputLength = readImpl(outputBuffer, 0, outputBuffer.length);
			outputOffset = 0;
			if(outputLength == -1){
				//We don't have any more data in this stream
				return currLeft < len ? len-currLeft : -1;
			}
			if(currLeft <= outputLength){
				System.arraycopy(outputBuffer, outputOffset, b, currOff, currLeft);
				outputOffset += currLeft;
				outputLength -= currLeft;
				break;
			}else{
				System.arraycopy(outputBuffer, outputOffset, b, currOff, outputLength);
				currOff += outputLength;
				currLeft -= outputLength;
			}
		}
		//we reached here if we read enough data
		return len;
	}

  public int readImpl(byte[] b, int off, int len) throws IOException {
			if (closed) {
				throw new IOException("Stream closed");
			}
      // Any negative term makes the OR negative, and so does an overflowing off + len, e.g. off 10
      // with len Integer.MAX_VALUE.
      if ((off | len | (off + len) | (b.length - (off + len))) < 0) {
          throw new IndexOutOfBoundsException();
      }
      if(len == 0){
      	//Special case, len=0 returns 0 without touching the inflater
      	return 0;
      }

			try {
					int inflatedBytes;
					while ((inflatedBytes = inflater.inflate(b, off, len)) == 0) {
							// At the end of one compressed stream, reset and replay the unconsumed
							// input so the next stream can follow.
							if (inflater.finished() || inflater.needsDictionary()) {
									int bytesLeft = inflater.getRemaining();
									inflater.reset();
									if (bytesLeft>0) {
										// Input is always set from offset 0 with inputBufferLen
										// bytes, so the unconsumed bytes are the last ones of that
										// range.
										inflater.setInput(inputBuffer, inputBufferLen-bytesLeft, bytesLeft);
							   }
							}
							if (inflater.needsInput()) {
									// fill data buffer
									inputBufferLen = dataProvider.read(inputBuffer, 0, inputBuffer.length);
									// End of provider data ends this stream, even if the inflater
									// has not reported finished.
									if (inputBufferLen == -1) {
											return -1;
									}
									inflater.setInput(inputBuffer, 0, inputBufferLen);
							}
					}
					return inflatedBytes;
			} catch (DataFormatException ex) {
					// we have only changed the exception 
					// type from DataFormatException into ZipException
					ZipException zipException = new ZipException();
	        zipException.initCause(ex);
			  	throw zipException;
			}
	}

	public void close() throws IOException {
		// Guarded so the inflater is ended and the provider closed only once.
		if (!closed) {
			inflater.end();
			dataProvider.close();
			closed = true;
		}
	}

}
