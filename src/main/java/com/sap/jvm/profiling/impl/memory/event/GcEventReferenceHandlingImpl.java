/*
 * Decodes one reference-processing GC event from a binary reader and prints it as a text report.
 * The constructor first reads the shared timestamp and duration data. It then reads a block of
 * boolean flags that marks which of the following counters and timings are zero, and so absent
 * from the stream, and reads each value in a fixed order through three small helpers that skip the
 * reader when a flag is set. Two trailing sections, the JNI weak reference counts and the
 * transition to the serial part, are read only while the reader still has data, and are zero
 * otherwise. All fields are final and fixed after construction; print and the getters only read
 * them.
 */
package com.sap.jvm.profiling.impl.memory.event;

import com.sap.jvm.profiling.core.ProfilingPrintStream;
import com.sap.jvm.profiling.core.event.SystemInfo;
import com.sap.jvm.profiling.impl.util.MappingInformation;
import com.sap.jvm.profiling.memory.event.GcEventReferenceHandling;
import com.sap.jvm.profiling.resource.ByteArrayBasicResourceReader;

import java.io.EOFException;
import java.io.IOException;

/**
 * Implements no getGcEventType, so each concrete subclass supplies its own event type, as the
 * partial reference handling event does.
 */
public abstract class GcEventReferenceHandlingImpl extends GcDurationEventBaseImpl implements GcEventReferenceHandling {

    private final int softReferencesFound;
    private final int softReferencesCleared;
    private final int softReferencesNotCleared;
    private final int softReferencesEnqueued;
    /**
     * Read with the 32-bit compressed reader but held as a long; print shows it with a ms suffix.
     */
    private final long softReferenceMaxLastUsedTime;
    
    private final int weakReferencesFound;
    private final int weakReferencesCleared;
    private final int weakReferencesEnqueued;
    
    private final int phantomReferencesFound;
    private final int phantomReferencesEnqueued;
    
    private final int finalReferencesFound;
    private final int finalReferencesEnqueued;
    
    /**
     * Counts of each reference kind newly found alive during the soft reference phase; the next
     * two groups hold the same counts for the phantom and final phases.
     */
    private final int softReferencesFoundInSoftReferenceHandling;
    private final int weakReferencesFoundInSoftReferenceHandling;
    private final int finalReferencesFoundInSoftReferenceHandling;
    private final int phantomReferencesFoundInSoftReferenceHandling;

    private final int softReferencesFoundInPhantomReferenceHandling;
    private final int weakReferencesFoundInPhantomReferenceHandling;
    private final int finalReferencesFoundInPhantomReferenceHandling;
    private final int phantomReferencesFoundInPhantomReferenceHandling;
    
    private final int softReferencesFoundInFinalReferenceHandling;
    private final int weakReferencesFoundInFinalReferenceHandling;
    private final int finalReferencesFoundInFinalReferenceHandling;
    private final int phantomReferencesFoundInFinalReferenceHandling;
    
    private final int softReferencesFoundInPreprocessing;
    private final int deadSoftReferencesFoundInPreprocessing;
    private final int softReferencesResurrectedInPreprocessing;

    /**
     * Timings are stored in thousandths of the unit that print shows as ms: print divides by 1000,
     * so a stored 2500 appears as 2.50 ms.
     */
    private final long softReferenceHandlingDuration;
    private final long softReferenceHandlingCpuTime;
    private final long weakReferenceHandlingDuration;
    private final long weakReferenceHandlingCpuTime;
    private final long finalReferenceHandlingDuration;
    private final long finalReferenceHandlingCpuTime;
    private final long phantomReferenceHandlingDuration;
    private final long phantomReferenceHandlingCpuTime;
    private final long jniWeakReferenceHandlingDuration;
    private final long jniWeakReferenceHandlingCpuTime;
    
    private final int softReferencesResurrectedByPolicy;
    
    /**
     * Zero unless the optional JNI section was present and read before the data ended.
     */
    private final long jniWeakRefAlive;
    private final long jniWeakRefDead;

    /**
     * Zero unless the second optional section, which has its own flag array, was present.
     */
    private final long transitionToSingleThreadingDuration;
    private final long transitionToSingleThreadingCpuTime;

    public GcEventReferenceHandlingImpl(ByteArrayBasicResourceReader reader, MappingInformation mapInfo, GcStatisticImpl statistic) throws IOException {
        super(reader, mapInfo, statistic);
        // These base reads run before the flag block. Each later statement takes the next value
        // from the same reader, so the statement order here is the record layout and must match
        // what was written.
        readTimestamp(reader, mapInfo, statistic);
        readDurationsAndPageFaults(reader, mapInfo, statistic);

        final boolean exact = statistic.isExact();
        
        // One flag per value read below; a true flag means the value is zero and was not written,
        // so nothing is read for it. There are 40 slots: 38 for the fixed values, then up to two
        // for the JNI section.
        boolean[] zeroBitmap = new boolean[40];
        int dstStart = 0;
        // The flags arrive as five consecutive boolean arrays joined end to end. If their total
        // length exceeds 40, arraycopy throws IndexOutOfBoundsException; slots they leave unfilled
        // stay false, so those values are read from the stream.
        for(int i = 0; i < 5; i++) {
            boolean[] tmpBitmap = reader.readBooleanArray();
            System.arraycopy(tmpBitmap, 0, zeroBitmap, dstStart, tmpBitmap.length);
            dstStart += tmpBitmap.length;
        }
        
        // index moves through the flags in step with the reads. Each value uses exactly one flag,
        // so inserting or removing a read shifts every later pairing.
        int index = 0;

        softReferencesFound = readCompressedInt32(reader, zeroBitmap[index++]);
        softReferencesCleared = readCompressedInt32(reader, zeroBitmap[index++]);
        softReferencesNotCleared = readCompressedInt32(reader, zeroBitmap[index++]);
        softReferencesEnqueued = readCompressedInt32(reader, zeroBitmap[index++]);
        
        weakReferencesFound = readCompressedInt32(reader, zeroBitmap[index++]);
        weakReferencesCleared = readCompressedInt32(reader, zeroBitmap[index++]);
        weakReferencesEnqueued = readCompressedInt32(reader, zeroBitmap[index++]);
        
        phantomReferencesFound = readCompressedInt32(reader, zeroBitmap[index++]);
        phantomReferencesEnqueued = readCompressedInt32(reader, zeroBitmap[index++]);
        
        finalReferencesFound = readCompressedInt32(reader, zeroBitmap[index++]);
        finalReferencesEnqueued = readCompressedInt32(reader, zeroBitmap[index++]);
        
        softReferenceMaxLastUsedTime = readCompressedInt32(reader, zeroBitmap[index++]);
        
        softReferencesFoundInSoftReferenceHandling = readCompressedInt32(reader, zeroBitmap[index++]);
        weakReferencesFoundInSoftReferenceHandling = readCompressedInt32(reader, zeroBitmap[index++]);
        finalReferencesFoundInSoftReferenceHandling = readCompressedInt32(reader, zeroBitmap[index++]);
        phantomReferencesFoundInSoftReferenceHandling = readCompressedInt32(reader, zeroBitmap[index++]);
        
        softReferencesFoundInPhantomReferenceHandling = readCompressedInt32(reader, zeroBitmap[index++]);
        weakReferencesFoundInPhantomReferenceHandling = readCompressedInt32(reader, zeroBitmap[index++]);
        finalReferencesFoundInPhantomReferenceHandling = readCompressedInt32(reader, zeroBitmap[index++]);
        phantomReferencesFoundInPhantomReferenceHandling = readCompressedInt32(reader, zeroBitmap[index++]);
        
        softReferencesFoundInFinalReferenceHandling = readCompressedInt32(reader, zeroBitmap[index++]);
        weakReferencesFoundInFinalReferenceHandling = readCompressedInt32(reader, zeroBitmap[index++]);
        finalReferencesFoundInFinalReferenceHandling = readCompressedInt32(reader, zeroBitmap[index++]);
        phantomReferencesFoundInFinalReferenceHandling = readCompressedInt32(reader, zeroBitmap[index++]);
        
        softReferencesFoundInPreprocessing = readCompressedInt32(reader, zeroBitmap[index++]);
        deadSoftReferencesFoundInPreprocessing = readCompressedInt32(reader, zeroBitmap[index++]);
        softReferencesResurrectedInPreprocessing = readCompressedInt32(reader, zeroBitmap[index++]);

        // Ten timings, each decoded with scale 1000 and the statistic's exactness flag; see the
        // field comment for the unit.
        softReferenceHandlingDuration = readScaledInt32(reader, zeroBitmap[index++], 1000L, exact);
        softReferenceHandlingCpuTime = readScaledInt32(reader, zeroBitmap[index++], 1000L, exact);
        weakReferenceHandlingDuration = readScaledInt32(reader, zeroBitmap[index++], 1000L, exact);
        weakReferenceHandlingCpuTime = readScaledInt32(reader, zeroBitmap[index++], 1000L, exact);
        finalReferenceHandlingDuration = readScaledInt32(reader, zeroBitmap[index++], 1000L, exact);
        finalReferenceHandlingCpuTime = readScaledInt32(reader, zeroBitmap[index++], 1000L, exact);
        phantomReferenceHandlingDuration = readScaledInt32(reader, zeroBitmap[index++], 1000L, exact);
        phantomReferenceHandlingCpuTime = readScaledInt32(reader, zeroBitmap[index++], 1000L, exact);
        jniWeakReferenceHandlingDuration = readScaledInt32(reader, zeroBitmap[index++], 1000L, exact);
        jniWeakReferenceHandlingCpuTime = readScaledInt32(reader, zeroBitmap[index++], 1000L, exact);
        
        // This is the 38th fixed value, which leaves index at 38 for the optional JNI section.
        softReferencesResurrectedByPolicy = readCompressedInt32(reader, zeroBitmap[index++]);
        
        long tmpJniWeakRefAlive = 0;
        long tmpJniWeakRefDead = 0;
        
        // Data may end here; both JNI counts then stay zero.
        if(reader.hasNext()) {
            final SystemInfo systemInfo = mapInfo.getSession().getSystemInfo();
            
            boolean isZero = false;
            
            // The alive count has its own flag only when the session reports the advanced
            // capability. Then alive uses flag 38 and dead uses flag 39. Without the capability,
            // or with no system info, alive is always read and dead uses flag 38.
            if(systemInfo != null && systemInfo.supportsReallyAdvancedReferenceHandling()) {
                isZero = zeroBitmap[index++];
            }
            
            // If the stream ends inside this section, values already read are kept: an alive count
            // read before the EOF survives, while the dead count stays zero. The assert runs only
            // with assertions enabled, and it checks that an early end happens only without the
            // advanced capability.
            try {
                tmpJniWeakRefAlive = readExpCompressedUint32(reader, isZero, exact);
                tmpJniWeakRefDead = readExpCompressedUint32(reader, zeroBitmap[index++], exact);
            } catch (EOFException e) {
                // Data may end early when advanced reference handling is not supported
                assert systemInfo == null || ! systemInfo.supportsReallyAdvancedReferenceHandling();
            }
        }

        // The final fields are assigned once, after the try. An assignment inside it would leave
        // them not definitely assigned on the catch path, which Java rejects for final fields.
        jniWeakRefAlive = tmpJniWeakRefAlive;
        jniWeakRefDead = tmpJniWeakRefDead;
        
        long tmpTransitionToSingleThreadingDuration = 0;
        long tmpTransitionToSingleThreadingCpuTime = 0;
        
        // A second, independent flag array comes before the two transition timings, so the flags
        // are replaced and index starts again at zero.
        if(reader.hasNext()) {
            zeroBitmap = reader.readBooleanArray();
            
            index = 0;
            
            try {
                // Same scale and unit as the other timings. An early end keeps the duration if it
                // was already read and leaves the CPU time at zero.
                tmpTransitionToSingleThreadingDuration = readScaledInt32(reader, zeroBitmap[index++], 1000L, exact);
                tmpTransitionToSingleThreadingCpuTime = readScaledInt32(reader, zeroBitmap[index++], 1000L, exact);
            } catch(EOFException e) {
                // Data may end early when advanced reference handling is not supported
                final SystemInfo systemInfo = mapInfo.getSession().getSystemInfo();
                assert systemInfo == null || ! systemInfo.supportsReallyAdvancedReferenceHandling();
            }
        }
        
        transitionToSingleThreadingDuration = tmpTransitionToSingleThreadingDuration;
        transitionToSingleThreadingCpuTime = tmpTransitionToSingleThreadingCpuTime;
    }

    /**
     * Returns 0 without touching the reader when the flag is set; otherwise it takes one
     * compressed value. The next two helpers follow the same pattern for their own encodings.
     */
    private int readCompressedInt32(ByteArrayBasicResourceReader reader, boolean isZero) throws IOException {
        return isZero ? 0 : reader.readCompressedInt32();
    }

    private long readExpCompressedUint32(ByteArrayBasicResourceReader reader, boolean isZero, boolean exact) throws IOException {
        return isZero ? 0 : reader.readExpCompressedUint32(exact);
    }

    /**
     * scale and exact go straight to the reader; every caller in this class passes 1000.
     */
    private long readScaledInt32(ByteArrayBasicResourceReader reader, boolean isZero, long scale, boolean exact) throws IOException {
        return isZero ? 0 : reader.readScaledInt32(scale, exact);
    }

    @Override
    public void print(ProfilingPrintStream stream) {
        // The parent's output comes first, then the counters, then the timings.
        super.print(stream);
        stream.println("Max last used time (ms) of SoftRefs     : " + softReferenceMaxLastUsedTime + " ms");
        stream.println("Nr. of SoftRefs found                   : " + softReferencesFound);
        // Print order differs from read order: this policy count is read last among the fixed
        // values but printed third.
        stream.println("Nr. of SoftRefs kept alive by policy    : " + softReferencesResurrectedByPolicy);
        stream.println("Nr. of dead SoftRefs cleared            : " + softReferencesCleared);
        stream.println("Nr. of dead SoftRefs not cleared        : " + softReferencesNotCleared);
        // Live soft references are derived, not stored: found minus cleared minus not cleared. For
        // example, 10 found, 3 cleared and 2 not cleared prints 5.
        stream.println("Nr. of live SoftRefs                    : " + (softReferencesFound - softReferencesCleared - softReferencesNotCleared));
        stream.println("Nr. of SoftRefs newly enqueued          : " + softReferencesEnqueued);
        stream.println("Nr. of new alive SoftRefs found         : " + softReferencesFoundInSoftReferenceHandling);
        stream.println("        during SoftRef handling");
        stream.println("Nr. of new alive WeakRefs found         : " + weakReferencesFoundInSoftReferenceHandling);
        stream.println("        during SoftRef handling");
        stream.println("Nr. of new alive FinalRefs found        : " + finalReferencesFoundInSoftReferenceHandling);
        stream.println("        during SoftRef handling");
        stream.println("Nr. of new alive PhantomRefs found      : " + phantomReferencesFoundInSoftReferenceHandling);
        stream.println("        during SoftRef handling");
        stream.println("Nr. of WeakRefs found                   : " + weakReferencesFound);
        stream.println("Nr. of dead WeakRefs                    : " + weakReferencesCleared);
        // Live weak references are found minus cleared; the live final and phantom counts below
        // are found minus enqueued.
        stream.println("Nr. of live WeakRefs                    : " + (weakReferencesFound - weakReferencesCleared));
        stream.println("Nr. of WeakRefs newly enqueued          : " + weakReferencesEnqueued);
        stream.println("Nr. of FinalRefs found                  : " + finalReferencesFound);
        stream.println("Nr. of live FinalRefs                   : " + (finalReferencesFound - finalReferencesEnqueued));
        stream.println("Nr. of FinalRefs newly enqueued         : " + finalReferencesEnqueued);
        stream.println("Nr. of new alive SoftRefs found         : " + softReferencesFoundInFinalReferenceHandling);
        stream.println("        during FinalRef handling");
        stream.println("Nr. of new alive WeakRefs found         : " + weakReferencesFoundInFinalReferenceHandling);
        stream.println("        during FinalRef handling");
        stream.println("Nr. of new alive FinalRefs found        : " + finalReferencesFoundInFinalReferenceHandling);
        stream.println("        during FinalRef handling");
        stream.println("Nr. of new alive PhantomRefs found      : " + phantomReferencesFoundInFinalReferenceHandling);
        stream.println("        during FinalRef handling");
        stream.println("Nr. of PhantomRefs found                : " + phantomReferencesFound);
        stream.println("Nr. of live PhantomRefs                 : " + (phantomReferencesFound - phantomReferencesEnqueued));
        stream.println("Nr. of PhantomRefs newly enqueued       : " + phantomReferencesEnqueued);
        stream.println("Nr. of new alive SoftRefs found         : " + softReferencesFoundInPhantomReferenceHandling);
        stream.println("        during PhantomRef handling");
        stream.println("Nr. of new alive WeakRefs found         : " + weakReferencesFoundInPhantomReferenceHandling);
        stream.println("        during PhantomRef handling");
        stream.println("Nr. of new alive FinalRefs found        : " + finalReferencesFoundInPhantomReferenceHandling);
        stream.println("        during PhantomRef handling");
        stream.println("Nr. of new alive PhantomRefs found      : " + phantomReferencesFoundInPhantomReferenceHandling);
        stream.println("        during PhantomRef handling");
        stream.println("Nr. of SoftRefs found (preproc.)        : " + softReferencesFoundInPreprocessing);
        stream.println("Nr. of dead SoftRefs found (preproc.)   : " + deadSoftReferencesFoundInPreprocessing);
        stream.println("Nr. of dead SoftRefs resurrected (pp.)  : " + softReferencesResurrectedInPreprocessing);
        // The JNI total is alive plus dead; it prints 0 when the optional section was missing.
        stream.println("Nr. of JNI weak references found        : " + (jniWeakRefAlive + jniWeakRefDead));
        stream.println("Nr. of JNI alive weak references        : " + jniWeakRefAlive);
        stream.println("Nr. of JNI dead weak references         : " + jniWeakRefDead);

        // Dividing by 1000 as a double keeps the fraction, and two decimals are shown: a stored
        // 1234 prints as 1.23 ms.
        stream.formatln("Soft reference handling duration        : %.2f ms", softReferenceHandlingDuration / 1000d);
        stream.formatln("Soft reference handling CPU time        : %.2f ms", softReferenceHandlingCpuTime / 1000d);
        stream.formatln("Weak reference handling duration        : %.2f ms", weakReferenceHandlingDuration / 1000d);
        stream.formatln("Weak reference handling CPU time        : %.2f ms", weakReferenceHandlingCpuTime / 1000d);
        stream.formatln("Final reference handling duration       : %.2f ms", finalReferenceHandlingDuration / 1000d);
        stream.formatln("Final reference handling CPU time       : %.2f ms", finalReferenceHandlingCpuTime / 1000d);
        stream.formatln("Phantom reference handling duration     : %.2f ms", phantomReferenceHandlingDuration / 1000d);
        stream.formatln("Phantom reference handling CPU time     : %.2f ms", phantomReferenceHandlingCpuTime / 1000d);
        stream.formatln("JNI weak reference handling duration    : %.2f ms", jniWeakReferenceHandlingDuration / 1000d);
        stream.formatln("JNI weak reference handling CPU time    : %.2f ms", jniWeakReferenceHandlingCpuTime / 1000d);
        // The transition timings print as 0.00 ms when their section was absent.
        stream.formatln("Transition to serial part duration      : %.2f ms", transitionToSingleThreadingDuration / 1000d);
        stream.formatln("Transition to serial part CPU time      : %.2f ms", transitionToSingleThreadingCpuTime / 1000d);
    }

    /**
     * The getters return the stored values as read; derived figures such as live counts and the
     * JNI total exist only in print.
     */
    @Override
    public int getFinalReferencesEnqueued() {
        return finalReferencesEnqueued;
    }

    @Override
    public int getFinalReferencesFound() {
        return finalReferencesFound;
    }

    @Override
    public int getPhantomReferencesEnqueued() {
        return phantomReferencesEnqueued;
    }

    @Override
    public int getPhantomReferencesFound() {
        return phantomReferencesFound;
    }

    @Override
    public int getSoftReferencesCleared() {
        return softReferencesCleared;
    }

    @Override
    public int getSoftReferencesEnqueued() {
        return softReferencesEnqueued;
    }

    @Override
    public long getSoftReferenceMaxLastUsedTime() {
        return softReferenceMaxLastUsedTime;
    }

    @Override
    public int getSoftReferencesFound() {
        return softReferencesFound;
    }

    @Override
    public int getSoftReferencesNotCleared() {
        return softReferencesNotCleared;
    }

    @Override
    public int getWeakReferencesCleared() {
        return weakReferencesCleared;
    }

    @Override
    public int getWeakReferencesEnqueued() {
        return weakReferencesEnqueued;
    }

    @Override
    public int getWeakReferencesFound() {
        return weakReferencesFound;
    }

    @Override
    public int getDeadSoftReferencesFoundInPreprocessing() {
        return deadSoftReferencesFoundInPreprocessing;
    }

    @Override
    public long getFinalReferenceHandlingCpuTime() {
        return finalReferenceHandlingCpuTime;
    }

    @Override
    public long getFinalReferenceHandlingDuration() {
        return finalReferenceHandlingDuration;
    }

    @Override
    public int getFinalReferencesFoundInFinalReferenceHandling() {
        return finalReferencesFoundInFinalReferenceHandling;
    }

    @Override
    public int getFinalReferencesFoundInPhantomReferenceHandling() {
        return finalReferencesFoundInPhantomReferenceHandling;
    }

    @Override
    public int getFinalReferencesFoundInSoftReferenceHandling() {
        return finalReferencesFoundInSoftReferenceHandling;
    }

    @Override
    public long getJNIWeakReferenceHandlingCpuTime() {
        return jniWeakReferenceHandlingCpuTime;
    }

    @Override
    public long getJNIWeakReferenceHandlingDuration() {
        return jniWeakReferenceHandlingDuration;
    }

    @Override
    public long getPhantomReferenceHandlingCpuTime() {
        return phantomReferenceHandlingCpuTime;
    }

    @Override
    public long getPhantomReferenceHandlingDuration() {
        return phantomReferenceHandlingDuration;
    }

    @Override
    public int getPhantomReferencesFoundInFinalReferenceHandling() {
        return phantomReferencesFoundInFinalReferenceHandling;
    }

    @Override
    public int getPhantomReferencesFoundInPhantomReferenceHandling() {
        return phantomReferencesFoundInPhantomReferenceHandling;
    }

    @Override
    public int getPhantomReferencesFoundInSoftReferenceHandling() {
        return phantomReferencesFoundInSoftReferenceHandling;
    }

    @Override
    public long getSoftReferenceHandlingCpuTime() {
        return softReferenceHandlingCpuTime;
    }

    @Override
    public long getSoftReferenceHandlingDuration() {
        return softReferenceHandlingDuration;
    }

    @Override
    public int getSoftReferencesFoundInFinalReferenceHandling() {
        return softReferencesFoundInFinalReferenceHandling;
    }

    @Override
    public int getSoftReferencesFoundInPhantomReferenceHandling() {
        return softReferencesFoundInPhantomReferenceHandling;
    }

    @Override
    public int getSoftReferencesFoundInPreprocessing() {
        return softReferencesFoundInPreprocessing;
    }

    @Override
    public int getSoftReferencesFoundInSoftReferenceHandling() {
        return softReferencesFoundInSoftReferenceHandling;
    }

    @Override
    public int getSoftReferencesResurrectedByPolicy() {
        return softReferencesResurrectedByPolicy;
    }

    @Override
    public int getSoftReferencesResurrectedInPreprocessing() {
        return softReferencesResurrectedInPreprocessing;
    }

    @Override
    public long getWeakReferenceHandlingCpuTime() {
        return weakReferenceHandlingCpuTime;
    }

    @Override
    public long getWeakReferenceHandlingDuration() {
        return weakReferenceHandlingDuration;
    }

    @Override
    public int getWeakReferencesFoundInFinalReferenceHandling() {
        return weakReferencesFoundInFinalReferenceHandling;
    }

    @Override
    public int getWeakReferencesFoundInPhantomReferenceHandling() {
        return weakReferencesFoundInPhantomReferenceHandling;
    }

    @Override
    public int getWeakReferencesFoundInSoftReferenceHandling() {
        return weakReferencesFoundInSoftReferenceHandling;
    }

    /**
     * Raw JNI counts; zero when the section was absent or ended before the value.
     */
    @Override
    public long getJNIWeakRefsAlive() {
        return jniWeakRefAlive;
    }

    @Override
    public long getJNIWeakRefsDeads() {
        return jniWeakRefDead;
    }

    /**
     * Zero when the trailing section was absent or ended before the value, like the CPU time
     * below.
     */
    @Override
    public long getTransitionToSingleThreadingDuration() {
        return transitionToSingleThreadingDuration;
    }

    @Override
    public long getTransitionToSingleThreadingCpuTime() {
        return transitionToSingleThreadingCpuTime;
    }
}
