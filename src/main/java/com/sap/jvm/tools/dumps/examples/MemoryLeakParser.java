/*
 * Starting at a hex address given as the third argument, follows the 64-bit previous links at
 * offset 16 until it returns to the start, checking that both links of every element lie inside
 * the fixed intervals and that each element's next link points back to the element just left. If
 * the ring does not close, a second pass from the start follows the next links at offset 24 with
 * the mirrored check, and counts are printed per pass.
 */
package com.sap.jvm.tools.dumps.examples;

import com.sap.jvm.tools.dumps.api.Dump;
import com.sap.jvm.tools.dumps.api.DumpFactory;
import com.sap.jvm.tools.dumps.api.Memory;

import java.io.IOException;

/**
 * Walks a queue in the dump starting at a given address and checks its links.
 */
public class MemoryLeakParser {

  /**
   * @param args
   * @throws IOException
   */
  public static void main(final String[] args) throws IOException {
    if (args.length != 3) {
      System.err.println("Incorrect number of arguments: " + args.length);
      return;
    }

    // Parsed as base 16 without a prefix; a leading 0x makes parseLong throw
    // NumberFormatException.
    long start = Long.parseLong(args[2], 16);

    long[] min = { 0x7F7000000000L, 0x50C000 };
    long[] max = { 0x7F7200000000L, 0xFF1000 };

    Dump dump = DumpFactory.getDump(args[0], args[1]);
    Memory memory = dump.getMemory();

    long current;
    long last;
    long previous;
    long next;
    long counter;

    // traverse via previous pointers
    last = 0;
    current = start;
    counter = 0;
    do {
      counter++;
      if (counter % 1000 == 0) {
        System.out.print(counter + " ");
      }

      previous = memory.getInt64(current + 16);
      next = memory.getInt64(current + 24);

      // A link is out of range only when it lies outside both intervals, with bounds excluded;
      // this ends the pass, so current stays unequal to start.
      if ((previous <= min[0] || previous >= max[0]) && (previous <= min[1] || previous >= max[1])) {
        System.err.println();
        System.err.println("previous out of range: current=0x" + Long.toHexString(current) + ", last=0x"
            + Long.toHexString(last) + ", prev=0x" + Long.toHexString(previous) + ", next=0x" + Long.toHexString(next));
        break;
      }
      if ((next <= min[0] || next >= max[0]) && (next <= min[1] || next >= max[1])) {
        System.err.println();
        System.err.println("next out of range: current=0x" + Long.toHexString(current) + ", last=0x"
            + Long.toHexString(last) + ", prev=0x" + Long.toHexString(previous) + ", next=0x" + Long.toHexString(next));
        break;
      }
      // last is 0 only for the first element, whose predecessor is unknown; a mismatch is reported
      // but the walk continues.
      if (last != 0 && next != last) {
        System.err.println();
        System.err.println("Incorrect structure: current=0x" + Long.toHexString(current) + ", last=0x"
            + Long.toHexString(last) + ", prev=0x" + Long.toHexString(previous) + ", next=0x" + Long.toHexString(next));
      }

      // traverse to previous element
      last = current;
      current = previous;
    } while (current != start);
    System.out.println();
    // current equals start only when the ring closed; otherwise the count covers the elements
    // reached before the break and is labelled previous.
    System.out.println("The queue has " + counter + (current == start ? "" : " previous") + " elements.");

    // traverse via next pointers
    if (current != start) {
      System.out.println();
      current = start;
      last = 0;
      counter = 0;
      do {
        counter++;
        if (counter % 1000 == 0) {
          System.out.print(counter + " ");
        }

        previous = memory.getInt64(current + 16);
        next = memory.getInt64(current + 24);

        if ((previous <= min[0] || previous >= max[0]) && (previous <= min[1] || previous >= max[1])) {
          System.err.println();
          System.err.println("previous out of range: current=0x" + Long.toHexString(current) + ", last=0x"
              + Long.toHexString(last) + ", prev=0x" + Long.toHexString(previous) + ", next=0x"
              + Long.toHexString(next));
          break;
        }
        if ((next <= min[0] || next >= max[0]) && (next <= min[1] || next >= max[1])) {
          System.err.println();
          System.err.println("next out of range: current=0x" + Long.toHexString(current) + ", last=0x"
              + Long.toHexString(last) + ", prev=0x" + Long.toHexString(previous) + ", next=0x" + Long.toHexString(next));
          break;
        }
        // In this direction the element's previous link must point back to the element just left.
        if (last != 0 && previous != last) {
          System.err.println();
          System.err.println("Incorrect structure: current=0x" + Long.toHexString(current) + ", last=0x"
              + Long.toHexString(last) + ", prev=0x" + Long.toHexString(previous) + ", next=0x" + Long.toHexString(next));
        }

        // traverse to next element
        last = current;
        current = next;
      } while (current != start);
      System.out.println();
      System.out.println("The queue has " + counter + " following elements.");
    }
  }
}
