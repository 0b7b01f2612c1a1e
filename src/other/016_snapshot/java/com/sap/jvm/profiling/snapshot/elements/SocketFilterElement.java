/*
 * Snapshot-defining element that supplies a SocketFilter through getFilter.
 */
package com.sap.jvm.profiling.snapshot.elements;

import com.sap.jvm.profiling.snapshot.SnapshotDefiningElement;
import com.sap.jvm.profiling.snapshot.filter.SocketFilter;

public interface SocketFilterElement extends SnapshotDefiningElement {

    SocketFilter getFilter();

}
