/*
 * The snapshot-defining element role for any element that supplies a FileFilter through getFilter.
 */
package com.sap.jvm.profiling.snapshot.elements;

import com.sap.jvm.profiling.snapshot.SnapshotDefiningElement;
import com.sap.jvm.profiling.snapshot.filter.FileFilter;

public interface FileFilterElement extends SnapshotDefiningElement {

    FileFilter getFilter();

}
