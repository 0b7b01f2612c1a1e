/*
 * Reads an underlying stream on a background thread started through ThreadRunner and hands the
 * data to the reader in 64 KiB buffers, so reading ahead overlaps with consuming. Three buffers
 * circulate between two blocking queues. The worker takes an empty buffer from inQueue, fills it
 * with one read call and puts it on outQueue. The consumer takes filled buffers from outQueue,
 * copies bytes out, and returns each spent buffer to inQueue. A shared END_MARKER buffer signals
 * end of data, a worker failure (kept in the exception field and rethrown by read) or a close
 * request. The public class only forwards to the inner implementation.
 */
package com.sap.jvm.util.persistence;

import com.sap.jvm.tracing.Trace;
import com.sap.jvm.util.threads.ThreadRunner;

import java.io.IOException;
import java.io.InputStream;
import java.util.concurrent.ArrayBlockingQueue;

public final class ParallelProfilingInputStream extends InputStream {

	/**
	 * Pairs a fixed array with the count of valid bytes in it. The count starts at the array size
	 * and is lowered by the worker after a short read.
	 */
	private static class Buffer {
		private final byte[] buffer;
		public int length;
		
		public Buffer(int length) {
			buffer = new byte[length];
			this.length = length;
		}
		
		public byte[] getBuffer() {
			return buffer;
		}
		
		public int getLength() {
			return length;
		}
		
		public void setLength(int length) {
			// The valid count may never exceed the array size; this is checked only when
			// assertions are enabled.
			assert (length <= buffer.length);
			this.length = length;
		}
	}
	
	private final InputStreamImpl impl;
	
	public ParallelProfilingInputStream(InputStream inputStream) {
		impl = new InputStreamImpl(inputStream);
	}
	
	@Override
	public void close() throws IOException {
		impl.close();
	}

	@Override
	public int read() throws IOException {
		return impl.read();
	}
	
	@Override
	public int read(byte[] b, int off, int len) throws IOException {
		return impl.read(b, off, len);
	}
	
	/**
	 * Closing here lets a stream that was dropped without close still send the stop marker and
	 * wait for the worker to exit.
	 */
	@Override
	protected void finalize() throws Throwable {
		super.finalize();
		impl.close();
	}
	
	private static class InputStreamImpl extends InputStream implements Runnable {
		private static final int BUFFER_SIZE = 65536;
		private static final int NR_OF_BUFFERS = 3;
		/**
		 * A zero-length buffer that is compared only by identity and never filled. The same
		 * instance ends the stream for every consumer.
		 */
		private static final Buffer END_MARKER = new Buffer(0);
		
		private InputStream inputStream;
		
		/**
		 * outputBuffer, outputOffset and outputLength describe the not-yet-read tail of
		 * activeBuffer. outputLength is 0 when a new buffer must be taken.
		 */
		private byte[] outputBuffer;
		private int outputOffset;
		private int outputLength;
		private Buffer activeBuffer;
		
		/**
		 * Capacity is twice the buffer count, so add never hits a full queue: at most the three
		 * buffers plus END_MARKER are ever in one queue.
		 */
		private final ArrayBlockingQueue<Buffer> outQueue; // Buffers are filled and ready to be taken
		private final ArrayBlockingQueue<Buffer> inQueue; // Buffers are empty can be used from inputStream
		
		/**
		 * Set only by the worker before it publishes END_MARKER, and read by the consumer once it
		 * has taken that marker.
		 */
		private volatile IOException exception;
		
		public InputStreamImpl(InputStream inputStream){
			this.inputStream = inputStream;
			outQueue = new ArrayBlockingQueue<>(2 * NR_OF_BUFFERS);
			inQueue = new ArrayBlockingQueue<>(2 * NR_OF_BUFFERS);
			
			for (int i = 0;i < NR_OF_BUFFERS;++i) {
				final Buffer buffer = new Buffer(BUFFER_SIZE);
				inQueue.add(buffer);
			}
			// The worker starts inside the constructor and begins filling buffers at once, before
			// the first read.
			ThreadRunner.run(this);
		}
		
		@Override
		public int read() throws IOException {
			assert(false);
			// When the current buffer is used up, this delegates to the bulk read for one byte and
			// masks the result to 0..255.
			if (outputLength < 1) {
				byte[] tmp = new byte[1];
				if (read(tmp) != 1) {
					return -1;
				} else {
					return tmp[0] & 0xFF;
				}
			}
			final int result = outputBuffer[outputOffset] & 0xFF;
			outputOffset++;
			outputLength--;
			return result;
		}
		
		@Override
		public int read(byte[] b, int off, int len) throws IOException {
			// Fast path: the current buffer alone covers the whole request.
			if (outputLength >= len) {
				System.arraycopy(outputBuffer, outputOffset, b, off, len);
				outputOffset += len;
				outputLength -= len;
				return len;
			}
			
			// currOffset and currLength track where in b the copying continues and how many bytes
			// are still wanted.
			int currOffset = off;
			int currLength = len;
			for (;;) {
				assert(outputLength >= 0);
				
				// Read next buffer
				if (outputLength == 0) {
					try {
						// At the end marker, any stored worker failure is rethrown as a wrapped
						// cause. Otherwise the call returns the bytes copied so far, or -1 if none
						// were copied. For example, with len 100 and 30 bytes copied, currLength
						// is 70 and the call returns 30.
						if (activeBuffer == END_MARKER) {
							if (exception != null) {
								final IOException e = new IOException("IO Error");
								e.initCause(exception);
								throw e;
							}
							if (len == currLength) {
								return -1;
							} else {
								return len - currLength;
							}
						}
						
						// Return old buffer to inQueue
						if (activeBuffer != null) {
							// Buffers in inQueue always carry their full length again.
							activeBuffer.setLength(activeBuffer.getBuffer().length);
							inQueue.add(activeBuffer);
						}
						
						// Take new buffer from outQueue
						activeBuffer = outQueue.take();
						// outQueue.take blocks until the worker publishes either a filled buffer
						// or the marker.
						outputBuffer = activeBuffer.getBuffer();
						outputOffset = 0;
						outputLength = activeBuffer.getLength();
					} catch (InterruptedException e) {
						final IOException e2 = new IOException("Interrupted");
						e2.initCause(e);
						throw e2;
					}
				}
				
				// Read from buffer
				if (currLength <= outputLength) {
					// We have enough data in the current buffer
					System.arraycopy(outputBuffer, outputOffset, b, currOffset, currLength);
					outputLength -= currLength;
					outputOffset += currLength;
					// The request is fully met. For example, with len 100000 the first 65536-byte
					// buffer is copied whole, leaving currLength at 34464, and the next buffer
					// supplies the remainder.
					return len;
				} else {
					// Not enough data in the current buffer
					System.arraycopy(outputBuffer, outputOffset, b, currOffset, outputLength);
					currLength -= outputLength;
					currOffset += outputLength;
					outputLength = 0;
				}
			}
		}
		
		@Override
		public void close() throws IOException {
			// inputStream is null after the first close, so later calls do nothing.
			if (inputStream != null) {
				// The marker queues behind any empty buffers. The worker forwards it to outQueue
				// and exits, and this loop discards filled buffers until it sees the marker. As a
				// result, the underlying stream is closed only after the worker has stopped
				// reading from it. If the reader already reached the end, the loop exits at once.
				inQueue.add(END_MARKER);
				
				while (true) {
					if (activeBuffer == END_MARKER) break;
					
					try {
						activeBuffer = outQueue.take();
					} catch (InterruptedException e) {
						throw new IOException("Interrupted during close");
					}
				}
				inputStream.close();
				inputStream = null;
			}
		}

		@Override
		public void run() {
			try {
				for(;;) {
					final Buffer toFill = inQueue.take();
					if (toFill == END_MARKER) {
						outQueue.add(END_MARKER);
						return;
					}
					
					// One read call fills each buffer, so a buffer may hold fewer than 65536
					// bytes.
					final int len = inputStream.read(toFill.getBuffer());
					if (len == -1) {
						outQueue.add(END_MARKER);
						return;
					}
					
					// A read into a non-empty array either returns at least one byte or returns
					// -1, so a zero count is not expected.
					assert(len != 0);
					toFill.setLength(len);
					outQueue.add(toFill);
				}
			} catch (InterruptedException e) {
				// Each failure path stores an exception and then publishes END_MARKER, so a reader
				// blocked in take wakes up and sees the error.
				exception = new IOException("Interrupted during operation");
				exception.initCause(e);
				outQueue.add(END_MARKER);
				return;
			} catch (IOException e) {
				exception = e;
				outQueue.add(END_MARKER);
				return;
			} catch (Throwable e) {
				// Unexpected throwables are logged through Trace and then surfaced to the reader
				// wrapped in an IOException.
				Trace.error(e, "Error reading profiling file");
				exception = new IOException("Unexpected error occurred");
				exception.initCause(e);
				outQueue.add(END_MARKER);
				return;
			}
		}
	}
}
