package com.sap.jvm.profiling.util.splitarray;

import java.util.Arrays;

/**
 * Split array implementation to support Arrays larger then MAX_INT. <br>
 * Values are read back as unsigned 16 bit values.<br>
 */
public final class SplitArray16 {

  /**
   * Each chunk holds 2^14 = 16384 shorts. Example: index 16385 is chunk 1, offset 1.
   */
  private static final int LOG_CHUNK_SIZE = 14;
  private static final int CHUNK_SIZE = (1<<SplitArray16.LOG_CHUNK_SIZE);

  private short[][] array = new short[0][];
  private long size; //the size in 16 bits!

  public SplitArray16(){
    //empty
  }

  public SplitArray16(long size){
    this.resize(size);
  }

  public int get(int index){
    assert index < size;
    final int index1 = index >> SplitArray16.LOG_CHUNK_SIZE;
    final int index2 = index & (CHUNK_SIZE-1);

    short[] array = this.array[index1];
    if(array == null){
      //Somebody is resizing, so wait for him to finish
      synchronized (this) {
        array = this.array[index1];
        assert array != null;
      }
    }
    // The mask returns values in 0..65535 instead of a sign-extended short.
    return 0xFFFF&array[index2];
  }

  public int get(long index){
    assert index < size;
    final int index1 = (int)(index >> SplitArray16.LOG_CHUNK_SIZE);
    final int index2 = (int)(index & (CHUNK_SIZE-1));

    short[] array = this.array[index1];
    if(array == null){
      //Somebody is resizing, so wait for him to finish
      synchronized (this) {
        array = this.array[index1];
        assert array != null;
      }
    }
    return 0xFFFF&array[index2];
  }

  /**
   * @param index Index of the element to read
   * @param bitOffset the bit offset from the lowest bit
   * @param nrOfBits number of bits to read
   * @return the value
   */
  public int get(int index, int bitOffset, int nrOfBits){
    // Example: if 0xABCD is stored, bitOffset 4 and nrOfBits 8 return 0xBC.
    assert index < size;
    assert nrOfBits <= 16;
    assert nrOfBits > 0;
    assert bitOffset + nrOfBits <= 16;

    return ((this.get(index) >>> bitOffset) & ((1 << nrOfBits) -1 ) );
  }

  /**
   * @param index Index of the element to read
   * @param bitOffset the bit offset from the lowest bit
   * @param nrOfBits number of bits to read
   * @return the value
   */
  public int get(long index, int bitOffset, int nrOfBits){
    assert index < size;
    assert nrOfBits <= 16;
    assert nrOfBits > 0;
    assert bitOffset + nrOfBits <= 16;

    return ((this.get(index) >>> bitOffset) & ((1 << nrOfBits) -1 ) );
  }

  /**
   * @param index Index of the element which should be set
   * @param value the value to set
   */
  public void set(int index, int value){
    assert index < size;
    final int index1 = index >> SplitArray16.LOG_CHUNK_SIZE;
    final int index2 = index & (CHUNK_SIZE-1);
    this.array[index1][index2] = (short)value;
  }

  /**
   * @param index index of the element which should be set
   * @param value the value to set
   */
  public void set(long index, int value){
    assert index < size;
    final int index1 = (int)(index >> SplitArray16.LOG_CHUNK_SIZE);
    final int index2 = (int)(index & (CHUNK_SIZE-1));
    this.array[index1][index2] = (short)value;
  }

  /**
   * @param index Index of the element which should be set
   * @param value the value to set
   * @param bitOffset the bit offset from the lowest bit
   * @param nrOfBits number of bits to write
   */
  public void set(int index, int value, int bitOffset, int nrOfBits){
    assert index < size;
    assert nrOfBits <= 16;
    assert nrOfBits > 0;
    assert bitOffset + nrOfBits <= 16;

    final int index1 = index >> SplitArray16.LOG_CHUNK_SIZE;
    final int index2 = index & (CHUNK_SIZE-1);

    int newVal = array[index1][index2];
    // Clears only the target field, so the other bits of the element are kept.
    newVal &= ~(((1 << nrOfBits) - 1) << bitOffset);
    // value is cut to nrOfBits first. Example: with 0x1234 stored, writing 0xF at offset 8 with 4
    // bits gives 0x1F34.
    newVal |= (value & ((1 << nrOfBits) - 1)) << bitOffset;
    array[index1][index2] = (short) newVal;
  }

  /**
   * @param index index of the element which should be set
   * @param value the value to set
   * @param bitOffset the bit offset from the lowest bit
   * @param nrOfBits number of bits to write
   */
  public void set(long index, int value, int bitOffset, int nrOfBits){
    assert index < size;
    assert nrOfBits <= 16;
    assert nrOfBits > 0;
    assert bitOffset + nrOfBits <= 16;

    final int index1 = (int)(index >> SplitArray16.LOG_CHUNK_SIZE);
    final int index2 = (int)(index & (CHUNK_SIZE-1));

    int newVal = array[index1][index2];
    newVal &= ~(((1 << nrOfBits) - 1) << bitOffset);
    newVal |= (value & ((1 << nrOfBits) - 1)) << bitOffset;
    array[index1][index2] = (short) newVal;
  }

  public void add(int value){
    long newSize = this.size+1;
    // Inside the allocated chunks only size moves, and resize is skipped.
    if(newSize > array.length*CHUNK_SIZE){
      this.resize(newSize);
    }else{
      this.size = newSize;
    }

    this.set(newSize - 1, value);
  }
  
  public short[] toArray(){
    // The int cast assumes fewer than 2^31 elements.
    int sz = (int)this.size;
    short[] result = new short[sz];
    for(int i=0;i<sz;i++){
      // The unsigned value is cast back, so the stored bit pattern is kept.
      result[i] = (short)this.get(i);
    }
    return result;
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

  public void resize(long newSize){
    if(newSize < this.size){
      //It's just a resize to smaller
      this.size = newSize;
    }else{
      //It's really a resize to grow
      this.size = newSize;
      // Growing within the already allocated chunks only updates size.
      if(newSize <= (long)array.length*CHUNK_SIZE){
        //Nothing to do
        return;
      }
  
      short[][] newArray = new short[(int)((newSize + CHUNK_SIZE - 1) >> SplitArray16.LOG_CHUNK_SIZE)][];
      System.arraycopy(array, 0, newArray, 0, array.length);
      for(int i = array.length;i<newArray.length;i++){
        newArray[i] = new short[CHUNK_SIZE];
      }
  
      // Readers that find a null chunk lock here, so they see the new array only after it is
      // complete.
      synchronized (this) {
        this.array = newArray;
      }
    }
  }


  /**
   * Zeroes old chunks because a shrink keeps stale values in them.
   */
  public void resizeAndClear(long newSize){
    int oldNrOfChunks = this.array.length;    
    this.resize(newSize);
    for(int i=0;i<oldNrOfChunks;i++){
      Arrays.fill(this.array[i], (short)0);
    }
  }
}
