/*
 * Builds the command that switches method tracing off; print emits a fixed label and
 * writeToStreamImpl encodes only the tag and the inherited id.
 */
package com.sap.jvm.profiling.impl.method.command;

import com.sap.jvm.profiling.core.command.CommandType;
import com.sap.jvm.profiling.impl.core.command.CommandImpl;
import com.sap.jvm.profiling.method.command.DisableMethodTraceCommand;

import java.io.DataOutputStream;
import java.io.IOException;
import java.io.PrintStream;

final public class DisableMethodTraceCommandImpl extends CommandImpl implements DisableMethodTraceCommand {

  @Override
  public void print(PrintStream ps) {
    ps.println("Disable method trace command");

  }

  @Override
  protected void writeToStreamImpl(DataOutputStream daos) throws IOException {
    // The tag precedes the id; no other fields exist, so this is the whole encoded command after
    // whatever CommandImpl writes around it.
    writeUint16(daos, PROFILING_COMMAND_DISABLE_METHOD_TRACE_TAG);
    daos.writeLong(getId());    
  }
  
  @Override
  public CommandType getType() {
    return CommandType.DISABLE_METHOD_TRACE;
  }
  
}
