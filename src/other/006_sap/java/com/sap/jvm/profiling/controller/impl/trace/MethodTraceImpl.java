package com.sap.jvm.profiling.controller.impl.trace;

import com.sap.jvm.profiling.ProfilingSession;
import com.sap.jvm.profiling.controller.action.CommandFactoryProvider;
import com.sap.jvm.profiling.controller.impl.RemoteConnectionHandler;
import com.sap.jvm.profiling.controller.trace.MethodTrace;
import com.sap.jvm.profiling.controller.trace.MethodTraceSpec;
import com.sap.jvm.profiling.controller.trace.ProfilingTraceSpec;
import com.sap.jvm.profiling.controller.trace.ProfilingTraceState;
import com.sap.jvm.profiling.core.Bookmark;
import com.sap.jvm.profiling.core.ProfilingTraceType;
import com.sap.jvm.profiling.core.Response;
import com.sap.jvm.profiling.core.ThreadFilter;
import com.sap.jvm.profiling.resource.ResourceReader;
import com.sap.jvm.profiling.resource.ResourceWriter;

import java.io.IOException;

/**
 * The local representation of a remote method trace.
 *
 */
public final class MethodTraceImpl extends ProfilingTraceImpl implements MethodTrace {
	
	/**
	 * The specification of the trace.
	 */
	private MethodTraceSpec spec;
	/**
	 * Persisted by write right after the base fields, and restored by read.
	 */
	private long nrOfInvocations;
	
    /**
     * Reads the trace from an input stream.
     * @param reader The reader which is used to read the trace.
     * @throws IOException Thrown if an io error occurs during reading.
     */
    public static MethodTraceImpl read(ResourceReader reader) throws IOException {
		// Field order must mirror write: the base fields from super.write, then the invocation
		// count and the thread filter string.
		Bookmark startBookmark = reader.getSession().readBookmark(reader);
		boolean endBookmarkAvail = reader.readBoolean();
		Bookmark endBookmark = null;
		if (endBookmarkAvail) {
			endBookmark = reader.getSession().readBookmark(reader);
		}
		final long startTimestamp = reader.readInt64();
		final long endTimestamp = reader.readInt64();
		final ProfilingTraceState state;
		if (reader.readBoolean()) {
			state = ProfilingTraceState.ENABLED;
		} else {
			state = ProfilingTraceState.DISABLED;
		}
	    final String name = reader.readString();
	    final long nrOfInvocations = reader.readInt64();
	    final String threadFilterString = reader.readString();
	    MethodTraceSpec spec = new MethodTraceSpec();
	    // Only a string accepted by isFiltering becomes a ThreadFilter; write emits "**" when the
	    // spec has no filter.
	    if (ProfilingTraceSpec.isFiltering(threadFilterString)) {
		    spec.setThreadFilter(new ThreadFilter(threadFilterString));
	    }
	    
	    MethodTraceImpl retValue = new MethodTraceImpl(name,spec,reader.getSession());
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
	 * @param spec The specification of this {@link MethodTrace}.
	 * @param session The associated {@link ProfilingSession}.
	 */
	public MethodTraceImpl(final String name, final MethodTraceSpec spec, final ProfilingSession session) {
		super(name,session);
		this.spec = spec;
	}

	/** 
	 * @see com.sap.jvm.profiling.controller.trace.MethodTrace#getNrOfInvocations()
	 */
	public long getNrOfInvocations() {
		return nrOfInvocations;
	}
	
	/** 
	 * @see com.sap.jvm.profiling.controller.trace.MethodTrace#getSpecification()
	 */
	public MethodTraceSpec getSpecification() {
		return spec;
	}

	/** 
	 * @see com.sap.jvm.profiling.controller.trace.ProfilingTrace#getType()
	 */
	public ProfilingTraceType getType() {
		return ProfilingTraceType.METHOD_TRACE;
	}
	
    /**
     * Sets the number of invocations.
     * @param nrOfInvocations The number of invocations.
     */
    public void setNrOfInvocations(long nrOfInvocations) {
    	this.nrOfInvocations = nrOfInvocations;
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
    	// A null filter is written as "**", so read always finds a string in this slot.
    	writer.writeString(spec.getThreadFilter() == null ? "**" : spec.getThreadFilter().asString()); 
	}
	/** 
	 * {@inheritDoc}
	 */
	public Response enable(RemoteConnectionHandler handler, CommandFactoryProvider provider) {
		// The enable command carries no configuration. The spec's thread filter is persisted by
		// write but not passed here.
		return handler.sendCommand(provider.getMethodFactory().createEnableMethodTraceCommand(),true);
	}

	/** 
	 * {@inheritDoc}
	 */
	public Response disable(RemoteConnectionHandler handler, CommandFactoryProvider provider) {
		return handler.sendCommand(provider.getMethodFactory().createDisableMethodTraceCommand(),true);
	}

}
