/*
 * Builds resource names for a table of blocked-call method statistics grouped by class, and for
 * views rooted at the classes selected in it. Unlike the called-side controllers, the calling name
 * is the primary one here. It appends calling roots for the selected classes, with filters derived
 * from them, and the called name is that calling name plus a switch to the called direction.
 */
package com.sap.jvm.profiling.controller.impl.model.sync;

import com.sap.jvm.profiling.controller.model.sync.BlockedCallingMethodStatisticByClassController;
import com.sap.jvm.profiling.core.type.ClassObject;
import com.sap.jvm.profiling.presentation.typed.Elements.CreateTypedTableModel;
import com.sap.jvm.profiling.presentation.typed.TypedTableModel;
import com.sap.jvm.profiling.presentation.typed.sync.Elements.CreateBlockedCallingMethodStatisticByClassProvider;
import com.sap.jvm.profiling.resource.ProgressReporter;
import com.sap.jvm.profiling.resource.ResourceName;
import com.sap.jvm.profiling.snapshot.elements.SwitchToCalled;
import com.sap.jvm.profiling.snapshot.elements.UseClassesAsCallingRoots;
import com.sap.jvm.profiling.snapshot.filter.MethodFilter;

import java.io.IOException;

public final class BlockedCallingMethodStatisticByClassControllerImpl extends AbstractCallingController<BlockedCallingMethodStatisticByClassController, TypedTableModel>
implements BlockedCallingMethodStatisticByClassController {

  public BlockedCallingMethodStatisticByClassControllerImpl(final ResourceName resourceName, final ProgressReporter progressReporter) throws IOException {
    super(resourceName,progressReporter);
  }
  
  protected ResourceName getSelectedCalledNameTotal() {
    return getSelectedCallingNameTotal().addElement(new SwitchToCalled());
  }

  protected ResourceName getSelectedCallingNameTotal() {
    // The class selection is read from the model on every call, and both filters come from that
    // same array.
    final ClassObject[] classes = getModel().getSelectedClasses();
    final MethodFilter methodFilter = getFilterForClasses(classes);
    final MethodFilter inlineFilter = getFilterForInlinedClasses(classes);
    return getBaseName().addElement(new UseClassesAsCallingRoots(classes,methodFilter,inlineFilter));
  }

  protected ResourceName getModelName() {
    return getBaseName().addElement(new CreateBlockedCallingMethodStatisticByClassProvider()).addElement(new CreateTypedTableModel());
  }

}
