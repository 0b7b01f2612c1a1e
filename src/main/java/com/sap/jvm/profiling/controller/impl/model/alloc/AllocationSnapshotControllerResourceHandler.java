/*
 * Resource handler that creates AllocationSnapshotControllerImpl objects for resource names ending
 * in a CreateAllocationSnapshotController element. It strips that element and searches the
 * allocation model's snapshot store for a snapshot with that name, returning null if none matches.
 * Nothing is persisted: write work is zero, write does nothing, and read simply creates the
 * controller again.
 */
package com.sap.jvm.profiling.controller.impl.model.alloc;

import com.sap.jvm.profiling.controller.impl.ControllerImpl;
import com.sap.jvm.profiling.controller.impl.resource.ResourceNameImpl;
import com.sap.jvm.profiling.controller.model.alloc.AllocationModel;
import com.sap.jvm.profiling.resource.ProgressReporter;
import com.sap.jvm.profiling.resource.Resource;
import com.sap.jvm.profiling.resource.ResourceHandler;
import com.sap.jvm.profiling.resource.ResourceName;
import com.sap.jvm.profiling.resource.ResourceReader;
import com.sap.jvm.profiling.resource.ResourceWriter;
import com.sap.jvm.profiling.snapshot.SnapshotStore;
import com.sap.jvm.profiling.snapshot.alloc.AllocationSnapshot;

import java.io.IOException;

public class AllocationSnapshotControllerResourceHandler implements ResourceHandler {

  public long calculateWriteWork(ResourceName name, Resource resource) {
    return 0;
  }

  public boolean canHandle(ResourceName name) {
    return name.endsWithType(new Elements.CreateAllocationSnapshotController());
  }

  
  public Resource create(ResourceName name, ProgressReporter reporter) throws IOException {
    // The name must be a ResourceNameImpl, since only it gives access to the controller and from
    // there to the allocation model.
    ControllerImpl controller = ((ResourceNameImpl) name).getController();
    AllocationModel model = controller.getModelController().getAllocationModel();
    SnapshotStore<AllocationSnapshot> store = model.getSnapshotStore();
        
    ResourceName snapshotName = name.stripLastElement();
    // Linear scan; the first snapshot whose resource name equals the stripped name is used.
    for (int i = 0; i < store.size(); ++i) {
      AllocationSnapshot snapshot = store.get(i);
      if (snapshot.asResourceName().equals(snapshotName)) {
        return new AllocationSnapshotControllerImpl(snapshot);
      }
    }
    return null;
  }

  public Resource read(ResourceName name, ResourceReader reader, ProgressReporter reporter) throws IOException {
    return create(name, reporter);
  }

  public void write(ResourceName name, Resource resource, ResourceWriter writer, ProgressReporter reporter) throws IOException {}
}
