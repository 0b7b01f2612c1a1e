/*
 * Action provider for the thread dump statistic widget; it defines no actions itself, and its
 * setWidget only passes the widget to the base class.
 */
package com.sap.jvm.profiling.ui.workbench.widgets.thread;

import com.sap.jvm.profiling.ui.workbench.widgets.typed.ActionProvider;
import com.sap.jvm.profiling.ui.workbench.widgets.typed.ResourceControllerViewWidget;

/**
 * Actions provider for statistical information on thread dumps 
 */
public final class ThreadDumpStatisticActionProvider extends ActionProvider {
  /**
   * @see ActionProvider#setWidget(ResourceControllerViewWidget)
   */
  @Override
  public void setWidget(ResourceControllerViewWidget widget) {
    super.setWidget(widget);
  }
}
