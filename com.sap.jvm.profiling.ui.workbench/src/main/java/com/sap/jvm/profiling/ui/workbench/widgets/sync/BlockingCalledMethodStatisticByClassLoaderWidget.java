/*
 * Shows the blocking-called method statistic grouped by class loader in a multi-selection table,
 * with the default called actions, inlining and the statistic variants.
 */
package com.sap.jvm.profiling.ui.workbench.widgets.sync;

import com.sap.jvm.profiling.controller.model.sync.BlockingCalledMethodStatisticByClassLoaderController;
import com.sap.jvm.profiling.ui.workbench.widgets.typed.TableModelWidgetBase;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;

/**
 * <p>
 * Widget for blocking-called-method-statistic-by-class-loader.
 * </p>
 */
public final class BlockingCalledMethodStatisticByClassLoaderWidget extends TableModelWidgetBase<BlockingCalledActionProvider> {

  public BlockingCalledMethodStatisticByClassLoaderWidget(Composite parent, BlockingCalledMethodStatisticByClassLoaderController controller) {
    super(controller, parent, SWT.MULTI, new BlockingCalledActionProvider());
    add(actions.GROUP_DEFAULT_CALLED);
    add(actions.GROUP_INLINING);
    add(actions.GROUP_CALLED_METHOD_STATISTIC_VARIANTS);
    // The removal comes after the variant group is added, so the entry for this same view is taken
    // out rather than being added back.
    remove(actions.AS_CALLED_METHOD_STATISTIC_BY_CLASS_LOADER);
  }
}
