/*
 * Stores bits packed into byte chunks of 16384 bytes, which is 131072 bits per chunk, and
 * addresses them by int or long index, so the total can exceed a single array's limit. Growing
 * appends zeroed chunks, while shrinking only lowers the size. Readers that see a null chunk
 * re-read it under the lock that resize holds while it publishes the new chunk table.
 */
package com.sap.jvm.profiling.util.splitarray;

import java.util.Arrays;

/**
 * A split array of boolean storing only one bit per entry.
 */
public final class SplitArray1 {

  private static final int LOG_CHUNK_SIZE = 14;
  private static final int CHUNK_SIZE = (1<<SplitArray1.LOG_CHUNK_SIZE);

  private byte[][] array = new byte[0][];
  /**
   * The chunk count is derived from this by rounding up to whole bytes.
   */
  private long size; //the size in bits!
  
  public SplitArray1(){
    //empty
  }

  public SplitArray1(long size){
    this.resize(size);
  }


  /**
   * Bit 131080 lies in byte 16385 at bit 0, and that byte is in chunk 1 at offset 1.
   */
  public boolean get(int index){
    assert index < size;
    final int bitIndex  = index & 7;
    index = index >> 3;
    final int index1 = index >> SplitArray1.LOG_CHUNK_SIZE;
    final int index2 = index & (CHUNK_SIZE - 1);

    byte[] array = this.array[index1];
    if(array == null){
      //Somebody is resizing, so wait for him to finish
      synchronized (this) {
        array = this.array[index1];
        assert array != null;
      }
    }
    // Masking with 0xFF undoes the byte's sign extension before the bit test.
    return ((0x000000FF&array[index2]) & (1 << bitIndex)) != 0;
  }

  public boolean get(long index){
    assert index < size;
    final int bitIndex = (int)(index & 7);
    index = index >> 3;
    final int index1 = (int)(index >> SplitArray1.LOG_CHUNK_SIZE);
    final int index2 = (int)(index & (CHUNK_SIZE - 1));

    byte[] array = this.array[index1];
    if(array == null){
      //Somebody is resizing, so wait for him to finish
      synchronized (this) {
        array = this.array[index1];
        assert array != null;
      }
    }
    return (((0x000000FF&array[index2]) & (1 << bitIndex)) != 0);
  }

  /**
   * Unlike get, no null check or lock is taken here.
   */
  public void set(int index, boolean value){
    assert index < this.size;
    final int bitIndex  = index & 7;
    index = index >> 3;
    final int index1 = index >> SplitArray1.LOG_CHUNK_SIZE;
    final int index2 = index & (CHUNK_SIZE - 1);
    if(value){
      this.array[index1][index2] |= (byte)(1 << bitIndex);
    }else{
      // Clears only the target bit and leaves the byte's other bits as they are.
      this.array[index1][index2] &= ~(byte)(1 << bitIndex);
    }
  }
  
  /**
   * Grows by one bit, then writes it at the new last index.
   */
  public void add(boolean value){
    this.resize(this.size+1);
    this.set(this.size - 1, value);
  }

  public void set(long index, boolean value){
    assert index < this.size;
    final int bitIndex  = (int)(index & 7);
    index = index >> 3;
    final int index1 = (int)(index >> SplitArray1.LOG_CHUNK_SIZE);
    final int index2 = (int)(index & (CHUNK_SIZE - 1));
    if(value){
      this.array[index1][index2] |= (byte)(1 << bitIndex);
    }else{
      this.array[index1][index2] &= ~(byte)(1 << bitIndex);
    }
  }

  public long size(){
    return size;
  }

  public void resize(int newSize){
    if(newSize < this.size){
      //It's just a resize to smaller
      this.size = newSize;
    }else{
      this.resize((long) newSize);
    }
  }

  /**
   * Shrinking keeps every chunk allocated, so growing again may expose bits that were set before.
   */
  public void resize(long newSize){
    if(newSize < this.size){
      //It's just a resize to smaller
      this.size = newSize;
    }else{
      //It's really a resize to grow
      this.size = newSize;
      // Rounds the bit count up to whole bytes: 9 bits need 2 bytes.
      final long byteSize = (newSize  + 7) / 8;
      if(byteSize <= (long)array.length*CHUNK_SIZE){
        //Nothing to do
        return;
      }
  
      // Rounds up to whole chunks, keeps the existing chunk references, and allocates zero-filled
      // chunks for the rest.
      byte[][] newArray = new byte[(int)((byteSize + CHUNK_SIZE - 1) >> SplitArray1.LOG_CHUNK_SIZE)][];
      System.arraycopy(array, 0, newArray, 0, array.length);
      for(int i = array.length;i<newArray.length;i++){
        newArray[i] = new byte[CHUNK_SIZE];
      }
  
      // Published under the same lock that get uses when it sees a null chunk.
      synchronized (this) {
        this.array = newArray;
      }
    }
  }


  /**
   * Chunks added by resize are already zero, so only the chunks that existed before need zeroing,
   * and this clears every bit whatever newSize is.
   */
  public void resizeAndClear(long newSize){
    int oldNrOfChunks = this.array.length;    
    this.resize(newSize);
    for(int i=0;i<oldNrOfChunks;i++){
      Arrays.fill(this.array[i], (byte)0);
    }
  }
}
