/*
 * Marker subtype of Command that declares no members, distinguished only by type.
 */
package com.sap.jvm.profiling.thread.command;

import com.sap.jvm.profiling.core.command.Command;

public interface DisableThreadStateSamplingCommand extends Command {}
