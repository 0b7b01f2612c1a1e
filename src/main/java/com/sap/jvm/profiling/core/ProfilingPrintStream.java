package com.sap.jvm.profiling.core;

/**
 * DetailedProfilingPrintStream prints header names at column zero and the fields after them
 * indented.
 */
public interface ProfilingPrintStream {
  
  void print(String string);

  void println(String string);
  
  void println();
  
  void format(String format, Object... parameters);
  
  /**
   * Uses format and parameters to build a message which is written in a new line. 
   * 
   */
  void formatln(String format, Object... parameters);
  
  void printlnResponseHeader(Response response);
  
  void printlnPacketHeader(ProfilingPacket packet);
        
}
