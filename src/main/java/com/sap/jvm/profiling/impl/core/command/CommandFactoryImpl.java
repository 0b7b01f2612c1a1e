/*
 * Creates extension and snapshot-marker commands by passing the caller's arguments straight to the
 * matching constructors, with no checks of its own.
 */
package com.sap.jvm.profiling.impl.core.command;

import com.sap.jvm.profiling.core.ProfilingTraceType;
import com.sap.jvm.profiling.core.command.CommandFactory;
import com.sap.jvm.profiling.core.command.ExtensionCommand;
import com.sap.jvm.profiling.core.command.SnapshotMarkerCommand;

public class CommandFactoryImpl implements CommandFactory {

	@Override
	public ExtensionCommand createExtensionCommand(byte[] data) {
		// The array is kept by reference, so later changes to it show in what the command writes.
		return new ExtensionCommandImpl(data);
	}

	@Override
	public SnapshotMarkerCommand createSnapshotMarkerCommand(
			ProfilingTraceType type, String name, boolean delta) {
		return new SnapshotMarkerCommandImpl(type, name, delta);
	}

	
}
