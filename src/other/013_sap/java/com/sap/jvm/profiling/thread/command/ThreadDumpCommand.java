/*
 * Common Command supertype returned by both thread dump creators in ThreadCommandFactory.
 */
package com.sap.jvm.profiling.thread.command;

import com.sap.jvm.profiling.core.command.Command;

public interface ThreadDumpCommand extends Command {

}
