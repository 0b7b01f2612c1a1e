package com.sap.jvm.profiling.impl.control.command;

import com.sap.jvm.profiling.core.command.CommandType;
import com.sap.jvm.profiling.impl.core.command.CommandImpl;

import java.io.DataOutputStream;
import java.io.IOException;
import java.io.PrintStream;

public final class StartProfilingCommandImpl extends CommandImpl {
	public CommandType getType() {
		return CommandType.START_PROFILING;
	}

	public void print(PrintStream stream) {
		stream.println("Start profiling");
	}

	/**
	 * Writes tpstart command to stream.
	 * 
	 * @param ostream
	 *            stream to write data to
	 * @throws IOException
	 *             if any error occurs
	 */

	@Override
	public void writeToStreamImpl(DataOutputStream ostream)
			throws IOException {
		// After the code and the id come an entry count of 1 and exactly one entry. The count must
		// match the number of entries written.
		writeUint16(ostream, 0x0024);
		ostream.writeLong(getId());

		final short tpstart_CNT = 1;
		writeUint16(ostream, tpstart_CNT);

		// Write tpstart objects
		{
			// Each entry is a technology code, then a settings count of 0 so that no settings
			// follow, then one flag byte.
			final short PROFILING_TECHNOLOGY_JVM8 = 6;
			final short SETTINGS_CNT = 0;
			final boolean PROFILE_ALL = true;

			// Write data
			writeUint16(ostream, PROFILING_TECHNOLOGY_JVM8);
			writeUint16(ostream, SETTINGS_CNT);
			ostream.writeBoolean(PROFILE_ALL);
		}
	}
}
