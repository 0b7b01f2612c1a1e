/*
 * Supplies the action handlers for allocation views built on called and calling data, and groups
 * inherited action entries into the sets that widgets install. Each protected handler forwards to
 * the CalledAllocationController taken from the widget, mostly with IncludeType.TOTAL. The
 * constructor only inspects the passed controller's session. When stack allocations are supported
 * it extends all three default sets with the allocation-type group, and for resources already
 * narrowed by FilterAllocatedObjectByArea it records that so both area filters report themselves
 * disabled. The controller field stays null until setWidget runs, and filter-based handlers return
 * null when FilteringUtils yields no filters.
 */
package com.sap.jvm.profiling.ui.workbench.widgets.alloc;

import com.sap.jvm.profiling.controller.ResourceController;
import com.sap.jvm.profiling.controller.model.IncludeType;
import com.sap.jvm.profiling.controller.model.alloc.CalledAllocationController;
import com.sap.jvm.profiling.controller.model.alloc.MethodParameterStatisticController;
import com.sap.jvm.profiling.core.event.SystemInfo;
import com.sap.jvm.profiling.i18n.I18n;
import com.sap.jvm.profiling.i18n.I18n.TextType;
import com.sap.jvm.profiling.resource.ProgressReporter;
import com.sap.jvm.profiling.resource.ResourceName;
import com.sap.jvm.profiling.snapshot.alloc.elements.FilterAllocatedObjectByArea;
import com.sap.jvm.profiling.snapshot.filter.ClassFilter;
import com.sap.jvm.profiling.snapshot.filter.MethodFilter;
import com.sap.jvm.profiling.ui.methodparameter.MethodParameterViewDialog;
import com.sap.jvm.profiling.ui.workbench.ProfilingWorkbenchPlugin;
import com.sap.jvm.profiling.ui.workbench.widgets.typed.ActionProvider;
import com.sap.jvm.profiling.ui.workbench.widgets.typed.FilteringUtils;
import com.sap.jvm.profiling.ui.workbench.widgets.typed.ResourceControllerViewWidget;
import com.sap.jvm.profiling.ui.workbench.widgets.typed.SnapshotUtils;

import java.io.IOException;

public final class CalledActionProvider extends ActionProvider
{
	/**
	 * Must stay above the sets that include it: instance field initializers run in textual order,
	 * so declaring it later would pass null into GROUP_DEFAULT and GROUP_DEFAULT_CALLED.
	 */
	public ActionSet GROUP_GRAPHS = new ActionSet();
	
	/**
	 * Default set for non-called views; it uses the plain class-statistic, thread, annotation and
	 * time-series entries but still the called components group.
	 */
	public ActionSet GROUP_DEFAULT =
		new ActionSet(
			GET_SELECTED_CLASS_STATISTIC,
			GROUP_METHODS,
			GROUP_THREADS,
			GROUP_ANNOTATIONS,
			GROUP_COMPONENTS_CALLED,
			CREATE_SNAPSHOT,
			FILTER_BY_ALLOCATED_CLASS,
			GET_SELECTED_ALLOCATION_TIME_SERIES,
			GROUP_GRAPHS
		);

	/**
	 * Set installed by the Called* widgets; it differs from GROUP_DEFAULT only in its
	 * class-statistic, thread, annotation and time-series entries.
	 */
	public ActionSet GROUP_DEFAULT_CALLED =
		new ActionSet(
			GET_SELECTED_CALLED_CLASS_STATISTIC,
			GROUP_METHODS,
			GROUP_THREADS_CALLED,
			GROUP_ANNOTATIONS_CALLED,
			GROUP_COMPONENTS_CALLED,
			CREATE_SNAPSHOT,
			FILTER_BY_ALLOCATED_CLASS,
			GET_SELECTED_CALLED_ALLOCATION_TIME_SERIES,
			GROUP_GRAPHS
		);

	/**
	 * Reduced set for filter views, holding only the method-filter group and snapshot creation.
	 */
	public ActionSet GROUP_DEFAULT_FILTER =
		new ActionSet(
			GROUP_METHODS_FOR_FILTER,
			CREATE_SNAPSHOT
		);
	
	/**
	 * True only when stack allocations are supported and the resource name already contains an
	 * area filter; both filter*Enabled checks return its negation.
	 */
	final private boolean isFiltered;
	
	/**
	 * Assigned in setWidget, not in the constructor, so it is null until then.
	 */
	private CalledAllocationController<?,?> controller;

	/**
	 * The parameter shadows the field and is only used to read the resource name. Field
	 * initializers have already run before this body, so the sets wrapped below exist.
	 */
	public CalledActionProvider(ResourceController<?> controller)
	{
		boolean filtered = false;
		// A null systemInfo skips all extension, leaving the three sets as declared and isFiltered
		// false.
		SystemInfo systemInfo = controller.getResourceName().getSession().getSystemInfo();
		if(systemInfo != null && systemInfo.supportsStackAllocations()) {
			// Each set is replaced by a new one wrapping the old set plus GROUP_ALLOCATION_TYPES.
			// The fields are not final, and widgets read them after this constructor returns, so
			// they pick up the extended sets.
			GROUP_DEFAULT =
					new ActionSet(
						GROUP_DEFAULT,
						GROUP_ALLOCATION_TYPES
					);
			GROUP_DEFAULT_CALLED =
					new ActionSet(
							GROUP_DEFAULT_CALLED,
						GROUP_ALLOCATION_TYPES
					);
			GROUP_DEFAULT_FILTER =
					new ActionSet(
							GROUP_DEFAULT_FILTER,
						GROUP_ALLOCATION_TYPES
					);
			ResourceName name = controller.getResourceName();
			// A non-negative index means FilterAllocatedObjectByArea occurs in the resource name,
			// i.e. an area filter is already applied.
			if(name.indexOf(FilterAllocatedObjectByArea.class) >= 0) {
				filtered = true;
				if(FilterAllocatedObjectByArea.isFilteredByHeapAllocations(name)) {
					// Both area-filter actions get the same tooltip naming the applied area, while
					// isFiltered makes their enabled checks return false.
					FILTER_HEAP_ALLOCATIONS.setToolTip(I18n._ts(TextType.XMIT, "Already filtered by Heap Allocations"));
					FILTER_STACK_ALLOCATIONS.setToolTip(I18n._ts(TextType.XMIT, "Already filtered by Heap Allocations"));				
				} else {
					// The assert only runs when assertions are enabled; otherwise any area filter
					// that is not by heap lands here and is labelled as stack.
					assert(FilterAllocatedObjectByArea.isFilteredByStackAllocations(name));
					FILTER_HEAP_ALLOCATIONS.setToolTip(I18n._ts(TextType.XMIT, "Already filtered by Stack Allocations"));
					FILTER_STACK_ALLOCATIONS.setToolTip(I18n._ts(TextType.XMIT, "Already filtered by Stack Allocations"));				
				}
			}
		}		
		// A local flag is used so the final field is definitely assigned exactly once on every
		// path, including when systemInfo is null.
		isFiltered = filtered;
	}

	/**
	 * Must run before any handler below, since each one dereferences controller. The cast throws
	 * ClassCastException if the widget's controller is not a CalledAllocationController.
	 */
	public void setWidget(ResourceControllerViewWidget widget)
	{
		super.setWidget(widget);
		controller = (CalledAllocationController<?,?>)widget.getController();
	}
	
	/**
	 * From here on handlers forward to the controller with IncludeType.TOTAL unless noted; each
	 * plain/Called pair calls the matching non-called or called controller method.
	 */
	protected ResourceController<?> getSelectedClassStatistic() throws IOException {
		return controller.getSelectedClassStatistic(IncludeType.TOTAL);
	}
	protected ResourceController<?> getSelectedCalledClassStatistic() throws IOException {
		return controller.getSelectedCalledClassStatistic(IncludeType.TOTAL);
	}
	protected ResourceController<?> getSelectedArrayLengthStatistic() throws IOException {
		return controller.getSelectedArrayLengthStatistic(IncludeType.TOTAL);
	}
	/**
	 * The plain and Called array-length enablement checks both ask the same
	 * canGetArrayLengthStatistic.
	 */
	protected Boolean getSelectedArrayLengthStatisticEnabled() throws IOException {
		return controller.canGetArrayLengthStatistic();
	}
	protected ResourceController<?> getSelectedCalledArrayLengthStatistic() throws IOException {
		return controller.getSelectedCalledArrayLengthStatistic(IncludeType.TOTAL);
	}
	protected Boolean getSelectedCalledArrayLengthStatisticEnabled() throws IOException {
		return controller.canGetArrayLengthStatistic();
	}
	protected ResourceController<?> getSelectedThreadIdStatistic() throws IOException {
		return controller.getSelectedThreadIdStatistic(IncludeType.TOTAL);
	}
	protected ResourceController<?> getSelectedCalledThreadIdStatistic() throws IOException {
		return controller.getSelectedCalledThreadIdStatistic(IncludeType.TOTAL);
	}
	protected ResourceController<?> getSelectedThreadNameStatistic() throws IOException {
		return controller.getSelectedThreadNameStatistic(IncludeType.TOTAL);
	}
	protected ResourceController<?> getSelectedCalledThreadNameStatistic() throws IOException {
		return controller.getSelectedCalledThreadNameStatistic(IncludeType.TOTAL);
	}
	protected ResourceController<?> getSelectedThreadUserStatistic() throws IOException {
		// Annotation statistics pass a fixed numeric index, and each plain/Called pair uses the
		// same one: 0 user, 3 application, 5 tenant, 2 request, 1 session.
		return controller.getSelectedThreadAnnotationStatistic(0,IncludeType.TOTAL);
	}
	protected ResourceController<?> getSelectedCalledThreadUserStatistic() throws IOException {
		return controller.getSelectedCalledThreadAnnotationStatistic(0,IncludeType.TOTAL);
	}
	protected ResourceController<?> getSelectedThreadApplicationStatistic() throws IOException {
		return controller.getSelectedThreadAnnotationStatistic(3,IncludeType.TOTAL);
	}
	protected ResourceController<?> getSelectedCalledThreadApplicationStatistic() throws IOException {
		return controller.getSelectedCalledThreadAnnotationStatistic(3,IncludeType.TOTAL);
	}
	protected ResourceController<?> getSelectedThreadTenantStatistic() throws IOException {
		return controller.getSelectedThreadAnnotationStatistic(5,IncludeType.TOTAL);
	}
	protected ResourceController<?> getSelectedCalledThreadTenantStatistic() throws IOException {
		return controller.getSelectedCalledThreadAnnotationStatistic(5,IncludeType.TOTAL);
	}
	protected ResourceController<?> getSelectedThreadRequestStatistic() throws IOException {
		return controller.getSelectedThreadAnnotationStatistic(2,IncludeType.TOTAL);
	}
	protected ResourceController<?> getSelectedCalledThreadRequestStatistic() throws IOException {
		return controller.getSelectedCalledThreadAnnotationStatistic(2,IncludeType.TOTAL);
	}
	protected ResourceController<?> getSelectedThreadSessionStatistic() throws IOException {
		return controller.getSelectedThreadAnnotationStatistic(1,IncludeType.TOTAL);
	}
	protected ResourceController<?> getSelectedCalledThreadSessionStatistic() throws IOException {
		return controller.getSelectedCalledThreadAnnotationStatistic(1,IncludeType.TOTAL);
	}
	protected ResourceController<?> getSelectedCalledMethodStatistic() throws IOException {
		return controller.getSelectedCalledMethodStatistic(IncludeType.TOTAL);
	}	
		
	protected ResourceController<?> getSelectedCallingMethodStatistic() throws IOException {
		return controller.getSelectedCallingMethodStatistic(IncludeType.TOTAL);
	}
	protected ResourceController<?> getSelectedCalledMethodTree() throws IOException {
		// Gives the same result as getSelectedCalledMethodTreeTotal and
		// getSelectedTotalCalledMethodTree, which make the identical call.
		return controller.getSelectedCalledMethodTree(IncludeType.TOTAL);
	}
	protected ResourceController<?> getSelectedCalledJrubyMethodTree() throws IOException {
		return controller.getSelectedCalledJRubyMethodTree(IncludeType.TOTAL);
	}
	protected ResourceController<?> getSelectedCalledMethodTreeSelf() throws IOException {
		// SELF variant; getSelectedSelfCalledMethodTree makes the same call.
		return controller.getSelectedCalledMethodTree(IncludeType.SELF);
	}
	protected ResourceController<?> getSelectedCalledMethodTreeTotal() throws IOException {
		return controller.getSelectedCalledMethodTree(IncludeType.TOTAL);
	}	
	protected ResourceController<?> getSelectedCallingMethodTree() throws IOException {
		return controller.getSelectedCallingMethodTree(IncludeType.TOTAL);
	}
	protected ResourceController<?> getSelectedCallingMethodTreeSelf() throws IOException {
		// SELF variant; getSelectedSelfCallingMethodTree makes the same call.
		return controller.getSelectedCallingMethodTree(IncludeType.SELF);
	}	
	protected ResourceController<?> getSelectedCallingMethodTreeTotal() throws IOException {
		return controller.getSelectedCallingMethodTree(IncludeType.TOTAL);
	}
	protected ResourceController<?> getSelectedCalledFilterStatistic() throws IOException {
		// When FilteringUtils yields no filters for the widget, null is returned without querying
		// the controller.
		MethodFilter[] filter = FilteringUtils.getFiltersForCombining(widget);
		if(filter != null) {
			return controller.getSelectedCalledFilterStatistic(filter, IncludeType.TOTAL);
		}
		return null;
	}
	protected ResourceController<?> getSelectedCalledFilterTree() throws IOException {
		// Same null rule as the filter statistic above, but the filters build a tree instead of a
		// table.
		MethodFilter[] methodFilters = FilteringUtils.getFiltersForCombining(widget);
		if(methodFilters != null) {
			return controller.getSelectedCalledFilterTree(methodFilters, IncludeType.TOTAL);
		}
		return null;
	}
	protected ResourceController<?> getSelectedMethodParameterStatistic() throws IOException {
		return controller.getSelectedMethodParameterStatistic(IncludeType.TOTAL);
	}
	protected ResourceController<?> getSelectedParameterValueStatistic() throws IOException {
		return controller.getSelectedParameterValueStatistic(IncludeType.TOTAL);
	}
	protected ResourceController<?> getSelectedMethodInvocationStatistic() throws IOException {
		return controller.getSelectedMethodInvocationStatistic(IncludeType.TOTAL);
	}
	protected ResourceController<?> getSelectedCalledAllocationTimeSeries() throws IOException {
		return controller.getSelectedCalledTimeSeriesController(IncludeType.TOTAL);
	}
	protected Boolean getSelectedCalledAllocationTimeSeriesEnabled() throws IOException {
		// The && short-circuits, so hasHeartBeat is not queried without a selection; a selection
		// with no heartbeat also gives false.
		return isAnySelected() && controller.hasHeartBeat();
	}
	protected ResourceController<?> getSelectedAllocationTimeSeries() throws IOException {
		return controller.getSelectedTimeSeriesController(IncludeType.TOTAL);
	}
	protected Boolean getSelectedAllocationTimeSeriesEnabled() throws IOException {
		return isAnySelected() && controller.hasHeartBeat();
	}
	
	protected void createSnapshot() throws IOException {
		// The controller call runs inside the callback with the reporter SnapshotUtils supplies,
		// not directly here. It uses TOTAL, exactly like createSnapshotTotal.
		SnapshotUtils.createSnapshot(
			new SnapshotUtils.SnapshotCreator() {
				public void create(ProgressReporter reporter) throws IOException {
					controller.createSnapshot(IncludeType.TOTAL,reporter);
				}
			}
		);
	}
	protected void createSnapshotSelf() throws IOException {
		// Same callback shape, but the snapshot is taken with IncludeType.SELF.
		SnapshotUtils.createSnapshot(
			new SnapshotUtils.SnapshotCreator() {
				public void create(ProgressReporter reporter) throws IOException {
					controller.createSnapshot(IncludeType.SELF,reporter);
				}
			}
		);
	}
	protected void createSnapshotTotal() throws IOException {
		SnapshotUtils.createSnapshot(
			new SnapshotUtils.SnapshotCreator() {
				public void create(ProgressReporter reporter) throws IOException {
					controller.createSnapshot(IncludeType.TOTAL,reporter);
				}
			}
		);
	}
	protected ResourceController<?> asCalledMethodStatistic() throws IOException {
		// The as* conversions take no IncludeType and return the controller's result unchanged.
		return controller.asCalledMethodStatistic();
	}
	protected ResourceController<?> asCalledMethodStatisticByClass() throws IOException {
		return controller.asCalledMethodStatisticByClass();
	}
	protected ResourceController<?> asCalledMethodStatisticByClassLoader() throws IOException {
		return controller.asCalledMethodStatisticByClassLoader();
	}
	protected ResourceController<?> asCalledMethodStatisticByPackage() throws IOException {
		return controller.asCalledMethodStatisticByPackage();
	}
	protected ResourceController<?> asCalledMethodStatisticByPackageTree() throws IOException {
		return controller.asCalledMethodStatisticByPackageTree();
	}
	protected ResourceController<?> asThreadIdStatistic() throws IOException {
		return controller.asThreadIdStatistic();
	}
	protected ResourceController<?> asCalledThreadIdStatistic() throws IOException {
		return controller.asCalledThreadIdStatistic();
	}
	protected ResourceController<?> asThreadNameStatistic() throws IOException {
		return controller.asThreadNameStatistic();
	}
	protected ResourceController<?> asCalledThreadNameStatistic() throws IOException {
		return controller.asCalledThreadNameStatistic();
	}
	
	protected ResourceController<?> filterByAllocatedClass() throws IOException {
		// Filters come from the allocation-filtering lookup; when it yields null, no filter is
		// applied and null is returned.
		ClassFilter[] filter = FilteringUtils.getFiltersForAllocationFiltering(widget);
		if(filter != null) {
			return controller.filterByAllocatedClass(filter);
		}
		return null;
	}
	
	protected ResourceController<?> filterByMethod() throws IOException {
		// Uses the method-filtering lookup instead, with the same null rule.
		MethodFilter[] filter = FilteringUtils.getFiltersForAllocationMethodFiltering(widget);
		if(filter != null) {
			return controller.filterByMethod(filter);
		}
		return null;
	}

	protected ResourceController<?> filterHeapAllocations() throws IOException {
		// Does not check isFiltered; enablement is decided separately by
		// filterHeapAllocationsEnabled.
		return controller.filterHeapAllocations();
	}

	protected boolean filterHeapAllocationsEnabled() {
		// Example: on a session without stack-allocation support, isFiltered stays false, so this
		// returns true; on a resource already filtered by area it returns false.
		return !isFiltered;
	}
	
	protected ResourceController<?> filterStackAllocations() throws IOException {
		return controller.filterStackAllocations();
	}

	protected boolean filterStackAllocationsEnabled() {
		// Mirrors the heap check; both area filters are enabled or disabled together.
		return !isFiltered;
	}
	
	protected ResourceController<?> addFilterInliner() throws IOException {
		// Filters come from the inlining lookup; null means no inliner is added.
		MethodFilter[] filter = FilteringUtils.getFiltersForInlining(widget);
		if(filter != null) {
			return controller.addFilterInliner(filter);
		}
		return null;
	}
	
	protected ResourceController<?> removeInlining() throws IOException {
		return controller.removeInlining();
	}
	
	protected void showParameterDefinition() {
		// Requires the controller to also be a MethodParameterStatisticController, else the cast
		// throws ClassCastException. The dialog opens read-only on the workbench shell.
		MethodParameterViewDialog.openReadOnlyDialog(
			ProfilingWorkbenchPlugin.getShell(), 
			((MethodParameterStatisticController)controller).getRequestedMethodParameter()
		);
	}
	
	protected ResourceController<?> getSelectedArrayLengthHistogram() throws IOException {
		// Unlike the statistic getters, the histogram calls take no IncludeType.
		return controller.getArrayLengthHistogram();	
	}

	protected boolean getSelectedArrayLengthHistogramEnabled() {
		// Shares the canGetArrayLengthStatistic check with the array-length statistic actions.
		return controller.canGetArrayLengthStatistic();	
	}

	protected ResourceController<?> getSelectedCalledArrayLengthHistogram() throws IOException {
		return controller.getCalledArrayLengthHistogram();	
	}

	protected boolean getSelectedCalledArrayLengthHistogramEnabled() throws IOException {
		// Same check as the plain histogram, so both are enabled or disabled together.
		return controller.canGetArrayLengthStatistic();	
	}

	protected ResourceController<?> getSelectedSelfCalledMethodTree() throws IOException {
		// These four tree getters repeat the Self/Total tree calls above under different names.
		return controller.getSelectedCalledMethodTree(IncludeType.SELF);
	}
	protected ResourceController<?> getSelectedTotalCalledMethodTree() throws IOException {
		return controller.getSelectedCalledMethodTree(IncludeType.TOTAL);
	}
	protected ResourceController<?> getSelectedSelfCallingMethodTree() throws IOException {
		return controller.getSelectedCallingMethodTree(IncludeType.SELF);
	}
	protected ResourceController<?> getSelectedTotalCallingMethodTree() throws IOException {
		return controller.getSelectedCallingMethodTree(IncludeType.TOTAL);
	}	
}
