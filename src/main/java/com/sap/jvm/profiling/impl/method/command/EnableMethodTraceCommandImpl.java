/*
 * Builds the command that switches method tracing on; it has no settings, prints a fixed label and
 * serializes as its tag followed by the inherited id.
 */
package com.sap.jvm.profiling.impl.method.command;

import com.sap.jvm.profiling.core.command.CommandType;
import com.sap.jvm.profiling.impl.core.command.CommandImpl;
import com.sap.jvm.profiling.method.command.EnableMethodTraceCommand;

import java.io.DataOutputStream;
import java.io.IOException;
import java.io.PrintStream;

final public class EnableMethodTraceCommandImpl extends CommandImpl implements
				EnableMethodTraceCommand {

  @Override
  public void print(PrintStream ps) {
    ps.println("Enable method trace command");
  }

  @Override
  protected void writeToStreamImpl(DataOutputStream daos) throws IOException {
    // Only tag and 8-byte id are written; the command has no further fields.
    writeUint16(daos, PROFILING_COMMAND_ENABLE_METHOD_TRACE_TAG);
    daos.writeLong(getId());
  }
  
  @Override
  public CommandType getType() {
    return CommandType.ENABLE_METHOD_TRACE;
  }

}
