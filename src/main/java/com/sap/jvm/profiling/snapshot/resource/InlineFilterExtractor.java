/*
 * Builds method filters for inlining by walking the elements of a resource name in order.
 * Inline-by-filter elements and predefined-inline elements each build up their own combined
 * filter. Each remove element resets its matching accumulator, so only elements after the last
 * removal of that kind count. getInlineFilter joins both accumulations. getPredefinedInlineFilter
 * returns only the predefined one.
 */
package com.sap.jvm.profiling.snapshot.resource;

import com.sap.jvm.profiling.resource.ResourceName;
import com.sap.jvm.profiling.resource.ResourceNameElement;
import com.sap.jvm.profiling.snapshot.elements.InlineByFilter;
import com.sap.jvm.profiling.snapshot.elements.InlineByPredefinedFilter;
import com.sap.jvm.profiling.snapshot.elements.RemoveInliners;
import com.sap.jvm.profiling.snapshot.elements.RemovePredefinedInliners;
import com.sap.jvm.profiling.snapshot.filter.MethodFilter;

public final class InlineFilterExtractor {

	/**
	 * Get normal inline filter from a resource name
	 * @param name The resource name
	 * @return The normal inline filter
	 */
	public static MethodFilter getInlineFilter(ResourceName name) {
		MethodFilter resultInlineByFilter = null;
		MethodFilter resultInlineByPredefinedFilter = null;
		// Order matters: for the elements [InlineByFilter A, RemoveInliners, InlineByFilter B],
		// A's filter is dropped at the removal and the result holds only B's filters.
		for (ResourceNameElement element : name.getElements()) {
			if (element instanceof InlineByFilter) {
				MethodFilter[] newInlineFilters = ((InlineByFilter)element).getFilters();
				MethodFilter filter = MethodFilter.createWide("<artificial>",  newInlineFilters, false);
					if (resultInlineByFilter == null) {
						resultInlineByFilter = filter;
					}
					else {
						// A later matching element wraps the earlier result and the new filter
						// into one wide filter, so n such elements nest n-1 levels deep.
						resultInlineByFilter = MethodFilter.createWide("<artificial>", new MethodFilter[] {resultInlineByFilter, filter}, true);
					}
			}
			if (element instanceof RemoveInliners) {
				resultInlineByFilter = null;
			}
			if (element instanceof InlineByPredefinedFilter) {
				MethodFilter[] newFilters = ((InlineByPredefinedFilter)element).getFilters();
				MethodFilter filter = MethodFilter.createWide("<artificial>",  newFilters, false);
					if (resultInlineByPredefinedFilter == null) {
						resultInlineByPredefinedFilter = filter;
					}
					else {
						// Same nesting as the inline-by branch, but in its own accumulator, so
						// RemoveInliners does not touch it.
						resultInlineByPredefinedFilter = MethodFilter.createWide("<artificial>", new MethodFilter[] {resultInlineByPredefinedFilter, filter}, true);
					}
			}
			if (element instanceof RemovePredefinedInliners) {
				resultInlineByPredefinedFilter = null;
			}
		}
		// Null comes back only when neither kind survived. When one side is null, the other is
		// returned without extra wrapping.
		if (resultInlineByFilter == null) {
			return resultInlineByPredefinedFilter;
		}
		if (resultInlineByPredefinedFilter == null) {
			return resultInlineByFilter;
		}
		// Both kinds survived, so they are combined into one wide filter with the inline-by part
		// first.
		return MethodFilter.createWide("<artificial>", new MethodFilter[] {resultInlineByFilter, resultInlineByPredefinedFilter}, true);
	}
	
	/**
	 * Get the predefined inline filter from a resource name
	 * @param name The resource name
	 * @return The predefined inline filter
	 */
	public static MethodFilter getPredefinedInlineFilter(ResourceName name) {
		// Same accumulation as the predefined half of getInlineFilter; InlineByFilter and
		// RemoveInliners elements are ignored here.
		MethodFilter result = null;
		for (ResourceNameElement element : name.getElements()) {
			if (element instanceof InlineByPredefinedFilter) {
				MethodFilter[] newFilters = ((InlineByPredefinedFilter)element).getFilters();
				MethodFilter filter = MethodFilter.createWide("<artificial>",  newFilters, false);
					if (result == null) {
						result = filter;
					}
					else {
						result = MethodFilter.createWide("<artificial>", new MethodFilter[] {result, filter}, true);
					}
			}
			if (element instanceof RemovePredefinedInliners) {
				result = null;
			}
		}
		return result;
	}
	
}
