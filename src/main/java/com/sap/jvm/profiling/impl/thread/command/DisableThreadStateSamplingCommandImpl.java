/*
 * Represents the command that turns thread state sampling off; it carries no settings, so its
 * binary form is only the 16-bit disable-sampling tag and the 64-bit id from getId, and print
 * writes one line ending in a newline.
 */
package com.sap.jvm.profiling.impl.thread.command;

import com.sap.jvm.profiling.core.command.CommandType;
import com.sap.jvm.profiling.impl.core.command.CommandImpl;
import com.sap.jvm.profiling.thread.command.DisableThreadStateSamplingCommand;

import java.io.DataOutputStream;
import java.io.IOException;
import java.io.PrintStream;

public final class DisableThreadStateSamplingCommandImpl extends CommandImpl
    implements
      DisableThreadStateSamplingCommand {

  @Override
  public CommandType getType() {
    return CommandType.DISABLE_THREAD_STATE_SAMPLING;
  }

  @Override
  public void print(final PrintStream stream) {
    stream.println("Disable thread state sampling");
  }

  @Override
  protected void writeToStreamImpl(final DataOutputStream stream) throws IOException {
    // Same layout as the enable-sampling command; only the tag differs.
    writeUint16(stream, PROFILING_COMMAND_DISABLE_THREAD_STATE_SAMPLING_TAG);
    
    stream.writeLong( getId() );
  }
}
