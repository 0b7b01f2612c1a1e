/*
 * Provides the actions of the thread dump tree widget. Each action turns the first selected tree
 * row into a controller to open: either the thread run of that row's thread in the current dump,
 * or the statistic of the dump the row belongs to. setWidget caches the widget's controller as a
 * ThreadDumpTreeController, so it must be called before either lookup. The two action sets each
 * wrap one lookup action.
 */
package com.sap.jvm.profiling.ui.workbench.widgets.thread;

import com.sap.jvm.profiling.controller.ResourceController;
import com.sap.jvm.profiling.controller.model.thread.ThreadDumpTreeController;
import com.sap.jvm.profiling.presentation.typed.TypedTreeModel;
import com.sap.jvm.profiling.snapshot.thread.ThreadDumpTreeItem;
import com.sap.jvm.profiling.snapshot.thread.ThreadDumpValueTreeNode;
import com.sap.jvm.profiling.thread.ThreadDumpItem;
import com.sap.jvm.profiling.ui.workbench.widgets.typed.ActionProvider;
import com.sap.jvm.profiling.ui.workbench.widgets.typed.ResourceControllerViewWidget;
import com.sap.jvm.profiling.viewer.tree.NormalItem;
import com.sap.jvm.profiling.viewer.tree.TreeModelItem;

import java.io.IOException;

/**
 * Actions provider for thread dump tree items
 */
public final class ThreadDumpTreeActionProvider extends ActionProvider {
  private ThreadDumpTreeController controller;
  public ActionProvider.ActionSet GROUP_THREAD_DUMP = new ActionSet(GET_SELECTED_THREAD_RUN_STATISTIC);
  public ActionProvider.ActionSet GROUP_THREAD_RUN = new ActionSet(GET_SELECTED_THREAD_DUMP_STATISTIC);

  /**
   * @see ActionProvider#setWidget(ResourceControllerViewWidget)
   */
  @Override
  public void setWidget(ResourceControllerViewWidget widget) {
    super.setWidget(widget);
    // The cast expects the widget's controller to be a ThreadDumpTreeController; both lookups
    // below use this field.
    controller = (ThreadDumpTreeController) widget.getController();
  }

  /**
   * Only the first selected item is used, and it must be a normal item whose node is a
   * ThreadDumpValueTreeNode. With no selection, or with a non-normal first item, it asserts and
   * returns null.
   */
  protected ResourceController<?> getSelectedThreadRunStatistic() throws IOException {
    ThreadDumpTreeWidget threadDumpWidget = (ThreadDumpTreeWidget) widget;
    TypedTreeModel model = threadDumpWidget.getModel();
    TreeModelItem[] items = model.getSelectedItems();
    if (items.length > 0) {
      TreeModelItem firstItem = items[0];
      if (firstItem.isNormalItem()) {
        NormalItem normalItem = (NormalItem) firstItem;
        ThreadDumpValueTreeNode node = (ThreadDumpValueTreeNode) normalItem.getNode();

        // determine dump index
        int dumpIndex = controller.retrieveDumpIndex();

        // determine id of the thread
        ThreadDumpItem item = node.getKey().getValue().getThreadDumpItem();

        return controller.getThreadRunController(dumpIndex, item);
      }
    }
    assert false;
    return null;
  }

  protected ResourceController<?> getSelectedThreadDumpStatistic() throws IOException {
    ThreadDumpTreeWidget threadDumpWidget = (ThreadDumpTreeWidget) widget;
    TypedTreeModel model = threadDumpWidget.getModel();
    TreeModelItem[] items = model.getSelectedItems();
    if (items.length > 0) {
      TreeModelItem firstItem = items[0];
      if (firstItem.isNormalItem()) {
        NormalItem normalItem = (NormalItem) firstItem;
        ThreadDumpValueTreeNode node = (ThreadDumpValueTreeNode) normalItem.getNode();
        // Unlike the thread run lookup, this one reads the dump index from the selected node's
        // value.
        int dumpIndex = node.getKey().getValue().getDumpIndex();
        return controller.getThreadDumpController(dumpIndex);
      }
    }
    assert false;
    return null;
  }
}
