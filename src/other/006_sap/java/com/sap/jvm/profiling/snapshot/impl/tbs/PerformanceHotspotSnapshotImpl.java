/*
 * Holds the metadata of a time-based sampling snapshot: sampling configuration, sample count,
 * running, CPU and sleeping time, invocation count, method parameter specs and methods to trace.
 * read and write use one field layout, and read also accepts older streams that end before the
 * methods to trace or the time fields. The second constructor leaves the counters at zero, and
 * computeProperties fills them by replaying the snapshot's events through the private
 * SnapshotExtractor handler. The snapshot holds the spec and method lists it was given and returns
 * them directly, not as copies.
 */
package com.sap.jvm.profiling.snapshot.impl.tbs;

import com.sap.jvm.profiling.ProfilingSession;
import com.sap.jvm.profiling.core.Bookmark;
import com.sap.jvm.profiling.core.ProfilingReader;
import com.sap.jvm.profiling.i18n.I18n;
import com.sap.jvm.profiling.method.command.TimeBasedSamplingConfiguration;
import com.sap.jvm.profiling.method.event.MethodParameterMethodToTraceEvent;
import com.sap.jvm.profiling.method.event.TimeBasedSamplingEvent;
import com.sap.jvm.profiling.method.event.TimeBasedSamplingEventHandler;
import com.sap.jvm.profiling.method.response.DisableTimeBasedSamplingMptResponse;
import com.sap.jvm.profiling.method.response.DisableTimeBasedSamplingResponse;
import com.sap.jvm.profiling.method.response.EnableTimeBasedSamplingMptResponse;
import com.sap.jvm.profiling.method.response.EnableTimeBasedSamplingResponse;
import com.sap.jvm.profiling.method.response.MethodParameterSpec;
import com.sap.jvm.profiling.resource.PacketResourceWriter;
import com.sap.jvm.profiling.resource.ProgressReporter;
import com.sap.jvm.profiling.resource.ResourceName;
import com.sap.jvm.profiling.resource.ResourceReader;
import com.sap.jvm.profiling.snapshot.Snapshot;
import com.sap.jvm.profiling.snapshot.SnapshotStore;
import com.sap.jvm.profiling.snapshot.SnapshotType;
import com.sap.jvm.profiling.snapshot.impl.SnapshotImpl;
import com.sap.jvm.profiling.snapshot.tbs.PerformanceHotspotSnapshot;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public final class PerformanceHotspotSnapshotImpl extends SnapshotImpl implements PerformanceHotspotSnapshot {

    /**
     * Returned by asResourceName.
     */
    private ResourceName resourceName;

    private final TimeBasedSamplingConfiguration config;

    private long nrOfSamples;

    private long runningTime;

    private long cpuTime;

    private long sleepingTime;
    
    private final List<MethodParameterSpec> specs;
    
    private final List<MethodParameterMethodToTraceEvent> methodsToTrace;

    private final long nrOfInvocations;

    /**
     * Consumes fields in exactly the order write emits the snapshot-specific ones, after the
     * common snapshot fields (id through parent id) read here first.
     */
    public static PerformanceHotspotSnapshotImpl read(ResourceName resourceName, ResourceReader reader, SnapshotStore<Snapshot> store,
            ProgressReporter reporter) throws IOException {
        int id = reader.readInt32();
        String name = reader.readString();
        Bookmark start = reader.getSession().readBookmark(reader);
        Bookmark end = reader.getSession().readBookmark(reader);
        long startTimestamp = reader.readInt64();
        long endTimestamp = reader.readInt64();
        boolean isVirtual = reader.readBoolean();
        int parentId = reader.readInt32();
        long nrOfSamples = reader.readInt64();
        // sample time is now a derived attribute
        long timePerSample = reader.readInt64();
        // Only used to estimate the running time of very old snapshots that lack the time fields.
        long nrOfStackTraces = reader.readInt64();
        TimeBasedSamplingConfiguration config = new TimeBasedSamplingConfiguration();
        config.setMaxStackTraceSize(reader.readInt32());
        config.setIgnoreSleepingThreads(reader.readBoolean());
        config.setThreadFilter(reader.readNewThreadFilter());
        long nrOfInvocations = reader.readInt64();
        ProfilingSession session = reader.getSession();
        // The spec count is a single byte, matching writeInt8 in write, so the list has to stay
        // within that range to round-trip.
        int nrOfSpecs = reader.readInt8(); 
        List<MethodParameterSpec> specs = new ArrayList<MethodParameterSpec>();
        for (int i=0; i<nrOfSpecs; i++)
        {
            specs.add(session.readMethodParameterSpec(reader));
        }
        
        // older snapshots may not contain the methods to trace
        int nrOfMethodsToTrace = reader.hasNext() ? reader.readInt32() : 0;
        // An empty list stands for snapshots written before the methods to trace were stored.
        List<MethodParameterMethodToTraceEvent> methodsToTrace = new ArrayList<MethodParameterMethodToTraceEvent>();
        for (int i=0; i<nrOfMethodsToTrace; i++)
        {
            methodsToTrace.add(session.readMethodToTrace(reader));
        }

        // older snapshots may not contain the time fields
        long runningTime, cpuTime, sleepingTime;
        
        // The time fields and the smooth flag are optional trailing data. The smooth flag is
        // checked separately, so a stream may end after the three times.
        if (reader.hasNext())
        {
            runningTime = reader.readInt64();
            cpuTime = reader.readInt64();
            sleepingTime = reader.readInt64();
            if (reader.hasNext())
            {
                config.setSmooth(reader.readBoolean());
            }
        }
        else
        {
            // very old snapshots that did not have this information 
            runningTime = nrOfStackTraces * timePerSample;
            // Example: 200 stack traces at 10 per sample give a running time of 2000. With no CPU
            // information, CPU time is 0 and sleeping time is set equal to running time.
            cpuTime = 0;
            sleepingTime = runningTime;
        }
        
        // The parent is passed as null and only the parent id is restored, by setParentId,
        // together with the store.
        PerformanceHotspotSnapshotImpl snapshot = new PerformanceHotspotSnapshotImpl(id, resourceName, name, reader
                .getSession(), start, end, config, nrOfSamples, runningTime, cpuTime, sleepingTime, nrOfInvocations, specs, methodsToTrace, startTimestamp, endTimestamp, isVirtual,
                null);
        snapshot.setParentId(parentId);
        snapshot.setSnapshotStore(store);
        return snapshot;
    }

    public PerformanceHotspotSnapshotImpl(int id, ResourceName resourceName, String name, ProfilingSession session, Bookmark start, Bookmark end,
            TimeBasedSamplingConfiguration config, long nrOfSamples,long runningTime, long cpuTime, long sleepingTime, long nrOfInvocations, List<MethodParameterSpec> specs, List<MethodParameterMethodToTraceEvent> methodsToTrace, long startCollectionTimeStamp, long endCollectionTimeStamp, boolean isVirtual, PerformanceHotspotSnapshot parent) {
        super(SnapshotType.PERFORMANCE_HOTSPOT_SNAPSHOT, id, name, start, end, startCollectionTimeStamp, endCollectionTimeStamp, session, isVirtual, parent);
        this.config = config;
        this.nrOfSamples = nrOfSamples;
        this.runningTime = runningTime;
        this.cpuTime = cpuTime;
        this.sleepingTime = sleepingTime;
        this.nrOfInvocations = nrOfInvocations;
        this.specs = specs != null ? specs : new ArrayList<MethodParameterSpec>();
        this.methodsToTrace = methodsToTrace != null ? methodsToTrace : new ArrayList<MethodParameterMethodToTraceEvent>();
        // Only non-virtual snapshots are required to have a non-negative sample count when
        // assertions are enabled.
        assert isVirtual || nrOfSamples >= 0;
        this.resourceName = resourceName;
    }

    /**
     * Leaves nrOfSamples, runningTime, cpuTime and sleepingTime at zero until computeProperties
     * derives them from the events.
     */
    public PerformanceHotspotSnapshotImpl(int id, ResourceName resourceName, String name, ProfilingSession session, Bookmark start, Bookmark end,
            TimeBasedSamplingConfiguration config, long nrOfInvocations, List<MethodParameterSpec> specs, List<MethodParameterMethodToTraceEvent> methodsToTrace, long startCollectionTimeStamp, long endCollectionTimeStamp, boolean isVirtual, PerformanceHotspotSnapshot parent, ProgressReporter reporter) {
        super(SnapshotType.PERFORMANCE_HOTSPOT_SNAPSHOT, id, name, start, end, startCollectionTimeStamp, endCollectionTimeStamp, session, isVirtual, parent);
        this.config = config;
        this.resourceName = resourceName;
        this.nrOfInvocations = nrOfInvocations;
        this.specs = specs != null ? specs : new ArrayList<MethodParameterSpec>();
        this.methodsToTrace = methodsToTrace != null ? methodsToTrace : new ArrayList<MethodParameterMethodToTraceEvent>();

    }

    public long getNrOfSamples() {
        return nrOfSamples;
    }

    /**
     * Derived from the collection timestamps instead of being stored. For example, a start of 1000
     * and an end of 4500 give 3500.
     */
    public long getSampleTime() {
        return getEndCollectionTimeStamp() - getStartCollectionTimeStamp();
    }

    public long getCpuTime() {
        return cpuTime;
    }
    
    public long getRunningTime() {
        return runningTime;
    }

    public long getSleepingTime() {
        return sleepingTime;
    }

    public ResourceName asResourceName() {
        return resourceName;
    }

    public TimeBasedSamplingConfiguration getConfig() {
        return config;
    }

    public long getNrOfInvocations() {
        return nrOfInvocations;
    }
    
    public List<MethodParameterSpec> getParameterSpecs()
    {
        return specs;
    }
    
    public List<MethodParameterMethodToTraceEvent> getMethodsToTrace()
    {
        return methodsToTrace;
    }

    @Override
    public void write(PacketResourceWriter writer) throws IOException {
        super.write(writer);
        writer.writeInt64(getNrOfSamples());
        // placeholders for the former time per sample and stack trace count fields
        writer.writeInt64(-1);
        writer.writeInt64(-1);
        writer.writeInt32(config.getMaxStackTraceSize());
        writer.writeBoolean(config.ignoreSleepingThreads());
        writer.writeNewThreadFilter(config.getThreadFilter());
        writer.writeInt64(getNrOfInvocations());
        writer.writeInt8(specs.size());
        for (MethodParameterSpec spec : specs)
        {
            writer.writeMethodParameterSpec(spec);
        }
        // Unlike the spec count, this count is written as 32 bits, matching readInt32 in read.
        writer.writeInt32(methodsToTrace.size());
        for (MethodParameterMethodToTraceEvent methodToTrace : methodsToTrace)
        {
            writer.writeMethodToTrace(methodToTrace);
        }
        
        writer.writeInt64(runningTime);
        writer.writeInt64(cpuTime);
        writer.writeInt64(sleepingTime);
        // Written last because read accepts it only when data remains after the three times.
        writer.writeBoolean(config.getSmooth());
    }

    public boolean hasParameterSettings() {
        // specs is never null after either constructor, so this only checks for an empty list.
        return specs != null && specs.size() != 0;
    }

    /**
     * Sums counters while the event reader delivers sampling events. Responses are ignored. Each
     * event counts as one sample. For each thread in it, the elapsed time goes to sleeping or
     * running time, and CPU time is added only for running threads. Example: 3 threads with 1
     * sleeping, elapsed 10 and CPU 4 and 6 give sleeping +10, running +20 and CPU +10.
     */
    private static class SnapshotExtractor implements TimeBasedSamplingEventHandler {

        private long nrOfSamples;
        private long runningTime;
        private long cpuTime;
        private long sleepingTime;

        public void handle(EnableTimeBasedSamplingResponse response) {
            
        }

        public void handle(DisableTimeBasedSamplingResponse response) {
            
        }

        public void handle(EnableTimeBasedSamplingMptResponse response) {
            
        }

        public void handle(DisableTimeBasedSamplingMptResponse response) {
            
        }

        public void handle(TimeBasedSamplingEvent event) {
            nrOfSamples++;
            for (int i=0; i<event.getNrOfThreads(); i++)
            {
                if (event.isSleeping(i))
                {
                    sleepingTime += event.getElapsedTime();
                }
                else
                {
                    runningTime += event.getElapsedTime();
                    cpuTime += event.getElapsedCpuTime(i);
                }
            }
        }

        public long getNrOfSamples() {
            return nrOfSamples;
        }
        
        public long getRunningTime()
        {
            return runningTime;
        }
 
        public long getCpuTime()
        {
            return cpuTime;
        }
        
        public long getSleepingTime()
        {
            return sleepingTime;
        }
    }

    /**
     * Replays all packets of the snapshot so the registered extractor sees every sampling event,
     * then copies its totals into the fields. The fields are assigned only after the loop
     * finishes, so if reading fails they keep their old values.
     */
    public void computeProperties(ProgressReporter reporter) throws IOException {
        SnapshotExtractor extractor = new SnapshotExtractor();
        ProfilingReader reader = getEventReader(reporter);
        try
        {
            reader.registerTimeBasedSamplingEventHandler(extractor);
            reporter.setWork(I18n.___2("Analyzing the snapshot"), reader.getNrOfPacketsToRead());
            // The loop body is empty because the handlers called during nextPacket do the work. It
            // runs until no packet is left.
            while (reader.nextPacket() != null) {
            }
        }
        finally
        {
            // Closing in finally releases the reader even when reading throws.
            reader.close();
        }
        nrOfSamples = extractor.getNrOfSamples();
        runningTime = extractor.getRunningTime();
        cpuTime = extractor.getCpuTime();
        sleepingTime = extractor.getSleepingTime();
    }
}
