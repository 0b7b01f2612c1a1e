/*
 * Models the request that turns JIT event tracing on. It mirrors the disable command, differing
 * only in its command type, printed text and wire tag.
 */
package com.sap.jvm.profiling.impl.jit.command;

import com.sap.jvm.profiling.core.command.CommandType;
import com.sap.jvm.profiling.impl.core.command.CommandImpl;
import com.sap.jvm.profiling.jit.command.EnableJitEventsCommand;

import java.io.DataOutputStream;
import java.io.IOException;
import java.io.PrintStream;

/**
 * Implementation of a command to enable JIT events tracing.
 */
public class EnableJitEventsCommandImpl extends CommandImpl implements EnableJitEventsCommand {

  @Override
  public CommandType getType() {
    return CommandType.ENABLE_JIT_EVENTS_TRACE;
  }

  @Override
  public void print(PrintStream stream) {
    stream.println("Enable JIT events");
  }

  @Override
  protected void writeToStreamImpl(DataOutputStream stream) throws IOException {
    // The layout is the same as the disable command's, a 16-bit tag then the 8-byte id. Only the
    // tag value tells the two commands apart.
    writeUint16(stream, PROFILING_COMMAND_ENABLE_JIT_EVENTS_TRACE_TAG);
    stream.writeLong(getId());
  }
}
