package com.sap.jvm.profiling.controller.trace;

import com.sap.jvm.profiling.controller.action.CommandFactoryProvider;
import com.sap.jvm.profiling.controller.impl.RemoteConnectionHandler;
import com.sap.jvm.profiling.core.Bookmark;
import com.sap.jvm.profiling.core.ProfilingTraceType;
import com.sap.jvm.profiling.core.Response;

/**
 * Interface representing a profiling trace visible in the controller API.
 */
public interface ProfilingTrace {

	/**
	 * Reads ENABLE or DISABLE while a change is under way, and ENABLED or DISABLED once it has
	 * finished.
	 */
	public abstract ProfilingTraceState getState();

	public abstract String getName();
	
	/**
	 * Sub-interfaces narrow this to their own spec type.
	 */
	public abstract ProfilingTraceSpec getSpecification();

	public abstract ProfilingTraceType getType();

	/**
	 * Counterpart of getEndBookmark, taken when the trace starts.
	 */
	public abstract Bookmark getStartBookmark();
	
	/**
	 * Returns the end bookmark of the trace.
	 * 
	 * @return the end bookmark
	 */
	public abstract Bookmark getEndBookmark();
	
	/**
	 * Returns the time stamp of the start of the trace.
	 * @return the start time stamp
	 */
	public abstract long getStartTimestamp();
	
	/**
	 * Returns the time stamp of the end of the trace.
	 * @return the end time stamp
	 */
	public abstract long getEndTimestamp();
	
	/**
	 * Enables the trace.
	 * @param connectionHandler the connection handler 
	 * @param factoryProvider the command factory provider
	 * @return the response
	 */
	public abstract Response enable(RemoteConnectionHandler connectionHandler, CommandFactoryProvider factoryProvider);
	
	/**
	 * Disables the trace.
	 * @param connectionHandler the connection handler 
	 * @param factoryProvider the command factory provider
	 * @return the response
	 */
	public abstract Response disable(RemoteConnectionHandler connectionHandler, CommandFactoryProvider factoryProvider);

}
