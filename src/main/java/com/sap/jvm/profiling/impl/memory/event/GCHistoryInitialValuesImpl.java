/*
 * Keeps GC history state: the public constructor reads fixed configuration values from a
 * ResourceReader, accepting streams that end before any of the optional trailing groups, and write
 * emits the same fields in the same order. Between collections callers push GC numbers and running
 * totals through the setters, where assertions, active only when Java assertions are enabled,
 * check that totals do not go backwards. Raw GC event payloads are buffered with their type codes
 * in two parallel lists until cleared. The 32 load-average thresholds let readSystemLoadAverage
 * expand a packed 16-bit value into three doubles.
 */
package com.sap.jvm.profiling.impl.memory.event;

import com.sap.jvm.profiling.impl.util.MappingInformation;
import com.sap.jvm.profiling.resource.ByteArrayBasicResourceReader;
import com.sap.jvm.profiling.resource.PacketResourceWriter;
import com.sap.jvm.profiling.resource.ResourceReader;

import java.io.ByteArrayOutputStream;
import java.io.EOFException;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class GCHistoryInitialValuesImpl implements GCHistoryInitialValues {

	private final int numberOfGCThreads;
	private final int numberOfConcurrentGCThreads;
	private final long reservedJavaHeapSize;
	private final long reservedPermGenSize;
	private final long maxClassSpaceSize;
	private final int pauseTimeTargetMs;
	private final long heapRegionSize;
	private final int maxHeapRegionNum;
	private final int rsetUpdatingPauseTimePercent;
	/**
	 * Replaced by setGCNr; starts at 0, which isKeyGC treats as a key GC.
	 */
	private long currentGCNr = 0;
    private boolean keyGC = false;
    private long currentFullGCNr = 0;
    private final long startTimestamp;
    /**
     * Every GC whose number is a multiple of this is a key GC; isKeyGC takes the remainder by it,
     * so a value of 0 makes that call throw ArithmeticException.
     */
    private final int keyGCDistance;
    /**
     * Always 32 entries, one for each value a 5-bit index in readSystemLoadAverage can take.
     */
    private final double[] systemLoadAverageThresholds;
    private final int maxObjectAge;
    private final int nrOfFullGcsBeforeCompaction;
    private final int minObjectSize;
    private final boolean exact;
    
    /**
     * Running totals overwritten by callers, not summed here; each starts at 0.
     */
    private long cumulativeDuration = 0;
    private long cumulativeCpuTime = 0;
    private long cumulativePageFaults = 0;
    private long cumulativeMajorPageFaults = 0;
    private long cumulativeMinorPageFaults = 0;
    private long cumulativeNrOfUnloadedNonArrayClasses = 0;
    private long cumulativeNrOfUnloadedArrayClasses = 0;
    private long cumulativeBytesAllocatedInPerm = 0;
    private long cumulativeBytesFreedInPerm = 0;
    private long cumulativeBytesAllocatedInNonPerm = 0;
    private long cumulativeBytesFreedInNonPerm = 0;
    
    /**
     * The setters for these reference sums and for the after-GC usage values store what they are
     * given with no check.
     */
    private long clearedSoftRefsSum = 0;
    private long enqueuedSoftRefsSum = 0;
    private long clearedWeakRefsSum = 0;
    private long enqueuedWeakRefsSum = 0;
    private long enqueuedFinalRefsSum = 0;
    private long enqueuedPhantomRefsSum = 0;
    
    private long bytesUsedInPermAfterGC = 0;
    private long bytesUsedInNonPermAfterGC = 0;
    
    private long nrOfArrayClassesAfterLastGc = 0;
    private long nrOfNonArrayClassesAfterLastGc = 0;
    
    /**
     * Parallel to gcEventTypes: the event at index i has the type at index i, and addGCEvent and
     * clearGCEvents always change both lists together.
     */
    private List<ByteArrayBasicResourceReader> gcEvents = new ArrayList<ByteArrayBasicResourceReader>();
    private List<Integer> gcEventTypes = new ArrayList<Integer>();
    /**
     * Defaults to true; only the three 80% tolerance checks in the byte-total setters consult it.
     */
    private boolean cumulativeAssertionsEnabled = true;
    /**
     * Read from the stream when present, otherwise false; setGCNr can only turn it on.
     */
    private boolean hasSeenKeyPacket;

    /**
     * Fields must be read in exactly the order write emits them: the mandatory block first, then
     * each optional group only if reader.hasNext() reports more data.
     */
    public GCHistoryInitialValuesImpl(ResourceReader reader) throws IOException {
		this.numberOfGCThreads = reader.readInt32();
		this.numberOfConcurrentGCThreads = reader.readInt32();
		this.reservedJavaHeapSize = reader.readInt64();
		this.reservedPermGenSize = reader.readInt64();
		this.startTimestamp = reader.readInt64();
    this.keyGCDistance = reader.readInt32();
		this.maxObjectAge = reader.readUint8();
		this.nrOfFullGcsBeforeCompaction = reader.readInt32();
		this.minObjectSize = reader.readUint8();
		// A fixed count of 32 floats, widened to double.
		this.systemLoadAverageThresholds = new double[32];
		for (int i = 0 ; i < systemLoadAverageThresholds.length; ++i) {
			systemLoadAverageThresholds[i] = reader.readFloat();
		}
		// Each hasNext guard lets a shorter stream end after any optional group; missing values
		// default to false or 0.
		if (reader.hasNext()) {
		  exact = reader.readBoolean();
		} else {
		  exact = false;
		}
		if (reader.hasNext()) {
		  maxClassSpaceSize = reader.readInt64();
		} else {
		  maxClassSpaceSize = 0;
		}
		// The pause and region values are read as one group of four, and all four default to 0
		// when the stream ends before them.
		if (reader.hasNext()) {
		  this.pauseTimeTargetMs = reader.readInt32();
		  this.rsetUpdatingPauseTimePercent = reader.readInt32();
		  this.heapRegionSize = reader.readInt64();
		  this.maxHeapRegionNum = reader.readInt32();
      }
		else {
		  this.pauseTimeTargetMs = 0;
		  this.rsetUpdatingPauseTimePercent = 0;
		  this.heapRegionSize = 0;
		  this.maxHeapRegionNum = 0;
		}
		// Without this trailing flag hasSeenKeyPacket keeps its default of false.
		if (reader.hasNext()) {
		  this.hasSeenKeyPacket = reader.readBoolean();
		}
	}
	
    /**
     * Copies only the values that come from the stream; the threshold array is duplicated so the
     * two instances do not share it. GC numbers, running totals, buffered events and
     * hasSeenKeyPacket are not copied and start at their defaults, and cumulativeAssertionsEnabled
     * is true again.
     */
    private GCHistoryInitialValuesImpl(GCHistoryInitialValuesImpl gcHistoryValues) {
        this.numberOfGCThreads = gcHistoryValues.numberOfGCThreads;
        this.numberOfConcurrentGCThreads = gcHistoryValues.numberOfConcurrentGCThreads;
        this.reservedJavaHeapSize = gcHistoryValues.reservedJavaHeapSize;
        this.reservedPermGenSize = gcHistoryValues.reservedPermGenSize;
        this.startTimestamp = gcHistoryValues.startTimestamp;
    this.keyGCDistance = gcHistoryValues.keyGCDistance;
    this.maxObjectAge = gcHistoryValues.maxObjectAge;
        this.nrOfFullGcsBeforeCompaction = gcHistoryValues.nrOfFullGcsBeforeCompaction;
        this.minObjectSize = gcHistoryValues.minObjectSize;
    this.systemLoadAverageThresholds = new double[gcHistoryValues.systemLoadAverageThresholds.length];
        System.arraycopy(gcHistoryValues.systemLoadAverageThresholds, 0, this.systemLoadAverageThresholds, 0,
                this.systemLoadAverageThresholds.length);
        this.exact = gcHistoryValues.exact;
        this.maxClassSpaceSize = gcHistoryValues.maxClassSpaceSize;

		this.pauseTimeTargetMs = gcHistoryValues.pauseTimeTargetMs;
		this.rsetUpdatingPauseTimePercent = gcHistoryValues.rsetUpdatingPauseTimePercent;
		this.heapRegionSize = gcHistoryValues.heapRegionSize;
		this.maxHeapRegionNum = gcHistoryValues.maxHeapRegionNum;

    }

    
    @Override
	public int getNumberOfGCThreads() {
		return this.numberOfGCThreads;
	}

	@Override
	public int getNumberOfConcurrentGCThreads() {
		return this.numberOfConcurrentGCThreads;
	}

	@Override
	public long getReservedPermGenSize() {
		return this.reservedPermGenSize;
	}

	@Override
	public long getReservedJavaHeapSize() {
		return this.reservedJavaHeapSize;
	}
	
	@Override
	public long getMaxClassSpaceSize() {
      return this.maxClassSpaceSize;
    }

  @Override
  public int getPauseTimeTargetMs() {
    return this.pauseTimeTargetMs;
  }

  @Override
  public int getRsetUpdatingPauseTimePercent() {
    return this.rsetUpdatingPauseTimePercent;
  }

  @Override
  public long getHeapRegionSize() {
    return this.heapRegionSize;
  }

  @Override
  public int getMaxHeapRegionNum() {
    return this.maxHeapRegionNum;
  }

  @Override
	public long getGCNr() {
		return this.currentGCNr;
	}

	@Override
	public void setGCNr(long newNr, boolean forcedKeyGC) {
        // GC numbers may repeat but must not decrease; checked only when assertions are on.
        assert (newNr >= this.currentGCNr);
        this.currentGCNr = newNr;
        // The forced flag is replaced on every call, so it applies to the current GC only.
        this.keyGC = forcedKeyGC;
        // Sticky OR: a single forced key GC keeps hasSeenKeyPacket true from then on.
        hasSeenKeyPacket |= keyGC;
    }
    
    @Override
    public boolean isKeyGC() {
        // With keyGCDistance 10, GC 20 is a key GC and GC 23 is one only if the last setGCNr call
        // forced it; GC number 0 always counts as a key GC.
        return (((this.currentGCNr % keyGCDistance) == 0) || keyGC);
    }

    @Override
    public long getFullGCNr() {
        return this.currentFullGCNr;
    }

    @Override
    public void setFullGCNr(long newNr) {
        // Full GC numbers may repeat but must not decrease.
        assert (newNr >= this.currentFullGCNr);
        this.currentFullGCNr = newNr;
    }

	@Override
	public long getStartTimestamp() {
		return this.startTimestamp;
	}

	@Override
	public long getClearedSoftRefsSum() {
		return this.clearedSoftRefsSum;
	}

	@Override
	public long getClearedWeakRefsSum() {
		return this.clearedWeakRefsSum;
	}

	@Override
	public long getCumulativeBytesAllocatedInNonPerm() {
		return this.cumulativeBytesAllocatedInNonPerm;
	}

	@Override
	public long getCumulativeBytesAllocatedInPerm() {
		return this.cumulativeBytesAllocatedInPerm;
	}

	@Override
	public long getCumulativeBytesFreedInNonPerm() {
		return this.cumulativeBytesFreedInNonPerm;
	}

	@Override
	public long getCumulativeBytesFreedInPerm() {
		return this.cumulativeBytesFreedInPerm;
	}

	@Override
	public long getCumulativeCpuTime() {
		return this.cumulativeCpuTime;
	}

	@Override
	public long getCumulativeDuration() {
		return this.cumulativeDuration;
	}

	@Override
	public long getCumulativeMajorPageFaults() {
		return this.cumulativeMajorPageFaults;
	}

	@Override
	public long getCumulativeMinorPageFaults() {
		return this.cumulativeMinorPageFaults;
	}

	@Override
	public long getCumulativeNrOfUnloadedArrayClasses() {
		return this.cumulativeNrOfUnloadedArrayClasses;
	}

	@Override
	public long getCumulativeNrOfUnloadedNonArrayClasses() {
		return this.cumulativeNrOfUnloadedNonArrayClasses;
	}

	@Override
	public long getCumulativePageFaults() {
		return this.cumulativePageFaults;
	}

	@Override
	public long getEnqueuedFinalRefsSum() {
		return this.enqueuedFinalRefsSum;
	}

	@Override
	public long getEnqueuedPhantomRefsSum() {
		return this.enqueuedPhantomRefsSum;
	}

	@Override
	public long getEnqueuedSoftRefsSum() {
		return this.enqueuedSoftRefsSum;
	}

	@Override
	public long getEnqueuedWeakRefsSum() {
		return this.enqueuedWeakRefsSum;
	}

	@Override
	public void setClearedSoftRefsSum(long refs) {
		this.clearedSoftRefsSum = refs;
	}

	@Override
	public void setClearedWeakRefsSum(long refs) {
		this.clearedWeakRefsSum = refs;
	}

	@Override
	public void setCumulativeBytesAllocatedInNonPerm(long allocated) {
		this.cumulativeBytesAllocatedInNonPerm = allocated;
	}

	@Override
	public void setCumulativeBytesAllocatedInPerm(long allocated) {
        // The new total may drop to 80% of the previous one: after 1000 bytes any value from 800
        // up passes and 799 fails. enableCumulativeValueAssertions(false) turns the check off.
        assert (!this.cumulativeAssertionsEnabled || allocated >= this.cumulativeBytesAllocatedInPerm * 0.8);
		this.cumulativeBytesAllocatedInPerm = allocated;
	}

	@Override
	public void setCumulativeBytesFreedInNonPerm(long freed) {
        // Same 80% tolerance; the allocated-in-non-perm setter above has no check at all.
        assert (!this.cumulativeAssertionsEnabled || freed >= this.cumulativeBytesFreedInNonPerm * 0.8);
        this.cumulativeBytesFreedInNonPerm = freed;
	}

	@Override
	public void setCumulativeBytesFreedInPerm(long freed) {
        assert (!this.cumulativeAssertionsEnabled || freed >= this.cumulativeBytesFreedInPerm * 0.8);
		this.cumulativeBytesFreedInPerm = freed;
	}

	@Override
	public void setCumulativeCpuTime(long cpuTime) {
        // Compares whole thousands so a value truncated within the same thousand passes: after
        // 5999, 5000 passes (5 >= 5) but 4999 fails (4 < 5). This check ignores
        // cumulativeAssertionsEnabled.
        assert (cpuTime / 1000 >= this.cumulativeCpuTime / 1000); // Allow truncation
		this.cumulativeCpuTime = cpuTime;
	}

	@Override
	public void setCumulativeDuration(long duration) {
        // Same thousand-granularity check as the cumulative CPU time, also independent of
        // cumulativeAssertionsEnabled.
        assert (duration / 1000 >= this.cumulativeDuration / 1000); // Allow truncation
		this.cumulativeDuration = duration;
	}

	@Override
	public void setCumulativeMajorPageFaults(long pageFaults) {
        // Page-fault and unloaded-class totals must never decrease; no tolerance applies and
        // cumulativeAssertionsEnabled does not switch these checks off.
        assert (pageFaults >= this.cumulativeMajorPageFaults);
		this.cumulativeMajorPageFaults = pageFaults;
	}

	@Override
	public void setCumulativeMinorPageFaults(long pageFaults) {
        assert (pageFaults >= this.cumulativeMinorPageFaults);
		this.cumulativeMinorPageFaults = pageFaults;
	}

	@Override
	public void setCumulativeNrOfUnloadedArrayClasses(long nrOfClasses) {
        assert (nrOfClasses >= this.cumulativeNrOfUnloadedArrayClasses);
		this.cumulativeNrOfUnloadedArrayClasses = nrOfClasses;
	}

	@Override
	public void setCumulativeNrOfUnloadedNonArrayClasses(long nrOfClasses) {
        assert (nrOfClasses >= this.cumulativeNrOfUnloadedNonArrayClasses);
		this.cumulativeNrOfUnloadedNonArrayClasses = nrOfClasses;
	}

	@Override
	public void setCumulativePageFaults(long pageFaults) {
        assert (pageFaults >= this.cumulativePageFaults);
		this.cumulativePageFaults = pageFaults;
	}

	@Override
	public void setEnqueuedFinalRefsSum(long refs) {
		this.enqueuedFinalRefsSum = refs;
	}

	@Override
	public void setEnqueuedPhantomRefsSum(long refs) {
		this.enqueuedPhantomRefsSum = refs;
	}

	@Override
	public void setEnqueuedSoftRefsSum(long refs) {
		this.enqueuedSoftRefsSum = refs;
	}

	@Override
	public void setEnqueuedWeakRefsSum(long refs) {
		this.enqueuedWeakRefsSum = refs;
	}

	@Override
	public void addGCEvent(ResourceReader reader, int type, MappingInformation mapInfo) throws IOException {
	    // Drains the reader byte by byte so the stored event holds its own copy of the remaining
	    // bytes and no longer depends on the caller's reader, which is left at its end.
	    ByteArrayOutputStream bos = new ByteArrayOutputStream();
	    while (reader.hasNext()) {
	        bos.write(reader.readInt8());
	    }
	    ByteArrayBasicResourceReader r = new ByteArrayBasicResourceReader(bos.toByteArray());
	    this.gcEvents.add(r);
	    // Appended right after the event so both lists keep the same length and index order.
	    this.gcEventTypes.add(Integer.valueOf(type));
	}
	
	@Override
	public void clearGCEvents() {
	    this.gcEvents.clear();
	    // Both lists are cleared together so their indices stay aligned for the next addGCEvent.
	    this.gcEventTypes.clear();
	}

	@Override
	public ByteArrayBasicResourceReader[] getGCEvents() {
	    // The returned array is new, but its elements are the same reader objects held in the
	    // list, not copies.
	    return this.gcEvents.toArray(new ByteArrayBasicResourceReader[this.gcEvents.size()]);
	}

	@Override
	public int[] getGCEventTypes() {
	    // Unboxed in insertion order, matching getGCEvents index for index.
	    int result[] = new int[this.gcEventTypes.size()];
	    for (int i=0; i<result.length; i++) {
	        result[i] = this.gcEventTypes.get(i).intValue();
	    }
	    return result;
	}

	@Override
	public long getBytesUsedInNonPermAfterGC() {
	    return this.bytesUsedInNonPermAfterGC;
	}

	@Override
	public long getBytesUsedInPermAfterGC() {
        return this.bytesUsedInPermAfterGC;
	}

	@Override
	public void setBytesUsedInNonPermAfterGC(long used) {
	    this.bytesUsedInNonPermAfterGC = used;
	}

	@Override
	public void setBytesUsedInPermAfterGC(long used) {
        this.bytesUsedInPermAfterGC = used;
	}

	@Override
	public double[] readSystemLoadAverage(ByteArrayBasicResourceReader reader) throws EOFException {
		double[] result = new double[3];
		// With fewer than two bytes left, nothing is read and all three values are -1.0.
		if (!reader.hasNext(2)) {
		    result[0] = -1.0;
		    result[1] = -1.0;
		    result[2] = -1.0;
		    return result;
		}
		int compressedLoadAverage = reader.readInt16();
		// top bit marks the load averages as undefined; otherwise three 5-bit threshold indices
		if((compressedLoadAverage & 0x8000) != 0) {
			result[0] = -1.0;
			result[1] = -1.0;
			result[2] = -1.0;
		} else {
			// Mask 31 takes 5 bits per value, lowest bits first: 3137 (0x0C41) gives 3137 & 31 =
			// 1, then 98 & 31 = 2, then 3 & 31 = 3, so the result is thresholds 1, 2 and 3.
			int mask = 31;
			for(int i = 0; i < 3; ++i) {
				result[i] = systemLoadAverageThresholds[compressedLoadAverage & mask];
				compressedLoadAverage >>= 5;
			}
		}
		return result;
	}

    @Override
    public int getMaxObjectAge() {
        return this.maxObjectAge;
    }

    @Override
    public int getNrOfFullGcsBeforeCompaction() {
        return this.nrOfFullGcsBeforeCompaction;
    }

    @Override
    public int getMinObjectSize() {
        return this.minObjectSize;
    }

    @Override
    public long getNrOfArrayClassesAfterLastGc() {
        return this.nrOfArrayClassesAfterLastGc;
    }

    @Override
    public long getNrOfNonArrayClassesAfterLastGc() {
        return this.nrOfNonArrayClassesAfterLastGc;
    }

	@Override
	public void setNrOfArrayClassesAfterLastGc(long nrOfArrayClasses) {
		this.nrOfArrayClassesAfterLastGc = nrOfArrayClasses;
	}

	@Override
	public void setNrOfNonArrayClassesAfterLastGc(long nrOfNonArrayClasses) {
		this.nrOfNonArrayClassesAfterLastGc = nrOfNonArrayClasses;
	}

	@Override
	public void write(PacketResourceWriter writer) throws IOException {
		// Field order here must match the reading constructor exactly; unlike that constructor,
		// every optional field is always written, so an instance read back gets the same values
		// instead of defaults.
		writer.initializePacket((short) 414);
		writer.writeInt32(this.numberOfGCThreads);
		writer.writeInt32(this.numberOfConcurrentGCThreads);
		writer.writeInt64(this.reservedJavaHeapSize);
		writer.writeInt64(this.reservedPermGenSize);
		writer.writeInt64(this.startTimestamp);
    writer.writeInt32(this.keyGCDistance);
		// Written with writeInt8 and read back with readUint8, the same pairing used for
		// minObjectSize.
		writer.writeInt8(this.maxObjectAge);
		writer.writeInt32(this.nrOfFullGcsBeforeCompaction);
		writer.writeInt8(this.minObjectSize);
		assert (this.systemLoadAverageThresholds.length == 32);
		for (int i = 0 ; i < this.systemLoadAverageThresholds.length; ++i) {
			// Narrowed to float, matching the readFloat calls in the constructor, so thresholds
			// that came from a stream are written back unchanged.
			writer.writeFloat((float) this.systemLoadAverageThresholds[i]);
		}
			writer.writeBoolean(this.exact);
		writer.writeInt64(this.maxClassSpaceSize);

		writer.writeInt32(this.pauseTimeTargetMs);
		writer.writeInt32(this.rsetUpdatingPauseTimePercent);
		writer.writeInt64(this.heapRegionSize);
		writer.writeInt32(this.maxHeapRegionNum);
		// hasSeenKeyPacket is the only changing state written; GC numbers, running totals and
		// buffered events are not part of the packet.
		writer.writeBoolean(this.hasSeenKeyPacket);
		writer.finalizePacket();
	}

  @Override
  public GCHistoryInitialValues copy() {
    // Builds the copy through the private constructor, so it shares no mutable state with this
    // instance.
    return new GCHistoryInitialValuesImpl(this);
  }

  @Override
  public boolean isExact() {
    return this.exact;
  }

    @Override
    public void enableCumulativeValueAssertions(boolean enable) {
        // Affects only the 80% tolerance checks; a copy starts with them enabled again.
        this.cumulativeAssertionsEnabled = enable;
    }

	@Override
	public boolean hasSeenKeyPacket() {
		return this.hasSeenKeyPacket;
	}
}
