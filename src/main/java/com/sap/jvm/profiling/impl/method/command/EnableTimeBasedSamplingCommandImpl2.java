/*
 * Builds a time based sampling command that adds a thread filter and a smooth flag to the depth
 * limit and sleeping-thread flag. It shares the tag and command type of
 * EnableTimeBasedSamplingCommandImpl and writes the same first fields, then appends the filter
 * through two CommandImpl helpers and the smooth flag.
 */
package com.sap.jvm.profiling.impl.method.command;

import com.sap.jvm.profiling.core.ThreadFilter;
import com.sap.jvm.profiling.core.command.CommandType;
import com.sap.jvm.profiling.impl.core.command.CommandImpl;
import com.sap.jvm.profiling.method.command.EnableTimeBasedSamplingCommand;

import java.io.DataOutputStream;
import java.io.IOException;
import java.io.PrintStream;

final public class EnableTimeBasedSamplingCommandImpl2 extends CommandImpl implements
    EnableTimeBasedSamplingCommand {

  private final int maxStackTraceSize;
  private final boolean ignoreSleepingThreads;
  /**
   * May be null; print then shows "**" in place of the filter text.
   */
  private final ThreadFilter threadFilter;
  private final boolean smooth;
  
  /**
   * Same range rule as the two-field variant: any depth below -1 throws IllegalArgumentException
   * before the constructor returns.
   */
  EnableTimeBasedSamplingCommandImpl2(int maxStackTraceSize, boolean ignoreSleepingThreads, ThreadFilter threadFilter, boolean smooth) throws IllegalArgumentException {
    this.maxStackTraceSize = maxStackTraceSize;
    if(maxStackTraceSize < -1){
      throw new IllegalArgumentException("Illegal value of maxStackTraceSize: " + maxStackTraceSize);
    }
    this.ignoreSleepingThreads = ignoreSleepingThreads;
    this.threadFilter = threadFilter;
    this.smooth = smooth;
  }

  @Override
  public void print(PrintStream ps) {
    ps.print("Enable time based sampling (maxStackTraceSize: ");
    ps.print(maxStackTraceSize);
    ps.print(", ignoreSleepingThreads: ");
    ps.print(ignoreSleepingThreads);
    ps.print(", threadFilter: ");
    // A null filter prints "**", otherwise asString supplies the text.
    ps.print(threadFilter==null?"**":threadFilter.asString());
    ps.print(", smooth: ");
    ps.print(smooth);
    ps.println(')');
  }

  @Override
  protected void writeToStreamImpl(DataOutputStream daos) throws IOException {
    // Same tag as the two-field command, so the first fields after it are laid out identically:
    // id, 4-byte depth, one sleeping-thread byte.
    writeUint16(daos, PROFILING_COMMAND_ENABLE_TIME_BASED_SAMPLING_TAG);
    daos.writeLong(getId());
    daos.writeInt(maxStackTraceSize);
    daos.writeByte(ignoreSleepingThreads?1:0);
    // The filter is passed to two different writers in a row; both come before the smooth flag,
    // and the order of these three writes is part of the layout.
    writeThreadFilter(daos, threadFilter);
    writeNewThreadFilter(daos, threadFilter);
    daos.writeBoolean(smooth);
  }

  @Override
  public CommandType getType() {
    return CommandType.ENABLE_TIME_BASED_SAMPLING;
  }

}
