/*
 * Builds the command that stops time based sampling; it has no fields of its own, prints a fixed
 * label and serializes as its tag followed by the id.
 */
package com.sap.jvm.profiling.impl.method.command;

import com.sap.jvm.profiling.core.command.CommandType;
import com.sap.jvm.profiling.impl.core.command.CommandImpl;
import com.sap.jvm.profiling.method.command.DisableTimeBasedSamplingCommand;

import java.io.DataOutputStream;
import java.io.IOException;
import java.io.PrintStream;

final public class DisableTimeBasedSamplingCommandImpl extends CommandImpl implements
    DisableTimeBasedSamplingCommand {

  @Override
  public CommandType getType() {
    return CommandType.DISABLE_TIME_BASED_SAMPLING;
  }

  @Override
  public void print(PrintStream ps) {
    ps.println("Disable time based sampling");
  }

  @Override
  protected void writeToStreamImpl(DataOutputStream daos) throws IOException {
    // The 8-byte id from getId is the only data after the tag, matching the other payload-free
    // disable commands in this package.
    writeUint16(daos, PROFILING_COMMAND_DISABLE_TIME_BASED_SAMPLING_TAG);
    daos.writeLong(getId());
  }

}
