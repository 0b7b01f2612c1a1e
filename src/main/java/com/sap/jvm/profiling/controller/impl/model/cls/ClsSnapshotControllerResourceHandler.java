/*
 * Resolves resource names ending in the class-statistic snapshot-controller element into
 * ClsSnapshotControllerImpl instances. It takes the session controller from the name and searches
 * the class-statistic model's snapshot store for the snapshot whose resource name equals the given
 * name without its last element. Reading does the same, and writing stores nothing.
 */
package com.sap.jvm.profiling.controller.impl.model.cls;

import com.sap.jvm.profiling.controller.impl.ControllerImpl;
import com.sap.jvm.profiling.controller.impl.resource.ResourceNameImpl;
import com.sap.jvm.profiling.controller.model.cls.ClsModel;
import com.sap.jvm.profiling.resource.ProgressReporter;
import com.sap.jvm.profiling.resource.Resource;
import com.sap.jvm.profiling.resource.ResourceHandler;
import com.sap.jvm.profiling.resource.ResourceName;
import com.sap.jvm.profiling.resource.ResourceReader;
import com.sap.jvm.profiling.resource.ResourceWriter;
import com.sap.jvm.profiling.snapshot.SnapshotStore;
import com.sap.jvm.profiling.snapshot.cls.ClsSnapshot;

import java.io.IOException;

public final class ClsSnapshotControllerResourceHandler implements ResourceHandler {

  @Override
  public long calculateWriteWork(ResourceName name, Resource resource) {
    // No write work is reported, matching the empty write.
    return 0;
  }

  @Override
  public boolean canHandle(ResourceName name) {
    return name.endsWithType(new Elements.CreateClassStatisticDumpSnapshotController());
  }

  @Override
  public Resource create(ResourceName name, ProgressReporter reporter) throws IOException {
    ControllerImpl controller = ((ResourceNameImpl)name).getController();
    ClsModel model = controller.getModelController().getClassStatisticsModel();
    SnapshotStore<ClsSnapshot> store = model.getSnapshotStore();
    ResourceName snapshotName = name.stripLastElement();
    // Linear search in store order; the first snapshot whose name matches wins.
    for (int i = 0; i < store.size(); i++) {
      ClsSnapshot snapshot = store.get(i);
      if (snapshot.asResourceName().equals(snapshotName)) {
        return new ClsSnapshotControllerImpl(snapshot);
      }
    }
    // Returns null when no stored snapshot matches the name.
    return null;
  }

  @Override
  public Resource read(ResourceName name, ResourceReader reader, ProgressReporter reporter) throws IOException {
    // Nothing is taken from the reader; the controller is rebuilt from the live snapshot store.
    return create(name, reporter);
  }

  @Override
  public void write(ResourceName name, Resource resource, ResourceWriter writer, ProgressReporter reporter)
      throws IOException {
    // No-op
  }
}
