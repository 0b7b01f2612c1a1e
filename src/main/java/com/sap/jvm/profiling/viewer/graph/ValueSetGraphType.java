/*
 * Wraps an integer chart kind (pie, percentage bar or value bar) and stores it as a version number
 * followed by the type.
 */
package com.sap.jvm.profiling.viewer.graph;

import com.sap.jvm.profiling.resource.ResourceReader;
import com.sap.jvm.profiling.resource.ResourceWriter;

import java.io.IOException;

public final class ValueSetGraphType {
  
  private static final int VERSION = 0; 
  
  public static final int PIE_CHART = 0;
  
  public static final int PERCENTAGE_BAR_GRAPH = 1;
  
  public static final int VALUE_BAR_GRAPH = 2;
  
  private final int type;

  /**
   * The value is not checked against the three constants, so any integer is kept and written
   * unchanged.
   */
  public ValueSetGraphType(int type) {
    this.type = type;
  }
  
  public ValueSetGraphType(ResourceReader reader) throws IOException {
    reader.readVersion(0, VERSION);
    this.type = reader.readInt32();
  }
  
  public int getType() {
    return type;
  }
  
  public void write(ResourceWriter writer) throws IOException {
    writer.writeVersion(VERSION);
    writer.writeInt32(type);
  }
}
