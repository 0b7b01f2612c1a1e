/*
 * Decodes one garbage-collection statistic packet of a profiling recording into heap, class-count,
 * page-fault, timing and cumulative totals, and can print and re-serialize it. There are two
 * encodings. The first constructor reads a compact form: numbers are stored as deltas or as values
 * relative to other sizes, and they are rebuilt from the running GCHistoryInitialValues held by
 * the MappingInformation, which the constructor then updates for the next packet. The second
 * constructor reads the flat 64-bit layout that write produces. Both then turn per-phase event
 * readers into event objects through createEvents. Because compact packets depend on the history
 * the previous packet left behind, they must be decoded in recording order.
 */
package com.sap.jvm.profiling.impl.memory.event;

import com.sap.jvm.profiling.core.ProfilingPrintStream;
import com.sap.jvm.profiling.i18n.DataFormatter;
import com.sap.jvm.profiling.impl.core.ProfilingPacketImpl;
import com.sap.jvm.profiling.impl.util.MappingInformation;
import com.sap.jvm.profiling.memory.event.GcCause;
import com.sap.jvm.profiling.memory.event.GcDurationEventBase;
import com.sap.jvm.profiling.memory.event.GcEventBase;
import com.sap.jvm.profiling.memory.event.GcEventReferenceHandling;
import com.sap.jvm.profiling.memory.event.GcStatistic;
import com.sap.jvm.profiling.memory.event.GcStatisticConcMarkSweepGc;
import com.sap.jvm.profiling.memory.event.GcStatisticG1Gc;
import com.sap.jvm.profiling.memory.event.GcStatisticTraceLevel;
import com.sap.jvm.profiling.memory.event.GcType;
import com.sap.jvm.profiling.resource.ByteArrayBasicResourceReader;
import com.sap.jvm.profiling.resource.PacketResourceWriter;
import com.sap.jvm.profiling.resource.ResourceReader;

import java.io.IOException;
import java.util.Date;

/**
 * Abstract base for the statistic packets of each GC algorithm. Subclass constructors pass the
 * GcType. They may read the class-space values with readClassSpace and adjust the cumulative
 * totals through the add methods once this constructor has returned.
 */
public abstract class GcStatisticImpl extends ProfilingPacketImpl implements GcStatistic {

    /**
     * Supplied by the subclass constructor and never read from the stream. It is also not written
     * by write.
     */
    private final GcType   gcType;

    private final GcCause   cause;
    private final boolean   fullGc;
    private final boolean   forcedSoftRefClear;

    /**
     * Always equal to the length of gcEvents and gcEventTypes. createEvents and the loops in
     * printEvents and write use it as their bound.
     */
    private final int       nrOfEvents;
    private final GcEventBaseImpl[]     gcEvents;
    /**
     * The raw type code of each event, index-aligned with gcEvents. write needs it to emit the
     * code in front of each event's data.
     */
    private final int[]                 gcEventTypes;

    /**
     * In compact packets this is either read explicitly (key packets) or derived as the previous
     * number plus one. It is therefore only meaningful once gcNrIsValid is true.
     */
    private final long gcNr;
    private final long nrOfFullGcs;
    private final long timestamp;
    private final long duration;
    private final long cpuTime;
    private final long pageFaults, majorPageFaults, minorPageFaults;
    private final long allocationGoal;
    private final long nrOfNonArrayClassesBeforeGc, nrOfArrayClassesBeforeGc;
    private final long nrOfNonArrayClassesAfterGc, nrOfArrayClassesAfterGc;
    private final long bytesInNonPermBeforeGc, bytesInNonPermAfterGc;
    private final long bytesInPermBeforeGc, bytesInPermAfterGc;
    private final long committedBytesInNonPermBeforeGc, committedBytesInNonPermAfterGc,
                       committedBytesInPermBeforeGc, committedBytesInPermAfterGc;
    private final long maxPermGenSize;

    private final long bytesInEdenBeforeGc,            bytesInEdenAfterGc;
    private final long committedBytesInEdenBeforeGc,   committedBytesInEdenAfterGc;
    private final long bytesWastedByTLABsBeforeGc;
    private final long bytesInFromBeforeGc,            bytesInFromAfterGc;
    private final long committedBytesInFromBeforeGc,   committedBytesInFromAfterGc;
    private final long bytesInToBeforeGc,              bytesInToAfterGc;
    private final long committedBytesInToBeforeGc,     committedBytesInToAfterGc;
    private final long committedBytesInYoungBeforeGc,  committedBytesInYoungAfterGc;
    private final long maxYoungGenSize;

    private final long bytesInOldBeforeGc,           bytesInOldAfterGc;
    private final long committedBytesInOldBeforeGc,  committedBytesInOldAfterGc;
    private final long maxOldGenSize;

    /**
     * Read as a signed byte in the compact form and as an int32 in the flat form.
     */
    private final int  tenuringThreshold;

    private final long cumulativeDuration, cumulativeCpuTime;
    private final long cumulativePageFaults, cumulativeMajorPageFaults, cumulativeMinorPageFaults;
    /**
     * Unlike the surrounding fields these are not final, because the protected add methods let
     * subclasses add to them after this constructor has stored them.
     */
    private long cumulativeNrOfUnloadedNonArrayClasses, cumulativeNrOfUnloadedArrayClasses;
    private long cumulativeBytesAllocatedInPerm, cumulativeBytesFreedInPerm;
    private long cumulativeBytesAllocatedInNonPerm, cumulativeBytesFreedInNonPerm;
    private final long clearedSoftRefsSum,  enqueuedSoftRefsSum,
                       clearedWeakRefsSum,  enqueuedWeakRefsSum,
                       enqueuedFinalRefsSum,
                       enqueuedPhantomRefsSum;
    /**
     * Passed to every scaled and percentage read, so it affects how the compact values are
     * rebuilt. In the flat form it is read back from the stream.
     */
    private final boolean exact;
    /**
     * False while no key packet has yet been seen in the compact stream. skipGcStatistic exposes
     * this so callers can drop such packets.
     */
    private final boolean gcNrIsValid;

    /**
     * Holds -1 when the mapping information knows of no finished concurrent GC.
     */
    private final long millisSinceLastConcGC;

    /**
     * Not final, and left at zero unless a subclass calls one of the readClassSpace methods. print
     * shows class space only when maxClassSpaceSize ends up positive.
     */
    private long bytesInClassSpaceBeforeGc,           bytesInClassSpaceAfterGc;
    private long committedBytesInClassSpaceBeforeGc,  committedBytesInClassSpaceAfterGc;
    private long maxClassSpaceSize;

    // gc statistic version of the recording session
    private final byte ver;

    /**
     * Reads gc statistics from a given resource.
     *
     * @param resourceReader the resource reader to be used for reading
     * @param mapInfo common mapping information
     */
    protected GcStatisticImpl(ResourceReader resourceReader, MappingInformation mapInfo, GcType gcType)throws IOException {
        // The version is narrowed to a byte at the next step. Keeping it below 127 ensures the
        // cast cannot wrap into a negative value.
        assert mapInfo.getSession().getSystemInfo().gcStatisticVersion() < 127;

        ver = (byte)mapInfo.getSession().getSystemInfo().gcStatisticVersion();

        this.gcType = gcType;
        // The history object is shared by all statistic packets of the session. Every read below
        // that depends on earlier packets takes its base from it, and the setters further down
        // leave this packet's results in it for the next one.
        GCHistoryInitialValues initialValues = mapInfo.getGcHistoryInitialValues();
        exact = initialValues.isExact();

        // Eight flags. Index 0 marks a key packet with an explicit GC number, 1 a full GC, and 2
        // forced soft-reference clearing. Indexes 3 to 6 are sign bits for the four class-count
        // deltas, and 7 adds one to the full-GC count.
        boolean[] bools = resourceReader.readBooleanArray();
        assert bools.length == 8;

        boolean keyGC = bools[0];
        // Key packets carry the absolute GC number. Any other packet continues the sequence: if
        // the previous packet decoded to 41, this one becomes 42.
        if (keyGC) {
            gcNr = resourceReader.readCompressedInt64();
        } else {
            gcNr = initialValues.getGCNr()+1L;
        }
        // Records the number and key flag in the history. hasSeenKeyPacket then reports whether
        // any key packet has arrived yet, which decides gcNrIsValid.
        initialValues.setGCNr(gcNr, keyGC);
        gcNrIsValid = initialValues.hasSeenKeyPacket();

        // isKeyGC is queried only after setGCNr received this packet's key flag, so this step and
        // the other isKeyGC branches must stay below that call.
        if (initialValues.isKeyGC()) {
            nrOfFullGcs = resourceReader.readCompressedInt64();
        } else {
            // A non-key packet signals a new full GC only through flag 7. With 5 full GCs so far
            // and the flag set, the count becomes 6; without the flag it stays 5.
            nrOfFullGcs = initialValues.getFullGCNr() + (bools[7] ? 1 : 0);
        }
        initialValues.setFullGCNr(nrOfFullGcs);

        cause = GcCause.get(resourceReader.readInt8());
        fullGc = bools[1];
        forcedSoftRefClear = bools[2];
        // The stream holds an offset from the session start. For example, an offset of 250 and a
        // start of 1000000 give 1000250.
        timestamp = resourceReader.readInt64() + initialValues.getStartTimestamp();
        // Both values are scaled by 1000 on read. print divides them by 1000 and labels the result
        // in milliseconds, so the stored unit is thousandths of a millisecond.
        duration = resourceReader.readScaledInt32(1000L, exact);
        cpuTime = resourceReader.readScaledInt32(1000L, exact);
        pageFaults = resourceReader.readCompressedInt32();
        majorPageFaults = resourceReader.readCompressedInt32();
        minorPageFaults = resourceReader.readCompressedInt32();

        // Kept both for display and for the freed-bytes estimate in the non-key branch below.
        allocationGoal = resourceReader.readCompressedInt64();
        if (initialValues.isKeyGC()) {
            // Key packets carry the four absolute class counts. Note that the stream order here is
            // non-array before and after, then array before and after.
            nrOfNonArrayClassesBeforeGc = resourceReader.readCompressedInt64();
            nrOfNonArrayClassesAfterGc  = resourceReader.readCompressedInt64();
            nrOfArrayClassesBeforeGc    = resourceReader.readCompressedInt64();
            nrOfArrayClassesAfterGc     = resourceReader.readCompressedInt64();
        } else {
            // Delta decoding. "Before" is the previous packet's "after" plus a signed delta, and
            // "after" is "before" minus a signed count of unloaded classes. Example: last after
            // 1000, delta 20 with flag 3 clear gives 1020; an unloaded delta of 5 with flag 4
            // clear gives 1015. The int read is widened by the long sign, so the product is
            // computed in long arithmetic.
            nrOfNonArrayClassesBeforeGc = resourceReader.readCompressedInt32() * getSignFromBit(bools[3]) + initialValues.getNrOfNonArrayClassesAfterLastGc();
            nrOfNonArrayClassesAfterGc = nrOfNonArrayClassesBeforeGc - resourceReader.readCompressedInt32() * getSignFromBit(bools[4]);
            nrOfArrayClassesBeforeGc    = resourceReader.readCompressedInt32() * getSignFromBit(bools[5]) + initialValues.getNrOfArrayClassesAfterLastGc();
            nrOfArrayClassesAfterGc    = nrOfArrayClassesBeforeGc - resourceReader.readCompressedInt32() * getSignFromBit(bools[6]);
        }

        // Stored for both key and non-key packets, so the next delta always starts from this
        // packet's "after" values.
        initialValues.setNrOfNonArrayClassesAfterLastGc(nrOfNonArrayClassesAfterGc);
        initialValues.setNrOfArrayClassesAfterLastGc(nrOfArrayClassesAfterGc);

        // Each size is encoded relative to a base passed in with the read. Committed sizes are
        // relative to the reserved heap, and used sizes are relative to the committed size just
        // decoded. The committed reads must therefore come first, and the overall read order must
        // match the stream exactly.
        committedBytesInNonPermBeforeGc = resourceReader.readInt64InvPercentage(initialValues.getReservedJavaHeapSize(), exact);
        committedBytesInNonPermAfterGc  = resourceReader.readInt64InvPercentage(initialValues.getReservedJavaHeapSize(), exact);
        bytesInNonPermBeforeGc = resourceReader.readInt64Percentage(committedBytesInNonPermBeforeGc, exact);
        bytesInNonPermAfterGc  = resourceReader.readInt64Percentage(committedBytesInNonPermAfterGc, exact);

        // Young-generation committed sizes and the young maximum are relative to the reserved Java
        // heap.
        committedBytesInYoungBeforeGc = resourceReader.readInt64Percentage(initialValues.getReservedJavaHeapSize(), exact);
        committedBytesInYoungAfterGc= resourceReader.readInt64Percentage(initialValues.getReservedJavaHeapSize(), exact);
        // Read before eden, from and to, because all three spaces use it, or values derived from
        // it, as their base.
        maxYoungGenSize = resourceReader.readInt64Percentage(initialValues.getReservedJavaHeapSize(), exact);
        committedBytesInEdenBeforeGc  = resourceReader.readInt64InvPercentage(maxYoungGenSize, exact);
        committedBytesInEdenAfterGc   = resourceReader.readInt64InvPercentage(maxYoungGenSize, exact);
        bytesInEdenBeforeGc = resourceReader.readInt64InvPercentage(committedBytesInEdenBeforeGc, exact);
        bytesInEdenAfterGc  = resourceReader.readInt64Percentage(committedBytesInEdenAfterGc, exact);
        // TLAB waste is encoded relative to eden's committed size before the GC.
        bytesWastedByTLABsBeforeGc = resourceReader.readInt64Percentage(committedBytesInEdenBeforeGc, exact);

        // The from and to survivor spaces follow the same pattern: committed relative to the young
        // maximum, used relative to the matching committed value.
        committedBytesInFromBeforeGc= resourceReader.readInt64Percentage(maxYoungGenSize, exact);
        committedBytesInFromAfterGc = resourceReader.readInt64Percentage(maxYoungGenSize, exact);
        bytesInFromBeforeGc = resourceReader.readInt64Percentage(committedBytesInFromBeforeGc, exact);
        bytesInFromAfterGc  = resourceReader.readInt64Percentage(committedBytesInFromAfterGc, exact);
        committedBytesInToBeforeGc  = resourceReader.readInt64Percentage(maxYoungGenSize, exact);
        committedBytesInToAfterGc = resourceReader.readInt64Percentage(maxYoungGenSize, exact);
        bytesInToBeforeGc = resourceReader.readInt64Percentage(committedBytesInToBeforeGc, exact);
        bytesInToAfterGc  = resourceReader.readInt64Percentage(committedBytesInToAfterGc, exact);

        // Old-generation committed sizes and the old maximum use the reserved Java heap as their
        // base.
        committedBytesInOldBeforeGc = resourceReader.readInt64InvPercentage(initialValues.getReservedJavaHeapSize(), exact);
        committedBytesInOldAfterGc  = resourceReader.readInt64InvPercentage(initialValues.getReservedJavaHeapSize(), exact);
        bytesInOldBeforeGc = resourceReader.readInt64Percentage(committedBytesInOldBeforeGc, exact);
        bytesInOldAfterGc  = resourceReader.readInt64Percentage(committedBytesInOldAfterGc, exact);
        maxOldGenSize = resourceReader.readInt64InvPercentage(initialValues.getReservedJavaHeapSize(), exact);

        // Perm-generation values use the reserved perm size from the history as their base, and
        // used sizes are relative to the perm committed sizes.
        committedBytesInPermBeforeGc = resourceReader.readInt64InvPercentage(initialValues.getReservedPermGenSize(), exact);
        committedBytesInPermAfterGc  = resourceReader.readInt64InvPercentage(initialValues.getReservedPermGenSize(), exact);
        bytesInPermBeforeGc = resourceReader.readInt64Percentage(committedBytesInPermBeforeGc, exact);
        bytesInPermAfterGc  = resourceReader.readInt64Percentage(committedBytesInPermAfterGc, exact);
        maxPermGenSize = resourceReader.readInt64InvPercentage(initialValues.getReservedPermGenSize(), exact);

        // A single signed byte in the compact form.
        tenuringThreshold = resourceReader.readInt8();

        // Event data for this GC was collected in the history before this packet arrived. The
        // readers and type codes are taken first and the buffer is then cleared, so the next
        // statistic starts with an empty list.
        ByteArrayBasicResourceReader[] eventReaders = initialValues.getGCEvents();
        gcEventTypes = initialValues.getGCEventTypes();
        initialValues.clearGCEvents();
        nrOfEvents = eventReaders.length;
        gcEvents = new GcEventBaseImpl[nrOfEvents];
        // Must run after gcEvents is allocated and nrOfEvents is set. Each event is built with
        // this statistic as its owner.
        createEvents(eventReaders, gcEventTypes, mapInfo);
        // Key packets carry absolute running totals. Other packets extend the totals from the
        // history using this GC's own values.
        if (initialValues.isKeyGC()) {
            // Totals of duration and CPU time arrive unscaled and are multiplied by 1000, so they
            // use the same unit as the per-GC duration and cpuTime.
            cumulativeDuration = resourceReader.readInt64()*1000;
            cumulativeCpuTime = resourceReader.readInt64()*1000;
            cumulativePageFaults = resourceReader.readInt64();
            cumulativeMajorPageFaults = resourceReader.readInt64();
            cumulativeMinorPageFaults = resourceReader.readInt64();
            cumulativeNrOfUnloadedNonArrayClasses = resourceReader.readInt64();
            cumulativeNrOfUnloadedArrayClasses = resourceReader.readInt64();
            cumulativeBytesAllocatedInPerm = resourceReader.readInt64();
            cumulativeBytesFreedInPerm = resourceReader.readInt64();
            cumulativeBytesAllocatedInNonPerm = resourceReader.readInt64();
            cumulativeBytesFreedInNonPerm = resourceReader.readInt64();
            clearedSoftRefsSum = resourceReader.readInt64();
            enqueuedSoftRefsSum = resourceReader.readInt64();
            clearedWeakRefsSum = resourceReader.readInt64();
            enqueuedWeakRefsSum = resourceReader.readInt64();
            enqueuedFinalRefsSum = resourceReader.readInt64();
            enqueuedPhantomRefsSum = resourceReader.readInt64();
        } else {
            // Example: a previous cumulative duration of 12000 plus this GC's 500 gives 12500.
            cumulativeDuration = initialValues.getCumulativeDuration() + duration;
            cumulativeCpuTime = initialValues.getCumulativeCpuTime() + cpuTime;
            cumulativePageFaults = initialValues.getCumulativePageFaults() + pageFaults;
            cumulativeMajorPageFaults = initialValues.getCumulativeMajorPageFaults() + majorPageFaults;
            cumulativeMinorPageFaults = initialValues.getCumulativeMinorPageFaults() + minorPageFaults;
            // Classes unloaded by this GC are its before count minus its after count. That
            // difference is added to the running total.
            cumulativeNrOfUnloadedNonArrayClasses = initialValues.getCumulativeNrOfUnloadedNonArrayClasses() +
                    nrOfNonArrayClassesBeforeGc - nrOfNonArrayClassesAfterGc;
            cumulativeNrOfUnloadedArrayClasses = initialValues.getCumulativeNrOfUnloadedArrayClasses() +
                    nrOfArrayClassesBeforeGc - nrOfArrayClassesAfterGc;
            // Bytes allocated in perm since the last GC are this GC's usage before it minus the
            // previous GC's usage after it. With a previous after of 3000 and a current before of
            // 5000, 2000 bytes are added.
            cumulativeBytesAllocatedInPerm = initialValues.getCumulativeBytesAllocatedInPerm() + bytesInPermBeforeGc - initialValues.getBytesUsedInPermAfterGC();
            long freedBytes = bytesInPermBeforeGc-bytesInPermAfterGc;
            // Growth during the GC would make the difference negative. It is clamped to zero, so
            // the freed total never decreases.
            cumulativeBytesFreedInPerm = initialValues.getCumulativeBytesFreedInPerm() + Math.max(freedBytes, 0L);
            cumulativeBytesAllocatedInNonPerm = initialValues.getCumulativeBytesAllocatedInNonPerm() + bytesInNonPermBeforeGc - initialValues.getBytesUsedInNonPermAfterGC();
            freedBytes = bytesInNonPermBeforeGc-bytesInNonPermAfterGc;
            // if the used bytes in eden after gc are near the allocation goal, the allocation goal is counted as freed
            if(allocationGoal > 0 && allocationGoal * 1.1 > bytesInEdenAfterGc && allocationGoal * 0.9 < bytesInEdenAfterGc) {
                freedBytes += allocationGoal;
            }

            cumulativeBytesFreedInNonPerm = initialValues.getCumulativeBytesFreedInNonPerm() + Math.max(freedBytes, 0L);

            // Reference totals start from the history and gain the counts of every
            // reference-handling event in this GC. Events of other types contribute nothing.
            long cumulativeClearedSoftRefs = initialValues.getClearedSoftRefsSum();
            long cumulativeEnqueuedSoftRefs = initialValues.getEnqueuedSoftRefsSum();
            long cumulativeClearedWeakRefs = initialValues.getClearedWeakRefsSum();
            long cumulativeEnqueuedWeakRefs = initialValues.getEnqueuedWeakRefsSum();
            long cumulativeEnqueuedFinalRefs = initialValues.getEnqueuedFinalRefsSum();
            long cumulativeEnqueuedPhantomRefs = initialValues.getEnqueuedPhantomRefsSum();
            for (int i = 0; i < gcEvents.length; i++) {
                if (gcEvents[i] instanceof GcEventReferenceHandling) {
                    GcEventReferenceHandling refEvent = (GcEventReferenceHandling) gcEvents[i];
                    cumulativeClearedSoftRefs +=  refEvent.getSoftReferencesCleared();
                    cumulativeEnqueuedSoftRefs += refEvent.getSoftReferencesEnqueued();
                    cumulativeClearedWeakRefs +=  refEvent.getWeakReferencesCleared();
                    cumulativeEnqueuedWeakRefs += refEvent.getWeakReferencesEnqueued();
                    cumulativeEnqueuedFinalRefs += refEvent.getFinalReferencesEnqueued();
                    cumulativeEnqueuedPhantomRefs += refEvent.getPhantomReferencesEnqueued();
                }
            }
            clearedSoftRefsSum = cumulativeClearedSoftRefs;
            enqueuedSoftRefsSum = cumulativeEnqueuedSoftRefs;
            clearedWeakRefsSum = cumulativeClearedWeakRefs;
            enqueuedWeakRefsSum = cumulativeEnqueuedWeakRefs;
            enqueuedFinalRefsSum = cumulativeEnqueuedFinalRefs;
            enqueuedPhantomRefsSum = cumulativeEnqueuedPhantomRefs;
        }
        // Whichever branch produced them, the totals are written back so the next non-key packet
        // can extend them.
        initialValues.setCumulativeDuration(cumulativeDuration);
        initialValues.setCumulativeCpuTime(cumulativeCpuTime);
        initialValues.setCumulativePageFaults(cumulativePageFaults);
        initialValues.setCumulativeMajorPageFaults(cumulativeMajorPageFaults);
        initialValues.setCumulativeMinorPageFaults(cumulativeMinorPageFaults);
        initialValues.setCumulativeNrOfUnloadedNonArrayClasses(cumulativeNrOfUnloadedNonArrayClasses);
        initialValues.setCumulativeNrOfUnloadedArrayClasses(cumulativeNrOfUnloadedArrayClasses);

        // Checks on the cumulative perm and non-perm setters are switched off only for CMS and G1
        // statistics whose recorded version is below 1. They are switched back on right after the
        // four setters, so the later setters are always checked.
        boolean enableAssertions = true;
        // cumulative perm/non-perm values of CMS and G1 statistics before version 1 are not checked by assertions
        if(this instanceof GcStatisticConcMarkSweepGc || this instanceof GcStatisticG1Gc) {
            if(this.ver() < 1) {
                enableAssertions = false;
            }
        }
        initialValues.enableCumulativeValueAssertions(enableAssertions);
        initialValues.setCumulativeBytesAllocatedInPerm(cumulativeBytesAllocatedInPerm);
        initialValues.setCumulativeBytesFreedInPerm(cumulativeBytesFreedInPerm);
        initialValues.setCumulativeBytesAllocatedInNonPerm(cumulativeBytesAllocatedInNonPerm);
        initialValues.setCumulativeBytesFreedInNonPerm(cumulativeBytesFreedInNonPerm);
        initialValues.enableCumulativeValueAssertions(true);
        initialValues.setClearedSoftRefsSum(clearedSoftRefsSum);
        initialValues.setEnqueuedSoftRefsSum(enqueuedSoftRefsSum);
        initialValues.setClearedWeakRefsSum(clearedWeakRefsSum);
        initialValues.setEnqueuedWeakRefsSum(enqueuedWeakRefsSum);
        initialValues.setEnqueuedFinalRefsSum(enqueuedFinalRefsSum);
        initialValues.setEnqueuedPhantomRefsSum(enqueuedPhantomRefsSum);
        // These after-GC usages are the baseline that the next non-key packet subtracts when it
        // computes allocated bytes.
        initialValues.setBytesUsedInPermAfterGC(bytesInPermAfterGc);
        initialValues.setBytesUsedInNonPermAfterGC(bytesInNonPermAfterGc);
        long lastConcGcEnd = mapInfo.getLastConcurrentGcEnd();
        // Example: a timestamp of 10500 with the last concurrent GC ending at 10000 gives 500. A
        // GC that started before that end gives 0, and an unknown end (negative) gives -1.
        millisSinceLastConcGC = lastConcGcEnd >= 0 ? Math.max(0, timestamp - lastConcGcEnd) : -1;
    }

    /**
     * Reads gc statistics from a given resource.
     *
     * The resource reader must provide the uncompressed binary data.
     *
     * @param resourceReader the resource reader to be used for reading
     * @param mapInfo common mapping information
     */
    protected GcStatisticImpl(ResourceReader resourceReader, MappingInformation mapInfo, GcType gcType, int uncompressedData) throws IOException {
        // The flat form does not touch the GC history. Its read order mirrors write field by
        // field, so both must change together. The extra int parameter only selects this overload;
        // its value is never read.
        assert mapInfo.getSession().getSystemInfo().gcStatisticVersion() < 127;

        ver = (byte)mapInfo.getSession().getSystemInfo().gcStatisticVersion();

        this.gcType = gcType;
        cause = GcCause.get(resourceReader.readInt8());

        fullGc = resourceReader.readBoolean();
        forcedSoftRefClear = resourceReader.readBoolean();
        // All values here are absolute 64-bit numbers, so no base, scaling or sign flags are
        // involved.
        gcNr = resourceReader.readInt64();
        nrOfFullGcs = resourceReader.readInt64();
        timestamp = resourceReader.readInt64();
        duration = resourceReader.readInt64();
        cpuTime = resourceReader.readInt64();
        pageFaults = resourceReader.readInt64();
        majorPageFaults = resourceReader.readInt64();
        minorPageFaults = resourceReader.readInt64();
        allocationGoal = resourceReader.readInt64();

        nrOfNonArrayClassesBeforeGc = resourceReader.readInt64();
        nrOfArrayClassesBeforeGc    = resourceReader.readInt64();
        nrOfNonArrayClassesAfterGc  = resourceReader.readInt64();
        nrOfArrayClassesAfterGc     = resourceReader.readInt64();
        bytesInNonPermBeforeGc = resourceReader.readInt64();
        bytesInNonPermAfterGc  = resourceReader.readInt64();
        bytesInPermBeforeGc = resourceReader.readInt64();
        bytesInPermAfterGc  = resourceReader.readInt64();
        committedBytesInNonPermBeforeGc = resourceReader.readInt64();
        committedBytesInNonPermAfterGc  = resourceReader.readInt64();
        committedBytesInPermBeforeGc = resourceReader.readInt64();
        committedBytesInPermAfterGc  = resourceReader.readInt64();
        maxPermGenSize = resourceReader.readInt64();

        bytesInEdenBeforeGc = resourceReader.readInt64();
        bytesInEdenAfterGc  = resourceReader.readInt64();
        committedBytesInEdenBeforeGc  = resourceReader.readInt64();
        committedBytesInEdenAfterGc   = resourceReader.readInt64();
        bytesWastedByTLABsBeforeGc = resourceReader.readInt64();

        bytesInFromBeforeGc = resourceReader.readInt64();
        bytesInFromAfterGc  = resourceReader.readInt64();
        committedBytesInFromBeforeGc = resourceReader.readInt64();
        committedBytesInFromAfterGc  = resourceReader.readInt64();

        bytesInToBeforeGc = resourceReader.readInt64();
        bytesInToAfterGc  = resourceReader.readInt64();
        committedBytesInToBeforeGc = resourceReader.readInt64();
        committedBytesInToAfterGc  = resourceReader.readInt64();

        committedBytesInYoungBeforeGc = resourceReader.readInt64();
        committedBytesInYoungAfterGc= resourceReader.readInt64();
        maxYoungGenSize = resourceReader.readInt64();

        bytesInOldBeforeGc = resourceReader.readInt64();
        bytesInOldAfterGc  = resourceReader.readInt64();
        committedBytesInOldBeforeGc = resourceReader.readInt64();
        committedBytesInOldAfterGc  = resourceReader.readInt64();
        maxOldGenSize = resourceReader.readInt64();

        // Read as int32 to match writeInt32 in write, unlike the single byte of the compact form.
        tenuringThreshold = resourceReader.readInt32();

        cumulativeDuration = resourceReader.readInt64();
        cumulativeCpuTime = resourceReader.readInt64();
        cumulativePageFaults = resourceReader.readInt64();
        cumulativeMajorPageFaults = resourceReader.readInt64();
        cumulativeMinorPageFaults = resourceReader.readInt64();
        cumulativeNrOfUnloadedNonArrayClasses = resourceReader.readInt64();
        cumulativeNrOfUnloadedArrayClasses = resourceReader.readInt64();
        cumulativeBytesAllocatedInPerm = resourceReader.readInt64();
        cumulativeBytesFreedInPerm = resourceReader.readInt64();
        cumulativeBytesAllocatedInNonPerm = resourceReader.readInt64();
        cumulativeBytesFreedInNonPerm = resourceReader.readInt64();
        clearedSoftRefsSum = resourceReader.readInt64();
        enqueuedSoftRefsSum = resourceReader.readInt64();
        clearedWeakRefsSum = resourceReader.readInt64();
        enqueuedWeakRefsSum = resourceReader.readInt64();
        enqueuedFinalRefsSum = resourceReader.readInt64();
        enqueuedPhantomRefsSum = resourceReader.readInt64();

        // exact and the event count follow the cumulative totals, in the same order write emits
        // them.
        exact = resourceReader.readBoolean();
        nrOfEvents = resourceReader.readInt32();
        // A flat packet carries its absolute GC number, so it is always treated as valid.
        gcNrIsValid = true;

        // The type array is allocated here instead of being taken from the history, and is filled
        // by the loop below.
        gcEvents = new GcEventBaseImpl[nrOfEvents];
        gcEventTypes = new int[nrOfEvents];

        ByteArrayBasicResourceReader[] eventReaders = new ByteArrayBasicResourceReader[nrOfEvents];
        // Each event is an int16 type code, an int32 byte length, and that many bytes. The bytes
        // are wrapped in their own reader so createEvents can handle both forms alike.
        for (int i = 0; i < eventReaders.length; ++i) {
            gcEventTypes[i] = resourceReader.readInt16();
            int length = resourceReader.readInt32();
            byte[] data = new byte[length];
            resourceReader.readBytes(data);
            eventReaders[i] = new ByteArrayBasicResourceReader(data);
        }

        createEvents(eventReaders, gcEventTypes, mapInfo);

        // Computed the same way as in the compact constructor, from the mapping information's last
        // concurrent GC end.
        long lastConcGcEnd = mapInfo.getLastConcurrentGcEnd();
        millisSinceLastConcGC = lastConcGcEnd >= 0 ? Math.max(0, timestamp - lastConcGcEnd) : -1;
    }

    /**
     * Builds one event object per slot, chosen by its numeric type code. Each event is constructed
     * from its own reader, the mapping information and this statistic. Slot order follows the
     * input order, and getLastEventEndTimeStamp relies on the last slot.
     */
    private void createEvents(ByteArrayBasicResourceReader[] eventReaders, int[] gcEventTypes, MappingInformation mapInfo) throws IOException{
        assert eventReaders.length == nrOfEvents;
        for (int i = 0; i < nrOfEvents; i++) {
            int gcEventType = gcEventTypes[i];
            switch (gcEventType) {
                case 566 :
                    gcEvents[i] = new GcEventParallelGcScavengeImpl(eventReaders[i],mapInfo, this);
                    break;
                case 567 :
                    gcEvents[i] = new GcEventSkippedParallelGcScavengeImpl(eventReaders[i],mapInfo, this);
                    break;
                case 568 :
                    gcEvents[i] = new GcEventParallelGcMarkSweepImpl(eventReaders[i],mapInfo, this);
                    break;
                case 569 :
                    gcEvents[i] = new GcEventSkippedParallelGcMarkSweepImpl(eventReaders[i],mapInfo, this);
                    break;
                case 570 :
                    gcEvents[i] = new GcEventParallelGcParallelCompactImpl(eventReaders[i],mapInfo, this);
                    break;
                case 571 :
                    gcEvents[i] = new GcEventParallelSmallGcForcedFullGcImpl(eventReaders[i],mapInfo, this);
                    break;
                case 572 :
                    gcEvents[i] = new GcEventSkippedParallelGcParallelCompactImpl(eventReaders[i],mapInfo, this);
                    break;
                case 573 :
                    gcEvents[i] = new GcEventSerialNewGcImpl(eventReaders[i],mapInfo, this);
                    break;
                case 574 :
                    gcEvents[i] = new GcEventSkippedSerialNewGcImpl(eventReaders[i],mapInfo, this);
                    break;
                case 575 :
                    gcEvents[i] = new GcEventParallelNewGcImpl(eventReaders[i],mapInfo, this);
                    break;
                case 576 :
                    gcEvents[i] = new GcEventSkippedParallelNewGcImpl(eventReaders[i],mapInfo, this);
                    break;
                case 577 :
                    gcEvents[i] = new GcEventTenuredGcImpl(eventReaders[i],mapInfo, this);
                    break;
                case 578 :
                    gcEvents[i] = new GcEventSkippedTenuredGcImpl(eventReaders[i],mapInfo, this);
                    break;
                case 579:
                    gcEvents[i] = new GcEventYoungGenRefHandlingImpl(eventReaders[i],mapInfo, this);
                    break;
                case 580:
                    gcEvents[i] = new GcEventAllGenRefHandlingImpl(eventReaders[i],mapInfo, this);
                    break;
                case 581:
                    gcEvents[i] = new GcEventOldGenRefHandlingImpl(eventReaders[i],mapInfo, this);
                    break;
                case 582 :
                    gcEvents[i] = new GcEventCmsInitialMarkingImpl(eventReaders[i],mapInfo, this);
                    break;
                case 583 :
                    gcEvents[i] = new GcEventCmsMarkingImpl(eventReaders[i],mapInfo, this);
                    break;
                case 584 :
                    gcEvents[i] = new GcEventCmsPrecleaningImpl(eventReaders[i],mapInfo, this);
                    break;
                case 585 :
                    gcEvents[i] = new GcEventCmsAbortablePrecleaningImpl(eventReaders[i],mapInfo, this);
                    break;
                case 586 :
                    gcEvents[i] = new GcEventCmsFinalMarkingImpl(eventReaders[i],mapInfo, this);
                    break;
                case 587 :
                    gcEvents[i] = new GcEventCmsSweepingImpl(eventReaders[i],mapInfo, this);
                    break;
                case 588 :
                    gcEvents[i] = new GcEventCmsAbortedImpl(eventReaders[i],mapInfo, this);
                    break;
                case 589 :
                    gcEvents[i] = new GcEventYoungGenPromotionFailureImpl(eventReaders[i],mapInfo, this);
                    break;
                case 700:
                    gcEvents[i] = new GcEventG1IncrementalGcImpl(eventReaders[i],mapInfo, this);
                    break;
                case 701:
                    gcEvents[i] = new GcEventSkippedG1IncrementalGcImpl(eventReaders[i],mapInfo, this);
                    break;
                case 702 :
                    gcEvents[i] = new GcEventG1MarkSweepGcImpl(eventReaders[i],mapInfo, this);
                    break;
                case 703:
                    gcEvents[i] = new GcEventSkippedG1MarkSweepGcImpl(eventReaders[i],mapInfo, this);
                    break;
                case 706:
                    gcEvents[i] = new GcEventG1InitialMarkingImpl(eventReaders[i],mapInfo, this);
                    break;
                case 707: 
                    gcEvents[i] = new GcEventG1MarkingImpl(eventReaders[i],mapInfo, this);
                    break;
                case 708:
                	gcEvents[i] = new GcEventG1FinalMarkingImpl(eventReaders[i],mapInfo, this);
                	break;
                case 709:
                    gcEvents[i] = new GcEventG1CountingImpl(eventReaders[i],mapInfo, this);
                    break;
                case 710 :
                    gcEvents[i] = new GcEventG1CleanupImpl(eventReaders[i],mapInfo, this);
                    break;
                case 711 :
                	gcEvents[i] = new GcEventG1ConcurrentCleanupImpl(eventReaders[i],mapInfo, this);
                	break;
                case 712:
                    gcEvents[i] = new GcEventG1BitmapClearingImpl(eventReaders[i],mapInfo, this);
                    break;
                case 713 :
                	gcEvents[i] = new GcEventG1MarkingAbortedImpl(eventReaders[i],mapInfo, this);
                	break;
                case 754:  
                	gcEvents[i] = new GcEventG1RootScanningImpl(eventReaders[i],mapInfo, this);                	
                	break;
                case 755:
                    gcEvents[i] = new GcEventPartialRefHandlingImpl(eventReaders[i],mapInfo, this);
                    break;                        
                case 786: 
                    gcEvents[i] = new GcEventClassunloadingPhase1Impl(eventReaders[i],mapInfo, this);
                    break;                        
                case 787: 
                    gcEvents[i] = new GcEventClassunloadingPhase2Impl(eventReaders[i],mapInfo, this);
                    break;                        
                case 788: 
                    gcEvents[i] = new GcEventG1ParallelFullGcImpl(eventReaders[i],mapInfo, this);
                    break;
                case 789: 
                    gcEvents[i] = new GcEventSkippedG1ParallelFullGcImpl(eventReaders[i],mapInfo, this);
                    break;
                case 930:
                    gcEvents[i] = new GcEventG1EmptyRegionsReclaimImpl(eventReaders[i],mapInfo, this);
                    break;
                // An unknown code trips the assertion. With assertions disabled, that slot of
                // gcEvents stays null.
                default:
                    assert false;
            }
        }

    }

    /**
     * Returns -1 when the bit is set and 1 otherwise. It is used as a multiplier to restore the
     * sign of the class-count deltas.
     */
    private long getSignFromBit(boolean bit){
        long sign = 1;
        if(bit) sign = -1;
        return sign;
    }

    /**
     * Adds to this packet's value only. The constructor has already handed the unadjusted totals
     * to the history, so an amount added here does not reach the next packet through this method.
     */
    protected void addCumulativeNrOfUnloadedNonArrayClasses(long cumulativeNrOfUnloadedNonArrayClasses) {
        this.cumulativeNrOfUnloadedNonArrayClasses += cumulativeNrOfUnloadedNonArrayClasses;
    }

    protected void addCumulativeNrOfUnloadedArrayClasses(long cumulativeNrOfUnloadedArrayClasses) {
        this.cumulativeNrOfUnloadedArrayClasses += cumulativeNrOfUnloadedArrayClasses;
    }

    protected void addCumulativeBytesAllocatedInPerm(long cumulativeBytesAllocatedInPerm) {
        this.cumulativeBytesAllocatedInPerm += cumulativeBytesAllocatedInPerm;
    }

    protected void addCumulativeBytesFreedInPerm(long cumulativeBytesFreedInPerm) {
        this.cumulativeBytesFreedInPerm += cumulativeBytesFreedInPerm;
    }

    protected void addCumulativeBytesAllocatedInNonPerm(long cumulativeBytesAllocatedInNonPerm) {
        this.cumulativeBytesAllocatedInNonPerm += cumulativeBytesAllocatedInNonPerm;
    }

    protected void addCumulativeBytesFreedInNonPerm(long cumulativeBytesFreedInNonPerm) {
        this.cumulativeBytesFreedInNonPerm += cumulativeBytesFreedInNonPerm;
    }

    @Override
    public GcCause getCause() {
        return cause;
    }

    @Override
    public boolean isForcedSoftRefClear(){
        return forcedSoftRefClear;
    }

    @Override
    public GcType getGcType() {
        return gcType;
    }

    @Override
    public long getNrOfArrayClassesAfterGc() {
        return nrOfArrayClassesAfterGc;
    }

    @Override
    public long getNrOfArrayClassesBeforeGc() {
        return nrOfArrayClassesBeforeGc;
    }

    @Override
    public long getNrOfNonArrayClassesAfterGc() {
        return nrOfNonArrayClassesAfterGc;
    }

    @Override
    public long getNrOfNonArrayClassesBeforeGc() {
        return nrOfNonArrayClassesBeforeGc;
    }

    @Override
    public long getAllocationGoal(){
        return allocationGoal;
    }

    @Override
    public long getCpuTime() {
        return cpuTime;
    }

    @Override
    public long getDuration() {
        return duration;
    }

    @Override
    public boolean isFullGc(){
        return fullGc;
    }

    @Override
    public long getGcNr(){
        return gcNr;
    }
    @Override
    public long getPageFaults(){
        return pageFaults;
    }
    @Override
    public long getMajorPageFaults(){
        return majorPageFaults;
    }
    @Override
    public long getMinorPageFaults(){
        return minorPageFaults;
    }

    @Override
    public long getTimestamp() {
        return timestamp;
    }

    /**
     * Prints five lines: used before and after, bytes freed, and committed before and after, each
     * with percentages computed in double. Example: used 300, committed 400 and capacity 1000
     * print 75.00% of committed and 30.00% of the maximum. A zero divisor yields Infinity or NaN
     * instead of throwing.
     */
    private void printSpace(ProfilingPrintStream stream,String heapName, String maxHeapName, long usedBeforeGc, long usedAfterGc, long committedBeforeGc, long committedAfterGc, long capacity) {
        stream.formatln("%-40s: %*B, %.2f%% of committed, %.2f%% of %s","Used in "+heapName+" before GC" , usedBeforeGc,
                100d * usedBeforeGc/committedBeforeGc,
                100d * usedBeforeGc/capacity,
                maxHeapName);
        stream.formatln("%-40s: %*B, %.2f%% of committed, %.2f%% of %s","Used in "+heapName+" after GC", usedAfterGc,
                100d * usedAfterGc/committedAfterGc,
                100d * usedAfterGc/capacity,
                maxHeapName);

        // Negative when usage grew during the GC; it is printed as is.
        long freedBytes = usedBeforeGc - usedAfterGc;
        stream.formatln("%-40s: %*B, %.2f%% of %s","Bytes freed in " + heapName, freedBytes, 
                (100d * freedBytes/capacity),
                maxHeapName);
        
        stream.formatln("%-40s: %*B, %.2f%% of %s","Committed in " + heapName + " before GC", committedBeforeGc,
                100d * committedBeforeGc/capacity,
                maxHeapName);
        stream.formatln("%-40s: %*B, %.2f%% of %s","Committed in " + heapName + " after GC", committedAfterGc,
                100d * committedAfterGc/capacity,
                maxHeapName);
        
    }

    @Override
    public void print(ProfilingPrintStream stream) {
        stream.printlnPacketHeader(this);
        if(GcStatisticTraceLevel.getCurrentLevel() == GcStatisticTraceLevel.SHORT) {
            // Durations are divided by 1000 for display in milliseconds. Sizes are turned into
            // text by DataFormatter.
            stream.formatln("[GC: type=%s|duration=%.2f ms|cpu time=%.2f ms|heap before=%s|heap after=%s|perm before=%s|perm after=%s]",
                    fullGc?"full":"partial",duration / 1000d,cpuTime / 1000d,
                    DataFormatter.getNrOfBytesText(bytesInNonPermBeforeGc),
                    DataFormatter.getNrOfBytesText(bytesInNonPermAfterGc),
                    DataFormatter.getNrOfBytesText(bytesInPermBeforeGc),
                    DataFormatter.getNrOfBytesText(bytesInPermAfterGc));
        } else {
            stream.println("GC Statistic:");
            stream.println("GC Nr.                                  : " + gcNr);
            stream.println("GC started                              : " + new Date(timestamp));
            stream.println("Nr. of full GCs                         : " + nrOfFullGcs);
            stream.println("GC algorithm                            : " + gcType.getDescription());
            stream.println("Reason                                  : " + cause.getDescription());
            stream.println("Type                                    : " + (fullGc?"full":"partial"));
            stream.println("Forced clearing of SoftRefs             : " + (forcedSoftRefClear?"yes":"no"));
            stream.formatln("Duration                                : %.2f ms",duration/ 1000d);
            stream.formatln("Cumulative duration                     : %.2f ms",cumulativeDuration/ 1000d);
            stream.formatln("CPU time                                : %.2f ms",cpuTime/ 1000d);
            stream.formatln("Cumulative CPU time                     : %.2f ms",cumulativeCpuTime/ 1000d);
            stream.println("Page faults                             : " + pageFaults);
            stream.println("Cumulative Page faults                  : " + cumulativePageFaults);
            stream.println("Major page faults                       : " + majorPageFaults);
            stream.println("Cumulative Major page faults            : " + cumulativeMajorPageFaults);
            stream.println("Minor page faults                       : " + minorPageFaults);
            stream.println("Cumulative Minor page faults            : " + cumulativeMinorPageFaults);
            if(allocationGoal > 0)
                stream.formatln("Allocation goal                         : %*B",allocationGoal);
            else
                stream.println("Allocation goal                         : none");
            // The heap capacity used for the percentages is the young maximum plus the old
            // maximum, the same sum getMaxNonPermGenSize returns.
            printSpace(stream,"Java heap", "Java heap max (max young + max old)",
                    bytesInNonPermBeforeGc,
                    bytesInNonPermAfterGc,
                    committedBytesInNonPermBeforeGc,
                    committedBytesInNonPermAfterGc,
                    maxYoungGenSize + maxOldGenSize);
            // Positive when committed heap shrank during the GC, and negative when it grew.
            long freedCommittedNonPerm = committedBytesInNonPermBeforeGc-committedBytesInNonPermAfterGc;
            stream.formatln("Bytes decommitted in Java heap          : %*B",freedCommittedNonPerm);

            // At FULL the perm generation is printed further down instead, together with its
            // maximum, so it appears exactly once at each detailed level.
            if (GcStatisticTraceLevel.getCurrentLevel() != GcStatisticTraceLevel.FULL) {
                printSpace(stream, "perm gen", "perm gen max", bytesInPermBeforeGc, bytesInPermAfterGc, committedBytesInPermBeforeGc, committedBytesInPermAfterGc, maxPermGenSize);
            }

            // The total of both class kinds before the GC minus the total after. Example: 1020 +
            // 300 before and 1015 + 298 after gives 7.
            long unloadedClasses = nrOfNonArrayClassesBeforeGc
                    + nrOfArrayClassesBeforeGc - (nrOfNonArrayClassesAfterGc + nrOfArrayClassesAfterGc);
                stream.println("Nr. of unloaded classes                 : "+unloadedClasses);
            if (GcStatisticTraceLevel.getCurrentLevel() == GcStatisticTraceLevel.FULL) {
                stream.println("Nr. of non array classes before GC      : " + nrOfNonArrayClassesBeforeGc);
                stream.println("Nr. of non array classes after GC       : " + nrOfNonArrayClassesAfterGc);
                stream.println("Nr. of array classes before GC          : " + nrOfArrayClassesBeforeGc);
                stream.println("Nr. of array classes after GC           : " + nrOfArrayClassesAfterGc);
                stream.println("Cumulative unloaded non-array classes   : " + cumulativeNrOfUnloadedNonArrayClasses);
                stream.println("Cumulative unloaded array classes       : " + cumulativeNrOfUnloadedArrayClasses);
                printSpace(stream,"eden", "young gen max",
                        bytesInEdenBeforeGc,
                        bytesInEdenAfterGc,
                        committedBytesInEdenBeforeGc,
                        committedBytesInEdenAfterGc,
                        maxYoungGenSize);
                // The percentage is relative to used eden, not committed eden. An empty eden
                // yields Infinity or NaN.
                stream.formatln("TLAB waste in eden space before GC      : %*B, %.2f%% of used in eden",bytesWastedByTLABsBeforeGc, (100d * bytesWastedByTLABsBeforeGc)/ bytesInEdenBeforeGc );
                printSpace(stream,"'from' space", "young gen max", 
                        bytesInFromBeforeGc,
                        bytesInFromAfterGc,
                        committedBytesInFromBeforeGc,
                        committedBytesInFromAfterGc,
                        maxYoungGenSize);
                printSpace(stream,"'to' space", "young gen max", 
                        bytesInToBeforeGc,
                        bytesInToAfterGc,
                        committedBytesInToBeforeGc,
                        committedBytesInToAfterGc,
                        maxYoungGenSize);
                stream.formatln("Max in young gen                        : %*B",maxYoungGenSize);
                // Young usage is summed from the three spaces, while the committed values come
                // from the separately stored young totals.
                printSpace(stream,"young gen", "young gen max", 
                        (bytesInToBeforeGc + bytesInFromBeforeGc + bytesInEdenBeforeGc),
                        (bytesInToAfterGc + bytesInFromAfterGc + bytesInEdenAfterGc),
                        committedBytesInYoungBeforeGc,
                        committedBytesInYoungAfterGc,
                        maxYoungGenSize);
                stream.println("Tenuring threshold                      : " + tenuringThreshold);

                stream.formatln("Max in old gen                          : %*B",maxOldGenSize);
                printSpace(stream,"old gen", "old gen max", 
                        bytesInOldBeforeGc,
                        bytesInOldAfterGc,
                        committedBytesInOldBeforeGc,
                        committedBytesInOldAfterGc,
                        maxOldGenSize);

                stream.formatln("Max in perm gen                         : %*B",maxPermGenSize);
                printSpace(stream,"perm gen", "perm gen max",
                        bytesInPermBeforeGc,
                        bytesInPermAfterGc,
                        committedBytesInPermBeforeGc,
                        committedBytesInPermAfterGc,
                        maxPermGenSize);

                // Positive only when a subclass has read class-space data, or when readClassSpace
                // copied a positive perm maximum.
                if (maxClassSpaceSize > 0) {
                    stream.formatln("Max in class metaspace                  : %*B",maxClassSpaceSize);
                    printSpace(stream,"class space", "class space max",
                            bytesInClassSpaceBeforeGc,
                            bytesInClassSpaceAfterGc,
                            committedBytesInClassSpaceBeforeGc,
                            committedBytesInClassSpaceAfterGc,
                            maxClassSpaceSize);
                }

                stream.formatln("Bytes allocated in non-perm until now   : %*B",cumulativeBytesAllocatedInNonPerm);
                stream.formatln("Bytes freed in non-perm until now       : %*B",cumulativeBytesFreedInNonPerm);

                stream.formatln("Bytes allocated in perm until now       : %*B",cumulativeBytesAllocatedInPerm);
                stream.formatln("Bytes freed in perm until now           : %*B",cumulativeBytesFreedInPerm);

                stream.println("Nr. of soft refs cleared until now      : " + clearedSoftRefsSum);
                stream.println("Nr. of soft refs enqueued until now     : " + enqueuedSoftRefsSum);
                stream.println("Nr. of weak refs cleared until now      : " + clearedWeakRefsSum);
                stream.println("Nr. of weak refs enqueued until now     : " + enqueuedWeakRefsSum);
                stream.println("Nr. of final refs enqueued until now    : " + enqueuedFinalRefsSum);
                stream.println("Nr. of phantom refs enqueued until now  : " + enqueuedPhantomRefsSum);
            }
        }

    }

    /**
     * Prints nothing at SHORT and only a blank line at MEDIUM or below. Above MEDIUM it lists
     * every event with a 1-based number, delegating the details to each event.
     */
    protected void printEvents(ProfilingPrintStream stream) {
        int level = GcStatisticTraceLevel.getCurrentLevel().getLevel();
        if (level!=GcStatisticTraceLevel.SHORT.getLevel()) {
            stream.println();
            if (level > GcStatisticTraceLevel.MEDIUM.getLevel()) {
                stream.println("Nr. of GC events                        : " + nrOfEvents);
                stream.println();
                for (int i=0; i<nrOfEvents; ++i) {
                    stream.println("GC event nr.                            : " + (i+1));
                    gcEvents[i].print(stream);
                    stream.println();
                }
            }
        }
    }

    @Override
    public long getBytesInEdenAfterGc() {
        return bytesInEdenAfterGc;
    }

    @Override
    public long getBytesInEdenBeforeGc() {
        return bytesInEdenBeforeGc;
    }

    @Override
    public long getBytesInFromAfterGc() {
        return bytesInFromAfterGc;
    }

    @Override
    public long getBytesInFromBeforeGc() {
        return bytesInFromBeforeGc;
    }

    @Override
    public long getBytesInOldAfterGc() {
        return bytesInOldAfterGc;
    }

    @Override
    public long getBytesInOldBeforeGc() {
        return bytesInOldBeforeGc;
    }

    @Override
    public long getBytesInToAfterGc() {
        return bytesInToAfterGc;
    }

    @Override
    public long getBytesInToBeforeGc() {
        return bytesInToBeforeGc;
    }

    @Override
    public long getBytesInNonPermAfterGc() {
        return bytesInNonPermAfterGc;
    }

    @Override
    public long getBytesInNonPermBeforeGc() {
        return bytesInNonPermBeforeGc;
    }

    @Override
    public long getBytesInPermAfterGc() {
        return bytesInPermAfterGc;
    }

    @Override
    public long getBytesInPermBeforeGc() {
        return bytesInPermBeforeGc;
    }

    @Override
    public long getBytesInClassSpaceAfterGc() {
        return bytesInClassSpaceAfterGc;
    }

    @Override
    public long getBytesInClassSpaceBeforeGc() {
        return bytesInClassSpaceBeforeGc;
    }

    /**
     * Not stored; the sum of eden, to and from usage after the GC.
     */
    @Override
    public long getBytesInYoungAfterGc() {
        return bytesInEdenAfterGc + bytesInToAfterGc + bytesInFromAfterGc;
    }

    /**
     * The sum of the three young spaces before the GC, computed the same way as the after value.
     */
    @Override
    public long getBytesInYoungBeforeGc() {
        return bytesInEdenBeforeGc + bytesInToBeforeGc + bytesInFromBeforeGc;
    }

    @Override
    public long getCommittedBytesInEdenAfterGc() {
        return committedBytesInEdenAfterGc;
    }

    @Override
    public long getCommittedBytesInEdenBeforeGc() {
        return committedBytesInEdenBeforeGc;
    }

    @Override
    public long getBytesWastedByTLABsBeforeGc() {
        return bytesWastedByTLABsBeforeGc;
    }

    @Override
    public long getCommittedBytesInFromAfterGc() {
        return committedBytesInFromAfterGc;
    }

    @Override
    public long getCommittedBytesInFromBeforeGc() {
        return committedBytesInFromBeforeGc;
    }

    @Override
    public long getCommittedBytesInOldAfterGc() {
        return committedBytesInOldAfterGc;
    }

    @Override
    public long getCommittedBytesInOldBeforeGc() {
        return committedBytesInOldBeforeGc;
    }

    @Override
    public long getCommittedBytesInToAfterGc() {
        return committedBytesInToAfterGc;
    }

    @Override
    public long getCommittedBytesInToBeforeGc() {
        return committedBytesInToBeforeGc;
    }

    @Override
    public long getCommittedBytesInYoungAfterGc() {
        return committedBytesInYoungAfterGc;
    }

    @Override
    public long getCommittedBytesInYoungBeforeGc() {
        return committedBytesInYoungBeforeGc;
    }

    @Override
    public long getCommittedBytesInNonPermAfterGc() {
        return committedBytesInNonPermAfterGc;
    }

    @Override
    public long getCommittedBytesInNonPermBeforeGc() {
        return committedBytesInNonPermBeforeGc;
    }

    @Override
    public long getCommittedBytesInPermAfterGc() {
        return committedBytesInPermAfterGc;
    }

    @Override
    public long getCommittedBytesInPermBeforeGc() {
        return committedBytesInPermBeforeGc;
    }

    @Override
    public long getCommittedBytesInClassSpaceAfterGc() {
        return committedBytesInClassSpaceAfterGc;
    }

    @Override
    public long getCommittedBytesInClassSpaceBeforeGc() {
        return committedBytesInClassSpaceBeforeGc;
    }

    @Override
    public long getMaxOldGenSize() {
        return maxOldGenSize;
    }

    @Override
    public long getMaxPermGenSize() {
        return maxPermGenSize;
    }

    @Override
    public long getMaxClassSpaceSize() {
        return maxClassSpaceSize;
    }

    /**
     * The sum of the young and old maximums; there is no separate stored field.
     */
    @Override
    public long getMaxNonPermGenSize() {
        return maxOldGenSize+maxYoungGenSize;
    }

    @Override
    public long getMaxYoungGenSize() {
        return maxYoungGenSize;
    }

    @Override
    public int getNrOfEvents(){
        return nrOfEvents;
    }

    /**
     * Returns the internal array itself, so changes a caller makes to it are visible in this
     * statistic.
     */
    @Override
    public GcEventBase[] getEvents() {
        return gcEvents;
    }

    @Override
    public long getNrOfFullGcs(){
        return nrOfFullGcs;
    }

    @Override
    public int getTenuringThreshold() {
        return tenuringThreshold;
    }

    @Override
    public long getCumulativeDuration() {
        return cumulativeDuration;
    }

    @Override
    public long getCumulativeCpuTime() {
        return cumulativeCpuTime;
    }

    @Override
    public long getCumulativePageFaults() {
        return cumulativePageFaults;
    }

    @Override
    public long getCumulativeMajorPageFaults() {
        return cumulativeMajorPageFaults;
    }

    @Override
    public long getCumulativeMinorPageFaults() {
        return cumulativeMinorPageFaults;
    }

    @Override
    public long getCumulativeNrOfUnloadedNonArrayClasses() {
        return cumulativeNrOfUnloadedNonArrayClasses;
    }

    @Override
    public long getCumulativeNrOfUnloadedArrayClasses() {
        return cumulativeNrOfUnloadedArrayClasses;
    }

    @Override
    public long getCumulativeBytesAllocatedInPerm() {
        return cumulativeBytesAllocatedInPerm;
    }

    @Override
    public long getCumulativeBytesFreedInPerm() {
        return cumulativeBytesFreedInPerm;
    }

    @Override
    public long getCumulativeBytesAllocatedInNonPerm() {
        return cumulativeBytesAllocatedInNonPerm;
    }

    @Override
    public long getCumulativeBytesFreedInNonPerm() {
        return cumulativeBytesFreedInNonPerm;
    }

    @Override
    public long getClearedSoftRefsSum() {
        return clearedSoftRefsSum;
    }

    @Override
    public long getEnqueuedSoftRefsSum() {
        return enqueuedSoftRefsSum;
    }

    @Override
    public long getClearedWeakRefsSum() {
        return clearedWeakRefsSum;
    }

    @Override
    public long getEnqueuedWeakRefsSum() {
        return enqueuedWeakRefsSum;
    }

    @Override
    public long getEnqueuedFinalRefsSum() {
        return enqueuedFinalRefsSum;
    }

    @Override
    public long getEnqueuedPhantomRefsSum() {
        return enqueuedPhantomRefsSum;
    }

    @Override
    public void write(PacketResourceWriter resourceWriter)throws IOException {
        resourceWriter.writeInt8(GcCause.get(cause));
        resourceWriter.writeBoolean(fullGc);
        resourceWriter.writeBoolean(forcedSoftRefClear);
        resourceWriter.writeInt64(gcNr);
        resourceWriter.writeInt64(nrOfFullGcs);
        resourceWriter.writeInt64(timestamp);
        resourceWriter.writeInt64(duration);
        resourceWriter.writeInt64(cpuTime);
        resourceWriter.writeInt64(pageFaults);
        resourceWriter.writeInt64(majorPageFaults);
        resourceWriter.writeInt64(minorPageFaults);
        resourceWriter.writeInt64(allocationGoal);
        resourceWriter.writeInt64(nrOfNonArrayClassesBeforeGc);
        resourceWriter.writeInt64(nrOfArrayClassesBeforeGc);
        resourceWriter.writeInt64(nrOfNonArrayClassesAfterGc);
        resourceWriter.writeInt64(nrOfArrayClassesAfterGc);
        resourceWriter.writeInt64(bytesInNonPermBeforeGc);
        resourceWriter.writeInt64(bytesInNonPermAfterGc);
        resourceWriter.writeInt64(bytesInPermBeforeGc);
        resourceWriter.writeInt64(bytesInPermAfterGc);
        resourceWriter.writeInt64(committedBytesInNonPermBeforeGc);
        resourceWriter.writeInt64(committedBytesInNonPermAfterGc);
        resourceWriter.writeInt64(committedBytesInPermBeforeGc);
        resourceWriter.writeInt64(committedBytesInPermAfterGc);
        resourceWriter.writeInt64(maxPermGenSize);

        resourceWriter.writeInt64(bytesInEdenBeforeGc);
        resourceWriter.writeInt64(bytesInEdenAfterGc);
        resourceWriter.writeInt64(committedBytesInEdenBeforeGc);
        resourceWriter.writeInt64(committedBytesInEdenAfterGc);
        resourceWriter.writeInt64(bytesWastedByTLABsBeforeGc);

        resourceWriter.writeInt64(bytesInFromBeforeGc);
        resourceWriter.writeInt64(bytesInFromAfterGc);
        resourceWriter.writeInt64(committedBytesInFromBeforeGc);
        resourceWriter.writeInt64(committedBytesInFromAfterGc);

        resourceWriter.writeInt64(bytesInToBeforeGc);
        resourceWriter.writeInt64(bytesInToAfterGc);
        resourceWriter.writeInt64(committedBytesInToBeforeGc);
        resourceWriter.writeInt64(committedBytesInToAfterGc);

        resourceWriter.writeInt64(committedBytesInYoungBeforeGc);
        resourceWriter.writeInt64(committedBytesInYoungAfterGc);
        resourceWriter.writeInt64(maxYoungGenSize);

        resourceWriter.writeInt64(bytesInOldBeforeGc);
        resourceWriter.writeInt64(bytesInOldAfterGc);
        resourceWriter.writeInt64(committedBytesInOldBeforeGc);
        resourceWriter.writeInt64(committedBytesInOldAfterGc);
        resourceWriter.writeInt64(maxOldGenSize);

        resourceWriter.writeInt32(tenuringThreshold);

        resourceWriter.writeInt64(cumulativeDuration);
        resourceWriter.writeInt64(cumulativeCpuTime);
        resourceWriter.writeInt64(cumulativePageFaults);
        resourceWriter.writeInt64(cumulativeMajorPageFaults);
        resourceWriter.writeInt64(cumulativeMinorPageFaults);
        resourceWriter.writeInt64(cumulativeNrOfUnloadedNonArrayClasses);
        resourceWriter.writeInt64(cumulativeNrOfUnloadedArrayClasses);
        resourceWriter.writeInt64(cumulativeBytesAllocatedInPerm);
        resourceWriter.writeInt64(cumulativeBytesFreedInPerm);
        resourceWriter.writeInt64(cumulativeBytesAllocatedInNonPerm);
        resourceWriter.writeInt64(cumulativeBytesFreedInNonPerm);
        resourceWriter.writeInt64(clearedSoftRefsSum);
        resourceWriter.writeInt64(enqueuedSoftRefsSum);
        resourceWriter.writeInt64(clearedWeakRefsSum);
        resourceWriter.writeInt64(enqueuedWeakRefsSum);
        resourceWriter.writeInt64(enqueuedFinalRefsSum);
        resourceWriter.writeInt64(enqueuedPhantomRefsSum);
        resourceWriter.writeBoolean(exact);

        // The count comes first. For each event the type code is narrowed to int16 and followed by
        // the event's own data from writeInternal. The reader expects an int32 length and the
        // bytes at that point.
        resourceWriter.writeInt32(nrOfEvents);
        for (int i=0; i<nrOfEvents; ++i) {
            resourceWriter.writeInt16((short)gcEventTypes[i]);
            gcEvents[i].writeInternal(resourceWriter);
        }
    }

    /**
     * Order: committed before and after, used before and after, maximum. This matches the flat
     * readClassSpace overload.
     */
    protected void writeClassSpace(PacketResourceWriter resourceWriter)throws IOException {
        resourceWriter.writeInt64(committedBytesInClassSpaceBeforeGc);
        resourceWriter.writeInt64(committedBytesInClassSpaceAfterGc);

        resourceWriter.writeInt64(bytesInClassSpaceBeforeGc);
        resourceWriter.writeInt64(bytesInClassSpaceAfterGc);

        resourceWriter.writeInt64(maxClassSpaceSize);
    }

    /**
     * Reads class space only if the history reports a positive class-space maximum; otherwise it
     * copies the perm maximum. Each value is read only while the reader has more data and is zero
     * otherwise. Committed values use the history's maximum as their base and must be decoded
     * before the used values that depend on them.
     */
    protected void readClassSpace(ResourceReader resourceReader, MappingInformation mapInfo) throws IOException {
        GCHistoryInitialValues initialValues = mapInfo.getGcHistoryInitialValues();
        if(initialValues.getMaxClassSpaceSize() > 0) {
            committedBytesInClassSpaceBeforeGc = resourceReader.hasNext()?resourceReader.readInt64InvPercentage(initialValues.getMaxClassSpaceSize(), exact):0;
            committedBytesInClassSpaceAfterGc = resourceReader.hasNext()?resourceReader.readInt64InvPercentage(initialValues.getMaxClassSpaceSize(), exact):0;
            bytesInClassSpaceBeforeGc = resourceReader.hasNext()?resourceReader.readInt64Percentage(committedBytesInClassSpaceBeforeGc, exact):0;
            bytesInClassSpaceAfterGc  = resourceReader.hasNext()?resourceReader.readInt64Percentage(committedBytesInClassSpaceAfterGc, exact):0;
            maxClassSpaceSize = resourceReader.hasNext()?resourceReader.readInt64InvPercentage(initialValues.getMaxClassSpaceSize(), exact):0;
        } else {
            maxClassSpaceSize = maxPermGenSize;
        }
    }

    /**
     * Each value is read only if at least eight bytes remain. A missing maximum falls back to the
     * perm maximum, and any other missing value becomes 0. The int parameter only selects this
     * overload.
     */
    protected void readClassSpace(ResourceReader resourceReader, MappingInformation mapInfo, int uncompressedData) throws IOException {
        committedBytesInClassSpaceBeforeGc = resourceReader.hasNext(8 /*sizeof(int64)*/)?resourceReader.readInt64():0;
        committedBytesInClassSpaceAfterGc = resourceReader.hasNext(8 /*sizeof(int64)*/)?resourceReader.readInt64():0;
        bytesInClassSpaceBeforeGc = resourceReader.hasNext(8 /*sizeof(int64)*/)?resourceReader.readInt64():0;
        bytesInClassSpaceAfterGc  = resourceReader.hasNext(8 /*sizeof(int64)*/)?resourceReader.readInt64():0;
        maxClassSpaceSize = resourceReader.hasNext(8 /*sizeof(int64)*/)?resourceReader.readInt64():maxPermGenSize;
    }

    public final boolean isExact(){
        return exact;
    }

    @Override
    public long getMaxStopTheWorldDuration() {
        return duration;
    }

    @Override
    public long getMillisSinceLastConcGC() {
        return millisSinceLastConcGC;
    }

    @Override
    public long getLastEventEndTimeStamp() {
        GcEventBase[] events = getEvents();
        if(events.length == 0) {
            return getTimestamp();
        }

        GcEventBase lastEvent = events[events.length-1];
        long timeStamp = lastEvent.getTimestamp();

        if(lastEvent instanceof GcDurationEventBase) {
            timeStamp += ((GcDurationEventBase)lastEvent).getDuration()/1000;
        }

        return timeStamp;
    }

    public boolean gcNrValid() {
    	return gcNrIsValid;
    }
    
    /**
     * True for compact packets decoded before any key packet has been seen. Flat packets always
     * return false.
     */
    public static boolean skipGcStatistic(GcStatisticImpl gcStatistic){
        return !gcStatistic.gcNrIsValid;
    }

    /**
     * The statistic version stored at construction. Together with the subclass type, it decides
     * whether the cumulative perm and non-perm checks run.
     */
    public int ver() {
        return ver;
    }
}
