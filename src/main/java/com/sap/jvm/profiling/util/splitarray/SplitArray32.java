/*
 * Keeps a growable sequence of int values in 16384-entry chunks, splitting each index into a chunk
 * number (upper bits) and a slot (low 14 bits). Growth through resize or add allocates whole
 * chunks and swaps in a longer chunk table under the object lock. Reads re-check under that lock
 * when they see an empty chunk slot, and writes take no lock. The bitfield overloads extract or
 * overwrite a contiguous range of bits within one stored int.
 */
package com.sap.jvm.profiling.util.splitarray;

import java.util.Arrays;

public final class SplitArray32 {
   private static final int LOG_CHUNK_SIZE = 14;
   private static final int CHUNK_SIZE = 16384;
   // values split into chunks of 16384 entries
   private int[][] array = new int[0][];
   /**
    * Logical length, which can fall below capacity (chunks times 16384) after a shrink.
    */
   private long size;

   public SplitArray32() {
   }

   public SplitArray32(long size) {
      this.resize(size);
   }

   public int get(int index) {
      assert index < this.size;

      int index1 = index >> LOG_CHUNK_SIZE;
      int index2 = index & 16383;
      int[] array1 = this.array[index1];
      if (array1 == null) {
         // chunk not yet visible to this thread; re-read under the lock taken by resize
         synchronized(this) {
            array1 = this.array[index1];
            assert array1 != null;
         }
      }

      // Returned as stored, so all 32 bits, sign included, round-trip unchanged.
      return array1[index2];
   }

   public int get(long index) {
      assert index < this.size;

      int index1 = (int)(index >> LOG_CHUNK_SIZE);
      int index2 = (int)(index & 16383L);
      int[] array1 = this.array[index1];
      if (array1 == null) {
         synchronized(this) {
            array1 = this.array[index1];
            assert array1 != null;
         }
      }

      return array1[index2];
   }

   public int get(int index, int bitOffset, int nrOfBits) {
      assert index < this.size;

      assert nrOfBits <= 32;

      assert nrOfBits > 0;

      assert bitOffset + nrOfBits <= 32;

      // The mask is built in long because an int 1 << 32 wraps to 1, which would give a zero mask
      // for nrOfBits 32. (1L << 32) - 1 cast to int is -1, with all bits set.
      return this.get(index) >>> bitOffset & (int)((1L << nrOfBits) - 1L);
   }

   public int get(long index, int bitOffset, int nrOfBits) {
      assert index < this.size;

      assert nrOfBits <= 32;

      assert nrOfBits > 0;

      assert bitOffset + nrOfBits <= 32;

      return this.get(index) >>> bitOffset & (int)((1L << nrOfBits) - 1L);
   }

   public void add(int value) {
      long newSize = this.size + 1L;
      // Appending past capacity, such as the 16385th element, allocates one more chunk; otherwise
      // only size changes before the write.
      if (newSize > this.array.length * CHUNK_SIZE) {
         this.resize(newSize);
      } else {
         this.size = newSize;
      }

      this.set(newSize - 1L, value);
   }

   public void set(int index, int value) {
      assert index < this.size;

      int index1 = index >> LOG_CHUNK_SIZE;
      int index2 = index & 16383;
      this.array[index1][index2] = value;
   }

   public void set(long index, int value) {
      assert index < this.size;

      int index1 = (int)(index >> LOG_CHUNK_SIZE);
      int index2 = (int)(index & 16383L);
      this.array[index1][index2] = value;
   }

   public void set(int index, int value, int bitOffset, int nrOfBits) {
      assert index < this.size;

      assert nrOfBits <= 32;

      assert nrOfBits > 0;

      assert bitOffset + nrOfBits <= 32;

      int index1 = index >> LOG_CHUNK_SIZE;
      int index2 = index & 16383;
      // Reads the chunk directly, without the null-chunk lock fallback that get uses.
      int newVal = this.array[index1][index2];
      // Clears the field, then ORs in the low nrOfBits bits of value. For example, nrOfBits 4 at
      // bitOffset 8 clears and writes mask 15 << 8 = 3840.
      newVal &= ~((int)((1L << nrOfBits) - 1L) << bitOffset);
      newVal |= (value & (int)((1L << nrOfBits) - 1L)) << bitOffset;
      this.array[index1][index2] = newVal;
   }

   public void set(long index, int value, int bitOffset, int nrOfBits) {
      assert index < this.size;

      assert nrOfBits <= 32;

      assert nrOfBits > 0;

      assert bitOffset + nrOfBits <= 32;

      int index1 = (int)(index >> LOG_CHUNK_SIZE);
      int index2 = (int)(index & 16383L);
      int newVal = this.array[index1][index2];
      newVal &= ~((int)((1L << nrOfBits) - 1L) << bitOffset);
      newVal |= (value & (int)((1L << nrOfBits) - 1L)) << bitOffset;
      this.array[index1][index2] = newVal;
   }

   public long size() {
      return this.size;
   }

   public int[] toArray() {
      int sz = (int)this.size;
      int[] result = new int[sz];

      for(int i = 0; i < sz; ++i) {
         result[i] = this.get(i);
      }

      return result;
   }

   public void resize(int newSize) {
      if ((long)newSize < this.size) {
         this.size = (long)newSize;
      } else {
         this.resize((long)newSize);
      }
   }

   public void resize(long newSize) {
      // Shrinking keeps all chunks, so later growth back within capacity reuses them with their
      // old contents.
      if (newSize < this.size) {
         this.size = newSize;
      } else {
         this.size = newSize;
         if (newSize <= (long)this.array.length * CHUNK_SIZE) {
            return;
         }

         // Rounds up to whole chunks: 16385 entries need (16385 + 16383) >> 14 = 2.
         int[][] newArray = new int[(int)((newSize + CHUNK_SIZE - 1L) >> LOG_CHUNK_SIZE)][];
         System.arraycopy(this.array, 0, newArray, 0, this.array.length);

         for(int i = this.array.length; i < newArray.length; ++i) {
            newArray[i] = new int[CHUNK_SIZE];
         }

         // The new table is complete before this assignment, so get sees either the old table or
         // the full new one.
         synchronized(this) {
            this.array = newArray;
         }
      }

   }

   public void resizeAndClear(long newSize) {
      int oldNrOfChunks = this.array.length;
      this.resize(newSize);

      // Chunks added by resize arrive freshly allocated, so only the earlier ones need zeroing.
      for(int i = 0; i < oldNrOfChunks; ++i) {
         Arrays.fill(this.array[i], 0);
      }

   }
}
