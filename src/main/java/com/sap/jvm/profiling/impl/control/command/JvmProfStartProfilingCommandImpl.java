package com.sap.jvm.profiling.impl.control.command;

import com.sap.jvm.profiling.control.command.JvmProfStartProfilingCommand;
import com.sap.jvm.profiling.core.command.CommandType;
import com.sap.jvm.profiling.impl.core.command.CommandImpl;

import java.io.DataOutputStream;
import java.io.IOException;
import java.io.PrintStream;

/**
 * An implementation of {@link JvmProfStartProfilingCommand}.
 * 
 * @see JvmProfStartProfilingCommand
 */
public final class JvmProfStartProfilingCommandImpl extends CommandImpl
    implements
      JvmProfStartProfilingCommand
{
	private final String		destFile;
	private final long				timeout;

	/**
	 * Construct the command with the arguments.
	 * 
	 * @param destFile result destination file for the profiling.
	 * @param timeout timeout
	 * @throws NullPointerException
	 *     If destFile is null
	 */
	public JvmProfStartProfilingCommandImpl(String destFile, long timeout)
	{
		// Checked here so a null fails at construction rather than later inside writeUTF.
		if (destFile == null)
			throw new NullPointerException();
		this.timeout = timeout;
		this.destFile = destFile;
	}

	@Override
	public CommandType getType()
	{
		return CommandType.START_JVMPROF;
	}

	@Override
	public void print(PrintStream stream)
	{
		stream.println("C the jvmprof control");
	}

	/**
	 * Layout: code, 8-byte id, destFile via writeUTF (a 2-byte length plus modified UTF-8, which
	 * fails with UTFDataFormatException above 65535 encoded bytes), then timeout as 8 bytes.
	 */
	@Override
	public void writeToStreamImpl(DataOutputStream ostream) throws IOException
	{
		writeUint16(ostream, 0x003E);
		ostream.writeLong(getId());
		ostream.writeUTF(destFile);
		ostream.writeLong(timeout);
	}
}
