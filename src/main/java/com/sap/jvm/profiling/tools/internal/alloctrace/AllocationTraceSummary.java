/*
 * Reads a profiling file packet by packet in one pass and, for each allocation event, adds up
 * object counts and sizes, split into non-array and array classes and weighted by the event's
 * number of allocations, along with stack depth figures. Command-line switches turn on extra work
 * in the same pass: a per-class histogram, counts of distinct stack traces and of distinct two-,
 * three- and four-frame stack prefixes, printing each stack trace the first time it appears, and
 * counting distinct allocation sites. main checks the arguments and hands the switches to
 * convertToText, which reads the file and prints all results after the loop. The nested key
 * classes let HashSets count distinct combinations.
 */
package com.sap.jvm.profiling.tools.internal.alloctrace;

import com.sap.jvm.internal.util.CommandLineParser;
import com.sap.jvm.internal.util.CommandLineParser.Option;
import com.sap.jvm.internal.util.CommandLineParser.OptionalSwitch;
import com.sap.jvm.monitor.vm.VmTrace;
import com.sap.jvm.monitor.vm.VmTraceFlag;
import com.sap.jvm.profiling.ProfilingFactory;
import com.sap.jvm.profiling.ProfilingSession;
import com.sap.jvm.profiling.core.ProfilingPacket;
import com.sap.jvm.profiling.core.ProfilingReader;
import com.sap.jvm.profiling.core.type.ClassObject;
import com.sap.jvm.profiling.core.type.MethodLocation;
import com.sap.jvm.profiling.core.type.StackFrames;
import com.sap.jvm.profiling.memory.event.AllocationEvent;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;

public class AllocationTraceSummary {

  public static void main(final String[] args) throws Exception {
    // With no arguments at all, the usage text is printed and the tool exits with status 1 before
    // any option parsing.
    if (args.length == 0) {
      System.out.println("Provides a summary of the allocation trace store in the given profiling file.");
      System.out.println();
      System.out.println("Syntax: AllocationTraceSummary [options] <profiling-file>");
      System.out.println();
      System.out.println("Options:");
      System.out.println("-a: Count the number of different allocation sites");
      System.out.println("-c: Print a class histogram of the allocated objects");
      System.out.println("-h: Print class histogram");
      System.out.println("-s: Count the number of different stack traces");
      System.out.println("-S: Print each stack trace");
      System.exit(1);
    }

    final Option histoOption = new OptionalSwitch("c", "with-class-histogram");
    final Option siteCountOption = new OptionalSwitch("a", "with-allocation-site-count");
    final Option stackTraceCountOption = new OptionalSwitch("s", "with-stack-trace-count");
    final Option stackTracePrintOption = new OptionalSwitch("S", "print-stack-trace");
    final Option printClassHistogram = new OptionalSwitch("h", "print-class-histogram");
    final Option[] options = new Option[] {histoOption, siteCountOption, stackTraceCountOption, stackTracePrintOption, printClassHistogram};
    // After the switches are consumed, the remaining arguments must be exactly one file name; zero
    // or more than one ends the run with status 1.
    final CommandLineParser parser = new CommandLineParser(args, options, false);
    String[] unparsedStrings = parser.getRemainingArguments();
    if (unparsedStrings.length == 0) {
      System.err.println("Profiling file missing");
      System.exit(1);
    }
    if (unparsedStrings.length > 1) {
      System.err.println("Only one profiling file allowed");
      System.exit(1);
    }
    // The flags are passed by position in the order c, s, S, a, h, which matches convertToText's
    // parameters doHistogram, countStackTraces, printStackTraces, countAllocationSites and
    // printClassHistogram.
    convertToText(unparsedStrings[0], parser.isOptionSet("c"), parser.isOptionSet("s"), parser.isOptionSet("S"), parser.isOptionSet("a"), parser.isOptionSet("h"));
  }

  /**
   * Every counter below is filled only from AllocationEvent packets; other packet types are read
   * and skipped. Results are printed once, after the reader returns null.
   */
  private static void convertToText(final String fileName, final boolean doHistogram, final boolean countStackTraces, final boolean printStackTraces, final boolean countAllocationSites, final boolean printClassHistogram) throws IOException {
    final ProfilingSession session = ProfilingFactory.createSession(fileName);
    final ProfilingReader reader = session.getReader();

    long nrOfNonArrays = 0;
    long sizeOfNonArrays = 0;
    long nrOfArrays = 0;
    long sizeOfArrays = 0;
    // Holds the sum of stack depth times allocations, so dividing by the object count gives the
    // mean depth per object: an event of depth 10 with 3 allocations adds 30 here and 3 to the
    // object count.
    long stackTraceSize = 0;
    int maxStackSize = 0;

    final HashMap<ClassObject, Long> classesBySize = new HashMap<ClassObject, Long>();
    final HashMap<ClassObject, Long> classesByNr = new HashMap<ClassObject, Long>();
    final HashSet<AllocationSite> allocationSites = new HashSet<AllocationSite>();
    // Stack trace indices seen so far; it gives the distinct trace count and also keeps -S from
    // printing the same trace twice.
    final HashSet<Integer> stackTraces = new HashSet<Integer>();
    final HashSet<MethodLocationPair> pairs = new HashSet<MethodLocationPair>();
    final HashSet<MethodLocationTriple> triples = new HashSet<MethodLocationTriple>();
    final HashSet<MethodLocationQuadrupel> quadrupels = new HashSet<MethodLocationQuadrupel>();

    final long startTime = System.currentTimeMillis();

    ProfilingPacket packet;
    // A single StackFrames object is shared by every event, and its frames are read right after
    // fillIn for the current event's stack trace index.
    final StackFrames frames = session.getStackTraceManager().getStackFramesObject(true);
    while ((packet = reader.nextPacket()) != null) {
      if (packet instanceof AllocationEvent) {
        final AllocationEvent event = (AllocationEvent)packet;
        frames.fillIn(event.getStackTraceIndex());
        final int stackSize = frames.getNrOfFrames();
        stackTraceSize += stackSize * event.getNrOfAllocations();
        maxStackSize = Math.max(maxStackSize, stackSize);

        // Dimension 0 means a plain class; any other dimension, including multi-dimensional
        // arrays, goes to the array totals.
        if (event.getClassObject().getArrayDimension() == 0) {
          nrOfNonArrays += event.getNrOfAllocations();
          sizeOfNonArrays += event.getSize() * event.getNrOfAllocations();
        } else {
          nrOfArrays += event.getNrOfAllocations();
          sizeOfArrays += event.getSize() * event.getNrOfAllocations();
        }

        if (doHistogram) {
          final ClassObject classObject = event.getClassObject();
          // classesBySize and classesByNr are always updated together, so they keep the same keys;
          // the histogram loop below relies on that when it unboxes classesByNr.get. Each event is
          // weighted by its number of allocations, as in the totals above.
          if (classesBySize.containsKey(classObject)) {
            classesBySize.put(classObject, classesBySize.get(classObject) + event.getSize() * event.getNrOfAllocations());
            classesByNr.put(classObject, classesByNr.get(classObject) + event.getNrOfAllocations());
          } else {
            classesBySize.put(classObject, Long.valueOf(event.getSize() * event.getNrOfAllocations()));
            classesByNr.put(classObject, Long.valueOf(event.getNrOfAllocations()));
          }
        }

        if (countStackTraces || printStackTraces) {

          if (printStackTraces) {
            // A trace is printed only on its first occurrence because its index is added to
            // stackTraces further down, after this check. Each trace is preceded by a blank line
            // and printed from the highest frame index down to 0.
            if (!stackTraces.contains(event.getStackTraceIndex())) {
              frames.fillIn(event.getStackTraceIndex());
              System.out.println();
              for (int i = frames.getNrOfFrames() - 1 ; i >= 0 ; --i) {
                System.out.println(frames.getMethodLocation(i).toString());
              }
            }
          }

          MethodLocation loc1 = null;
          MethodLocation loc2 = null;
          MethodLocation loc3 = null;
          MethodLocation loc4 = null;

          // Collect up to the four topmost frames of the stack trace
          frames.fillIn(event.getStackTraceIndex());
          // Example: a depth of 3 sets loc1 to frame 2, loc2 to frame 1 and loc3 to frame 0 and
          // leaves loc4 null, so only a pair and a triple are recorded. A depth of 1 records
          // nothing, and a depth of 0 skips the block.
          int i = frames.getNrOfFrames() - 1;
          if (i >= 0) {
            loc1 = frames.getMethodLocation(i);
            --i;
            if (i >= 0) {
              loc2 = frames.getMethodLocation(i);
              --i;
              if (i >= 0) {
                loc3 = frames.getMethodLocation(i);
                --i;
                if (i >= 0) {
                  loc4 = frames.getMethodLocation(i);
                }
              }
            }
          }

          if (loc2 != null) {
            pairs.add(new MethodLocationPair(loc1, loc2));
          }
          if (loc3 != null) {
            triples.add(new MethodLocationTriple(loc1, loc2, loc3));
          }
          if (loc4 != null) {
            quadrupels.add(new MethodLocationQuadrupel(loc1, loc2, loc3, loc4));
          }

          // Adding the index after the printing check is what lets the first event with a given
          // trace print it.
          stackTraces.add(event.getStackTraceIndex());
        }

        if (countAllocationSites) {
          // An allocation site is the combination of stack trace index and class, so the same
          // trace allocating two classes counts as two sites.
          allocationSites.add(new AllocationSite(event));
        }
      }
    }
    final long endTime = System.currentTimeMillis();
    // The time covers only the reading loop; 0.001 converts milliseconds to seconds.
    System.out.println("Reading took " + (0.001 * (endTime - startTime)) + " seconds");
    if (printClassHistogram) {
      // For -h, the VM trace flag for class statistics is set only around an explicit System.gc()
      // call and then cleared.
      VmTrace.setTraceFlag(VmTraceFlag.TRACE_CLASS_STATISTICS);
      System.gc();
      VmTrace.clearTraceFlag(VmTraceFlag.TRACE_CLASS_STATISTICS);
    }
    final long nrOfObjects = nrOfNonArrays + nrOfArrays;
    final long sizeOfObjects = sizeOfNonArrays + sizeOfArrays;

    System.out.println("Nr of allocated objects            : " + nrOfObjects);
    System.out.println("Nr of allocated non-array objects  : " + nrOfNonArrays);
    System.out.println("Nr of allocated array objects      : " + nrOfArrays);
    System.out.println("Size of allocated objects          : " + sizeOfObjects);
    System.out.println("Size of allocated non-array objects: " + sizeOfNonArrays);
    System.out.println("Size of allocated array objects    : " + sizeOfArrays);
    // With no allocation events, 0.0 / 0 evaluates to NaN, and NaN is what gets printed.
    System.out.println("Average stack trace size           : " + (((double)stackTraceSize) / nrOfObjects));
    System.out.println("Maximum stack trace size           : " + maxStackSize);
    if (countStackTraces) {
      System.out.println("Number of stack traces             : " + stackTraces.size());
      System.out.println("Number of different top pairs      : " + pairs.size());
      System.out.println("Number of different top triples    : " + triples.size());
      System.out.println("Number of different top quadrupels : " + quadrupels.size());
    }
    if (countAllocationSites) {
      System.out.println("Number of allocation sites         : " + allocationSites.size());
    }

    if (doHistogram) {
      final ArrayList<HistogramEntry> entries = new ArrayList<HistogramEntry>(classesByNr.size());
      for (final ClassObject classObject : classesBySize.keySet()) {
        // The classesByNr lookup uses the same keys as classesBySize, so the Long it returns is
        // unboxed into the long parameter.
        entries.add(new HistogramEntry(classObject, classesByNr.get(classObject), classesBySize.get(classObject)));
      }

      final HistogramEntry[] sortedEntries = entries.toArray(new HistogramEntry[entries.size()]);
      // Arrays.sort uses HistogramEntry.compareTo, which orders ascending by size and then by
      // count.
      Arrays.sort(sortedEntries);

      System.out.println();
      System.out.println(" Nr. of object | Size of objects | Class name");
      System.out.println("---------------+-----------------+---------------------------------------------------");
      // Walking from the last element prints the classes with the largest total size first.
      for (int i = sortedEntries.length - 1 ; i >= 0 ; --i)
        System.out.println(sortedEntries[i]);
    }
  }

  /**
   * One histogram row holding a class together with its weighted object count and total size.
   */
  private static final class HistogramEntry implements Comparable<HistogramEntry> {
    private final long nrOfObjects;
    private final long sizeOfObejcts;
    private final ClassObject classObject;

    HistogramEntry(final ClassObject classObject, final long nrOfObjects, final long sizeOfObjects) {
      this.classObject = classObject;
      this.nrOfObjects = nrOfObjects;
      this.sizeOfObejcts = sizeOfObjects;
    }

    @Override
    public String toString() {
      // The widths 14 and 15, with the separators, line up with the " Nr. of object | Size of
      // objects |" header columns.
      return String.format("%14d | %15d | %s", nrOfObjects, sizeOfObejcts, classObject.getFullName());
    }

    @Override
    public int compareTo(final HistogramEntry o) {
      if (sizeOfObejcts < o.sizeOfObejcts) {
        return -1;
      } else if (sizeOfObejcts > o.sizeOfObejcts) {
        return 1;
      } else {
        if (nrOfObjects < o.nrOfObjects) {
          return -1;
        } else if (nrOfObjects > o.nrOfObjects) {
          return 1;
        } else {
          return 0;
        }
      }
    }
  }

  /**
   * Key for distinct allocation sites. Two sites are equal when their stack trace indices match
   * and their classes have the same getId().
   */
  private final static class AllocationSite {
    private final int stackTraceIndex;
    private final ClassObject classObject;

    public AllocationSite(final AllocationEvent event) {
      this.stackTraceIndex = event.getStackTraceIndex();
      this.classObject = event.getClassObject();
    }

    @Override
    public int hashCode() {
      return stackTraceIndex ^ classObject.hashCode();
    }

    @Override
    public boolean equals(final Object other) {
      if (other instanceof AllocationSite) {
        final AllocationSite otherSite = (AllocationSite)other;
        return (stackTraceIndex == otherSite.stackTraceIndex && classObject.getId() == otherSite.classObject.getId());
      } else {
        return false;
      }
    }
  }

  /**
   * The two locations are compared with ==, so two different MethodLocation objects count as
   * different pairs even when they describe the same location. Order matters for equality,
   * although (a, b) and (b, a) produce the same XOR hash.
   */
  private final static class MethodLocationPair {
    private final MethodLocation loc1;
    private final MethodLocation loc2;

    public MethodLocationPair(final MethodLocation loc1, final MethodLocation loc2) {
      this.loc1 = loc1;
      this.loc2 = loc2;
    }

    @Override
    public int hashCode() {
      return loc1.hashCode() ^ loc2.hashCode();
    }

    @Override
    public boolean equals(final Object other) {
      if (other instanceof MethodLocationPair) {
        final MethodLocationPair otherPair = (MethodLocationPair)other;
        return (otherPair.loc1 == loc1 && otherPair.loc2 == loc2);
      } else {
        return false;
      }
    }
  }

  /**
   * Same as MethodLocationPair but for three locations: identity comparison, position-sensitive
   * equality and an XOR hash.
   */
  private final static class MethodLocationTriple {
    private final MethodLocation loc1;
    private final MethodLocation loc2;
    private final MethodLocation loc3;

    public MethodLocationTriple(final MethodLocation loc1, final MethodLocation loc2, final MethodLocation loc3) {
      this.loc1 = loc1;
      this.loc2 = loc2;
      this.loc3 = loc3;
    }

    @Override
    public int hashCode() {
      return loc1.hashCode() ^ loc2.hashCode() ^ loc3.hashCode();
    }

    @Override
    public boolean equals(final Object other) {
      if (other instanceof MethodLocationTriple) {
        final MethodLocationTriple otherTriple = (MethodLocationTriple)other;
        return (otherTriple.loc1 == loc1 && otherTriple.loc2 == loc2 && otherTriple.loc3 == loc3);
      } else {
        return false;
      }
    }
  }

  /**
   * Four-location key built the same way as MethodLocationTriple; it is created only when the
   * stack is at least four frames deep.
   */
  private final static class MethodLocationQuadrupel {
    private final MethodLocation loc1;
    private final MethodLocation loc2;
    private final MethodLocation loc3;
    private final MethodLocation loc4;

    public MethodLocationQuadrupel(final MethodLocation loc1, final MethodLocation loc2, final MethodLocation loc3, final MethodLocation loc4) {
      this.loc1 = loc1;
      this.loc2 = loc2;
      this.loc3 = loc3;
      this.loc4 = loc4;
    }

    @Override
    public int hashCode() {
      return loc1.hashCode() ^ loc2.hashCode() ^ loc3.hashCode() ^ loc4.hashCode();
    }

    @Override
    public boolean equals(final Object other) {
      if (other instanceof MethodLocationQuadrupel) {
        final MethodLocationQuadrupel otherQuadrupel = (MethodLocationQuadrupel)other;
        return (otherQuadrupel.loc1 == loc1 && otherQuadrupel.loc2 == loc2 && otherQuadrupel.loc3 == loc3 && otherQuadrupel.loc4 == loc4);
      } else {
        return false;
      }
    }
  }
}
