/*
 * Decodes one CMS final-marking event from a binary reader and exposes it through getters and a
 * text report. After the base class and the shared timestamp and duration reads, the constructor
 * pulls counters, parallelism flags, phase timings, work-stealing counts and host load figures in
 * a fixed order. Fields that ver() marks as absent are not read and are set to 0. print repeats
 * the same ver() checks, so those zeros are never shown. Every field is set once in the
 * constructor, and the two array getters return copies.
 */
package com.sap.jvm.profiling.impl.memory.event;

import com.sap.jvm.profiling.core.ProfilingPrintStream;
import com.sap.jvm.profiling.impl.util.MappingInformation;
import com.sap.jvm.profiling.memory.event.GcEventCmsFinalMarking;
import com.sap.jvm.profiling.memory.event.GcEventType;
import com.sap.jvm.profiling.resource.ByteArrayBasicResourceReader;

import java.io.IOException;

public final class GcEventCmsFinalMarkingImpl extends GcDurationEventBaseImpl
		implements GcEventCmsFinalMarking {

    private final int nrOfThreads;
    private final long nrOfCardsCleaned;
    private final long nrOfNonArrayClassesUnloaded;
    private final long nrOfArrayClassesUnloaded;
    private final boolean isRemarkingParallel;
    private final boolean isReferenceProcessingParallel;
    private final long remarkingDuration;
    private final long remarkingCpuTime;
    private final long classUnloadingDuration;
    private final long classUnloadingCpuTime;
    private final long symbolUnloadingDuration;
    private final long symbolUnloadingCpuTime;
    private final long referenceHandlingDuration;
    private final long referenceHandlingCpuTime;
    private final long referenceEqueueingDuration;
    private final long referenceEqueueingCpuTime;
    private final long successfulSteals;
    private final long failedSteals;
    private final long successfulOverflowRefills;
    private final long successfulOverflowRefillObjects;
    private final long failedOverflowRefills;
    private final long failedStealsWithYield;
    private final double[] systemLoadAverage;
    private final double[] virtualCpuUtilization;

    public GcEventCmsFinalMarkingImpl(ByteArrayBasicResourceReader reader, MappingInformation mapInfo, GcStatisticImpl statistic)
        throws IOException {
    	super(reader, mapInfo, statistic);
        // The two base-class reads come first, then the event fields below; each read takes no
        // position, so the order must match the recorded layout exactly.
        readTimestamp(reader, mapInfo, statistic);
        readDurationsAndPageFaults(reader, mapInfo, statistic);

        final GCHistoryInitialValues history = mapInfo.getGcHistoryInitialValues();
        final boolean exact = statistic.isExact();

        nrOfCardsCleaned  = reader.readCompressedInt64();
        // Class-unloading counts exist only when ver() is below 1; from ver() 1 on nothing is read
        // and both stay 0. For example, ver() 2 yields 0 here, and print omits these lines.
        nrOfNonArrayClassesUnloaded = ver() < 1 ? reader.readCompressedInt64() : 0;
        nrOfArrayClassesUnloaded = ver() < 1 ? reader.readCompressedInt64() : 0;
        // Two flags are used, so the array must hold at least two entries: index 0 is remarking
        // and index 1 is reference processing.
        boolean[] bools = reader.readBooleanArray();
        isRemarkingParallel = bools[0];
        isReferenceProcessingParallel = bools[1];
        // The thread count is not read from the stream. If neither phase ran in parallel it is 1;
        // otherwise it is the GC thread count from the history initial values. For example, flags
        // true/false with 8 history threads give 8.
        if (isRemarkingParallel == false && isReferenceProcessingParallel == false) {
        	nrOfThreads = 1;
        }
        else {
        	nrOfThreads = (int) (history.getNumberOfGCThreads());
        }
        // Timings are scaled by 1000 on read, and print divides by 1000 and shows milliseconds, so
        // stored values are thousandths of a millisecond; 2500 prints as 2.50 ms.
        remarkingDuration = reader.readScaledInt32(1000L, exact);
        remarkingCpuTime = reader.readScaledInt32(1000L, exact);
        // Class-unloading timings follow the same ver() below 1 gate as the class counts.
        classUnloadingDuration = ver() < 1 ? reader.readScaledInt32(1000L, exact) : 0;
        classUnloadingCpuTime = ver() < 1 ? reader.readScaledInt32(1000L, exact) : 0;
        symbolUnloadingDuration = reader.readScaledInt32(1000L, exact);
        symbolUnloadingCpuTime = reader.readScaledInt32(1000L, exact);
        referenceHandlingDuration = reader.readScaledInt32(1000L, exact);
        referenceHandlingCpuTime = reader.readScaledInt32(1000L, exact);
        // Enqueueing timings are present while ver() is below 3, so versions 1 and 2 still read
        // them even though the class fields are skipped.
        referenceEqueueingDuration = ver() < 3 ? reader.readScaledInt32(1000L, exact) : 0;
        referenceEqueueingCpuTime = ver() < 3 ? reader.readScaledInt32(1000L, exact) : 0;
        // Six work-stealing and overflow counters are read as compressed 32-bit values and widened
        // to long.
        successfulSteals = reader.readCompressedInt32();
        failedSteals = reader.readCompressedInt32();
        successfulOverflowRefills = reader.readCompressedInt32();
        successfulOverflowRefillObjects = reader.readCompressedInt32();
        failedOverflowRefills = reader.readCompressedInt32();
        failedStealsWithYield = reader.readCompressedInt32();

        // Both arrays come from the same history helper; print reads indices 0 to 2 of each, so
        // they must hold at least three entries.
        systemLoadAverage = history.readSystemLoadAverage(reader);
        virtualCpuUtilization = history.readSystemLoadAverage(reader);
    }

    @Override
    public void print(ProfilingPrintStream stream) {
    	// Base output comes first, then this event's lines; the ver() checks mirror the
    	// constructor, so values defaulted to 0 are left out.
    	super.print(stream);
        stream.println("Remarking was parallel                  : " + (isRemarkingParallel ? "yes" : "no"));
        stream.println("Number of parallel threads              : " + nrOfThreads);
        stream.println("Number of cards cleaned                 : " + nrOfCardsCleaned);
        stream.println("Reference processing was parallel       : " + (isReferenceProcessingParallel ? "yes" : "no"));
        if(ver() < 1) {
        	stream.println("Non-array classes unloaded              : " + nrOfNonArrayClassesUnloaded);
        	stream.println("Array classes unloaded                  : " + nrOfArrayClassesUnloaded);
        }
        stream.println("Number of successful steal operations   : " + successfulSteals);
        stream.println("Number of failed steal operations       : " + failedSteals);
        stream.println("Number of successful overflow refills   : " + successfulOverflowRefills);
        stream.println("Number of objs from overflow refills    : " + successfulOverflowRefillObjects);
        stream.println("Number of failed overflow refills       : " + failedOverflowRefills);
        stream.println("Number of failed steals and yields      : " + failedStealsWithYield);
        // Dividing by 1000d forces floating-point division, so fractions of a millisecond survive.
        stream.formatln("Remarking duration                      : %.2f ms", remarkingDuration/1000d);
        stream.formatln("Remarking CPU time                      : %.2f ms", remarkingCpuTime/1000d);
        if(ver() < 1) {
        	stream.formatln("Class unloading duration                : %.2f ms", classUnloadingDuration/1000d);
        	stream.formatln("Class unloading CPU time                : %.2f ms", classUnloadingCpuTime/1000d);
        }
        stream.formatln("Symbol unloading duration               : %.2f ms", symbolUnloadingDuration/1000d);
        stream.formatln("Symbol unloading CPU time               : %.2f ms", symbolUnloadingCpuTime/1000d);
        stream.formatln("Reference processing duration           : %.2f ms", referenceHandlingDuration/1000d);
        stream.formatln("Reference processing CPU time           : %.2f ms", referenceHandlingCpuTime/1000d);
        if(ver() < 3) {
        	stream.formatln("Reference enqueueing duration           : %.2f ms", referenceEqueueingDuration/1000d);
        	stream.formatln("Reference enqueueing CPU time           : %.2f ms", referenceEqueueingCpuTime/1000d);
        }
        stream.formatln("System load average                     : %.2f, %.2f, %.2f", systemLoadAverage[0], systemLoadAverage[1], systemLoadAverage[2]);
        stream.formatln("Host CPU utilization (virtualized)      : %.2f, %.2f, %.2f", virtualCpuUtilization[0], virtualCpuUtilization[1], virtualCpuUtilization[2]);
    }

	@Override
	public long getNrOfArrayClassesUnloaded() {
		return nrOfArrayClassesUnloaded;
	}

	@Override
	public long getNrOfCardsCleaned() {
		return nrOfCardsCleaned;
	}

	@Override
	public long getNrOfNonArrayClassesUnloaded() {
		return nrOfNonArrayClassesUnloaded;
	}

	@Override
	public int getNrOfThreads() {
		// Derived in the constructor rather than read, so it equals the history's GC thread count
		// whenever either phase was parallel, and 1 otherwise.
		return nrOfThreads;
	}

	@Override
	public GcEventType getGcEventType() {
		return GcEventType.CMS_FINAL_MARKING;
	}

	@Override
	public long getClassUnloadingCpuTime() {
		return classUnloadingCpuTime;
	}

	@Override
	public long getClassUnloadingDuration() {
		return classUnloadingDuration;
	}

	@Override
	public long getFailedOverflowRefills() {
		return failedOverflowRefills;
	}

	@Override
	public long getFailedSteals() {
		return failedSteals;
	}

	@Override
	public long getFailedStealsWithYield() {
		return failedStealsWithYield;
	}

	@Override
	public long getReferenceEqueueingCpuTime() {
		return referenceEqueueingCpuTime;
	}

	@Override
	public long getReferenceEqueueingDuration() {
		return referenceEqueueingDuration;
	}

	@Override
	public long getReferenceHandlingCpuTime() {
		return referenceHandlingCpuTime;
	}

	@Override
	public long getReferenceHandlingDuration() {
		return referenceHandlingDuration;
	}

	@Override
	public long getRemarkingCpuTime() {
		return remarkingCpuTime;
	}

	@Override
	public long getRemarkingDuration() {
		return remarkingDuration;
	}

	@Override
	public long getSuccessfulOverflowRefillObjects() {
		return successfulOverflowRefillObjects;
	}

	@Override
	public long getSuccessfulOverflowRefills() {
		return successfulOverflowRefills;
	}

	@Override
	public long getSuccessfulSteals() {
		return successfulSteals;
	}

	@Override
	public long getSymbolUnloadingCpuTime() {
		return symbolUnloadingCpuTime;
	}

	@Override
	public long getSymbolUnloadingDuration() {
		return symbolUnloadingDuration;
	}

	@Override
	public double[] getSystemLoadAverage() {
		// Returns a copy so callers cannot change the stored values.
		return systemLoadAverage.clone();
	}

	@Override
	public boolean isReferenceProcessingParallel() {
		return isReferenceProcessingParallel;
	}

	@Override
	public boolean isRemarkingParallel() {
		return isRemarkingParallel;
	}

	@Override
	public double[] getVirtualCpuUtilization() {
		return virtualCpuUtilization.clone();
	}

    @Override
    public boolean isConcurrent() {
        return false;
    }
}
