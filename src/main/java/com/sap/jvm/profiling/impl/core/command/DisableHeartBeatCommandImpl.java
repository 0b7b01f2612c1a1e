/*
 * Builds the command that switches the heart beat off. It carries no payload, so its serialized
 * form is only the tag and the command id.
 */
package com.sap.jvm.profiling.impl.core.command;

import com.sap.jvm.profiling.core.command.CommandType;
import com.sap.jvm.profiling.core.command.DisableHeartBeatCommand;

import java.io.DataOutputStream;
import java.io.IOException;
import java.io.PrintStream;

/**
 * a class used to disable a heart beat alert.
 * 
 */
public final class DisableHeartBeatCommandImpl extends CommandImpl implements DisableHeartBeatCommand {		
	
	@Override
	public CommandType getType() {
		return CommandType.DISABLE_HEART_BEAT;
	}

	@Override
	public void print(PrintStream stream) {
		stream.println("Disable heart beat");
	}

	@Override
	protected void writeToStreamImpl(DataOutputStream stream) throws IOException {
		writeUint16(stream, PROFILING_COMMAND_DISABLE_HEART_BEAT_TAG);
		// Unlike the enable and change-interval commands, no interval follows the id.
		stream.writeLong(getId());
	}
}
