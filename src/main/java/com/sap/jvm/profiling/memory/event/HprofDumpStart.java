package com.sap.jvm.profiling.memory.event;

import com.sap.jvm.profiling.core.ProfilingPacket;

/**
 * Signals the start of a heap dump.
 *
 */
public interface HprofDumpStart extends ProfilingPacket {

  /**
   * The name of the requester.
   *
   * @return the name of the entity requesting the dump
   */
  public String getName();

  /**
   * Whether the dump also includes the add-ons.
   *
   * @return true if it does
   */
  public boolean includesAddons();

  /**
   * Returns whether ids were ensured for all objects.
   *
   * @return true if it was requested
   */
  public boolean ensuredIdsForAllObjects();

  /**
   * Returns {@code true}, if a GC was requested for the dump.
   *
   * @return true, if a GC has been requested
   */
  public boolean forceGcRequested();

  /**
   * Returns {@code true}, when a GC was triggered for the dump request.
   *
   * @return true if the dump required a GC
   */
  public boolean forcedGc();

  /**
   * The index of this dump.
   *
   * @return the numeric count of dumps of this particular VM
   */
  public int getDumpIndex();

  /**
   * Returns the timestamp of this event.
   *
   * @return the timestamp
   */
  public long getTimestamp();

  /**
   * Returns the start time of the HPROF dump.
   *
   * @return the start time
   */
  public long getStartTime();

}
