/*
 * Builds the command that turns on old gen class statistics for one or more age ranges. The base
 * class keeps the ranges, while this class supplies the command type, the tag and a heading that
 * print writes before the base output.
 */
package com.sap.jvm.profiling.impl.memory.command;

import com.sap.jvm.profiling.core.command.CommandType;
import com.sap.jvm.profiling.memory.AgeRange;
import com.sap.jvm.profiling.memory.command.EnableOldGenClassStatCommand;

import java.io.PrintStream;

public class EnableOldGenClassStatCommandImpl extends EnableClassStatCommandBaseImpl implements EnableOldGenClassStatCommand
{
	public EnableOldGenClassStatCommandImpl(AgeRange ageRange)
	{
		// The single range becomes a one-element array, so both constructors take the same path
		// into the base class.
		this(new AgeRange[]{ageRange});
	}

	public EnableOldGenClassStatCommandImpl(AgeRange[] ageRanges)
	{
		super(ageRanges);
	}

	@Override
	public void print(PrintStream stream)
	{
		stream.println("Enable old gen class statistic ");
		super.print(stream);
	}

	@Override
	public CommandType getType()
	{
		return CommandType.ENABLE_OLD_GEN_CLASS_STAT_TRACE;
	}

	@Override
	protected int getTypeTag()
	{
		return PROFILING_COMMAND_ENABLE_OLD_GEN_CLASS_STAT_TAG;
	}
}
