/*
 * Scans fixed address intervals of a dump in 8-byte steps for queue entries: 32 mapped bytes whose
 * second word is 0x21 and whose words at offsets 16 and 24 are valid pointers. Each entry not yet
 * grouped starts a set, grown by following previous links and, if those do not lead back to the
 * start, next links, adding only consistent ungrouped entries. The sets are sorted by size, those
 * of 10 or more are listed, and the largest set's addresses are printed in ascending order.
 */
package com.sap.jvm.tools.dumps.examples;

import com.sap.jvm.tools.dumps.api.Dump;
import com.sap.jvm.tools.dumps.api.DumpFactory;
import com.sap.jvm.tools.dumps.api.Memory;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * This class tries to find all valid queue(s) in the dump and print out the longest one.
 */
public class PrintLongestQueue {

  /**
   * @param args
   * @throws IOException
   */
  public static void main(final String[] args) throws IOException {
    if (args.length != 2) {
      System.err.println("Incorrect number of arguments: " + args.length);
      return;
    }

    long[] min = { 0x7F7000000000L, 0x50C000 };
    long[] max = { 0x7F7200000000L, 0xFF1000 };

    // get dump and memory sub class
    Dump dump = DumpFactory.getDump(args[0], args[1]);
    Memory memory = dump.getMemory();

    Set<Long> entries = new HashSet<Long>();

    // search entire memory range
    long counter = 0;
    long unreadable = 0;
    for (int i = 0; i < min.length; ++i) {
      long start = min[i];
      long end = max[i];

      for (long current = start; current < end;) {
        if (!memory.isMapped(current, 32)) { // must be readable, queue header is 32 bytes long
          // skip to next page
          long mask = -1 << 12;
          long page = 1 << 12;
          // Jumps to the last 8-byte slot of the 4096-byte page so the shared current += 8 below
          // moves to the next page; for example, 0x50C008 becomes 0x50CFF8 and then 0x50D000.
          current = (current & mask) + page - 8;
          unreadable++;

          if ((unreadable % 1000) == 0) {
            System.out.print('-');
          }
        }
        else if (isQueueEntry(memory, current, min, max)) {
          ++counter;

          // add element to set
          entries.add(current);

          if (counter % 1000 == 0) {
            System.out.print('.');
          }
        }

        current += 8;
      }
    }

    // process all queue entries
    Set<Long> tmpEntries = new HashSet<Long>(entries);
    List<Set<Long>> queues = new ArrayList<Set<Long>>();
    long elementCounter = 0;
    for (long start : entries) {
      // tmpEntries holds the entries not yet placed in any set, so an entry starts a queue only if
      // no earlier traversal took it.
      if (!tmpEntries.contains(start)) {
        continue;
      }

      System.out.print('#');

      Set<Long> q = new HashSet<Long>();
      queues.add(q);
      long current = start;
      long last = 0;

      // 1. traverse backward
      do {
        ++elementCounter;
        if (elementCounter % 1000 == 0) {
          System.out.print(',');
        }

        // add element to queue
        q.add(current);
        tmpEntries.remove(current);

        // get prev pointer of entry
        last = current;
        // The loop goes on only if this previous element is a scanned, not yet grouped entry whose
        // next link points to the element just left, and is not start; reaching start means the
        // ring closed.
        current = getPrev(memory, current);
      } while (isQueueEntry(memory, current, min, max) && tmpEntries.contains(current)
          && getNext(memory, current) == last && current != start);

      // A closed ring already holds every element, so the forward pass is skipped.
      if (current == start) {
        // when start was reached, stop iteration
        continue;
      }

      // 2. traverse forward
      current = start;
      last = 0;
      do {
        ++elementCounter;
        if (elementCounter % 1000 == 0) {
          System.out.print(',');
        }

        // add element to queue
        q.add(current);
        tmpEntries.remove(current);

        // get next pointer of entry
        last = current;
        current = getNext(memory, current);
      } while (isQueueEntry(memory, current, min, max) && tmpEntries.contains(current)
          && getPrev(memory, current) == last && current != start);
    }

    System.out.println();

    int index;

    index = 0;
    for (Set<Long> q : queues) {
      System.out.println("Queue " + index + ": size=" + q.size());
      index++;
    }

    // sort with regard to queue size
    Collections.sort(queues, new Comparator<Set<Long>>() {
      public int compare(Set<Long> o1, Set<Long> o2) {
        // Ascending by size, so the largest set ends up last; both sizes are non-negative ints, so
        // the subtraction cannot overflow.
        return o1.size() - o2.size();
      }
    });

    // print a list of the all found queues
    System.out.println();
    index = 0;
    for (Set<Long> q : queues) {
      if (q.size() < 10) {
        continue;
      }

      // Any element of the set serves as its reported entry, since HashSet iteration order is
      // unspecified.
      long entry = q.iterator().next();
      System.out.println("Queue " + index + ": entry=0x" + Long.toHexString(entry) + ", size=" + q.size());
      index++;
    }

    // print statistics
    System.out.println();
    System.out.println(counter + " queue entries found.");
    System.out.println(entries.size() + " unique queue entries found.");
    System.out.println(queues.size() + " queues found.");

    // print longest queue
    System.out.println();
    System.out.println("Printing longest Queue:");
    // Takes the last and largest set after sorting, which needs at least one queue; sorting the
    // copy prints its addresses in ascending order.
    List<Long> longestQueue = new ArrayList<Long>(queues.get(queues.size() - 1));
    Collections.sort(longestQueue);
    for (long element : longestQueue) {
      System.out.println("0x" + Long.toHexString(element));
    }
  }

  private static boolean isQueueEntry(final Memory memory, final long address, final long min[], final long max[]) {
    if (memory.isMapped(address, 8) && memory.isMapped(address + 8, 8) && memory.isMapped(address + 16, 8)
        && memory.isMapped(address + 24, 8)) {
      long staticValue = memory.getInt64(address + 8);
      long previous = getPrev(memory, address);
      long next = getNext(memory, address);

      return staticValue == 0x21 && isValidPointer(memory, previous, min, max) && isValidPointer(memory, next, min, max);
    }
    return false;
  }

  /**
   * Returns 0 when the 32-byte entry at address is not fully mapped; 0 fails isValidPointer
   * because it is below every min bound, which ends a traversal.
   */
  private static long getPrev(final Memory memory, final long address) {
    if (!memory.isMapped(address, 32)) {
      return 0;
    }

    return memory.getInt64(address + 16);
  }

  private static long getNext(final Memory memory, final long address) {
    if (!memory.isMapped(address, 32)) {
      return 0;
    }

    return memory.getInt64(address + 24);
  }

  private static boolean isValidPointer(final Memory memory, final long address, final long[] min, final long[] max) {
    boolean inRange = false;
    for (int i = 0; i < min.length; i++) {
      inRange |= address > min[i] && address < max[i];
    }
    return inRange && memory.isMapped(address, 8);
  }
}
