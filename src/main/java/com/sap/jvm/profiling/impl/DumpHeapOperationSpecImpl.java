/*
 * Builds the heap dump command from a DumpHeapOperationSpec.
 */
package com.sap.jvm.profiling.impl;

import com.sap.jvm.profiling.api.DumpHeapOperationSpec;
import com.sap.jvm.profiling.core.command.Command;

/**
 * Operation that writes a heap dump under the name of the spec. The spec is read when the command
 * is built.
 */
public class DumpHeapOperationSpecImpl extends ProfilingOperationSpecImpl
{

	private DumpHeapOperationSpec spec;

	public DumpHeapOperationSpecImpl(DumpHeapOperationSpec spec)
	{
		this.spec = spec;
	}

	@Override
	Command getCommand()
	{
		// Argument order is name, add-ons, ensure-ids, then force-GC; the flags are read on each
		// call.
		return memCmdFactory.createHprofDumpCommand(spec.getName(), spec.willIncludeAddons(), spec.willEnsureIds(),
				spec.willForceAGC());
	}
}
