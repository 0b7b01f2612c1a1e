/*
 * Each of the three helpers opens a FilterDialog on the plugin's filter store and history for the
 * given store type. Class and method completion providers are built from the session. Each returns
 * the selected entries when the dialog closes with OK, and null otherwise. They differ only in the
 * entry type passed, FILTERS or CLASS_FILTER, and in getMethodFilters' first boolean flag.
 */
package com.sap.jvm.profiling.ui.workbench.filter;

import com.sap.jvm.profiling.ProfilingSession;
import com.sap.jvm.profiling.snapshot.filter.ProfilingFilterStoreEntry;
import com.sap.jvm.profiling.ui.filter.ClassFilterCompletionProvider;
import com.sap.jvm.profiling.ui.filter.FilterDialog;
import com.sap.jvm.profiling.ui.filter.MethodFilterCompletionProvider;
import com.sap.jvm.profiling.ui.runtime.ProfilingRuntime;
import com.sap.jvm.profiling.ui.workbench.ProfilingWorkbenchPlugin;

import org.eclipse.jface.window.Window;
import org.eclipse.swt.widgets.Shell;

public final class FilterSelector {

  /**
   * Same dialog as getClassFilters except for the FILTERS entry type.
   */
  public static ProfilingFilterStoreEntry[] selectClassFilter(Shell parent, String title, String message, ProfilingSession session, ProfilingRuntime.ProfilingFilterStoreType type) {
    ClassFilterCompletionProvider completionClass = new ClassFilterCompletionProvider(session);
    MethodFilterCompletionProvider completionMethod = new MethodFilterCompletionProvider(session);
    final FilterDialog dialog = new FilterDialog(parent, title, message, ProfilingWorkbenchPlugin.getDefault().getFilterStore(type), ProfilingWorkbenchPlugin.getDefault().getFilterHistory(type), completionClass, completionMethod, false, true, false, true,ProfilingFilterStoreEntry.EntryType.FILTERS);
    // Cancel or any other non-OK close gives null rather than an empty array, so callers must
    // check for null.
    if (dialog.open() != Window.OK) {
      return null;
    }
    return dialog.getSelectedEntries();
  }

  public static ProfilingFilterStoreEntry[] getClassFilters(Shell parent, String title, String message, ProfilingSession session, ProfilingRuntime.ProfilingFilterStoreType type) {
    ClassFilterCompletionProvider completionClass = new ClassFilterCompletionProvider(session);
    MethodFilterCompletionProvider completionMethod = new MethodFilterCompletionProvider(session);
    // The CLASS_FILTER entry type is the only difference from selectClassFilter.
    final FilterDialog dialog = new FilterDialog(parent, title, message, ProfilingWorkbenchPlugin.getDefault().getFilterStore(type), ProfilingWorkbenchPlugin.getDefault().getFilterHistory(type), completionClass, completionMethod, false, true, false, true,ProfilingFilterStoreEntry.EntryType.CLASS_FILTER);
    if (dialog.open() != Window.OK) {
      return null;
    }
    return dialog.getSelectedEntries();
  }

  public static ProfilingFilterStoreEntry[] getMethodFilters(Shell parent, String title, String message, ProfilingSession session, ProfilingRuntime.ProfilingFilterStoreType type) {
    ClassFilterCompletionProvider completionClass = new ClassFilterCompletionProvider(session);
    MethodFilterCompletionProvider completionMethod = new MethodFilterCompletionProvider(session);
    // The first boolean flag is true only for the CATEGORIZATION store type; every other argument
    // matches selectClassFilter.
    final FilterDialog dialog = new FilterDialog(parent, title, message, ProfilingWorkbenchPlugin.getDefault().getFilterStore(type), ProfilingWorkbenchPlugin.getDefault().getFilterHistory(type), completionClass, completionMethod, type==ProfilingRuntime.ProfilingFilterStoreType.CATEGORIZATION, true, false, true, ProfilingFilterStoreEntry.EntryType.FILTERS);
    if (dialog.open() != Window.OK) {
      return null;
    }
    return dialog.getSelectedEntries();
  }
}
