/*
 * Builds resource names for a table of blocked-call method statistics grouped by class loader, and
 * for views rooted at the loaders selected in it. The calling name appends to the base name a
 * roots element carrying the selected loaders and two filters built from them. The called name
 * extends that calling name with a switch to the called direction, so both share one selection.
 */
package com.sap.jvm.profiling.controller.impl.model.sync;

import com.sap.jvm.profiling.controller.model.sync.BlockedCallingMethodStatisticByClassLoaderController;
import com.sap.jvm.profiling.core.type.ClassLoaderObject;
import com.sap.jvm.profiling.presentation.typed.Elements.CreateTypedTableModel;
import com.sap.jvm.profiling.presentation.typed.TypedTableModel;
import com.sap.jvm.profiling.presentation.typed.sync.Elements.CreateBlockedCallingMethodStatisticByClassLoaderProvider;
import com.sap.jvm.profiling.resource.ProgressReporter;
import com.sap.jvm.profiling.resource.ResourceName;
import com.sap.jvm.profiling.snapshot.elements.SwitchToCalled;
import com.sap.jvm.profiling.snapshot.elements.UseLoadersAsCallingRoots;
import com.sap.jvm.profiling.snapshot.filter.MethodFilter;

import java.io.IOException;

public final class BlockedCallingMethodStatisticByClassLoaderControllerImpl extends AbstractCallingController<BlockedCallingMethodStatisticByClassLoaderController, TypedTableModel>
implements BlockedCallingMethodStatisticByClassLoaderController {

  public BlockedCallingMethodStatisticByClassLoaderControllerImpl(final ResourceName resourceName, final ProgressReporter progressReporter) throws IOException {
    super(resourceName,progressReporter);
  }
  
  /**
   * Derived from the calling name rather than from the base name, so a change to how loaders
   * become roots applies to both directions.
   */
  protected ResourceName getSelectedCalledNameTotal() {
    return getSelectedCallingNameTotal().addElement(new SwitchToCalled());
  }

  protected ResourceName getSelectedCallingNameTotal() {
    final ClassLoaderObject[] loaders = getModel().getSelectedClassLoaders();
    final MethodFilter methodFilter = getFilterForClassLoaders(loaders);
    final MethodFilter inlineFilter = getFilterForInlinedClassLoaders(loaders);
    return getBaseName().addElement(new UseLoadersAsCallingRoots(loaders,methodFilter,inlineFilter));
  }

  protected ResourceName getModelName() {
    return getBaseName().addElement(new CreateBlockedCallingMethodStatisticByClassLoaderProvider()).addElement(new CreateTypedTableModel());
  }

}
