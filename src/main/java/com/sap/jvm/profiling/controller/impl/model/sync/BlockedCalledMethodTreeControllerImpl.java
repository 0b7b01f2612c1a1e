/*
 * Builds resource names for a tree of blocked-call method paths and for views derived from the
 * paths selected in it. The called name shifts the base name by the selected paths. Two further
 * names extend that called name: one shifts its roots and one switches to the calling direction,
 * so all three stay tied to the same selection.
 */
package com.sap.jvm.profiling.controller.impl.model.sync;

import com.sap.jvm.profiling.controller.model.sync.BlockedCalledMethodTreeController;
import com.sap.jvm.profiling.presentation.typed.Elements.CreateTypedTreeModel;
import com.sap.jvm.profiling.presentation.typed.TypedTreeModel;
import com.sap.jvm.profiling.presentation.typed.sync.Elements.CreateBlockedCalledMethodTreeProvider;
import com.sap.jvm.profiling.resource.ProgressReporter;
import com.sap.jvm.profiling.resource.ResourceName;
import com.sap.jvm.profiling.snapshot.elements.ShiftByCalledMethodPath;
import com.sap.jvm.profiling.snapshot.elements.ShiftCalledRoots;
import com.sap.jvm.profiling.snapshot.elements.SwitchToCalling;

import java.io.IOException;

public final class BlockedCalledMethodTreeControllerImpl extends AbstractCalledController<BlockedCalledMethodTreeController, TypedTreeModel>
implements BlockedCalledMethodTreeController {

  public BlockedCalledMethodTreeControllerImpl(final ResourceName resourceName, final ProgressReporter progressReporter) throws IOException {
    super(resourceName,progressReporter,true);
  }
  
  protected ResourceName getSelectedCalledNameTotal() {
    return getBaseName().addElement(new ShiftByCalledMethodPath(getModel().getSelectedMethodPaths()));
  }

  /**
   * Adds the root shift on top of the path shift, so the path selection is applied first and the
   * root shift second.
   */
  protected ResourceName getSelectedCalledNameForMethodsTotal() {
    return getSelectedCalledNameTotal().addElement(new ShiftCalledRoots());
  }

  protected ResourceName getSelectedCallingNameTotal() {
    return getSelectedCalledNameTotal().addElement(new SwitchToCalling());
  }

  protected ResourceName getModelName() {
    return getBaseName().addElement(new CreateBlockedCalledMethodTreeProvider()).addElement(new CreateTypedTreeModel());
  }

}
