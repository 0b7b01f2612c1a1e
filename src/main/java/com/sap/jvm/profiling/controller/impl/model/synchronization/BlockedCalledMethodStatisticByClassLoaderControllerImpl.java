/*
 * Builds the resource names a class-loader-grouped statistic of blocked called methods needs. Only
 * the total variant of the selection is supplied here. The selected loaders are wrapped, together
 * with a method filter for them and a filter for their inlined methods, into one called-roots
 * element, and the calling side appends SwitchToCalling to that name. The table model name is
 * fixed and ignores the selection.
 */
package com.sap.jvm.profiling.controller.impl.model.synchronization;

import com.sap.jvm.profiling.controller.model.synchronization.BlockedCalledMethodStatisticByClassLoaderController;
import com.sap.jvm.profiling.core.type.ClassLoaderObject;
import com.sap.jvm.profiling.presentation.typed.CreateTypedTableModel;
import com.sap.jvm.profiling.presentation.typed.TypedTableModel;
import com.sap.jvm.profiling.presentation.typed.synchronization.CreateBlockedCalledMethodStatisticByClassLoaderProvider;
import com.sap.jvm.profiling.resource.ProgressReporter;
import com.sap.jvm.profiling.resource.ResourceName;
import com.sap.jvm.profiling.snapshot.elements.SwitchToCalling;
import com.sap.jvm.profiling.snapshot.elements.UseLoadersAsCalledRoots;
import com.sap.jvm.profiling.snapshot.filter.MethodFilter;

import java.io.IOException;

/**
 * View which shows class-loader-based statistic information.
 *
 */
public final class BlockedCalledMethodStatisticByClassLoaderControllerImpl
    extends AbstractCalledController<BlockedCalledMethodStatisticByClassLoaderController, TypedTableModel>
    implements BlockedCalledMethodStatisticByClassLoaderController {
  public BlockedCalledMethodStatisticByClassLoaderControllerImpl(final ResourceName baseName, 
      final ProgressReporter reporter) throws IOException {
    super(baseName, reporter, true);
  }

  @Override
  protected ResourceName getSelectedCalledNameTotal() {
    // The loader array and both filters are bundled into a single UseLoadersAsCalledRoots element
    // appended to the base name.
    final ClassLoaderObject[] classLoaders = getSelectedClassLoaders();
    final MethodFilter filter = getFilterForClassLoaders(classLoaders);
    final MethodFilter inliner = getFilterForInlinedClassLoaders(getSelectedClassLoaders());
    return getBaseName().addElement(new UseLoadersAsCalledRoots(classLoaders, filter, inliner));
  }

  /**
   * The calling side is the called-side total name plus SwitchToCalling.
   */
  @Override
  protected ResourceName getSelectedCallingNameTotal() {
    return getSelectedCalledNameTotal().addElement(new SwitchToCalling());
  }
  
  /**
   * Always the same shape: the base name, the class loader statistic provider, then
   * CreateTypedTableModel.
   */
  @Override
  protected ResourceName getModelName() {
    return getBaseName().addElement(new CreateBlockedCalledMethodStatisticByClassLoaderProvider()).
        addElement(new CreateTypedTableModel());
  }
}
