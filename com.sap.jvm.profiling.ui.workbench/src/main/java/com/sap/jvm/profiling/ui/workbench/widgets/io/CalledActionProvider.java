/*
 * Supplies the actions of the called IO statistic widgets. Three action sets bundle inherited
 * action constants, and the protected methods behind those actions forward to the
 * CalledIOController taken from the widget. setWidget must run before any action method, because
 * it is the only place the controller field is set. The methods that read filters from the widget
 * return null when no filter array is obtained. The snapshot methods pass SnapshotUtils a creator
 * callback that receives a progress reporter.
 */
package com.sap.jvm.profiling.ui.workbench.widgets.io;

import com.sap.jvm.profiling.controller.ResourceController;
import com.sap.jvm.profiling.controller.model.IncludeType;
import com.sap.jvm.profiling.controller.model.io.CalledIOController;
import com.sap.jvm.profiling.resource.ProgressReporter;
import com.sap.jvm.profiling.snapshot.filter.MethodFilter;
import com.sap.jvm.profiling.ui.workbench.widgets.typed.ActionProvider;
import com.sap.jvm.profiling.ui.workbench.widgets.typed.FilteringUtils;
import com.sap.jvm.profiling.ui.workbench.widgets.typed.ResourceControllerViewWidget;
import com.sap.jvm.profiling.ui.workbench.widgets.typed.SnapshotUtils;

import java.io.IOException;

/**
 * Action provider for called IO-oriented {@link ResourceController}s.
 */
public final class CalledActionProvider extends ActionProvider {
	
	/**
	 * Default set for the plain views. It differs from the called set in its file statistic,
	 * thread, annotation and time series entries, while the method group, the called component
	 * group and snapshot creation are the same in both. Being an instance field, each provider
	 * gets its own set.
	 */
	public ActionSet GROUP_DEFAULT = new ActionSet(
        GET_SELECTED_FILE_STATISTIC,
        GET_SELECTED_OPEN_FILE_STATISTIC,
        GROUP_METHODS, 
        GROUP_THREADS,
        GROUP_ANNOTATIONS,
        GROUP_COMPONENTS_CALLED,
        CREATE_SNAPSHOT,
        GET_SELECTED_IO_TIME_SERIES
    );
	
	/**
	 * Default set for the called views. The method statistic widgets below add this set and then
	 * remove the entry that would switch to their own grouping.
	 */
	public ActionSet GROUP_DEFAULT_CALLED = new ActionSet(
        GET_SELECTED_CALLED_FILE_STATISTIC,
        GET_SELECTED_CALLED_OPEN_FILE_STATISTIC,
        GROUP_METHODS, 
        GROUP_THREADS_CALLED,
        GROUP_ANNOTATIONS_CALLED,
        GROUP_COMPONENTS_CALLED,
        CREATE_SNAPSHOT,
        GET_SELECTED_CALLED_IO_TIME_SERIES
    );
	
	/**
	 * Reduced set for the filter-based views: only the method group for filtering and snapshot
	 * creation.
	 */
	public ActionSet GROUP_DEFAULT_FILTER = new ActionSet(
        GROUP_METHODS_FOR_FILTER,
        CREATE_SNAPSHOT
    );
    
    // context
    private CalledIOController<?,?> controller;
    
    /**
     * {@inheritDoc}
     */
    @Override
    public void setWidget(ResourceControllerViewWidget widget) {
    	// The base class is given the widget first, and the filter methods below read the
    	// inherited widget field.
    	super.setWidget(widget);
        // Throws ClassCastException unless the widget's controller is a CalledIOController; every
        // other method uses this field.
        controller = (CalledIOController<?,?>)widget.getController();
    }
    
    // get fs statistics
    
    protected ResourceController getSelectedCalledFileStatistic() throws IOException {
        // The file statistic methods take no arguments and pass any IOException on to the caller.
        return controller.getSelectedCalledFileStatistic();
    }
    
    protected ResourceController getSelectedCalledOpenFileStatistic() throws IOException {
        return controller.getSelectedCalledOpenFileStatistic();
    }
    
    protected ResourceController getSelectedFileStatistic() throws IOException {
        return controller.getSelectedFileStatistic();
    }
    
    protected ResourceController getSelectedOpenFileStatistic() throws IOException {
        return controller.getSelectedOpenFileStatistic();
    }
    
    protected ResourceController getSelectedDetailedFileStatistic() throws IOException {
        return controller.getSelectedDetailedFileStatistic();
    }
    
    protected ResourceController getSelectedCalledDetailedFileStatistic() throws IOException {
        return controller.getSelectedCalledDetailedFileStatistic();
    }
    
    // get thread statistics
    
    protected ResourceController getSelectedThreadIdStatistic() throws IOException {
        // Thread statistics are always requested with IncludeType.TOTAL; no SELF variant exists
        // for thread views.
        return controller.getSelectedThreadIdStatistic(IncludeType.TOTAL);
    }
    
    protected ResourceController getSelectedCalledThreadIdStatistic() throws IOException {
        return controller.getSelectedCalledThreadIdStatistic(IncludeType.TOTAL);
    }
    
    protected ResourceController getSelectedThreadNameStatistic() throws IOException {
        return controller.getSelectedThreadNameStatistic(IncludeType.TOTAL);
    }
    
    protected ResourceController getSelectedCalledThreadNameStatistic() throws IOException {
        return controller.getSelectedCalledThreadNameStatistic(IncludeType.TOTAL);
    }
    
    protected ResourceController getSelectedThreadUserStatistic() throws IOException {
        // Annotation statistics take an index first. Each plain and called pair passes the same
        // index, with IncludeType.TOTAL in every case.
        return controller.getSelectedThreadAnnotationStatistic(0, IncludeType.TOTAL);
    }
    
    protected ResourceController getSelectedCalledThreadUserStatistic() throws IOException {
        return controller.getSelectedCalledThreadAnnotationStatistic(0, IncludeType.TOTAL);
    }
    
    protected ResourceController getSelectedThreadApplicationStatistic() throws IOException {
        return controller.getSelectedThreadAnnotationStatistic(3, IncludeType.TOTAL);
    }
    
    protected ResourceController getSelectedCalledThreadApplicationStatistic() throws IOException {
        return controller.getSelectedCalledThreadAnnotationStatistic(3, IncludeType.TOTAL);
    }
    
    protected ResourceController getSelectedThreadTenantStatistic() throws IOException {
        return controller.getSelectedThreadAnnotationStatistic(5, IncludeType.TOTAL);
    }
    
    protected ResourceController getSelectedCalledThreadTenantStatistic() throws IOException {
        return controller.getSelectedCalledThreadAnnotationStatistic(5, IncludeType.TOTAL);
    }
    
    protected ResourceController getSelectedThreadRequestStatistic() throws IOException {
        return controller.getSelectedThreadAnnotationStatistic(2, IncludeType.TOTAL);
    }
    
    protected ResourceController getSelectedCalledThreadRequestStatistic() throws IOException {
        return controller.getSelectedCalledThreadAnnotationStatistic(2, IncludeType.TOTAL);
    }
    
    protected ResourceController getSelectedThreadSessionStatistic() throws IOException {
        return controller.getSelectedThreadAnnotationStatistic(1, IncludeType.TOTAL);
    }
    
    protected ResourceController getSelectedCalledThreadSessionStatistic() throws IOException {
        return controller.getSelectedCalledThreadAnnotationStatistic(1, IncludeType.TOTAL);
    }
    
    // get method statistics
    
    protected ResourceController getSelectedCalledMethodStatistic() throws IOException {
        // Method statistics, like the thread ones, are only built with TOTAL.
        return controller.getSelectedCalledMethodStatistic(IncludeType.TOTAL);
    }
    
    protected ResourceController getSelectedCallingMethodStatistic() throws IOException {
        return controller.getSelectedCallingMethodStatistic(IncludeType.TOTAL);
    }
    
    protected ResourceController getSelectedCalledMethodTree() throws IOException {
        // This call is identical to getSelectedCalledMethodTreeTotal; only the Self variant passes
        // SELF. The calling trees follow the same pattern.
        return controller.getSelectedCalledMethodTree(IncludeType.TOTAL);
    }
    
    protected ResourceController getSelectedCalledMethodTreeSelf() throws IOException {
        return controller.getSelectedCalledMethodTree(IncludeType.SELF);
    }
    
    protected ResourceController getSelectedCalledMethodTreeTotal() throws IOException {
        return controller.getSelectedCalledMethodTree(IncludeType.TOTAL);
    }
    
    protected ResourceController getSelectedCallingMethodTree() throws IOException {
        return controller.getSelectedCallingMethodTree(IncludeType.TOTAL);
    }
    
    protected ResourceController getSelectedCallingMethodTreeSelf() throws IOException {
        return controller.getSelectedCallingMethodTree(IncludeType.SELF);
    }
    
    protected ResourceController getSelectedCallingMethodTreeTotal() throws IOException {
        return controller.getSelectedCallingMethodTree(IncludeType.TOTAL);
    }
    
    // get filter statistic
    
    protected ResourceController getSelectedCalledFilterStatistic() throws IOException {
        // Filters come from the widget's current state through the combining rule. If
        // FilteringUtils yields null, the controller is not called and null is returned.
        MethodFilter[] filter = FilteringUtils.getFiltersForCombining(widget);
        if (filter != null) {
            return controller.getSelectedCalledFilterStatistic(filter, IncludeType.TOTAL);
        }
        return null;
    }
    
    protected ResourceController getSelectedCalledFilterTree() throws IOException {
        // Same null rule as the filter statistic, but the result is built as a tree.
        MethodFilter[] methodFilters = FilteringUtils.getFiltersForCombining(widget);
        if (methodFilters != null) {
            return controller.getSelectedCalledFilterTree(methodFilters, IncludeType.TOTAL);
        }
        return null;
    }
    
    protected ResourceController getSelectedCalledIoTimeSeries() throws IOException {
        // Time series use TOTAL; whether the action is enabled is decided by the matching
        // ...Enabled method.
        return controller.getCalledTimeSeriesController(IncludeType.TOTAL);
    }
    
    protected Boolean getSelectedCalledIoTimeSeriesEnabled() throws IOException {
    	// Enabled only when something is selected and the controller has a heartbeat; because of
    	// short-circuit evaluation, hasHeartBeat is not called when nothing is selected.
    	return isAnySelected() && controller.hasHeartBeat();
    }

    protected ResourceController getSelectedIoTimeSeries() throws IOException {
        return controller.getTimeSeriesController(IncludeType.TOTAL);
    }
    
    protected Boolean getSelectedIoTimeSeriesEnabled() throws IOException {
        // Same rule as the called variant, checked against the same controller heartbeat.
        return isAnySelected() && controller.hasHeartBeat();
    }
    
    // create snapshot

    protected void createSnapshot() throws IOException {
        // SnapshotUtils supplies the ProgressReporter and calls create. The field controller is
        // read when create runs, so the controller set by the latest setWidget is used.
        SnapshotUtils.createSnapshot(new SnapshotUtils.SnapshotCreator() {
			public void create(ProgressReporter progess) throws IOException {
				controller.createSnapshot(IncludeType.TOTAL, progess);				
			}
		});
    }
    
    /**
     * Only this variant creates a SELF snapshot; createSnapshot and createSnapshotTotal make the
     * same TOTAL call.
     */
    protected void createSnapshotSelf() throws IOException {
    	SnapshotUtils.createSnapshot(new SnapshotUtils.SnapshotCreator() {
			public void create(ProgressReporter progess) throws IOException {
				controller.createSnapshot(IncludeType.SELF, progess);				
			}
		});     
    }
    
    protected void createSnapshotTotal() throws IOException {
        SnapshotUtils.createSnapshot(new SnapshotUtils.SnapshotCreator() {
			public void create(ProgressReporter progess) throws IOException {
				controller.createSnapshot(IncludeType.TOTAL, progess);				
			}
		});    
    }
    
    // switch class
    
    protected ResourceController asCalledMethodStatistic() throws IOException {
        // Each as... method forwards without arguments and returns whatever view the controller
        // builds for that grouping.
        return controller.asCalledMethodStatistic();
    }
    
    protected ResourceController asCalledMethodStatisticByClass() throws IOException {
        return controller.asCalledMethodStatisticByClass();
    }
    
    protected ResourceController asCalledMethodStatisticByClassLoader() throws IOException {
        return controller.asCalledMethodStatisticByClassLoader();
    }
    
    protected ResourceController asCalledMethodStatisticByPackage() throws IOException {
        return controller.asCalledMethodStatisticByPackage();
    }
    
    protected ResourceController asCalledMethodStatisticByPackageTree() throws IOException {
        return controller.asCalledMethodStatisticByPackageTree();
    }
    
    protected ResourceController asThreadIdStatistic() throws IOException {
        // The thread id and thread name switches come in plain and called forms, each going to a
        // separate controller method.
        return controller.asThreadIdStatistic();
    }
    
    protected ResourceController asCalledThreadIdStatistic() throws IOException {
        return controller.asCalledThreadIdStatistic();
    }
    
    protected ResourceController asThreadNameStatistic() throws IOException {
        return controller.asThreadNameStatistic();
    }
    
    protected ResourceController asCalledThreadNameStatistic() throws IOException {
        return controller.asCalledThreadNameStatistic();
    }
    
    // filtering and inlining
    
    protected ResourceController filterByMethod() throws IOException  {
        // Uses the allocation-method filter source of FilteringUtils rather than the combining
        // one; a null filter array gives null.
        MethodFilter[] filter = FilteringUtils.getFiltersForAllocationMethodFiltering(widget);
        if (filter != null) {
            return controller.filterByMethod(filter);
        }
        return null;
    }
    
    protected ResourceController addFilterInliner() throws IOException {
        // Inlining filters come from a third FilteringUtils source, and again null yields null
        // without calling the controller.
        MethodFilter[] filter = FilteringUtils.getFiltersForInlining(widget);
        if (filter != null) {
            return controller.addFilterInliner(filter);
        }
        return null;
    }
    
    protected ResourceController removeInlining() throws IOException {
        // Removing inlining and adding or removing the JDK IO inliner need no filters and forward
        // directly.
        return controller.removeInlining();
    }
    
    protected ResourceController addJdkIoInliner() throws IOException {
        return controller.addJdkIoInliner();
    }
    
    protected ResourceController removeJdkIoInlining() throws IOException {
        return controller.removeJdkIoInlining();
    }
    
    // self and total called/calling method trees
    
    protected ResourceController getSelectedSelfCalledMethodTree() throws IOException {
        // These four repeat the Self and Total tree calls above under other names, and both sets
        // of names reach the same controller calls.
        return controller.getSelectedCalledMethodTree(IncludeType.SELF);
    }
    
    protected ResourceController getSelectedTotalCalledMethodTree() throws IOException {
        return controller.getSelectedCalledMethodTree(IncludeType.TOTAL);
    }
    
    protected ResourceController getSelectedSelfCallingMethodTree() throws IOException {
        return controller.getSelectedCallingMethodTree(IncludeType.SELF);
    }
    
    protected ResourceController getSelectedTotalCallingMethodTree() throws IOException {
        return controller.getSelectedCallingMethodTree(IncludeType.TOTAL);
    }
}
