package com.sap.jvm.profiling.controller.impl.model.io;

import com.sap.jvm.profiling.controller.model.io.CallingMethodStatisticByClassLoaderController;
import com.sap.jvm.profiling.core.type.ClassLoaderObject;
import com.sap.jvm.profiling.presentation.typed.TypedTableModel;
import com.sap.jvm.profiling.resource.ProgressReporter;
import com.sap.jvm.profiling.resource.ResourceName;
import com.sap.jvm.profiling.snapshot.elements.SwitchToCalled;
import com.sap.jvm.profiling.snapshot.elements.UseLoadersAsCallingRoots;
import com.sap.jvm.profiling.snapshot.filter.MethodFilter;

import java.io.IOException;

/**
 * {@link ResourceController} implementation for {@link TypedTableModel}s of calling methods in snapshots
 * filtered by classloaders of methods.
 */
public final class CallingMethodStatisticByClassLoaderControllerImpl extends
    AbstractCallingController<CallingMethodStatisticByClassLoaderController, TypedTableModel>
    implements CallingMethodStatisticByClassLoaderController {
  /**
   * Creates a {@link CallingMethodStatisticByClassLoaderControllerImpl} for the given {@link ResourceName} and sets its reporter.
   * 
   * @param baseName the base name
   * @param progressReporter the {@link ProgressReporter}
   * @throws IOException if an error occurs during model retrieval
   */
  public CallingMethodStatisticByClassLoaderControllerImpl(ResourceName baseName,
      ProgressReporter progressReporter) throws IOException {
    super(baseName, progressReporter);
  }

  @Override
  protected ResourceName getSelectedCalledNameTotal() {
    // The called view reuses the class-loader roots chosen by the calling selection, then switches
    // over.
    return getSelectedCallingNameTotal().addElement(new SwitchToCalled());
  }

  @Override
  protected ResourceName getSelectedCallingNameTotal() {
    // The loaders are read once, so both filters and the root element are built from the same
    // selection.
    final ClassLoaderObject[] selectedClassLoaders = getModel().getSelectedClassLoaders();
    MethodFilter methodFilter = getFilterForClassLoaders(selectedClassLoaders);
    // Inlined methods get their own filter, derived from the same loaders, so the roots cover both
    // direct and inlined matches.
    MethodFilter inlineFilter = getFilterForInlinedClassLoaders(selectedClassLoaders);
    ResourceName baseName = getBaseName();
    // The selected loaders and both filters travel in one element appended to baseName; the name
    // alone identifies the selection.
    return baseName
        .addElement(new UseLoadersAsCallingRoots(selectedClassLoaders, methodFilter, inlineFilter));
  }

  @Override
  protected ResourceName getModelName() {
    // The class-loader provider must come before the typed-table element, because the table is
    // built on top of it.
    return getBaseName()
      .addElement(new com.sap.jvm.profiling.presentation.typed.io.Elements.CreateCallingMethodStatisticByClassLoaderProvider())
      .addElement(new com.sap.jvm.profiling.presentation.typed.Elements.CreateTypedTableModel());
  }
}
