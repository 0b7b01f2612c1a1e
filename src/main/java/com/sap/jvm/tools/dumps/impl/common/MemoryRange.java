/*
 * Maps the address interval [startAddress, startAddress + size) onto an equally long region of the
 * file beginning at fileOffset, so an address inside the interval can be turned into a file
 * position. Ordering compares start addresses only, so ranges sort by where they begin.
 */
package com.sap.jvm.tools.dumps.impl.common;

/**
 * Represents a contiguous area of memory and its location in the file.
 */
public final class MemoryRange implements Comparable<MemoryRange> {

   /**
    * Start address of the range
    */
   private final long startAddress;
   /**
    * Length of range
    */
   private final long size;
   /**
    * Offset of the range in the file
    */
   private final long fileOffset;

   public MemoryRange(long startAddress, long size, long fileOffset) {
      this.startAddress = startAddress;
      this.size = size;
      this.fileOffset = fileOffset;
   }

   public long getStartAddress() {
      return startAddress;
   }

   public long getSize() {
      return size;
   }

   public long getEndAddress() {
      return startAddress + size;
   }

   public boolean isInRange(long address) {
      // The end is exclusive: with start 0x1000 and size 0x10, addresses 0x1000 to 0x100F are in
      // range and 0x1010 is not.
      return startAddress <= address && (startAddress + size > address);
   }

   public boolean isInRange(long address, int span) {
      // Checks the first and last byte of the span; span 4 at 0x100C tests 0x100C and 0x100F, both
      // inside the range above.
      return isInRange(address) && isInRange(address + span - 1);
   }

   public long getFileOffset(long address) {
      // No range check is made; with fileOffset 0x200 and start 0x1000, address 0x1008 maps to
      // 0x208.
      return fileOffset + address - startAddress;
   }

   public long getStartOffset() {
      return fileOffset;
   }

   public long getEndOffset() {
      return fileOffset + size;
   }

   @Override
   public int compareTo(MemoryRange o) {
      // Two ranges with the same start compare as 0 even if their sizes differ.
      if (this.startAddress < o.startAddress) {
         return -1;
      } else if (this.startAddress > o.startAddress) {
         return +1;
      } else {
         return 0;
      }
   }

}
