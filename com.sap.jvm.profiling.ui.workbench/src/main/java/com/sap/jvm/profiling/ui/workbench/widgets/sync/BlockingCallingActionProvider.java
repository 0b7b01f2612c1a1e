/*
 * Supplies the action handlers for widgets that show blocking calling synchronization data. Each
 * handler forwards to the CallingSynchronizationController read from the widget in setWidget and
 * returns the ResourceController it produces. The selection getters mostly pass IncludeType.TOTAL,
 * while the as-methods and the monitor, lock and event getters pass no include type. setWidget
 * must run before any handler, because the handlers dereference the controller field, which stays
 * null until then.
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

/**
 * Action provider for blocking calling synchronization models.
 *
 */
public class BlockingCallingActionProvider extends ActionProvider {
	/**
	 * An instance field built per provider from inherited action constants, which widgets register
	 * with add(actions.GROUP_DEFAULT_CALLING). Changing its members changes the default action set
	 * of every widget typed on this provider.
	 */
	public ActionProvider.ActionSet GROUP_DEFAULT_CALLING = new ActionSet(
			GROUP_METHODS, GROUP_THREADS_CALLING, GROUP_ANNOTATIONS_CALLING,
			GET_SELECTED_MONITOR_STATISTIC,
			GET_SELECTED_REENTRANT_LOCK_STATISTIC,
			GET_SELECTED_BLOCKING_EVENT_STATISTIC, CREATE_SNAPSHOT);

	// The calling controller.
	private CallingSynchronizationController<?, ?> controller;

	/**
	 * Overrides the base method so that the typed controller is captured from the same widget the
	 * base class receives.
	 */
	@Override
	public void setWidget(ResourceControllerViewWidget widget) {
		super.setWidget(widget);
		// The cast throws ClassCastException if the widget's controller is not a
		// CallingSynchronizationController, so this provider fits only widgets built on such a
		// controller.
		this.controller = (CallingSynchronizationController<?, ?>) widget
				.getController();
	}

	protected ResourceController getSelectedCalledMethodStatistic()
			throws IOException {
		// The include type is fixed to TOTAL here and in the other selection getters below, not
		// chosen per call.
		return controller.getSelectedBlockingCalledMethodStatistic(IncludeType.TOTAL);
	}

	protected ResourceController getSelectedCalledMethodTree() throws IOException {
		return controller.getSelectedBlockingCalledMethodTree(IncludeType.TOTAL);
	}

	protected ResourceController getSelectedCallingMethodStatistic()
			throws IOException {
		return controller.getSelectedBlockingCallingMethodStatistic(IncludeType.TOTAL);
	}

	protected ResourceController getSelectedCallingMethodTree() throws IOException {
		return controller.getSelectedBlockingCallingMethodTree(IncludeType.TOTAL);
	}

	protected ResourceController getSelectedCallingThreadIdStatistic()
			throws IOException {
		return controller.getSelectedBlockingCallingThreadIdStatistic(IncludeType.TOTAL);
	}

	protected ResourceController getSelectedCallingThreadNameStatistic()
			throws IOException {
		return controller
				.getSelectedBlockingCallingThreadNameStatistic(IncludeType.TOTAL);
	}

	protected ResourceController getSelectedCallingThreadUserStatistic()
			throws IOException {
		// The annotation statistics differ only in the integer slot passed: 0 here, 3 for
		// application, 2 for request, 1 for session and 5 for tenant. The numbers are not in
		// declaration order, so keep each method paired with its own number when editing.
		return controller.getSelectedBlockingCallingThreadAnnotationStatistic(
				0, IncludeType.TOTAL);
	}

	protected ResourceController getSelectedCallingThreadApplicationStatistic()
			throws IOException {
		return controller
				.getSelectedBlockingCallingThreadAnnotationStatistic(
						3, IncludeType.TOTAL);
	}

	protected ResourceController getSelectedCallingThreadRequestStatistic()
			throws IOException {
		return controller.getSelectedBlockingCallingThreadAnnotationStatistic(
				2, IncludeType.TOTAL);
	}

	protected ResourceController getSelectedCallingThreadSessionStatistic()
			throws IOException {
		return controller.getSelectedBlockingCallingThreadAnnotationStatistic(
				1, IncludeType.TOTAL);
	}

	protected ResourceController getSelectedCallingThreadTenantStatistic()
			throws IOException {
		return controller
				.getSelectedBlockingCallingThreadAnnotationStatistic(
						5, IncludeType.TOTAL);
	}

	/**
	 * The as-methods pass no selection or include type and return the controller's result
	 * directly.
	 */
	protected ResourceController asCallingThreadIdStatistic() throws IOException {
		return controller.asBlockingCallingThreadIdStatistic();
	}

	protected ResourceController asCallingThreadNameStatistic()
			throws IOException {
		return controller.asBlockingCallingThreadNameStatistic();
	}

	/**
	 * Monitor, reentrant lock and event statistics use controller methods without an include type.
	 */
	protected ResourceController getSelectedMonitorStatistic() throws IOException {
		return controller.getSelectedBlockingMonitorStatistic();
	}

	protected ResourceController getSelectedReentrantLockStatistic()
			throws IOException {
		return controller.getSelectedBlockingReentrantLockStatistic();
	}

	protected ResourceController getSelectedBlockingEventStatistic()
			throws IOException {
		return controller.getSelectedBlockingEventStatistic();
	}

	protected ResourceController asCallingMethodStatistic() throws IOException {
		return controller.asBlockingCallingMethodStatistic();
	}

	protected ResourceController asCallingMethodStatisticByClass()
			throws IOException {
		return controller.asBlockingCallingMethodStatisticByClass();
	}

	protected ResourceController asCallingMethodStatisticByClassLoader()
			throws IOException {
		return controller.asBlockingCallingMethodStatisticByClassLoader();
	}

	protected ResourceController asCallingMethodStatisticByPackage()
			throws IOException {
		return controller.asBlockingCallingMethodStatisticByPackage();
	}

	protected ResourceController asCallingMethodStatisticByPackageTree()
			throws IOException {
		return controller.asBlockingCallingMethodStatisticByPackageTree();
	}

	protected void createSnapshot() throws IOException {
		// SnapshotUtils calls create with its ProgressReporter. The callback only forwards that
		// reporter together with IncludeType.TOTAL, so an IOException from the controller
		// propagates out of create.
		SnapshotUtils.createSnapshot(new SnapshotUtils.SnapshotCreator() {
			@Override
			public void create(ProgressReporter progressReporter)
					throws IOException {
				controller.createSnapshot(IncludeType.TOTAL, progressReporter);
			}
		});
	}

	protected ResourceController filterByMethod() throws IOException {
		MethodFilter[] filter = FilteringUtils
				.getFiltersForMethodFiltering(widget);
		// A null filter array returns null without calling the controller, so callers must accept
		// a null result.
		if (filter != null) {
			return controller.filterByMethod(filter);
		} else {
			return null;
		}
	}

	protected ResourceController addFilterInliner() throws IOException {
		MethodFilter[] filter = FilteringUtils.getFiltersForInlining(widget);
		// Follows the same null rule as filterByMethod, but uses the inlining filters.
		if (filter != null) {
			return controller.addFilterInliner(filter);
		} else {
			return null;
		}
	}

	protected ResourceController removeInlining() throws IOException {
		// Unlike the two filter methods, this adds no null branch of its own and returns whatever
		// the controller gives.
		return controller.removeInlining();
	}

	/**
	 * Unlike the Blocking getters above, these call the controller's Blocked methods, still with
	 * IncludeType.TOTAL.
	 */
	protected ResourceController getSelectedBlockedCallingThreadIdStatistic()
			throws IOException {
		return controller
				.getSelectedBlockedCallingThreadIdStatistic(IncludeType.TOTAL);
	}

	protected ResourceController getSelectedBlockedCallingThreadNameStatistic()
			throws IOException {
		return controller
				.getSelectedBlockedCallingThreadNameStatistic(IncludeType.TOTAL);
	}

	protected ResourceController getSelectedBlockedCallingMethodTree()
			throws IOException {
		return controller.getSelectedBlockedCallingMethodTree(IncludeType.TOTAL);
	}

}
