/*
 * Builds the command that starts time based sampling together with method parameter tracing,
 * merging the settings of the sampling and parameter trace commands. The constructor checks the
 * depth limit and copies the spec list; print shows every setting but the specs, and
 * writeToStreamImpl interleaves sampling fields, spec entries and trailing flags in a fixed order.
 */
package com.sap.jvm.profiling.impl.method.command;

import com.sap.jvm.profiling.core.ThreadFilter;
import com.sap.jvm.profiling.core.command.CommandType;
import com.sap.jvm.profiling.impl.core.command.CommandImpl;
import com.sap.jvm.profiling.method.command.EnableTimeBasedSamplingMptCommand;
import com.sap.jvm.profiling.method.command.RequestedMethodParameter;

import java.io.DataOutputStream;
import java.io.IOException;
import java.io.PrintStream;
import java.util.ArrayList;
import java.util.List;

final public class EnableTimeBasedSamplingMptCommandImpl extends CommandImpl implements
    EnableTimeBasedSamplingMptCommand {

  private final int maxStackTraceSize;
  private final boolean ignoreSleepingThreads;
  private final ThreadFilter threadFilter;
  private final boolean smooth;
  /**
   * Private copy of the caller's list, so later changes to that list do not reach the command.
   */
  private final ArrayList<RequestedMethodParameter> specs;
  private final boolean includeTimeStamp;
  private final boolean includeCpuTime;
  private final boolean includeStackTrace;
  private final boolean includeStackTraceInExitEvents;

  /**
   * Package-private; instances come from MethodCommandFactoryImpl. The depth check runs before the
   * list is copied, so a depth below -1 throws IllegalArgumentException even when specs is null,
   * while a valid depth with null specs throws NullPointerException at the copy.
   */
  EnableTimeBasedSamplingMptCommandImpl(int maxStackTraceSize, boolean ignoreSleepingThreads, ThreadFilter threadFilter, boolean smooth, List<RequestedMethodParameter> specs,
      boolean includeTimeStamp, 
      boolean includeCpuTime, 
      boolean includeStackTrace,
      boolean includeStackTraceInExitEvents) {
    this.maxStackTraceSize = maxStackTraceSize;
    if(maxStackTraceSize < -1){
      throw new IllegalArgumentException("Illegal value of maxStackTraceSize: " + maxStackTraceSize);
    }
    this.ignoreSleepingThreads = ignoreSleepingThreads;
    this.threadFilter = threadFilter;
    this.smooth = smooth;
    this.specs = new ArrayList<RequestedMethodParameter>(specs);
    this.includeTimeStamp = includeTimeStamp;
    this.includeCpuTime = includeCpuTime;
    this.includeStackTrace = includeStackTrace;
    this.includeStackTraceInExitEvents = includeStackTraceInExitEvents;
  }

  @Override
  public void print(PrintStream ps) {
    ps.print("Enable time based sampling mpt (maxStackTraceSize: ");
    ps.print(maxStackTraceSize);
    ps.print(", ignoreSleepingThreads: ");
    ps.print(ignoreSleepingThreads);
    ps.print(", threadFilter: ");
    // A null filter prints as "**", as in the other sampling command.
    ps.print(threadFilter==null?"**":threadFilter.asString());
    ps.print(", smooth: ");
    ps.print(smooth);
    ps.print(", include time stamps: " + includeTimeStamp);
    ps.print(", include CPU time: " + includeCpuTime);
    ps.print(", include stack trace: " + includeStackTrace);
    ps.print(", include stack trace in exit events: " + includeStackTraceInExitEvents);
    ps.println(')');
  }

  @Override
  protected void writeToStreamImpl(DataOutputStream daos) throws IOException {
    // Layout after this tag: id, depth, sleeping-thread byte, first filter encoding, spec count,
    // three flags, the specs, second filter encoding, smooth, and the exit-event stack flag.
    // Unlike EnableTimeBasedSamplingCommandImpl2 the two filter writes are separated by the spec
    // section, so moving any write changes the format.
    writeUint16(daos, PROFILING_COMMAND_ENABLE_TIME_BASED_SAMPLING_MPT_TAG);
    daos.writeLong(getId());
    daos.writeInt(maxStackTraceSize);
    daos.writeByte(ignoreSleepingThreads?1:0);
    writeThreadFilter(daos, threadFilter);
    // The count lets the spec entries be read in sequence; with an empty list it is 0 and the loop
    // below writes nothing.
    daos.writeInt(specs.size());
    daos.writeBoolean(includeTimeStamp);
    daos.writeBoolean(includeCpuTime);
    daos.writeBoolean(includeStackTrace);
    for(RequestedMethodParameter spec: specs){
      daos.writeUTF(spec.getName());
      daos.writeUTF(spec.getDescription());
      daos.writeUTF(spec.getMethod());
      // writeByte keeps only the low 8 bits of the include type value.
      daos.writeByte(spec.getIncludeType().getType());
      daos.writeInt(spec.getIndex());
      final List<String> modifiers = spec.getModifiers();
      // Each spec's modifiers are prefixed by their own count, nested inside the spec entry.
      daos.writeInt(modifiers.size());
      for(String modifierString: modifiers){
        daos.writeUTF(modifierString); 
      }
    }
    // The second filter encoding and the two remaining flags follow all spec entries.
    writeNewThreadFilter(daos, threadFilter);
    daos.writeBoolean(smooth);
    daos.writeBoolean(includeStackTraceInExitEvents);
  }

  @Override
  public CommandType getType() {
    return CommandType.ENABLE_TIME_BASED_SAMPLING_MPT;
  }

}
