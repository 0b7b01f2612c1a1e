package com.sap.jvm.profiling.memory.event;

import com.sap.jvm.profiling.core.ProfilingPacket;

/**
 * This event describes class statistics of the perm generation.
 *
 */
public interface PermGenClassStatistic extends ProfilingPacket, BasicClassStatistic {

  /**
   * Returns the number of meta data objects of the given type.
   *
   * @param type the meta data object type
   * @return the number of objects
   */
  public long getNrOfMetaDataObjects(int type);

  /**
   * Returns the size of the meta data objects of the given type.
   *
   * @param type the meta data object type
   * @return the size in bytes
   */
  public long getSizeOfMetaDataObjects(int type);

}
