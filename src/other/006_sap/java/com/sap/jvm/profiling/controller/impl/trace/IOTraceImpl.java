package com.sap.jvm.profiling.controller.impl.trace;

import com.sap.jvm.profiling.ProfilingSession;
import com.sap.jvm.profiling.controller.action.CommandFactoryProvider;
import com.sap.jvm.profiling.controller.impl.RemoteConnectionHandler;
import com.sap.jvm.profiling.controller.trace.IOTrace;
import com.sap.jvm.profiling.controller.trace.IOTraceSpec;
import com.sap.jvm.profiling.controller.trace.ProfilingTraceSpec;
import com.sap.jvm.profiling.controller.trace.ProfilingTraceState;
import com.sap.jvm.profiling.core.Bookmark;
import com.sap.jvm.profiling.core.ProfilingTraceType;
import com.sap.jvm.profiling.core.Response;
import com.sap.jvm.profiling.core.ThreadFilter;
import com.sap.jvm.profiling.io.command.IOTraceConfiguration;
import com.sap.jvm.profiling.resource.ResourceReader;
import com.sap.jvm.profiling.resource.ResourceWriter;

import java.io.IOException;

/**
 * The local representation of a remote IO trace.
 *
 */
public final class IOTraceImpl extends ProfilingTraceImpl implements IOTrace {

	/**
	 * The specification of the trace.
	 */
	private IOTraceSpec spec;
	
	/**
	 * Byte counts and durations as reported for this trace. They are set only through the setters,
	 * by read or by the owner, and write persists them in this order.
	 */
	private long nrOfReadBytes;
	private long nrOfWrittenBytes;
	private long readDuration;
	private long writeDuration;
	
    /**
     * Reads the trace from an input stream.
     * @param reader The reader which is used to read the trace.
     * @throws IOException Thrown if an io error occurs during reading.
     */
    public static IOTraceImpl read(ResourceReader reader) throws IOException {
		// The read order must mirror write. The base fields emitted by super.write come first,
		// then read bytes, written bytes, read duration, write duration and the thread filter
		// string. Changing one side without the other shifts every later field.
		Bookmark startBookmark = reader.getSession().readBookmark(reader);
		// A false flag means no end bookmark was stored, so endBookmark stays null.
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
	    final long nrOfReadBytes = reader.readInt64();
	    final long nrOfWrittenBytes = reader.readInt64();
	    final long readDuration = reader.readInt64();
	    final long writeDuration = reader.readInt64();
	    final String threadFilterString = reader.readString();
	    IOTraceSpec spec = new IOTraceSpec();
	    // Only a string accepted by isFiltering becomes a ThreadFilter; otherwise the new spec
	    // keeps its default filter. write stores "**" when the spec has no filter.
	    if (ProfilingTraceSpec.isFiltering(threadFilterString)) { 
		    spec.setThreadFilter(new ThreadFilter(threadFilterString));
	    }
	    
	    IOTraceImpl retValue = new IOTraceImpl(name,spec,reader.getSession());
	    retValue.setStartBookmark(startBookmark);
	    retValue.setEndBookmark(endBookmark);
	    retValue.setStartTimeStamp(startTimestamp);
	    retValue.setEndTimeStamp(endTimestamp);
	    retValue.setNrOfReadBytes(nrOfReadBytes);
	    retValue.setNrOfWrittenBytes(nrOfWrittenBytes);
	    retValue.setReadDuration(readDuration);
	    retValue.setWriteDuration(writeDuration);
	    retValue.setTraceState(state);
	    return retValue;
    }
    
    /**
     * Creates an <code>IOTrace</code> <code>ProfilingTrace</code>
	 * @param name The initial name of this <code>IOTrace</code>.
	 * @param	spec The specification of this <code>IOTrace</code>.
	 * @param session The associated <code>ProfilingSession</code>.
     */    
	public IOTraceImpl(final String name, final IOTraceSpec spec, final ProfilingSession session) {
		super(name,session);
		this.spec = spec;
	}

    /** 
     * {@inheritDoc}
     */
    public long getNrOfTransferredBytes() {
    	// Sum of both directions. For example, 4096 read plus 1024 written gives 5120. The long
    	// addition wraps silently on overflow.
    	return nrOfReadBytes + nrOfWrittenBytes;
    }
	
    /** 
     * {@inheritDoc}
     */
    public long getNrOfReadBytes() {
        return nrOfReadBytes;
    }

    /** 
     * {@inheritDoc}
     */
    public long getNrOfWrittenBytes() {
        return nrOfWrittenBytes;
    }
    
    /** 
     * {@inheritDoc}
     */
    public long getDuration() {
    	// Total of read and write time, not the span between the start and end timestamps. For
    	// example, 30 plus 12 gives 42, in whatever unit the counters were recorded.
    	return readDuration + writeDuration;
    }
    
    /** 
     * {@inheritDoc}
     */
    public long getReadDuration() {
    	return readDuration;
    }

    /** 
     * {@inheritDoc}
     */
    public long getWriteDuration() {
    	return writeDuration;
    }
    
	/** 
	 * @see com.sap.jvm.profiling.controller.trace.IOTrace#getSpecification()
	 */
	public IOTraceSpec getSpecification() {
		return spec;
	}

	/** 
	 * @see com.sap.jvm.profiling.controller.trace.ProfilingTrace#getType()
	 */
	public ProfilingTraceType getType() {
		return ProfilingTraceType.IO_TRACE;
	}
	
	/**
	 * Sets the read duration.
	 * 
	 * @param readDuration the read duration.
	 */
	public void setReadDuration(long readDuration){
		this.readDuration = readDuration;
	}
	
	/**
	 * Sets the write duration.
	 * 
	 * @param writeDuration the write duration.
	 */
	public void setWriteDuration(long writeDuration){
		this.writeDuration = writeDuration;
	}
	
	/**
	 * Sets the number of read bytes.
	 * 
	 * @param nrOfReadBytes the number of read bytes
	 */
	public void setNrOfReadBytes (long nrOfReadBytes){
		this.nrOfReadBytes = nrOfReadBytes;
	}
	
	/**
	 * Sets the number of written bytes.
	 * 
	 * @param nrOfWrittenBytes the number of written bytes
	 */
	public void setNrOfWrittenBytes (long nrOfWrittenBytes){
		this.nrOfWrittenBytes = nrOfWrittenBytes;
	}
	
	/**
	 * Writes the trace to an output stream.
	 * @param writer The writer to which the trace should be written.
	 * @throws IOException Thrown if an error occurs during writing the file.
	 */
	@Override
	public void write (ResourceWriter writer) throws IOException {
	   	super.write(writer);
    	writer.writeInt64(nrOfReadBytes);
    	writer.writeInt64(nrOfWrittenBytes);
    	writer.writeInt64(readDuration);
    	writer.writeInt64(writeDuration);
    	// A null filter is written as "**", so read always finds a string in this slot.
    	writer.writeString(spec.getThreadFilter() == null ? "**" : spec.getThreadFilter().asString()); 
	}

	/** 
	 * {@inheritDoc}
	 */
	public Response enable(RemoteConnectionHandler handler, CommandFactoryProvider provider) {
		IOTraceConfiguration config = new IOTraceConfiguration();
		// The spec's thread filter, possibly null, is the only setting sent with the enable
		// command.
		config.setThreadFilter(spec.getThreadFilter());
		return handler.sendCommand(provider.getIOFactory().createEnableIOTraceCommand(config),true);
	}

	/** 
	 * {@inheritDoc}
	 */
	public Response disable(RemoteConnectionHandler handler, CommandFactoryProvider provider) {
		return handler.sendCommand(provider.getIOFactory().createDisableIOTraceCommand(),true);
	}

}
