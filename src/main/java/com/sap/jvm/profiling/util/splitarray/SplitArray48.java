/*
 * Holds a growable sequence of unsigned 48-bit values, each split into a high 32-bit part and a
 * low 16-bit part stored in two parallel chunk tables indexed alike. An index maps to a
 * 16384-entry chunk by its upper bits and to a slot by its low 14 bits, so growing allocates whole
 * chunks and never moves stored values. resize installs longer tables under the object lock, and
 * get re-reads under that lock if it sees an empty chunk slot. The bitfield overloads read and
 * rewrite bit ranges through get and the single full-value set.
 */
package com.sap.jvm.profiling.util.splitarray;

import java.util.Arrays;

public final class SplitArray48 {
   private static final int LOG_CHUNK_SIZE = 14;
   private static final int CHUNK_SIZE = 16384;
   // upper 32 bits of each value live in array1, lower 16 bits in array2, both split into chunks of 16384 entries
   private int[][] array1 = new int[0][];
   private short[][] array2 = new short[0][];
   /**
    * Logical length. Capacity is the chunk count times 16384, and shrinking does not reduce it.
    */
   private long size;

   public SplitArray48() {
   }

   public SplitArray48(long size) {
      this.resize(size);
   }

   public long get(int index) {
      assert index < this.size;

      int index1 = index >> LOG_CHUNK_SIZE;
      int index2 = index & 16383;
      int[] array1 = this.array1[index1];
      if (array1 == null) {
         // chunk not yet visible to this thread; re-read under the lock taken by resize
         synchronized(this) {
            array1 = this.array1[index1];
            assert array1 != null;
         }
      }

      short[] array2 = this.array2[index1];
      if (array2 == null) {
         synchronized(this) {
            array2 = this.array2[index1];
            assert array2 != null;
         }
      }

      // Masking the int to 32 bits and the short to 16 bits stops sign extension, so the result
      // always lies in 0..2^48 - 1. For example, a high part of -1 and a low part of -1 give
      // 0xFFFFFFFFFFFF.
      return ((long)array1[index2] & 4294967295L) << 16 | (long)(array2[index2] & '\uffff');
   }

   public long get(long index) {
      assert index < this.size;

      int index1 = (int)(index >> LOG_CHUNK_SIZE);
      int index2 = (int)(index & 16383L);
      int[] array1 = this.array1[index1];
      if (array1 == null) {
         synchronized(this) {
            array1 = this.array1[index1];
            assert array1 != null;
         }
      }

      short[] array2 = this.array2[index1];
      if (array2 == null) {
         synchronized(this) {
            array2 = this.array2[index1];
            assert array2 != null;
         }
      }

      return ((long)array1[index2] & 4294967295L) << 16 | (long)(array2[index2] & '\uffff');
   }

   public long get(int index, int bitOffset, int nrOfBits) {
      assert index < this.size;

      assert nrOfBits <= 48;

      assert nrOfBits > 0;

      assert bitOffset + nrOfBits <= 48;

      // The mask is computed in long because the field can be up to 48 bits wide. bitOffset 16
      // with nrOfBits 32 returns the upper part alone.
      return this.get(index) >>> bitOffset & (1L << nrOfBits) - 1L;
   }

   public long get(long index, int bitOffset, int nrOfBits) {
      assert index < this.size;

      assert nrOfBits <= 48;

      assert nrOfBits > 0;

      assert bitOffset + nrOfBits <= 48;

      return this.get(index) >>> bitOffset & (1L << nrOfBits) - 1L;
   }

   public void set(long index, long value) {
      assert index < this.size;

      int index1 = (int)(index >> LOG_CHUNK_SIZE);
      int index2 = (int)(index & 16383L);
      // value >> 16 keeps bits 16..47 after the int cast and drops bits 48 and above, so only the
      // low 48 bits are stored.
      this.array1[index1][index2] = (int)(value >> 16);
      this.array2[index1][index2] = (short)((int)(value & 65535L));
   }

   /**
    * With an int index, the final set call widens the index and resolves to set(long, long), the
    * only full-value setter.
    */
   public void set(int index, long value, int bitOffset, int nrOfBits) {
      assert index < this.size;

      assert nrOfBits <= 48;

      assert nrOfBits > 0;

      assert bitOffset + nrOfBits <= 48;

      long newVal = this.get(index);
      // Clears the field, then ORs in the low nrOfBits bits of value. For example, nrOfBits 16 at
      // bitOffset 0 replaces exactly the low 16-bit part.
      newVal &= ~((1L << nrOfBits) - 1L << bitOffset);
      newVal |= (value & (1L << nrOfBits) - 1L) << bitOffset;
      this.set(index, newVal);
   }

   public void set(long index, long value, int bitOffset, int nrOfBits) {
      assert index < this.size;

      assert nrOfBits <= 48;

      assert nrOfBits > 0;

      assert bitOffset + nrOfBits <= 48;

      long newVal = this.get(index);
      newVal &= ~((1L << nrOfBits) - 1L << bitOffset);
      newVal |= (value & (1L << nrOfBits) - 1L) << bitOffset;
      this.set(index, newVal);
   }

   public void add(long value) {
      long newSize = this.size + 1L;
      // When the new length exceeds capacity, one more chunk is allocated, for example on the
      // 16385th add; otherwise only size moves.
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

   public long[] toArray() {
      int sz = (int)this.size;
      long[] result = new long[sz];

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
      if (newSize < this.size) {
         // Shrinking keeps the chunks and their values.
         this.size = newSize;
      } else {
         this.size = newSize;
         if (newSize <= (long)this.array1.length * CHUNK_SIZE) {
            return;
         }

         // The chunk count rounds up: 40000 entries need (40000 + 16383) >> 14 = 3 chunks.
         int[][] newArray1 = new int[(int)((newSize + CHUNK_SIZE - 1L) >> LOG_CHUNK_SIZE)][];
         System.arraycopy(this.array1, 0, newArray1, 0, this.array1.length);
         short[][] newArray2 = new short[(int)((newSize + CHUNK_SIZE - 1L) >> LOG_CHUNK_SIZE)][];
         System.arraycopy(this.array2, 0, newArray2, 0, this.array2.length);

         for(int i = this.array1.length; i < newArray1.length; ++i) {
            newArray1[i] = new int[CHUNK_SIZE];
            newArray2[i] = new short[CHUNK_SIZE];
         }

         // Both tables are filled before they are published together here, which the locked
         // re-read in get relies on.
         synchronized(this) {
            this.array1 = newArray1;
            this.array2 = newArray2;
         }
      }

   }

   public void resizeAndClear(long newSize) {
      int oldNrOfChunks = this.array1.length;
      this.resize(newSize);

      // Chunks created by resize are already zero, so only the pre-existing ones are cleared.
      for(int i = 0; i < oldNrOfChunks; ++i) {
         Arrays.fill(this.array1[i], 0);
         Arrays.fill(this.array2[i], (short)0);
      }

   }
}
