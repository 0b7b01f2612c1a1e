/*
 * Position marker that reports how many events were read and can serialize itself to a
 * ResourceWriter.
 */
package com.sap.jvm.profiling.core;

import com.sap.jvm.profiling.resource.ResourceWriter;

import java.io.IOException;

public interface Bookmark {

  public long getNrOfReadEvents();
  
  public void write(ResourceWriter dataOutput) throws IOException;
}
