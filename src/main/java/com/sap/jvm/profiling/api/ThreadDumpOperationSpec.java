/*
 * Describes a thread dump operation; it always reports exactly one needed capability, DumpThreads,
 * and builds its command from the inherited thread command factory.
 */
package com.sap.jvm.profiling.api;

import com.sap.jvm.profiling.core.command.Command;

import java.util.ArrayList;

/**
 * Configuration object for thread dump operations.
 */
public final class ThreadDumpOperationSpec extends ProfilingOperationSpec {

    @Override
    public ProfilingCapabilities[] getNeededCapabilities() {
        final ArrayList<ProfilingCapabilities> capList = new ArrayList<ProfilingCapabilities>();
        capList.add(ProfilingCapabilities.DumpThreads);
        return capList.toArray(new ProfilingCapabilities[capList.size()]);
	}
	
    @Override
    Command getCommand() {
        return threadCmdFactory.createThreadDumpCommand();
    }

}
