/*
 * Supplies the concrete actions for widgets that show called-performance data, turning each UI
 * action into a call on one shared CalledPerformanceController and casting the result to
 * ResourceController. The controller is taken from the widget in setWidget, so every other method
 * depends on that call having happened first. Most getters fix the include type to TOTAL, and SELF
 * is used only by the methods named Self. The annotation statistics differ only in the slot number
 * they pass. Filter-based methods first ask FilteringUtils for a MethodFilter array and return
 * null without touching the controller when none comes back. The ActionSet fields bundle actions
 * into groups that the widget classes add wholesale.
 */
package com.sap.jvm.profiling.ui.workbench.widgets.tbs;

import com.sap.jvm.profiling.controller.ResourceController;
import com.sap.jvm.profiling.controller.model.IncludeType;
import com.sap.jvm.profiling.controller.model.tbs.CalledPerformanceController;
import com.sap.jvm.profiling.controller.model.tbs.MethodParameterStatisticController;
import com.sap.jvm.profiling.resource.ProgressReporter;
import com.sap.jvm.profiling.snapshot.filter.MethodFilter;
import com.sap.jvm.profiling.ui.methodparameter.MethodParameterViewDialog;
import com.sap.jvm.profiling.ui.workbench.ProfilingWorkbenchPlugin;
import com.sap.jvm.profiling.ui.workbench.widgets.typed.ActionProvider;
import com.sap.jvm.profiling.ui.workbench.widgets.typed.FilteringUtils;
import com.sap.jvm.profiling.ui.workbench.widgets.typed.ResourceControllerViewWidget;
import com.sap.jvm.profiling.ui.workbench.widgets.typed.SnapshotUtils;

import java.io.IOException;

public class CalledActionProvider extends ActionProvider {

    /**
     * Nothing is set up here: the ActionSet fields are built by their initializers during
     * construction, and controller stays null until setWidget runs.
     */
    public CalledActionProvider() {
    }

	/**
	 * This group must be declared before GROUP_DEFAULT and GROUP_DEFAULT_CALLED because both embed
	 * it, and Java rejects a simple-name forward reference inside an instance field initializer.
	 */
	public ActionSet GROUP_GRAPHS = new ActionSet(GET_NATIVE_VS_NON_NATIVE_STATISTIC, GET_COMPILED_VS_INTERPRETED_STATISTIC, GET_DETAILED_COMPILED_VS_INTERPRETED_STATISTIC, GET_SELECTED_COMPILED_VS_INTERPRETED_STATISTIC, GET_SELECTED_DETAILED_COMPILED_VS_INTERPRETED_STATISTIC);
	/**
	 * Group for the non-called views; its thread, annotation and time-series entries are the plain
	 * ones rather than the called variants.
	 */
	public ActionSet GROUP_DEFAULT = new ActionSet(GROUP_METHODS, GROUP_THREADS, GROUP_ANNOTATIONS, GROUP_COMPONENTS_CALLED, CREATE_SNAPSHOT, GET_SELECTED_PERFORMANCE_TIME_SERIES, GROUP_GRAPHS);
	/**
	 * Same layout as GROUP_DEFAULT except that the thread, annotation and time-series entries are
	 * the called variants; the widgets below add it, except the two filter widgets, which use
	 * GROUP_DEFAULT_FILTER.
	 */
	public ActionSet GROUP_DEFAULT_CALLED = new ActionSet(GROUP_METHODS, GROUP_THREADS_CALLED, GROUP_ANNOTATIONS_CALLED, GROUP_COMPONENTS_CALLED, CREATE_SNAPSHOT, GET_SELECTED_CALLED_PERFORMANCE_TIME_SERIES, GROUP_GRAPHS);
	/**
	 * Reduced set for the filter views: only the filter-aware method group and snapshot creation.
	 */
	public ActionSet GROUP_DEFAULT_FILTER = new ActionSet(
            GROUP_METHODS_FOR_FILTER, 
            CREATE_SNAPSHOT
    );
	/**
	 * Assigned only in setWidget and null before that, so any action invoked earlier fails with a
	 * NullPointerException.
	 */
	private CalledPerformanceController<?,?> controller;

    @Override
    public void setWidget(ResourceControllerViewWidget widget) {
        super.setWidget(widget);
        // The cast throws ClassCastException when the widget's controller is not a
        // CalledPerformanceController, so this provider only works with widgets built on such
        // controllers.
        this.controller = (CalledPerformanceController<?,?>) widget.getController();
        
    }

    protected ResourceController getSelectedThreadIdStatistic() throws IOException {
        return (ResourceController) controller.getSelectedThreadIdStatistic(IncludeType.TOTAL);
    }
    protected ResourceController getSelectedCalledThreadIdStatistic() throws IOException {
        return (ResourceController) controller.getSelectedCalledThreadIdStatistic(IncludeType.TOTAL);
    }
    
    protected ResourceController getSelectedThreadNameStatistic() throws IOException {
        return (ResourceController) controller.getSelectedThreadNameStatistic(IncludeType.TOTAL);
    }
    protected ResourceController getSelectedCalledThreadNameStatistic() throws IOException {
        return (ResourceController) controller.getSelectedCalledThreadNameStatistic(IncludeType.TOTAL);
    }
    /**
     * The annotation statistics differ only by slot: this User pair passes 0, Session 1, Request
     * 2, Application 3 and Tenant 5. Each slot has a plain form and a Called form, and the two
     * methods of one name must keep the same slot.
     */
    protected ResourceController getSelectedThreadUserStatistic() throws IOException {
        return (ResourceController) controller.getSelectedThreadAnnotationStatistic(0, IncludeType.TOTAL);
    }
    
    protected ResourceController getSelectedCalledThreadUserStatistic() throws IOException {
        return (ResourceController) controller.getSelectedCalledThreadAnnotationStatistic(0, IncludeType.TOTAL);
    }
    protected ResourceController getSelectedThreadApplicationStatistic() throws IOException {
        return (ResourceController) controller.getSelectedThreadAnnotationStatistic(3, IncludeType.TOTAL);
    }
    protected ResourceController getSelectedCalledThreadApplicationStatistic() throws IOException {
        return (ResourceController) controller.getSelectedCalledThreadAnnotationStatistic(3, IncludeType.TOTAL);
    }
    

    protected ResourceController getSelectedCalledThreadTenantStatistic() throws IOException {
        return (ResourceController) controller.getSelectedCalledThreadAnnotationStatistic(5, IncludeType.TOTAL);
    }

    protected ResourceController getSelectedThreadTenantStatistic() throws IOException {
        return (ResourceController) controller.getSelectedThreadAnnotationStatistic(5, IncludeType.TOTAL);
    }
    
    protected ResourceController getSelectedThreadRequestStatistic() throws IOException {
        return (ResourceController) controller.getSelectedThreadAnnotationStatistic(2, IncludeType.TOTAL);
    }

    protected ResourceController getSelectedCalledThreadRequestStatistic() throws IOException {
        return (ResourceController) controller.getSelectedCalledThreadAnnotationStatistic(2, IncludeType.TOTAL);
    }
    
    protected ResourceController getSelectedThreadSessionStatistic() throws IOException {
        return (ResourceController) controller.getSelectedThreadAnnotationStatistic(1, IncludeType.TOTAL);
    }

    protected ResourceController getSelectedCalledThreadSessionStatistic() throws IOException {
        return (ResourceController) controller.getSelectedCalledThreadAnnotationStatistic(1, IncludeType.TOTAL);
    }

    protected ResourceController getSelectedCalledMethodStatistic() throws IOException {
        return (ResourceController) controller.getSelectedCalledMethodStatistic(IncludeType.TOTAL);
    }
    
    protected ResourceController getSelectedCallingMethodStatistic() throws IOException {
        return (ResourceController) controller.getSelectedCallingMethodStatistic(IncludeType.TOTAL);
    }

    protected ResourceController getSelectedCalledMethodTree() throws IOException {
        return (ResourceController) controller.getSelectedCalledMethodTree(IncludeType.TOTAL);
    }

    /**
     * This is the SELF variant of the called tree. getSelectedCalledMethodTree and
     * getSelectedCalledMethodTreeTotal both request TOTAL, so those two make the same controller
     * call.
     */
    protected ResourceController getSelectedCalledMethodTreeSelf() throws IOException {
        return (ResourceController) controller.getSelectedCalledMethodTree(IncludeType.SELF);
    }

    protected ResourceController getSelectedCalledMethodTreeTotal() throws IOException {
        return (ResourceController) controller.getSelectedCalledMethodTree(IncludeType.TOTAL);
    }


    protected ResourceController getSelectedCallingMethodTree() throws IOException {
        return (ResourceController) controller.getSelectedCallingMethodTree(IncludeType.TOTAL);
    }

    /**
     * Same SELF/TOTAL split as the called tree, applied to the calling direction.
     */
    protected ResourceController getSelectedCallingMethodTreeSelf() throws IOException {
        return (ResourceController) controller.getSelectedCallingMethodTree(IncludeType.SELF);
    }

    protected ResourceController getSelectedCallingMethodTreeTotal() throws IOException {
        return (ResourceController) controller.getSelectedCallingMethodTree(IncludeType.TOTAL);
    }

    /**
     * Builds a statistic from the filters chosen for combining. If FilteringUtils yields null, the
     * controller is not asked and null is returned, so callers must handle a null result.
     */
    protected ResourceController getSelectedCalledFilterStatistic() throws IOException {
        MethodFilter[] filter = FilteringUtils.getFiltersForCombining(this.widget);
        if (filter != null) {
            return (ResourceController) controller.getSelectedCalledFilterStatistic(filter, IncludeType.TOTAL);
        }
        return null;
    }
    
    /**
     * Tree counterpart of getSelectedCalledFilterStatistic, with the same null rule.
     */
    protected ResourceController getSelectedCalledFilterTree() throws IOException {
        MethodFilter[] filter = FilteringUtils.getFiltersForCombining(this.widget);
        if (filter != null) {
            return (ResourceController) controller.getSelectedCalledFilterTree(filter, IncludeType.TOTAL);
        }
        return null;
    }

    protected ResourceController getSelectedMethodParameterStatistic() throws IOException {
        return (ResourceController) controller.getSelectedMethodParameterStatistic(IncludeType.TOTAL);
    }

    protected ResourceController getSelectedParameterValueStatistic() throws IOException {
        return (ResourceController) controller.getSelectedParameterValueStatistic(IncludeType.TOTAL);
    }

    protected ResourceController getSelectedMethodInvocationStatistic() throws IOException {
        return (ResourceController) controller.getSelectedMethodInvocationStatistic(IncludeType.TOTAL);
    }

    /**
     * SnapshotUtils decides when create runs and which ProgressReporter it receives; this method
     * only hands over the callback, so no snapshot work happens until SnapshotUtils invokes it.
     */
    protected void createSnapshot() throws IOException {
        SnapshotUtils.createSnapshot(new SnapshotUtils.SnapshotCreator() {
            // The controller field is read through the enclosing instance when create runs, not
            // when the callback is built.
            public void create(ProgressReporter progress) throws IOException {
                controller.createSnapshot(IncludeType.TOTAL, progress);
            }
        });
    }
    
    /**
     * Same as createSnapshot but passes SELF instead of TOTAL.
     */
    protected void createSnapshotSelf() throws IOException {
        SnapshotUtils.createSnapshot(new SnapshotUtils.SnapshotCreator() {
            public void create(ProgressReporter progress) throws IOException {
                controller.createSnapshot(IncludeType.SELF, progress);
            }
        });
    }

    /**
     * Makes the same TOTAL call as createSnapshot, so the two methods issue identical snapshot
     * requests.
     */
    protected void createSnapshotTotal() throws IOException {
        SnapshotUtils.createSnapshot(new SnapshotUtils.SnapshotCreator() {
            public void create(ProgressReporter progress) throws IOException {
                controller.createSnapshot(IncludeType.TOTAL, progress);
            }
        });
    }

    /**
     * The as... methods re-express the current data in another grouping by delegating without
     * arguments; unlike the getters, they take no include type.
     */
    protected ResourceController asCalledMethodStatistic() throws IOException {
        return (ResourceController) this.controller.asCalledMethodStatistic();
    }

    protected ResourceController asCalledMethodStatisticByClass() throws IOException {
        return (ResourceController) this.controller.asCalledMethodStatisticByClass();
    }

    protected ResourceController asCalledMethodStatisticByClassLoader() throws IOException {
        return (ResourceController) this.controller.asCalledMethodStatisticByClassLoader();
    }

    protected ResourceController asCalledMethodStatisticByPackage() throws IOException {
        return (ResourceController) this.controller.asCalledMethodStatisticByPackage();
    }

    protected ResourceController asCalledMethodStatisticByPackageTree() throws IOException {
        return (ResourceController) this.controller.asCalledMethodStatisticByPackageTree();
    }
    
    protected ResourceController asThreadIdStatistic() throws IOException {
        return (ResourceController) this.controller.asThreadIdStatistic();
    }
    
    protected ResourceController asCalledThreadIdStatistic() throws IOException {
        return (ResourceController) this.controller.asCalledThreadIdStatistic();
    }
    
    protected ResourceController asThreadNameStatistic() throws IOException {
        return (ResourceController) this.controller.asThreadNameStatistic();
    }
    
    protected ResourceController asCalledThreadNameStatistic() throws IOException {
        return (ResourceController) this.controller.asCalledThreadNameStatistic();
    }

    /**
     * Uses the widget's allocation-method filter selection, not the combining one, and returns
     * null without a controller call when no filters are obtained. The controller result is
     * returned without a cast.
     */
    protected ResourceController filterByMethod() throws IOException {
        MethodFilter[] filter = FilteringUtils.getFiltersForAllocationMethodFiltering(this.widget);
        if (filter != null) {
            return this.controller.filterByMethod(filter);
        } else {
            return null;
        }
    }

    /**
     * Same pattern with the inlining filter selection; removeInlining below needs no filters and
     * always reaches the controller.
     */
    protected ResourceController addFilterInliner() throws IOException {
        MethodFilter[] filter = FilteringUtils.getFiltersForInlining(this.widget);
        if (filter != null) {
            return this.controller.addFilterInliner(filter);
        } else {
            return null;
        }
    }

    protected ResourceController removeInlining() throws IOException {
        return this.controller.removeInlining();
    }

    /**
     * Casts the same controller to MethodParameterStatisticController, so it throws
     * ClassCastException unless the widget's controller also implements that type. The dialog
     * opens read-only on the workbench shell, showing the controller's requested parameter.
     */
    protected void showParameterDefinition() {
    	MethodParameterViewDialog.openReadOnlyDialog(ProfilingWorkbenchPlugin.getShell(), ((MethodParameterStatisticController)controller).getRequestedMethodParameter());
    }

    /**
     * Passes false here and true in the Selected variant below; the compiled-vs-interpreted
     * getters further down use the same false/true pairing.
     */
    protected ResourceController getNativeVsNonNativeStatistic() throws IOException {
    	return (ResourceController) this.controller.getNativeVsNonNativeController(false);
    }

    protected ResourceController getSelectedNativeVsNonNativeStatistic() throws IOException {
    	return (ResourceController)this.controller.getNativeVsNonNativeController(true);
    }

    /**
     * These four methods repeat getSelectedCalledMethodTreeSelf/Total and
     * getSelectedCallingMethodTreeSelf/Total with the name parts reordered, and each pair makes
     * identical controller calls.
     */
    protected ResourceController getSelectedSelfCalledMethodTree() throws IOException {
        return (ResourceController) controller.getSelectedCalledMethodTree(IncludeType.SELF);
    }

    protected ResourceController getSelectedTotalCalledMethodTree() throws IOException {
        return (ResourceController) controller.getSelectedCalledMethodTree(IncludeType.TOTAL);
    }

    protected ResourceController getSelectedSelfCallingMethodTree() throws IOException {
        return (ResourceController) controller.getSelectedCallingMethodTree(IncludeType.SELF);
    }

    protected ResourceController getSelectedTotalCallingMethodTree() throws IOException {
        return (ResourceController) controller.getSelectedCallingMethodTree(IncludeType.TOTAL);
    }

    /**
     * Plain and detailed compiled-vs-interpreted getters call different controller methods but
     * share the boolean convention: false here, true for Selected.
     */
    protected ResourceController getCompiledVsInterpretedStatistic() throws IOException {
        return (ResourceController) this.controller.getCompiledVsInterpretedController(false);
    }

    protected ResourceController getSelectedCompiledVsInterpretedStatistic() throws IOException {
        return (ResourceController) this.controller.getCompiledVsInterpretedController(true);
    }

    protected ResourceController getDetailedCompiledVsInterpretedStatistic() throws IOException {
        return (ResourceController) this.controller.getDetailedCompiledVsInterpretedController(false);
    }

    protected ResourceController getSelectedDetailedCompiledVsInterpretedStatistic() throws IOException {
        return (ResourceController) this.controller.getDetailedCompiledVsInterpretedController(true);
    }

    /**
     * Both time-series getters fix the include type to TOTAL; the called and plain forms use
     * different controller methods.
     */
    protected ResourceController<?> getSelectedCalledPerformanceTimeSeries() throws IOException {
        return (ResourceController<?>) this.controller.getSelectedCalledTimeSeriesController(IncludeType.TOTAL);
    }

    /**
     * Returns true only when something is selected and the controller has a heartbeat. Because &&
     * short-circuits, hasHeartBeat is not called when nothing is selected, and the boolean result
     * is autoboxed to Boolean.
     */
    protected Boolean getSelectedCalledPerformanceTimeSeriesEnabled() throws IOException {
        return isAnySelected() && controller.hasHeartBeat();
    }

    protected ResourceController<?> getSelectedPerformanceTimeSeries() throws IOException {
        return (ResourceController<?>) this.controller.getSelectedTimeSeriesController(IncludeType.TOTAL);
    }

    /**
     * Same condition as the called variant, so both time-series actions enable and disable
     * together.
     */
    protected Boolean getSelectedPerformanceTimeSeriesEnabled() throws IOException {
        return isAnySelected() && controller.hasHeartBeat();
    }

}
