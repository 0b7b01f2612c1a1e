/*
 * Represents the command that switches thread state sampling on; it has no parameters, so its
 * binary form is the 16-bit enable-sampling tag followed by the 64-bit id, and print writes one
 * line with a newline.
 */
package com.sap.jvm.profiling.impl.thread.command;

import com.sap.jvm.profiling.core.command.CommandType;
import com.sap.jvm.profiling.impl.core.command.CommandImpl;
import com.sap.jvm.profiling.thread.command.EnableThreadStateSamplingCommand;

import java.io.DataOutputStream;
import java.io.IOException;
import java.io.PrintStream;

public final class EnableThreadStateSamplingCommandImpl extends CommandImpl
    implements
      EnableThreadStateSamplingCommand {

  @Override
  public void print(final PrintStream stream) {
    stream.println("Enable thread state sampling");
  }

  @Override
  protected void writeToStreamImpl(final DataOutputStream stream) throws IOException {

    // No sampling options follow the id.
    writeUint16(stream, PROFILING_COMMAND_ENABLE_THREAD_STATE_SAMPLING_TAG);
    stream.writeLong( getId() );
    
  }

  @Override
  public CommandType getType() {
    
    return CommandType.ENABLE_THREAD_STATE_SAMPLING;  
  }

}
