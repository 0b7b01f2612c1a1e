package com.sap.jvm.profiling.memory.event;

import com.sap.jvm.profiling.core.ProfilingPacket;

/**
 * Describes a seek into a dump file; see {@link HprofDumpEventHandler}.
 *
 */
public interface HprofDumpSeek extends ProfilingPacket {

  /**
   * Returns the seek offset that is now active.
   *
   * @return the seek offset
   */
  public long getSeekOffset();

}
