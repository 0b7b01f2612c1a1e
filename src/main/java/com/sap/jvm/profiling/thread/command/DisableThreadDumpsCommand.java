/*
 * Marker subtype of ThreadDumpCommand that declares no members.
 */
package com.sap.jvm.profiling.thread.command;

public interface DisableThreadDumpsCommand extends ThreadDumpCommand {

}
