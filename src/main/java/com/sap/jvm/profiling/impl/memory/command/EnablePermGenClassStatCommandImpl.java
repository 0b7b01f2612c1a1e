/*
 * Builds the command that turns on perm gen class statistics for one or more age ranges. The
 * shared base class holds the ranges, and this class adds only its command type, its tag and the
 * heading line printed ahead of the base output.
 */
package com.sap.jvm.profiling.impl.memory.command;

import com.sap.jvm.profiling.core.command.CommandType;
import com.sap.jvm.profiling.memory.AgeRange;
import com.sap.jvm.profiling.memory.command.EnablePermGenClassStatCommand;

import java.io.PrintStream;

public class EnablePermGenClassStatCommandImpl extends EnableClassStatCommandBaseImpl implements EnablePermGenClassStatCommand
{
	public EnablePermGenClassStatCommandImpl(AgeRange ageRange)
	{
		// Wrapping the one range in an array lets the array constructor handle both cases.
		this(new AgeRange[]{ageRange});
	}

	public EnablePermGenClassStatCommandImpl(AgeRange[] ageRanges)
	{
		super(ageRanges);
	}

	@Override
	public CommandType getType()
	{
		return CommandType.ENABLE_PERM_GEN_CLASS_STAT_TRACE;
	}

	@Override
	public void print(PrintStream stream)
	{
		stream.println("Enable perm gen class statistic ");
		super.print(stream);
	}

	@Override
	protected int getTypeTag()
	{
		return PROFILING_COMMAND_ENABLE_PERM_GEN_CLASS_STAT_TAG;
	}
}
