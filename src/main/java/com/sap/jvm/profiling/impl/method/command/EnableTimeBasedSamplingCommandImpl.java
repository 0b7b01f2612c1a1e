/*
 * Builds the command that starts time based sampling with a stack depth limit and a flag about
 * sleeping threads. The constructor rejects depths below -1; print shows both values and
 * writeToStreamImpl encodes them after tag and id.
 */
package com.sap.jvm.profiling.impl.method.command;

import com.sap.jvm.profiling.core.command.CommandType;
import com.sap.jvm.profiling.impl.core.command.CommandImpl;
import com.sap.jvm.profiling.method.command.EnableTimeBasedSamplingCommand;

import java.io.DataOutputStream;
import java.io.IOException;
import java.io.PrintStream;

final public class EnableTimeBasedSamplingCommandImpl extends CommandImpl implements
    EnableTimeBasedSamplingCommand {

  private final int maxStackTraceSize;
  private final boolean ignoreSleepingThreads;

  /**
   * Package-private, so code outside this package obtains instances through
   * MethodCommandFactoryImpl.
   */
  EnableTimeBasedSamplingCommandImpl(int maxStackTraceSize, boolean ignoreSleepingThreads) throws IllegalArgumentException {
    this.maxStackTraceSize = maxStackTraceSize;
    // Accepted values run from -1 upward; for example -2 throws, while -1 and 0 pass. The field is
    // assigned before the check, but the throw discards the object.
    if(maxStackTraceSize < -1){
      throw new IllegalArgumentException("Illegal value of maxStackTraceSize: " + maxStackTraceSize);
    }
    this.ignoreSleepingThreads = ignoreSleepingThreads;
  }

  @Override
  public void print(PrintStream ps) {
    ps.print("Enable time based sampling (maxStackTraceSize: ");
    ps.print(maxStackTraceSize);
    ps.print(", ignoreSleepingThreads: ");
    ps.print(ignoreSleepingThreads);
    ps.println(')');
  }

  @Override
  protected void writeToStreamImpl(DataOutputStream daos) throws IOException {
    writeUint16(daos, PROFILING_COMMAND_ENABLE_TIME_BASED_SAMPLING_TAG);
    daos.writeLong(getId());
    // Written as a 4-byte int, so -1 goes out unchanged.
    daos.writeInt(maxStackTraceSize);
    // The flag becomes one byte, 1 for true and 0 for false.
    daos.writeByte(ignoreSleepingThreads?1:0);
  }

  @Override
  public CommandType getType() {
    return CommandType.ENABLE_TIME_BASED_SAMPLING;
  }

}
