/*
 * Builds the command that enables young gen class statistics over age ranges, plus a flag that
 * limits collection to full GCs. The base class writes the common payload, and this class appends
 * one byte for the flag, reports that byte through getAdditionalSize and adds the flag to the
 * printed text.
 */
package com.sap.jvm.profiling.impl.memory.command;

import com.sap.jvm.profiling.core.command.CommandType;
import com.sap.jvm.profiling.memory.AgeRange;
import com.sap.jvm.profiling.memory.command.EnableYoungGenClassStatCommand;

import java.io.DataOutputStream;
import java.io.IOException;
import java.io.PrintStream;

public class EnableYoungGenClassStatCommandImpl extends EnableClassStatCommandBaseImpl implements EnableYoungGenClassStatCommand
{
	private final boolean onlyOnFullGC;

	/**
	 * The single range is wrapped in a one-element array and passed on with the flag.
	 */
	public EnableYoungGenClassStatCommandImpl(boolean onlyOnFullGCs, AgeRange ageRange)
	{
		this(onlyOnFullGCs, new AgeRange[]{ageRange});
	}

	public EnableYoungGenClassStatCommandImpl(boolean onlyOfFullGC, AgeRange[] ageRanges)
	{
		super(ageRanges);
		this.onlyOnFullGC = onlyOfFullGC;
	}

	@Override
	public CommandType getType()
	{
		return CommandType.ENABLE_YOUNG_GEN_CLASS_STAT_TRACE;
	}

	@Override
	public void print(PrintStream stream)
	{
		stream.println("Enable young gen class statistic ");
		super.print(stream);
	}

	@Override
	protected String getAdditionalPrintContent()
	{
		return ", [onlyOnFullGCs=" + Boolean.toString(onlyOnFullGC);
	}

	@Override
	protected int getAdditionalSize()
	{
		// Must equal the bytes written after the base payload in writeToStreamImpl, which is the
		// single flag byte.
		return 1;
	}

	@Override
	protected void writeToStreamImpl(DataOutputStream stream) throws IOException
	{
		// The base payload goes first, so the flag byte always comes last: 1 when onlyOnFullGC is
		// true, 0 otherwise.
		super.writeToStreamImpl(stream);
		stream.writeByte(onlyOnFullGC ? 1 : 0);		
	}

	@Override
	protected int getTypeTag()
	{
		return PROFILING_COMMAND_ENABLE_YOUNG_GEN_CLASS_STAT_TAG;
	}
}
