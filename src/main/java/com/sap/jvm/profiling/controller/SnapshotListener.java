/*
 * Receives snapshot creation, removal and rename events together with the Controller they belong
 * to. Renames also carry the old and new names.
 */
package com.sap.jvm.profiling.controller;

import com.sap.jvm.profiling.snapshot.Snapshot;

public interface SnapshotListener {

  public void snapshotCreated(Snapshot snapshot, Controller controller);
  
  public void snapshotRemoved(Snapshot snapshot, Controller controller);
  
  public void snapshotRenamed(Snapshot snapshot, Controller controller, String oldName, String newName);

}
