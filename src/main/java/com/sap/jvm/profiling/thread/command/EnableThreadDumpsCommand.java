/*
 * ThreadDumpCommand subtype that carries a ThreadDumpConfiguration through its one getter.
 */
package com.sap.jvm.profiling.thread.command;

public interface EnableThreadDumpsCommand extends ThreadDumpCommand {

	ThreadDumpConfiguration getConfiguration();

}
