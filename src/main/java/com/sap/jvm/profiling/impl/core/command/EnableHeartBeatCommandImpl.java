/*
 * Builds the command that switches the heart beat on, with an interval in ms that is either given
 * by the caller or taken from the class default. It writes the tag, the command id and the
 * interval.
 */
package com.sap.jvm.profiling.impl.core.command;

import com.sap.jvm.profiling.core.command.CommandType;
import com.sap.jvm.profiling.core.command.EnableHeartBeatCommand;

import java.io.DataOutputStream;
import java.io.IOException;
import java.io.PrintStream;

public final class EnableHeartBeatCommandImpl extends CommandImpl implements EnableHeartBeatCommand {

	/**
	 * expected heart beat interval in ms
	 */
	private long interval;
	
	/**
	 * @param interval expected heart beat interval in ms 
	 */
	public EnableHeartBeatCommandImpl(long interval) {
		super();
		this.interval = interval;
	}

	/**
	 * Default heart beat interval is 1000ms
	 */
	public EnableHeartBeatCommandImpl() {
		super();
		this.interval = DEFAULT_HEART_BEAT_INTERVAL;
	}

	@Override
	public void print(PrintStream stream) {
		stream.println("enable heart beat");
		stream.println("Interval: " + interval);

	}

	@Override
	protected void writeToStreamImpl(DataOutputStream stream)
			throws IOException {
		writeUint16(stream, PROFILING_COMMAND_ENABLE_HEART_BEAT_TAG);
		stream.writeLong(getId());
		// The interval goes out as given, with no range check, so zero or negative values reach
		// the receiver unchanged.
		stream.writeLong(interval);
	}

	@Override
	public CommandType getType() {
		return CommandType.ENABLE_HEART_BEAT;
	}

}
