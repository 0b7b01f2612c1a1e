/*
 * Holds a column of UTF8String rows and sorts row indices by their text. When built with
 * keepObjects, setList keeps the given array as the storage; otherwise it copies every string's
 * bytes into 1 MiB chunks and records, per row, a start offset and a char length. The offset is an
 * int, or a long when forceLongOffsets is set or once the packed size passes Integer.MAX_VALUE.
 * Whichever of strings, offsets or longOffsets is non-null decides the path taken in get, write
 * and the sorts. read and write use one row-by-row format in every mode, and read rebuilds the
 * column through setList. The sorts reorder a caller's array of row indices in place, using a
 * merge sort that hands halves to other threads and finishes short ranges with binary insertion
 * sort.
 */
package com.sap.jvm.profiling.snapshot.impl.util.column;

import com.sap.jvm.profiling.core.type.UTF8Creator;
import com.sap.jvm.profiling.core.type.UTF8String;
import com.sap.jvm.profiling.resource.ProgressReporter;
import com.sap.jvm.profiling.resource.ResourceReader;
import com.sap.jvm.profiling.resource.ResourceWriter;
import com.sap.jvm.profiling.snapshot.util.column.SortableColumn;
import com.sap.jvm.profiling.snapshot.util.column.UniqueSortableColumn;
import com.sap.jvm.util.misc.UTF8Util;
import com.sap.jvm.profiling.util.thread.RunWaiter;
import com.sap.jvm.profiling.util.thread.ThreadRunner;

import java.io.IOException;
import java.util.List;

/**
 * Array of {@link UTF8String }s. Optionally stores also the original UTF8Strings.
 */
public class UTF8StringColumn implements SerializableColumn<UTF8String>, SortableColumn, UniqueSortableColumn {

  /**
   * Format version that write emits and that read passes to readVersion; both sides use this one
   * value.
   */
  private static final int VERSION = 0;

  /** Size of the chunks the byte array is split into. */
  private static final int CHUNK_SIZE = (1 << 20);
  
  /**
   * Largest unused tail, 1024 bytes, that a chunk may keep when setList moves to the next chunk. A
   * chunk with more free space is cropped to its used length. For example, a chunk ending at byte
   * 1,000,000 leaves 48,576 bytes and is cropped, while one ending at 1,048,000 leaves 576 bytes
   * and keeps its full size.
   */
  private static final int MAX_WASTE = CHUNK_SIZE >>> 10;

  /** Number of rows */
  private int nrOfRows;

  /** Array of UTF8Strings. If not null it stores the original objects. */
  private UTF8String[] strings;
  
  /**
   * If null, longOffsets must be valid. If not null, offsets fit into an
   * integer value.
   */
  private int[] offsets;
  
  /** If not null, offsets is null **/
  private long[] longOffsets;
  
  /** The length of the strings. Length is limited to 64k */
  private char[] lengths;

  /** All strings are stored in a byte array split into chunks. */
  private byte[][] bytes;
  
  /**
   * When true, setList fills longOffsets from the start instead of offsets, so the long decoding
   * paths run even for small columns.
   */
  private final boolean forceLongOffsets;

  /**
   * Constructor.
   * @param keepObjects If true store the objects, too.
   */
  public UTF8StringColumn(boolean keepObjects, boolean forceLongOffsets) {
    // The empty array only marks keep-objects mode; setList tests strings for null and then
    // replaces it with the caller's array.
    if (keepObjects) {
      strings = new UTF8String[0];
    }
    this.forceLongOffsets = forceLongOffsets;
  }
  
  /**
   * Packed mode, starting with int offsets.
   */
  public UTF8StringColumn() {
    this(false, false);
  }
  
  /**
   * toArray fills a new array, so the clearing of entries that setList does in packed mode never
   * reaches the caller's list.
   */
  public void fromList(List<UTF8String> list) {
    setList(list.toArray(new UTF8String[list.size()]));
  }
  
  /**
   * Replaces the column contents with list. In keep-objects mode the array itself becomes the
   * storage; otherwise it is consumed, each entry being set to null once its bytes are copied. In
   * packed mode a null entry fails with a NullPointerException at str.length().
   */
  public void setList(UTF8String[] list) {
    nrOfRows = list.length;
    if (strings != null) {
      this.strings = list;
    } else {
      // Offsets start as ints unless forced; the loop below may still switch them to longs.
      if (forceLongOffsets) {
        longOffsets = new long[nrOfRows];
      } else {
        offsets = new int[nrOfRows];
      }
      lengths = new char[nrOfRows];
      // The chunk table starts with one slot and doubles whenever chunkIndex reaches its length.
      bytes = new byte[1][];
      // first chunk
      bytes[0] = new byte[CHUNK_SIZE];

      // offset is the global byte position, counting skipped chunk tails, so it always equals
      // chunkIndex * CHUNK_SIZE + chunkOffset; get and the sorts rely on this to split it with a
      // division and a mask.
      long offset = 0;
      int chunkIndex = 0;
      int chunkOffset = 0;
      for (int i = 0; i < nrOfRows; i++) {
        UTF8String str = list[i];
        int len = str.length();
        // mark object as "no longer needed for GC"
        list[i] = null;
        // lengths holds char values, so each string must be shorter than 65536 bytes.
        assert len < 65536;
        
        lengths[i] = (char)len;
        // check if current chunk is full
        if (chunkOffset + len > CHUNK_SIZE || chunkOffset == CHUNK_SIZE) {
          int waste = CHUNK_SIZE - chunkOffset;
          // Cropping frees only the unused tail; stored offsets stay valid because offset still
          // advances by the full waste below.
          if (waste > MAX_WASTE) {
            // crop current chunk
            byte[] newChunk = new byte[chunkOffset];
            System.arraycopy(bytes[chunkIndex], 0, newChunk, 0, chunkOffset);
            bytes[chunkIndex] = newChunk;
          }
          // Adding the skipped tail makes offset a multiple of CHUNK_SIZE at each chunk start. For
          // example, chunkOffset 1,048,000 in chunk 0 gives waste 576 and offset 1,048,576 at the
          // start of chunk 1.
          offset += waste;
          chunkOffset = 0;
          chunkIndex++;
          // check if byte array of array needs to be enlarged
          if (chunkIndex >= bytes.length) {
            // Doubling keeps the number of table reallocations logarithmic in the number of
            // chunks.
            byte[][] newBytes = new byte[bytes.length * 2][];
            System.arraycopy(bytes, 0, newBytes, 0, bytes.length);
            bytes = newBytes;
          }
          // create new chunk
          bytes[chunkIndex] = new byte[CHUNK_SIZE];
          // switch to long offsets once the offset no longer fits into an int
          if (this.longOffsets == null && offset > Integer.MAX_VALUE) {
            // Reallocate from offsets to longOffsets
            this.longOffsets = new long[nrOfRows];
            // Only rows before i have offsets yet; row i and later rows go straight into
            // longOffsets. Checking only at chunk starts is enough: a chunk whose start is not
            // above Integer.MAX_VALUE starts at most at 2047 * 2^20, so its last byte sits at 2^31
            // - 1 and every offset inside it fits in an int.
            for (int j = 0; j < i; j++) {
              this.longOffsets[j] = this.offsets[j];
            }
            this.offsets = null;
          }
        }
        // Tests offsets rather than longOffsets, because offsets is null both after a switch and
        // when forceLongOffsets was set.
        if (offsets == null) {
          longOffsets[i] = offset;  
        } else {
          offsets[i] = (int) offset;
        }
        
        // copy str bytes
        System.arraycopy(str.getBytes(), 0, bytes[chunkIndex], chunkOffset, len);
        offset += len;
        chunkOffset += len;
      }
      
      // The last chunk is cropped under the same rule. With no rows, chunkOffset stays 0 and chunk
      // 0 becomes a zero-length array.
      int waste = CHUNK_SIZE - chunkOffset;
      if (waste > MAX_WASTE) {
        // crop current chunk
        byte[] newChunk = new byte[chunkOffset];
        System.arraycopy(bytes[chunkIndex], 0, newChunk, 0, chunkOffset);
        bytes[chunkIndex] = newChunk;
      }
    }
  }

  /**
   * Returns the UTF8String at the given position.
   * @param index Array position of the element to return.
   * @return Element at the array position.
   */
  public UTF8String get(int index) {
    // Checks offsets first, then longOffsets, and falls back to the kept objects. A packed row
    // yields a UTF8String created by UTF8Creator from its chunk, start position and stored length.
    if (offsets != null) {
      int offset = offsets[index];
      int chunkIndex = offset / CHUNK_SIZE;
      // CHUNK_SIZE is a power of two, so masking with CHUNK_SIZE - 1 gives the remainder. For
      // example, offset 3,145,800 gives chunk 3 and position 72.
      int chunkOffset = offset & (CHUNK_SIZE - 1);
      return UTF8Creator.create(bytes[chunkIndex], chunkOffset, lengths[index]);
    } else if (longOffsets != null){
      long offset = longOffsets[index];
      int chunkIndex = (int)(offset / CHUNK_SIZE);
      int chunkOffset = (int)(offset & (CHUNK_SIZE - 1));
      return UTF8Creator.create(bytes[chunkIndex], chunkOffset, lengths[index]);
    } else {
      return strings[index];
    }
  }

  /**
   * Reads the version, a row count and that many UTF strings, calling reporter.reportNextOrThrow
   * once before each row, then passes the array to setList, which keeps or packs it according to
   * the mode fixed at construction.
   */
  public void read(ResourceReader reader, ProgressReporter reporter) throws IOException {
    reader.readVersion(VERSION);
    // This local array shadows the field; inside setList the field's null or non-null state still
    // decides whether the array is kept.
    UTF8String[] strings = new UTF8String[reader.readInt32()];
    for (int i=0; i<strings.length; i++) {
      reporter.reportNextOrThrow();
      strings[i] = reader.readUTF();
    }
    this.setList(strings);
  }

  @Override
  public int size() {
    return nrOfRows;
  }

  @Override
  public void write(ResourceWriter writer, ProgressReporter reporter) throws IOException {
    writer.writeVersion(VERSION);
    writer.writeInt32(nrOfRows);
    if (strings != null) {
      for (UTF8String string : strings) {
        reporter.reportNextOrThrow();
        writer.writeUTF(string);
      }
    } else if (offsets != null) {
      for (int i=0; i<nrOfRows; i++) {
        reporter.reportNextOrThrow();
        int offset = offsets[i];
        int chunkIndex = offset / CHUNK_SIZE;
        int chunkOffset = offset & (CHUNK_SIZE - 1);
        writer.writeUTF(bytes[chunkIndex], chunkOffset, lengths[i]);
      }
    } else {
      for (int i=0; i<nrOfRows; i++) {
        reporter.reportNextOrThrow();
        long offset = longOffsets[i];
        int chunkIndex = (int)(offset / CHUNK_SIZE);
        int chunkOffset = (int)(offset & (CHUNK_SIZE - 1));
        writer.writeUTF(bytes[chunkIndex], chunkOffset, lengths[i]);
      }
    }
  }

  /**
   * One unit per row, matching the single reportNextOrThrow call per row in read and write.
   */
  @Override
  public long getWork(int size) {
    return size;
  }

  /**
   * Sorts initialOrder, an array of row indices, in place so that the rows it names ascend
   * case-insensitively, and returns the same array. nrOfThreads must be a power of two, as each
   * merge sort asserts. Rows that compare equal keep their relative order from initialOrder.
   */
  @Override
  public int[] sortAscending(final int[] initialOrder, final int nrOfThreads) {
    if (strings != null) {
      mergeSortAscendingIgnoreCaseString(initialOrder, 0, initialOrder.length, nrOfThreads);
    } else if (offsets != null) {
      mergeSortAscendingIgnoreCaseInt(initialOrder, 0, initialOrder.length, nrOfThreads);
    } else {
      mergeSortAscendingIgnoreCaseLong(initialOrder, 0, initialOrder.length, nrOfThreads);
    }
    return initialOrder;
  }
  
  /**
   * Same contract with descending case-insensitive order; equal rows still keep initialOrder's
   * order instead of being reversed.
   */
  @Override
  public int[] sortDescending(int[] initialOrder, int nrOfThreads) {
    if (strings != null) {
      mergeSortDescendingIgnoreCaseString(initialOrder, 0, initialOrder.length, nrOfThreads);
    } else if (offsets != null) {
      mergeSortDescendingIgnoreCaseInt(initialOrder, 0, initialOrder.length, nrOfThreads);
    } else {
      mergeSortDescendingIgnoreCaseLong(initialOrder, 0, initialOrder.length, nrOfThreads);
    }
    return initialOrder;
  }

  /**
   * Ascending sort using the case-sensitive comparisons compareTo and UTF8Util.compare instead of
   * the case-insensitive ones used by the other two sorts.
   */
  @Override
  public int[] sortUnique(int[] initialOrder, int nrOfThreads) {
    if (strings != null) {
      mergeSortAscendingString(initialOrder, 0, initialOrder.length, nrOfThreads);
    } else if (offsets != null) {
      mergeSortAscendingInt(initialOrder, 0, initialOrder.length, nrOfThreads);
    } else {
      mergeSortAscendingLong(initialOrder, 0, initialOrder.length, nrOfThreads);
    }
    return initialOrder;
  }

  /**
   * Sorts in[from, to) by the kept UTF8String objects, so it requires keep-objects mode. Ranges
   * shorter than 16 get binary insertion sort. Longer ranges split at the midpoint, sort both
   * halves and merge them. While nrOfThreads > 1, the left half runs on another thread and the
   * thread budget halves at each level, so 4 threads fork at two levels.
   */
  private void mergeSortAscendingString(final int[] in, final int from, final int to,
      final int nrOfThreads) {
    assert (nrOfThreads & (nrOfThreads - 1)) == 0; // check power of 2

    int len = to - from;
    if (len < 16) {
      for (int i = from + 1; i < to; i++) {
        // Binary search over the already sorted prefix in[from, i).
        int lo = from;
        int hi = i;
        UTF8String v1 = strings[in[i]];
        while (lo < hi) {
          int mid = (lo + hi) / 2;
          UTF8String v2 = strings[in[mid]];
          // A result of >= 0 moves lo past equal keys, so v1 is inserted after them, which keeps
          // the sort stable.
          if (v1.compareTo(v2) >= 0) {
            lo = mid + 1;
          } else {
            hi = mid;
          }
        }
        // Shifts in[lo, i) one slot right and puts the saved index at lo. For example, prefix [a,
        // c, d] with v1 = b gives lo = from + 1.
        int tmp = in[i];
        System.arraycopy(in, lo, in, lo + 1, i - lo);
        in[lo] = tmp;
      }
      return;
    }

    // For example, from 0 and to 37 give mid 18: a left half of 18 rows and a right half of 19.
    final int mid = len / 2 + from;
    if (nrOfThreads > 1) {
      // The left half runs on another thread while this one sorts the right half. The merge must
      // not start before waitOnFinish returns, since it reads both halves.
      RunWaiter<Void> w = ThreadRunner.run(new Runnable() {
        @Override
        public void run() {
          mergeSortAscendingString(in, from, mid, nrOfThreads / 2);
        }
      });
      mergeSortAscendingString(in, mid, to, nrOfThreads / 2);
      w.waitOnFinish();
    } else {
      mergeSortAscendingString(in, from, mid, nrOfThreads);
      mergeSortAscendingString(in, mid, to, nrOfThreads);
    }

    int half = mid - from;
    // Only the left half is copied out. While both halves still have rows, each write goes to
    // in[i] with i below p2, so unread right-half entries are never overwritten, but left-half
    // entries would be.
    int[] copy = new int[half];
    System.arraycopy(in, from, copy, 0, half);

    int p1 = 0, p2 = mid;
    UTF8String v1 = strings[copy[p1]];
    UTF8String v2 = strings[in[p2]];

    for (int i = from; i < to; i++) {
      // A result of <= 0 takes the left element on ties, keeping the merge stable.
      if (v1.compareTo(v2) <= 0) {
        in[i] = copy[p1];
        if (++p1 >= half) {
          // Left half used up; the rest of the right half already sits at its final place, since i
          // + 1 equals p2 here.
          System.arraycopy(in, p2, in, i + 1, to - i - 1);
          break;
        }
        v1 = strings[copy[p1]];
      } else {
        in[i] = in[p2];
        if (++p2 >= to) {
          // Right half used up; the remaining saved left entries fill the tail of the range.
          System.arraycopy(copy, p1, in, i + 1, to - i - 1);
          break;
        }
        v2 = strings[in[p2]];                
      }
    }    
  }

  /**
   * Same algorithm over packed rows with int offsets. Each row is decoded to a chunk and position
   * and compared byte-wise by UTF8Util.compare over its stored length, without creating UTF8String
   * objects.
   */
  private void mergeSortAscendingInt(final int[] in, final int from, final int to,
      final int nrOfThreads) {
    assert (nrOfThreads & (nrOfThreads - 1)) == 0; // check power of 2

    int len = to - from;
    if (len < 16) {
      for (int i = from + 1; i < to; i++) {
        int lo = from;
        int hi = i;
        // The key of the row being inserted is decoded once, outside the binary search loop.
        int offset1 = offsets[in[i]];
        int chunkIndex1 = offset1 / CHUNK_SIZE;
        int chunkOffset1 = offset1 & (CHUNK_SIZE - 1);
        while (lo < hi) {
          int mid = (lo + hi) / 2;
          int offset2 = offsets[in[mid]];
          int chunkIndex2 = offset2 / CHUNK_SIZE;
          int chunkOffset2 = offset2 & (CHUNK_SIZE - 1);
          int cmp = UTF8Util.compare(bytes[chunkIndex1], chunkOffset1, lengths[in[i]], bytes[chunkIndex2], chunkOffset2, lengths[in[mid]]);
          if (cmp >= 0) {
            lo = mid + 1;
          } else {
            hi = mid;
          }
        }
        int tmp = in[i];
        System.arraycopy(in, lo, in, lo + 1, i - lo);
        in[lo] = tmp;
      }
      return;
    }

    final int mid = len / 2 + from;
    if (nrOfThreads > 1) {
      RunWaiter<Void> w = ThreadRunner.run(new Runnable() {
        @Override
        public void run() {
          mergeSortAscendingInt(in, from, mid, nrOfThreads / 2);
        }
      });
      mergeSortAscendingInt(in, mid, to, nrOfThreads / 2);
      w.waitOnFinish();
    } else {
      mergeSortAscendingInt(in, from, mid, nrOfThreads);
      mergeSortAscendingInt(in, mid, to, nrOfThreads);
    }

    int half = mid - from;
    int[] copy = new int[half];
    System.arraycopy(in, from, copy, 0, half);

    int p1 = 0, p2 = mid;
    // The head of each half is kept decoded and refreshed only when that side advances.
    int offset1 = offsets[copy[p1]];
    int chunkIndex1 = offset1 / CHUNK_SIZE;
    int chunkOffset1 = offset1 & (CHUNK_SIZE - 1);
    int offset2 = offsets[in[p2]];
    int chunkIndex2 = offset2 / CHUNK_SIZE;
    int chunkOffset2 = offset2 & (CHUNK_SIZE - 1);

    for (int i = from; i < to; i++) {
      int cmp = UTF8Util.compare(bytes[chunkIndex1], chunkOffset1, lengths[copy[p1]], bytes[chunkIndex2], chunkOffset2, lengths[in[p2]]);
      if (cmp <= 0) {
        in[i] = copy[p1];
        if (++p1 >= half) {
          System.arraycopy(in, p2, in, i + 1, to - i - 1);
          break;
        }
        offset1 = offsets[copy[p1]];
        chunkIndex1 = offset1 / CHUNK_SIZE;
        chunkOffset1 = offset1 & (CHUNK_SIZE - 1);
      } else {
        in[i] = in[p2];
        if (++p2 >= to) {
          System.arraycopy(copy, p1, in, i + 1, to - i - 1);
          break;
        }
        offset2 = offsets[in[p2]];
        chunkIndex2 = offset2 / CHUNK_SIZE;
        chunkOffset2 = offset2 & (CHUNK_SIZE - 1);
      }
    }
  }

  /**
   * Same as the int variant but reading longOffsets. The chunk index and position are cast to int;
   * the position is always below 2^20, and the chunk index indexes the bytes array.
   */
  private void mergeSortAscendingLong(final int[] in, final int from, final int to,
      final int nrOfThreads) {
    assert (nrOfThreads & (nrOfThreads - 1)) == 0; // check power of 2

    int len = to - from;
    if (len < 16) {
      for (int i = from + 1; i < to; i++) {
        int lo = from;
        int hi = i;
        long offset1 = longOffsets[in[i]];
        int chunkIndex1 = (int)(offset1 / CHUNK_SIZE);
        int chunkOffset1 = (int)(offset1 & (CHUNK_SIZE - 1));
        while (lo < hi) {
          int mid = (lo + hi) / 2;
          long offset2 = longOffsets[in[mid]];
          int chunkIndex2 = (int)(offset2 / CHUNK_SIZE);
          int chunkOffset2 = (int)(offset2 & (CHUNK_SIZE - 1));
          int cmp = UTF8Util.compare(bytes[chunkIndex1], chunkOffset1, lengths[in[i]], bytes[chunkIndex2], chunkOffset2, lengths[in[mid]]);
          if (cmp >= 0) {
            lo = mid + 1;
          } else {
            hi = mid;
          }
        }
        int tmp = in[i];
        System.arraycopy(in, lo, in, lo + 1, i - lo);
        in[lo] = tmp;
      }
      return;
    }

    final int mid = len / 2 + from;
    if (nrOfThreads > 1) {
      RunWaiter<Void> w = ThreadRunner.run(new Runnable() {
        @Override
        public void run() {
          mergeSortAscendingLong(in, from, mid, nrOfThreads / 2);
        }
      });
      // The right half is sorted on the current thread, then the thread waits for the left half
      // before merging.
      mergeSortAscendingLong(in, mid, to, nrOfThreads / 2);
      w.waitOnFinish();
    } else {
      mergeSortAscendingLong(in, from, mid, nrOfThreads);
      mergeSortAscendingLong(in, mid, to, nrOfThreads);
    }

    int half = mid - from;
    int[] copy = new int[half];
    System.arraycopy(in, from, copy, 0, half);

    int p1 = 0, p2 = mid;
    long offset1 = longOffsets[copy[p1]];
    int chunkIndex1 = (int)(offset1 / CHUNK_SIZE);
    int chunkOffset1 = (int)(offset1 & (CHUNK_SIZE - 1));
    long offset2 = longOffsets[in[p2]];
    int chunkIndex2 = (int)(offset2 / CHUNK_SIZE);
    int chunkOffset2 = (int)(offset2 & (CHUNK_SIZE - 1));

    for (int i = from; i < to; i++) {
      int cmp = UTF8Util.compare(bytes[chunkIndex1], chunkOffset1, lengths[copy[p1]], bytes[chunkIndex2], chunkOffset2, lengths[in[p2]]);
      if (cmp <= 0) {
        in[i] = copy[p1];
        if (++p1 >= half) {
          System.arraycopy(in, p2, in, i + 1, to - i - 1);
          break;
        }
        offset1 = longOffsets[copy[p1]];
        chunkIndex1 = (int)(offset1 / CHUNK_SIZE);
        chunkOffset1 = (int)(offset1 & (CHUNK_SIZE - 1));
      } else {
        in[i] = in[p2];
        if (++p2 >= to) {
          System.arraycopy(copy, p1, in, i + 1, to - i - 1);
          break;
        }
        offset2 = longOffsets[in[p2]];
        chunkIndex2 = (int)(offset2 / CHUNK_SIZE);
        chunkOffset2 = (int)(offset2 & (CHUNK_SIZE - 1));
      }
    }
  }
  
  /**
   * Used by sortAscending in keep-objects mode; same structure as mergeSortAscendingString, but
   * comparing with compareForCaseInsenstiveOrder.
   */
  private void mergeSortAscendingIgnoreCaseString(final int[] in, final int from, final int to,
      final int nrOfThreads) {
    assert (nrOfThreads & (nrOfThreads - 1)) == 0; // check power of 2
  
    int len = to - from;
    if (len < 16) {
      for (int i = from + 1; i < to; i++) {
        int lo = from;
        int hi = i;
        UTF8String v1 = strings[in[i]];
        while (lo < hi) {
          int mid = (lo + hi) / 2;
          UTF8String v2 = strings[in[mid]];
          if (v1.compareForCaseInsenstiveOrder(v2) >= 0) {
            lo = mid + 1;
          } else {
            hi = mid;
          }
        }
        int tmp = in[i];
        System.arraycopy(in, lo, in, lo + 1, i - lo);
        in[lo] = tmp;
      }
      return;
    }
  
    final int mid = len / 2 + from;
    if (nrOfThreads > 1) {
      RunWaiter<Void> w = ThreadRunner.run(new Runnable() {
        @Override
        public void run() {
          mergeSortAscendingIgnoreCaseString(in, from, mid, nrOfThreads / 2);
        }
      });
      mergeSortAscendingIgnoreCaseString(in, mid, to, nrOfThreads / 2);
      // Both halves must be complete before the merge below reads them.
      w.waitOnFinish();
    } else {
      mergeSortAscendingIgnoreCaseString(in, from, mid, nrOfThreads);
      mergeSortAscendingIgnoreCaseString(in, mid, to, nrOfThreads);
    }
  
    int half = mid - from;
    int[] copy = new int[half];
    System.arraycopy(in, from, copy, 0, half);
  
    int p1 = 0, p2 = mid;
    UTF8String v1 = strings[copy[p1]];
    UTF8String v2 = strings[in[p2]];
    for (int i = from; i < to; i++) {
      // Ties take the left element, so rows that compare equal case-insensitively keep their input
      // order.
      if (v1.compareForCaseInsenstiveOrder(v2) <= 0) {
        in[i] = copy[p1];
        if (++p1 >= half) {
          System.arraycopy(in, p2, in, i + 1, to - i - 1);
          break;
        }
        v1 = strings[copy[p1]];
      } else {
        in[i] = in[p2];
        if (++p2 >= to) {
          System.arraycopy(copy, p1, in, i + 1, to - i - 1);
          break;
        }
        v2 = strings[in[p2]];
      }
    }
  }

  /**
   * Mirror of the ascending case-insensitive sort: each comparison test is flipped so larger
   * strings come first, while ties still keep their input order.
   */
  private void mergeSortDescendingIgnoreCaseString(final int[] in, final int from, final int to,
      final int nrOfThreads) {
    assert (nrOfThreads & (nrOfThreads - 1)) == 0; // check power of 2
  
    int len = to - from;
    if (len < 16) {
      for (int i = from + 1; i < to; i++) {
        int lo = from;
        int hi = i;
        UTF8String v1 = strings[in[i]];
        while (lo < hi) {
          int mid = (lo + hi) / 2;
          UTF8String v2 = strings[in[mid]];
          // A result of <= 0 moves past rows that are greater or equal, so v1 lands after them.
          // For example, sorted prefix [d, b] with v1 = c gives lo = from + 1 and the order [d, c,
          // b].
          if (v1.compareForCaseInsenstiveOrder(v2) <= 0) {
            lo = mid + 1;
          } else {
            hi = mid;
          }
        }
        int tmp = in[i];
        System.arraycopy(in, lo, in, lo + 1, i - lo);
        in[lo] = tmp;
      }
      return;
    }
  
    final int mid = len / 2 + from;
    if (nrOfThreads > 1) {
      RunWaiter<Void> w = ThreadRunner.run(new Runnable() {
        @Override
        public void run() {
          mergeSortDescendingIgnoreCaseString(in, from, mid, nrOfThreads / 2);
        }
      });
      mergeSortDescendingIgnoreCaseString(in, mid, to, nrOfThreads / 2);
      w.waitOnFinish();
    } else {
      mergeSortDescendingIgnoreCaseString(in, from, mid, nrOfThreads);
      mergeSortDescendingIgnoreCaseString(in, mid, to, nrOfThreads);
    }
  
    int half = mid - from;
    int[] copy = new int[half];
    System.arraycopy(in, from, copy, 0, half);
  
    int p1 = 0, p2 = mid;
    UTF8String v1 = strings[copy[p1]];
    UTF8String v2 = strings[in[p2]];
    for (int i = from; i < to; i++) {
      // A result of >= 0 takes the left element when it is larger or equal, giving descending
      // order with left-first ties.
      if (v1.compareForCaseInsenstiveOrder(v2) >= 0) {
        in[i] = copy[p1];
        if (++p1 >= half) {
          System.arraycopy(in, p2, in, i + 1, to - i - 1);
          break;
        }
        v1 = strings[copy[p1]];
      } else {
        in[i] = in[p2];
        if (++p2 >= to) {
          System.arraycopy(copy, p1, in, i + 1, to - i - 1);
          break;
        }
        v2 = strings[in[p2]];                
      }
    }    
  }

  /**
   * Case-insensitive ascending sort for packed rows with int offsets, comparing chunk bytes
   * through UTF8Util.compareForCaseInsenstiveOrder.
   */
  private void mergeSortAscendingIgnoreCaseInt(final int[] in, final int from, final int to,
      final int nrOfThreads) {
    assert (nrOfThreads & (nrOfThreads - 1)) == 0; // check power of 2

    int len = to - from;
    if (len < 16) {
      for (int i = from + 1; i < to; i++) {
        int lo = from;
        int hi = i;
        int offset1 = offsets[in[i]];
        int chunkIndex1 = offset1 / CHUNK_SIZE;
        int chunkOffset1 = offset1 & (CHUNK_SIZE - 1);
        while (lo < hi) {
          int mid = (lo + hi) / 2;
          int offset2 = offsets[in[mid]];
          int chunkIndex2 = offset2 / CHUNK_SIZE;
          int chunkOffset2 = offset2 & (CHUNK_SIZE - 1);
          int cmp = UTF8Util.compareForCaseInsenstiveOrder(bytes[chunkIndex1], chunkOffset1, lengths[in[i]], bytes[chunkIndex2], chunkOffset2, lengths[in[mid]]);
          if (cmp >= 0) {
            lo = mid + 1;
          } else {
            hi = mid;
          }
        }
        int tmp = in[i];
        System.arraycopy(in, lo, in, lo + 1, i - lo);
        in[lo] = tmp;
      }
      return;
    }

    final int mid = len / 2 + from;
    if (nrOfThreads > 1) {
      RunWaiter<Void> w = ThreadRunner.run(new Runnable() {
        @Override
        public void run() {
          mergeSortAscendingIgnoreCaseInt(in, from, mid, nrOfThreads / 2);
        }
      });
      mergeSortAscendingIgnoreCaseInt(in, mid, to, nrOfThreads / 2);
      w.waitOnFinish();
    } else {
      mergeSortAscendingIgnoreCaseInt(in, from, mid, nrOfThreads);
      mergeSortAscendingIgnoreCaseInt(in, mid, to, nrOfThreads);
    }

    int half = mid - from;
    int[] copy = new int[half];
    System.arraycopy(in, from, copy, 0, half);

    int p1 = 0, p2 = mid;
    int offset1 = offsets[copy[p1]];
    int chunkIndex1 = offset1 / CHUNK_SIZE;
    int chunkOffset1 = offset1 & (CHUNK_SIZE - 1);
    int offset2 = offsets[in[p2]];
    int chunkIndex2 = offset2 / CHUNK_SIZE;
    int chunkOffset2 = offset2 & (CHUNK_SIZE - 1);

    for (int i = from; i < to; i++) {
      // Both heads are compared straight from their chunks, using the lengths of the row indices
      // currently at p1 and p2.
      int cmp = UTF8Util.compareForCaseInsenstiveOrder(bytes[chunkIndex1], chunkOffset1, lengths[copy[p1]], bytes[chunkIndex2], chunkOffset2, lengths[in[p2]]);
      if (cmp <= 0) {
        in[i] = copy[p1];
        if (++p1 >= half) {
          System.arraycopy(in, p2, in, i + 1, to - i - 1);
          break;
        }
        offset1 = offsets[copy[p1]];
        chunkIndex1 = offset1 / CHUNK_SIZE;
        chunkOffset1 = offset1 & (CHUNK_SIZE - 1);
      } else {
        in[i] = in[p2];
        if (++p2 >= to) {
          System.arraycopy(copy, p1, in, i + 1, to - i - 1);
          break;
        }
        offset2 = offsets[in[p2]];
        chunkIndex2 = offset2 / CHUNK_SIZE;
        chunkOffset2 = offset2 & (CHUNK_SIZE - 1);
      }
    }
  }

  /**
   * Descending case-insensitive sort for packed rows with int offsets, with the same flipped tests
   * as the string version.
   */
  private void mergeSortDescendingIgnoreCaseInt(final int[] in, final int from, final int to,
      final int nrOfThreads) {
    assert (nrOfThreads & (nrOfThreads - 1)) == 0; // check power of 2

    int len = to - from;
    if (len < 16) {
      for (int i = from + 1; i < to; i++) {
        int lo = from;
        int hi = i;
        int offset1 = offsets[in[i]];
        int chunkIndex1 = offset1 / CHUNK_SIZE;
        int chunkOffset1 = offset1 & (CHUNK_SIZE - 1);
        while (lo < hi) {
          int mid = (lo + hi) / 2;
          int offset2 = offsets[in[mid]];
          int chunkIndex2 = offset2 / CHUNK_SIZE;
          int chunkOffset2 = offset2 & (CHUNK_SIZE - 1);
          int cmp = UTF8Util.compareForCaseInsenstiveOrder(bytes[chunkIndex1], chunkOffset1, lengths[in[i]], bytes[chunkIndex2], chunkOffset2, lengths[in[mid]]);
          // Flipped test: moving past rows that are not smaller puts an equal key after the
          // earlier ones.
          if (cmp <= 0) {
            lo = mid + 1;
          } else {
            hi = mid;
          }
        }
        int tmp = in[i];
        System.arraycopy(in, lo, in, lo + 1, i - lo);
        in[lo] = tmp;
      }
      return;
    }

    final int mid = len / 2 + from;
    if (nrOfThreads > 1) {
      RunWaiter<Void> w = ThreadRunner.run(new Runnable() {
        @Override
        public void run() {
          mergeSortDescendingIgnoreCaseInt(in, from, mid, nrOfThreads / 2);
        }
      });
      mergeSortDescendingIgnoreCaseInt(in, mid, to, nrOfThreads / 2);
      w.waitOnFinish();
    } else {
      mergeSortDescendingIgnoreCaseInt(in, from, mid, nrOfThreads);
      mergeSortDescendingIgnoreCaseInt(in, mid, to, nrOfThreads);
    }

    int half = mid - from;
    int[] copy = new int[half];
    System.arraycopy(in, from, copy, 0, half);

    int p1 = 0, p2 = mid;
    int offset1 = offsets[copy[p1]];
    int chunkIndex1 = offset1 / CHUNK_SIZE;
    int chunkOffset1 = offset1 & (CHUNK_SIZE - 1);
    int offset2 = offsets[in[p2]];
    int chunkIndex2 = offset2 / CHUNK_SIZE;
    int chunkOffset2 = offset2 & (CHUNK_SIZE - 1);

    for (int i = from; i < to; i++) {
      int cmp = UTF8Util.compareForCaseInsenstiveOrder(bytes[chunkIndex1], chunkOffset1, lengths[copy[p1]], bytes[chunkIndex2], chunkOffset2, lengths[in[p2]]);
      // The left element wins when larger or equal, keeping descending order and stable ties.
      if (cmp >= 0) {
        in[i] = copy[p1];
        if (++p1 >= half) {
          System.arraycopy(in, p2, in, i + 1, to - i - 1);
          break;
        }
        offset1 = offsets[copy[p1]];
        chunkIndex1 = offset1 / CHUNK_SIZE;
        chunkOffset1 = offset1 & (CHUNK_SIZE - 1);
      } else {
        in[i] = in[p2];
        if (++p2 >= to) {
          System.arraycopy(copy, p1, in, i + 1, to - i - 1);
          break;
        }
        offset2 = offsets[in[p2]];
        chunkIndex2 = offset2 / CHUNK_SIZE;
        chunkOffset2 = offset2 & (CHUNK_SIZE - 1);
      }
    }
  }

  /**
   * Case-insensitive ascending sort for rows stored with long offsets; sortAscending uses it when
   * neither strings nor offsets is set.
   */
  private void mergeSortAscendingIgnoreCaseLong(final int[] in, final int from, final int to,
      final int nrOfThreads) {
    assert (nrOfThreads & (nrOfThreads - 1)) == 0; // check power of 2

    int len = to - from;
    if (len < 16) {
      for (int i = from + 1; i < to; i++) {
        int lo = from;
        int hi = i;
        long offset1 = longOffsets[in[i]];
        int chunkIndex1 = (int)(offset1 / CHUNK_SIZE);
        int chunkOffset1 = (int)(offset1 & (CHUNK_SIZE - 1));
        while (lo < hi) {
          int mid = (lo + hi) / 2;
          long offset2 = longOffsets[in[mid]];
          int chunkIndex2 = (int)(offset2 / CHUNK_SIZE);
          int chunkOffset2 = (int)(offset2 & (CHUNK_SIZE - 1));
          int cmp = UTF8Util.compareForCaseInsenstiveOrder(bytes[chunkIndex1], chunkOffset1, lengths[in[i]], bytes[chunkIndex2], chunkOffset2, lengths[in[mid]]);
          if (cmp >= 0) {
            lo = mid + 1;
          } else {
            hi = mid;
          }
        }
        int tmp = in[i];
        System.arraycopy(in, lo, in, lo + 1, i - lo);
        in[lo] = tmp;
      }
      return;
    }

    final int mid = len / 2 + from;
    if (nrOfThreads > 1) {
      // Same fork-and-join split as the other variants; nrOfThreads / 2 stays a power of two at
      // each level.
      RunWaiter<Void> w = ThreadRunner.run(new Runnable() {
        @Override
        public void run() {
          mergeSortAscendingIgnoreCaseLong(in, from, mid, nrOfThreads / 2);
        }
      });
      mergeSortAscendingIgnoreCaseLong(in, mid, to, nrOfThreads / 2);
      w.waitOnFinish();
    } else {
      mergeSortAscendingIgnoreCaseLong(in, from, mid, nrOfThreads);
      mergeSortAscendingIgnoreCaseLong(in, mid, to, nrOfThreads);
    }

    int half = mid - from;
    int[] copy = new int[half];
    System.arraycopy(in, from, copy, 0, half);

    int p1 = 0, p2 = mid;
    long offset1 = longOffsets[copy[p1]];
    int chunkIndex1 = (int)(offset1 / CHUNK_SIZE);
    int chunkOffset1 = (int)(offset1 & (CHUNK_SIZE - 1));
    long offset2 = longOffsets[in[p2]];
    int chunkIndex2 = (int)(offset2 / CHUNK_SIZE);
    int chunkOffset2 = (int)(offset2 & (CHUNK_SIZE - 1));

    for (int i = from; i < to; i++) {
      int cmp = UTF8Util.compareForCaseInsenstiveOrder(bytes[chunkIndex1], chunkOffset1, lengths[copy[p1]], bytes[chunkIndex2], chunkOffset2, lengths[in[p2]]);
      // Ties take the left element, as in every ascending merge here.
      if (cmp <= 0) {
        in[i] = copy[p1];
        if (++p1 >= half) {
          System.arraycopy(in, p2, in, i + 1, to - i - 1);
          break;
        }
        offset1 = longOffsets[copy[p1]];
        chunkIndex1 = (int)(offset1 / CHUNK_SIZE);
        chunkOffset1 = (int)(offset1 & (CHUNK_SIZE - 1));
      } else {
        in[i] = in[p2];
        if (++p2 >= to) {
          System.arraycopy(copy, p1, in, i + 1, to - i - 1);
          break;
        }
        offset2 = longOffsets[in[p2]];
        chunkIndex2 = (int)(offset2 / CHUNK_SIZE);
        chunkOffset2 = (int)(offset2 & (CHUNK_SIZE - 1));
      }
    }
  }

  /**
   * Descending case-insensitive sort over long offsets; sortDescending uses it when neither
   * strings nor offsets is set.
   */
  private void mergeSortDescendingIgnoreCaseLong(final int[] in, final int from, final int to,
      final int nrOfThreads) {
    assert (nrOfThreads & (nrOfThreads - 1)) == 0; // check power of 2

    int len = to - from;
    if (len < 16) {
      for (int i = from + 1; i < to; i++) {
        int lo = from;
        int hi = i;
        long offset1 = longOffsets[in[i]];
        int chunkIndex1 = (int)(offset1 / CHUNK_SIZE);
        int chunkOffset1 = (int)(offset1 & (CHUNK_SIZE - 1));
        while (lo < hi) {
          int mid = (lo + hi) / 2;
          long offset2 = longOffsets[in[mid]];
          int chunkIndex2 = (int)(offset2 / CHUNK_SIZE);
          int chunkOffset2 = (int)(offset2 & (CHUNK_SIZE - 1));
          int cmp = UTF8Util.compareForCaseInsenstiveOrder(bytes[chunkIndex1], chunkOffset1, lengths[in[i]], bytes[chunkIndex2], chunkOffset2, lengths[in[mid]]);
          // Flipped test as in the other descending insertion steps: equal keys stay after earlier
          // ones.
          if (cmp <= 0) {
            lo = mid + 1;
          } else {
            hi = mid;
          }
        }
        int tmp = in[i];
        System.arraycopy(in, lo, in, lo + 1, i - lo);
        in[lo] = tmp;
      }
      return;
    }

    final int mid = len / 2 + from;
    if (nrOfThreads > 1) {
      RunWaiter<Void> w = ThreadRunner.run(new Runnable() {
        @Override
        public void run() {
          mergeSortDescendingIgnoreCaseLong(in, from, mid, nrOfThreads / 2);
        }
      });
      mergeSortDescendingIgnoreCaseLong(in, mid, to, nrOfThreads / 2);
      // Join before merging, since the merge needs both halves fully sorted.
      w.waitOnFinish();
    } else {
      mergeSortDescendingIgnoreCaseLong(in, from, mid, nrOfThreads);
      mergeSortDescendingIgnoreCaseLong(in, mid, to, nrOfThreads);
    }

    int half = mid - from;
    int[] copy = new int[half];
    System.arraycopy(in, from, copy, 0, half);

    int p1 = 0, p2 = mid;
    long offset1 = longOffsets[copy[p1]];
    int chunkIndex1 = (int)(offset1 / CHUNK_SIZE);
    int chunkOffset1 = (int)(offset1 & (CHUNK_SIZE - 1));
    long offset2 = longOffsets[in[p2]];
    int chunkIndex2 = (int)(offset2 / CHUNK_SIZE);
    int chunkOffset2 = (int)(offset2 & (CHUNK_SIZE - 1));

    for (int i = from; i < to; i++) {
      int cmp = UTF8Util.compareForCaseInsenstiveOrder(bytes[chunkIndex1], chunkOffset1, lengths[copy[p1]], bytes[chunkIndex2], chunkOffset2, lengths[in[p2]]);
      // The left element wins when larger or equal; once either half runs out, the remaining
      // entries fill the tail as in the ascending merges.
      if (cmp >= 0) {
        in[i] = copy[p1];
        if (++p1 >= half) {
          System.arraycopy(in, p2, in, i + 1, to - i - 1);
          break;
        }
        offset1 = longOffsets[copy[p1]];
        chunkIndex1 = (int)(offset1 / CHUNK_SIZE);
        chunkOffset1 = (int)(offset1 & (CHUNK_SIZE - 1));
      } else {
        in[i] = in[p2];
        if (++p2 >= to) {
          System.arraycopy(copy, p1, in, i + 1, to - i - 1);
          break;
        }
        offset2 = longOffsets[in[p2]];
        chunkIndex2 = (int)(offset2 / CHUNK_SIZE);
        chunkOffset2 = (int)(offset2 & (CHUNK_SIZE - 1));
      }
    }
  }
}
