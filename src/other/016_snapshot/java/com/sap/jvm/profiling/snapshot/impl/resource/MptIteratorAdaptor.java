/*
 * Wraps another event-mode value iterator and interleaves method parameter entry and exit events
 * with its values. It registers itself as handler on the shared reader, so events arriving while
 * the wrapped iterator reads are stored in entry or exit. nextOrReadRaw then reports each stored
 * event as its own step before resuming the wrapped iterator. While an event is active, stack and
 * thread indexes come from that event, otherwise from the wrapped iterator; values always come
 * from the wrapped iterator.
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

public class MptIteratorAdaptor<V extends Value<V>> extends AbstractValueIterator<V> implements MethodParameterEventHandler {
	
	private final ValueIterator<V> it;
	private final ProfilingReader reader;
	private MethodParameterEntryEvent entry;
	private MethodParameterEntryEvent activeEntry;
	private MethodParameterExitEvent exit;
	private MethodParameterExitEvent activeExit;
	private ThreadInfo threadInfoToUndo;
	private final AbstractId2DataOracle.DataReader<ArrayList<Parameter>> oracleReader;
	
	/**
	 * The wrapped iterator's reader must be non-null, since it selects event mode in the
	 * superclass and receives this handler. Return values are served only when an exit value
	 * oracle exists for the resource.
	 */
	public MptIteratorAdaptor(ValueIterator<V> it) throws IOException {
		super(it.getResourceName(), it.getEventReader());
		this.it = it;
		this.reader = getEventReader();
		reader.registerMethodParameterEventHandler(this);
		final MPTExitValueOracle oracle = MPTExitValueOracle.get(it.getResourceName(), it.getReporter());
		this.oracleReader = oracle == null ? null : oracle.getReader(getSession());
	}

	protected ResourceName getDependentForIt() {
		return it.getDependent();
	}

	public V getEmptyValue() {
		return it.getEmptyValue();
	}

	public int getStackIndex() {
		if (activeEntry != null) {
			return activeEntry.getStackTraceIndex();
		} else if (activeExit != null) {
			// An exit without its entry event reports stack index 0.
			return activeExit.getEntryEvent() == null ? 0 : activeExit.getEntryEvent().getStackTraceIndex();
		} else {
			return it.getStackIndex();
		}
	}

	public char getThreadIndex() {
		if (activeEntry != null) {
			return activeEntry.getThreadIndex();
		} else if (activeExit != null) {
			return activeExit.getThreadIndex();
		} else {
			return it.getThreadIndex();
		}
	}

	public V getValue() {
		return it.getValue();
	}

	/**
	 * Only event iteration is supported.
	 */
	protected boolean nextFromStatistic() throws OperationCanceledException {
		throw new UnsupportedOperationException();
	}

	/**
	 * Works in this order: the deferred undo for a reported exit, then a pending entry, then a
	 * pending exit, then the wrapped iterator. An entry's stack changes are undone before it is
	 * reported, while an exit's changes are undone on the following call. If the wrapped read
	 * produced no value but delivered an event, the event is reported at once; if it produced a
	 * value, the event waits for the next call.
	 */
	protected int nextOrReadRaw() throws IOException {
		if (threadInfoToUndo != null) {
			this.threadInfoToUndo.undoEntryStackChanges();
			threadInfoToUndo = null;
		}
		if (entry != null) {
			activeEntry = entry;
			getThreadManager().getThreadInfo(entry.getThreadIndex()).undoEntryStackChanges();
			entry = null;
			return VALUE_AVAILABLE;
		}
		if (exit != null) {
			activeEntry = null;
			activeExit = exit;
			threadInfoToUndo = getThreadManager().getThreadInfo(exit.getThreadIndex());
			exit = null;
			return VALUE_AVAILABLE;
		}
		activeEntry = null;
		activeExit = null;
		final int result = it.nextOrRead();
		if (result == READ_PERFORMED && (entry != null || exit != null)) {
			return nextOrReadRaw();
		} else {
			return result;
		}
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

	public void handle(EnableMethodParameterTraceResponse enable) {}

	public void handle(DisableMethodParameterTraceResponse disable) {}

	public void handle(MethodParameterEntryEvent event) {
		entry  = event;
	}

	public void handle(MethodParameterExitEvent event) {
		exit = event;
	}

	public void handle(MethodParameterNearMissEvent event) {}

	public void handle(MethodParameterApplyErrorEvent event) {}

	/**
	 * True when an exit value oracle was found. getReturnValuesForEntryEvent needs this, because
	 * it reads the oracle by the entry event id.
	 */
	public boolean providesReturnValuesInEntryEvents() {
		return oracleReader != null;
	}

	public ArrayList<Parameter> getReturnValuesForEntryEvent(
			MethodParameterEntryEvent event) throws IOException {
		return oracleReader.getData(event.getId());
	}

	public ProgressReporter getReporter() {
		return it.getReporter();
	}

}
