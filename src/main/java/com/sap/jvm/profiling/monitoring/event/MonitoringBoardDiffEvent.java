package com.sap.jvm.profiling.monitoring.event;

import com.sap.jvm.profiling.core.ProfilingPacket;
import com.sap.jvm.profiling.core.ProfilingPrintStream;

import java.io.PrintStream;

/**
 * An event containing only the diff of a monitoring board to the most recently send monitoring board. This event always has to be applied to a
 * {@link MonitoringBoardEvent} before passing it to the client.
 *
 */
public interface MonitoringBoardDiffEvent extends ProfilingPacket {
	
	/**
	 * Returns the time in ns when this event occurred.
	 * 
	 * @return time stamp
	 */
	public long getTimeStamp();
		
	/**
	 * Create from a given content in  the packet the new content
	 * @param content
	 */
	public byte[] applyDiff(byte[] content);
	
	/**
	 * Prints this profiling packet in a human-readable format to the stream, using the given array as the complete content.
	 * 
	 * @param stream a stream used for the output
	 * @param content the complete monitoring board with applied diff
	 */
	public void print(PrintStream stream, byte[] content);
	
	/**
	 * Prints this profiling packet in a human-readable format to the stream, using the given array as the complete content.
	 * 
	 * @param stream a stream used for the output
	 * @param content the complete monitoring board with applied diff
	 */
	public void print(ProfilingPrintStream stream, byte[] content);
}
