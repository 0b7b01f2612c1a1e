/*
 * Marker command type for starting profiling, built by the factory from XML and an id.
 */
package com.sap.jvm.profiling.control.command;

import com.sap.jvm.profiling.core.command.Command;

public interface JvmProfStartProfilingCommand extends Command {
  
}
