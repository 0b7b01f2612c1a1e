/*
 * Wraps another ValueIterator and splices method-parameter entry and exit events into its stream.
 * The adaptor registers itself on the shared reader. While the wrapped iterator reads, the handle
 * methods park each entry or exit event as pending. On the following nextOrReadRaw calls each
 * parked event is surfaced as its own step returning 0, and stack and thread index then come from
 * that event. For entries, return values come from an MPTExitValueOracle when one exists for the
 * resource.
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

/**
 * Implementation of a value iterator for analysis with
 * MPT trace data included in the data handled by this iterator.
 *
 * @param <V> the type of the values.
 */
public class MptIteratorAdaptor<V extends Value<V>> extends AbstractValueIterator<V>
                                                    implements MethodParameterEventHandler {
    /**
     * The wrapped iterator; values, reporter and ordinary steps are delegated to it.
     */
    private final ValueIterator<V> it;
    private final ProfilingReader reader;
    /**
     * Entry event parked by handle until the next nextOrReadRaw surfaces it.
     */
    private MethodParameterEntryEvent entry;
    /**
     * Entry exposed by the current step; it takes priority over activeExit in the index getters.
     */
    private MethodParameterEntryEvent activeEntry;
    private MethodParameterExitEvent exit;
    private MethodParameterExitEvent activeExit;
    /**
     * Thread whose entry stack changes are undone at the start of the step after an exit step.
     */
    private ThreadInfo threadInfoToUndo;
    /**
     * Null when no oracle exists, which turns providesReturnValuesInEntryEvents false.
     */
    private final AbstractId2DataOracle.DataReader<ArrayList<Parameter>> oracleReader;

    /**
     * Constructor.
     *
     * @param it the value iterator.
     */
    public MptIteratorAdaptor(final ValueIterator<V> it) throws IOException {
        super(it.getResourceName(), it.getEventReader());
        this.it = it;
        this.reader = getEventReader();
        // Registration makes events met by the reader during the wrapped iterator's reads arrive
        // in the handle methods below.
        this.reader.registerMethodParameterEventHandler(this);
        final MPTExitValueOracle oracle = MPTExitValueOracle.get(it.getResourceName(), it.getReporter());
        this.oracleReader = oracle == null ? null : oracle.getReader(this.getSession());
    }

    @Override
    protected ResourceName getDependentForIt() {
        return this.it.getDependent();
    }

    @Override
    public V getEmptyValue() {
        return this.it.getEmptyValue();
    }

    @Override
    public int getStackIndex() {
        // An active entry wins, then an active exit; otherwise the wrapped iterator's current
        // position is used.
        if (this.activeEntry != null) {
            return  activeEntry.getStackTraceIndex();
        } else if (this.activeExit != null) {
            return activeExit.getStackTraceIndex();
        } else {
            return this.it.getStackIndex();
        }
    }

    @Override
    public char getThreadIndex() {
        if (this.activeEntry != null) {
            return this.activeEntry.getThreadIndex();
        } else if (this.activeExit != null) {
            return this.activeExit.getThreadIndex();
        } else {
            return this.it.getThreadIndex();
        }
    }

    @Override
    public V getValue() {
        return this.it.getValue();
    }

    @Override
    protected boolean nextFromStatistic() throws OperationCanceledException {
        // Always throws; this adaptor advances only through nextOrReadRaw.
        throw new UnsupportedOperationException();
    }

    @Override
    protected int nextOrReadRaw() throws IOException {
        // Undo effect of MPT entry event
        if (this.threadInfoToUndo != null) {
            // Done first, so that the stack of the thread from the previous exit step is reverted
            // before anything else is returned.
            this.threadInfoToUndo.undoEntryStackChanges();
            this.threadInfoToUndo = null;
        }

        // Handle pending MPT entry event
        if (this.entry != null) {
            this.activeEntry = this.entry;
            final ThreadInfo info = this.getThreadManager().getThreadInfo(entry.getThreadIndex());
            info.undoEntryStackChanges();
            this.entry = null;
            return 0;
        }
        // Handle pending MPT exit event
        if (this.exit != null) {
            this.activeEntry = null;
            this.activeExit = this.exit;
            this.threadInfoToUndo = this.getThreadManager().getThreadInfo(exit.getThreadIndex());
            this.exit = null;
            return 0;
        }

        // Cleared before delegating so the getters fall back to the wrapped iterator.
        this.activeEntry = null;
        this.activeExit = null;
        final int result = this.it.nextOrRead();
        // If this read parked an entry or exit, the call recurses. The event is then returned as 0
        // instead of the wrapped iterator's 1.
        if (result == 1 && (this.entry != null || this.exit != null)) {
            return this.nextOrReadRaw();
        }

        return result;
    }

    @Override
    public boolean isEntry() {
        return this.activeEntry != null;
    }

    @Override
    public boolean isExit() {
        return this.activeExit != null;
    }

    @Override
    public MethodParameterEntryEvent getEntryEvent() {
        return activeEntry;
    }

    @Override
    public MethodParameterExitEvent getExitEvent() {
        return activeExit;
    }

    // Implementation of the MethodParameterEventHandler interface

    @Override
    public void handle(final EnableMethodParameterTraceResponse response) {
        // ignore
    }

    @Override
    public void handle(final DisableMethodParameterTraceResponse response) {
        // ignore
    }

    /**
     * Only one entry is parked at a time; a second entry arriving before the next nextOrReadRaw
     * replaces the first.
     */
    public void handle(final MethodParameterEntryEvent event) {
        this.entry = event;
    }

    @Override
    public void handle(final MethodParameterExitEvent event) {
        this.exit = event;
    }

    @Override
    public void handle(final MethodParameterNearMissEvent event) {
        // ignore
    }

    @Override
    public void handle(MethodParameterApplyErrorEvent event) {
        //ignore
    }

    @Override
    public boolean providesReturnValuesInEntryEvents() {
        // True only when the constructor found an oracle for the resource.
        return oracleReader != null;
    }

    @Override
    public ArrayList<Parameter> getReturnValuesForEntryEvent(MethodParameterEntryEvent entryEvent)
        throws IOException {
        // Call only when providesReturnValuesInEntryEvents is true; otherwise oracleReader is null
        // and this throws NullPointerException.
        return oracleReader.getData(entryEvent.getId());
    }
    @Override
    public ProgressReporter getReporter() {
        return it.getReporter();
    }
}
