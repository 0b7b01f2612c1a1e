package com.sap.jvm.profiling.memory.event;

import com.sap.jvm.profiling.core.ProfilingPacket;

/**
 * Signals the end of a heap dump.
 *
 */
public interface HprofDumpEnd extends ProfilingPacket {

  /**
   * Returns the timestamp of this event.
   *
   * @return the timestamp
   */
  public long getTimestamp();

  /**
   * Returns the end time of the HPROF dump.
   *
   * @return the end time
   */
  public long getEndTime();

  /**
   * Return the written size of the dump in bytes.
   *
   * @return the written size
   */
  public long getSize();

  /**
   * Return the written size of add-on data in bytes.
   *
   * @return the written size
   */
  public long getAddonSize();

  /**
   * Returns the number of dumped objects.
   *
   * @return the number of dumped objects
   */
  public long getNumberOfObjects();

}
