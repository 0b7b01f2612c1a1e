/*
 * Turns resource names ending in CreateGcSnapshotController into GcSnapshotControllerImpl
 * instances by finding the matching snapshot in the GC model's snapshot store. Nothing is
 * persisted: write is empty and reports no work, so reading simply rebuilds the controller from
 * the store.
 */
package com.sap.jvm.profiling.controller.impl.model.gc;

import com.sap.jvm.profiling.controller.impl.ControllerImpl;
import com.sap.jvm.profiling.controller.impl.resource.ResourceNameImpl;
import com.sap.jvm.profiling.controller.model.gc.GcModel;
import com.sap.jvm.profiling.resource.ProgressReporter;
import com.sap.jvm.profiling.resource.Resource;
import com.sap.jvm.profiling.resource.ResourceHandler;
import com.sap.jvm.profiling.resource.ResourceName;
import com.sap.jvm.profiling.resource.ResourceReader;
import com.sap.jvm.profiling.resource.ResourceWriter;
import com.sap.jvm.profiling.snapshot.SnapshotStore;
import com.sap.jvm.profiling.snapshot.gc.GcSnapshot;

import java.io.IOException;

/**
 * 
 *        Resource handler for GC snapshot resources
 */
public final class GcSnapshotControllerResourceHandler implements ResourceHandler {

  /* 
   * {@inheritDoc} 
   */
  public long calculateWriteWork(ResourceName name, Resource resource) {
    // Zero work matches write, which stores nothing.
    return 0;
  }

  /* 
   * {@inheritDoc} 
   */
  public boolean canHandle(ResourceName name) {
    return name.endsWithType(new Elements.CreateGcSnapshotController());
  }

  /* 
   * {@inheritDoc} 
   */
  public Resource create(ResourceName name, ProgressReporter reporter) 
      throws IOException {
      // Casting to ResourceNameImpl is how the handler reaches the owning controller, and through
      // it the GC model's snapshot store.
      ControllerImpl controller = ((ResourceNameImpl) name).getController();
      GcModel model = controller.getModelController().getGcModel();
      SnapshotStore<GcSnapshot> store = model.getSnapshotStore();
      ResourceName snapshotName = name.stripLastElement();
      // Linear scan comparing each snapshot's resource name with the name minus its create
      // element. The first match wins, and null is returned if no snapshot matches.
      for (int i = 0; i < store.size(); i++) {
        GcSnapshot snapshot = store.get(i);
        if (snapshot.asResourceName().equals(snapshotName)) {
          return new GcSnapshotControllerImpl(snapshot);
        }
      }
    return null;
  }
  
  /* 
   * {@inheritDoc} 
   */
  public Resource read(ResourceName name, ResourceReader reader, ProgressReporter reporter) 
      throws IOException {
    // The reader is ignored; the controller is rebuilt from the snapshot store exactly as in
    // create.
    return this.create(name, reporter);
  }
  
  /* 
   * {@inheritDoc} 
   */
  public void write(ResourceName name, Resource resource, ResourceWriter writer, ProgressReporter reporter) throws IOException {}
}
