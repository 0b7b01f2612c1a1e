/*
 * Action provider for widgets over calling-side synchronization data: once setWidget binds it,
 * each protected action method forwards to the widget's CallingSynchronizationController, mostly
 * to its blocked calling or called variant. Methods that take an include type pass
 * IncludeType.TOTAL, and each returns the ResourceController the controller produces, or null
 * where filtering yields no filter. GROUP_DEFAULT_CALLING bundles the action sets and single
 * actions that calling-side widgets enable by default. setWidget must run before any action
 * method, since every one reads the controller it stores.
 */
package com.sap.jvm.profiling.ui.workbench.widgets.sync;

import com.sap.jvm.profiling.controller.ResourceController;
import com.sap.jvm.profiling.controller.model.IncludeType;
import com.sap.jvm.profiling.controller.model.sync.CallingSynchronizationController;
import com.sap.jvm.profiling.resource.ProgressReporter;
import com.sap.jvm.profiling.snapshot.filter.MethodFilter;
import com.sap.jvm.profiling.ui.workbench.widgets.typed.ActionProvider;
import com.sap.jvm.profiling.ui.workbench.widgets.typed.FilteringUtils;
import com.sap.jvm.profiling.ui.workbench.widgets.typed.ResourceControllerViewWidget;
import com.sap.jvm.profiling.ui.workbench.widgets.typed.SnapshotUtils;

import java.io.IOException;

public class BlockedCallingActionProvider extends ActionProvider {

	/**
	 * The annotation silences the warning that this field hides a same-named superclass field;
	 * widgets typed on this provider get this set when they call
	 * add(actions.GROUP_DEFAULT_CALLING).
	 */
	@SuppressWarnings("hiding") public ActionSet GROUP_DEFAULT_CALLING = new ActionSet(
			GROUP_METHODS,
			GROUP_THREADS_CALLING,
			GROUP_ANNOTATIONS_CALLING,
			GET_SELECTED_MONITOR_STATISTIC,
			GET_SELECTED_REENTRANT_LOCK_STATISTIC,
			GET_SELECTED_BLOCKED_EVENT_STATISTIC,
			CREATE_SNAPSHOT);
	
	/**
	 * Null until setWidget runs; each action method dereferences it without a check.
	 */
	private CallingSynchronizationController<?, ?> controller;
	
	/**
	 * Set the widget this action provider belongs to. The controller of the widget has to be an instance of {@link CallingSynchronizationController}.
	 * 
	 * @param widget The view widget this action provider belongs to.
	 */
	@Override public void setWidget(ResourceControllerViewWidget widget) {
		// Called first so the base class records the widget, which filterByMethod and
		// addFilterInliner later read.
		super.setWidget(widget);
		// A controller of another type fails here with ClassCastException, so this provider only
		// fits widgets over calling synchronization controllers.
		this.controller = ((CallingSynchronizationController<?,?>)widget.getController());
	}
	
	/**
	 * The generic called and calling action hooks below map onto the controller's blocked variants
	 * with the TOTAL include type.
	 */
	protected ResourceController getSelectedCalledMethodStatistic() throws IOException {
		return controller.getSelectedBlockedCalledMethodStatistic(IncludeType.TOTAL);
	}
	
	protected ResourceController getSelectedCalledMethodTree() throws IOException {
		return controller.getSelectedBlockedCalledMethodTree(IncludeType.TOTAL);
	}
	
	protected ResourceController getSelectedCallingMethodStatistic() throws IOException {
		return controller.getSelectedBlockedCallingMethodStatistic(IncludeType.TOTAL);
	}
	
	protected ResourceController getSelectedCallingMethodTree() throws IOException {
		return controller.getSelectedBlockedCallingMethodTree(IncludeType.TOTAL);
	}
	
	protected ResourceController getSelectedCallingThreadIdStatistic() throws IOException {
		return controller.getSelectedBlockedCallingThreadIdStatistic(IncludeType.TOTAL);
	}
	
	protected ResourceController getSelectedCallingThreadNameStatistic() throws IOException {
		return controller.getSelectedBlockedCallingThreadNameStatistic(IncludeType.TOTAL);
	}
	
	/**
	 * The five thread-annotation hooks call the same controller method and differ only in the
	 * fixed slot number passed, so a change to the slot numbering must be matched here.
	 */
	protected ResourceController getSelectedCallingThreadUserStatistic() throws IOException {
		return controller.getSelectedBlockedCallingThreadAnnotationStatistic(0, IncludeType.TOTAL);
	}
	
	protected ResourceController getSelectedCallingThreadApplicationStatistic() throws IOException {
		return controller.getSelectedBlockedCallingThreadAnnotationStatistic(3, IncludeType.TOTAL);
	}
	
	protected ResourceController getSelectedCallingThreadRequestStatistic() throws IOException {
		return controller.getSelectedBlockedCallingThreadAnnotationStatistic(2, IncludeType.TOTAL);
	}
	
	protected ResourceController getSelectedCallingThreadSessionStatistic() throws IOException {
		return controller.getSelectedBlockedCallingThreadAnnotationStatistic(1, IncludeType.TOTAL);
	}
	
	protected ResourceController getSelectedCallingThreadTenantStatistic() throws IOException {
		return controller.getSelectedBlockedCallingThreadAnnotationStatistic(5, IncludeType.TOTAL);
	}
	
	/**
	 * The as-methods pass no include type and return the controller's result unchanged.
	 */
	protected ResourceController asCallingThreadIdStatistic() throws IOException {
		return controller.asBlockedCallingThreadIdStatistic();
	}
	
	protected ResourceController asCallingThreadNameStatistic() throws IOException {
		return controller.asBlockedCallingThreadNameStatistic();
	}
	
	/**
	 * Monitor, reentrant-lock and blocked-event statistics also take no include type.
	 */
	protected ResourceController getSelectedMonitorStatistic() throws IOException {
		return controller.getSelectedBlockedMonitorStatistic();
	}
	
	protected ResourceController getSelectedReentrantLockStatistic() throws IOException {
		return controller.getSelectedBlockedReentrantLockStatistic();
	}
	
	protected ResourceController getSelectedBlockedEventStatistic() throws IOException {
		return controller.getSelectedBlockedEventStatistic();
	}
	
	protected ResourceController asCallingMethodStatistic() throws IOException {
		return controller.asBlockedCallingMethodStatistic();
	}
	
	protected ResourceController asCallingMethodStatisticByClass() throws IOException {
		return controller.asBlockedCallingMethodStatisticByClass();
	}
	
	protected ResourceController asCallingMethodStatisticByClassLoader() throws IOException {
		return controller.asBlockedCallingMethodStatisticByClassLoader();
	}
	
	protected ResourceController asCallingMethodStatisticByPackage() throws IOException {
		return controller.asBlockedCallingMethodStatisticByPackage();
	}
	
	protected ResourceController asCallingMethodStatisticByPackageTree() throws IOException {
		return controller.asBlockedCallingMethodStatisticByPackageTree();
	}
	
	protected void createSnapshot() throws IOException {
		// SnapshotUtils receives a creator rather than a result; the controller call runs only
		// when it invokes create with a progress reporter.
		SnapshotUtils.createSnapshot(new SnapshotUtils.SnapshotCreator() {
			
			@Override
			public void create(ProgressReporter reporter) throws IOException {
				controller.createSnapshot(IncludeType.TOTAL, reporter);
			}
		});
	}
	
	protected ResourceController filterByMethod() throws IOException {
		MethodFilter[] filter = FilteringUtils.getFiltersForMethodFiltering(widget);
		// A null filter array skips the controller and returns null, so callers must handle a null
		// result.
		return filter != null ? controller.filterByMethod(filter) : null;
	}
	
	protected ResourceController addFilterInliner() throws IOException {
		// Same null rule as filterByMethod, with filters taken from the inlining helper.
		MethodFilter[] filter = FilteringUtils.getFiltersForInlining(widget);
		return filter != null ? controller.addFilterInliner(filter) : null;
	}
	
	protected ResourceController removeInlining() throws IOException {
		return controller.removeInlining();
	}
	
	/**
	 * These three hooks query the blocking side of the selection instead of the blocked side.
	 */
	protected ResourceController getSelectedBlockingCallingThreadIdStatistic() throws IOException {
		return controller.getSelectedBlockingCallingThreadIdStatistic(IncludeType.TOTAL);
	}
	
	protected ResourceController getSelectedBlockingCallingThreadNameStatistic() throws IOException {
		return controller.getSelectedBlockingCallingThreadNameStatistic(IncludeType.TOTAL);
	}
	
	protected ResourceController getSelectedBlockingCallingMethodTree() throws IOException {
		return controller.getSelectedBlockingCallingMethodTree(IncludeType.TOTAL);
	}
}
