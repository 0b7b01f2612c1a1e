/*
 * Keeps the local state of a method parameter trace: the spec, which is fixed at construction, an
 * invocation count, and the bookmarks, timestamps and state held by the base class. read restores
 * these fields from a resource stream, and write appends the count and the spec after the base
 * fields. enable and disable send commands built by the method command factory through the
 * connection handler. getApplyErrors and getNearMisses replay the session's recorded events
 * between the start and end bookmarks, and an inner handler copies the matching events into lists.
 */
package com.sap.jvm.profiling.controller.impl.trace;

import com.sap.jvm.profiling.ProfilingSession;
import com.sap.jvm.profiling.controller.action.CommandFactoryProvider;
import com.sap.jvm.profiling.controller.impl.RemoteConnectionHandler;
import com.sap.jvm.profiling.controller.trace.MethodParameterTrace;
import com.sap.jvm.profiling.controller.trace.MethodParameterTraceSpec;
import com.sap.jvm.profiling.controller.trace.ProfilingTraceState;
import com.sap.jvm.profiling.core.Bookmark;
import com.sap.jvm.profiling.core.ProfilingReader;
import com.sap.jvm.profiling.core.ProfilingTraceType;
import com.sap.jvm.profiling.core.Response;
import com.sap.jvm.profiling.core.command.Command;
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

/**
 * The local representation of a remote method parameter trace.
 *
 */
public final class MethodParameterTraceImpl extends ProfilingTraceImpl implements MethodParameterTrace {
	private final MethodParameterTraceSpec spec;
	
	/**
	 * Only read or setNrOfInvocations changes this count; nothing in this class adds to it as
	 * events arrive.
	 */
	private long nrOfInvocations;
	
    /**
     * Reads the trace from an input stream.
     * @param reader The reader which is used to read the trace.
     * @throws IOException Thrown if an io error occurs during reading.
     */
    public static MethodParameterTraceImpl read(ResourceReader reader) throws IOException {
		// The reads must follow the stream layout exactly: start bookmark, end-bookmark flag,
		// optional end bookmark, two timestamps, state flag, name, count, then the spec.
		final Bookmark startBookmark = reader.getSession().readBookmark(reader);
		final boolean endBookmarkAvail = reader.readBoolean();
		// Stays null when the flag is false, which marks the trace as still open; getErrors relies
		// on this.
		Bookmark endBookmark = null;
		if (endBookmarkAvail) {
			endBookmark = reader.getSession().readBookmark(reader);
		}
		final long startTimestamp = reader.readInt64();
		final long endTimestamp = reader.readInt64();
		final ProfilingTraceState state;
		// A true flag restores ENABLED and a false one DISABLED; no other state can come out of a
		// stream.
		if (reader.readBoolean()) {
			state = ProfilingTraceState.ENABLED;
		} else {
			state = ProfilingTraceState.DISABLED;
		}
	    final String name = reader.readString();
	    final long nrOfInvocations = reader.readInt64();
	    // The spec is read last, after the invocation count, matching write, which emits the count
	    // before spec.write.
	    MethodParameterTraceImpl retValue = new MethodParameterTraceImpl(name,MethodParameterTraceSpec.read(reader),reader.getSession());
	    retValue.setStartBookmark(startBookmark);
	    retValue.setEndBookmark(endBookmark);
	    retValue.setStartTimeStamp(startTimestamp);
	    retValue.setEndTimeStamp(endTimestamp);
	    retValue.setNrOfInvocations(nrOfInvocations);
	    retValue.setTraceState(state);
	    return retValue;
    }
    
	/** 
	 * Constructor of the {@link ProfilingTrace}.
	 * 
	 * @param name The initial name of this {@link ProfilingTrace}.
	 * @param spec The specification of this {@link MethodParameterTrace}.
	 * @param session The associated {@link ProfilingSession}.
	 */
	public MethodParameterTraceImpl(final String name, final MethodParameterTraceSpec spec, final ProfilingSession session) {
		super(name,session);
		this.spec = spec;
	}

    /** 
     * {@inheritDoc}
     */
    public MethodParameterTraceSpec getSpecification() {
        return spec;
    }

    /** 
     * {@inheritDoc}
     */
    public ProfilingTraceType getType() {
        return ProfilingTraceType.METHOD_PARAMETER_TRACE;
    }
    
    /** 
     * {@inheritDoc}
     */
    public long getNrOfInvocations() {
    	return nrOfInvocations;
    }
    
    /**
     * Sets the number of invocations.
     * @param nrOfInvocations The number of invocations.
     */
    public void setNrOfInvocations(long nrOfInvocations) {
    	this.nrOfInvocations = nrOfInvocations;
    }

    /**
     * {@inheritDoc}
     */
    public List<MethodParameterApplyErrorEvent> getApplyErrors() {
    	List<MethodParameterApplyErrorEvent> retValue = new LinkedList<MethodParameterApplyErrorEvent>();
    	// A null near-miss list makes the handler drop near misses, so only apply errors are
    	// gathered. Each call replays the events again rather than caching them.
    	getErrors(retValue,null);
    	return retValue;
    }
    
    /**
     * {@inheritDoc}
     */
    public List<MethodParameterNearMissEvent> getNearMisses() {
    	List<MethodParameterNearMissEvent> retValue = new LinkedList<MethodParameterNearMissEvent>();
    	getErrors(null,retValue);
    	return retValue;
    }
    
	/**
	 * Writes the trace to an output stream.
	 * @param writer The writer to which the trace should be written.
	 * @throws IOException Thrown if an error occurs during writing the file.
	 */
	@Override
	public void write (ResourceWriter writer) throws IOException {
		super.write(writer);
    	writer.writeInt64(nrOfInvocations);
        spec.write(writer);
	}

	private void getErrors(List<MethodParameterApplyErrorEvent> applyErrorList, List<MethodParameterNearMissEvent> nearMissList) {
        // For an open trace a fresh bookmark from the session reader stands in for the end, so the
        // replay covers every event recorded so far.
        Bookmark tmpEndBookmark = (endBookmark == null) ? session.getReader().createBookmark() : endBookmark;
        ProgressReporter reporter = new ProgressReporter();
        try {
            // The handler must be registered before packets are pulled, or their events would not
            // reach the lists.
            ProfilingReader reader = session.getResourceManager().getEventReader(startBookmark,tmpEndBookmark,null,reporter);
            MptEventHandler handler = new MptEventHandler(applyErrorList, nearMissList);
            reader.registerMethodParameterEventHandler(handler);
            try {
                    // Each nextPacket call dispatches its events to the handler, and a null result
                    // ends the replay. An IOException partway through is only logged, so callers
                    // get the events collected up to that point. The reader is closed on every
                    // path.
                    while(reader.nextPacket() != null){}
            } catch (IOException ex) {
                    Trace.warn("Error during reading trace events.",ex);
            } finally {
                    reader.close();
            }

            // The reporter has to be finished on every path, including cancellation.
        } catch (OperationCanceledException e) {
            reporter.finish();
            return;
        } catch(Throwable e) {
            reporter.finish();
            throw e;
        }
        reporter.finish();
	}
	
	/**
	 * Ignores responses, entry events and exit events. It only appends apply-error and near-miss
	 * events, each to its own list, and skips a list that is null.
	 */
	private class MptEventHandler implements MethodParameterEventHandler {
        private List<MethodParameterApplyErrorEvent> applyErrorList;
        private List<MethodParameterNearMissEvent> nearMissList;
        
        public MptEventHandler(List<MethodParameterApplyErrorEvent> applyErrorList, List<MethodParameterNearMissEvent> nearMissList) {
        	this.applyErrorList = applyErrorList;
        	this.nearMissList = nearMissList;
        }
        
        public void handle(DisableMethodParameterTraceResponse response) {
        	// do nothing
        }

        public void handle(EnableMethodParameterTraceResponse response) {
        	// do nothing
        }

        public void handle(MethodParameterApplyErrorEvent event) {
            if ( applyErrorList != null) applyErrorList.add(event);
        }



        public void handle(MethodParameterEntryEvent event) {
        	// do nothing
        }

        public void handle(MethodParameterExitEvent event) {
        	// do nothing
        } 

        /**
         * Returning false declares that entry events carry no return values.
         * getReturnValuesForEntryEvent below asserts false and returns null if it is still called.
         */
        public boolean providesReturnValuesInEntryEvents() {
            return false;
        }

        public ArrayList<Parameter> getReturnValuesForEntryEvent(MethodParameterEntryEvent event) {
            assert(false);
            return null;
        }

        public void handle(MethodParameterNearMissEvent event) {
            if ( nearMissList != null ) nearMissList.add(event);
        }
    }

	/** 
	 * @see com.sap.jvm.profiling.controller.trace.ProfilingTrace#enable()
	 */
	public Response enable(RemoteConnectionHandler handler, CommandFactoryProvider provider) {
        // The enable command carries the requested parameters and the spec's timestamp, CPU time
        // and stack trace flags. The final argument is always false here.
        Command cmd = provider.getMethodFactory().createEnableMethodParameterTraceCommand(
				spec.getRequestedParameters(), 
				spec.includeTimeStamp(), 
				spec.includeCpuTime(), 
				spec.includeStackTrace(), 
				false);
		return handler.sendCommand(cmd, true);
	}

	/** 
	 * @see com.sap.jvm.profiling.controller.trace.ProfilingTrace#disable()
	 */
	public Response disable(RemoteConnectionHandler handler, CommandFactoryProvider provider) {
		// Disabling needs no configuration from the spec, so the command is built without
		// arguments.
		Command cmd = provider.getMethodFactory().createDisableMethodParameterTraceCommand();
		return handler.sendCommand(cmd, true);
	}
}
