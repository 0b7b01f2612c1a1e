package com.sap.jvm.profiling.memory.event;

import com.sap.jvm.profiling.core.ProfilingPacket;

/**
 * Describes an add-on dump part; see {@link HprofDumpEventHandler}.
 *
 */
public interface HprofDumpWriteAddon extends ProfilingPacket {

  /**
   * Return the written amount of bytes into the addon.
   *
   * @return the number of written bytes
   */
  public long getWrittenBytes();

  /**
   * Return the add-on data of the dump.
   *
   * @return the written byte data of the HPROF dump
   */
  public byte[] getData();

}
