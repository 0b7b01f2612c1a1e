package com.sap.jvm.inspector.board;

import java.nio.ByteBuffer;

/**
 * Interface for reading board data with one single buffer or multiple buffers.
 * For multiple buffers an index exists that can be used to read out a part of
 * the board data.
 */
public interface BoardContentProvider 
{
 
  /**
   * Returns a ByteBuffer for reading the board data from.
   * The index parameter can be used to request a part of the board data.
   * This is only useful if there are more than one buffer.
   * 
   * @param index  the index of the buffer to get.
   * 
   * @return A ByteBuffer containing the board data.
   */
   public ByteBuffer getContent(int index);
  /**
   * Returns true if this implementation delivers online data and false otherwise
   * @return true if this implementation delivers online data, false otherwise
   */
  public boolean deliversOnlineData();
  
}
