/*
 * Turns the method parameter trace of a snapshot into a stream of InvocationsAndTime values, one
 * per entry or exit event, by reading packets one at a time from the event reader. Reading a
 * packet calls back into the handle methods, which park the entry or exit event in a field that
 * nextOrReadRaw then consumes and clears. For each thread index the iterator keeps the timestamp
 * and CPU time of that thread's previous event, so a value carries the time since then, and entry
 * values may also carry the invocation distribution of the entered method. An optional method
 * parameter filter decides whether time, invocations or neither are counted, and getThreadIndex
 * and getStackIndex tell which thread and stack the current value belongs to.
 */
package com.sap.jvm.profiling.snapshot.impl.mpt.util;

import com.sap.jvm.profiling.core.ProfilingReader;
import com.sap.jvm.profiling.core.ThreadInfo;
import com.sap.jvm.profiling.core.type.ThreadManager;
import com.sap.jvm.profiling.method.event.MethodParameterApplyErrorEvent;
import com.sap.jvm.profiling.method.event.MethodParameterEntryEvent;
import com.sap.jvm.profiling.method.event.MethodParameterEventHandler;
import com.sap.jvm.profiling.method.event.MethodParameterExitEvent;
import com.sap.jvm.profiling.method.event.MethodParameterNearMissEvent;
import com.sap.jvm.profiling.method.parameters.Parameter;
import com.sap.jvm.profiling.method.response.DisableMethodParameterTraceResponse;
import com.sap.jvm.profiling.method.response.EnableMethodParameterTraceResponse;
import com.sap.jvm.profiling.resource.OperationCanceledException;
import com.sap.jvm.profiling.resource.ProgressReporter;
import com.sap.jvm.profiling.resource.ResourceName;
import com.sap.jvm.profiling.snapshot.Snapshot;
import com.sap.jvm.profiling.snapshot.SnapshotResourceManagerFactory;
import com.sap.jvm.profiling.snapshot.filter.MethodParameterFilter;
import com.sap.jvm.profiling.snapshot.impl.resource.AbstractValueIterator;
import com.sap.jvm.profiling.snapshot.impl.util.AbstractId2DataOracle;
import com.sap.jvm.profiling.snapshot.mpt.InvocationsAndTime;
import com.sap.jvm.profiling.snapshot.resource.SimpleInvocationDist;

import java.io.IOException;
import java.util.ArrayList;

public class MptInvocationAndTimeIterator extends AbstractValueIterator<InvocationsAndTime> implements MethodParameterEventHandler {
    /**
     * Initialized after the super constructor returns and before the constructor body runs, so the
     * body can already query the reader and register on it.
     */
    private final ProfilingReader reader = getEventReader();
    private final ThreadManager threadManager;
    private final ProgressReporter reporter;
    private final MethodParameterFilter mptFilter;
    private MethodParameterEntryEvent entry;
    private MethodParameterExitEvent exit;
    /**
     * Thread whose entry stack was changed for the current value; the change is undone at the
     * start of the next nextOrReadRaw call.
     */
    private ThreadInfo lastDelayedThreadInfo;
    /**
     * Per-thread baseline for the next interval: timestamp, CPU time and whether a baseline exists
     * at all. Indexed directly by the char thread index, which always fits the array.
     */
    private final long[] lastTimeStamps;
    private final long[] lastCpuTimes;
    private final boolean[] hasLastEvent;
    private InvocationsAndTime value;
    private char threadIndex;
    private int stackIndex;
    private final long elapsedTimeOverhead;
    private final AbstractId2DataOracle.DataReader<ArrayList<Parameter>> oracleReader;

    /**
     * Finds the optional exit value oracle, sets the amount of work to the number of packets and
     * registers this object as handler before any packet is read; without the registration
     * nextPacket would never fill entry or exit.
     */
    public MptInvocationAndTimeIterator(Snapshot snapshot, ResourceName name, ProgressReporter reporter, String message) throws IOException {
        super(name, snapshot, reporter);
        this.reporter = reporter;
        final MPTExitValueOracle oracle = MPTExitValueOracle.get(snapshot.asResourceName(), reporter);
        this.oracleReader = oracle==null ? null : oracle.getReader(getSession());
        reporter.setWork(message, reader.getNrOfPacketsToRead());
        threadManager = reader.getThreadManager();
        reader.registerMethodParameterEventHandler(this);
        this.elapsedTimeOverhead = Math.max(0, name.getSession().getSystemInfo().timeStampOverhead()); // elapsed time cannot be negative
        this.mptFilter = getMethodParameterFilter();
        lastTimeStamps = new long[65536*2];
        lastCpuTimes = new long[65536 * 2];
        hasLastEvent = new boolean[65536*2];
    }

    @Override
    protected ResourceName getDependentForIt() {
        return null;
    }
    
    public int getStackIndex() {
        return stackIndex;
    }
    
    public char getThreadIndex() {
        return threadIndex;
    }
    
    @Override
    public InvocationsAndTime getValue() {
        return value;
    }

    @Override
    protected boolean nextFromStatistic() throws OperationCanceledException {
        // Values come only from reading raw events, so the statistic path is not supported.
        throw new UnsupportedOperationException();
    }

    @Override
    protected int nextOrReadRaw() throws IOException {
        try {
            // Restores the entry stack that the previous call unhid for an exit event, so a
            // thread's stack stays changed only while one value is current.
            if (lastDelayedThreadInfo != null) {
                lastDelayedThreadInfo.undoEntryStackChanges();
                lastDelayedThreadInfo = null;
            }
            // nextPacket dispatches to the handle methods below; a packet that is neither an entry
            // nor an exit leaves both fields null and yields READ_PERFORMED.
            if (reader.nextPacket() != null) {
                reporter.reportNextOrThrow();
                if (entry != null) {
                    threadIndex = entry.getThreadIndex();
                    stackIndex = entry.getStackTraceIndex();
                    ThreadInfo threadInfo = threadManager.getThreadInfo(threadIndex);
                    long currTimeStamp = entry.getTimeStamp();
                    long currCpuTime = entry.getCpuTime();
                    
                    // With no filter, every entry counts both as matching and as matching at the
                    // top of the stack.
                    boolean isMatch = 
                            mptFilter == null ? true : mptFilter.matchesAll(threadInfo);
                    boolean isTOS = 
                            mptFilter == null ? true : mptFilter.matchesTop(threadInfo);

                    // Example: previous event at 1000, this one at 1250 and overhead 30 give an
                    // elapsed time of 220; with overhead 300 the result clamps to 0 instead of
                    // going negative. CPU time is clamped the same way.
                    if( hasLastEvent[threadIndex] ){
                        long elapsed = Math.max(0, currTimeStamp - lastTimeStamps[threadIndex] - elapsedTimeOverhead); // subtract the timestamp overhead
                        long cpu = Math.max(0, currCpuTime - lastCpuTimes[threadIndex]);

                        // MPT filter:
                        if (isMatch) {
                            // Hiding the new entry shows the stack as it was during the interval
                            // that just ended; if the filter then fails, the match depends on the
                            // new entry itself and the interval's time is not counted.
                            if (mptFilter != null) {
                                /* check if filter still matches with this stack/method hidden */
                                threadInfo.hideTopEntryEvent();
                                isMatch = mptFilter.matchesAll(threadInfo);
                                threadInfo.undoEntryStackChanges();
                            }
                            
                            if (isMatch) {
                                // Only when the filter also matches at the top of the stack is the
                                // entered method's invocation counted along with the time.
                                if (isTOS) {
                                    value = new InvocationsAndTime(SimpleInvocationDist.getDist(entry), cpu, elapsed);
                                } else {
                                    /* caller - not on top of the stack => only take time */
                                    value = new InvocationsAndTime(SimpleInvocationDist.EMPTY, cpu, elapsed);
                                }
                            } else { // MPT filter removes parameters:
                                // Time is dropped; the invocation alone is still counted when the
                                // filter matches at the top.
                                if (isTOS) {
                                    value = InvocationsAndTime.getDist(entry);
                                } else {
                                    value = InvocationsAndTime.EMPTY;
                                }
                            }
                        } else {
                            value = new InvocationsAndTime(SimpleInvocationDist.EMPTY, cpu, elapsed); // filtered by parameter filter
                        }
                        // The entry becomes this thread's new baseline, and clearing entry keeps a
                        // later packet from processing it a second time.
                        lastTimeStamps[threadIndex] = currTimeStamp;
                        lastCpuTimes[threadIndex] = currCpuTime;
                        entry = null;
                        return VALUE_AVAILABLE;
                    }
                    // First event seen on this thread: there is no interval to measure, so at most
                    // the invocation is reported.
                    if( isMatch && isTOS ){
                        value = InvocationsAndTime.getDist(entry);
                    } else {
                        value = InvocationsAndTime.EMPTY;
                    }
                    hasLastEvent[threadIndex] = true;
                    lastTimeStamps[threadIndex] = currTimeStamp;
                    lastCpuTimes[threadIndex] = currCpuTime;
                    entry = null;
                    return value!=null ? 0 : 1;
                } else if( exit != null ){
                    threadIndex = exit.getThreadIndex();
                    stackIndex = exit.getStackTraceIndex();
                    ThreadInfo threadInfo = threadManager.getThreadInfo(threadIndex);
                    // True while entries remain on the thread's entry stack after this exit.
                    boolean isBottomOfStack = threadInfo.getEntryEventTop()>=0;
                    // The exited method's entry is made visible again, so the stack seen together
                    // with this value still contains it; the next call undoes this.
                    lastDelayedThreadInfo = threadInfo;
                    lastDelayedThreadInfo.unhideLastPoppedEntryEvent();
                    long currTimeStamp = exit.getTimeStamp();
                    long currCpuTime = exit.getCpuTime();
                    // An exit on a thread without a baseline carries no time.
                    if (!hasLastEvent[threadIndex]) {
                        value = InvocationsAndTime.EMPTY;
                    } else {
                        long elapsed = Math.max(0, currTimeStamp - lastTimeStamps[threadIndex] - elapsedTimeOverhead); // subtract the timestamp overhead
                        long cpu = Math.max(0, currCpuTime - lastCpuTimes[threadIndex]);
                        value = new InvocationsAndTime(SimpleInvocationDist.EMPTY, cpu, elapsed);
                    }
                    // If entries remain, the exit becomes the baseline for the caller's interval;
                    // otherwise the baseline is dropped and the thread's next entry starts with no
                    // interval.
                    if( isBottomOfStack ){
                        lastTimeStamps[threadIndex] = currTimeStamp;
                        lastCpuTimes[threadIndex] = currCpuTime;                    	
                    } else {
                    	hasLastEvent[threadIndex] = false;
                    }
                    exit = null;
                    return VALUE_AVAILABLE;
                }
                return READ_PERFORMED;
            }
        } catch (IOException exc) {
            // The reader is closed both on an I/O failure and at the end of input, however the
            // iteration stops.
            reader.close();
            throw exc;
        }
        reader.close();
        return FINISHED;
    }

    @Override
    public void handle(EnableMethodParameterTraceResponse response) {
    }

    @Override
    public void handle(DisableMethodParameterTraceResponse response) {
    }

    @Override
    public void handle(MethodParameterEntryEvent event) {
        // Only stores the event; nextOrReadRaw processes and clears it right after nextPacket
        // returns.
        entry = event;
    }

    @Override
    public void handle(MethodParameterExitEvent event) {
        exit = event;
    }

    @Override
    public void handle(MethodParameterNearMissEvent event) {
    }

    @Override
    public void handle(MethodParameterApplyErrorEvent event) {
    }

    @Override
    public boolean providesReturnValuesInEntryEvents() {
        // Return values can be supplied only when an exit value oracle was found for the snapshot.
        return oracleReader!=null;
    }

    @Override
    public ArrayList<Parameter> getReturnValuesForEntryEvent(MethodParameterEntryEvent event) throws IOException {
        // Looks up the return values by the entry event's id; oracleReader is null unless
        // providesReturnValuesInEntryEvents returns true.
        return oracleReader.getData(event.getId());
    }

    public static MptInvocationAndTimeIterator get(ResourceName resource, ProgressReporter reporter, String message) throws IOException {
        // Resolves the snapshot through the resource manager of the resource's session, then
        // builds the iterator on it.
        Snapshot snapshot = SnapshotResourceManagerFactory.get(resource.getSession()).getSnapshot(resource);
        return new MptInvocationAndTimeIterator(snapshot, resource, reporter, message);
    }

    @Override
    public InvocationsAndTime getEmptyValue() {
        return InvocationsAndTime.EMPTY;
    }
    
    public ProgressReporter getReporter() {
        return reporter;
    }

}
