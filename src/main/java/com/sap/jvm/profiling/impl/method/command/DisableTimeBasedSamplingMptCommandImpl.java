/*
 * Builds the command that stops time based sampling in its mpt form; it has no payload, prints a
 * fixed label and writes its own tag followed by the id.
 */
package com.sap.jvm.profiling.impl.method.command;

import com.sap.jvm.profiling.core.command.CommandType;
import com.sap.jvm.profiling.impl.core.command.CommandImpl;
import com.sap.jvm.profiling.method.command.DisableTimeBasedSamplingMptCommand;

import java.io.DataOutputStream;
import java.io.IOException;
import java.io.PrintStream;

final public class DisableTimeBasedSamplingMptCommandImpl extends CommandImpl implements DisableTimeBasedSamplingMptCommand {

  @Override
  public CommandType getType() {
    return CommandType.DISABLE_TIME_BASED_SAMPLING_MPT;
  }

  @Override
  public void print(PrintStream ps) {
    ps.println("Disable time based sampling mpt");
  }

  @Override
  protected void writeToStreamImpl(DataOutputStream daos) throws IOException {
    // Only the tag differs from the plain sampling disable command; the 8-byte id follows and
    // nothing else is written.
    writeUint16(daos, PROFILING_COMMAND_DISABLE_TIME_BASED_SAMPLING_MPT_TAG);
    daos.writeLong(getId());
  }

}
