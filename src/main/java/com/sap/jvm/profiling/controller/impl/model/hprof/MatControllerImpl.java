/*
 * Memory analyzer controller for one heap dump. On construction it resolves the parent snapshot
 * controller through the resource manager. It hands out a simple typed model with a title and icon
 * key and no entries.
 */
package com.sap.jvm.profiling.controller.impl.model.hprof;

import com.sap.jvm.profiling.controller.impl.AbstractResourceController;
import com.sap.jvm.profiling.controller.model.hprof.HprofDumpSnapshotController;
import com.sap.jvm.profiling.controller.model.hprof.MatController;
import com.sap.jvm.profiling.i18n.I18n;
import com.sap.jvm.profiling.presentation.typed.TypedModel;
import com.sap.jvm.profiling.presentation.typed.TypedModelListener;
import com.sap.jvm.profiling.resource.ProgressReporter;
import com.sap.jvm.profiling.resource.ResourceManager;
import com.sap.jvm.profiling.resource.ResourceName;

import java.io.IOException;

public class MatControllerImpl extends AbstractResourceController<TypedModel> implements MatController<TypedModel> {

  private final HprofDumpSnapshotController snapshotController;

  public MatControllerImpl(ResourceName name, ProgressReporter reporter) throws IOException {
    super(name);
    
    ResourceManager manager = name.getResourceManager();
    // Stripping the CreateMatController element leaves the snapshot controller's name, which
    // HprofDumpSnapshotControllerResourceHandler resolves.
    snapshotController = (HprofDumpSnapshotController) manager.get(name.stripLastElement(), reporter);
  }

  @Override
  public TypedModel getModel() {
    // Each call returns a new model, so a title set with setTitle applies only to that instance.
    return new TypedModel() {
      private String title = I18n._s("Memory Analyzer");
      
      public void setTitle(String title) {
        this.title = title;
      }
      
      @Override
      public String getTitle() {
        return title;
      }
      
      @Override
      public String getIconKey() {
        // Icon key string passed to the presentation layer.
        return "profiling/hprof_dump_analysis.png";
      }

      public void addListener(TypedModelListener listener) {
        // Not applicable: the model has no entries whose links could be followed
      }

      public boolean removeListener(TypedModelListener listener) {
        // Not applicable
        return false;
      }
    };
  }

  @Override
  public HprofDumpSnapshotController getSnapshotController() {
    return snapshotController;
  }
}
