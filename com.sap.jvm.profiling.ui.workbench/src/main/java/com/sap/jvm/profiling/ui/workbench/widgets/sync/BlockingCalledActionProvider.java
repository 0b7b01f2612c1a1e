/*
 * Provides the actions for the blocking-synchronization views built on called and calling method
 * data. It offers named ActionSet bundles that the widgets below add, and one method per action
 * that forwards to the widget's CalledSynchronizationController. setWidget must run before any
 * action method, because it stores that controller and every action uses it. Most calls pass
 * IncludeType.TOTAL or a fixed annotation slot, and most results are cast to ResourceController.
 * The filtering and inlining actions first ask FilteringUtils for a MethodFilter array from the
 * widget, and return null without touching the controller when none comes back.
 */
package com.sap.jvm.profiling.ui.workbench.widgets.sync;

import com.sap.jvm.profiling.controller.ResourceController;
import com.sap.jvm.profiling.controller.model.IncludeType;
import com.sap.jvm.profiling.controller.model.sync.CalledSynchronizationController;
import com.sap.jvm.profiling.resource.ProgressReporter;
import com.sap.jvm.profiling.snapshot.filter.MethodFilter;
import com.sap.jvm.profiling.ui.workbench.widgets.typed.ActionProvider;
import com.sap.jvm.profiling.ui.workbench.widgets.typed.FilteringUtils;
import com.sap.jvm.profiling.ui.workbench.widgets.typed.ResourceControllerViewWidget;
import com.sap.jvm.profiling.ui.workbench.widgets.typed.SnapshotUtils;

import java.io.IOException;

/**
 * <p>
 * Action provider of blocking called widgets.
 * </p>
 */
public final class BlockingCalledActionProvider extends ActionProvider {

  /**
   * Uses the plain thread and annotation groups together with the plain blocking time series
   * entry; the other actions are shared with GROUP_DEFAULT_CALLED.
   */
  public ActionSet GROUP_DEFAULT = new ActionSet(GROUP_METHODS, GROUP_THREADS, GROUP_ANNOTATIONS, GROUP_COMPONENTS_CALLED, GET_SELECTED_MONITOR_STATISTIC, GET_SELECTED_REENTRANT_LOCK_STATISTIC, GET_SELECTED_BLOCKING_EVENT_STATISTIC,
      GET_SELECTED_BLOCKING_SYNCHRONIZATION_TIME_SERIES, CREATE_SNAPSHOT);

  /**
   * Matches GROUP_DEFAULT except that the thread group, the annotation group and the time series
   * entry are the called variants. Every widget in this package that is not a filter view adds
   * this set.
   */
  public ActionSet GROUP_DEFAULT_CALLED = new ActionSet(GROUP_METHODS, GROUP_THREADS_CALLED, GROUP_ANNOTATIONS_CALLED, GROUP_COMPONENTS_CALLED, GET_SELECTED_MONITOR_STATISTIC, GET_SELECTED_REENTRANT_LOCK_STATISTIC,
      GET_SELECTED_BLOCKING_EVENT_STATISTIC, GET_SELECTED_CALLED_BLOCKING_SYNCHRONIZATION_TIME_SERIES, CREATE_SNAPSHOT);

  /**
   * Reduced set for the filter statistic and filter tree widgets: only the method group meant for
   * filter views, plus snapshot creation.
   */
  public ActionSet GROUP_DEFAULT_FILTER = new ActionSet(GROUP_METHODS_FOR_FILTER, CREATE_SNAPSHOT);

  /**
   * Null until setWidget runs, so calling any action method earlier throws a NullPointerException.
   * The wildcard types are enough because results are only cast or returned.
   */
  private CalledSynchronizationController<?, ?> controller;

  @Override
  public void setWidget(ResourceControllerViewWidget widget) {
    // The base class is updated first. The cast below throws ClassCastException when the widget's
    // controller is not a CalledSynchronizationController, so this provider only fits widgets
    // built on such controllers.
    super.setWidget(widget);
    controller = (CalledSynchronizationController<?, ?>) widget.getController();
  }

  /**
   * The called and calling method statistics and trees always ask for TOTAL values; the SELF
   * variants further down are the only place SELF is used.
   */
  protected ResourceController getSelectedCalledMethodStatistic() throws IOException {
    return (ResourceController) controller.getSelectedBlockingCalledMethodStatistic(IncludeType.TOTAL);
  }

  protected ResourceController getSelectedCalledMethodTree() throws IOException {
    return (ResourceController) controller.getSelectedBlockingCalledMethodTree(IncludeType.TOTAL);
  }

  protected ResourceController getSelectedCallingMethodStatistic() throws IOException {
    return (ResourceController) controller.getSelectedBlockingCallingMethodStatistic(IncludeType.TOTAL);
  }

  protected ResourceController getSelectedCallingMethodTree() throws IOException {
    return (ResourceController) controller.getSelectedBlockingCallingMethodTree(IncludeType.TOTAL);
  }

  /**
   * The plain thread statistics take no IncludeType, unlike the called thread statistics below,
   * which pass TOTAL.
   */
  protected ResourceController getSelectedThreadIdStatistic() throws IOException {
    return (ResourceController) controller.getSelectedBlockingThreadIdStatistic();
  }

  protected ResourceController getSelectedThreadNameStatistic() throws IOException {
    return (ResourceController) controller.getSelectedBlockingThreadNameStatistic();
  }

  /**
   * The five annotation actions differ only in the slot number, which is passed to the controller
   * unchanged. Each name uses the same number as its called counterpart further down (user 0,
   * session 1, request 2, application 3, tenant 5), so change both together.
   */
  protected ResourceController getSelectedThreadUserStatistic() throws IOException {
    return (ResourceController) controller.getSelectedBlockingThreadAnnotationStatistic(0);
  }

  protected ResourceController getSelectedThreadApplicationStatistic() throws IOException {
    return (ResourceController) controller.getSelectedBlockingThreadAnnotationStatistic(3);
  }

  protected ResourceController getSelectedThreadRequestStatistic() throws IOException {
    return (ResourceController) controller.getSelectedBlockingThreadAnnotationStatistic(2);
  }

  protected ResourceController getSelectedThreadSessionStatistic() throws IOException {
    return (ResourceController) controller.getSelectedBlockingThreadAnnotationStatistic(1);
  }

  protected ResourceController getSelectedThreadTenantStatistic() throws IOException {
    return (ResourceController) controller.getSelectedBlockingThreadAnnotationStatistic(5);
  }

  /**
   * Called counterparts of the thread statistics above, fixed to TOTAL.
   */
  protected ResourceController getSelectedCalledThreadIdStatistic() throws IOException {
    return (ResourceController) controller.getSelectedBlockingCalledThreadIdStatistic(IncludeType.TOTAL);
  }

  protected ResourceController getSelectedCalledThreadNameStatistic() throws IOException {
    return (ResourceController) controller.getSelectedBlockingCalledThreadNameStatistic(IncludeType.TOTAL);
  }

  protected ResourceController getSelectedCalledThreadUserStatistic() throws IOException {
    return (ResourceController) controller.getSelectedBlockingCalledThreadAnnotationStatistic(0, IncludeType.TOTAL);
  }

  protected ResourceController getSelectedCalledThreadApplicationStatistic() throws IOException {
    return (ResourceController) controller.getSelectedBlockingCalledThreadAnnotationStatistic(3, IncludeType.TOTAL);
  }

  protected ResourceController getSelectedCalledThreadRequestStatistic() throws IOException {
    return (ResourceController) controller.getSelectedBlockingCalledThreadAnnotationStatistic(2, IncludeType.TOTAL);
  }

  protected ResourceController getSelectedCalledThreadSessionStatistic() throws IOException {
    return (ResourceController) controller.getSelectedBlockingCalledThreadAnnotationStatistic(1, IncludeType.TOTAL);
  }

  protected ResourceController getSelectedCalledThreadTenantStatistic() throws IOException {
    return (ResourceController) controller.getSelectedBlockingCalledThreadAnnotationStatistic(5, IncludeType.TOTAL);
  }

  /**
   * The as* conversions pass neither a selection argument nor an IncludeType to the controller.
   */
  protected ResourceController asThreadIdStatistic() throws IOException {
    return (ResourceController) controller.asBlockingThreadIdStatistic();
  }

  protected ResourceController asCalledThreadIdStatistic() throws IOException {
    return (ResourceController) controller.asBlockingCalledThreadIdStatistic();
  }

  protected ResourceController asThreadNameStatistic() throws IOException {
    return (ResourceController) controller.asBlockingThreadNameStatistic();
  }

  protected ResourceController asCalledThreadNameStatistic() throws IOException {
    return (ResourceController) controller.asBlockingCalledThreadNameStatistic();
  }

  /**
   * The filters come from the widget through FilteringUtils. When it returns null, this method
   * returns null and never calls the controller; otherwise it asks for the TOTAL statistic over
   * those filters.
   */
  protected ResourceController getSelectedCalledFilterStatistic() throws IOException {
    MethodFilter[] filter = FilteringUtils.getFiltersForCombining(widget);
    if (filter != null) {
      return (ResourceController) controller.getSelectedBlockingCalledFilterStatistic(filter, IncludeType.TOTAL);
    } else {
      return null;
    }
  }

  /**
   * Same flow as getSelectedCalledFilterStatistic, but it produces the called filter tree.
   */
  protected ResourceController getSelectedCalledFilterTree() throws IOException {
    MethodFilter[] methodFilters = FilteringUtils.getFiltersForCombining(widget);
    if (methodFilters != null) {
      return (ResourceController) controller.getSelectedBlockingCalledFilterTree(methodFilters, IncludeType.TOTAL);
    } else {
      return null;
    }
  }

  /**
   * The monitor, reentrant lock and blocking event statistics take no arguments and follow the
   * current selection in the controller.
   */
  protected ResourceController getSelectedMonitorStatistic() throws IOException {
    return (ResourceController) controller.getSelectedBlockingMonitorStatistic();
  }

  protected ResourceController getSelectedReentrantLockStatistic() throws IOException {
    return (ResourceController) controller.getSelectedBlockingReentrantLockStatistic();
  }

  protected ResourceController getSelectedBlockingEventStatistic() throws IOException {
    return (ResourceController) controller.getSelectedBlockingEventStatistic();
  }

  /**
   * Each grouping variant (class, class loader, package, package tree) maps to its own controller
   * call with no arguments.
   */
  protected ResourceController asCalledMethodStatistic() throws IOException {
    return (ResourceController) controller.asBlockingCalledMethodStatistic();
  }

  protected ResourceController asCalledMethodStatisticByClass() throws IOException {
    return (ResourceController) controller.asBlockingCalledMethodStatisticByClass();
  }

  protected ResourceController asCalledMethodStatisticByClassLoader() throws IOException {
    return (ResourceController) controller.asBlockingCalledMethodStatisticByClassLoader();
  }

  protected ResourceController asCalledMethodStatisticByPackage() throws IOException {
    return (ResourceController) controller.asBlockingCalledMethodStatisticByPackage();
  }

  protected ResourceController asCalledMethodStatisticByPackageTree() throws IOException {
    return (ResourceController) controller.asBlockingCalledMethodStatisticByPackageTree();
  }

  /**
   * Only these SELF methods request self values. getSelectedTotalCalledMethodTree and
   * getSelectedTotalCallingMethodTree make the same calls as getSelectedCalledMethodTree and
   * getSelectedCallingMethodTree.
   */
  protected ResourceController getSelectedSelfCalledMethodTree() throws IOException {
    return (ResourceController) controller.getSelectedBlockingCalledMethodTree(IncludeType.SELF);
  }

  protected ResourceController getSelectedTotalCalledMethodTree() throws IOException {
    return (ResourceController) controller.getSelectedBlockingCalledMethodTree(IncludeType.TOTAL);
  }

  protected ResourceController getSelectedSelfCallingMethodTree() throws IOException {
    return (ResourceController) controller.getSelectedBlockingCallingMethodTree(IncludeType.SELF);
  }

  protected ResourceController getSelectedTotalCallingMethodTree() throws IOException {
    return (ResourceController) controller.getSelectedBlockingCallingMethodTree(IncludeType.TOTAL);
  }

  /**
   * The plain and called time series use separate controller calls, getSelectedBlockingTimeSeries
   * and getSelectedBlockingCalledTimeSeries.
   */
  protected ResourceController getSelectedBlockingSynchronizationTimeSeries() throws IOException {
    return (ResourceController) controller.getSelectedBlockingTimeSeries();
  }

  /**
   * Returns true only when something is selected and the controller reports a heartbeat. Because
   * && short-circuits, hasHeartBeat is not called when nothing is selected.
   */
  protected Boolean getSelectedBlockingSynchronizationTimeSeriesEnabled() throws IOException {
    return isAnySelected() && controller.hasHeartBeat();
  }

  protected ResourceController getSelectedCalledBlockingSynchronizationTimeSeries() throws IOException {
    return (ResourceController) controller.getSelectedBlockingCalledTimeSeries();
  }

  /**
   * Uses the same condition as the plain time series check, so both entries are enabled or
   * disabled together.
   */
  protected Boolean getSelectedCalledBlockingSynchronizationTimeSeriesEnabled() throws IOException {
    return isAnySelected() && controller.hasHeartBeat();
  }

  /**
   * The anonymous SnapshotCreator defers the controller call until SnapshotUtils invokes create
   * with its own ProgressReporter. The snapshot is always taken with TOTAL values.
   */
  protected void createSnapshot() throws IOException {
    SnapshotUtils.createSnapshot(new SnapshotUtils.SnapshotCreator() {

      @Override
      public void create(ProgressReporter reporter) throws IOException {
        controller.createSnapshot(IncludeType.TOTAL, reporter);
      }
    });
  }

  /**
   * Uses the method-filtering filters rather than the combining ones. There is no cast, because
   * the controller's return value is assignable to ResourceController as declared; null filters
   * give null without a controller call.
   */
  protected ResourceController filterByMethod() throws IOException {
    MethodFilter[] filter = FilteringUtils.getFiltersForMethodFiltering(widget);
    if (filter != null) {
      return controller.filterByMethod(filter);
    } else {
      return null;
    }
  }

  /**
   * Gets the inlining filters from FilteringUtils; null filters give null and nothing is added to
   * the controller.
   */
  protected ResourceController addFilterInliner() throws IOException {
    MethodFilter[] filter = FilteringUtils.getFiltersForInlining(widget);
    if (filter != null) {
      return controller.addFilterInliner(filter);
    } else {
      return null;
    }
  }

  /**
   * Needs no input from the widget; the controller itself decides what inlining to remove.
   */
  protected ResourceController removeInlining() throws IOException {
    return controller.removeInlining();
  }

  /**
   * The Blocked* methods call separate controller methods from the Blocking* ones above, even
   * though the names differ by only one word.
   */
  protected ResourceController getSelectedBlockedThreadIdStatistic() throws IOException {
    return (ResourceController) controller.getSelectedBlockedThreadIdStatistic();
  }

  protected ResourceController getSelectedBlockedThreadNameStatistic() throws IOException {
    return (ResourceController) controller.getSelectedBlockedThreadNameStatistic();
  }

  /**
   * Called variants of the blocked thread statistics, fixed to TOTAL like the other called
   * statistics.
   */
  protected ResourceController getSelectedBlockedCalledThreadIdStatistic() throws IOException {
    return (ResourceController) controller.getSelectedBlockedCalledThreadIdStatistic(IncludeType.TOTAL);
  }

  protected ResourceController getSelectedBlockedCalledThreadNameStatistic() throws IOException {
    return (ResourceController) controller.getSelectedBlockedCalledThreadNameStatistic(IncludeType.TOTAL);
  }

  /**
   * The only blocked tree action, and it requests TOTAL values.
   */
  protected ResourceController getSelectedBlockedCallingMethodTree() throws IOException {
    return (ResourceController) controller.getSelectedBlockedCallingMethodTree(IncludeType.TOTAL);
  }

  /**
   * Takes no arguments, like the blocking event statistic.
   */
  protected ResourceController getSelectedBlockedEventStatistic() throws IOException {
    return (ResourceController) controller.getSelectedBlockedEventStatistic();
  }
}
