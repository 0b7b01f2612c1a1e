/*
 * Scans two fixed address windows of a dump for 32-byte records whose word at offset 8 equals 33
 * and whose words at offsets 16 and 24 both point back into those windows. It then groups these
 * candidates into disjoint chains by following the offset-16 links, and then the offset-24 links,
 * accepting a neighbour only when it links back to the record just visited. The groups are sorted
 * by size and printed. Finally every mapped 8-byte word in the dump is searched for pointers into
 * the largest group. Progress characters are printed throughout.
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
 * Example for finding interesting queues.
 */
public class QueueFinder2 {

    /**
     * Both arguments go unchanged to DumpFactory.getDump; any other count prints an error and
     * returns.
     */
    public static void main(String[] args) throws IOException {
        if (args.length != 2) {
            System.err.println("Incorrect number of arguments: " + args.length);
            return;
        }
        
        // Window i runs from minBoundaries[i] to maxBoundaries[i], so both arrays must have equal
        // length; isValidPointer reuses them to accept link targets.
        long[] minBoundaries = {0x7f7000000000L, 0x50C000L};
        long[] maxBoundaries = {0x7f7200000000L, 0xff1000L};
        
        Dump dump = DumpFactory.getDump(args[0], args[1]);        
        Memory memory = dump.getMemory();

        Set<Long> entries = new HashSet<Long>();
        long counter = 0;
        long unreadable = 0;
        for (int i = 0; i < minBoundaries.length; i++) {
            long min = minBoundaries[i];
            long max = maxBoundaries[i];
            for (long current = min; current < max; current += 8) {
                // 32 bytes covers the four words isQueueEntry reads. For example, an unmapped
                // 0x50C3F8 jumps to 0x50CFF8, and the increment then lands on 0x50D000.
                if (!memory.isMapped(current, 32)) {
                    // skip the rest of the page: the loop increment moves to the next page start
                    current = (current & 0xFFFFFFFFFFFFF000L) + 4096L - 8L;
                    unreadable++;
                    if (unreadable % 1000 == 0) {
                        System.out.print('-');
                    }
                    continue;
                }
                if (isQueueEntry(memory, current, minBoundaries, maxBoundaries)) {
                    counter++;
                    entries.add(current);
                    if (counter % 1000 == 0) {
                        System.out.print('.');
                    }
                }
            }
        }
        // tmpEntries holds candidates not yet claimed by a group; each candidate joins only the
        // first group that reaches it, which keeps groups disjoint.
        Set<Long> tmpEntries = new HashSet<Long>(entries);
        List<Set<Long>> queues = new ArrayList<Set<Long>>();
        long elementCounter = 0;
        for (Long l : entries) {
            long start = l.longValue();
            if (!tmpEntries.contains(start)) {
                continue;
            }
            System.out.print('#');
            Set<Long> q = new HashSet<Long>();
            queues.add(q);
            long current = start;
            long last = 0;
            // Walks backward while the predecessor is an unclaimed candidate whose next link
            // equals the element just added.
            do {
                elementCounter++;
                if (elementCounter % 1000 == 0) {
                    System.out.print(',');
                }
                q.add(current);
                tmpEntries.remove(current);
                last = current;
                current = getPrev(memory, current);
            } while (isQueueEntry(memory, current, minBoundaries, maxBoundaries) && tmpEntries.contains(current) && getNext(memory, current) == last && current != start);
            // Returning to start means the backward links closed a ring, so the forward walk from
            // start is skipped.
            if (current != start) {
                current = start;
                last = 0;
                do {
                    elementCounter++;
                    if (elementCounter % 1000 == 0) {
                        System.out.print(',');
                    }
                    q.add(current);
                    tmpEntries.remove(current);
                    last = current;
                    current = getNext(memory, current);
                } while (isQueueEntry(memory, current, minBoundaries, maxBoundaries) && tmpEntries.contains(current) && getPrev(memory, current) == last && current != start);
            }
        }
        System.out.println();

        // Groups print in HashSet iteration order, not address order.
        int index = 0;
        for (Set<Long> q : queues) {
            System.out.println("Queue " + index + ": size=" + q.size());
            index++;
        }

        // Ascending order puts the largest group last; sizes are non-negative ints, so the
        // subtraction cannot overflow.
        Collections.sort(queues, new Comparator<Set<Long>>() {
            public int compare(Set<Long> o1, Set<Long> o2) {
                return o1.size() - o2.size();
            }
        });

        System.out.println();
        index = 0;
        // Only groups of at least ten are listed, and index counts only these; the printed entry
        // is an arbitrary member, since HashSet has no defined order.
        for (Set<Long> q : queues) {
            if (q.size() < 10) {
                continue;
            }
            long entry = q.iterator().next().longValue();
            System.out.println("Queue " + index + ": entry=0x" + Long.toHexString(entry) + ", size=" + q.size());
            index++;
        }

        System.out.println();
        System.out.println(counter + " queue entries found.");
        System.out.println(entries.size() + " unique queue entries found.");
        System.out.println(queues.size() + " queues found.");

        System.out.println();
        // Needs at least one group; with none, get(-1) throws IndexOutOfBoundsException.
        Set<Long> ring = queues.get(queues.size() - 1);
        System.out.println("Searching for references in queue with size: " + ring.size());
        elementCounter = 0;
        for (int i = 0; i < memory.getNrOfMappedRanges(); i++) {
            long start = memory.getRangeStartAddress(i);
            long end = start + memory.getRangeSize(i);
            for (long current = start; current < end; current += 8) {
                elementCounter++;
                if (elementCounter % 1000 == 0) {
                    System.out.print('+');
                }

                long value = memory.getInt64(current);

                // The window test is cheap and runs before the set lookup; both bounds are
                // exclusive, matching isValidPointer.
                if (!((value > minBoundaries[0] && value < maxBoundaries[0]) || (value > minBoundaries[1] && value < maxBoundaries[1])) || !ring.contains(value)) {
                    continue;
                }

                long previous = getPrev(memory, value);
                long next = getNext(memory, value);
                // Skips words in either link field of the element's neighbours, so the ring's own
                // links are not printed.
                if (current != previous + 16 && current != previous + 24 && current != next + 16 && current != next + 24) {
                    System.out.println();
                    System.out.println("0x" + Long.toHexString(current) + " references queue element 0x" + Long.toHexString(value));
                }
            }
        }
    }

    /**
     * Checks whether the given address looks like a queue entry: the word at offset 8 is 33
     * and the previous and next pointers are valid.
     */
    private static boolean isQueueEntry(Memory memory, long address, long[] min, long[] max) {
        // Each word is checked first because getInt64 throws on an unmapped address.
        if (memory.isMapped(address, 8) && memory.isMapped(address + 8, 8) && memory.isMapped(address + 16, 8) && memory.isMapped(address + 24, 8)) {
            long staticValue = memory.getInt64(address + 8);
            long previous = getPrev(memory, address);
            long next = getNext(memory, address);
            // All three conditions must hold; a record holding 33 at offset 8 is still rejected if
            // either link leaves the windows or is unmapped.
            return (staticValue == 33) && isValidPointer(memory, previous, min, max) && isValidPointer(memory, next, min, max);
        }
        return false;
    }

    /**
     * Returns the previous pointer of the entry at the given address, or 0 if it is not mapped.
     */
    private static long getPrev(Memory memory, long address) {
        // 0 lies outside both windows and is never a candidate, so a walk that reaches an unmapped
        // record stops.
        if (!memory.isMapped(address, 32)) {
            return 0;
        }
        return memory.getInt64(address + 16);
    }

    /**
     * Returns the next pointer of the entry at the given address, or 0 if it is not mapped.
     */
    private static long getNext(Memory memory, long address) {
        if (!memory.isMapped(address, 32)) {
            return 0;
        }
        return memory.getInt64(address + 24);
    }

    /**
     * Checks whether the address lies within one of the boundaries and is mapped.
     */
    private static boolean isValidPointer(Memory memory, long address, long[] min, long[] max) {
        boolean inRange = false;
        for (int i = 0; i < min.length; i++) {
            // The comparison is strict, so 0x50C000 itself is rejected as a link target although
            // the scan starts there.
            inRange |= (address > min[i] && address < max[i]);
        }
        // Only 8 bytes are checked, so a target can pass here yet fail isQueueEntry, which needs
        // 32.
        return inRange && memory.isMapped(address, 8);
    }
}
