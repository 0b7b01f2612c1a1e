/*
 * Provides the base for controllers bound to one snapshot resource: it looks up an alerts
 * controller for the snapshot and exposes the snapshot as a TypedModel. The model's title is read
 * from the snapshot's name. Renaming is routed to the snapshot store of whichever profiling model
 * matches the snapshot's type. Listener registration on that model is accepted but has no effect.
 */
package com.sap.jvm.profiling.controller.impl.model;

import com.sap.jvm.profiling.controller.AlertsController;
import com.sap.jvm.profiling.controller.impl.AbstractResourceController;
import com.sap.jvm.profiling.controller.impl.model.alerts.AlertsControllerImpl;
import com.sap.jvm.profiling.controller.impl.model.alerts.CreateAlertsController;
import com.sap.jvm.profiling.controller.model.ModelController;
import com.sap.jvm.profiling.controller.model.SnapshotController;
import com.sap.jvm.profiling.presentation.typed.TypedModel;
import com.sap.jvm.profiling.presentation.typed.TypedModelListener;
import com.sap.jvm.profiling.resource.ResourceName;
import com.sap.jvm.profiling.snapshot.Snapshot;
import com.sap.jvm.profiling.snapshot.alloc.AllocationSnapshot;
import com.sap.jvm.profiling.snapshot.gc.GcSnapshot;
import com.sap.jvm.profiling.snapshot.io.IOSnapshot;
import com.sap.jvm.profiling.snapshot.mpt.MethodParameterSnapshot;
import com.sap.jvm.profiling.snapshot.net.NetworkSnapshot;
import com.sap.jvm.profiling.snapshot.sync.SynchronizationSnapshot;
import com.sap.jvm.profiling.snapshot.tbs.PerformanceHotspotSnapshot;

import java.io.IOException;

/**
 * This is the base class for controllers that control a specific snapshot.
 */
public abstract class AbstractSnapshotController<T extends Snapshot> extends AbstractResourceController implements SnapshotController<T>
{
   /**
    * @param name the resource name of the snapshot.
    */
   protected AbstractSnapshotController(ResourceName name)
   {
      super(name);
   }

   public AlertsController getAlertsController() throws IOException
   {
      ResourceName parent = getResourceName();
      // The alerts resource name keeps this controller's name without its last element and appends
      // a CreateAlertsController element wrapping the snapshot, so it sits beside the snapshot's
      // own resource.
      ResourceName resourceName = parent.stripLastElement().addElement(new CreateAlertsController(getSnapshot()));
      // The lookup is resolved relative to this controller's own name; a controller of any other
      // class makes the cast throw ClassCastException.
      return (AlertsControllerImpl) ResourceControllerUtils.getResourceController(parent, resourceName);
   }
   

   public TypedModel getModel()
   {
      // A fresh model object is built on each call and holds no state of its own; title reads and
      // renames go straight to the snapshot and its store.
      return new TypedModel()
      {
         public void setTitle(String title)
         {
            // A null title is ignored, so a store is never asked to rename a snapshot to null.
            if (title == null) return;
            ModelController model = getController().getModelController();
            // Each case casts the snapshot to its concrete type before renaming it in that type's
            // store; a type without a case is silently left unrenamed.
            switch (getSnapshot().getType())
            {
               case ALLOCATION_SNAPSHOT:
                  model.getAllocationModel().getSnapshotStore().rename((AllocationSnapshot)getSnapshot(), title);
                  break;
               case PERFORMANCE_HOTSPOT_SNAPSHOT:
                  model.getPerformanceHotspotModel().getSnapshotStore().rename((PerformanceHotspotSnapshot)getSnapshot(), title);
                  break;
               case METHOD_PARAMETER_SNAPSHOT:
                  model.getMethodParameterModel().getSnapshotStore().rename((MethodParameterSnapshot)getSnapshot(), title);
                  break;
               case IO_SNAPSHOT:
                  model.getIOModel().getSnapshotStore().rename((IOSnapshot)getSnapshot(), title);
                  break;
               case SYNCHRONIZATION_SNAPSHOT:
                  model.getSynchronizationModel().getSnapshotStore().rename((SynchronizationSnapshot)getSnapshot(), title);
                  break;
               case NETWORK_SNAPSHOT:
                  model.getNetworkModel().getSnapshotStore().rename((NetworkSnapshot)getSnapshot(), title);
                  break;
               case GC_SNAPSHOT:
                  model.getGcModel().getSnapshotStore().rename((GcSnapshot)getSnapshot(), title);
                  break;
            }
         }
         
         // No listener is ever kept, so removal always reports false and addListener does nothing.
         public boolean removeListener(TypedModelListener listener)
         {
            return false;
         }
         
         public String getTitle()
         {
            return getSnapshot().getName();
         }
         
         public String getIconKey()
         {
            return "";
         }
         
         public void addListener(TypedModelListener listener)
         {
         }
      };
   }
}
