/*
 * Supplies the resource names behind a per-class-loader statistic of called methods in an
 * allocation trace. The selected class loaders, with a method filter and an inlined-method filter
 * derived from loaders, are appended to the inherited base name as called roots. The calling name
 * puts a switch to the calling direction on top. The model name pairs a by-loader statistic
 * provider with a typed table model.
 */
package com.sap.jvm.profiling.controller.impl.model.allocationtrace;

import com.sap.jvm.profiling.controller.model.allocationtrace.CalledMethodStatisticByClassLoaderController;
import com.sap.jvm.profiling.core.type.ClassLoaderObject;
import com.sap.jvm.profiling.presentation.typed.CreateTypedTableModel;
import com.sap.jvm.profiling.presentation.typed.TypedTableModel;
import com.sap.jvm.profiling.presentation.typed.allocationtrace.CreateCalledMethodStatisticByClassLoaderProvider;
import com.sap.jvm.profiling.resource.ProgressReporter;
import com.sap.jvm.profiling.resource.ResourceName;
import com.sap.jvm.profiling.snapshot.elements.SwitchToCalling;
import com.sap.jvm.profiling.snapshot.elements.UseLoadersAsCalledRoots;
import com.sap.jvm.profiling.snapshot.filter.MethodFilter;

import java.io.IOException;

public final class CalledMethodStatisticByClassLoaderControllerImpl extends
    AbstractCalledController<CalledMethodStatisticByClassLoaderController, TypedTableModel>
    implements CalledMethodStatisticByClassLoaderController {

  public CalledMethodStatisticByClassLoaderControllerImpl(ResourceName name,
      ProgressReporter progressReporter) throws IOException {
    super(name, progressReporter, true);
  }

  protected ResourceName getSelectedCalledNameTotal() {
    // The loaders array read here is passed both as the roots and to the method filter, so those
    // stay consistent within one call.
    ClassLoaderObject[] loaders = getSelectedClassLoaders();
    MethodFilter methodFilter = getFilterForClassLoaders(loaders);
    MethodFilter inlineFilter = getFilterForInlinedClassLoaders(getSelectedClassLoaders());
    return getBaseName().addElement(
        new UseLoadersAsCalledRoots(loaders, methodFilter, inlineFilter));
  }

  /**
   * This reuses the whole called name, including both filters, before switching direction, so
   * caller totals are limited to the same loader roots.
   */
  protected ResourceName getSelectedCallingNameTotal() {
    return getSelectedCalledNameTotal().addElement(new SwitchToCalling());
  }

  @Override
  protected ResourceName getModelName() {
    // The provider element is appended before the table model element; the table model is created
    // from whatever precedes it in the name.
    return getBaseName().addElement(new CreateCalledMethodStatisticByClassLoaderProvider())
        .addElement(new CreateTypedTableModel());
  }

}
