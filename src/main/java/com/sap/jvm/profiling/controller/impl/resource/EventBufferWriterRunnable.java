package com.sap.jvm.profiling.controller.impl.resource;

import com.sap.jvm.util.threads.RunWaiter;
import com.sap.jvm.util.threads.VoidRunnable;

import java.io.IOException;
import java.util.zip.Deflater;

/**
 * Compresses one chunk of event data and writes it with its header, running after the previous
 * chunk's writer so chunks never interleave.
 */
public final class EventBufferWriterRunnable implements VoidRunnable<Void> {
	private static final int DEFLATER_BUFFER_SIZE=1024 * 1024;
	private static final int COMPRESSION_LEVEL=5;
	
	/**
	 * Reused across runs; output larger than 1 MiB is handled by calling deflate repeatedly.
	 */
	private byte[] deflaterBuffer;
	private PacketWriterDestination writer;
	private int chunkHeaderLength;
	private int nrOfPackets;
	private boolean writeThreadInfo;
	private boolean startsWithContinuedPacket;
	private byte[] threadInfo;
	private int threadInfoSize;
	private byte[] eventData;
	private int eventDataSize;
	private RunWaiter<Void> previousWaiter;
	
	public EventBufferWriterRunnable(PacketWriterDestination writer) {
		this.writer=writer;

		this.deflaterBuffer=new byte[DEFLATER_BUFFER_SIZE];
	}
	
	/**
	 * The arrays are kept by reference, not copied, so the caller must leave them unchanged until
	 * run() returns.
	 */
	public void setNewChunkData(int newChunkHeaderLength,int newNrOfPackets,boolean newWriteThreadInfo,boolean startsWithContinuedPacket,byte[] newThreadInfo,int newThreadInfoSize,byte[] newEventData,int newEventDataSize,RunWaiter<Void> previousWaiter) {
		this.chunkHeaderLength=newChunkHeaderLength;
		this.nrOfPackets=newNrOfPackets;
		this.writeThreadInfo=newWriteThreadInfo;
		this.startsWithContinuedPacket=startsWithContinuedPacket;
		this.threadInfo=newThreadInfo;
		this.threadInfoSize=newThreadInfoSize;
		this.eventData=newEventData;
		this.eventDataSize=newEventDataSize;
		this.previousWaiter=previousWaiter;
	}

	
	@Override
	public Void run() throws IOException {
		try {
			boolean wroteHeader=false;

			//Write event data
			final Deflater deflater=new Deflater(COMPRESSION_LEVEL);
			deflater.setInput(eventData, 0, eventDataSize);
			deflater.finish();

			int deflated=0;
			long currentChunkStartOffset=0;
			// Header bytes before the length field: int header length (4) + int packet count (4) +
			// flags byte (1) = 9.
			long nrOfBytesBeforePayloadLength=9;

			while(!deflater.finished()) {
				deflated=deflater.deflate(deflaterBuffer);
				if (deflated>0) {
					if (previousWaiter != null) {
						//Wait for the previous chunk to be completely written
						previousWaiter.waitOnFinish();
						// Cleared so later loop iterations and the finally block do not wait a
						// second time.
						previousWaiter=null;
					}

					if(!wroteHeader) {
						//Write Chunk header
						currentChunkStartOffset=writer.getOffset();

						//Write chunk header length
						writer.writeInt(chunkHeaderLength);

						//Write number of packets needed to store this chunk
						writer.writeInt(nrOfPackets);

						//Write packet header flags:
						//	bit 0: is thread info present?
						// bit 1: was packet fragmented?
						byte[] flags=new byte[1];
						// Both flags set gives 0x03; only thread info gives 0x01.
						flags[0]=(byte)((writeThreadInfo	? 0x01 : 0x00 ) | (startsWithContinuedPacket ? 0x02 : 0x00));
						writer.write(flags,0,flags.length);

						//Write chunk length
						//We don't have the info yet, but we will seek back after all data is written and write the correct number
						writer.writeLong(0);

						//Write thread info if needed
						if (writeThreadInfo) {
							writer.write(threadInfo, 0, threadInfoSize);
						}
						wroteHeader=true;
					}

					//Write event data
					writer.write(deflaterBuffer, 0, deflated);
				}
			}
			deflater.end();

			// Reached with a waiter only if the loop never produced output; the wait must still
			// happen before seeking.
			if (previousWaiter != null) {
				//Wait for the previous chunk to be completely written
				previousWaiter.waitOnFinish();
				previousWaiter=null;
			}

			//Seek back to payload length in chunk header and write actual payload length
			long chunkEndOffset=writer.getOffset();
			writer.seek(currentChunkStartOffset+nrOfBytesBeforePayloadLength);
			// Stores the bytes written after the first chunkHeaderLength bytes of the chunk.
			writer.writeLong(chunkEndOffset-currentChunkStartOffset-chunkHeaderLength);
			// Returns to the chunk end so the next chunk appends instead of overwriting.
			writer.seek(chunkEndOffset);
			
		} finally {
			if (previousWaiter != null) {
				//If an error occurred while writing, we ACTUALLY need to know that the previous chunk was written first
				previousWaiter.waitOnFinish();
			}
		}
		
		return null;
	}

}
