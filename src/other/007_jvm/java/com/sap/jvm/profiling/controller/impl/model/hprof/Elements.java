/*
 * Tagged resource name elements: appending one to a resource name asks the resource manager for a
 * heap dump snapshot controller or a MAT controller at that name.
 */
package com.sap.jvm.profiling.controller.impl.model.hprof;

import com.sap.jvm.profiling.resource.GenericResourceNameElement;
import com.sap.jvm.profiling.resource.ResourceNameElementTag;

public final class Elements {

    @ResourceNameElementTag("create hprof dump snapshot controller")
    public static final class CreateHprofDumpSnapshotController extends GenericResourceNameElement {
    }

    @ResourceNameElementTag("create MAT controller")
    public static final class CreateMatController extends GenericResourceNameElement {
    }

}
