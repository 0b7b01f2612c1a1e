package com.sap.jvm.tools.dumps.examples;

import com.sap.jvm.tools.dumps.api.Dump;
import com.sap.jvm.tools.dumps.api.DumpFactory;
import com.sap.jvm.tools.dumps.api.Memory;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * This class tries to find all valid queue(s) in the dump and prints their lengths.
 */
public class QueueFinder {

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
    // Maps a queue's key address to its counted length; addQueue chooses the key.
    Map<Long, Long> queues = new HashMap<Long, Long>();

    // search entire memory range
    long counter = 0, exceptions = 0;
    for (int i = 0; i < min.length; ++i) {
      long start = min[i];
      long end = max[i];

      for (long current = start; current < end; current += 8) {
        if (!memory.isMapped(current, 32)) { // must be readable, queue header is 32 bytes long
          // skip to next page
          long mask = -1 << 12;
          long page = 1 << 12;
          // Skips to 8 bytes before the next 4 KB page so the loop increment lands on it. For
          // example, 0x50C128 becomes 0x50CFF8.
          current = (current & mask) + page - 8;
          ++exceptions;

          if ((exceptions % 1000) == 0) {
            System.out.print('-');
          }
        }
        else if (isQueueEntry(memory, current, min, max)) {
          ++counter;

          if (counter % 1000 == 0) {
            System.out.print('.');
          }

          // Entries already collected by an earlier addQueue call are not walked again.
          if (!entries.contains(current)) {
            addQueue(memory, queues, entries, current, min, max);
          }
        }
      }
    }

    System.out.println();

    int index;

    // print a list of the all found queues
    index = 0;
    for (Map.Entry<Long, Long> entry : queues.entrySet()) {
      System.out.println("Queue " + index + ": start=0x" + Long.toHexString(entry.getKey()) + ", length=" + entry.getValue());
      index++;
    }

    List<Long> queueKeys = new ArrayList<Long>(queues.keySet());
    // sort with regard to queue size
    Collections.sort(queueKeys, new Comparator<Long>() {
      // Sorts ascending by length, so the longest queues are listed last.
      public int compare(Long o1, Long o2) {
        long length1 = queues.get(o1);
        long length2 = queues.get(o2);
        return (int) (length1 - length2);
      }
    });

    System.out.println();
    // print a list of the all found queues
    index = 0;
    for (Long currKey : queueKeys) {
      long key = currKey.longValue();
      long length = queues.get(key);
      // Only queues of 10 or more entries are listed, so these indexes need not match the first
      // listing.
      if (length < 10) { // filter smaller queues
        continue;
      }

      System.out.println("Queue " + index + ": start=0x" + Long.toHexString(key) + ", length=" + length);
      index++;
    }

    // print statistics
    System.out.println();
    System.out.println(counter + " queue entries found.");
    System.out.println(entries.size() + " unique queue entries found.");
    System.out.println(queues.size() + " queues found.");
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
   * Walks the chain through address, marks every element reached in entries, and records the
   * chain's length under one key address.
   */
  private static void addQueue(final Memory memory, final Map<Long, Long> queues, final Set<Long> entries, final long address,
      final long min[], final long max[]) {
    long current = address;
    long counter = 0;
    // find lowest address in the queue => begin entry for the queue
    long lowest = Long.MAX_VALUE;
    long last = 0;
    Set<Long> visited = new HashSet<Long>();

    // first iterate "backwards" from the starting address
    do {
      ++counter;
      entries.add(current);
      visited.add(current);

      if (current < lowest) {
        lowest = current;
      }
      // Only the entry test and the visited set decide whether to go on; unlike PrintLongestQueue, the links are not
      // checked against each other.
      long previous = getPrev(memory, current);
      last = current;
      current = previous;
    } while (current != address && !visited.contains(current) && isQueueEntry(memory, current, min, max));

    // can we already stop, or should we add a queue length estimation by traversing the entries forward as well?
    if (current != address) {
      // the queue is not closed: iterate forwards from the start as well
      // and then take the last entry reached backwards as the queue start
      long queueStart = last;
      // iterate forward now
      current = address;
      visited.clear();

      do {
        ++counter;
        entries.add(current);
        visited.add(current);

        if (current < lowest) {
          lowest = current;
        }

        long next = getNext(memory, current);
        current = next;
      } while (current != address && !visited.contains(current) && isQueueEntry(memory, current, min, max));

      // For an open chain the key is the last element reached backwards, not the lowest address
      // found.
      lowest = queueStart;
    }

    // A later chain with the same key replaces the earlier length.
    queues.put(lowest, counter);
    System.out.print('#');
  }// END addQueue(..)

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
