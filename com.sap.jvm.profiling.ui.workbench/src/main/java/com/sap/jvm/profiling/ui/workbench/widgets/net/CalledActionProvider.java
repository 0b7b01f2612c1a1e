/*
 * Connects the actions of the called-network views to a CalledNetworkController. setWidget caches
 * the widget's controller, and the other methods forward to it, casting each result to
 * ResourceController. Where the controller call takes an IncludeType, the method passes TOTAL,
 * except in the Self variants, which pass SELF. The three public ActionSet fields bundle action
 * constants inherited from ActionProvider into the default groups that widgets add. GROUP_DEFAULT
 * uses the plain socket, service, host and time-series actions, GROUP_DEFAULT_CALLED uses their
 * called variants, and GROUP_DEFAULT_FILTER holds only the filter method group and snapshot
 * creation. The filter-based methods first read method filters from the inherited widget through
 * FilteringUtils.
 */
package com.sap.jvm.profiling.ui.workbench.widgets.net;

import com.sap.jvm.profiling.controller.ResourceController;
import com.sap.jvm.profiling.controller.model.IncludeType;
import com.sap.jvm.profiling.controller.model.net.CalledNetworkController;
import com.sap.jvm.profiling.resource.ProgressReporter;
import com.sap.jvm.profiling.snapshot.filter.MethodFilter;
import com.sap.jvm.profiling.ui.workbench.widgets.typed.ActionProvider;
import com.sap.jvm.profiling.ui.workbench.widgets.typed.FilteringUtils;
import com.sap.jvm.profiling.ui.workbench.widgets.typed.ResourceControllerViewWidget;
import com.sap.jvm.profiling.ui.workbench.widgets.typed.SnapshotUtils;

import java.io.IOException;

/**
 * The ActionSet fields are instance fields, so each provider instance builds its own groups. Their
 * initializers can read the inherited action constants because superclass initialization has
 * finished before they run. Both default groups share GROUP_METHODS, GROUP_COMPONENTS_CALLED and
 * CREATE_SNAPSHOT. They differ in using GROUP_THREADS and GROUP_ANNOTATIONS versus
 * GROUP_THREADS_CALLED and GROUP_ANNOTATIONS_CALLED.
 */
public final class CalledActionProvider extends ActionProvider {

	/**
	 * The default calling action group.
	 */
	public ActionSet GROUP_DEFAULT = new ActionSet(GET_SELECTED_SOCKET_STATISTIC,
		                                           GET_SELECTED_OPEN_SOCKET_STATISTIC,
		                                           GET_SELECTED_SERVICE_STATISTIC,
		                                           GET_SELECTED_HOST_STATISTIC, 
		                                           GET_SELECTED_NETWORK_TIME_SERIES,
		                                           GROUP_METHODS,
		                                           GROUP_THREADS,
		                                           GROUP_ANNOTATIONS,
		                                           GROUP_COMPONENTS_CALLED,
		                                           CREATE_SNAPSHOT);
	
	/**
	 * The default called action group.
	 */
	public ActionSet GROUP_DEFAULT_CALLED = new ActionSet(GET_SELECTED_CALLED_SOCKET_STATISTIC,
		                                                  GET_SELECTED_CALLED_OPEN_SOCKET_STATISTIC,
		                                                  GET_SELECTED_CALLED_SERVICE_STATISTIC,
		                                                  GET_SELECTED_CALLED_HOST_STATISTIC, 
		                                                  GET_SELECTED_CALLED_NETWORK_TIME_SERIES,
		                                                  GROUP_METHODS,
		                                                  GROUP_THREADS_CALLED,
		                                                  GROUP_ANNOTATIONS_CALLED,
		                                                  GROUP_COMPONENTS_CALLED,
		                                                  CREATE_SNAPSHOT);
	
	/**
	 * The default filter action group.
	 */
	public ActionSet GROUP_DEFAULT_FILTER = new ActionSet(GROUP_METHODS_FOR_FILTER,
			                                              CREATE_SNAPSHOT);
	
	/**
	 * The controller.
	 */
	private CalledNetworkController<?,?> controller;
	
	/**
	 * This must run before any action method: until it does, controller is null and every
	 * forwarding method throws NullPointerException.
	 */
	@Override
	public void setWidget(ResourceControllerViewWidget widget) {
		// The filter methods below read the inherited widget field rather than a parameter of
		// their own.
		super.setWidget(widget);
		// This throws ClassCastException if the widget's controller is not a
		// CalledNetworkController. The field is read again on every later call, so calling
		// setWidget again retargets all actions to the new controller.
		controller = (CalledNetworkController<?,?>)widget.getController();
	}
	
	/**
	 * Like the getters that follow, this forwards to the controller and casts the result, which
	 * fails with ClassCastException if the returned object is not a ResourceController.
	 */
	protected ResourceController getSelectedCalledSocketStatistic() throws IOException {
		return (ResourceController)controller.getSelectedCalledSocketStatistic();
	}
	
	protected ResourceController getSelectedCalledOpenSocketStatistic() throws IOException {
		return (ResourceController)controller.getSelectedCalledOpenSocketStatistic();
	}
	
	/**
	 * The plain service statistic call takes no IncludeType, whereas the called variant below
	 * fixes it to TOTAL.
	 */
	protected ResourceController getSelectedServiceStatistic() throws IOException {
		return (ResourceController)controller.getSelectedServiceStatistic();
	}
	
	protected ResourceController getSelectedCalledServiceStatistic() throws IOException {
		return (ResourceController)controller.getSelectedCalledServiceStatistic(IncludeType.TOTAL);
	}
	
	protected ResourceController getSelectedHostStatistic() throws IOException {
		return (ResourceController)controller.getSelectedHostStatistic();
	}
	
	protected ResourceController getSelectedCalledHostStatistic() throws IOException {
		return (ResourceController)controller.getSelectedCalledHostStatistic(IncludeType.TOTAL);
	}
	
	protected ResourceController getSelectedSocketStatistic() throws IOException {
		return (ResourceController)controller.getSelectedSocketStatistic();
	}
	
	protected ResourceController getSelectedOpenSocketStatistic() throws IOException {
		return (ResourceController)controller.getSelectedOpenSocketStatistic();
	}
	
	protected ResourceController getSelectedSocketLatencyStatistic() throws IOException {
		return (ResourceController)controller.getSelectedSocketLatencyStatistic();
	}
	
	protected ResourceController getSelectedDetailedSocketStatistic() throws IOException {
		return (ResourceController)controller.getSelectedDetailedSocketStatistic();
	}
	
	protected ResourceController getSelectedCalledDetailedSocketStatistic() throws IOException {
		return (ResourceController)controller.getSelectedCalledDetailedSocketStatistic();
	}

	/**
	 * Thread id and thread name come in plain and called pairs, and every one of them passes
	 * TOTAL.
	 */
	protected ResourceController getSelectedThreadIdStatistic() throws IOException {
		return (ResourceController)controller.getSelectedThreadIdStatistic(IncludeType.TOTAL);
	}
	protected ResourceController getSelectedCalledThreadIdStatistic() throws IOException {
		return (ResourceController)controller.getSelectedCalledThreadIdStatistic(IncludeType.TOTAL);
	}
	
	protected ResourceController getSelectedThreadNameStatistic() throws IOException {
		return (ResourceController)controller.getSelectedThreadNameStatistic(IncludeType.TOTAL);
	}
	
	protected ResourceController getSelectedCalledThreadNameStatistic() throws IOException {
		return (ResourceController)controller.getSelectedCalledThreadNameStatistic(IncludeType.TOTAL);
	}
	
	// Annotation indices: 0 user, 1 session, 2 request, 3 application, 5 tenant.
	protected ResourceController getSelectedThreadUserStatistic() throws IOException {
		// This passes index 0 with TOTAL. The pairs below differ only in the index and in whether
		// the plain or the called annotation method is used; for example, both tenant methods pass
		// 5.
		return (ResourceController)controller.getSelectedThreadAnnotationStatistic(0, IncludeType.TOTAL);
	}
	
	protected ResourceController getSelectedCalledThreadUserStatistic() throws IOException {
		return (ResourceController)controller.getSelectedCalledThreadAnnotationStatistic(0, IncludeType.TOTAL);
	}
	
	protected ResourceController getSelectedThreadApplicationStatistic() throws IOException {
		return (ResourceController)controller.getSelectedThreadAnnotationStatistic(3, IncludeType.TOTAL);
	}
	
	protected ResourceController getSelectedCalledThreadApplicationStatistic() throws IOException {
		return (ResourceController)controller.getSelectedCalledThreadAnnotationStatistic(3, IncludeType.TOTAL);
	}
	
	protected ResourceController getSelectedThreadTenantStatistic() throws IOException {
		return (ResourceController)controller.getSelectedThreadAnnotationStatistic(5, IncludeType.TOTAL);
	}
	
	protected ResourceController getSelectedCalledThreadTenantStatistic() throws IOException {
		return (ResourceController)controller.getSelectedCalledThreadAnnotationStatistic(5, IncludeType.TOTAL);
	}
	
	protected ResourceController getSelectedThreadRequestStatistic() throws IOException {
		return (ResourceController)controller.getSelectedThreadAnnotationStatistic(2, IncludeType.TOTAL);
	}
	
	protected ResourceController getSelectedCalledThreadRequestStatistic() throws IOException {
		return (ResourceController)controller.getSelectedCalledThreadAnnotationStatistic(2, IncludeType.TOTAL);
	}
	
	protected ResourceController getSelectedThreadSessionStatistic() throws IOException {
		return (ResourceController)controller.getSelectedThreadAnnotationStatistic(1, IncludeType.TOTAL);
	}
	
	protected ResourceController getSelectedCalledThreadSessionStatistic() throws IOException {
		return (ResourceController)controller.getSelectedCalledThreadAnnotationStatistic(1, IncludeType.TOTAL);
	}
	
	/**
	 * Called and calling method statistics both fix TOTAL, so this provider never requests a SELF
	 * method statistic.
	 */
	protected ResourceController getSelectedCalledMethodStatistic() throws IOException {
		return (ResourceController)controller.getSelectedCalledMethodStatistic(IncludeType.TOTAL);
	}
	
	protected ResourceController getSelectedCallingMethodStatistic() throws IOException {
		return (ResourceController)controller.getSelectedCallingMethodStatistic(IncludeType.TOTAL);
	}
	
	/**
	 * getSelectedCalledMethodTree, getSelectedCalledMethodTreeTotal and
	 * getSelectedTotalCalledMethodTree make the same TOTAL call; the two Self-named forms pass
	 * SELF instead.
	 */
	protected ResourceController getSelectedCalledMethodTree() throws IOException {
		return (ResourceController)controller.getSelectedCalledMethodTree(IncludeType.TOTAL);
	}
	
	protected ResourceController getSelectedCalledMethodTreeSelf() throws IOException {
		return (ResourceController)controller.getSelectedCalledMethodTree(IncludeType.SELF);
	}
	
	protected ResourceController getSelectedCalledMethodTreeTotal() throws IOException {
		return (ResourceController)controller.getSelectedCalledMethodTree(IncludeType.TOTAL);
	}
	
	/**
	 * This mirrors the called trees: the unsuffixed, Total and Total-prefixed forms pass TOTAL,
	 * while both Self forms pass SELF.
	 */
	protected ResourceController getSelectedCallingMethodTree() throws IOException {
		return (ResourceController)controller.getSelectedCallingMethodTree(IncludeType.TOTAL);
	}
	
	protected ResourceController getSelectedCallingMethodTreeSelf() throws IOException {
		return (ResourceController)controller.getSelectedCallingMethodTree(IncludeType.SELF);
	}
	
	protected ResourceController getSelectedCallingMethodTreeTotal() throws IOException {
		return (ResourceController)controller.getSelectedCallingMethodTree(IncludeType.TOTAL);
	}
	
	protected ResourceController getSelectedNetworkTimeSeries() throws IOException {
		return (ResourceController)controller.getSelectedTimeSeriesController(IncludeType.TOTAL);
	}
	
	/**
	 * The && short-circuits, so with nothing selected the heartbeat is never queried. The boolean
	 * result is autoboxed, so the returned Boolean is never null.
	 */
	protected Boolean getSelectedNetworkTimeSeriesEnabled() throws IOException {
		return isAnySelected() && controller.hasHeartBeat();
	}
	
	protected ResourceController getSelectedCalledNetworkTimeSeries() throws IOException {
		return (ResourceController)controller.getSelectedCalledTimeSeriesController(IncludeType.TOTAL);
	}
	
	/**
	 * This is the same test as the plain time-series check; neither check depends on whether the
	 * view is called or calling.
	 */
	protected Boolean getSelectedCalledNetworkTimeSeriesEnabled() throws IOException {
		return isAnySelected() && controller.hasHeartBeat();
	}
	
	protected ResourceController getSelectedCalledFilterStatistic() throws IOException {
		// Filters come from the widget in their combining form, the same source
		// getSelectedCalledFilterTree uses.
		MethodFilter[] filter = FilteringUtils.getFiltersForCombining(widget);
		if (filter != null) {
			return (ResourceController)controller.getSelectedCalledFilterStatistic(filter, IncludeType.TOTAL);
		}
		// When FilteringUtils yields null, the controller is not asked at all and callers receive
		// null rather than a controller.
		return null;
	}
	
	/**
	 * This follows the same null rule as the filter statistic above: no combining filters means no
	 * controller call and a null result.
	 */
	protected ResourceController getSelectedCalledFilterTree() throws IOException {
		MethodFilter[] methodFilters = FilteringUtils.getFiltersForCombining(widget);
		if (methodFilters != null) {
			return (ResourceController)controller.getSelectedCalledFilterTree(methodFilters, IncludeType.TOTAL);
		}
		return null;
	}
	
	protected void createSnapshot() throws IOException {
		// SnapshotUtils receives a callback and hands it a ProgressReporter. The anonymous creator
		// reads the controller field when create runs, not when it is built, so it uses whichever
		// controller is cached at that moment.
		SnapshotUtils.createSnapshot(new SnapshotUtils.SnapshotCreator() {
			@Override
			public void create(ProgressReporter reporter) throws IOException {
				// This passes TOTAL, exactly as createSnapshotTotal does.
				controller.createSnapshot(IncludeType.TOTAL, reporter);
			}
		});
	}
	
	protected void createSnapshotSelf() throws IOException {
		SnapshotUtils.createSnapshot(new SnapshotUtils.SnapshotCreator() {
			@Override
			public void create(ProgressReporter reporter) throws IOException {
				// This is the only snapshot path that passes SELF.
				controller.createSnapshot(IncludeType.SELF, reporter);
			}
		});
	}
	
	protected void createSnapshotTotal() throws IOException {
		SnapshotUtils.createSnapshot(new SnapshotUtils.SnapshotCreator() {
			@Override
			public void create(ProgressReporter reporter) throws IOException {
				controller.createSnapshot(IncludeType.TOTAL, reporter);
			}
		});
	}
	
	/**
	 * The as* methods take no selection-specific IncludeType and forward straight to the
	 * controller method of the same name, casting the result.
	 */
	protected ResourceController asCalledMethodStatistic() throws IOException {
		return (ResourceController)controller.asCalledMethodStatistic();
	}
	
	protected ResourceController asCalledMethodStatisticByClass() throws IOException {
		return (ResourceController)controller.asCalledMethodStatisticByClass();
	}
	
	protected ResourceController asCalledMethodStatisticByClassLoader() throws IOException {
		return (ResourceController)controller.asCalledMethodStatisticByClassLoader();
	}
	
	protected ResourceController asCalledMethodStatisticByPackage() throws IOException {
		return (ResourceController)controller.asCalledMethodStatisticByPackage();
	}
	
	protected ResourceController asCalledMethodStatisticByPackageTree() throws IOException {
		return (ResourceController)controller.asCalledMethodStatisticByPackageTree();
	}
	
	/**
	 * Thread id and thread name conversions exist in plain and called forms, matching the getter
	 * pairs above.
	 */
	protected ResourceController asThreadIdStatistic() throws IOException {
		return (ResourceController)controller.asThreadIdStatistic();
	}
	protected ResourceController asCalledThreadIdStatistic() throws IOException {
		return (ResourceController)controller.asCalledThreadIdStatistic();
	}
	
	protected ResourceController asThreadNameStatistic() throws IOException {
		return (ResourceController)controller.asThreadNameStatistic();
	}
	
	protected ResourceController asCalledThreadNameStatistic() throws IOException {
		return (ResourceController)controller.asCalledThreadNameStatistic();
	}
	
	protected ResourceController filterByMethod() throws IOException {
		// This uses the allocation-method filtering variant of FilteringUtils, not the combining
		// one. Null filters return null without touching the controller.
		MethodFilter[] filter = FilteringUtils.getFiltersForAllocationMethodFiltering(widget);
		if (filter != null) {
			// There is no cast here: the controller's return value is passed back as it is.
			return controller.filterByMethod(filter);
		}
		return null;
	}
	
	protected ResourceController addFilterInliner() throws IOException {
		// Inlining filters get the same null rule: without them, no inliner is added and null is
		// returned.
		MethodFilter[] filter = FilteringUtils.getFiltersForInlining(widget);
		if (filter != null) {
			return controller.addFilterInliner(filter);
		}
		return null;
	}
	
	/**
	 * Unlike addFilterInliner, this reads no filters first, so nothing here short-circuits to
	 * null.
	 */
	protected ResourceController removeInlining() throws IOException {
		return controller.removeInlining();
	}
	
	/**
	 * The JDK network inliner needs no filters from the widget; removeJdkNetworkInlining below is
	 * its counterpart.
	 */
	protected ResourceController addJdkNetworkInliner() throws IOException {
		return controller.addJdkNetworkInliner();
	}
	
	protected ResourceController removeJdkNetworkInlining() throws IOException {
		return controller.removeJdkNetworkInlining();
	}
	
	/**
	 * This makes the same SELF call as getSelectedCalledMethodTreeSelf.
	 */
	protected ResourceController getSelectedSelfCalledMethodTree() throws IOException {
		return (ResourceController)controller.getSelectedCalledMethodTree(IncludeType.SELF);
	}
	
	protected ResourceController getSelectedTotalCalledMethodTree() throws IOException {
		return (ResourceController)controller.getSelectedCalledMethodTree(IncludeType.TOTAL);
	}
	
	/**
	 * This makes the same SELF call as getSelectedCallingMethodTreeSelf; the Total-prefixed forms
	 * around it pass TOTAL.
	 */
	protected ResourceController getSelectedSelfCallingMethodTree() throws IOException {
		return (ResourceController)controller.getSelectedCallingMethodTree(IncludeType.SELF);
	}
	
	protected ResourceController getSelectedTotalCallingMethodTree() throws IOException {
		return (ResourceController)controller.getSelectedCallingMethodTree(IncludeType.TOTAL);
	}
}
