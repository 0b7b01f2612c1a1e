/*
 * Builds the command that sets a new heart-beat interval and serializes it as a tag, then the
 * command id and the interval.
 */
package com.sap.jvm.profiling.impl.core.command;

import com.sap.jvm.profiling.core.command.ChangeHeartBeatIntervalCommand;
import com.sap.jvm.profiling.core.command.CommandType;

import java.io.DataOutputStream;
import java.io.IOException;
import java.io.PrintStream;

/**
 * change the interval in which the heart beat is expected
 */
public class ChangeHeartBeatIntervalCommandImpl extends CommandImpl implements ChangeHeartBeatIntervalCommand {

	/**
	 * expected heart beat interval in ms
	 */
	private long interval;
	
	public ChangeHeartBeatIntervalCommandImpl(long interval) {
		this.interval = interval;
	}

	@Override
	public void print(PrintStream stream) {
		stream.println("Update heart beat interval");
	}

	@Override
	protected void writeToStreamImpl(DataOutputStream stream)
			throws IOException {
		// The tag comes before the id and the interval, which DataOutputStream writes big-endian
		// at eight bytes each.
		writeUint16(stream, PROFILING_COMMAND_CHANGE_HEART_BEAT_INTERVAL_TAG);
		stream.writeLong(getId());
		stream.writeLong(interval);
	}
	
	@Override
	public CommandType getType() {
		return CommandType.CHANGE_HEART_BEAT_INTERVAL;
	}
}
