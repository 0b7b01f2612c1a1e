/*
 * Supplies the action handlers for IO views whose controller is a CallingIOController. setWidget
 * binds that controller, and nearly every protected method then forwards to one controller call
 * and returns the resulting ResourceController, or null where no filter came back. Queries on the
 * selected entry all pass IncludeType.TOTAL, and the five thread-annotation queries differ only in
 * the integer they pass. GROUP_DEFAULT_CALLING bundles the actions that every calling-side widget
 * adds first.
 */
package com.sap.jvm.profiling.ui.workbench.widgets.io;

import com.sap.jvm.profiling.controller.ResourceController;
import com.sap.jvm.profiling.controller.model.IncludeType;
import com.sap.jvm.profiling.controller.model.io.CallingIOController;
import com.sap.jvm.profiling.resource.ProgressReporter;
import com.sap.jvm.profiling.snapshot.filter.MethodFilter;
import com.sap.jvm.profiling.ui.workbench.widgets.typed.ActionProvider;
import com.sap.jvm.profiling.ui.workbench.widgets.typed.FilteringUtils;
import com.sap.jvm.profiling.ui.workbench.widgets.typed.ResourceControllerViewWidget;
import com.sap.jvm.profiling.ui.workbench.widgets.typed.SnapshotUtils;

import java.io.IOException;

public class CallingActionProvider extends ActionProvider {
	
	/**
	 * Shared starting set for the calling-side widgets, each of which adds it first and then adds
	 * or removes single actions; as a non-final instance field, each provider instance builds its
	 * own set.
	 */
	public ActionSet GROUP_DEFAULT_CALLING = new ActionSet(
			GET_SELECTED_CALLING_FILE_STATISTIC,
			GET_SELECTED_CALLING_OPEN_FILE_STATISTIC,
			GROUP_METHODS,
			GROUP_THREADS_CALLING,
			GROUP_ANNOTATIONS_CALLING,
			CREATE_SNAPSHOT
	);
	
	/**
	 * Assigned only in setWidget and null until then, so any method below that reaches the
	 * controller needs setWidget to have run first or throws NullPointerException.
	 */
	private CallingIOController<?,?> controller;
	
	@Override 
	public void setWidget(ResourceControllerViewWidget widget) {
		super.setWidget(widget);
		// The cast throws ClassCastException when the widget's controller is not a
		// CallingIOController, so this provider only fits widgets built on such controllers.
		controller = (CallingIOController<?,?>)widget.getController();
	}
	
	protected ResourceController getSelectedCallingFileStatistic() throws IOException {
		// Every getSelected query fixes IncludeType.TOTAL; the cast narrows whatever the
		// controller returns to ResourceController and fails at run time if the result is not one.
		return (ResourceController) controller.getSelectedCallingFileStatistic(IncludeType.TOTAL);
	}
	
	protected ResourceController getSelectedCallingOpenFileStatistic() throws IOException {
		return (ResourceController) controller.getSelectedCallingOpenFileStatistic(IncludeType.TOTAL);
	}
	
	protected ResourceController getSelectedCallingDetailedFileStatistic() throws IOException {
		return (ResourceController) controller.getSelectedCallingDetailedFileStatistic(IncludeType.TOTAL);
	}
	
	protected ResourceController getSelectedCallingThreadIdStatistic() throws IOException {
		return (ResourceController) controller.getSelectedCallingThreadIdStatistic(IncludeType.TOTAL);
	}
	
	protected ResourceController getSelectedCallingThreadNameStatistic() throws IOException {
		return (ResourceController) controller.getSelectedCallingThreadNameStatistic(IncludeType.TOTAL);
	}
	
	protected ResourceController getSelectedCallingThreadUserStatistic() throws IOException {
		// The five thread-annotation queries call the same controller method and differ only in
		// the first argument: 0 here, then 3, 5, 2 and 1 below.
		return (ResourceController) controller.getSelectedCallingThreadAnnotationStatistic(0, IncludeType.TOTAL);
	}
	
	protected ResourceController getSelectedCallingThreadApplicationStatistic() throws IOException {
		return (ResourceController) controller.getSelectedCallingThreadAnnotationStatistic(3, IncludeType.TOTAL);
	}
	
	protected ResourceController getSelectedCallingThreadTenantStatistic() throws IOException {
		return (ResourceController) controller.getSelectedCallingThreadAnnotationStatistic(5, IncludeType.TOTAL);
	}

	protected ResourceController getSelectedCallingThreadRequestStatistic() throws IOException {
		return (ResourceController) controller.getSelectedCallingThreadAnnotationStatistic(2, IncludeType.TOTAL);
	}
	
	protected ResourceController getSelectedCallingThreadSessionStatistic() throws IOException {
		return (ResourceController) controller.getSelectedCallingThreadAnnotationStatistic(1, IncludeType.TOTAL);
	}

	protected ResourceController getSelectedCalledMethodStatistic() throws IOException {
		return (ResourceController) controller.getSelectedCalledMethodStatistic(IncludeType.TOTAL);
	}
	
	protected ResourceController getSelectedCalledMethodTree() throws IOException {
		return (ResourceController) controller.getSelectedCalledMethodTree(IncludeType.TOTAL);
	}	
	
	protected ResourceController getSelectedCallingMethodStatistic() throws IOException {
		return (ResourceController) controller.getSelectedCallingMethodStatistic(IncludeType.TOTAL);
	}
	
	protected ResourceController getSelectedCallingMethodTree() throws IOException {
		return (ResourceController) controller.getSelectedCallingMethodTree(IncludeType.TOTAL);
	}

	protected void createSnapshot() throws IOException {
		// The controller call needs a ProgressReporter, which only arrives as the argument of
		// create, so the call is wrapped in a SnapshotCreator that is passed to SnapshotUtils.
		SnapshotUtils.createSnapshot(new SnapshotUtils.SnapshotCreator() {
			@Override
			public void create(ProgressReporter reporter) throws IOException {
				controller.createSnapshot(IncludeType.TOTAL, reporter);
			}
		});
	}
	
	protected ResourceController asCallingMethodStatistic() throws IOException {
		return (ResourceController) controller.asCallingMethodStatistic();
	}
	
	protected ResourceController asCallingMethodStatisticByClass() throws IOException {
		return controller.asCallingMethodStatisticByClass();
	}
	
	protected ResourceController asCallingMethodStatisticByClassLoader() throws IOException {
		return controller.asCallingMethodStatisticByClassLoader();
	}
	
	protected ResourceController asCallingMethodStatisticByPackage() throws IOException {
		return controller.asCallingMethodStatisticByPackage();
	}
	
	protected ResourceController asCallingMethodStatisticByPackageTree() throws IOException {
		return controller.asCallingMethodStatisticByPackageTree();
	}
	
	protected ResourceController asCallingThreadIdStatistic() throws IOException {
		// Calls the controller's asThreadIdStatistic, whose name has no Calling prefix, and
		// returns its result without a cast.
		return controller.asThreadIdStatistic();
	}
	
	protected ResourceController asCallingThreadNameStatistic() throws IOException {
		return (ResourceController) controller.asThreadNameStatistic();
	}
	
	protected ResourceController filterByMethod() throws IOException {
		// The filters are built from the widget; on a null array the controller is left untouched
		// and null is returned, so callers must accept a null result.
		MethodFilter[] filter=FilteringUtils.getFiltersForAllocationMethodFiltering(widget);
		if(filter != null)
		{
			return controller.filterByMethod(filter);
		}
		return null;
	}
	
	protected ResourceController addFilterInliner() throws IOException {
		// Same null rule as filterByMethod, but the filters come from getFiltersForInlining and go
		// to addFilterInliner.
		MethodFilter[] filter=FilteringUtils.getFiltersForInlining(widget);
		if(filter != null)
		{
			return controller.addFilterInliner(filter);
		}
		return null;
	}

	protected ResourceController removeInlining() throws IOException {
		// The inlining and JDK IO inlining handlers take no selection or arguments and forward
		// straight to the controller.
		return controller.removeInlining();
	}
	
	protected ResourceController addJdkIoInliner() throws IOException {
		return controller.addJdkIoInliner();
	}	
	
	protected ResourceController removeJdkIoInlining() throws IOException {
		return controller.removeJdkIoInlining();
	}

}
