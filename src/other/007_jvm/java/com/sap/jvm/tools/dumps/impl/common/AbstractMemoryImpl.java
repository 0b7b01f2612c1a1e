package com.sap.jvm.tools.dumps.impl.common;

import com.sap.jvm.tools.dumps.api.Memory;

import java.util.ArrayList;
import java.util.Collections;

/**
 * This abstract class implements the memory access methods of the corefile.
 */
public abstract class AbstractMemoryImpl implements Memory {
  private final MemoryRange[] ranges;
  private final AbstractDataFile file;
  /** Last range used in a memory read, this is used as a fast-path to avoid a binary search */
  private int lastRangeIndex = 0;

  /**
   * Constructor
   * @param dataInputFile Input data
   * @param list Unsorted input list of subranges into {@code dataInputFile} from which memory is represented
   */
  public AbstractMemoryImpl(AbstractDataFile dataInputFile, ArrayList<MemoryRange> list) {
    this.file = dataInputFile;
    // Sorts the caller's list in place; coalescing merges only neighbours, and the binary search
    // in getRangeIndex needs ranges ordered by start address.
    Collections.sort(list);
    ArrayList<MemoryRange> finalList = coalesceRanges(list);
    // The list must hold at least one range: coalesceRanges reads element 0 and getRangeIndex
    // probes ranges[0] on the first lookup.
    ranges = finalList.toArray(new MemoryRange[finalList.size()]);
  }

  @Override
  public final byte getInt8(long address) {
    return file.readInt8(getOffsetForAddress(address, 1));
  }

  @Override
  public final short getUint8(long address) {
    // Returns a short so the unsigned byte range 0..255 fits.
    return file.readUint8(getOffsetForAddress(address, 1));
  }

  @Override
  public short getInt16(long address) {
    return file.readInt16(getOffsetForAddress(address, 2));
  }

  @Override
  public int getInt32(long address) {
    return file.readInt32(getOffsetForAddress(address, 4));
  }


  @Override
  public long getInt64(long address) {
    return file.readInt64(getOffsetForAddress(address, 8));
  }

  @Override
  public char getUint16(long address) {
    // A char holds the unsigned 16-bit range 0..65535.
    return file.readUint16(getOffsetForAddress(address, 2));
  }

  @Override
  public long getUint32(long address) {
    // A long holds the unsigned 32-bit range.
    return file.readUint32(getOffsetForAddress(address, 4));
  }

  // Merges sorted ranges that are adjacent both in memory and in the file
  private static ArrayList<MemoryRange> coalesceRanges(ArrayList<MemoryRange> list) {
    ArrayList<MemoryRange> finalList = new ArrayList<MemoryRange>();

    finalList.add(list.get(0));
    for (int i = 1; i < list.size(); i++) {
      int lastIndex = finalList.size() - 1;
      MemoryRange last = finalList.get(lastIndex);
      MemoryRange current = list.get(i);
      // Both the addresses and the file offsets must be contiguous, because a merged range maps
      // addresses through its single start offset. For example, 0x1000 (size 0x100, offset 0x200)
      // and 0x1100 (size 0x80, offset 0x300) become 0x1000 (size 0x180, offset 0x200).
      if (last.getEndAddress() == current.getStartAddress() && last.getEndOffset() == current.getStartOffset()) {
        finalList.set(lastIndex,
            new MemoryRange(
                last.getStartAddress(),
                last.getSize() + current.getSize(),
                last.getStartOffset()
            )
        );
      } else {
        // Ranges that touch in memory but not in the file stay separate, so a read across their
        // boundary is rejected by getOffsetForAddress.
        finalList.add(current);
      }
    }
    return finalList;
  }

  @Override
  public final boolean isMapped(long address, int size) {
    int index = getRangeIndex(address);
    if (index == -1) {
      return false;
    }
    // Fast answer when the whole span lies inside the one range holding address.
    if (ranges[index].isInRange(address, size)) {
      return true;
    }
    long sizeLeft = size - (ranges[index].getEndAddress() - address);
    long nextSubrangeStartAddress = ranges[index].getEndAddress();
    for (int i = index + 1; i < ranges.length; i++) {
      if (nextSubrangeStartAddress != ranges[i].getStartAddress()) {
        return false;
      }
      sizeLeft -= ranges[i].getSize();
      nextSubrangeStartAddress += ranges[i].getSize();
      if (sizeLeft <= 0) {
        return true;
      }
    }
    return false;
  }

  @Override
  public final boolean getBool(long address) {
    // Any non-zero byte counts as true.
    return getInt8(address) != 0;
  }

  @Override
  public int getNrOfMappedRanges() {
    return ranges.length;
  }

  @Override
  public long getRangeSize(int index) {
    return ranges[index].getSize();
  }

  @Override
  public long getRangeStartAddress(int index) {
    return ranges[index].getStartAddress();
  }

  /**
   * Searches the memory range starting at {@code address} with the size {@code size}, the addresses whose next bytes
   * start with {@code value} are appended to {@code result}.
   * @param value The byte to search for
   * @param address Start of memory range to search in
   * @param size Size of the memory range in bytes
   * @param result List of addresses matching search criteria
   */
  public void findInt8InRange(byte value, long address, long size, ArrayList<Long> result) {
    long endAddress = address + size;
    // Unmapped bytes are skipped instead of throwing.
    for (; address < endAddress; address++) {
      if (isMapped(address, 1) && getInt8(address) == value) {
        result.add(address);
      }
    }
  }

  /**
   * Searches the memory range starting at {@code address} with the size {@code size}, the addresses whose next bytes
   * start with {@code value} are appended to {@code result}.
   * @param value The short to search for
   * @param address Start of memory range to search in
   * @param size Size of the memory range in bytes
   * @param result List of addresses matching search criteria
   */
  public void findInt16InRange(short value, long address, long size, ArrayList<Long> result) {
    long endAddress = address + size;
    // Steps by the value width from the start address, so only positions aligned to that start are
    // compared. If size is not a multiple of the width, the last read may extend past address +
    // size.
    for (; address < endAddress; address += 2) {
      if (isMapped(address, 2) && getInt16(address) == value) {
        result.add(address);
      }
    }
  }

  /**
   * Searches the memory range starting at {@code address} with the size {@code size}, the addresses whose next bytes
   * start with {@code value} are appended to {@code result}.
   * @param value The integer to search for
   * @param address Start of memory range to search in
   * @param size Size of the memory range in bytes
   * @param result List of addresses matching search criteria
   */
  public void findInt32InRange(int value, long address, long size, ArrayList<Long> result) {
    long endAddress = address + size;
    for (; address < endAddress; address += 4) {
      if (isMapped(address, 4) && getInt32(address) == value) {
        result.add(address);
      }
    }
  }

  /**
   * Searches the memory range starting at {@code address} with the size {@code size}, the addresses whose next bytes
   * start with {@code value} are appended to {@code result}.
   * @param value The long to search for
   * @param address Start of memory range to search in
   * @param size Size of the memory range in bytes
   * @param result List of addresses matching search criteria
   */
  public void findInt64InRange(long value, long address, long size, ArrayList<Long> result) {
    long endAddress = address + size;
    for (; address < endAddress; address += 8) {
      if (isMapped(address, 8) && getInt64(address) == value) {
        result.add(address);
      }
    }
  }

  /**
   * Searches the memory range starting at {@code address} with the size {@code size}, the addresses whose next bytes
   * start with {@code value} are appended to {@code result}. The width of the value is implied by the address size.
   * @param value The address to search for
   * @param address Start of memory range to search in
   * @param size Size of the memory range in bytes
   * @param result List of addresses matching search criteria
   */
  public void findAddressInRange(long value, long address, long size, ArrayList<Long> result) {
    // With any address size other than 8, only the low 32 bits of value are searched for.
    if (getAddressSize() == 8) {
      findInt64InRange(value, address, size, result);
    } else {
      findInt32InRange((int) value, address, size, result);
    }
  }

  /**
   * Returns the position in the private data input file that corresponds to
   * the given address. If there is no mapped memory range that includes
   * the given address, an exception will be thrown. Therefore, it is strongly
   * recommended to call {@code isMapped} before calling this function.
   * @param address The memory address to translate
   * @param size Number of bytes that must lie within a single range
   * @return The offset in the backing private data input file.
   */
  private long getOffsetForAddress(long address, int size) {
    // The assert only runs with assertions enabled; without them the checks below still reject
    // unmapped reads.
    assert isMapped(address, size);
    int index = getRangeIndex(address);
    if (index == -1) {
      throw new RuntimeException("No memory at 0x" + Long.toHexString(address) + " with " + size + " bytes");
    }
    MemoryRange range = ranges[index];
    // A read must fit entirely in one range, even if the following range is also mapped.
    if (range.isInRange(address, size)) {
      return range.getFileOffset(address);
    } else {
      throw new RuntimeException("Reading memory at 0x" +
          Long.toHexString(address) + " with " + size + " bytes crosses a memory range");
    }
  }

  /**
   * Finds the index of the memory range containing the given address.
   * @param address The memory address to look up
   * @return The range index, or -1 if no range contains the address
   */
  private int getRangeIndex(long address) {
    // Fast path: Check the most recently used range index
    if (ranges[lastRangeIndex].isInRange(address)) {
      // Reads mutate lastRangeIndex, so even lookups change this object's state.
      return lastRangeIndex;
    }
    // Do a binary search for the memory range index
    int lowerBound = 0;
    int upperBound = ranges.length;
    while (lowerBound < upperBound) {
      int index = (lowerBound + upperBound) / 2;
      if (ranges[index].isInRange(address)) {
        lastRangeIndex = index;
        return index;
      } else if (ranges[index].getStartAddress() < address) {
        lowerBound = index + 1;
      } else {
        upperBound = index;
      }
    }
    // After the loop lowerBound equals upperBound; this gives that slot one last check before
    // reporting no match.
    if (lowerBound < ranges.length) {
      if (ranges[lowerBound].isInRange(address)) {
        lastRangeIndex = lowerBound;
        return lowerBound;
      }
    }
    return -1;
  }

  @Override
  public String getUTF8String(long address, int size) {
    assert isMapped(address, size);
    int index = getRangeIndex(address);
    if (index == -1) {
      throw new RuntimeException("No memory at 0x" + Long.toHexString(address) + " with " + size + " bytes");
    }
    MemoryRange range = ranges[index];
    if (range.isInRange(address, size)) {
      return file.readUTF8String(range.getFileOffset(address), size);
    } else {
      // Strings spanning multiple ranges are not concatenated; a placeholder text is returned instead.
      return "<Creating string contained in two memory regions is not supported>";
    }
  }
}
