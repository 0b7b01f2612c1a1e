/*
 * Named, typed profiling data unit that prints itself to either stream kind.
 */
package com.sap.jvm.profiling.core;

import java.io.PrintStream;

public interface ProfilingPacket {

  ProfilingPacketType getType();
  
  String getPacketName();
    
  void print(PrintStream dest);
  
  void print(ProfilingPrintStream dest);
}
