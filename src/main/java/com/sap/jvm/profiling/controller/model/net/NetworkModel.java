/*
 * Specializes the generic model to network snapshots, so snapshot controllers come back as network
 * snapshot controllers.
 */
package com.sap.jvm.profiling.controller.model.net;

import com.sap.jvm.profiling.controller.model.Model;
import com.sap.jvm.profiling.snapshot.net.NetworkSnapshot;

/**
 * The override narrows the return type, so callers need no cast from the generic model's result.
 */
public interface NetworkModel extends Model<NetworkSnapshot> {
  /**
   * {@inheritDoc}
   */
  @Override
  NetworkSnapshotController getSnapshotController(NetworkSnapshot snapshot);
}
