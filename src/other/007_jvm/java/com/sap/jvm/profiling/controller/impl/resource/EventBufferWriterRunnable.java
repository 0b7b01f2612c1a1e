package com.sap.jvm.profiling.controller.impl.resource;

import com.sap.jvm.profiling.util.thread.RunWaiter;
import com.sap.jvm.profiling.util.thread.VoidRunnable;

import java.io.IOException;
import java.util.zip.Deflater;

/**
 * Compresses a chunk of event data and writes it with its header.
 */
public final class EventBufferWriterRunnable implements VoidRunnable<Void>
{
  /**
   * Compressed output larger than this buffer is written in several pieces, with the header
   * written only before the first one.
   */
  private static final int DEFLATER_BUFFER_SIZE = (1024 * 1024 * 1);
  private static final int COMPRESSION_LEVEL = 5;
  
  private byte[] deflaterBuffer;
  private PacketWriterDestination writer;
  
  private int chunkHeaderLength;
  private int nrOfPackets;
  private boolean writeThreadInfo;
  private byte[] threadInfo;
  private int threadInfoSize;
  private byte[] eventData;
  private int eventDataSize;
  /**
   * Write of the preceding chunk to the same destination; it must finish first so chunks do not
   * interleave.
   */
  private RunWaiter<Void> previousWaiter;
  
  /**
   * Simple constructor which allocates the deflater buffer.
   */
  public EventBufferWriterRunnable( PacketWriterDestination writer )
  {
    super();
    this.writer = writer;
    this.deflaterBuffer = new byte[DEFLATER_BUFFER_SIZE];
  }
  
  /**
   * Saves all attributes which are not activly created by the thread.
   */
  public void setNewChunkData( 
    final int chunkHeaderLength,
    final int nrOfPackets,
    final boolean writeThreadInfo,
    final byte[] threadInfo,
    final int threadInfoSize,
    final byte[] eventData,
    final int eventDataSize, 
    final RunWaiter<Void> previousWaiter)
  {
    this.chunkHeaderLength = chunkHeaderLength;
    this.nrOfPackets = nrOfPackets;
    this.writeThreadInfo = writeThreadInfo;
    this.threadInfo = threadInfo;
    this.threadInfoSize = threadInfoSize;
    this.eventData = eventData;
    this.eventDataSize = eventDataSize;
    this.previousWaiter = previousWaiter;
  }

  /**
   * does the compressing and the writing of the event data
   */
  public Void run() throws IOException
  {
    try
    {
      boolean wroteHeader = false;
      Deflater deflater = new Deflater(COMPRESSION_LEVEL);
      deflater.setInput( this.eventData, 0, this.eventDataSize );
      deflater.finish(); // all input now
      int deflated = 0;
      long currentChunkStartOffset = 0;
      // Offset of the payload length field: 4 bytes header length, 4 bytes packet count and 1
      // boolean byte.
      long nrOfBytesBeforePayloadLength = 9;

      // complete the deflation in order to really finish it
      while ( !deflater.finished() )
      {
        deflated = deflater.deflate( this.deflaterBuffer );
        if ( deflated > 0 )
        {
          // join wait for previous writing
          if ( this.previousWaiter != null )
          {
            // Waiting just before the first write lets compression overlap with the previous
            // chunk's write.
            this.previousWaiter.waitOnFinish();
            this.previousWaiter = null;
          }

          // Start of the packet
          if ( !wroteHeader )
          {
            currentChunkStartOffset = this.writer.getOffset();
            this.writer.writeInt( this.chunkHeaderLength );
            this.writer.writeInt( this.nrOfPackets );
            this.writer.writeBoolean( this.writeThreadInfo );
            // Patched with the real length once all compressed data is written.
            this.writer.writeLong( 0 ); // placeholder for the payload length

            if ( this.writeThreadInfo )
            {
              this.writer.write( this.threadInfo, 0, this.threadInfoSize );
            }
            wroteHeader = true;
          }
          this.writer.write( this.deflaterBuffer, 0, deflated );
        }
      }
      // close deflater and write last payLoadSize
      deflater.end();
      // Covers the case where no output reached the wait inside the loop.
      if ( this.previousWaiter != null )
      {
        this.previousWaiter.waitOnFinish();
        this.previousWaiter = null;
      }
      long chunkEndOffset = this.writer.getOffset();
      this.writer.seek( currentChunkStartOffset + nrOfBytesBeforePayloadLength );
      // Everything after the header counts as payload, e.g. start 100, end 1100 and header length
      // 61 give 939.
      this.writer.writeLong( chunkEndOffset - currentChunkStartOffset - this.chunkHeaderLength );
      // Returns to the end so the next chunk appends after this one.
      this.writer.seek( chunkEndOffset );
    }
    finally
    {
      // in case of an error still wait for the previous buffer to be written
      if ( this.previousWaiter != null )
      {
        this.previousWaiter.waitOnFinish();
      }
    }

    return null;
  }
}
