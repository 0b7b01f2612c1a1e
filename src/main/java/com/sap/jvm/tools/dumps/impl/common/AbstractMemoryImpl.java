package com.sap.jvm.tools.dumps.impl.common;

import com.sap.jvm.tools.dumps.api.Memory;

import java.util.ArrayList;
import java.util.Collections;

/**
 * Common memory implementation for 32/64 bit variants.
 */
public abstract class AbstractMemoryImpl implements Memory {

    /** Contains MemoryRanges mapped to virtual memory sorted by their start address. */
    private final MemoryRange[] ranges; 
    private final AbstractDataFile file; // for access to file memory data

    /** 
     * Index of the last range that was accessed successfully. This improves the performance of
     * code access a sequence of addresses from the same range.
     */
    private int lastRangeIndex;

    /**
     * Creates a new AbstractMemory instance
     * 
     * @param file The AbstractDataFile associated with this Memory instance
     * @param rangeList A list of MemoryRange for the mapped segments of the dump file
     */
    public AbstractMemoryImpl(AbstractDataFile file, ArrayList<MemoryRange> rangeList) {
        this.file = file;
        Collections.sort(rangeList); // only after sorting, coalesceRanges produces correct results
        ArrayList<MemoryRange> finalList = coalesceRanges(rangeList);
        ranges = finalList.toArray(new MemoryRange[finalList.size()]);
    }

    /**
     * Returns the 8-bit signed integer at the given location
     * 
     * @param address The virtual address where a 8-bit signed integer located
     * @return The content
     */
    public final byte getInt8(long address) {
        return file.readInt8(getOffsetForAddress(address, 1));
    }    

    /**
     * Returns the 8-bit un-signed integer at the given location
     * 
     * @param address The virtual address where a 8-bit un-signed integer located
     * @return The content
     */
    public final short getUint8(long address) {
        return file.readUint8(getOffsetForAddress(address, 1));
    }
    
    /**
     * Returns the 16-bit signed integer at the given location
     * 
     * @param address The virtual address where a 16-bit signed integer located
     * @return The content
     */
    public short getInt16(long address) {
        return file.readInt16(getOffsetForAddress(address, 2));
    }

    /**
     * Returns the 32-bit signed integer at the given location
     * 
     * @param address The virtual address where a 32-bit signed integer located
     * @return The content
     */
    public int getInt32(long address) {
        return file.readInt32(getOffsetForAddress(address, 4));
    }

    /**
     * Returns the 64-bit signed integer at the given location
     * 
     * @param address The virtual address where a 64-bit signed integer located
     * @return The content
     */
    public long getInt64(long address) {
        return file.readInt64(getOffsetForAddress(address, 8));
    }

    /**
     * Returns the 16-bit un-signed integer at the given location
     * 
     * @param address The virtual address where a 16-bit un-signed integer located
     * @return The content
     */
    public char getUint16(long address) {
        return file.readUint16(getOffsetForAddress(address, 2));
    }
    

    /**
     * Returns the 32-bit un-signed integer at the given location
     * 
     * @param address The virtual address where a 32-bit un-signed integer located
     * @return The content
     */
    public long getUint32(long address) {
        return file.readUint32(getOffsetForAddress(address, 4));
    }

    /**
     * Coalesces multiple consecutive ranges into a single range and returns the new list.
     * If a particular range is not consecutive with the one following, it is kept as separate MemoryRange.
     * Requires that the rangeList to present a sorted list!
     * @param rangeList the memory range list to be processed
     * @return the processed list with consecutive ranges merged into larger ones
     */
    private static ArrayList<MemoryRange> coalesceRanges(ArrayList<MemoryRange> rangeList) {
        ArrayList<MemoryRange> result = new ArrayList<MemoryRange>();
        // The list must be non-empty; get(0) throws on an empty list.
        result.add(rangeList.get(0));
        for(int i = 1; i < rangeList.size(); i++) {
            int endIndex = result.size() - 1; // last index in result
            MemoryRange lastRange = result.get(endIndex); // last range in result            
            MemoryRange newRange = rangeList.get(i);
            // merge with the last range in result if contiguous both in memory and in the file
            if (lastRange.getEndAddress() == newRange.getStartAddress()
                    && lastRange.getEndOffset() == newRange.getStartOffset()) {
                // Example: [0x1000, size 0x1000, offset 0x200] followed by [0x2000, size 0x800,
                // offset 0x1200] becomes [0x1000, size 0x1800, offset 0x200].
                result.set(endIndex, new MemoryRange(lastRange.getStartAddress(),
                        lastRange.getSize() + newRange.getSize(), lastRange.getStartOffset()));
            } else { // add as separate range to result
                result.add(newRange);
            }
        }
        return result;
    }
    
    /**
     * Tests whether some area of length {span} bytes from the specified address describes
     * a corresponding memory area in the dump that can be accessed.
     */
    public final boolean isMapped(long address, int span) {
        // A span may cover several ranges that are adjacent in memory. Reads through
        // getOffsetForAddress still reject a span that crosses ranges.
        int index = getRangeIndex(address);
        if (index == -1) { // address not in MemoryRange       
            return false;
        }             
        // address inside a particular memory range
        if (ranges[index].isInRange(address, span)) {
            return true;
        }
        // Investigate further if an area of 'span' bytes is contained in contiguous set of ranges.
        // In cases the interval passed consists of multiple memory ranges which are not adjacent,
        // the isMapped call returns false.
        long offset = address - ranges[index].getStartAddress(); 
        // Example: a range 0x1000-0x2000, address 0x1FF8 and span 32 leave 24 bytes, which the
        // next range must start at 0x2000 to cover.
        long left = span - (ranges[index].getSize() - offset); 
        long nextAddress = ranges[index].getEndAddress();
        for (int i = index + 1; i < ranges.length; i++) {
            if (nextAddress != ranges[i].getStartAddress()) {
                return false; // not contiguous with previous range
            }
            left -= ranges[i].getSize();
            if (left <= 0) {
                return true;
            }
            nextAddress += ranges[i].getSize();
        }        
        return false;
    }

    /**
     * Returns a boolean at the given location
     * 
     * @param address The virtual address where a boolean is located
     * @return The content
     */
    public final boolean getBool(long address) {
        // Any non-zero byte counts as true.
        return getInt8(address) != 0;
    }

    /**
     * {@inheritDoc}
     */
    public int getNrOfMappedRanges() {
        return ranges.length;
    }

    /**
     * {@inheritDoc}
     */
    public long getRangeSize(int index) {
        return ranges[index].getSize();
    }

    /**
     * {@inheritDoc}
     */
    public long getRangeStartAddress(int index) {
        return ranges[index].getStartAddress();
    }

    /**
     * {@inheritDoc}
     */
    public void findInt8InRange(byte value, long start, long size, ArrayList<Long> result) {
        long end = start + size;
        // Hits are found only at positions start + k * element size; unmapped positions are
        // skipped one step at a time.
        for (long address = start; address < end; address++) {
            if (isMapped(address, 1) && getInt8(address) == value) {
                result.add(address);
            }
        }
    }

    /**
     * {@inheritDoc}
     */
    public void findInt16InRange(short value, long start, long size, ArrayList<Long> result) {
        long end = start + size;
        for (long address = start; address < end; address += 2) {
            if (isMapped(address, 2) && getInt16(address) == value) {
                result.add(address);
            }
        }
    }

    /**
     * {@inheritDoc}
     */
    public void findInt32InRange(int value, long start, long size, ArrayList<Long> result) {
        long end = start + size;
        for (long address = start; address < end; address += 4) {
            if (isMapped(address, 4) && getInt32(address) == value) {
                result.add(address);
            }
        }
    }

    /**
     * {@inheritDoc}
     */
    public void findInt64InRange(long value, long start, long size, ArrayList<Long> result) {
        long end = start + size;
        for (long address = start; address < end; address += 8) {
            if (isMapped(address, 8) && getInt64(address) == value) {
                result.add(address);
            }
        }
    }
    
    /**
     * {@inheritDoc}
     */
    public void findAddressInRange(long address, long start, long size, ArrayList<Long> result) {
        // With 4-byte addresses the value is cut to its low 32 bits, e.g. 0x100000010 is searched
        // as 0x10.
        if (getAddressSize() == 8) {
            findInt64InRange(address, start, size, result);
        } else {
            findInt32InRange((int) address, start, size, result);
        }
    }

    /**
     * For an address and a given size (i.e., number of bytes to read) compute the
     * corresponding offset into the underlying file.
     * Throws a RuntimeException if the address is not mapped or the requested bytes
     * are not contained in a single range.
     * 
     * @param address The address to calculate the file offset of
     * @param size The number of bytes to read
     * @return The offset into the underlying file
     */
    private long getOffsetForAddress(long address, int size) {
        // The assert runs only with assertions enabled; the explicit checks below always run.
        assert isMapped(address, size);

        int index = getRangeIndex(address);

        if (index == -1) {
            throw new RuntimeException("No memory at 0x" + Long.toHexString(address) 
                    + " with " + size + " bytes");
        }
        
        MemoryRange range = ranges[index];
        
        // A read must fit in one range, because neighbours left after coalescing are not
        // contiguous in the file.
        if (range.isInRange(address, size)) {
            return range.getFileOffset(address);
        } else {
            throw new RuntimeException("Reading memory at 0x" + Long.toHexString(address) 
                    + " with " + size + " bytes crosses a memory range");
        }
    }
    
    /**
     * For an address, compute the index in the ranges array of the associated MemoryRange.
     * Returns -1 in case there is no associated MemoryRange.
     * 
     * @param address The address to look up
     * @return The index where a valid MemoryRange associated with {address} lies
     */
    private int getRangeIndex(long address) {
        int index;

        // check whether address lies in MemoryRange with last access
        if (ranges[lastRangeIndex].isInRange(address)) {
            index = lastRangeIndex;
        } else { // binary search of address in all MemoryRanges (sorted by start address)
            int low = 0;
            int high = ranges.length;
            
            while (low < high) {
                int mid = (low + high) / 2;
                
                if (ranges[mid].isInRange(address)) {
                    // Remember last index for faster access for multiple reads to the same MemoryRange.
                    lastRangeIndex = mid;
                    return mid;
                } else if (ranges[mid].getStartAddress() < address) {
                    //continue search for mid+1 .. high
                    low = mid + 1;
                } else {
                    // continue search for low .. mid-1
                    high = mid;
                }
            }
            // This candidate is checked because the loop can end without testing it.
            if (low < ranges.length && ranges[low].isInRange(address)) {
                // Remember last index for faster access for multiple reads to the same MemoryRange.
                lastRangeIndex = low;
                index = low;
            } else {
                index = -1;
            }            
        }        
        return index;
    }

    /**
     * Decodes a UTF-8 string.
     * @param address the start address of the string
     * @param length the number of bytes read
     * @return the decoded string
     */
    public String getUTF8String(long address, int length) {
        assert isMapped(address, length);

        int index = getRangeIndex(address);

        if (index == -1) {
            throw new RuntimeException("No memory at 0x" + Long.toHexString(address) + " with " + length
                + " bytes");
        }

        MemoryRange range = ranges[index];

        if (range.isInRange(address, length)) {
            return file.readUTF8String(range.getFileOffset(address), length);
        } else {
            // A string spanning ranges yields this placeholder text instead of an exception.
            return "<Creating string contained in two memory regions is not supported>";
        }
    }
}
