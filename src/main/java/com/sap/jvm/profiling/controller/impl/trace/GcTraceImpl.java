package com.sap.jvm.profiling.controller.impl.trace;

import com.sap.jvm.profiling.ProfilingSession;
import com.sap.jvm.profiling.controller.action.CommandFactoryProvider;
import com.sap.jvm.profiling.controller.impl.RemoteConnectionHandler;
import com.sap.jvm.profiling.controller.trace.GcTrace;
import com.sap.jvm.profiling.controller.trace.GcTraceSpec;
import com.sap.jvm.profiling.controller.trace.ProfilingTraceState;
import com.sap.jvm.profiling.core.Bookmark;
import com.sap.jvm.profiling.core.ProfilingTraceType;
import com.sap.jvm.profiling.core.Response;
import com.sap.jvm.profiling.resource.ResourceReader;
import com.sap.jvm.profiling.resource.ResourceWriter;

import java.io.IOException;

/**
 * GC statistics trace: summed durations, maximum durations and collection counts, each kept
 * separately for full, young and concurrent collections.
 */
public final class GcTraceImpl extends ProfilingTraceImpl implements GcTrace {
    
    /**
     * reads a {@link GcTraceImpl trace} from a {@link ResourceReader}
     * 
     * @param resourceReader the resource stream to read from
     * @return the read {@link GcTraceImpl trace}
     * @throws IOException if something happens during read
     */
    public static GcTraceImpl read(ResourceReader resourceReader) throws IOException {
        // This format has no version marker. The nine counters after the name are read in a fixed
        // order that must match write exactly, and any change to the layout makes older streams
        // unreadable.
        Bookmark startBookmark = resourceReader.getSession().readBookmark(resourceReader);
        boolean endBookmarkAvail = resourceReader.readBoolean();
        Bookmark endBookmark = null;
        if (endBookmarkAvail) {
            endBookmark = resourceReader.getSession().readBookmark(resourceReader);
        }
        long startTimestamp = resourceReader.readInt64();
        long endTimestamp = resourceReader.readInt64();
        ProfilingTraceState state = resourceReader.readBoolean() ? ProfilingTraceState.ENABLED : ProfilingTraceState.DISABLED;
        String name = resourceReader.readString();
        long durationFull = resourceReader.readInt64();
        long durationYoung = resourceReader.readInt64();
        long durationConc = resourceReader.readInt64();
        long maxDurationFull = resourceReader.readInt64();
        long maxDurationYoung = resourceReader.readInt64();
        long maxDurationConc = resourceReader.readInt64();
        long nrOfGcsFull = resourceReader.readInt64();
        long nrOfGcsYoung = resourceReader.readInt64();
        long nrOfGcsConc = resourceReader.readInt64();
        // Nothing from the spec is stored, so a read trace always gets a fresh default
        // GcTraceSpec.
        GcTraceSpec spec = new GcTraceSpec();
        GcTraceImpl retValue = new GcTraceImpl(name, spec, resourceReader.getSession());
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
    
    private GcTraceSpec spec;
    private long durationFull;
    private long durationYoung;
    private long durationConc;
    private long maxDurationFull;
    private long maxDurationYoung;
    private long maxDurationConc;
    private long nrGcsFull;
    private long nrGcsYoung;
    private long nrGcsConc;

    /**
     * creates a new {@link GcTraceImpl trace}
     * @param name the name of the trace
     * @param spec specification of the trace
     * @param session the corresponding profiling session
     */
    public GcTraceImpl(String name, GcTraceSpec spec, ProfilingSession session) {
        super(name, session);
        this.spec = spec;
    }
    
    /*
     * (non-Javadoc)
     * @see com.sap.jvm.profiling.controller.trace.GcTrace#getSpecification()
     */
    public GcTraceSpec getSpecification() {
        return spec;
    }
    
    /*
     * (non-Javadoc)
     * @see com.sap.jvm.profiling.controller.profiling.ProfilingEntity#getType()
     */
    public ProfilingTraceType getType() {
        return ProfilingTraceType.GC_TRACE;
    }

    /*
     * (non-Javadoc)
     * @see com.sap.jvm.profiling.controller.impl.trace.ProfilingTraceImpl#write(com.sap.jvm.profiling.resource.ResourceWriter)
     */
    public void write(ResourceWriter resourceWriter) throws IOException {
        // Unversioned layout: durations, then maxima, then counts, each in the order full, young,
        // concurrent, mirroring read.
        super.write(resourceWriter);
        resourceWriter.writeInt64(durationFull);
        resourceWriter.writeInt64(durationYoung);
        resourceWriter.writeInt64(durationConc);
        resourceWriter.writeInt64(maxDurationFull);
        resourceWriter.writeInt64(maxDurationYoung);
        resourceWriter.writeInt64(maxDurationConc);
        resourceWriter.writeInt64(nrGcsFull);
        resourceWriter.writeInt64(nrGcsYoung);
        resourceWriter.writeInt64(nrGcsConc);
    }

    /*
     * (non-Javadoc)
     * @see com.sap.jvm.profiling.controller.trace.GcTrace#getDurationTotal()
     */
    public long getDurationTotal() {
        // The sum of the three stored durations; for example, 120 full, 30 young and 50 concurrent
        // give 200. The long addition wraps on overflow without any check.
        return durationFull + durationYoung + durationConc;
    }

    /*
     * (non-Javadoc)
     * @see com.sap.jvm.profiling.controller.trace.GcTrace#getDurationFull()
     */
    public long getDurationFull() {
        return durationFull;
    }

    /*
     * (non-Javadoc)
     * @see com.sap.jvm.profiling.controller.trace.GcTrace#getDurationYoung()
     */
    public long getDurationYoung() {
        return durationYoung;
    }

    /*
     * (non-Javadoc)
     * @see com.sap.jvm.profiling.controller.trace.GcTrace#getDurationConc()
     */
    public long getDurationConc() {
        return durationConc;
    }

    /*
     * (non-Javadoc)
     * @see com.sap.jvm.profiling.controller.trace.GcTrace#getMaxDuration()
     */
    public long getMaxDuration() {
        // The largest single maximum, not a sum; for example, maxima of 40, 15 and 25 give 40.
        return Math.max(maxDurationFull, Math.max(maxDurationYoung, maxDurationConc));
    }

    /*
     * (non-Javadoc)
     * @see com.sap.jvm.profiling.controller.trace.GcTrace#getMaxDurationFull()
     */
    public long getMaxDurationFull() {
        return maxDurationFull;
    }

    /*
     * (non-Javadoc)
     * @see com.sap.jvm.profiling.controller.trace.GcTrace#getMaxDurationYoung()
     */
    public long getMaxDurationYoung() {
        return maxDurationYoung;
    }

    /*
     * (non-Javadoc)
     * @see com.sap.jvm.profiling.controller.trace.GcTrace#getMaxDurationConc()
     */
    public long getMaxDurationConc() {
        return maxDurationConc;
    }

    /*
     * (non-Javadoc)
     * @see com.sap.jvm.profiling.controller.trace.GcTrace#getNrOfGcsTotal()
     */
    public long getNrOfGcsTotal() {
        // For example, 2 full, 10 young and 1 concurrent collections give 13. Like the duration
        // total, the addition is unchecked.
        return nrGcsFull + nrGcsYoung + nrGcsConc;
    }

    /*
     * (non-Javadoc)
     * @see com.sap.jvm.profiling.controller.trace.GcTrace#getNrOfGcsFull()
     */
    public long getNrOfGcsFull() {
        return nrGcsFull;
    }

    /*
     * (non-Javadoc)
     * @see com.sap.jvm.profiling.controller.trace.GcTrace#getNrOfGcsYoung()
     */
    public long getNrOfGcsYoung() {
        return nrGcsYoung;
    }

    /*
     * (non-Javadoc)
     * @see com.sap.jvm.profiling.controller.trace.GcTrace#getNrOfGcsConc()
     */
    public long getNrOfGcsConc() {
        return nrGcsConc;
    }
    
    /**
     * sets the durationFull value
     * @param durationFull The durationFull to set.
     */
    public void setDurationFull(long durationFull) {
        this.durationFull = durationFull;
    }

    /**
     * sets the durationYoung value
     * @param durationYoung The durationYoung to set.
     */
    public void setDurationYoung(long durationYoung) {
        this.durationYoung = durationYoung;
    }

    /**
     * sets the durationConc value
     * @param durationConc The durationConc to set.
     */
    public void setDurationConc(long durationConc) {
        this.durationConc = durationConc;
    }

    /**
     * sets the maxDurationFull value
     * @param maxDurationFull The maxDurationFull to set.
     */
    public void setMaxDurationFull(long maxDurationFull) {
        this.maxDurationFull = maxDurationFull;
    }

    /**
     * sets the maxDurationYoung value
     * @param maxDurationYoung The maxDurationYoung to set.
     */
    public void setMaxDurationYoung(long maxDurationYoung) {
        this.maxDurationYoung = maxDurationYoung;
    }

    /**
     * sets the maxDurationConc value
     * @param maxDurationConc The maxDurationConc to set.
     */
    public void setMaxDurationConc(long maxDurationConc) {
        this.maxDurationConc = maxDurationConc;
    }

    /**
     * sets the nrGcsFull value
     * @param nrOfGcsFull The nrOfGcsFull to set.
     */
    public void setNrGcsFull(long nrOfGcsFull) {
        this.nrGcsFull = nrOfGcsFull;
    }

    /**
     * sets the nrGcsYoung value
     * @param nrOfGcsYoung The nrOfGcsYoung to set.
     */
    public void setNrGcsYoung(long nrOfGcsYoung) {
        this.nrGcsYoung = nrOfGcsYoung;
    }

    /**
     * sets the nrGcsConc value
     * @param nrOfGcsConc The nrOfGcsConc to set.
     */
    public void setNrGcsConc(long nrOfGcsConc) {
        this.nrGcsConc = nrOfGcsConc;
    }
    
    @Override
    public Response enable(RemoteConnectionHandler connectionHandler, CommandFactoryProvider factoryProvider) {
        // Enables GC statistics through the memory factory; the response is returned to the caller
        // unchanged.
        return connectionHandler.sendCommand(factoryProvider.getMemoryFactory().createEnableGcStatisticCommand(true), true);
    }

    @Override
    public Response disable(RemoteConnectionHandler connectionHandler, CommandFactoryProvider factoryProvider) {
        return connectionHandler.sendCommand(factoryProvider.getMemoryFactory().createDisableGcStatisticCommand(), true);
    }
    
}
