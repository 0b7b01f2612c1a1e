/*
 * Decodes the reference-processing statistics of one garbage-collection event from a byte record
 * and prints them as a readable report. The constructor lets the parent consume the shared header,
 * then reads the timestamp, the durations and page faults, and then a zero bitmap built from five
 * boolean arrays. It then reads each counter in a fixed order, skipping the bytes of any value the
 * bitmap marks as zero. Every value is fixed once the constructor ends, and the getters and print
 * only read them.
 */
package com.sap.jvm.profiling.impl.memory.event;

import com.sap.jvm.profiling.core.ProfilingPrintStream;
import com.sap.jvm.profiling.impl.util.MappingInformation;
import com.sap.jvm.profiling.memory.event.GcEventReferenceHandling;
import com.sap.jvm.profiling.resource.ByteArrayBasicResourceReader;

import java.io.IOException;

/**
 * Keeps counts per reference kind (soft, weak, final, phantom), counts of each kind found alive
 * while another kind was handled, soft-reference preprocessing counts, and elapsed and CPU time
 * for each handling phase, including JNI weak references.
 */
public abstract class GcEventReferenceHandlingImpl extends
GcDurationEventBaseImpl implements GcEventReferenceHandling {


	private final int	softReferencesFound;
	private final int	softReferencesCleared;
	private final int	softReferencesNotCleared;
	private final int	softReferencesEnqueued;
	
	/**
	 * Declared long, but it is read through readCompressedInt32, so it only ever holds a value in
	 * int range; print labels it in milliseconds.
	 */
	private final long	softReferenceMaxLastUsedTime;
	
	private final int	weakReferencesFound;
	private final int	weakReferencesCleared;
	private final int	weakReferencesEnqueued;
	
	private final int	phantomReferencesFound;
	private final int	phantomReferencesEnqueued;
	
	private final int	finalReferencesFound;
	private final int	finalReferencesEnqueued;
	
	/**
	 * Each group of four counts, one per reference kind, belongs to the handling phase named in
	 * the field; print labels them as newly alive references found during that phase.
	 */
	private final int	softReferencesFoundInSoftReferenceHandling;
	private final int	weakReferencesFoundInSoftReferenceHandling;
	private final int	finalReferencesFoundInSoftReferenceHandling;
	private final int	phantomReferencesFoundInSoftReferenceHandling;

	private final int	softReferencesFoundInPhantomReferenceHandling;
	private final int	weakReferencesFoundInPhantomReferenceHandling;
	private final int	finalReferencesFoundInPhantomReferenceHandling;
	private final int	phantomReferencesFoundInPhantomReferenceHandling;

	private final int	softReferencesFoundInFinalReferenceHandling;
	private final int	weakReferencesFoundInFinalReferenceHandling;
	private final int	finalReferencesFoundInFinalReferenceHandling;
	private final int	phantomReferencesFoundInFinalReferenceHandling;

	private final int	softReferencesFoundInPreprocessing;
	private final int	deadSoftReferencesFoundInPreprocessing;
	private final int	softReferencesResurrectedInPreprocessing;
	
	/**
	 * Stored in thousandths of a millisecond, since print divides each of these by 1000.0 to show
	 * milliseconds.
	 */
	private final long	softReferenceHandlingDuration;
	private final long	softReferenceHandlingCpuTime;
	private final long	weakReferenceHandlingDuration;
	private final long	weakReferenceHandlingCpuTime;
	private final long	finalReferenceHandlingDuration;
	private final long	finalReferenceHandlingCpuTime;
	private final long	phantomReferenceHandlingDuration;
	private final long	phantomReferenceHandlingCpuTime;
	private final long	jniWeakReferenceHandlingDuration;
	private final long	jniWeakReferenceHandlingCpuTime;
	
	/**
	 * Declared apart from the other soft counts but read last among the bitmap-controlled values,
	 * in slot 37.
	 */
	private final int	softReferencesResurrectedByPolicy;

	/**
	 * Not final because they are assigned only when the record has trailing data; otherwise both
	 * keep the default 0.
	 */
	private long		jniWeakRefAlive;
	private long		jniWeakRefDead;
	
	/**
	 * The reader must be positioned at the start of this event's record. Every read below must
	 * follow the writer's field order exactly, because moving one read shifts every later value
	 * onto the wrong bytes.
	 */
	public GcEventReferenceHandlingImpl(final ByteArrayBasicResourceReader reader,
	                                        final MappingInformation mapInfo,
	                                        final GcStatisticImpl statistic) throws IOException {
	    super(reader, mapInfo, statistic);
	    // Both reads are inherited and must come before the bitmap, because their data precedes it
	    // in the stream.
	    readTimestamp(reader, mapInfo, statistic);  
	    readDurationsAndPageFaults(reader, mapInfo, statistic);
	    // The statistic's exact flag is passed through to every scaled and exponent-compressed
	    // read below.
	    final boolean exact = statistic.isExact();
	    
	    // Five bitmaps, concatenated, flag which of the following values are zero and therefore not stored
	    final boolean[] zeroBitmap = new boolean[40];
	    // Running write offset, because the five arrays may differ in length. If they add up to
	    // more than 40, System.arraycopy throws IndexOutOfBoundsException. If they add up to
	    // fewer, the unused slots stay false, so their values are read from the stream.
	    int dstStart = 0;
	    for(int i=0; i<5;i++)
	    {
	        boolean[] tmpBitmap = reader.readBooleanArray();
	        System.arraycopy(tmpBitmap, 0, zeroBitmap, dstStart, tmpBitmap.length);
	        dstStart += tmpBitmap.length;
	    }
	    
		// Walks the bitmap in step with the reads. Slots 0-11 are the per-kind totals, 12-15 soft
		// handling, 16-19 phantom handling, 20-23 final handling, 24-26 preprocessing, 27-36 phase
		// times, 37 resurrected by policy and 38 the JNI dead count.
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
	    // Read as an int and widened to the long field.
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
	    // Each time is read with scale 1000 and the exact flag. The stored value is later divided
	    // by 1000.0 for printing, so a stored 2500 prints as 2.50 ms.
	    softReferenceHandlingDuration = readScaledInt32(reader,zeroBitmap [index++], 1000, exact);
	    softReferenceHandlingCpuTime = readScaledInt32(reader, zeroBitmap[index++], 1000, exact);
	    weakReferenceHandlingDuration = readScaledInt32(reader, zeroBitmap[index++], 1000, exact);
	    weakReferenceHandlingCpuTime = readScaledInt32(reader, zeroBitmap[index++], 1000, exact);
	    finalReferenceHandlingDuration = readScaledInt32(reader, zeroBitmap[index++], 1000, exact);
	    finalReferenceHandlingCpuTime = readScaledInt32(reader, zeroBitmap[index++], 1000, exact);
	    phantomReferenceHandlingDuration = readScaledInt32(reader, zeroBitmap[index++], 1000, exact);
        phantomReferenceHandlingCpuTime = readScaledInt32(reader, zeroBitmap[index++], 1000, exact);
        jniWeakReferenceHandlingDuration = readScaledInt32(reader, zeroBitmap[index++], 1000, exact);
        jniWeakReferenceHandlingCpuTime = readScaledInt32(reader, zeroBitmap[index++], 1000, exact);
        softReferencesResurrectedByPolicy= readCompressedInt32(reader, zeroBitmap[index++]);
        
        // When the record ends after slot 37, both JNI counts stay 0 and slot 38 is never
        // consulted.
        if(reader.hasNext()){
            // The alive count has no bitmap slot and is always stored; the dead count takes slot 38.
            jniWeakRefAlive = readExpCompressedUint32(reader,false,exact);
            jniWeakRefDead = readExpCompressedUint32(reader,zeroBitmap[index++],exact);
        }
	}
	/**
	 * When isZero is true the reader is not touched, so no bytes are consumed and the next read
	 * stays aligned with the bitmap.
	 */
	private int readCompressedInt32(final ByteArrayBasicResourceReader reader, final boolean isZero) throws IOException {
	    return isZero? 0 : reader.readCompressedInt32();
	}
	/**
	 * Same skip rule as readCompressedInt32, with the exact flag passed to the exponent-compressed
	 * decoder.
	 */
	private long readExpCompressedUint32(final ByteArrayBasicResourceReader reader, final boolean isZero, final boolean exact) throws IOException {
        return isZero? 0 : reader.readExpCompressedUint32(exact);
    }
    /**
     * Same skip rule; the scale and exact flag go to the reader only when a value is actually
     * stored.
     */
    private long readScaledInt32(final ByteArrayBasicResourceReader reader, final boolean isZero, final long scale, final boolean exact) throws IOException {
        return isZero? 0 : reader.readScaledInt32(scale, exact);
    }
    
	/**
	 * Writes the parent's lines first, then these values in an order grouped by reference kind
	 * rather than by read order. Live counts and the JNI total are derived here by subtraction or
	 * addition and are not stored.
	 */
	@Override
	public void print(final ProfilingPrintStream stream) {
		super.print(stream);
		
		stream.println("Max last used time (ms) of SoftRefs     : " + softReferenceMaxLastUsedTime  +" ms");
		stream.println("Nr. of SoftRefs found                   : " + softReferencesFound);
		stream.println("Nr. of SoftRefs kept alive by policy    : " + softReferencesResurrectedByPolicy);
		stream.println("Nr. of dead SoftRefs cleared            : " + softReferencesCleared );
		stream.println("Nr. of dead SoftRefs not cleared        : " + softReferencesNotCleared);
		// Live soft references are those neither cleared nor left uncleared: 10 found, 3 cleared
		// and 2 not cleared print 5.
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
		// Weak references have no not-cleared count, so live is found minus cleared: 8 found and 6
		// cleared print 2.
		stream.println("Nr. of live WeakRefs                    : " + (weakReferencesFound - weakReferencesCleared));
		stream.println("Nr. of WeakRefs newly enqueued          : " + weakReferencesEnqueued);
		stream.println("Nr. of FinalRefs found                  : " + finalReferencesFound);
		// For final references, every one that was not enqueued is counted as live: 4 found and 1
		// enqueued print 3.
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
		// Computed the same way as for final references: found minus enqueued.
		stream.println("Nr. of live PhantomRefs                 : " + (phantomReferencesFound - phantomReferencesEnqueued));
		stream.println("Nr. of PhantomRefs newly enqueued       : " + phantomReferencesEnqueued);
		// The total is the sum of the two JNI counts, so it prints 0 when the record had no
		// trailing data.
		stream.println("Nr. of JNI weak references found        : " + (jniWeakRefAlive+jniWeakRefDead));
		stream.println("Nr. of JNI alive weak references        : " + jniWeakRefAlive);
		stream.println("Nr. of JNI dead weak references         : " + jniWeakRefDead);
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
		// Dividing by 1000.0 turns the stored thousandths into milliseconds with two decimals; for
		// example, 12345 prints 12.35 ms.
		stream.formatln("Soft reference handling duration        : %.2f ms", softReferenceHandlingDuration / 1000.0);
		stream.formatln("Soft reference handling CPU time        : %.2f ms", softReferenceHandlingCpuTime  / 1000.0);
		stream.formatln("Weak reference handling duration        : %.2f ms", weakReferenceHandlingDuration / 1000.0);
		stream.formatln("Weak reference handling CPU time        : %.2f ms", weakReferenceHandlingCpuTime / 1000.0);
		stream.formatln("Final reference handling duration       : %.2f ms", finalReferenceHandlingDuration / 1000.0);
		stream.formatln("Final reference handling CPU time       : %.2f ms", finalReferenceHandlingCpuTime / 1000.0);
		stream.formatln("Phantom reference handling duration     : %.2f ms", phantomReferenceHandlingDuration / 1000.0);
        stream.formatln("Phantom reference handling CPU time     : %.2f ms", phantomReferenceHandlingCpuTime / 1000.0);
        stream.formatln("JNI weak reference handling duration    : %.2f ms", jniWeakReferenceHandlingDuration / 1000.0);
        stream.formatln("JNI weak reference handling CPU time    : %.2f ms", jniWeakReferenceHandlingCpuTime / 1000.0);
	}
	
	
	
	/**
	 * The getters return the stored values unchanged; none of the values derived in print has a
	 * getter.
	 */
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
	 * Returns a long, but the value always fits in int range because it was read with
	 * readCompressedInt32.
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
	 * Time getters return the raw stored value in thousandths of a millisecond, not the
	 * millisecond figure print shows.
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

	/**
	 * Like the other phase times, this is the raw value from slot 36, left unscaled.
	 */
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

	/**
	 * Read from slot 37, the last bitmap-controlled slot.
	 */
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
     * Returns 0 when the record had no trailing data, because the constructor then leaves this
     * count unset.
     */
    public long getJNIWeakRefsAlive(){
        return jniWeakRefAlive;
    }
    
    /**
     * Also 0 either when the record had no trailing data or when bitmap slot 38 marked the value
     * as zero.
     */
    public long getJNIWeakRefsDeads(){
        return jniWeakRefDead;
    }

}
