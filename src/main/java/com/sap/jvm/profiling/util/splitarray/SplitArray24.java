/*
 * Stores a growable sequence of unsigned 24-bit values, each split across a 16-bit chunk table and
 * an 8-bit chunk table that share one chunk index. An index picks its chunk by its upper bits and
 * its slot by the low 14 bits, so storage grows by whole 16384-entry chunks without moving stored
 * values. resize swaps in longer chunk tables under the object lock, and get falls back to that
 * lock when it sees an empty chunk slot; set and add take no lock. The bitfield get and set
 * overloads read or rewrite a range of bits inside one stored value.
 */
package com.sap.jvm.profiling.util.splitarray;

import java.util.Arrays;

public final class SplitArray24 {
   private static final int LOG_CHUNK_SIZE = 14;
   private static final int CHUNK_SIZE = 16384;
   // upper 16 bits of each value live in array1, lower 8 bits in array2, both split into chunks of 16384 entries
   private short[][] array1 = new short[0][];
   private byte[][] array2 = new byte[0][];
   /**
    * Logical length. It can be smaller than the allocated capacity, which is the chunk count times
    * 16384, because shrinking keeps all chunks.
    */
   private long size;

   public SplitArray24() {
   }

   public SplitArray24(long size) {
      this.resize(size);
   }

   public int get(int index) {
      assert index < this.size;

      // Example: index 20000 gives chunk 20000 >> 14 = 1 and slot 20000 & 16383 = 3616.
      int index1 = index >> LOG_CHUNK_SIZE;
      int index2 = index & 16383;
      short[] array1 = this.array1[index1];
      if (array1 == null) {
         // chunk not yet visible to this thread; re-read under the lock taken by resize
         synchronized(this) {
            array1 = this.array1[index1];
            assert array1 != null;
         }
      }

      byte[] array2 = this.array2[index1];
      if (array2 == null) {
         synchronized(this) {
            array2 = this.array2[index1];
            assert array2 != null;
         }
      }

      // Masking undoes the sign extension of the short and the byte, so 0xFFFF in array1 and 0x80
      // in array2 yield 0xFFFF80 rather than a negative number. The result always lies in
      // 0..16777215.
      return (array1[index2] & '\uffff') << 8 | array2[index2] & 255;
   }

   public int get(long index) {
      assert index < this.size;

      int index1 = (int)(index >> LOG_CHUNK_SIZE);
      int index2 = (int)(index & 16383L);
      short[] array1 = this.array1[index1];
      if (array1 == null) {
         synchronized(this) {
            array1 = this.array1[index1];
            assert array1 != null;
         }
      }

      byte[] array2 = this.array2[index1];
      if (array2 == null) {
         synchronized(this) {
            array2 = this.array2[index1];
            assert array2 != null;
         }
      }

      return (array1[index2] & '\uffff') << 8 | array2[index2] & 255;
   }

   public int get(int index, int bitOffset, int nrOfBits) {
      assert index < this.size;

      assert nrOfBits <= 24;

      assert nrOfBits > 0;

      assert bitOffset + nrOfBits <= 24;

      // Shifts the field down and keeps nrOfBits bits. For bitOffset 4 and nrOfBits 8 the mask is
      // 255, which returns bits 4 through 11.
      return this.get(index) >>> bitOffset & (1 << nrOfBits) - 1;
   }

   public int get(long index, int bitOffset, int nrOfBits) {
      assert index < this.size;

      assert nrOfBits <= 24;

      assert nrOfBits > 0;

      assert bitOffset + nrOfBits <= 24;

      return this.get(index) >>> bitOffset & (1 << nrOfBits) - 1;
   }

   public void set(int index, int value) {
      assert index < this.size;

      int index1 = index >> LOG_CHUNK_SIZE;
      int index2 = index & 16383;
      // The short cast discards bits above bit 23 of value, so only the low 24 bits survive.
      this.array1[index1][index2] = (short)(value >> 8);
      this.array2[index1][index2] = (byte)(value & 255);
   }

   public void set(long index, int value) {
      assert index < this.size;

      int index1 = (int)(index >> LOG_CHUNK_SIZE);
      int index2 = (int)(index & 16383L);
      this.array1[index1][index2] = (short)(value >> 8);
      this.array2[index1][index2] = (byte)(value & 255);
   }

   public void set(int index, int value, int bitOffset, int nrOfBits) {
      assert index < this.size;

      assert nrOfBits <= 24;

      assert nrOfBits > 0;

      assert bitOffset + nrOfBits <= 24;

      int newVal = this.get(index);
      // Clears the target field first, then ORs in the low nrOfBits bits of value, leaving the
      // other bits unchanged. For example, nrOfBits 3 at bitOffset 2 clears mask 7 << 2 = 28.
      newVal &= ~((1 << nrOfBits) - 1 << bitOffset);
      newVal |= (value & (1 << nrOfBits) - 1) << bitOffset;
      this.set(index, newVal);
   }

   public void set(long index, int value, int bitOffset, int nrOfBits) {
      assert index < this.size;

      assert nrOfBits <= 24;

      assert nrOfBits > 0;

      assert bitOffset + nrOfBits <= 24;

      int newVal = this.get(index);
      newVal &= ~((1 << nrOfBits) - 1 << bitOffset);
      newVal |= (value & (1 << nrOfBits) - 1) << bitOffset;
      this.set(index, newVal);
   }

   public void add(int value) {
      long newSize = this.size + 1L;
      // When the new element falls past capacity, one more chunk is added; for example, size 16384
      // with one chunk makes resize(16385) allocate a second. Otherwise only the length moves.
      if (newSize > this.array1.length * CHUNK_SIZE) {
         this.resize(newSize);
      } else {
         this.size = newSize;
      }

      this.set(newSize - 1L, value);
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
      // Shrinking only lowers size; the chunks and their contents stay.
      if ((long)newSize < this.size) {
         this.size = (long)newSize;
      } else {
         this.resize((long)newSize);
      }
   }

   public void resize(long newSize) {
      if (newSize < this.size) {
         this.size = newSize;
      } else {
         this.size = newSize;
         if (newSize <= (long)this.array1.length * CHUNK_SIZE) {
            return;
         }

         // The chunk count rounds up: 20000 entries need (20000 + 16383) >> 14 = 2 chunks.
         short[][] newArray1 = new short[(int)((newSize + CHUNK_SIZE - 1L) >> LOG_CHUNK_SIZE)][];
         // Existing chunks are carried over by reference, so stored values keep their places.
         System.arraycopy(this.array1, 0, newArray1, 0, this.array1.length);
         byte[][] newArray2 = new byte[(int)((newSize + CHUNK_SIZE - 1L) >> LOG_CHUNK_SIZE)][];
         System.arraycopy(this.array2, 0, newArray2, 0, this.array2.length);

         for(int i = this.array1.length; i < newArray1.length; ++i) {
            newArray1[i] = new short[CHUNK_SIZE];
            newArray2[i] = new byte[CHUNK_SIZE];
         }

         // Both tables are fully populated before they are published here, which pairs with the
         // locked re-read in get.
         synchronized(this) {
            this.array1 = newArray1;
            this.array2 = newArray2;
         }
      }

   }

   public void resizeAndClear(long newSize) {
      int oldNrOfChunks = this.array1.length;
      this.resize(newSize);

      // Only chunks that existed before the call are zeroed; chunks added by resize are newly
      // allocated and already zero.
      for(int i = 0; i < oldNrOfChunks; ++i) {
         Arrays.fill(this.array1[i], (short)0);
         Arrays.fill(this.array2[i], (byte)0);
      }

   }
}
