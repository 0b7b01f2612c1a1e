/*
 * Holds and serializes GC statistics for a trace, split into three collection kinds: full, young
 * and concurrent. Each kind has a total duration, a longest single duration and a count. read
 * restores the common trace header and then nine counters, in the same order write emits them.
 * There is no version number or tag, so the order and count of these fields are the whole format.
 * Totals and the overall maximum are computed on demand from the per-kind values rather than
 * stored.
 */
package com.sap.jvm.profiling.controller.impl.trace;

import com.sap.jvm.profiling.ProfilingSession;
import com.sap.jvm.profiling.controller.trace.GcTrace;
import com.sap.jvm.profiling.controller.trace.GcTraceSpec;
import com.sap.jvm.profiling.controller.trace.ProfilingTraceState;
import com.sap.jvm.profiling.core.Bookmark;
import com.sap.jvm.profiling.core.ProfilingTraceType;
import com.sap.jvm.profiling.resource.ResourceReader;
import com.sap.jvm.profiling.resource.ResourceWriter;

import java.io.IOException;

public final class GcTraceImpl extends ProfilingTraceImpl implements GcTrace {

    /**
     * Not serialized; read always attaches a fresh default GcTraceSpec.
     */
    private GcTraceSpec spec;

    /**
     * Summed collection time per kind.
     */
    private long durationFull;
    private long durationYoung;
    private long durationConc;

    /**
     * Longest single collection per kind.
     */
    private long maxDurationFull;
    private long maxDurationYoung;
    private long maxDurationConc;

    /**
     * Number of collections per kind.
     */
    private long nrGcsFull;
    private long nrGcsYoung;
    private long nrGcsConc;

    public static GcTraceImpl read(ResourceReader reader) throws IOException {
        // common trace data
        Bookmark startBookmark = reader.getSession().readBookmark(reader);
        boolean endBookmarkAvail = reader.readBoolean();
        Bookmark endBookmark = null;
        if (endBookmarkAvail) {
            endBookmark = reader.getSession().readBookmark(reader);
        }
        long startTimestamp = reader.readInt64();
        long endTimestamp = reader.readInt64();
        ProfilingTraceState state = reader.readBoolean() ? ProfilingTraceState.ENABLED : ProfilingTraceState.DISABLED;
        String name = reader.readString();
        // trace type specific data
        long durationFull = reader.readInt64();
        long durationYoung = reader.readInt64();
        long durationConc = reader.readInt64();

        long maxDurationFull = reader.readInt64();
        long maxDurationYoung = reader.readInt64();
        long maxDurationConc = reader.readInt64();

        long nrOfGcsFull = reader.readInt64();
        long nrOfGcsYoung = reader.readInt64();
        long nrOfGcsConc = reader.readInt64();

        // The stream holds no spec settings, so a default spec is created.
        GcTraceSpec spec = new GcTraceSpec();
        GcTraceImpl retValue = new GcTraceImpl(name, spec, reader.getSession());
        retValue.setStartBookmark(startBookmark);
        retValue.setEndBookmark(endBookmark);
        retValue.setStartTimeStamp(startTimestamp);
        retValue.setEndTimeStamp(endTimestamp);
        retValue.setDurationFull(durationFull);
        retValue.setDurationYoung(durationYoung);
        retValue.setDurationConc(durationConc);
        retValue.setMaxDurationFull(maxDurationFull);
        retValue.setMaxDurationYoung(maxDurationYoung);
        retValue.setMaxDurationConc(maxDurationConc);
        retValue.setNrGcsFull(nrOfGcsFull);
        retValue.setNrGcsYoung(nrOfGcsYoung);
        retValue.setNrGcsConc(nrOfGcsConc);
        retValue.setTraceState(state);
        return retValue;
    }

    public GcTraceImpl(String name, GcTraceSpec spec, ProfilingSession session) {
        super(name, session);
        this.spec = spec;
    }

    public GcTraceSpec getSpecification() {
        return spec;
    }

    public ProfilingTraceType getType() {
        return ProfilingTraceType.GC_STATISTIC_TRACE;
    }

    @Override
    public void write(ResourceWriter writer) throws IOException {
        super.write(writer);
        writer.writeInt64(durationFull);
        writer.writeInt64(durationYoung);
        writer.writeInt64(durationConc);
        writer.writeInt64(maxDurationFull);
        writer.writeInt64(maxDurationYoung);
        writer.writeInt64(maxDurationConc);
        writer.writeInt64(nrGcsFull);
        writer.writeInt64(nrGcsYoung);
        writer.writeInt64(nrGcsConc);
    }

    /**
     * Long sum of the three kinds; for example 40 + 15 + 5 gives 60.
     */
    public long getDurationTotal() {
        return durationFull + durationYoung + durationConc;
    }

    public long getDurationFull() {
        return durationFull;
    }

    public long getDurationYoung() {
        return durationYoung;
    }

    public long getDurationConc() {
        return durationConc;
    }

    /**
     * Largest of the three per-kind maxima; with full 5, young 12 and concurrent 7 the result is
     * 12.
     */
    public long getMaxDuration() {
        return Math.max(maxDurationFull, Math.max(maxDurationYoung, maxDurationConc));
    }

    public long getMaxDurationFull() {
        return maxDurationFull;
    }

    public long getMaxDurationYoung() {
        return maxDurationYoung;
    }

    public long getMaxDurationConc() {
        return maxDurationConc;
    }

    /**
     * Sum of the three counts; for example 2 full, 30 young and 4 concurrent collections give 36.
     */
    public long getNrOfGcsTotal() {
        return nrGcsFull + nrGcsYoung + nrGcsConc;
    }

    public long getNrOfGcsFull() {
        return nrGcsFull;
    }

    public long getNrOfGcsYoung() {
        return nrGcsYoung;
    }

    public long getNrOfGcsConc() {
        return nrGcsConc;
    }

    public void setDurationFull(long durationFull) {
        this.durationFull = durationFull;
    }

    public void setDurationYoung(long durationYoung) {
        this.durationYoung = durationYoung;
    }

    public void setDurationConc(long durationConc) {
        this.durationConc = durationConc;
    }

    public void setMaxDurationFull(long maxDurationFull) {
        this.maxDurationFull = maxDurationFull;
    }

    public void setMaxDurationYoung(long maxDurationYoung) {
        this.maxDurationYoung = maxDurationYoung;
    }

    public void setMaxDurationConc(long maxDurationConc) {
        this.maxDurationConc = maxDurationConc;
    }

    public void setNrGcsFull(long nrGcsFull) {
        this.nrGcsFull = nrGcsFull;
    }

    public void setNrGcsYoung(long nrGcsYoung) {
        this.nrGcsYoung = nrGcsYoung;
    }

    public void setNrGcsConc(long nrGcsConc) {
        this.nrGcsConc = nrGcsConc;
    }
}
