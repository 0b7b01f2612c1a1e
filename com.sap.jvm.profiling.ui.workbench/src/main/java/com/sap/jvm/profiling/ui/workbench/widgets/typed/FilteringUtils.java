package com.sap.jvm.profiling.ui.workbench.widgets.typed;

import com.sap.jvm.profiling.ProfilingSession;
import com.sap.jvm.profiling.i18n.I18n;
import com.sap.jvm.profiling.snapshot.filter.ClassFilter;
import com.sap.jvm.profiling.snapshot.filter.MethodFilter;
import com.sap.jvm.profiling.ui.runtime.ProfilingRuntime;
import com.sap.jvm.profiling.ui.workbench.filter.FilterSelector;

import org.eclipse.swt.widgets.Shell;

/**
 * This class provides some utilities for filtering.
 */
public class FilteringUtils {

	/**
	 * Creates a set of filter. The filters are requested from the user.
	 *
	 * @param parent
	 *          the parent shell to use for the filter request dialog.
	 * @param session
	 *          the session to be used for the filters.
	 *
	 * @return the requested filters or <code>null</code> if none have been specified.
	 */
	public static MethodFilter[] getFiltersForCombining(final Shell parent, final ProfilingSession session) {
		// For callers that have only a shell and a session; it uses the same CATEGORIZATION store,
		// title and text as the widget variant below.
		return FilterUtils.getMethodFilters(session, FilterSelector.getMethodFilters(parent, I18n._s("Components..."), //$NON-NLS-1$
				I18n._s("Select or create a method or class filter for components."), session, ProfilingRuntime.ProfilingFilterStoreType.CATEGORIZATION)); //$NON-NLS-1$
	}

	/**
	 * Creates a set of filter. The filters are requested from the user.
	 * 
	 * @param parent
	 *          the parent composite for the filter request.
	 *
	 * @return the requested filters or <code>null</code> if none have been specified.
	 */
	public static MethodFilter[] getFiltersForCombining(final ResourceControllerViewWidget parent) {
		// Like every method here, it also returns null when a selected entry cannot be parsed, not
		// only when the user specifies none.
		return FilterUtils.getMethodFilters(parent, I18n._s("Components..."), //$NON-NLS-1$
				I18n._s("Select or create a method or class filter for components."), ProfilingRuntime.ProfilingFilterStoreType.CATEGORIZATION); //$NON-NLS-1$
	}

	/**
	 * Creates a class filter through a filter request dialog.
	 *
	 * @param parent
	 *          the parent composite for the filter request.
	 *
	 * @return the requested filters or <code>null</code> if none have been specified.
	 */
	public static ClassFilter[] getFiltersForAllocationFiltering(final ResourceControllerViewWidget parent){
		
		// Class filters come from the ALLOCATED_CLASS store, so the choices differ from those of
		// the method filter dialogs.
		return  FilterUtils.getClassFilters(parent, I18n._s("Filters..."), 
				I18n._s("Select or create a class filter. Only allocations of objects that match the class filter are considered in the newly created statistic."), 
				ProfilingRuntime.ProfilingFilterStoreType.ALLOCATED_CLASS);
	}

	/**
	 * Creates a method filter through a filter request dialog.
	 *
	 * @param parent
	 *          the parent composite for the filter request.
	 *
	 * @return the requested filters or <code>null</code> if none have been specified.
	 */
	public static MethodFilter[] getFiltersForAllocationMethodFiltering(final ResourceControllerViewWidget parent) {
		// Shares the OTHER store with getFiltersForMethodFiltering; only the description differs,
		// so both dialogs list the same filters.
		return FilterUtils.getMethodFilters(parent, I18n._s("Filters..."), //$NON-NLS-1$
				I18n._s("Select or create a method or class filter. Only allocations performed in a method which matches the filter are included in the newly created statistic."), //$NON-NLS-1$
				ProfilingRuntime.ProfilingFilterStoreType.OTHER);
	}

	/**
	 * Creates a set of filter. The filters are requested from the user.
	 *
	 * @param parent
	 *          the parent composite for the filter request.
	 *
	 * @return the requested filters or <code>null</code> if none have been specified.
	 */
	public static MethodFilter[] getFiltersForMethodFiltering(final ResourceControllerViewWidget parent) {
		return FilterUtils.getMethodFilters(parent, I18n._s("Filters..."), //$NON-NLS-1$
				I18n._s("Select or create a method or class filter. Only methods which match the filter are included in the newly created statistic."), //$NON-NLS-1$
				ProfilingRuntime.ProfilingFilterStoreType.OTHER);
	}
	
	/**
	 * Creates a set of filter. The filters are requested from the user.
	 *
	 * @param parent
	 *          the parent composite for the filter request.
	 *
	 * @return the requested filters or <code>null</code> if none have been specified.
	 */
	public static MethodFilter[] getFiltersForInlining(final ResourceControllerViewWidget parent) {
		// Uses its own INLINING store, separate from the filter and component stores.
		return FilterUtils.getMethodFilters(parent, I18n._s("Filters..."), //$NON-NLS-1$
				I18n._s("Select or create a method or class filter. Methods that match the filter are inlined into their calling methods."), //$NON-NLS-1$
				ProfilingRuntime.ProfilingFilterStoreType.INLINING);
	}
}
