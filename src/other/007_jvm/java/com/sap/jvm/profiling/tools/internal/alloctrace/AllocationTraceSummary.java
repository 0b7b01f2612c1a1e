/*
 * Reads every packet of a profiling file once. For each allocation event it adds the event's count
 * and size to the array or non-array totals and tracks stack depth. Depending on the chosen
 * switches, it also fills a per-class histogram, a set of distinct stack trace indices with their
 * distinct top two, three and four frames, and a set of distinct (stack trace, class) sites. main
 * checks the arguments and passes the switches to convertToText, which reads everything and prints
 * the results afterwards. The nested classes serve only as sortable histogram rows or as hash-set
 * keys for the distinct counts.
 */
package com.sap.jvm.profiling.tools.internal.alloctrace;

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
import com.sap.jvm.util.CommandLineParser;
import com.sap.jvm.util.CommandLineParser.Option;
import com.sap.jvm.util.CommandLineParser.OptionalSwitch;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;

/**
 * This program analyzes an allocation trace in a profiling file and collects
 * data like number of allocations, or a class histogram.
 */
public class AllocationTraceSummary {

  /**
   * With no arguments prints usage and exits with status 1; otherwise parses the five switches and
   * requires exactly one remaining argument, the profiling file, exiting with status 1 when there
   * are none or several.
   */
  public static void main(String[] args) throws Exception {

    if (args.length == 0) {
      System.out.println(
          "Provides a summary of the allocation " +
          "trace store in the given profiling file.");
      System.out.println();
      System.out.println(
          "Syntax: AllocationTraceSummary [options] <profiling-file>");
      System.out.println();
      System.out.println("Options:");
      System.out.println("-a: Count the number of different allocation sites");
      System.out.println("-c: Print a class histogram of the allocated objects");
      System.out.println("-h: Print class histogram");
      System.out.println("-s: Count the number of different stack traces");
      System.out.println("-S: Print each stack trace");

      System.exit(1);
    }

    OptionalSwitch histoOption =
        new OptionalSwitch("c", "with-class-histogram");
    OptionalSwitch siteCountOption =
			new OptionalSwitch("a", "with-allocation-site-count");
    OptionalSwitch stackTraceCountOption =
      new OptionalSwitch("s", "with-stack-trace-count");
    OptionalSwitch stackTracePrintOption =
      new OptionalSwitch("S", "print-stack-trace");
    OptionalSwitch printClassHistogram =
        new OptionalSwitch("h", "print-class-histogram");

    Option[] options = new Option[] { histoOption, siteCountOption,
    		  	stackTraceCountOption, stackTracePrintOption,
    		  	printClassHistogram };
    CommandLineParser parser = new CommandLineParser(args, options, false);
    String[] unparsedStrings = parser.getRemainingArguments();
    if (unparsedStrings.length == 0) {
      System.err.println("Profiling file missing");
      System.exit(1);
    }
    if (unparsedStrings.length > 1) {
      System.err.println("Only one profiling file allowed");
      System.exit(1);
    }

    // Switches are looked up by short name, which must match the OptionalSwitch definitions above;
    // the argument order must match convertToText's parameters (histogram, count traces, print
    // traces, sites, class histogram).
    convertToText(unparsedStrings[0],
    		parser.isOptionSet("c"),
    		parser.isOptionSet("s"),
    		parser.isOptionSet("S"),
    		parser.isOptionSet("a"),
    		parser.isOptionSet("h"));
  }

  /**
   * All counters and sets are local and are filled in a single read loop; results print only after
   * the whole file is read, except under -S, where each stack trace prints as soon as it is first
   * seen.
   */
  private static void convertToText(String fileName, boolean doHistogram,
      boolean countStackTraces, boolean printStackTraces,
      boolean countAllocationSites,
      boolean printClassHistogram) throws IOException {
    ProfilingSession session = ProfilingFactory.createSession(fileName);
    ProfilingReader reader = session.getReader();

    long nrOfNonArrays = 0L;
    long sizeOfNonArrays = 0L;
    long nrOfArrays = 0L;
    long sizeOfArrays = 0L;
    long stackTraceSize = 0L;
    int maxStackSize = 0;

    // Both maps always gain a class at the same time, on its first event, so classesByNr.get never
    // returns null for a key taken from classesBySize.
    HashMap<ClassObject, Long> classesBySize =
        new HashMap<ClassObject, Long>();
    HashMap<ClassObject, Long> classesByNr =
        new HashMap<ClassObject, Long>();
    HashSet<AllocationSite> allocationSites =
    		new HashSet<AllocationSite>();
    // Distinct stack trace indices; under -S it also ensures each trace is printed only the first
    // time its index is met.
    HashSet<Integer> stackTraces_ = new HashSet<Integer>();
    HashSet<MethodLocationPair> pairs_ = new HashSet<MethodLocationPair>();
    HashSet<MethodLocationTriple> triples_ =
            new HashSet<MethodLocationTriple>();
    HashSet<MethodLocationQuadrupel> quadrupels_ =
            new HashSet<MethodLocationQuadrupel>();

    long startTime = System.currentTimeMillis();

    // One reusable StackFrames object is refilled per event through fillIn, so the frames it holds
    // are valid only until the next fillIn.
    StackFrames frames = session.getStackTraceManager().getStackFramesObject(true);

    ProfilingPacket packet;
    // nextPacket returns null at end of input; packets that are not allocation events are skipped.
    while ((packet = reader.nextPacket()) != null) {
      if (packet instanceof AllocationEvent) {
        AllocationEvent event = (AllocationEvent) packet;
        frames.fillIn(event.getStackTraceIndex());
        final int stackSize = frames.getNrOfFrames();
        // Weighted by allocation count so the later average is per object: a 12-frame trace on an
        // event with 3 allocations adds 36.
        stackTraceSize += stackSize * event.getNrOfAllocations();
        maxStackSize = Math.max(maxStackSize, stackSize);

        // Array dimension 0 marks a plain object and any other dimension counts as an array; bytes
        // are size times count, so size 24 with 5 allocations adds 120.
        if (event.getClassObject().getArrayDimension() == 0) {
          nrOfNonArrays += event.getNrOfAllocations();
          sizeOfNonArrays += event.getSize() * event.getNrOfAllocations();
        } else {
          nrOfArrays += event.getNrOfAllocations();
          sizeOfArrays += event.getSize() * event.getNrOfAllocations() ;
        }
        if (doHistogram) {
          ClassObject classObject = event.getClassObject();
          // The first event of a class seeds both maps; later events add to the stored sums.
          if (classesBySize.containsKey(classObject)) {
            classesBySize.put(
                classObject, classesBySize.get(classObject) +
                event.getSize() * event.getNrOfAllocations());
            classesByNr.put(
                classObject, classesByNr.get(classObject) + event.getNrOfAllocations());
          } else {
            classesBySize.put(classObject, event.getSize() * event.getNrOfAllocations());
            classesByNr.put(classObject, (long) event.getNrOfAllocations());
          }
        }
        if (countStackTraces || printStackTraces) {
          // Checked before this event's index is added to stackTraces_ further down, so each trace
          // prints once, after a blank line, from the highest frame index down to 0.
          if (printStackTraces &&
                  !stackTraces_.contains(event.getStackTraceIndex())) {
            frames.fillIn(event.getStackTraceIndex());
            System.out.println();
            for (int i = frames.getNrOfFrames() - 1; i >= 0; --i) {
              System.out.println(frames.getMethodLocation(i).toString());
            }
          }
          // loc1 is the frame at the highest index, loc2 the next lower, and so on; a trace
          // shorter than four frames leaves the rest null, so only fully filled tuples are added
          // (a 3-frame trace yields a pair and a triple but no quadrupel).
          MethodLocation loc1 = null, loc2 = null, loc3 = null, loc4 = null;
          // Refills the frames for this event's trace before the top frames are read.
          frames.fillIn(event.getStackTraceIndex());
          int i = frames.getNrOfFrames() - 1;
          if (i >= 0) {
            loc1 = frames.getMethodLocation(i);
            if (--i >= 0) {
              loc2 = frames.getMethodLocation(i);
              if (--i >= 0) {
                loc3 = frames.getMethodLocation(i);
                if (--i >= 0)
                  loc4 = frames.getMethodLocation(i);
              }
            }
          }
          if (loc2 != null)
            pairs_.add(new MethodLocationPair(loc1, loc2));
          if (loc3 != null)
            triples_.add(new MethodLocationTriple(loc1, loc2, loc3));
          if (loc4 != null)
            quadrupels_.add(new MethodLocationQuadrupel(loc1, loc2, loc3, loc4));
          stackTraces_.add(event.getStackTraceIndex());
        }
        if (countAllocationSites) {
        	// A site is a distinct (stack trace index, class) combination; repeated events with
        	// the same combination add nothing.
        	allocationSites.add(new AllocationSite(event));
        }
      }
    }

    // The measured time covers only the read loop, not the printing.
    long endTime = System.currentTimeMillis();
    System.out.println("Reading took " + 0.001 * (endTime - startTime) +
        " seconds");

    if (printClassHistogram) {
      // The class statistics trace flag is on only around this explicit System.gc() and is cleared
      // right after it.
      VmTrace.setTraceFlag(VmTraceFlag.TRACE_CLASS_STATISTICS);
      System.gc();
      VmTrace.clearTraceFlag(VmTraceFlag.TRACE_CLASS_STATISTICS);
    }

    long nrOfObjects = nrOfNonArrays + nrOfArrays;
    long sizeOfObjects = sizeOfNonArrays + sizeOfArrays;

    System.out.println("Nr of allocated objects            : " + nrOfObjects);
    System.out.println("Nr of allocated non-array objects  : " + nrOfNonArrays);
    System.out.println("Nr of allocated array objects      : " + nrOfArrays);
    System.out.println("Size of allocated objects          : " + sizeOfObjects);
    System.out.println("Size of allocated non-array objects: " + sizeOfNonArrays);
    System.out.println("Size of allocated array objects    : " + sizeOfArrays);

    // Double division: with no allocation events both operands are 0, so this prints NaN instead
    // of throwing.
    System.out.println("Average stack trace size           : " +
      ((double) stackTraceSize) / (double) nrOfObjects);
    System.out.println("Maximum stack trace size           : " + maxStackSize);
    if (countStackTraces) {
      System.out.println("Number of stack traces             : " + stackTraces_.size());
      System.out.println("Number of different top pairs      : " + pairs_.size());
      System.out.println("Number of different top triples    : " + triples_.size());
      System.out.println("Number of different top quadrupels : " + quadrupels_.size());
    }
    if (countAllocationSites) {
    	System.out.println("Number of allocation sites         : " + allocationSites.size());
    }
    if (doHistogram) {
      // Builds one entry per class by joining the two maps' values for that class.
      ArrayList<HistogramEntry> sorted = new ArrayList<HistogramEntry>(classesByNr.size());
      for (ClassObject classObject : classesBySize.keySet()) {
        sorted.add(new HistogramEntry(classObject, classesByNr.get(classObject),
            classesBySize.get(classObject)));
      }
      HistogramEntry[] sorted2 = sorted.toArray(new HistogramEntry[sorted.size()]);


      // Sorts ascending by size and then by count; the loop below walks from the end, so the class
      // with the largest total size prints first.
      Arrays.sort(sorted2);

      System.out.println();
      System.out.println(" Nr. of object | Size of objects | Class name");
      System.out.println("---------------+-----------------+---------------------------------------------------");
      for(int i = sorted2.length - 1; i >= 0; i--) {
        System.out.println(sorted2[i]);
      }
    }
  }


  /**
   * Row of the class histogram, ordered ascending by total bytes and then by object count; for
   * example, (10 objects, 400 bytes) sorts after (50 objects, 200 bytes).
   */
  private final static class HistogramEntry
  implements Comparable<HistogramEntry>{
    private final long nrOfObjects;
    private final long sizeOfObejcts;
    private final ClassObject classObject;
    HistogramEntry(ClassObject classObject, long nrOfObjects,
                   long sizeOfObjects) {
      this.classObject = classObject;
      this.nrOfObjects = nrOfObjects;
      this.sizeOfObejcts = sizeOfObjects;
    }

    @Override
    public String toString() {
      // Widths 14 and 15 line up with the columns of the header printed before the rows.
      return String.format(
          "%14d | %15d | %s", nrOfObjects, sizeOfObejcts,
          classObject.getFullName());
    }

    public int compareTo (HistogramEntry o) {
      if (sizeOfObejcts < o.sizeOfObejcts) {
        return -1;
      } else if (sizeOfObejcts > o.sizeOfObejcts) {
        return 1;
      } else if (nrOfObjects < o.nrOfObjects) {
        return -1;
      } else if (nrOfObjects > o.nrOfObjects) {
        return 1;
      } else {
        return 0;
      }
    }
  }

  /**
   * Hash-set key for one allocation site, made of the stack trace index plus the allocated class;
   * equals compares the classes by getId().
   */
  private final static class AllocationSite {
  	private final int stackTraceIndex;
  	private final ClassObject classObject;
  	
  	public AllocationSite(AllocationEvent event) {
  		this.stackTraceIndex = event.getStackTraceIndex();
  		this.classObject = event.getClassObject();
  	}
  	
  	@Override
  	public int hashCode() {
  		return stackTraceIndex ^ classObject.hashCode();
  	}
  	
  	@Override
  	public boolean equals(Object other) {
  		if (other instanceof AllocationSite) {
  			AllocationSite otherSite = (AllocationSite) other;
  			return stackTraceIndex == otherSite.stackTraceIndex &&
  					classObject.getId() == otherSite.classObject.getId();
  		}
  		return false;
  	}
  }
  
  /**
   * Hash-set key for the top two frames of a trace; equals compares locations by reference, and
   * because XOR ignores order, (a, b) and (b, a) hash alike but differ under equals.
   */
  private final static class MethodLocationPair {
    private final MethodLocation loc1;
    private final MethodLocation loc2;

    public MethodLocationPair(MethodLocation loc1, MethodLocation loc2) {
      this.loc1 = loc1;
      this.loc2 = loc2;
    }

    @Override
    public int hashCode() {
      return loc1.hashCode() ^ loc2.hashCode();
    }

    @Override
    public boolean equals(Object other) {
      if (other instanceof MethodLocationPair) {
        MethodLocationPair otherPair = (MethodLocationPair) other;
        return otherPair.loc1 == this.loc1 && otherPair.loc2 == this.loc2;
      }
      return false;
    }
  }


  /**
   * Same scheme as the pair, applied to the top three frames.
   */
  private final static class MethodLocationTriple {
    private final MethodLocation loc1;
    private final MethodLocation loc2;
    private final MethodLocation loc3;

    public MethodLocationTriple(MethodLocation loc1, MethodLocation loc2, MethodLocation loc3) {
      this.loc1 = loc1;
      this.loc2 = loc2;
      this.loc3 = loc3;
    }

    @Override
    public int hashCode() {
      return loc1.hashCode() ^ loc2.hashCode() ^ loc3.hashCode();
    }

    @Override
    public boolean equals(Object other) {
      if (other instanceof MethodLocationTriple) {
        MethodLocationTriple otherTriple = (MethodLocationTriple) other;
        return otherTriple.loc1 == this.loc1 && otherTriple.loc2 == this.loc2 &&
            otherTriple.loc3 == this.loc3;
      }
      return false;
    }
  }

  /**
   * Same scheme as the pair, applied to the top four frames.
   */
  private final static class MethodLocationQuadrupel {
    private final MethodLocation loc1;
    private final MethodLocation loc2;
    private final MethodLocation loc3;
    private final MethodLocation loc4;

    public MethodLocationQuadrupel(MethodLocation loc1, MethodLocation loc2,
    		MethodLocation loc3,
            MethodLocation loc4) {
      this.loc1 = loc1;
      this.loc2 = loc2;
      this.loc3 = loc3;
      this.loc4 = loc4;
    }

    @Override
    public int hashCode() {
      return
      loc1.hashCode() ^ loc2.hashCode() ^ loc3.hashCode() ^ loc4.hashCode();
    }

    @Override
    public boolean equals(Object other) {
      if (other instanceof MethodLocationQuadrupel) {
        MethodLocationQuadrupel otherQuadrupel = (MethodLocationQuadrupel) other;
        return otherQuadrupel.loc1 == this.loc1 &&
            otherQuadrupel.loc2 == this.loc2 &&
            otherQuadrupel.loc3 == this.loc3 &&
            otherQuadrupel.loc4 == this.loc4;
      }
      return false;
    }
  }


}
