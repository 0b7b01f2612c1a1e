/*
 * Snapshot-defining element that hands out a ThreadFilter, implemented by the name, id and
 * annotation thread filters.
 */
package com.sap.jvm.profiling.snapshot.elements;

import com.sap.jvm.profiling.core.ThreadFilter;
import com.sap.jvm.profiling.snapshot.SnapshotDefiningElement;

public interface ThreadFilterElement extends SnapshotDefiningElement {
    ThreadFilter getFilter();

}
