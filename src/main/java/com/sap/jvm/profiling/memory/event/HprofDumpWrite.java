package com.sap.jvm.profiling.memory.event;

import com.sap.jvm.profiling.core.ProfilingPacket;

/**
 * Describes a bulk of written bytes into a dump file; see
 * {@link HprofDumpEventHandler}.
 *
 */
public interface HprofDumpWrite extends ProfilingPacket {

  /**
   * The written amount of bytes.
   *
   * @return the number of written bytes
   */
  public long getWrittenBytes();

  /**
   * Returns the number of objects that were dumped.
   *
   * @return the number of dumped objects
   */
  public long getDumpedObjects();

  /**
   * Return the data that must be written into the dump.
   *
   * @return the written byte data of the HPROF dump
   */
  public byte[] getData();

}
