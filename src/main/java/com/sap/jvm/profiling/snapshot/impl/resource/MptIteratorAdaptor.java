/*
 * Wraps an event-based value iterator and adds method parameter entry and exit events to its
 * values. The constructor registers the adaptor as a method parameter event handler on the shared
 * event reader. While the wrapped iterator reads, handle stores a pending entry or exit event, and
 * nextOrReadRaw then returns that event as a value of its own. getStackIndex and getThreadIndex
 * report the active event's stack and thread and otherwise fall back to the wrapped iterator. When
 * an exit value oracle exists for the resource, return values for entry events are read from it.
 */
package com.sap.jvm.profiling.snapshot.impl.resource;

import com.sap.jvm.profiling.core.ProfilingReader;
import com.sap.jvm.profiling.core.ThreadInfo;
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
import com.sap.jvm.profiling.snapshot.impl.mpt.util.MPTExitValueOracle;
import com.sap.jvm.profiling.snapshot.impl.util.AbstractId2DataOracle;
import com.sap.jvm.profiling.snapshot.util.Value;

import java.io.IOException;
import java.util.ArrayList;

public class MptIteratorAdaptor<V extends Value<V>> extends AbstractValueIterator<V> implements
        MethodParameterEventHandler {

    private final ValueIterator<V> it;
    private final ProfilingReader reader;

    /**
     * The wrapped iterator must have a non-null event reader, because the handler is registered on
     * it directly. oracleReader stays null when MPTExitValueOracle.get returns null.
     */
    public MptIteratorAdaptor(ValueIterator<V> it) throws IOException {
        super(it.getResourceName(), it.getEventReader());
        this.it = it;
        reader = getEventReader();
        reader.registerMethodParameterEventHandler(this);
        MPTExitValueOracle oracle = MPTExitValueOracle.get(it.getResourceName(), it.getReporter());
        oracleReader = oracle == null ? null : oracle.getReader(getSession());
    }

    @Override
    protected ResourceName getDependentForIt() {
        return it.getDependent();
    }

    @Override
    public V getEmptyValue() {
        return it.getEmptyValue();
    }

    @Override
    public int getStackIndex() {

        if (activeEntry != null) {
            return activeEntry.getStackTraceIndex();
        }
        if (activeExit != null) {
            // An exit event without an entry event reports stack index 0.
            return activeExit.getEntryEvent() == null ? 0 : activeExit.getEntryEvent().getStackTraceIndex();
        }
        return it.getStackIndex();
    }

    @Override
    public char getThreadIndex() {

        if (activeEntry != null) {
            return activeEntry.getThreadIndex();
        }
        if (activeExit != null) {
            return activeExit.getThreadIndex();
        }
        return it.getThreadIndex();
    }

    @Override
    public V getValue() {
        return it.getValue();
    }

    /**
     * Only event iteration is supported, so the statistic path throws.
     */
    @Override
    protected boolean nextFromStatistic() throws OperationCanceledException {
        throw new UnsupportedOperationException();
    }

    private MethodParameterEntryEvent entry;
    private MethodParameterEntryEvent activeEntry;

    private MethodParameterExitEvent exit;
    private MethodParameterExitEvent activeExit;

    /**
     * Holds the thread of the last delivered exit value. Its entry stack changes are undone at the
     * start of the following call, after the exit value has been consumed.
     */
    private ThreadInfo threadInfoToUndo;

    @Override
    protected int nextOrReadRaw() throws IOException {

        if (threadInfoToUndo != null) {
            threadInfoToUndo.undoEntryStackChanges();
            threadInfoToUndo = null;
        }

        // A pending entry is checked before a pending exit, so if a read set both, the entry is
        // returned first and the exit on the next call. Unlike an exit, the entry's thread has its
        // entry stack changes undone at once, before the value is returned.
        if (entry != null) {
            activeEntry = entry;
            ThreadInfo threadInfo = getThreadManager().getThreadInfo(entry.getThreadIndex());
            threadInfo.undoEntryStackChanges();
            entry = null;
            return VALUE_AVAILABLE;
        }

        if (exit != null) {
            // activeEntry is cleared so the stack and thread accessors use the exit event.
            activeEntry = null;
            activeExit = exit;
            threadInfoToUndo = getThreadManager().getThreadInfo(exit.getThreadIndex());
            exit = null;
            return VALUE_AVAILABLE;
        }

        // With no pending event, both active events are cleared so the accessors delegate to the
        // wrapped iterator again.
        activeEntry = null;
        activeExit = null;

        int result = it.nextOrRead();
        // If this read passed an entry or exit to handle, recurse to return it at once rather than
        // report a plain read.
        if (result == READ_PERFORMED && (entry != null || exit != null)) {
            return nextOrReadRaw();
        }
        return result;
    }

    public boolean isEntry() {
        return activeEntry != null;
    }

    public boolean isExit() {
        return activeExit != null;
    }

    public MethodParameterEntryEvent getEntryEvent() {
        return activeEntry;
    }

    public MethodParameterExitEvent getExitEvent() {
        return activeExit;
    }

    @Override
    public void handle(EnableMethodParameterTraceResponse response) {

    }

    @Override
    public void handle(DisableMethodParameterTraceResponse response) {

    }

    @Override
    public void handle(MethodParameterEntryEvent event) {
        // Only the latest event is kept: a second entry before the next nextOrReadRaw call
        // overwrites the first.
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

    /**
     * Indicates if the return values are provided in the entry events of the event stream.
     * 
     * @return if return values are applied for entry events the value is <code>true</code>, otherwise <code>false</code>
     */
    public boolean providesReturnValuesInEntryEvents() {
        return oracleReader != null;
    }

    /**
     * Call only when providesReturnValuesInEntryEvents is true, because oracleReader is otherwise
     * null. The data is looked up by the event's id.
     */
    public ArrayList<Parameter> getReturnValuesForEntryEvent(MethodParameterEntryEvent event) throws IOException {
        return oracleReader.getData(event.getId());
    }

    private final AbstractId2DataOracle.DataReader<ArrayList<Parameter>> oracleReader;

    @Override
    public ProgressReporter getReporter() {
        return it.getReporter();
    }
}
