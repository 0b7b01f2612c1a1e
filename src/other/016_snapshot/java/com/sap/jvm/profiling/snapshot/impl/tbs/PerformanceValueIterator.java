package com.sap.jvm.profiling.snapshot.impl.tbs;

import com.sap.jvm.profiling.ProfilingSession;
import com.sap.jvm.profiling.core.ProfilingReader;
import com.sap.jvm.profiling.method.event.TimeBasedSamplingEvent;
import com.sap.jvm.profiling.method.event.TimeBasedSamplingEventHandler;
import com.sap.jvm.profiling.method.response.DisableTimeBasedSamplingMptResponse;
import com.sap.jvm.profiling.method.response.DisableTimeBasedSamplingResponse;
import com.sap.jvm.profiling.method.response.EnableTimeBasedSamplingMptResponse;
import com.sap.jvm.profiling.method.response.EnableTimeBasedSamplingResponse;
import com.sap.jvm.profiling.resource.OperationCanceledException;
import com.sap.jvm.profiling.resource.ProgressReporter;
import com.sap.jvm.profiling.resource.ResourceName;
import com.sap.jvm.profiling.resource.ResourceNameElement;
import com.sap.jvm.profiling.snapshot.Snapshot;
import com.sap.jvm.profiling.snapshot.SnapshotResourceManagerFactory;
import com.sap.jvm.profiling.snapshot.impl.resource.AbstractValueIterator;
import com.sap.jvm.profiling.snapshot.tbs.Elements;
import com.sap.jvm.profiling.snapshot.tbs.SimpleTimeAndDist;
import com.sap.jvm.profiling.snapshot.tbs.SimpleTimeDist;
import com.sap.jvm.profiling.snapshot.tbs.StackIterator;
import com.sap.jvm.profiling.snapshot.tbs.TimeAndDist;
import com.sap.jvm.profiling.snapshot.tbs.elements.FilterByRunningType;

import java.io.IOException;

/**
 * A ValueIterator that is based on performance samples (events).
 */
public final class PerformanceValueIterator extends AbstractValueIterator<TimeAndDist>
        implements TimeBasedSamplingEventHandler{
    /**
     * Set only in event mode; in the statistic-based mode this stays null and all values come from
     * it instead.
     */
    private final ProfilingReader reader;
    private TimeBasedSamplingEvent currentEvent;   // current event
    private int currentThreadIndex;                // current thread
    private final ProgressReporter reporter;
    public final StackIterator it;          // iterator of the time and dist event statistic
    public final RunningTypeFilter runningTypeFilter; // a filter if there is a FilterByRunningType in the resource name, null if there is no filter
    
    /**
     * Creates the PerformanceValueIterator with the iterator over the stack statistic.
     * @param name resource name which defined what is handled by the iterator
     * @param it stack statistic iterator
     * @param reporter progress reporter
     * @throws OperationCanceledException
     */
    private PerformanceValueIterator(StackIterator it, ResourceName name, ProgressReporter reporter)
    throws OperationCanceledException {
        // Statistic-based mode. Nothing here registers the event handler, so currentEvent is never
        // set and getThreadIndex and getStackTraceIndex must not be called on iterators built by
        // this constructor.
        super(name, null, reporter);
        assert !usesEvents();
        runningTypeFilter = getRunningTypeFilter(name);
        this.reporter = reporter;
        this.it = it; 
        this.reader = null;
    }
    
    /**
     * Creates the PerformanceValueIterator (non-iterator-based version).
     * @param snapshot The snapshot information about the profiling session.
     * @param name resource name which defined what is handled by the iterator
     * @param reporter progress reporter
     * @param message The message that is reported while reading.
     * @throws OperationCanceledException
     */
    public PerformanceValueIterator(Snapshot snapshot, ResourceName name, ProgressReporter reporter,
        String message)
        throws OperationCanceledException {
        super(name, snapshot,reporter);
        this.reader = getEventReader();
        runningTypeFilter = getRunningTypeFilter(name);
        this.reporter = reporter;
        // Progress is measured in packets, matching the reader.getNrOfReadPackets() value reported
        // in nextOrReadRaw.
        reporter.setWork(message, reader.getNrOfPacketsToRead());
        // handle(TimeBasedSamplingEvent) is the only place that sets currentEvent and resets
        // currentThreadIndex; nextOrReadRaw depends on that happening while a packet is read.
        reader.registerTimeBasedSamplingEventHandler(this);
        this.it = null; 
    }
    
    /**
     * Creates one event iterator.
     * @param name The resource name
     * @param reporter The reporter
     * @param message The message that is reported while reading.
     * @return the PerformanceValueIterator (non-iterator-based version).
     * @throws IOException
     */
    public static PerformanceValueIterator getEventIterator(
            ResourceName name, ProgressReporter reporter, String message) throws IOException {
        // Forcing event iteration always yields a one-element array, so [0] is the only iterator.
        return getIterators(name, 1, reporter, message, true)[0];
    }
    
    /**
     * Creates event or statistic iterators, one per session thread.
     * Callers may overwrite the choice to create an event iterator (in contrast to a statistic iterator). 
     * This is needed if raw statistics, obtained from an snapshot resource, 
     * are used as input for a rule that is event-based.
     * @param name The resource name
     * @param reporter The reporter
     * @param message The message that is reported while reading.
     * @param forceEventIteration Set to true to hare a event iterator, false else.
     * @return the iterators that should be used to read over the resource.
     * @throws IOException
     */
    public static PerformanceValueIterator[] getIterators(
            ResourceName name, ProgressReporter reporter, String message, boolean forceEventIteration) throws IOException {
        // Asks for one iterator per session thread. The event-based path still returns only one,
        // so callers must use the length of the returned array.
        return getIterators(name, name.getSession().getNrOfThreads(), reporter, message, forceEventIteration);
    }
    
    /**
     * Creates the iterators and returns them.
     * @param name resource name which defined what is handled by the iterator
     * @param nrOfIterators the number of iterators
     * @param reporter progress reporter
     * @param message The message that is reported while reading.
     * @param forceEventIteration Set to true if an event iterator should be created (even if a statistic iterator would be possible)
     * @return the iterators that should be used to read over the resource.
     * @throws IOException
     */
    public static PerformanceValueIterator[] getIterators(
            ResourceName name, int nrOfIterators, ProgressReporter reporter, String message, boolean forceEventIteration) 
    throws IOException {
        // event statistic input
        ProfilingSession session = name.getSession();
        Snapshot snapshot = SnapshotResourceManagerFactory.get(name.getSession()).getSnapshot(name);
        // The event-based branch ignores nrOfIterators and returns exactly one iterator.
        if (forceEventIteration || needsEventIteration(name)) {
            // event based
            return new PerformanceValueIterator[]{
                    new PerformanceValueIterator(snapshot, name, reporter, message)
            };
        } else  {
            // try to get optimized iterator
            ResourceName cAndSName = snapshot.asResourceName().addElement(new Elements.CreateStackStatistic());
            // The resource manager must yield a StackStatisticImpl for this name. A null result is
            // treated as cancellation.
            StackStatisticImpl statistic = (StackStatisticImpl) session.getResourceManager().get(cAndSName, reporter);
            if (statistic == null) {
                throw new OperationCanceledException();
            }
            StackIterator[] baseIterators = statistic.getIterators(nrOfIterators);
            PerformanceValueIterator[] result = new PerformanceValueIterator[baseIterators.length];
            // The first iterator reports to the given reporter and each further one to its own
            // child. baseIterators has exactly nrOfIterators elements, so dummyReporters[i - 1] is
            // always in range. With one iterator, getChildren(0) is requested.
            ProgressReporter[] dummyReporters = reporter.getChildren(nrOfIterators - 1);
            result[0] = new PerformanceValueIterator(baseIterators[0], name, reporter);
            for (int i = 1; i < result.length; i++) {
                result[i] = new PerformanceValueIterator(baseIterators[i], name, dummyReporters[i - 1]);
            }
            // All iterators share the base iterator's progress counter, so their combined progress
            // ends at the statistic's entry count.
            reporter.setWork(message, (result[0]).it.getMaxProgress());
            return result;
        }
        
    }

    @Override
    protected ResourceName getDependentForIt() {
        ResourceName name = getResourceName();
        Snapshot snapshot = SnapshotResourceManagerFactory.get(name.getSession()).getSnapshot(name);
        return snapshot.asResourceName().addElement(new Elements.CreateStackStatistic());
    }

    
    public TimeAndDist getEmptyValue() {
        return SimpleTimeAndDist.EMPTY;
    }


    public int getStackIndex() {
        if (it != null) {
            return it.getStackIndex();
        }
        return currentEvent.getStackTraceIndex(currentThreadIndex);
    }


    public char getThreadIndex() {
        return currentEvent.getThreadIndex(currentThreadIndex);
    }


    /**
     * In statistic mode the pre-aggregated value is returned. In event mode one sample yields
     * either sleep time or run time, never both.
     */
    public TimeAndDist getValue() {
        if (it != null) {
            return it.getTimeAndDist();
        }
        if (currentEvent.isSleeping(currentThreadIndex)) {
            // A sleeping thread adds the elapsed time as sleep time only, with zero wall and CPU
            // time and empty distributions.
            long sleepTime = currentEvent.getElapsedTime();
            return new SimpleTimeAndDist(0, 0, sleepTime, SimpleTimeDist.EMPTY, SimpleTimeDist.EMPTY);
        }
        long time = currentEvent.getElapsedTime();
        long cpuTime = currentEvent.getElapsedCpuTime(currentThreadIndex);
        // Wall and CPU time are each put into one bucket chosen by the top frame. Example: elapsed
        // 10, CPU 7, top compiled gives 10 and 7 in the fifth slot of the two distributions.
        return new SimpleTimeAndDist(time, cpuTime, 0, getTimeDistribution(time), getTimeDistribution(cpuTime));
    }
    
    /**
     * Returns the time distribution of a certain time value.
     * Requires that the current event and the current thread index is set.
     * @param time The time value.
     * @return the time distribution
     */
    private SimpleTimeDist getTimeDistribution(long time) {
        if (currentEvent.topIsInterpreter(currentThreadIndex)) {
            return new SimpleTimeDist(time, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0);
        }
        if (currentEvent.topIsNativeInterpreter(currentThreadIndex)) {
            return new SimpleTimeDist(0, time, 0, 0, 0, 0, 0, 0, 0, 0, 0);
        }
        if (currentEvent.topIsInlined(currentThreadIndex)) {
            return new SimpleTimeDist(0, 0, time, 0, 0, 0, 0, 0, 0, 0, 0);
        }
        if (currentEvent.topIsNativeInlined(currentThreadIndex)) {
            return new SimpleTimeDist(0, 0, 0, time, 0, 0, 0, 0, 0, 0, 0);
        }
        if (currentEvent.topIsCompiled(currentThreadIndex)) {
            return new SimpleTimeDist(0, 0, 0, 0, time, 0, 0, 0, 0, 0, 0);
        }
        if (currentEvent.topIsNativeCompiled(currentThreadIndex)) {
            return new SimpleTimeDist(0, 0, 0, 0, 0, time, 0, 0, 0, 0, 0);
        }       
        if (currentEvent.topIsInlinedTier1(currentThreadIndex)) {
            return new SimpleTimeDist(0, 0, 0, 0, 0, 0, time, 0, 0, 0, 0);
        }
        if (currentEvent.topIsNativeInlinedTier1(currentThreadIndex)) {
            return new SimpleTimeDist(0, 0, 0, 0, 0, 0, 0, time, 0, 0, 0);
        }
        if (currentEvent.topIsCompiledTier1(currentThreadIndex)) {
            return new SimpleTimeDist(0, 0, 0, 0, 0, 0, 0, 0, time, 0, 0);
        }
        if (currentEvent.topIsNativeCompiledTier1(currentThreadIndex)) {
            return new SimpleTimeDist(0, 0, 0, 0, 0, 0, 0, 0, 0, time, 0);
        }
        return new SimpleTimeDist(0, 0, 0, 0, 0, 0, 0, 0, 0, 0, time);
    }    
    
    /**
     * Returns the current stack trace index of this iterator.
     * @return the current stack trace index of this iterator.
     */
    public int getStackTraceIndex() {
        // Event mode only; StackStatisticImpl.create relies on it with an iterator from
        // getEventIterator.
        return currentEvent.getStackTraceIndex(currentThreadIndex);
    }
    
    @Override
    protected boolean nextFromStatistic() throws OperationCanceledException {
        if (it.next()) {
            // A false result from the reporter means the user cancelled.
            if (!reporter.report(it.getProgress())) {
                throw new OperationCanceledException();
            } 
            return true;
        }
        return false;
    }
    
    @Override
    protected int nextOrReadRaw() throws IOException {
        // Move to the next thread of the current event first. A packet is read only once the
        // event's threads are used up.
        ++currentThreadIndex;
        if (currentEvent == null || currentThreadIndex >= currentEvent.getNrOfThreads()) {
            // need to do a read
            try {
                if (reader.nextPacket() != null) {
                    if (!reporter.report(reader.getNrOfReadPackets())) {
                        throw new OperationCanceledException();
                    }
                    // updated, skip thread if requested
                    if (currentEvent == null) {
                        // No sampling event has been delivered yet; skip so the next call reads
                        // another packet.
                        return 1;
                    }
                    // The packet held no event with threads, so the index was not reset; skip and
                    // read again on the next call.
                    if (currentThreadIndex >= currentEvent.getNrOfThreads()) {
                        return 1;
                    }
                    if (runningTypeFilter == null || runningTypeFilter.applies(currentEvent, currentThreadIndex)) {
                        // updated and successfully passes filter
                        return 0;
                    } else {
                        // updated, but failed filter -> skip
                        return 1;
                    }
                } else {
                    // reached EOF
                    reader.close();
                    return 2;
                }
            } catch (IOException ex) {
                // The reader is closed on both end of input and error.
                reader.close();
                throw ex;
            }
        } else { 
           if (runningTypeFilter == null || runningTypeFilter.applies(currentEvent, currentThreadIndex)) {
               // no need to update, stays successful
               return 0;
           } else {
               // not updated, but failed filter -> skip
               return 1;
           }
        }
    }
    
    // Handlers

    
    public void handle(TimeBasedSamplingEvent event) {
        // Events without threads are ignored, so currentThreadIndex never indexes an empty event.
        // The index then stays past the end of the old event, which forces another read.
        if (event.getNrOfThreads() > 0) {
            currentEvent = event;
            currentThreadIndex = 0;
        }
    }

    
    public void handle(EnableTimeBasedSamplingResponse response) {
        // ignore everything except the TimeBasedSamplingEvent
        
    }

    
    public void handle(DisableTimeBasedSamplingResponse response) {
        // ignore everything except the TimeBasedSamplingEvent
        
    }

    
    public void handle(EnableTimeBasedSamplingMptResponse response) {
        // ignore everything except the TimeBasedSamplingEvent
        
    }

    
    public void handle(DisableTimeBasedSamplingMptResponse response) {
        // ignore everything except the TimeBasedSamplingEvent
        
    }

    /**
     * Goes through the resource name and creates a (maybe composite) filter based on the FilterByRunningType rules.
     * @param name the resource name.
     * @return the filter or null if there is no filter defined.
     */
    public static RunningTypeFilter getRunningTypeFilter(ResourceName name) {
        // Each FilterByRunningType found wraps the previous result as its parent, so the final
        // filter is the intersection of all. The result is null when the name has none.
        RunningTypeFilter result = null;
        // we go could go downwards here (second FilterByRunningType should be made by set intersection)
        // but this filter is also used for statistic iterators and there
        // we need to go from the top, otherwise we can't see if we reach a statistic level
        for (ResourceNameElement element: name) {
            if (element instanceof FilterByRunningType) {
                FilterByRunningType filterElement = (FilterByRunningType) element;
                result = new RunningTypeFilter(filterElement.getRunningTypes(), result);
            }
        }
        return result;
    }

    @Override
    public ProgressReporter getReporter() {
        return reporter;
    }

}
