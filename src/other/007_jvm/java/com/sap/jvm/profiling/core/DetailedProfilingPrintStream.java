/*
 * Prints profiling packets in more detail than the parent stream by turning class, method and
 * location indices into readable objects through the session's managers. Byte counts, durations
 * and timestamps are printed in a formatted way, and times are shown relative to the session
 * start. Stack traces print up to a set number of frames. Packet and response headers are printed
 * at column zero, and their fields are indented by the configured amount.
 */
package com.sap.jvm.profiling.core;

import com.sap.jvm.profiling.ProfilingSession;
import com.sap.jvm.profiling.core.event.SystemInfo;
import com.sap.jvm.profiling.core.type.ClassObjectManager;
import com.sap.jvm.profiling.core.type.MethodLocationManager;
import com.sap.jvm.profiling.core.type.MethodObjectManager;
import com.sap.jvm.profiling.core.type.StackFrames;
import com.sap.jvm.profiling.util.FormatUtils;

import java.io.PrintStream;
import java.text.NumberFormat;
import java.util.Date;

/**
 * An extension of <code>PrintStream</code> for printing the content of a
 * profiling packet more in-depth. This PrintStream allows to enter the depth
 * of the stack traces to be printed.
 */
public class DetailedProfilingPrintStream extends SimpleProfilingPrintStream {

	/**
	 * Indent for fields under a header; each header method sets it again after printing the packet
	 * name at column zero.
	 */
	private final int indent;
	/**
	 * Zero or less prints only the stack trace index, with no frames.
	 */
	private final int maxFrames;
	/**
	 * Zero when the session has no system info, so times after start are then measured from zero.
	 */
	private final long startTimeStamp;
	/**
	 * Single frames object taken once from the session and filled in again for every trace that is
	 * printed.
	 */
	private final StackFrames stack;
	private final ClassObjectManager classManager;
	private final MethodObjectManager methodManager;
	private final MethodLocationManager methodLocationManager;
	private final SystemInfo systemInfo;

	/**
	 * Creates a new DetailedProfilingPrintStream.
	 *
	 * @param out
	 *   the stream to print to
	 * @param indent
	 *   the number of spaces during indentation
	 * @param maxFrames
	 *   the maximum depth of stack traces that should be printed
	 * @param session
	 *   the current profiling session
	 */
	public DetailedProfilingPrintStream(final PrintStream out, int indent, int maxFrames, ProfilingSession session) {
		super(out);
		this.indent = indent;
		this.maxFrames = maxFrames;
		this.startTimeStamp = session.getSystemInfo() == null ? 0 : session.getSystemInfo().getTimeStamp();
		this.stack = session.getStackTraceManager().getStackFramesObject(true);
		this.classManager = session.getClassObjectManager();
		this.methodManager = session.getMethodObjectManager();
		this.methodLocationManager = session.getMethodLocationManager();
		this.systemInfo = session.getSystemInfo();
	}

	@Override
	protected void printClassIndex(final int classIndex, final int pos) {
		printClassObject(this.classManager.getClassObject(classIndex), pos);
	}

	@Override
	protected void printMethodIndex(final int methodIndex, final int pos) {
		printMethodObject(this.methodManager.getMethodObject(methodIndex), pos);
	}

	@Override
	protected void printMethodLocationIndex(int locationIndex, int pos) {
		printMethodLocation(this.methodLocationManager.getLocation(locationIndex), pos);
	}
	
	@Override
	protected void printBytes(final long nrOfBytes) {
		this.print(FormatUtils.formattedBytes(nrOfBytes));
		// Adds the exact count with the default locale's grouping, e.g. 1536 gives " (1,536
		// bytes)" in an English locale.
		this.format(" (%,d bytes)", nrOfBytes);
	}

	@Override
	protected void printDuration(final long nanoseconds) {
		this.print(FormatUtils.formattedDuration(nanoseconds));
	}

	@Override
	protected void printStackTrace(int stackTraceIndex, int pos) {
		this.print("index " + stackTraceIndex);
		if (this.maxFrames > 0) {
			this.stack.fillIn(stackTraceIndex);
			final int oldIndent = this.getIndent();
			final int nrOfFrames = this.stack.getNrOfFrames();
			// Walks from the last frame downward, e.g. 10 frames with maxFrames 3 prints frames 9,
			// 8 and 7.
			final int max = Math.min(nrOfFrames, this.maxFrames);
			// Frame lines line up under pos; the previous indent is restored after the loop.
			this.setIndent(pos);
			for (int i = 0; i < max; i++) {
				this.println();
				this.print(this.stack.getMethodLocation((nrOfFrames - i - 1)).toString()); // get frame from bottom
			}
			this.setIndent(oldIndent);
		}
	}

	@Override
	protected void printThread(final int threadIndex, final int pos) {
		this.print("Thread index " + threadIndex);
	}

	@Override
	protected void printTimeStampAfterStart(final long nanoseconds) {
		this.print(FormatUtils.getElapseNanoSeconds(nanoseconds - this.startTimeStamp, 1000000));
	}
	
	@Override
	protected void printDate(long time) {
		if (this.systemInfo != null) {
			final long elapsed = time - this.systemInfo.getStartTimeMillis();
			// A time before the recorded start time falls back to the parent's plain date output.
			if (elapsed >= 0) {
				this.print(new Date(time).toString() + " (" + NumberFormat.getIntegerInstance().format(elapsed) + " ms)");
				return;
			}
		}
		super.printDate(time);
	}
	
	@Override
	public void printlnPacketHeader(final ProfilingPacket packet) {
		this.setIndent(0);
		this.println(packet.getPacketName());
		this.setIndent(this.indent);
	}

	@Override
	public void printlnResponseHeader(final Response response) {
		this.setIndent(0);
		this.println(response.getPacketName());
		this.setIndent(this.indent);
		// The labels are padded so the values line up in one column.
		this.println("id      : " + response.getId());
		this.println("success : " + response.isSuccess());
		this.println("Time    : " + new Date(response.getTime()));
		if (!response.isSuccess()) {
			this.println("error  : " + response.getErrorMessage());
		}
		super.setIndent(this.indent);
	}
}
