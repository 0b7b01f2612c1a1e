/*
 * Resource handler that serves names ending in CreateHprofDumpSnapshotController. It strips that
 * element and finds the snapshot whose name matches in the heap dump model's store of the
 * controller the name belongs to. The controller holds no state of its own, so read just rebuilds
 * it and write stores nothing.
 */
package com.sap.jvm.profiling.controller.impl.model.hprof;

import com.sap.jvm.profiling.controller.impl.ControllerImpl;
import com.sap.jvm.profiling.controller.impl.resource.ResourceNameImpl;
import com.sap.jvm.profiling.controller.model.hprof.HprofDumpModel;
import com.sap.jvm.profiling.resource.ProgressReporter;
import com.sap.jvm.profiling.resource.Resource;
import com.sap.jvm.profiling.resource.ResourceHandler;
import com.sap.jvm.profiling.resource.ResourceName;
import com.sap.jvm.profiling.resource.ResourceReader;
import com.sap.jvm.profiling.resource.ResourceWriter;
import com.sap.jvm.profiling.snapshot.SnapshotStore;
import com.sap.jvm.profiling.snapshot.hprof.HprofDumpSnapshot;

import java.io.IOException;

public final class HprofDumpSnapshotControllerResourceHandler implements ResourceHandler {

  @Override
  public long calculateWriteWork(ResourceName resourceId, Resource resource) {
    // Zero because write stores nothing.
    return 0;
  }

  @Override
  public boolean canHandle(ResourceName resourceId) {
    return resourceId.endsWithType(new Elements.CreateHprofDumpSnapshotController());
  }

  @Override
  public Resource create(ResourceName resourceId, ProgressReporter reporter) throws IOException {
    ControllerImpl controller = ((ResourceNameImpl)resourceId).getController();
    HprofDumpModel model = controller.getModelController().getHprofDumpModel();
    SnapshotStore<HprofDumpSnapshot> store = model.getSnapshotStore();
    ResourceName snapshotName = resourceId.stripLastElement();
    // Linear search through the store; the first snapshot whose resource name equals the stripped
    // name wins.
    for (int i = 0; i < store.size(); i++) {
      HprofDumpSnapshot snapshot = store.get(i);
      if (snapshot.asResourceName().equals(snapshotName)) {
        return new HprofDumpSnapshotControllerImpl(snapshot);
      }
    }
    
    // No matching snapshot gives null rather than an exception.
    return null;
  }

  /* there are no fields that need to be persisted */
  @Override
  public Resource read(ResourceName resourceId, ResourceReader resourceReader, ProgressReporter reporter) throws IOException {
    return create(resourceId, reporter);
  }

  /* there are no fields that need to be persisted */
  @Override
  public void write(ResourceName resourceId, Resource resource, ResourceWriter resourceWriter, ProgressReporter reporter) throws IOException {
    // do nothing
  }

}
