/*
 * Converts a series' extra data values to bytes and back, for the data XY and event list kinds.
 */
package com.sap.jvm.profiling.snapshot.impl.util.series;

public interface DataConverter {
  public byte[] convert(Object value);
  public Object convert(byte[] bytes);
}
