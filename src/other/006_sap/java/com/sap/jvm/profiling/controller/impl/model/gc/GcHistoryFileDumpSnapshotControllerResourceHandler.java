/*
 * Resource handler that produces GcHistoryFileDumpSnapshotControllerImpl instances for names
 * ending in the CreateGcHistoryFileDumpSnapshotController element. Create and read both strip that
 * last element and search the GC history model's snapshot store for a snapshot with the resulting
 * name. Writing stores nothing and reports zero work.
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
  
  public long calculateWriteWork(final ResourceName name, final Resource resource) {
    return 0;
  }

  public boolean canHandle(final ResourceName name) {
    return name.endsWithType(new Elements.CreateGcHistoryFileDumpSnapshotController());
  }

  public Resource create(final ResourceName name, final ProgressReporter reporter) throws IOException {
    // The cast assumes names reaching this handler are ResourceNameImpl instances that carry their
    // controller.
    final ControllerImpl controller = ((ResourceNameImpl)name).getController();
    
    final GcHistoryFileDumpModelImpl model = controller.getModelController().getGcHistoryFileDumpModel();
    final SnapshotStore<GcHistoryFileDumpSnapshot> store = model.getSnapshotStore();

    final ResourceName snapshotName = name.stripLastElement();
    GcHistoryFileDumpSnapshot snapshot;

    // The search walks the store in index order, and the first snapshot whose name equals the
    // stripped name wins; no match returns null rather than throwing.
    for (int i = 0; i < store.size(); i++) {
     snapshot = store.get(i);
     if (snapshot.asResourceName().equals(snapshotName)) {
       return new GcHistoryFileDumpSnapshotControllerImpl(snapshot);
       }
     }

    return null;
  }

  public Resource read(final ResourceName name, final ResourceReader reader, final ProgressReporter reporter) throws IOException {
    // Reading rebuilds the controller from the store in memory, because write persists nothing for
    // this resource.
    return create(name, reporter);
  }

  public void write(final ResourceName name, final Resource resource, final ResourceWriter writer, final ProgressReporter reporter) throws IOException {
    // nothing to do
  }

}
