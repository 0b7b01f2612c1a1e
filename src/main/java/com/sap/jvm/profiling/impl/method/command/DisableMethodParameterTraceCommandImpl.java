/*
 * Builds the command that stops method parameter tracing; it carries nothing but the id inherited
 * from CommandImpl, prints a fixed label and serializes as tag plus id.
 */
package com.sap.jvm.profiling.impl.method.command;

import com.sap.jvm.profiling.core.command.CommandType;
import com.sap.jvm.profiling.impl.core.command.CommandImpl;
import com.sap.jvm.profiling.method.command.DisableMethodParameterTraceCommand;

import java.io.DataOutputStream;
import java.io.IOException;
import java.io.PrintStream;

final public class DisableMethodParameterTraceCommandImpl extends CommandImpl implements
    DisableMethodParameterTraceCommand {

  @Override
  public void print(PrintStream ps) {
    ps.println("Disable method parameter trace command");

  }

  @Override
  protected void writeToStreamImpl(DataOutputStream daos) throws IOException {
    // The tag goes first so the stream says which command follows; then writeLong adds the 8-byte
    // id and nothing else.
    writeUint16(daos, PROFILING_COMMAND_DISABLE_METHOD_PARAMETER_TRACE_TAG);
    daos.writeLong(getId());    
  }
  
  @Override
  public CommandType getType() {
    return CommandType.DISABLE_METHOD_PARAMETER_TRACE;
  }

}
