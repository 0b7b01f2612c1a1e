/*
 * Reader tied to one session that returns packets one by one through nextPacket.
 */
package com.sap.jvm.profiling.core;

import com.sap.jvm.profiling.ProfilingSession;

import java.io.IOException;

public interface ProfilingPartReader {

  ProfilingSession getSession(); 
  
  ProfilingPacket nextPacket() throws IOException;
}
