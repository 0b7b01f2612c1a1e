/*
 * Builds the resource names behind a blocking table that groups called methods by class. The
 * selected classes become called roots through UseClassesAsCalledRoots, together with a method
 * filter and an inline filter derived from those classes. The calling name appends SwitchToCalling
 * to that chain. The model name appends the by-class statistic provider and CreateTypedTableModel
 * to getBaseName().
 */
package com.sap.jvm.profiling.controller.impl.model.synchronization;

import com.sap.jvm.profiling.controller.model.synchronization.BlockingCalledMethodStatisticByClassController;
import com.sap.jvm.profiling.core.type.ClassObject;
import com.sap.jvm.profiling.presentation.typed.CreateTypedTableModel;
import com.sap.jvm.profiling.presentation.typed.TypedTableModel;
import com.sap.jvm.profiling.presentation.typed.synchronization.CreateBlockingCalledMethodStatisticByClassProvider;
import com.sap.jvm.profiling.resource.ProgressReporter;
import com.sap.jvm.profiling.resource.ResourceName;
import com.sap.jvm.profiling.snapshot.elements.SwitchToCalling;
import com.sap.jvm.profiling.snapshot.elements.UseClassesAsCalledRoots;
import com.sap.jvm.profiling.snapshot.filter.MethodFilter;

import java.io.IOException;

/**
 * Implementation of {@link BlockingCalledMethodStatisticByClassController}.
 */
public final class BlockingCalledMethodStatisticByClassControllerImpl extends AbstractCalledController<BlockingCalledMethodStatisticByClassController, TypedTableModel>
                                                                      implements BlockingCalledMethodStatisticByClassController {



  /**
   * Constructs a new {@link BlockingCalledMethodStatisticByClassControllerImpl}.
   * 
   * @param resourceName the resource name of the controller
   * @param progressReporter the progress reporter to be used for reporting progress
   * @throws IOException
   */
  public BlockingCalledMethodStatisticByClassControllerImpl(final ResourceName resourceName, final ProgressReporter progressReporter) throws IOException {
    super(resourceName, progressReporter, true);
  }

  @Override
  protected ResourceName getSelectedCalledNameTotal() {
    // No check for an empty selection is made here: the array goes as is into the filter builders
    // and into the roots element.
    final ClassObject[] classes = getSelectedClasses();
    final MethodFilter methodFilter = getFilterForClasses(classes);
    final MethodFilter inlineFilter = getFilterForInlinedClasses(getSelectedClasses());

    return getBaseName().addElement(new UseClassesAsCalledRoots(classes, methodFilter, inlineFilter));
  }

  @Override
  protected ResourceName getSelectedCallingNameTotal() {
    // Only the total variants are overridden in this class; the calling chain is the total called
    // chain with SwitchToCalling on the end.
    return getSelectedCalledNameTotal().addElement(new SwitchToCalling());
  }

  @Override
  protected ResourceName getModelName() {
    // The model name does not depend on the current selection. It appends only the provider and
    // table-model elements to getBaseName(), in that order.
    return getBaseName().addElement(new CreateBlockingCalledMethodStatisticByClassProvider())
                        .addElement(new CreateTypedTableModel());
  }
}
