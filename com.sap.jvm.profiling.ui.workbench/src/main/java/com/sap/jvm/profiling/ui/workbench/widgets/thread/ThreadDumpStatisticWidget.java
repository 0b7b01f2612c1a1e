package com.sap.jvm.profiling.ui.workbench.widgets.thread;

import com.sap.jvm.profiling.controller.model.thread.ThreadDumpStatisticController;
import com.sap.jvm.profiling.ui.workbench.widgets.typed.TableModelWidgetBase;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;

/**
 * A view widget to show the statistical information on a thread dump
 */
public final class ThreadDumpStatisticWidget extends TableModelWidgetBase<ThreadDumpStatisticActionProvider> {

  /**
   * Creates a new widget for thread dump statistics
   * 
   * @param parent
   * @param controller
   */
  public ThreadDumpStatisticWidget(Composite parent, ThreadDumpStatisticController controller) {
    // SWT.MULTI allows several rows to be selected, and each widget gets its own action provider
    // instance.
    super(controller, parent, SWT.MULTI, new ThreadDumpStatisticActionProvider());
  }
}
