/*
 * Builds the command that switches method coverage off; it has no payload, prints a fixed label
 * and serializes as its tag followed by the id from getId.
 */
package com.sap.jvm.profiling.impl.method.command;

import com.sap.jvm.profiling.core.command.CommandType;
import com.sap.jvm.profiling.impl.core.command.CommandImpl;
import com.sap.jvm.profiling.method.command.DisableMethodCoverageCommand;

import java.io.DataOutputStream;
import java.io.IOException;
import java.io.PrintStream;

final public class DisableMethodCoverageCommandImpl extends CommandImpl implements
    DisableMethodCoverageCommand {
  
  @Override
  public void print(PrintStream ps) {
    ps.println("Disable method coverage");
  }
  
  @Override
  protected void writeToStreamImpl(DataOutputStream daos) throws IOException {
    // Only the tag and the 8-byte id are written, so the encoded command is the same for every
    // instance apart from its id.
    writeUint16(daos, PROFILING_COMMAND_DISABLE_METHOD_COVERAGE_TAG);
    daos.writeLong(getId());
  }
  
  @Override
  public CommandType getType() {
    return CommandType.DISABLE_METHOD_COVERAGE_TRACE;
  }
  
}
