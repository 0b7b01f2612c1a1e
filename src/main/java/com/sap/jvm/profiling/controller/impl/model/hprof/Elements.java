/*
 * Two resource name elements used to build names for heap dump controllers.
 * CreateHprofDumpSnapshotController is appended to a snapshot's name to get its snapshot
 * controller. CreateMatController is appended to that controller's name to get a memory analyzer
 * controller.
 */
package com.sap.jvm.profiling.controller.impl.model.hprof;

import com.sap.jvm.profiling.controller.impl.resource.GenericSnapshotControllerResourceNameElement;
import com.sap.jvm.profiling.controller.impl.resource.SnapshotElementTag;
import com.sap.jvm.profiling.resource.GenericResourceNameElement;
import com.sap.jvm.profiling.resource.ResourceNameElementTag;
import com.sap.jvm.profiling.snapshot.hprof.Elements.HprofDumpSnapshotElement;

public final class Elements {

  /**
   * Also tagged with HprofDumpSnapshotElement, so this controller element is tied to heap dump
   * snapshots.
   */
  @ResourceNameElementTag("create hprof dump snapshot controller")
  @SnapshotElementTag(HprofDumpSnapshotElement.class)
  static public final class CreateHprofDumpSnapshotController extends GenericSnapshotControllerResourceNameElement {}

  @ResourceNameElementTag("create MAT controller")
  static public final class CreateMatController extends GenericResourceNameElement {}
}
