/*
 * Represents a method parameter trace that is saved to and restored from a session resource, and
 * scans the session's recorded events for the apply errors and near misses logged for it. The
 * static read rebuilds an instance in the same field order that write emits them: base fields
 * first through ProfilingTraceImpl.write, then the invocation count, then the spec.
 * ProfilingTraceImpl.read consumes the leading type index before it dispatches here.
 * getApplyErrors and getNearMisses both go through getErrors, which replays events from the start
 * bookmark to the end bookmark through the inner MptEventHandler.
 */
package com.sap.jvm.profiling.controller.impl.trace;

import com.sap.jvm.profiling.ProfilingSession;
import com.sap.jvm.profiling.controller.trace.MethodParameterTrace;
import com.sap.jvm.profiling.controller.trace.MethodParameterTraceSpec;
import com.sap.jvm.profiling.controller.trace.ProfilingTraceState;
import com.sap.jvm.profiling.core.Bookmark;
import com.sap.jvm.profiling.core.ProfilingReader;
import com.sap.jvm.profiling.core.ProfilingTraceType;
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
import com.sap.jvm.profiling.resource.ResourceReader;
import com.sap.jvm.profiling.resource.ResourceWriter;
import com.sap.jvm.tracing.Trace;

import java.io.IOException;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

public final class MethodParameterTraceImpl extends ProfilingTraceImpl implements MethodParameterTrace {

	/**
	 * Reads an instance of this class from a resource.
	 *
	 * @param reader The resource to read from.
	 * @return The instance.
	 *
	 * @throws IOException An I/O error occurred.
	 */
	public static MethodParameterTraceImpl read (final ResourceReader reader) throws IOException {

		// Fields must be read in exactly the order ProfilingTraceImpl.write emits them, starting
		// with the start bookmark.
		final Bookmark startBookmark = reader.getSession().readBookmark(reader);

		// A false flag means the trace had no end bookmark when it was written, so endBookmark
		// stays null and getErrors later scans up to the reader's current position instead.
		boolean endBookmarkAvail = reader.readBoolean();
		Bookmark endBookmark = null;
		if (endBookmarkAvail) {
			endBookmark = reader.getSession().readBookmark(reader);
		}

		final long startTimestamp = reader.readInt64();
		// When the end timestamp is 0 at write time, ProfilingTraceImpl.write stores the session's
		// lastly read timestamp instead, so a running trace comes back with that value.
		final long endTimestamp = reader.readInt64();

		// Only ENABLED survives a round trip, because write stores a single boolean and any other
		// state reads back as DISABLED.
		final ProfilingTraceState state = (reader.readBoolean() ? ProfilingTraceState.ENABLED : ProfilingTraceState.DISABLED);

		final String name = reader.readString();

		final long nrOfInvocations = reader.readInt64();

		// The spec comes right after the invocation count in the stream, and
		// MethodParameterTraceSpec.read parses it before the constructor runs.
		final MethodParameterTraceImpl retValue = new MethodParameterTraceImpl (name, MethodParameterTraceSpec.read(reader), reader.getSession());
		retValue.setStartBookmark(startBookmark);
		retValue.setEndBookmark(endBookmark);
		retValue.setStartTimeStamp(startTimestamp);
		retValue.setEndTimeStamp(endTimestamp);
		retValue.setNrOfInvocations(nrOfInvocations);
		// Overrides the DISABLED state that the base constructor sets.
		retValue.setTraceState(state);

		return retValue;
	}

	private final MethodParameterTraceSpec spec;
	/**
	 * Set only through setNrOfInvocations, either by read or by a caller, and written back
	 * unchanged by write.
	 */
	private long nrOfInvocations;

	/**
	 * Creates a new instance.
	 *
	 * @param name The name.
	 * @param spec The method parameter trace spec.
	 * @param session The session for which this trace is defined.
	 */
	public MethodParameterTraceImpl (final String name,final MethodParameterTraceSpec spec, final ProfilingSession session) {
		super (name, session);
		this.spec = spec;
	}

	public MethodParameterTraceSpec getSpecification () {

		return spec;
	}

	public ProfilingTraceType getType () {

		return ProfilingTraceType.METHOD_PARAMETER_TRACE;
	}

	public long getNrOfInvocations () {

		return nrOfInvocations;
	}

	public void setNrOfInvocations (final long nrOfInvocations) {

		this.nrOfInvocations = nrOfInvocations;
	}

	/**
	 * Each call replays the whole event range again. Passing null for the near-miss list makes the
	 * handler drop those events.
	 */
	public List<MethodParameterApplyErrorEvent> getApplyErrors() {

		final List<MethodParameterApplyErrorEvent> retValue = new LinkedList<>();
		getErrors(retValue, null);
		return retValue;
	}

	/**
	 * Passing null for the apply-error list makes the handler drop those events, and the full
	 * range is replayed on every call.
	 */
	public List<MethodParameterNearMissEvent> getNearMisses() {

		final List<MethodParameterNearMissEvent> retValue = new LinkedList<>();
		getErrors(null, retValue);
		return retValue;
	}

	@Override
	public void write (final ResourceWriter writer) throws IOException {

		super.write(writer);

		// read expects the count right after the base fields and before the spec, so these two
		// writes must keep this order.
		writer.writeInt64(nrOfInvocations);

		spec.write(writer);
	}

	private void getErrors(final List<MethodParameterApplyErrorEvent> applyErrorList,
			final List<MethodParameterNearMissEvent> nearMissList) {

		// While the trace has no end bookmark, a fresh bookmark from the session reader bounds the
		// scan. Events recorded after this call are therefore only seen by a later call.
		Bookmark tmpEndBookmark = (endBookmark == null ? session.getReader().createBookmark() : endBookmark);

		final ProgressReporter reporter = new ProgressReporter();
		
		try {
			// The reporter created above is finished on every way out of this method.
			final ProfilingReader reader = session.getResourceManager().getEventReader(startBookmark, tmpEndBookmark, null, reporter);
			final MethodParameterEventHandler handler = new MptEventHandler(applyErrorList, nearMissList);

			reader.registerMethodParameterEventHandler(handler);
			// Packets are pulled until nextPacket returns null, and the handler registered above
			// fills the caller's lists along the way. An IOException stops the scan and is only
			// logged, so callers get the events collected so far. The reader is closed in either
			// case.
			try {
				while (reader.nextPacket() != null);
			} catch (final IOException ex) {
				Trace.warn("Error during reading trace events.", ex);
			} finally {
				reader.close();
			}
		} catch (OperationCanceledException e) {
			reporter.finish();
			return; // nothing to do
		} catch (Throwable e) {
			reporter.finish();
			throw e;
		}
		reporter.finish();

	}

	/**
	 * Collects only apply errors and near misses. A null list turns off collection of that kind,
	 * and responses, entry events and exit events are ignored.
	 */
	private class MptEventHandler implements MethodParameterEventHandler{

		private List<MethodParameterApplyErrorEvent> applyErrorList;
		private List<MethodParameterNearMissEvent> nearMissList;

		public MptEventHandler(final List<MethodParameterApplyErrorEvent> applyErrorList,
				final List<MethodParameterNearMissEvent> nearMissList){
			this.applyErrorList = applyErrorList;
			this.nearMissList = nearMissList;
		}

		public void handle(
				DisableMethodParameterTraceResponse response) {
			//nothing to do
		}

		public void handle(
				EnableMethodParameterTraceResponse response) {
			//nothing to do
		}

		public void handle(MethodParameterApplyErrorEvent event) {
			if(applyErrorList != null){
				applyErrorList.add(event);
			}
		}

		public void handle(MethodParameterEntryEvent event) {
			//not relevant
		}

		public void handle(MethodParameterExitEvent event) {
			//not relevant as well
		}

		public void handle(MethodParameterNearMissEvent event) {
			if(nearMissList != null){
				nearMissList.add(event);
			}
		}

		/**
		 * Returning false declares that entry events carry no return values.
		 * getReturnValuesForEntryEvent asserts false, and it returns null when assertions are
		 * disabled.
		 */
		public boolean providesReturnValuesInEntryEvents() {
			return false;
		}

		public ArrayList<Parameter> getReturnValuesForEntryEvent(
				MethodParameterEntryEvent event) {
			assert false;
			return null;
		}
	}

}
