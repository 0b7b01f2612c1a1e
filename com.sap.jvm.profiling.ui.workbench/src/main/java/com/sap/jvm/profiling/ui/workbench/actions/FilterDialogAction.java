/*
 * Handles a command by building a class/method filter dialog over the OTHER filter store and its
 * history from the profiling runtime, with class and method completion providers, and opening it;
 * no state is kept between executions and null is always returned.
 */
package com.sap.jvm.profiling.ui.workbench.actions;

import com.sap.jvm.profiling.i18n.I18n;
import com.sap.jvm.profiling.snapshot.filter.ProfilingFilterStoreEntry;
import com.sap.jvm.profiling.ui.filter.ClassFilterCompletionProvider;
import com.sap.jvm.profiling.ui.filter.FilterDialog;
import com.sap.jvm.profiling.ui.filter.MethodFilterCompletionProvider;
import com.sap.jvm.profiling.ui.runtime.ProfilingRuntime;

import org.eclipse.core.commands.AbstractHandler;
import org.eclipse.core.commands.ExecutionEvent;
import org.eclipse.core.commands.ExecutionException;

/**
 * Generates a filter dialog with the {@link ProfilingRuntime.ProfilingFilterStoreType#OTHER}
 * filter store and filter history
 * 
 */
public class FilterDialogAction extends AbstractHandler {

	@Override
	public Object execute(ExecutionEvent event) throws ExecutionException {
		// Store and history are both looked up with the same OTHER type, the dialog has no parent
		// shell, and entries of EntryType.ALL are shown.
		FilterDialog dlg = new FilterDialog(null, I18n._s("Class/Method Filters"), null, //$NON-NLS-1$
				ProfilingRuntime.getRuntime().getFilterStore(ProfilingRuntime.ProfilingFilterStoreType.OTHER), ProfilingRuntime.getRuntime().getFilterHistory(
						ProfilingRuntime.ProfilingFilterStoreType.OTHER), new ClassFilterCompletionProvider(null),
				new MethodFilterCompletionProvider(null), false, false, false, true, ProfilingFilterStoreEntry.EntryType.ALL);
		dlg.open();
		return null;
	}


}
