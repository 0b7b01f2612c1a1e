/*
 * A Snapshot subtype that declares no members of its own.
 */
package com.sap.jvm.profiling.snapshot.thread;

import com.sap.jvm.profiling.snapshot.Snapshot;

public interface ThreadHotspotSnapshot extends Snapshot {

}
