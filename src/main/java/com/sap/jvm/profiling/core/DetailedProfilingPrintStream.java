/*
 * Verbose printer for profiling packets that extends SimpleProfilingPrintStream by replacing raw
 * indexes with resolved objects. Class, method and location indexes are looked up in the session's
 * managers, and stack indexes are expanded into frames. Byte counts, durations, timestamps and
 * dates are printed as readable text. The constructor fetches every lookup object from the
 * ProfilingSession once, so the session's managers must be available when this stream is built.
 * Packet and response headers are printed at indent 0, and then the configured body indent is
 * restored.
 */
package com.sap.jvm.profiling.core;

import com.sap.jvm.profiling.ProfilingSession;
import com.sap.jvm.profiling.core.event.SystemInfo;
import com.sap.jvm.profiling.core.type.ClassObjectManager;
import com.sap.jvm.profiling.core.type.MethodLocationManager;
import com.sap.jvm.profiling.core.type.MethodObjectManager;
import com.sap.jvm.profiling.core.type.StackFrames;
import com.sap.jvm.profiling.i18n.DataFormatter;
import com.sap.jvm.profiling.util.FormatUtils;

import java.io.PrintStream;
import java.util.Date;

public class DetailedProfilingPrintStream extends SimpleProfilingPrintStream {

  private final int indent;
  
  /**
   * Upper limit on the stack frames printed for each trace; zero or less prints only the stack
   * index.
   */
  private final int maxFrames;
  
  /**
   * System-info timestamp taken at construction, or 0 when the session has no system info, in
   * which case relative times equal the raw timestamps.
   */
  private final long startTimeStamp;
  
  /**
   * Frame buffer shared across calls: each printStackTrace refills it for the requested index.
   */
  private final StackFrames stack;
  
  private final ClassObjectManager classManager;
  
  private final MethodObjectManager methodManager;
  
  private final MethodLocationManager methodLocationManager;
  
  private final SystemInfo systemInfo;
  
  public DetailedProfilingPrintStream(PrintStream dest, int indent, int maxFrames,
                                      ProfilingSession session) {
    super(dest);
    this.indent = indent;
    this.maxFrames = maxFrames;
    SystemInfo tmpSystemInfo = session.getSystemInfo();
    startTimeStamp = ( tmpSystemInfo == null ? 0 : tmpSystemInfo.getTimeStamp() );
    stack = session.getStackTraceManager().getStackFramesObject(true);
    classManager = session.getClassObjectManager();
    methodManager = session.getMethodObjectManager();
    methodLocationManager = session.getMethodLocationManager();
    systemInfo = session.getSystemInfo();
  }
  
  @Override
  protected void printClassIndex(int index, int sizeOfIndex) {
    printClassObject(classManager.getClassObject(index), sizeOfIndex);
  }
  
  @Override
  protected void printMethodIndex(int index, int sizeOfIndex) {
    printMethodObject(methodManager.getMethodObject(index), sizeOfIndex);
  }
  
  @Override
  protected void printMethodLocationIndex(int index, int sizeOfIndex) {
    printMethodLocation(methodLocationManager.getLocation(index), sizeOfIndex);
  }

  @Override
  protected void printBytes(long bytes) {
    print(DataFormatter.getNrOfBytesText(bytes));
    // The exact count follows the readable size, so 2048 prints the formatted size and then "
    // (2,048 bytes)".
    format(" (%,d bytes)" , bytes);
  }

  @Override
  protected void printDuration(long nanoseconds) {
    print(FormatUtils.formattedDuration(nanoseconds));
  }
  
  @Override
  protected void printStackTrace(int stackIndex, int sizeOfIndex) {
    print("index "+ stackIndex);
    if(maxFrames > 0) {
      stack.fillIn(stackIndex);
      int oldIndent = getIndent();
      final int nr = stack.getNrOfFrames();
      // Frames are printed from index nr-1 downward, so with nr=5 and maxFrames=3 the frames at 4,
      // 3 and 2 are shown.
      final int finalNr = Math.min(nr, maxFrames);
      // Frame lines are indented by the label width, and the caller's indent is restored after the
      // loop.
      setIndent(sizeOfIndex);
      for(int i=0; i < finalNr; i++) { 
        println();
        print(stack.getMethodLocation(nr-i-1).toString());
      }
      setIndent(oldIndent);
    }
  }
  
  @Override
  protected void printThread(int id, int sizeOfIndex) {
    print("Thread index "+id);
  }
  
  @Override 
  protected void printTimeStampAfterStart(long timestamp) {
    // With start 2,000,000 and timestamp 5,000,000, the formatter receives 3,000,000 and the
    // divisor 1,000,000.
    long value = timestamp - startTimeStamp;
    print(FormatUtils.getElapseNanoSeconds(value, 1000000L));
  }
  
  
  @Override
  protected void printDate(long timeStamp) {
    if (systemInfo != null) {
      // The offset is in milliseconds from JVM start; for example, a start of 1,000 and a
      // timeStamp of 1,500 print the date followed by a 500 ms offset.
      final long offsetToStart = timeStamp - systemInfo.getStartTimeMillis();
      if(offsetToStart >= 0) {
        // the offset is only reasonable, if >= 0. Else we are before the
        // start of the JVM.
        print(new Date(timeStamp).toString() + " (" + DataFormatter.getNumberText(offsetToStart)
            + DataFormatter.UNIT_SEP + "ms)");
        return;
      }
    }
    // This is reached when there is no system info or when the date lies before the start; the
    // parent's plain date output is used.
    super.printDate(timeStamp);
  }
  
  @Override
  public void printlnPacketHeader(ProfilingPacket packet) {
    // The header goes at column 0, and the body indent is restored afterward.
    setIndent(0);
    println(packet.getPacketName());
    setIndent(indent);
  }

  @Override
  public void printlnResponseHeader(Response response) {
    setIndent(0);
    println(response.getPacketName());
    setIndent(indent);
    println("id      : "+response.getId());
    println("success : "+response.isSuccess());
    println("Time    : "+new Date(response.getTime()));
    // Error text is printed only for failed responses.
    if(!response.isSuccess()) {
      println("error  : "+response.getErrorMessage());
    }
    super.setIndent(indent);   
  }

}
