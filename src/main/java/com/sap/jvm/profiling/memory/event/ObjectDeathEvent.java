package com.sap.jvm.profiling.memory.event;

import com.sap.jvm.profiling.core.ProfilingPacket;

/**
 * Describes the death of an object with an specific id.
 *
 */
public interface ObjectDeathEvent extends ProfilingPacket {

  /**
   * Returns the object id of the object that has died.
   *
   * @return the object id
   */
  public long getObjectId();

}
