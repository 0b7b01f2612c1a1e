package com.sap.jvm.profiling.controller.impl.resource;

import com.sap.jvm.util.threads.RunWaiter;
import com.sap.jvm.util.threads.VoidRunnable;

import java.io.IOException;
import java.util.zip.Deflater;

/**
 * Compresses one chunk of event data and appends it. Layout: header length int, packet count int,
 * one flag byte, an 8-byte payload size patched afterwards, optional thread info, then deflated
 * data.
 */
public final class EventBufferWriterRunnable implements VoidRunnable<Void> {
  private static final int DEFLATER_BUFFER_SIZE = 1024 * 1024;
  private static final int COMPRESSION_LEVEL = 5;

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
    this.writer = writer;
    this.deflaterBuffer = new byte[DEFLATER_BUFFER_SIZE];
  }
  
  /**
   * Reuses this runnable for the next chunk. previousWaiter is the task writing the preceding
   * chunk, or null.
   */
  public void setNewChunkData(int newChunkHeaderLength, int newNrOfPackets, boolean newWriteThreadInfo, boolean startsWithContinuedPacket,
      byte[] newThreadInfo, int newThreadInfoSize, byte[] newEventData, int newEventDataSize, RunWaiter<Void> previousWaiter) {
    this.chunkHeaderLength = newChunkHeaderLength;
    this.nrOfPackets = newNrOfPackets;
    this.writeThreadInfo = newWriteThreadInfo;
    this.startsWithContinuedPacket = startsWithContinuedPacket;
    this.threadInfo = newThreadInfo;
    this.threadInfoSize = newThreadInfoSize;
    this.eventData = newEventData;
    this.eventDataSize = newEventDataSize;
    this.previousWaiter = previousWaiter;
  }
  
  @Override
  public Void run() throws IOException {
    try {
      boolean wroteHeader = false;
      long currentChunkStartOffset = 0;
      // header length (4) + number of packets (4) + flags (1)
      long nrOfBytesBeforePayloadLength = 9;
  
      Deflater deflater = new Deflater(COMPRESSION_LEVEL);
      deflater.setInput(eventData, 0, eventDataSize);
  
      deflater.finish();
  
      int deflated = 0;
      // The header is written only with the first compressed output, and after the previous chunk
      // has finished, so chunks stay in order.
      while (!deflater.finished()) {
        deflated = deflater.deflate(deflaterBuffer);
        if (deflated > 0) {
          // we have compressed data...write it to the output
          
          if (previousWaiter != null) {
            // wait for the previous event data to be finished so that we have the same order of event data
            previousWaiter.waitOnFinish();
            previousWaiter = null;
          }
          
          if (!wroteHeader) {
            currentChunkStartOffset = writer.getOffset();
            
            writer.writeInt(chunkHeaderLength);
            writer.writeInt(nrOfPackets);
            byte[] flags = new byte[1];
            // Bit 0: thread info follows. Bit 1: chunk starts with a continued packet.
            flags[0] = (byte) ((writeThreadInfo ? 1 : 0) | (startsWithContinuedPacket ? 2 : 0));
            writer.write(flags, 0, flags.length);
            writer.writeLong(0); // write 0 as payload size as it will be replaced later on...

            if (writeThreadInfo) {
              writer.write(threadInfo, 0, threadInfoSize);
            }
            
            wroteHeader = true;
          }
            
          writer.write(deflaterBuffer, 0, deflated);
        }
      }
      deflater.end();
      
      // Waits here too when no output forced it earlier, so the end offset follows the previous
      // chunk.
      if (previousWaiter != null) {
        // wait for the previous event data to be finished so that we have the same order of event data
        previousWaiter.waitOnFinish();
        previousWaiter = null;
      }
      
      long chunkEndOffset = writer.getOffset();

      // Patches the size field 9 bytes into the chunk, then returns to the end so the next chunk
      // appends. E.g. start 100, header length 20, end 600: writes 480.
      writer.seek(currentChunkStartOffset + nrOfBytesBeforePayloadLength);
      writer.writeLong(chunkEndOffset - currentChunkStartOffset - chunkHeaderLength);
      writer.seek(chunkEndOffset);
    } finally {
      // After an exception this task still does not finish before the preceding one.
      if (previousWaiter != null) {
        // wait for the previous event data to be finished even if an exception occurred
        previousWaiter.waitOnFinish();
      }
    }

    return null;
  }

}
