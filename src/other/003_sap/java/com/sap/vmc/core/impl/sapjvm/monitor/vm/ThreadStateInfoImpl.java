/*
 * Reads a thread's name, state code, suspended flag and stack trace from a "ThreadStateInfo" node.
 * readStackTrace is public and static and parses a "StackTrace" node on its own. The schedule
 * count is not in the buffer and stays at -1.
 */
package com.sap.vmc.core.impl.sapjvm.monitor.vm;

import com.sap.vmc.core.monitor.ExtendedStackTraceElement;
import com.sap.vmc.core.monitor.vm.ThreadStateInfo;
import com.sap.vmc.util.diag.DiagBufReader;

import java.io.IOException;

@Deprecated
final public class ThreadStateInfoImpl implements ThreadStateInfo {

  private final String threadName;

  private final int threadState;

  private final boolean suspended;

  private final int scheduleCount;

  private final ExtendedStackTraceElement[] stackTrace;

  ThreadStateInfoImpl(DiagBufReader reader) throws IOException {
    reader.readNodeStart("ThreadStateInfo");
    threadName = reader.readString();
    threadState = reader.readInt();
    suspended = reader.readBoolean();
    // Not read from the buffer, so getScheduleCount always returns -1.
    scheduleCount = -1;
    stackTrace = readStackTrace(reader);
    reader.readNodeEnd("ThreadStateInfo");
  }

  /**
   * {@inheritDoc}
   */
  public String getThreadName() {
    return threadName;
  }

  /**
   * {@inheritDoc}
   */
  public int getThreadState() {
    return threadState;
  }

  /**
   * {@inheritDoc}
   */
  public boolean isSuspended() {
    return suspended;
  }

  /**
   * TODO implement this!
   */
  public int getScheduleCount() {
    return scheduleCount;
  }

  /**
   * {@inheritDoc}
   */
  public ExtendedStackTraceElement[] getStackTrace() {
    // Returns the internal array itself, not a copy, so changes made by a caller are visible to
    // every other holder of this object.
    return stackTrace;
  }

  public static ExtendedStackTraceElement[] readStackTrace(DiagBufReader reader) throws IOException {
    // The node count covers every value. Each frame has eight, so a count of 24 gives 3 frames.
    int nrOfElements = reader.readNodeStart("StackTrace") / 8;
    ExtendedStackTraceElement[] result = new ExtendedStackTraceElement[nrOfElements];
    for (int i = 0; i < nrOfElements; i++) {
      String className = reader.readString();
      String methodName = reader.readString();
      // Slashes in the signature become dots, for example "(Ljava/lang/String;)V" becomes
      // "(Ljava.lang.String;)V".
      String methodSig = reader.readString().replace('/', '.');
      String fileName = reader.readString();
      int lineNr = reader.readInt();
      int pcOffset = reader.readInt();
      boolean isNative = reader.readBoolean();
      boolean isCompiled = reader.readBoolean();

      result[i] =
          new ExtendedStackTraceElement(className, methodName, methodSig, fileName, lineNr,
              pcOffset, isNative, isCompiled);
    }
    reader.readNodeEnd("StackTrace");
    return result;
  }

}
