/*
 * Resolves resource names that end in CreateGcHistoryFileDumpSnapshotController to a controller
 * for a GC history file dump snapshot already held in the model's store. Nothing is persisted:
 * read rebuilds the controller exactly as create does, write does nothing, and the reported write
 * work is zero.
 */
package com.sap.jvm.profiling.controller.impl.model.gc;

import com.sap.jvm.profiling.controller.impl.ControllerImpl;
import com.sap.jvm.profiling.controller.impl.resource.ResourceNameImpl;
import com.sap.jvm.profiling.resource.ProgressReporter;
import com.sap.jvm.profiling.resource.Resource;
import com.sap.jvm.profiling.resource.ResourceHandler;
import com.sap.jvm.profiling.resource.ResourceName;
import com.sap.jvm.profiling.resource.ResourceReader;
import com.sap.jvm.profiling.resource.ResourceWriter;
import com.sap.jvm.profiling.snapshot.GcHistoryFile.GcHistoryFileDumpSnapshot;
import com.sap.jvm.profiling.snapshot.SnapshotStore;

import java.io.IOException;

public class GcHistoryFileDumpSnapshotControllerResourceHandler implements ResourceHandler {

  @Override
  public long calculateWriteWork(ResourceName resourceName, Resource resource) {
    return 0;
  }

  @Override
  public boolean canHandle(ResourceName resourceName) {
    // Only the type of the last element is compared, not its contents.
    return resourceName.endsWithType(new Elements.CreateGcHistoryFileDumpSnapshotController());
  }

  @Override
  public Resource create(ResourceName resourceName, ProgressReporter progressReporter) throws IOException {
    // The cast requires a ResourceNameImpl, which supplies the controller whose model owns the
    // snapshot store.
    final ControllerImpl controller = ((ResourceNameImpl) resourceName).getController();
    GcHistoryFileDumpModelImpl model = controller.getModelController().getGcHistoryFileDumpModel();
    final SnapshotStore<GcHistoryFileDumpSnapshot> snapshotStore = model.getSnapshotStore();
    // Removing the controller element leaves the snapshot's own name, which reverses the naming
    // done in GcHistoryFileDumpSnapshotControllerImpl.
    final ResourceName snapshotResourceName = resourceName.stripLastElement();
    // Linear search through the store, in which the first snapshot whose name is equal wins.
    for (int i = 0; i < snapshotStore.size(); ++i) {
      final GcHistoryFileDumpSnapshot snapshot = snapshotStore.get(i);
      if (snapshot.asResourceName().equals(snapshotResourceName)) {
        return new GcHistoryFileDumpSnapshotControllerImpl(snapshot);
      }
    }
    // No stored snapshot matched, which includes an empty store, so null is returned instead of a
    // controller.
    return null;
  }

  @Override
  public Resource read(ResourceName resourceName, ResourceReader resourceReader, ProgressReporter progressReporter) throws IOException {
    return create(resourceName, progressReporter);
  }

  @Override
  public void write(ResourceName resourceName, Resource resource, ResourceWriter resourceWriter, ProgressReporter progressReporter)
      throws IOException {
    // Nothing to do here
  }

}
