/*
 * Model over NetworkSnapshot values that maps a given snapshot to the NetworkSnapshotController
 * for exploring it.
 */
package com.sap.jvm.profiling.controller.model.net;

import com.sap.jvm.profiling.controller.model.Model;
import com.sap.jvm.profiling.snapshot.net.NetworkSnapshot;

public interface NetworkModel extends Model<NetworkSnapshot> {
	NetworkSnapshotController getSnapshotController(
			NetworkSnapshot networkSnapshot);
}
