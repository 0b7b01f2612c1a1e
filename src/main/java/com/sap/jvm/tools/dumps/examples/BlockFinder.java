/*
 * Scans fixed address intervals of a dump in 16-byte steps and counts 32-byte blocks whose second
 * word equals one of six listed values while the third and fourth words pass the validator paired
 * with that value. Unmapped stretches are skipped a page at a time, and per-value counts and sizes
 * are printed at the end.
 */
package com.sap.jvm.tools.dumps.examples;

import com.sap.jvm.tools.dumps.api.Dump;
import com.sap.jvm.tools.dumps.api.DumpFactory;
import com.sap.jvm.tools.dumps.api.Memory;

import java.io.IOException;

/**
 * Counts memory blocks in a dump by the size value stored in their header.
 */
public class BlockFinder {

  /**
   * Accepts a word as a pointer when it lies strictly inside at least one min/max interval (both
   * bounds excluded) and 8 bytes at that address are mapped.
   */
  private static class PointerValidator implements Validator {
    private final long[] minBoundaries;
    private final long[] maxBoundaries;
    private final Memory memory;

    public PointerValidator(final long[] minBoundaries, final long[] maxBoundaries, final Memory memory) {
      this.minBoundaries = minBoundaries;
      this.maxBoundaries = maxBoundaries;
      this.memory = memory;
    }

    @Override
    public boolean validate(final long address) {
      boolean inRange = false;
      for (int i = 0; i < this.minBoundaries.length; i++) {
        inRange |= address > this.minBoundaries[i] && address < this.maxBoundaries[i];
      }
      return inRange && this.memory.isMapped(address, 8);
    }
  }

  /**
   * Used for the values whose third and fourth words must both be zero.
   */
  private static class NullValidator implements Validator {
    @Override
    public boolean validate(final long address) {
      return address == 0;
    }
  }

  /**
   * Checks all 32 bytes of a block as four 8-byte words, so main reads the words only where each
   * of them is mapped.
   */
  private static boolean isBlockReadable(final Memory memory, final long address) {
    return memory.isMapped(address, 8) && memory.isMapped(address + 8, 8) && memory.isMapped(address + 16, 8)
        && memory.isMapped(address + 24, 8);
  }

  private interface Validator {
    public boolean validate(final long value);
  }

  /**
   * @param args
   * @throws IOException
   */
  public static void main(final String[] args) throws IOException {
    if (args.length != 2) {
      System.err.println("Incorrect number of arguments: " + args.length);
      return;
    }

    long STEP = 2 * 8;
    long[] minBoundaries = { 0x7F7000000000L, 0x50C000 }; // all mapped memory regions
    long[] maxBoundaries = { 0x7F7200000000L, 0xFF1000 };

    Dump dump = DumpFactory.getDump(args[0], args[1]);
    Memory memory = dump.getMemory();

    Validator nullValidator = new NullValidator();
    Validator pointerValidator = new PointerValidator(minBoundaries, maxBoundaries, memory);
    long[] staticValues = { 0x20, 0x21, 0x30, 0x31, 0x40, 0x41 };
    // Validators pair by index with staticValues: the first two values expect pointers in words 2
    // and 3, and the other four expect zeros there.
    Validator[] validators = { pointerValidator, pointerValidator, nullValidator, nullValidator, nullValidator,
        nullValidator, };
    long[] counters = new long[staticValues.length];

    long unreadable = 0; 
    // loop over all boundaries
    for (int i = 0; i < minBoundaries.length; i++) {
      long min = minBoundaries[i];
      long max = maxBoundaries[i];
      // for each boundary loop over all blocks of STEP bytes
      for (long current = min; current < max; current += STEP) {
        if (isBlockReadable(memory, current)) {
          long[] block = new long[] { memory.getInt64(current), memory.getInt64(current + 8), memory.getInt64(current + 16),
            memory.getInt64(current + 24), };

          // queue head can be identified by data[1] values and the validator for data[2] and data[3]
          for (int j = 0; j < staticValues.length; j++) {
            // The loop stops at the first value equal to word 1, so a block is counted at most
            // once, and a match whose words fail validation is not counted under any other value.
            if (block[1] == staticValues[j]) {
              if (validators[j].validate(block[2]) && validators[j].validate(block[3])) {
                counters[j]++;
              }
              break;
            }
          }
        } 
        else {
          // skip to next page
          long mask = -1 << 12;
          long page = 1 << 12;
          // Rounds down to the 4096-byte page and jumps to its end minus STEP, so the loop
          // increment lands on the next page; for example, 0x50C010 becomes 0x50CFF0 and then
          // 0x50D000.
          current = (current & mask) + page - STEP;
          unreadable++;
          
          if ((unreadable % 1000) == 0) {
            System.out.print('-');
          }
        }
      }
    }

    System.out.println();

    long sum = 0;
    long bytes = 0;
    for (int i = 0; i < staticValues.length; i++) {
      long mask = -1 << 1;
      // Clears the lowest bit to get the block size, so 0x21 and 0x20 both give 32 bytes.
      long size = staticValues[i] & mask;
      long overallSize = size * counters[i];
      
      System.out.println("0x" + Long.toHexString(staticValues[i]) + " blocks: " + counters[i] + " (size: " + overallSize + " bytes, " + (overallSize / (1024 * 1024)) + " MB)");
      sum += counters[i];
      bytes += overallSize;
    }
    
    System.out.println();
    System.out.println("Found " + sum + " blocks overall consuming " + bytes + " bytes, " + (bytes / (1024 * 1024)) + " MB.");
  }

}
