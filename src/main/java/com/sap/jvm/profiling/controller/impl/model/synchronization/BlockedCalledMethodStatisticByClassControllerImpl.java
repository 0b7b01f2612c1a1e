/*
 * Builds the resource names a class-grouped statistic of blocked called methods needs. Only the
 * total variant of the selection is supplied here. The selected classes are wrapped, together with
 * a method filter for them and a filter for their inlined methods, into one called-roots element,
 * and the calling side adds SwitchToCalling to that name. The table model name depends on neither
 * the selection nor the resource name.
 */
package com.sap.jvm.profiling.controller.impl.model.synchronization;

import com.sap.jvm.profiling.controller.model.synchronization.BlockedCalledMethodStatisticByClassController;
import com.sap.jvm.profiling.core.type.ClassObject;
import com.sap.jvm.profiling.presentation.typed.CreateTypedTableModel;
import com.sap.jvm.profiling.presentation.typed.TypedTableModel;
import com.sap.jvm.profiling.presentation.typed.synchronization.CreateBlockedCalledMethodStatisticByClassProvider;
import com.sap.jvm.profiling.resource.ProgressReporter;
import com.sap.jvm.profiling.resource.ResourceName;
import com.sap.jvm.profiling.snapshot.elements.SwitchToCalling;
import com.sap.jvm.profiling.snapshot.elements.UseClassesAsCalledRoots;
import com.sap.jvm.profiling.snapshot.filter.MethodFilter;

import java.io.IOException;

/**
 * View which shows class-based statistic information.
 *
 */
public final class BlockedCalledMethodStatisticByClassControllerImpl
    extends AbstractCalledController<BlockedCalledMethodStatisticByClassController, TypedTableModel>
    implements BlockedCalledMethodStatisticByClassController {
  public BlockedCalledMethodStatisticByClassControllerImpl(final ResourceName baseName,
      final ProgressReporter reporter) throws IOException {
    super(baseName, reporter, true);
  }

  @Override
  protected ResourceName getSelectedCalledNameTotal() {
    // The class array and both filters are bundled into a single UseClassesAsCalledRoots element
    // appended to the base name.
    final ClassObject[] classes = getSelectedClasses();
    final MethodFilter filter = getFilterForClasses(classes);
    final MethodFilter inliner = getFilterForInlinedClasses(getSelectedClasses());
    return getBaseName().addElement(new UseClassesAsCalledRoots(classes, filter, inliner));
  }

  /**
   * The calling side is the called-side total name plus SwitchToCalling.
   */
  @Override
  protected ResourceName getSelectedCallingNameTotal() {
    return getSelectedCalledNameTotal().addElement(new SwitchToCalling());
  }
  
  /**
   * Always the same shape: the base name, the class statistic provider, then
   * CreateTypedTableModel.
   */
  @Override
  protected ResourceName getModelName() {
    return getBaseName().addElement(new CreateBlockedCalledMethodStatisticByClassProvider()).
        addElement(new CreateTypedTableModel());
  }

}
