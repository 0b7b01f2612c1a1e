/*
 * Stores a growable sequence of unsigned bytes in chunks of 16384, where an index gives the chunk
 * through its upper bits and the slot through its low 14 bits. resize and add append new zeroed
 * chunks and install the longer table under the object lock. get re-reads under that lock if it
 * finds an empty chunk slot, and writes use no lock. get returns values as ints in 0..255, and the
 * bitfield overloads work on a bit range within one byte.
 */
package com.sap.jvm.profiling.util.splitarray;

import java.util.Arrays;

public final class SplitArray8 {
   private static final int LOG_CHUNK_SIZE = 14;
   private static final int CHUNK_SIZE = 16384;
   // values split into chunks of 16384 entries
   private byte[][] array = new byte[0][];
   /**
    * Logical length. Capacity is chunks times 16384 and is kept when shrinking.
    */
   private long size;

   public SplitArray8() {
   }

   public SplitArray8(long size) {
      this.resize(size);
   }

   public int get(int index) {
      assert index < this.size;

      int index1 = index >> LOG_CHUNK_SIZE;
      int index2 = index & 16383;
      byte[] array1 = this.array[index1];
      if (array1 == null) {
         // chunk not yet visible to this thread; re-read under the lock taken by resize
         synchronized(this) {
            array1 = this.array[index1];
            assert array1 != null;
         }
      }

      // Masking with 255 turns the signed byte into 0..255, so a stored -1 reads back as 255.
      return array1[index2] & 255;
   }

   public int get(long index) {
      assert index < this.size;

      int index1 = (int)(index >> LOG_CHUNK_SIZE);
      int index2 = (int)(index & 16383L);
      byte[] array1 = this.array[index1];
      if (array1 == null) {
         synchronized(this) {
            array1 = this.array[index1];
            assert array1 != null;
         }
      }

      return array1[index2] & 255;
   }

   public int get(int index, int bitOffset, int nrOfBits) {
      assert index < this.size;

      assert nrOfBits <= 8;

      assert nrOfBits > 0;

      assert bitOffset + nrOfBits <= 8;

      // With bitOffset 2 and nrOfBits 3, the mask is 7 and the result is bits 2..4.
      return this.get(index) >>> bitOffset & (1 << nrOfBits) - 1;
   }

   public int get(long index, int bitOffset, int nrOfBits) {
      assert index < this.size;

      assert nrOfBits <= 8;

      assert nrOfBits > 0;

      assert bitOffset + nrOfBits <= 8;

      return this.get(index) >>> bitOffset & (1 << nrOfBits) - 1;
   }

   public void set(int index, int value) {
      assert index < this.size;

      int index1 = index >> LOG_CHUNK_SIZE;
      int index2 = index & 16383;
      // Only the low 8 bits of value are kept, so 300 is stored and read back as 44.
      this.array[index1][index2] = (byte)value;
   }

   public void set(long index, int value) {
      assert index < this.size;

      int index1 = (int)(index >> LOG_CHUNK_SIZE);
      int index2 = (int)(index & 16383L);
      this.array[index1][index2] = (byte)value;
   }

   public void set(int index, int value, int bitOffset, int nrOfBits) {
      assert index < this.size;

      assert nrOfBits <= 8;

      assert nrOfBits > 0;

      assert bitOffset + nrOfBits <= 8;

      int index1 = index >> LOG_CHUNK_SIZE;
      int index2 = index & 16383;
      byte newVal = this.array[index1][index2];
      // The compound assignment narrows the int result back to byte. The field is cleared first,
      // then the low nrOfBits bits of value are ORed in, leaving the other bits unchanged.
      newVal &= ~((1 << nrOfBits) - 1 << bitOffset);
      newVal |= (byte)((value & (1 << nrOfBits) - 1) << bitOffset);
      this.array[index1][index2] = newVal;
   }

   public void set(long index, int value, int bitOffset, int nrOfBits) {
      assert index < this.size;

      assert nrOfBits <= 8;

      assert nrOfBits > 0;

      assert bitOffset + nrOfBits <= 8;

      int index1 = (int)(index >> LOG_CHUNK_SIZE);
      int index2 = (int)(index & 16383L);
      byte newVal = this.array[index1][index2];
      newVal &= ~((1 << nrOfBits) - 1 << bitOffset);
      newVal |= (byte)((value & (1 << nrOfBits) - 1) << bitOffset);
      this.array[index1][index2] = newVal;
   }

   public void add(int value) {
      long newSize = this.size + 1L;
      // Past capacity, for example at the 16385th element, one chunk is added; otherwise only size
      // changes before the write.
      if (newSize > this.array.length * CHUNK_SIZE) {
         this.resize(newSize);
      } else {
         this.size = newSize;
      }

      this.set(newSize - 1L, value);
   }

   public long size() {
      return this.size;
   }

   public void resize(int newSize) {
      if ((long)newSize < this.size) {
         this.size = (long)newSize;
      } else {
         this.resize((long)newSize);
      }
   }

   public void resize(long newSize) {
      // Shrinking keeps the chunks and their contents.
      if (newSize < this.size) {
         this.size = newSize;
      } else {
         this.size = newSize;
         if (newSize <= (long)this.array.length * CHUNK_SIZE) {
            return;
         }

         // Rounds up: 20000 entries need (20000 + 16383) >> 14 = 2 chunks.
         byte[][] newArray = new byte[(int)((newSize + CHUNK_SIZE - 1L) >> LOG_CHUNK_SIZE)][];
         System.arraycopy(this.array, 0, newArray, 0, this.array.length);

         for(int i = this.array.length; i < newArray.length; ++i) {
            newArray[i] = new byte[CHUNK_SIZE];
         }

         // The table is complete before this assignment, which pairs with the locked re-read in
         // get.
         synchronized(this) {
            this.array = newArray;
         }
      }

   }

   public void resizeAndClear(long newSize) {
      int oldNrOfChunks = this.array.length;
      this.resize(newSize);

      // Chunks added by resize are already zero, so only the pre-existing ones are cleared.
      for(int i = 0; i < oldNrOfChunks; ++i) {
         Arrays.fill(this.array[i], (byte)0);
      }

   }
}
