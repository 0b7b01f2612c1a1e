/*
 * Builds the resource names behind a blocking table that groups called methods by class loader.
 * The selected loaders become called roots through UseLoadersAsCalledRoots, which also carries a
 * method filter and an inline filter derived from the loaders. The calling name is that chain plus
 * SwitchToCalling. The model name appends the by-class-loader statistic provider and then
 * CreateTypedTableModel to getBaseName().
 */
package com.sap.jvm.profiling.controller.impl.model.synchronization;

import com.sap.jvm.profiling.controller.model.synchronization.BlockingCalledMethodStatisticByClassLoaderController;
import com.sap.jvm.profiling.core.type.ClassLoaderObject;
import com.sap.jvm.profiling.presentation.typed.CreateTypedTableModel;
import com.sap.jvm.profiling.presentation.typed.TypedTableModel;
import com.sap.jvm.profiling.presentation.typed.synchronization.CreateBlockingCalledMethodStatisticByClassLoaderProvider;
import com.sap.jvm.profiling.resource.ProgressReporter;
import com.sap.jvm.profiling.resource.ResourceName;
import com.sap.jvm.profiling.snapshot.elements.SwitchToCalling;
import com.sap.jvm.profiling.snapshot.elements.UseLoadersAsCalledRoots;
import com.sap.jvm.profiling.snapshot.filter.MethodFilter;

import java.io.IOException;

/**
 * Implementation of {@link BlockingCalledMethodStatisticByClassLoaderController}.
 */
public final class BlockingCalledMethodStatisticByClassLoaderControllerImpl extends AbstractCalledController<BlockingCalledMethodStatisticByClassLoaderController, TypedTableModel>
                                                                              implements BlockingCalledMethodStatisticByClassLoaderController {



  /**
   * Constructs a new {@link BlockingCalledMethodStatisticByClassLoaderControllerImpl}.
   * 
   * @param resourceName the resource name of the controller
   * @param progressReporter the progress reporter to be used for progress reporting
   * @throws IOException
   */
  public BlockingCalledMethodStatisticByClassLoaderControllerImpl(final ResourceName resourceName, final ProgressReporter progressReporter) throws IOException {
    super(resourceName, progressReporter, true);
  }

  @Override
  protected ResourceName getSelectedCalledNameTotal() {
    // The selection is read when the name is built, so each call reflects the loaders selected at
    // that moment. The array is not checked for emptiness before use.
    final ClassLoaderObject[] classLoaders = getSelectedClassLoaders();
    final MethodFilter methodFilter = getFilterForClassLoaders(classLoaders);
    final MethodFilter inlineFilter = getFilterForInlinedClassLoaders(getSelectedClassLoaders());

    return getBaseName().addElement(new UseLoadersAsCalledRoots(classLoaders, methodFilter, inlineFilter));
  }

  @Override
  protected ResourceName getSelectedCallingNameTotal() {
    // Derived from the total called name rather than from getBaseName(), so the calling view
    // always starts from the same loader roots and filters.
    return getSelectedCalledNameTotal().addElement(new SwitchToCalling());
  }

  @Override
  protected ResourceName getModelName() {
    // The provider is created without arguments; the table model element must follow it because
    // the chain is built in append order.
    return getBaseName().addElement(new CreateBlockingCalledMethodStatisticByClassLoaderProvider())
                        .addElement(new CreateTypedTableModel());
  }
}
