/*
 * A resource controller over a TypedModel subtype that exposes an HPROF dump snapshot controller.
 */
package com.sap.jvm.profiling.controller.model.hprof;

import com.sap.jvm.profiling.controller.ResourceController;
import com.sap.jvm.profiling.presentation.typed.TypedModel;

public interface MatController<T extends TypedModel> extends ResourceController<T>
{
    public HprofDumpSnapshotController getSnapshotController();
}
