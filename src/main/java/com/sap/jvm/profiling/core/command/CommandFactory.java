/*
 * Factory for the two command kinds not tied to heartbeats or alerts: snapshot markers built from
 * trace type, name and active flag, and extension commands wrapping raw bytes.
 */
package com.sap.jvm.profiling.core.command;

import com.sap.jvm.profiling.core.ProfilingTraceType;

public interface CommandFactory {
	public SnapshotMarkerCommand createSnapshotMarkerCommand(ProfilingTraceType type, String name, boolean traceActive);
	public ExtensionCommand createExtensionCommand(byte[] data);
}
