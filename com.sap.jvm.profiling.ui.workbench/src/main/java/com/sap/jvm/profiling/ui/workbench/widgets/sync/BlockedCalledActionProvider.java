/*
 * Supplies the actions for widgets that show blocked synchronization data, each delegating to the
 * matching blocked or blocking query on the widget's CalledSynchronizationController and returning
 * the resulting ResourceController. setWidget must run before any action, because it fills the
 * controller field that every action method reads; calling an action earlier throws
 * NullPointerException. Three public ActionSets bundle actions that a widget can add in one step.
 * Most queries fix IncludeType.TOTAL, and only the Self tree methods ask for SELF.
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
 * The {@link ActionProvider} for called blocked synchronization statistic controllers 
 */
public final class BlockedCalledActionProvider extends ActionProvider {
  /**
   * Bundle for the plain blocked view: the plain thread and annotation groups and the plain
   * blocked time series, together with the method, component, monitor, lock, event and snapshot
   * actions.
   */
  public ActionSet GROUP_DEFAULT            = new ActionSet(GROUP_METHODS, GROUP_THREADS, GROUP_ANNOTATIONS, 
                                                            GROUP_COMPONENTS_CALLED, GET_SELECTED_MONITOR_STATISTIC, GET_SELECTED_REENTRANT_LOCK_STATISTIC, GET_SELECTED_BLOCKED_EVENT_STATISTIC,
                                                            GET_SELECTED_BLOCKED_SYNCHRONIZATION_TIME_SERIES, CREATE_SNAPSHOT);
  /**
   * Same shape as GROUP_DEFAULT, but it swaps in the called thread and annotation groups and the
   * called blocked time series, so a widget picks whichever set matches its side.
   */
  public ActionSet GROUP_DEFAULT_CALLED    = new ActionSet(GROUP_METHODS, GROUP_THREADS_CALLED, GROUP_ANNOTATIONS_CALLED, 
                                                            GROUP_COMPONENTS_CALLED, GET_SELECTED_MONITOR_STATISTIC, GET_SELECTED_REENTRANT_LOCK_STATISTIC, 
                                                            GET_SELECTED_BLOCKED_EVENT_STATISTIC, GET_SELECTED_CALLED_BLOCKED_SYNCHRONIZATION_TIME_SERIES , CREATE_SNAPSHOT);
  /**
   * Reduced bundle holding only the method-filter group and snapshot creation.
   */
  public ActionSet GROUP_DEFAULT_FILTER       = new ActionSet(GROUP_METHODS_FOR_FILTER, CREATE_SNAPSHOT);
  
  /**
   * The controller
   */
  private CalledSynchronizationController<?,?> controller;
  
  /**
   * Calls super before caching the controller; if the widget's controller is not a
   * CalledSynchronizationController, the cast throws ClassCastException here rather than at the
   * first action.
   */
  @Override
  public void setWidget(ResourceControllerViewWidget myWidget) {
    super.setWidget(myWidget);
    controller = (CalledSynchronizationController<?,?>) myWidget.getController();
  }
  
  /**
   * The called and calling method statistics and trees all request TOTAL inclusion; SELF is
   * reachable only through the explicit Self tree methods further down.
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

  protected ResourceController getSelectedThreadIdStatistic() throws IOException {
    return controller.getSelectedBlockedThreadIdStatistic();
  }
  
  protected ResourceController getSelectedThreadNameStatistic() throws IOException {
    return controller.getSelectedBlockedThreadNameStatistic();
  }
  
  /**
   * The annotation statistics take a slot index, and the indices used here (0, 3, 2, 1, 5) do not
   * follow the order of the methods. Each method must therefore keep its own index when methods
   * are reordered or copied.
   */
  protected ResourceController getSelectedThreadUserStatistic() throws IOException {
    return controller.getSelectedBlockedThreadAnnotationStatistic(0);
  }

  protected ResourceController getSelectedThreadApplicationStatistic() throws IOException {
    return controller.getSelectedBlockedThreadAnnotationStatistic(3);
  }

  protected ResourceController getSelectedThreadRequestStatistic() throws IOException {
    return controller.getSelectedBlockedThreadAnnotationStatistic(2);
  }
  
  protected ResourceController getSelectedThreadSessionStatistic() throws IOException {
    return controller.getSelectedBlockedThreadAnnotationStatistic(1);
  }
  
  protected ResourceController getSelectedThreadTenantStatistic() throws IOException {
    return controller.getSelectedBlockedThreadAnnotationStatistic(5);
  }
  
  protected ResourceController getSelectedCalledThreadIdStatistic() throws IOException {
    return controller.getSelectedBlockedCalledThreadIdStatistic(IncludeType.TOTAL);
  }
  
  protected ResourceController getSelectedCalledThreadNameStatistic() throws IOException {
    return controller.getSelectedBlockedCalledThreadNameStatistic(IncludeType.TOTAL);
  }
  
  /**
   * Uses the same slot pairing as the uncalled annotation methods above, with TOTAL inclusion
   * added.
   */
  protected ResourceController getSelectedCalledThreadUserStatistic() throws IOException {
    return controller.getSelectedBlockedCalledThreadAnnotationStatistic(0, IncludeType.TOTAL);
  }
  
  protected ResourceController getSelectedCalledThreadApplicationStatistic() throws IOException {
    return controller.getSelectedBlockedCalledThreadAnnotationStatistic(3, IncludeType.TOTAL);
  }
  
  protected ResourceController getSelectedCalledThreadRequestStatistic() throws IOException {
    return controller.getSelectedBlockedCalledThreadAnnotationStatistic(2, IncludeType.TOTAL);
  }
  
  protected ResourceController getSelectedCalledThreadSessionStatistic() throws IOException {
    return controller.getSelectedBlockedCalledThreadAnnotationStatistic(1, IncludeType.TOTAL);
  }

  protected ResourceController getSelectedCalledThreadTenantStatistic() throws IOException {
    return controller.getSelectedBlockedCalledThreadAnnotationStatistic(5, IncludeType.TOTAL);
  }
  
  /**
   * The conversion methods turn the current controller into another view of the same blocked data
   * instead of querying a selection.
   */
  protected ResourceController asThreadIdStatistic() throws IOException {
    return (ResourceController) controller.asBlockedThreadIdStatistic();
  }
  
  protected ResourceController asCalledThreadIdStatistic() throws IOException {
    return controller.asBlockedCalledThreadIdStatistic();
  }
  
  protected ResourceController asThreadNameStatistic() throws IOException {
    return controller.asBlockedThreadNameStatistic();
  }
  
  protected ResourceController asCalledThreadNameStatistic() throws IOException {
    return controller.asBlockedCalledThreadNameStatistic();
  }
  
  /**
   * Gets the filters to combine from the widget. A null array means there is nothing to combine,
   * and the action then returns null without querying the controller.
   */
  protected ResourceController getSelectedCalledFilterStatistic() throws IOException {
    MethodFilter[] filter = FilteringUtils.getFiltersForCombining(widget);
    
    if (filter != null) {
      return controller.getSelectedBlockedCalledFilterStatistic(filter, IncludeType.TOTAL);
    }
     
    return null;
  }
  
  /**
   * Same null rule as the filter statistic, but it produces a tree from the combined filters.
   */
  protected ResourceController getSelectedCalledFilterTree() throws IOException {
    MethodFilter[] methodFilters = FilteringUtils.getFiltersForCombining(widget);
    
    if (methodFilters != null) {
      return controller.getSelectedBlockedCalledFilterTree(methodFilters, IncludeType.TOTAL);
    }
       
    return null;
  }
  
  /**
   * Monitor, reentrant-lock and blocked-event statistics take no inclusion type.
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
  
  protected ResourceController asCalledMethodStatistic() throws IOException {
    return controller.asBlockedCalledMethodStatistic();
  }
  
  protected ResourceController asCalledMethodStatisticByClass() throws IOException {
    return controller.asBlockedCalledMethodStatisticByClass();
  }
  
  protected ResourceController asCalledMethodStatisticByClassLoader() throws IOException {
    return controller.asBlockedCalledMethodStatisticByClassLoader();
  }
  
  protected ResourceController asCalledMethodStatisticByPackage() throws IOException {
    return controller.asBlockedCalledMethodStatisticByPackage();
  }
  
  protected ResourceController asCalledMethodStatisticByPackageTree() throws IOException {
    return controller.asBlockedCalledMethodStatisticByPackageTree();
  }
  
  /**
   * The Self and Total tree methods differ only in IncludeType; the Total ones issue the same
   * query as getSelectedCalledMethodTree and getSelectedCallingMethodTree above.
   */
  protected ResourceController getSelectedSelfCalledMethodTree() throws IOException {
    return controller.getSelectedBlockedCalledMethodTree(IncludeType.SELF);
  }
  
  protected ResourceController getSelectedTotalCalledMethodTree() throws IOException {
    return controller.getSelectedBlockedCalledMethodTree(IncludeType.TOTAL);
  }
  
  protected ResourceController getSelectedSelfCallingMethodTree() throws IOException {
    return controller.getSelectedBlockedCallingMethodTree(IncludeType.SELF);
  }
  
  protected ResourceController getSelectedTotalCallingMethodTree() throws IOException {
    return controller.getSelectedBlockedCallingMethodTree(IncludeType.TOTAL);
  }
  
  protected ResourceController getSelectedBlockedSynchronizationTimeSeries() throws IOException {
    return controller.getSelectedBlockedTimeSeries();
  }
  
  /**
   * Enabled only when something is selected and the controller reports a heartbeat. Because &&
   * short-circuits, hasHeartBeat is never called when nothing is selected. The result is a boxed
   * Boolean.
   */
  protected Boolean getSelectedBlockedSynchronizationTimeSeriesEnabled() throws IOException {
    return isAnySelected() && controller.hasHeartBeat();
  }
  
  protected ResourceController getSelectedCalledBlockedSynchronizationTimeSeries() throws IOException {
    return controller.getSelectedBlockedCalledTimeSeries();
  }
  
  /**
   * Same enablement rule as the plain blocked time series, applied to the called variant.
   */
  protected Boolean getSelectedCalledBlockedSynchronizationTimeSeriesEnabled() throws IOException {
    return isAnySelected() && controller.hasHeartBeat();
  }
  
  /**
   * Hands SnapshotUtils a callback instead of calling the controller directly. The controller's
   * createSnapshot runs, always with TOTAL inclusion, only when SnapshotUtils invokes create and
   * passes in its progress reporter.
   */
  protected void createSnapshot() throws IOException {
    SnapshotUtils.createSnapshot(new SnapshotUtils.SnapshotCreator() {
      
      /** 
       * {@inheritDoc}
       */
      @Override
      public void create(ProgressReporter snapshotProgressReporter) throws IOException {
        controller.createSnapshot(IncludeType.TOTAL, snapshotProgressReporter);
      }
    }); 
  }
  
  /**
   * Method filtering and inlining each take their filters from a separate FilteringUtils helper;
   * null means no usable filter, and the action returns null.
   */
  protected ResourceController filterByMethod() throws IOException {
    MethodFilter[] filter = FilteringUtils.getFiltersForMethodFiltering(widget);
    
    if (filter != null) {
      return controller.filterByMethod(filter);
    }
    
    return null;
  }
  
  protected ResourceController addFilterInliner() throws IOException {
    MethodFilter[] filter = FilteringUtils.getFiltersForInlining(widget);
    
    if (filter != null) {
      return controller.addFilterInliner(filter);
    }
    
    return null;
  }
  
  /**
   * Needs no filters; it asks the controller to drop the inlining it holds.
   */
  protected ResourceController removeInlining() throws IOException {
    return controller.removeInlining();
  }
  
  /**
   * The blocking-side thread statistics mirror the blocked ones; the uncalled forms take no
   * argument.
   */
  protected ResourceController getSelectedBlockingThreadIdStatistic() throws IOException {
    return controller.getSelectedBlockingThreadIdStatistic();
  }

  protected ResourceController getSelectedBlockingThreadNameStatistic() throws IOException {
    return controller.getSelectedBlockingThreadNameStatistic();
  }

  /**
   * The called blocking statistics fix TOTAL inclusion, like their blocked counterparts.
   */
  protected ResourceController getSelectedBlockingCalledThreadIdStatistic() throws IOException {
    return controller.getSelectedBlockingCalledThreadIdStatistic(IncludeType.TOTAL);
  }

  protected ResourceController getSelectedBlockingCalledThreadNameStatistic() throws IOException {
    return controller.getSelectedBlockingCalledThreadNameStatistic(IncludeType.TOTAL);
  }

  protected ResourceController getSelectedBlockingCallingMethodTree() throws IOException {
    return controller.getSelectedBlockingCallingMethodTree(IncludeType.TOTAL);
  }

  /**
   * Blocking event statistic, paired with getSelectedBlockedEventStatistic and likewise taking no
   * inclusion type.
   */
  protected ResourceController getSelectedBlockingEventStatistic() throws IOException {
    return controller.getSelectedBlockingEventStatistic();
  }
}
