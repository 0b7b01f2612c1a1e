/*
 * Backs a Memory Analyzer view of a heap dump snapshot. Its resource name is the snapshot
 * controller's name with one element appended, so the constructor strips that element and fetches
 * the snapshot controller through the resource manager. getModel returns a new minimal TypedModel
 * on each call, with an editable title and a fixed icon key, and it keeps no listeners.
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

public class MatControllerImpl extends AbstractResourceController implements MatController {

  private final HprofDumpSnapshotController snapshotController;

  public MatControllerImpl(ResourceName resourceName, ProgressReporter progressReporter) throws IOException {
    super(resourceName);
    ResourceManager manager = resourceName.getResourceManager();
    // Removing the last element recovers the heap dump snapshot controller's name.
    final ResourceName hprofResourceName = resourceName.stripLastElement();
    // Any IOException from the lookup propagates, so construction fails without a snapshot
    // controller.
    snapshotController = (HprofDumpSnapshotController) manager.get(hprofResourceName, progressReporter);
  }

  @Override
  public TypedModel getModel() {
    // A new instance is made per call, so a title set on one model does not carry over to models
    // from later calls.
    return new TypedModel() {
      
      private String title = I18n.___2("Memory Analyzer");
      
      @Override
      public void setTitle(String title) {
        this.title = title;
      }
      
      @Override
      public boolean removeListener(TypedModelListener listener) {
        // Listeners are never stored, so removal always reports false and addListener does
        // nothing.
        return false;
      }
      
      @Override
      public String getTitle() {
        return title;
      }
      
      @Override
      public String getIconKey() {
        return "profiling/hprof_dump_analysis.png";
      }
      
      @Override
      public void addListener(TypedModelListener listener) {
      }
    };
  }

  @Override
  public HprofDumpSnapshotController getSnapshotController() {
    return snapshotController;
  }
}
