package com.sap.jvm.profiling.controller.impl.resource;

/**
 * Holds the offsets and packet count of a written chunk header.
 */
public final class ChunkHeaderMetaData
{
  /**
   * There are no setters, so values stay as passed to the constructor.
   */
  private long chunkOffset;
  private int nrOfPackets;
  private long payLoadOffset;
  private long threadInfoOffset;
  
  /**
   * Simple constructor which saves the attributes into local variables.
   */
  public ChunkHeaderMetaData(long chunkOffset, int nrOfPackets, long payLoadOffset, long threadInfoOffset)
  {
    this.chunkOffset = chunkOffset;
    this.nrOfPackets = nrOfPackets;
    this.payLoadOffset = payLoadOffset;
    this.threadInfoOffset = threadInfoOffset;
  }

  /**
   * Returns the chunkOffset.
   * @return the chunkOffset
   */
  public long getChunkOffset()
  {
    return chunkOffset;
  }

  /**
   * Returns the nrOfPackets.
   * @return the nrOfPackets
   */
  public int getNrOfPackets()
  {
    return nrOfPackets;
  }

  /**
   * Returns the payLoadOffset.
   * @return the payLoadOffset
   */
  public long getPayLoadOffset()
  {
    return payLoadOffset;
  }

  /**
   * Returns the threadInfoOffset.
   * @return the threadInfoOffset
   */
  public long getThreadInfoOffset()
  {
    return threadInfoOffset;
  }
}
