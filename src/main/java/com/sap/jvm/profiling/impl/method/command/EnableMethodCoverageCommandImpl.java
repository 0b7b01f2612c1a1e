/*
 * Builds the command that switches method coverage on for the filter string given at construction;
 * print shows only a fixed label, while the stream carries the tag, the id and the filter.
 */
package com.sap.jvm.profiling.impl.method.command;

import com.sap.jvm.profiling.core.command.CommandType;
import com.sap.jvm.profiling.impl.core.command.CommandImpl;
import com.sap.jvm.profiling.method.command.EnableMethodCoverageCommand;

import java.io.DataOutputStream;
import java.io.IOException;
import java.io.PrintStream;

final public class EnableMethodCoverageCommandImpl extends CommandImpl implements
    EnableMethodCoverageCommand {

  /**
   * Stored as given and written with writeUTF, so a null filter makes writing throw
   * NullPointerException.
   */
  private final String filter;

  public EnableMethodCoverageCommandImpl(String filter) {
    this.filter = filter;
  }

  @Override
  public void print(PrintStream ps) {
    ps.println("Enable method coverage");
  }

  @Override
  protected void writeToStreamImpl(DataOutputStream daos) throws IOException {
    writeUint16(daos, PROFILING_COMMAND_ENABLE_METHOD_COVERAGE_TAG);
    daos.writeLong(getId());
    // writeUTF adds a 2-byte length before modified UTF-8 bytes, so a filter whose encoding
    // exceeds 65535 bytes fails with UTFDataFormatException.
    daos.writeUTF(filter);
  }

  @Override
  public CommandType getType() {
    return CommandType.ENABLE_METHOD_COVERAGE_TRACE;
  }

}
