/*
 * Turns the method parameter trace of a snapshot into a stream of CpuAndElapsedTime values, with
 * no parameter filtering. Reading a packet calls back into the handle methods, which park the
 * entry or exit event in a field that nextOrReadRaw then consumes and clears. For each thread
 * index the iterator keeps the timestamp and CPU time of that thread's previous event, and each
 * value is the CPU and elapsed time since then, with the timestamp overhead subtracted from the
 * elapsed part. While a value is current, the thread's entry stack is adjusted: an entry hides the
 * new top entry and an exit shows the popped entry again, and the next call restores the stack.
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
import com.sap.jvm.profiling.snapshot.impl.resource.AbstractValueIterator;
import com.sap.jvm.profiling.snapshot.impl.util.AbstractId2DataOracle;
import com.sap.jvm.profiling.snapshot.mpt.CpuAndElapsedTime;

import java.io.IOException;
import java.util.ArrayList;

public class MptTimeIterator extends AbstractValueIterator<CpuAndElapsedTime> implements MethodParameterEventHandler {
    /**
     * Initialized after the super constructor returns, so the constructor body can already query
     * the reader and register on it.
     */
    private final ProfilingReader reader = getEventReader();
    private final ThreadManager threadManager;
    private final ProgressReporter reporter;
    private MethodParameterEntryEvent entry;
    private MethodParameterExitEvent exit;
    /**
     * Thread whose entry stack was changed for the current value, restored at the start of the
     * next nextOrReadRaw call.
     */
    private ThreadInfo lastDelayedThreadInfo;
    /**
     * Per-thread baseline: timestamp, CPU time and whether a baseline exists. Indexed directly by
     * the char thread index, which always fits the array.
     */
    private final long[] lastTimeStamps;
    private final long[] lastCpuTimes;
    private final boolean[] hasLastEvent;
    private CpuAndElapsedTime value;
    private char threadIndex;
    private int stackIndex;
    private final long elapsedTimeOverhead;
    private final AbstractId2DataOracle.DataReader<ArrayList<Parameter>> oracleReader;

    /**
     * Finds the optional exit value oracle, sets the amount of work to the number of packets and
     * registers this object as handler before any packet is read, so that nextPacket fills entry
     * or exit.
     */
    public MptTimeIterator(Snapshot snapshot, ResourceName name, ProgressReporter reporter, String message) throws IOException {
        super(name, snapshot, reporter);
        this.reporter = reporter;
        final MPTExitValueOracle oracle = MPTExitValueOracle.get(snapshot.asResourceName(), reporter);
        this.oracleReader = oracle==null ? null : oracle.getReader(getSession());
        reporter.setWork(message, reader.getNrOfPacketsToRead());
        threadManager = reader.getThreadManager();
        reader.registerMethodParameterEventHandler(this);
        this.elapsedTimeOverhead = Math.max(0, name.getSession().getSystemInfo().timeStampOverhead()); // Elapsed time constant >= 0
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
    public CpuAndElapsedTime getValue() {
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
            // Undoes the hide or unhide done for the previous value, so the assertion on exit
            // below holds.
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
                    /* hide the top entry event until the next call undoes it */
                    lastDelayedThreadInfo = threadInfo;
                    lastDelayedThreadInfo.hideTopEntryEvent();

                    long currTimeStamp = entry.getTimeStamp();
                    long currCpuTime = entry.getCpuTime();
                    
                    // Example: previous event at 5000, this one at 5400 and overhead 100 give an
                    // elapsed time of 300; a negative difference clamps to 0, and CPU time is
                    // clamped the same way.
                    if( hasLastEvent[threadIndex] ){
                        long elapsed = Math.max(0, currTimeStamp - lastTimeStamps[threadIndex] - elapsedTimeOverhead); // subtract the timestamp overhead
                        long cpu = Math.max(0, currCpuTime - lastCpuTimes[threadIndex]);
                        
                        value = CpuAndElapsedTime.create(cpu, elapsed);

                        // The entry becomes this thread's new baseline, and clearing entry keeps a
                        // later packet from processing it twice.
                        lastTimeStamps[threadIndex] = currTimeStamp;
                        lastCpuTimes[threadIndex] = currCpuTime;
                        entry = null;
                        return VALUE_AVAILABLE;
                    }
                    // First event on this thread only sets the baseline; value stays null and the
                    // method returns 1 instead of VALUE_AVAILABLE.
                    value = null;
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
                    assert (lastDelayedThreadInfo==null); // due to the undo methods called at beginning => lastDelayedThreadInfo is null
                    lastDelayedThreadInfo = threadInfo;
                    // The exited method's entry is visible again while this value is current, so
                    // the interval is seen with the exited method on the stack.
                    lastDelayedThreadInfo.unhideLastPoppedEntryEvent();
                    long currTimeStamp = exit.getTimeStamp();
                    long currCpuTime = exit.getCpuTime();
                    // An exit on a thread without a baseline reports an empty time.
                    if (!hasLastEvent[threadIndex]) {
                        value = CpuAndElapsedTime.EMPTY;
                    } else {
                        long elapsed = Math.max(0, currTimeStamp - lastTimeStamps[threadIndex] - elapsedTimeOverhead); // subtract the timestamp overhead
                        long cpu = Math.max(0, currCpuTime - lastCpuTimes[threadIndex]);
                        value = CpuAndElapsedTime.create(cpu, elapsed);
                    }
                    // If entries remain, the exit is the baseline for the caller's next interval;
                    // otherwise the baseline is dropped and the thread's next entry only starts a
                    // new one.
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
            // The reader is closed both on an I/O failure and at the end of input.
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
        // True only when an exit value oracle was found for the snapshot.
        return oracleReader!=null;
    }

    @Override
    public ArrayList<Parameter> getReturnValuesForEntryEvent(MethodParameterEntryEvent event) throws IOException {
        // Looks up return values by the entry event's id; oracleReader is null unless
        // providesReturnValuesInEntryEvents returns true.
        return oracleReader.getData(event.getId());
    }

    public static MptTimeIterator get(ResourceName resource, ProgressReporter reporter, String message) throws IOException {
        // Resolves the snapshot through the resource manager of the resource's session, then
        // builds the iterator on it.
        Snapshot snapshot = SnapshotResourceManagerFactory.get(resource.getSession()).getSnapshot(resource);
        return new MptTimeIterator(snapshot, resource, reporter, message);
    }

    @Override
    public CpuAndElapsedTime getEmptyValue() {
        return CpuAndElapsedTime.EMPTY;
    }
    
    public ProgressReporter getReporter() {
        return reporter;
    }

}
