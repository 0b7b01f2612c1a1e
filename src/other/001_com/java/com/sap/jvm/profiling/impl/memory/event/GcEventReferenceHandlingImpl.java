/*
 * Decodes one reference-processing event of a garbage collection from a binary reader and prints
 * it as a text report. The constructor first passes the same reader to the superclass constructor,
 * readTimestamp and readDurationsAndPageFaults. It then reads a 40-slot bitmap from five boolean
 * arrays: a flagged slot makes its value zero without reading bytes, and an unflagged one reads
 * the next value in a fixed order. Two trailing sections, JNI weak counts and serial-transition
 * times, are read only while the reader still has data, and fall back to zero at end of input. All
 * values land in final fields, which the getters return unchanged and print formats.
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
 * Abstract, so only subclasses are built; all of its state is final and set once in the
 * constructor.
 */
public abstract class GcEventReferenceHandlingImpl extends GcDurationEventBaseImpl
    implements GcEventReferenceHandling
{
    /**
     * Reference counts per kind, each read as a compressed int or set to 0 by its bitmap flag.
     */
    private final int softReferencesFound;
    private final int softReferencesCleared;
    private final int softReferencesNotCleared;
    private final int softReferencesEnqueued;
    /**
     * Declared long but filled from a compressed 32-bit read, so it stays within the int range;
     * print labels it in milliseconds.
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
     * Counts of newly found alive references per kind during each of the soft, phantom and final
     * handling phases; print groups them by phase.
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
    /**
     * Preprocessing counts, read after the per-phase counts.
     */
    private final int softReferencesFoundInPreprocessing;
    private final int deadSoftReferencesFoundInPreprocessing;
    private final int softReferencesResurrectedInPreprocessing;
    /**
     * Times read with scale 1000; print divides each by 1000 and shows milliseconds, so a stored
     * 2500 is shown as 2.50 ms.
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

    /**
     * Read last in the bitmap-driven block, after the ten times, although print shows it near the
     * top.
     */
    private final int softReferencesResurrectedByPolicy;

    /**
     * Zero unless the optional JNI section is present in the stream.
     */
    private final long jniWeakRefAlive;
    private final long jniWeakRefDead;

    /**
     * Zero unless ver() is below 3 and the stream still has data after the JNI section.
     */
    private final long transitionToSingleThreadingDuration;
    private final long transitionToSingleThreadingCpuTime;

    /**
     * Reads the fields in exact stream order. The super constructor and the two inherited read
     * calls must run first so that the reader sits at the bitmap. Any read throws IOException
     * except for the end-of-input cases caught in the two optional sections.
     */
    public GcEventReferenceHandlingImpl(final ByteArrayBasicResourceReader reader,
        final MappingInformation mapInfo, final GcStatisticImpl statistic)
        throws IOException
    {
        super(reader, mapInfo, statistic);
        readTimestamp(reader, mapInfo, statistic);
        readDurationsAndPageFaults(reader, mapInfo, statistic);
        // Taken once from the statistic and passed to each scaled and exp-compressed read.
        final boolean exact = statistic.isExact();

        // read elided values
        boolean[] zeroBitmap = new boolean[40];
        // The five arrays are joined into the 40 slots in read order, so their combined length
        // must not exceed 40. Slots left unfilled stay false, which means their value is read from
        // the stream. The highest slot used below is 39, so 40 is exactly enough.
        int dstStart = 0;
        for (int i = 0; i < 5; ++i) {
            boolean[] tmpBitmap = reader.readBooleanArray();
            System.arraycopy(tmpBitmap, 0, zeroBitmap, dstStart, tmpBitmap.length);
            dstStart += tmpBitmap.length;
        }

        // index walks the bitmap in step with the reads: slot k belongs to the k-th value read
        // below, so reordering any assignment misaligns both bitmap and stream. For example, with
        // slot 1 set, softReferencesCleared becomes 0 and the next bytes go to
        // softReferencesNotCleared.
        int index = 0;

        // Slots 0 to 26 hold plain compressed counts.
        this.softReferencesFound =
            readCompressedInt32(reader, zeroBitmap[index++]);
        this.softReferencesCleared =
            readCompressedInt32(reader, zeroBitmap[index++]);
        this.softReferencesNotCleared =
            readCompressedInt32(reader, zeroBitmap[index++]);
        this.softReferencesEnqueued =
            readCompressedInt32(reader, zeroBitmap[index++]);
        this.weakReferencesFound =
            readCompressedInt32(reader, zeroBitmap[index++]);
        this.weakReferencesCleared =
            readCompressedInt32(reader, zeroBitmap[index++]);
        this.weakReferencesEnqueued =
            readCompressedInt32(reader, zeroBitmap[index++]);
        this.phantomReferencesFound =
            readCompressedInt32(reader, zeroBitmap[index++]);
        this.phantomReferencesEnqueued =
            readCompressedInt32(reader, zeroBitmap[index++]);
        this.finalReferencesFound =
            readCompressedInt32(reader, zeroBitmap[index++]);
        this.finalReferencesEnqueued =
            readCompressedInt32(reader, zeroBitmap[index++]);
        // Read in twelfth place (slot 11), after the final counts, although the field is declared
        // earlier; the order here follows the stream, not the declarations.
        this.softReferenceMaxLastUsedTime =
            readCompressedInt32(reader, zeroBitmap[index++]);
        // Per-phase counts follow in the order soft (slots 12 to 15), phantom (16 to 19), final
        // (20 to 23), each ordered by kind soft, weak, final, phantom.
        this.softReferencesFoundInSoftReferenceHandling =
            readCompressedInt32(reader, zeroBitmap[index++]);
        this.weakReferencesFoundInSoftReferenceHandling =
            readCompressedInt32(reader, zeroBitmap[index++]);
        this.finalReferencesFoundInSoftReferenceHandling =
            readCompressedInt32(reader, zeroBitmap[index++]);
        this.phantomReferencesFoundInSoftReferenceHandling =
            readCompressedInt32(reader, zeroBitmap[index++]);
        this.softReferencesFoundInPhantomReferenceHandling =
            readCompressedInt32(reader, zeroBitmap[index++]);
        this.weakReferencesFoundInPhantomReferenceHandling =
            readCompressedInt32(reader, zeroBitmap[index++]);
        this.finalReferencesFoundInPhantomReferenceHandling =
            readCompressedInt32(reader, zeroBitmap[index++]);
        this.phantomReferencesFoundInPhantomReferenceHandling =
            readCompressedInt32(reader, zeroBitmap[index++]);
        this.softReferencesFoundInFinalReferenceHandling =
            readCompressedInt32(reader, zeroBitmap[index++]);
        this.weakReferencesFoundInFinalReferenceHandling =
            readCompressedInt32(reader, zeroBitmap[index++]);
        this.finalReferencesFoundInFinalReferenceHandling =
            readCompressedInt32(reader, zeroBitmap[index++]);
        this.phantomReferencesFoundInFinalReferenceHandling =
            readCompressedInt32(reader, zeroBitmap[index++]);
        // Preprocessing counts take slots 24 to 26.
        this.softReferencesFoundInPreprocessing =
            readCompressedInt32(reader, zeroBitmap[index++]);
        this.deadSoftReferencesFoundInPreprocessing =
            readCompressedInt32(reader, zeroBitmap[index++]);
        this.softReferencesResurrectedInPreprocessing =
            readCompressedInt32(reader, zeroBitmap[index++]);
        // Slots 27 to 36 hold the ten phase times, each a scaled read with factor 1000.
        this.softReferenceHandlingDuration =
            readScaledInt32(reader, zeroBitmap[index++], 1000, exact);
        this.softReferenceHandlingCpuTime =
            readScaledInt32(reader, zeroBitmap[index++], 1000, exact);
        this.weakReferenceHandlingDuration =
            readScaledInt32(reader, zeroBitmap[index++], 1000, exact);
        this.weakReferenceHandlingCpuTime =
            readScaledInt32(reader, zeroBitmap[index++], 1000, exact);
        this.finalReferenceHandlingDuration =
            readScaledInt32(reader, zeroBitmap[index++], 1000, exact);
        this.finalReferenceHandlingCpuTime =
            readScaledInt32(reader, zeroBitmap[index++], 1000, exact);
        this.phantomReferenceHandlingDuration =
            readScaledInt32(reader, zeroBitmap[index++], 1000, exact);
        this.phantomReferenceHandlingCpuTime =
            readScaledInt32(reader, zeroBitmap[index++], 1000, exact);
        this.jniWeakReferenceHandlingDuration =
            readScaledInt32(reader, zeroBitmap[index++], 1000, exact);
        this.jniWeakReferenceHandlingCpuTime =
            readScaledInt32(reader, zeroBitmap[index++], 1000, exact);
        // Slot 37; the 38 slots used so far leave 38 and 39 for the JNI pair.
        this.softReferencesResurrectedByPolicy =
            readCompressedInt32(reader, zeroBitmap[index++]);

        // Temporaries are needed because a final field cannot be assigned inside a try whose catch
        // must supply a fallback; the fields are set once after the block.
        long tmpJniWeakRefAlive = 0;
        long tmpJniWeakRefDead = 0;
        // The JNI pair is optional: without remaining data both stay 0 and no bitmap slot is used.
        if (reader.hasNext()) {
            SystemInfo systemInfo = mapInfo.getSession().
                getSystemInfo();
            // Only systems that report advanced handling give the alive count its own bitmap slot.
            // Otherwise isZero stays false, the alive count is always read, and the dead count
            // takes slot 38 instead of 39.
            boolean isZero = false;
            if (systemInfo != null &&
                systemInfo.supportsReallyAdvancedReferenceHandling())
            {
                isZero = zeroBitmap[index++];
            }
            try {
                // The alive value comes first in the stream; if it hits end of input, the dead
                // value is never read.
                tmpJniWeakRefAlive = readExpCompressedUint32(reader, isZero,
                    exact);
                tmpJniWeakRefDead = readExpCompressedUint32(reader,
                    zeroBitmap[index++], exact);
            }
            catch (EOFException e) {
                // Running out of data here is expected only without system info or without
                // advanced support. With assertions off, it is ignored and keeps whatever was read
                // before, for example an alive count that was read with the dead count left at 0.
                assert (systemInfo == null || !systemInfo.
                    supportsReallyAdvancedReferenceHandling());
            }
        }
        jniWeakRefAlive = tmpJniWeakRefAlive;
        jniWeakRefDead = tmpJniWeakRefDead;

        long tmpTransitionToSingleThreadingDuration = 0;
        long tmpTransitionToSingleThreadingCpuTime = 0;
        // The serial-transition times exist only for ver() below 3 and carry their own bitmap, so
        // index restarts at 0 on a fresh array, which needs at least two entries.
        if (reader.hasNext() && ver() < 3) {
            zeroBitmap = reader.readBooleanArray();
            index = 0;
            try {
                tmpTransitionToSingleThreadingDuration = readScaledInt32(
                    reader, zeroBitmap[index++], 1000, exact);
                tmpTransitionToSingleThreadingCpuTime = readScaledInt32(
                    reader, zeroBitmap[index++], 1000, exact);
            }
            catch (EOFException e) {
                // End of input is tolerated under the same condition as for the JNI pair; both
                // times then stay 0 unless the duration was already read.
                SystemInfo systemInfo = mapInfo.getSession().
                    getSystemInfo();
                assert (systemInfo == null ||
                    !systemInfo.supportsReallyAdvancedReferenceHandling());
            }
        }
        transitionToSingleThreadingDuration =
            tmpTransitionToSingleThreadingDuration;
        transitionToSingleThreadingCpuTime =
            tmpTransitionToSingleThreadingCpuTime;
    }



    /**
     * Returns 0 without consuming bytes when the slot is flagged, so flagged values take no space
     * in the stream.
     */
    private int readCompressedInt32(final ByteArrayBasicResourceReader reader, boolean isZero) throws IOException {
        return isZero ? 0 : reader.readCompressedInt32();
    }

    /**
     * The same skip rule for the exponent-compressed unsigned form; the reader's result comes back
     * as a long.
     */
    private long readExpCompressedUint32(final ByteArrayBasicResourceReader reader, boolean isZero, final boolean exact) throws IOException {
        return isZero ? 0 : reader.readExpCompressedUint32(exact);
    }
    
    /**
     * The same skip rule for scaled reads; scale and exact go straight to the reader.
     */
    private long readScaledInt32(final ByteArrayBasicResourceReader reader, boolean isZero, long scale, final boolean exact) throws IOException {
        return isZero ? 0 : reader.readScaledInt32(scale, exact);
    }
    

    /**
     * Prints the inherited part first, then one line per value grouped by reference kind rather
     * than in field order, then the times.
     */
    @Override
    public void print(final ProfilingPrintStream stream) {
        super.print(stream);
        stream.println("Max last used time (ms) of SoftRefs     : "+softReferenceMaxLastUsedTime+" ms");
        stream.println("Nr. of SoftRefs found                   : "+softReferencesFound);
        stream.println("Nr. of SoftRefs kept alive by policy    : "+softReferencesResurrectedByPolicy);
        stream.println("Nr. of dead SoftRefs cleared            : "+softReferencesCleared);
        stream.println("Nr. of dead SoftRefs not cleared        : "+softReferencesNotCleared);
        // Live SoftRefs are derived, not stored: found minus cleared minus not cleared, so 100, 30
        // and 10 give 60.
        stream.println("Nr. of live SoftRefs                    : "+
            (softReferencesFound - softReferencesCleared - softReferencesNotCleared));
        stream.println("Nr. of SoftRefs newly enqueued          : "+softReferencesEnqueued);
        stream.println("Nr. of new alive SoftRefs found         : "+softReferencesFoundInSoftReferenceHandling);
        stream.println("        during SoftRef handling");
        stream.println("Nr. of new alive WeakRefs found         : "+weakReferencesFoundInSoftReferenceHandling);
        stream.println("        during SoftRef handling");
        stream.println("Nr. of new alive FinalRefs found        : "+finalReferencesFoundInSoftReferenceHandling);
        stream.println("        during SoftRef handling");
        stream.println("Nr. of new alive PhantomRefs found      : "+phantomReferencesFoundInSoftReferenceHandling);
        stream.println("        during SoftRef handling");
        stream.println("Nr. of WeakRefs found                   : "+weakReferencesFound);
        stream.println("Nr. of dead WeakRefs                    : "+weakReferencesCleared);
        // Live counts for the other kinds subtract only one count: cleared for weak, enqueued for
        // final and phantom.
        stream.println("Nr. of live WeakRefs                    : "+(weakReferencesFound - weakReferencesCleared));
        stream.println("Nr. of WeakRefs newly enqueued          : "+weakReferencesEnqueued);
        stream.println("Nr. of FinalRefs found                  : "+finalReferencesFound);
        stream.println("Nr. of live FinalRefs                   : "+(finalReferencesFound - finalReferencesEnqueued));
        stream.println("Nr. of FinalRefs newly enqueued         : "+finalReferencesEnqueued);
        stream.println("Nr. of new alive SoftRefs found         : "+softReferencesFoundInFinalReferenceHandling);
        stream.println("        during FinalRef handling");
        stream.println("Nr. of new alive WeakRefs found         : "+weakReferencesFoundInFinalReferenceHandling);
        stream.println("        during FinalRef handling");
        stream.println("Nr. of new alive FinalRefs found        : "+finalReferencesFoundInFinalReferenceHandling);
        stream.println("        during FinalRef handling");
        stream.println("Nr. of new alive PhantomRefs found      : "+phantomReferencesFoundInFinalReferenceHandling);
        stream.println("        during FinalRef handling");
        stream.println("Nr. of PhantomRefs found                : "+phantomReferencesFound);
        stream.println("Nr. of live PhantomRefs                 : "+(phantomReferencesFound - phantomReferencesEnqueued));
        stream.println("Nr. of PhantomRefs newly enqueued       : "+phantomReferencesEnqueued);
        stream.println("Nr. of new alive SoftRefs found         : "+softReferencesFoundInPhantomReferenceHandling);
        stream.println("        during PhantomRef handling");
        stream.println("Nr. of new alive WeakRefs found         : "+weakReferencesFoundInPhantomReferenceHandling);
        stream.println("        during PhantomRef handling");
        stream.println("Nr. of new alive FinalRefs found        : "+finalReferencesFoundInPhantomReferenceHandling);
        stream.println("        during PhantomRef handling");
        stream.println("Nr. of new alive PhantomRefs found      : "+phantomReferencesFoundInPhantomReferenceHandling);
        stream.println("        during PhantomRef handling");
        stream.println("Nr. of SoftRefs found (preproc.)        : "+softReferencesFoundInPreprocessing);
        stream.println("Nr. of dead SoftRefs found (preproc.)   : "+deadSoftReferencesFoundInPreprocessing);
        stream.println("Nr. of dead SoftRefs resurrected (pp.)  : "+softReferencesResurrectedInPreprocessing);
        // The JNI total is the sum of the two stored counts, and is 0 when the optional section
        // was absent.
        stream.println("Nr. of JNI weak references found        : "+(jniWeakRefAlive+jniWeakRefDead));
        stream.println("Nr. of JNI alive weak references        : "+jniWeakRefAlive);
        stream.println("Nr. of JNI dead weak references         : "+jniWeakRefDead);


        // Each time is divided by 1000 as a double and shown with two decimals, so 1234 prints as
        // 1.23 ms.
        stream.formatln("Soft reference handling duration        : %.2f ms", (double)softReferenceHandlingDuration / 1000);
        stream.formatln("Soft reference handling CPU time        : %.2f ms", (double)softReferenceHandlingCpuTime / 1000);
        stream.formatln("Weak reference handling duration        : %.2f ms", (double)weakReferenceHandlingDuration / 1000);
        stream.formatln("Weak reference handling CPU time        : %.2f ms", (double)weakReferenceHandlingCpuTime / 1000);
        stream.formatln("Final reference handling duration       : %.2f ms", (double)finalReferenceHandlingDuration / 1000);
        stream.formatln("Final reference handling CPU time       : %.2f ms", (double)finalReferenceHandlingCpuTime / 1000);
        stream.formatln("Phantom reference handling duration     : %.2f ms", (double)phantomReferenceHandlingDuration / 1000);
        stream.formatln("Phantom reference handling CPU time     : %.2f ms", (double)phantomReferenceHandlingCpuTime / 1000);
        stream.formatln("JNI weak reference handling duration    : %.2f ms", (double)jniWeakReferenceHandlingDuration / 1000);
        stream.formatln("JNI weak reference handling CPU time    : %.2f ms", (double)jniWeakReferenceHandlingCpuTime / 1000);

        // Uses the same ver() condition as the constructor, so these lines appear only for streams
        // that can carry the section; they print 0.00 if the section was absent.
        if (ver() < 3) {
            stream.formatln("Transition to serial part duration      : %.2f ms",
                (double)transitionToSingleThreadingDuration / 1000);
            stream.formatln("Transition to serial part CPU time      : %.2f ms",
                (double)transitionToSingleThreadingCpuTime / 1000);
        }
    }

    public int getFinalReferencesEnqueued() {
        return finalReferencesEnqueued;
    }

    public int getFinalReferencesFound() {
        return finalReferencesFound;
    }

    public int getPhantomReferencesEnqueued() {
        return phantomReferencesEnqueued;
    }

    public int getPhantomReferencesFound() {
        return phantomReferencesFound;
    }

    public int getSoftReferencesCleared() {
        return softReferencesCleared;
    }

    public int getSoftReferencesEnqueued() {
        return softReferencesEnqueued;
    }

    /**
     * Returns the value widened from a 32-bit read.
     */
    public long getSoftReferenceMaxLastUsedTime() {
        return softReferenceMaxLastUsedTime;
    }

    public int getSoftReferencesFound() {
        return softReferencesFound;
    }

    public int getSoftReferencesNotCleared() {
        return softReferencesNotCleared;
    }

    public int getWeakReferencesCleared() {
        return weakReferencesCleared;
    }

    public int getWeakReferencesEnqueued() {
        return weakReferencesEnqueued;
    }

    public int getWeakReferencesFound() {
        return weakReferencesFound;
    }

    public int getDeadSoftReferencesFoundInPreprocessing() {
        return deadSoftReferencesFoundInPreprocessing;
    }

    /**
     * Time getters return the raw stored values, not divided by 1000 as print does.
     */
    public long getFinalReferenceHandlingCpuTime() {
        return finalReferenceHandlingCpuTime;
    }

    public long getFinalReferenceHandlingDuration() {
        return finalReferenceHandlingDuration;
    }

    public int getFinalReferencesFoundInFinalReferenceHandling() {
        return finalReferencesFoundInFinalReferenceHandling;
    }

    public int getFinalReferencesFoundInPhantomReferenceHandling() {
        return finalReferencesFoundInPhantomReferenceHandling;
    }

    public int getFinalReferencesFoundInSoftReferenceHandling() {
        return finalReferencesFoundInSoftReferenceHandling;
    }

    public long getJNIWeakReferenceHandlingCpuTime() {
        return jniWeakReferenceHandlingCpuTime;
    }

    public long getJNIWeakReferenceHandlingDuration() {
        return jniWeakReferenceHandlingDuration;
    }

    public long getPhantomReferenceHandlingCpuTime() {
        return phantomReferenceHandlingCpuTime;
    }

    public long getPhantomReferenceHandlingDuration() {
        return phantomReferenceHandlingDuration;
    }

    public int getPhantomReferencesFoundInFinalReferenceHandling() {
        return phantomReferencesFoundInFinalReferenceHandling;
    }

    public int getPhantomReferencesFoundInPhantomReferenceHandling() {
        return phantomReferencesFoundInPhantomReferenceHandling;
    }

    public int getPhantomReferencesFoundInSoftReferenceHandling() {
        return phantomReferencesFoundInSoftReferenceHandling;
    }

    public long getSoftReferenceHandlingCpuTime() {
        return softReferenceHandlingCpuTime;
    }

    public long getSoftReferenceHandlingDuration() {
        return softReferenceHandlingDuration;
    }

    public int getSoftReferencesFoundInFinalReferenceHandling() {
        return softReferencesFoundInFinalReferenceHandling;
    }

    public int getSoftReferencesFoundInPhantomReferenceHandling() {
        return softReferencesFoundInPhantomReferenceHandling;
    }

    public int getSoftReferencesFoundInPreprocessing() {
        return softReferencesFoundInPreprocessing;
    }

    public int getSoftReferencesFoundInSoftReferenceHandling() {
        return softReferencesFoundInSoftReferenceHandling;
    }

    public int getSoftReferencesResurrectedByPolicy() {
        return softReferencesResurrectedByPolicy;
    }

    public int getSoftReferencesResurrectedInPreprocessing() {
        return softReferencesResurrectedInPreprocessing;
    }

    public long getWeakReferenceHandlingCpuTime() {
        return weakReferenceHandlingCpuTime;
    }

    public long getWeakReferenceHandlingDuration() {
        return weakReferenceHandlingDuration;
    }

    public int getWeakReferencesFoundInFinalReferenceHandling() {
        return weakReferencesFoundInFinalReferenceHandling;
    }

    public int getWeakReferencesFoundInPhantomReferenceHandling() {
        return weakReferencesFoundInPhantomReferenceHandling;
    }

    public int getWeakReferencesFoundInSoftReferenceHandling() {
        return weakReferencesFoundInSoftReferenceHandling;
    }

    /**
     * 0 when the stream ended before the JNI section.
     */
    public long getJNIWeakRefsAlive() {
        return jniWeakRefAlive;
    }

    public long getJNIWeakRefsDeads() {
        return jniWeakRefDead;
    }

    /**
     * 0 when ver() is 3 or more, or when that section was absent.
     */
    public long getTransitionToSingleThreadingDuration() {
        return transitionToSingleThreadingDuration;
    }

    public long getTransitionToSingleThreadingCpuTime() {
        return transitionToSingleThreadingCpuTime;
    }
}
