package com.sap.jvm.profiling.monitoring.event;

import com.sap.jvm.profiling.core.ProfilingPacket;
import com.sap.jvm.profiling.core.ProfilingPrintStream;

import java.io.PrintStream;

/**
 * An event containing monitoring board statistics of the VM.
 *
 */
public interface MonitoringBoardEvent extends ProfilingPacket {

	/**
	 * Returns the time in ns when this event occurred.
	 * 
	 * @return time stamp
	 */
	public long getTimeStamp();

	/**
	 * Returns the monitoring board as byte array
	 */
	public byte[] getContent();
	
	/**
	 * Prints this profiling packet in a human-readable format to the stream.
	 * 
	 * @param stream a stream used for the output
	 * @param printRawContent whether the raw content is printed
	 */
	public void print(PrintStream stream, boolean printRawContent);
	
	/**
	 * Prints this profiling packet in a human-readable format to the stream.
	 * 
	 * @param stream a stream used for the output
	 * @param printRawContent whether the raw content is printed
	 */
	public void print(ProfilingPrintStream stream, boolean printRawContent);
	
}
