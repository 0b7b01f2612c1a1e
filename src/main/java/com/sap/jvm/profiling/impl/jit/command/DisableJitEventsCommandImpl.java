/*
 * Models the request that turns JIT event tracing off. It reports its command type, prints a
 * one-line description, and serializes itself as an unsigned 16-bit tag followed by its id.
 */
package com.sap.jvm.profiling.impl.jit.command;

import com.sap.jvm.profiling.core.command.CommandType;
import com.sap.jvm.profiling.impl.core.command.CommandImpl;
import com.sap.jvm.profiling.jit.command.DisableJitEventsCommand;

import java.io.DataOutputStream;
import java.io.IOException;
import java.io.PrintStream;

/**
 * Implementation of a command to disable JIT events tracing.
 */
public class DisableJitEventsCommandImpl extends CommandImpl implements DisableJitEventsCommand {

  @Override
  public CommandType getType() {
    return CommandType.DISABLE_JIT_EVENTS_TRACE;
  }

  @Override
  public void print(PrintStream stream) {
    stream.println("Disable JIT events");
  }

  @Override
  protected void writeToStreamImpl(DataOutputStream stream) throws IOException {
    // The tag goes out before the id. The id is written by DataOutputStream.writeLong as eight
    // big-endian bytes.
    writeUint16(stream, PROFILING_COMMAND_DISABLE_JIT_EVENTS_TRACE_TAG);
    stream.writeLong(getId());
  }
}
