/*
 * Lists the twelve snapshot kinds, each with a localized display description, a numeric index and
 * a flag saying whether the kind has an explicit start and stop.
 */
package com.sap.jvm.profiling.snapshot;

import com.sap.jvm.profiling.i18n.I18n;

public enum SnapshotType {

  ALLOCATION_SNAPSHOT(I18n.___2("Allocation Snapshot"), 0, true), PERFORMANCE_HOTSPOT_SNAPSHOT(
      I18n.___2("Performance Hotspot Snapshot"), 1, true), CLASS_STATISTIC_SNAPSHOT(
      I18n.___2("Class Statistic Snapshot"), 2, false), METHOD_PARAMETER_SNAPSHOT(
      I18n.___2("Method Parameter Snapshot"), 3, true), THREAD_HOTSPOT_SNAPSHOT(
      I18n.___2("Thread Hotspot Snapshot"), 4, true), IO_SNAPSHOT(
      I18n.___2("File I/O Snapshot"), 5, true), METHOD_SNAPSHOT(I18n.___2("Method Snapshot"), 6,
      true), SYNCHRONIZATION_SNAPSHOT(I18n.___2("Synchronization Snapshot"), 7, true), NETWORK_SNAPSHOT(
      I18n.___2("Network I/O Snapshot"), 8, true), HPROF_DUMP_SNAPSHOT(I18n.___2("Heap Dump"), 9,
      false), GC_SNAPSHOT(I18n.___2("GC Snapshot"), 10, true), THREAD_DUMP_SNAPSHOT(
      I18n.___2("Thread Dump Snapshot"), 11, false);

  private final String description;

  /**
   * Runs from 0 to 11 in declaration order, so it currently matches ordinal(). Inserting or
   * reordering constants breaks that match, while the stored values stay as written.
   */
  private final int index;

  /**
   * If <code>true</code> the type has an explicit start and stop, if <code>false</code> it has
   * no explicit start and stop.
   */
  private boolean hasExplicitStartAndStop;

  /**
   * The flag is false only for CLASS_STATISTIC_SNAPSHOT, HPROF_DUMP_SNAPSHOT and
   * THREAD_DUMP_SNAPSHOT; every other kind passes true.
   */
  private SnapshotType(final String description, final int index, final boolean hasExplicitStop) {
    this.description = description;
    this.index = index;
    this.hasExplicitStartAndStop = hasExplicitStop;
  }

  public String getDescription() {
    return this.description;
  }

  public int getIndex() {
    return this.index;
  }

  public boolean hasExplicitStartAndStop() {
    return this.hasExplicitStartAndStop;
  }

}
