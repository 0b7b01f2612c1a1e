/*
 * Turns the selection in a called-side method parameter view into follow-up views and commands.
 * setWidget must run first: it stores the widget's controller, and every method after it delegates
 * to that controller, so before then they fail with a NullPointerException. Each widget in this
 * package that uses this type builds its own instance and adds GROUP_DEFAULT or single actions
 * from it.
 */
package com.sap.jvm.profiling.ui.workbench.widgets.mpt;

import com.sap.jvm.profiling.controller.ResourceController;
import com.sap.jvm.profiling.controller.model.IncludeType;
import com.sap.jvm.profiling.controller.model.mpt.CalledMethodParameterController;
import com.sap.jvm.profiling.controller.model.mpt.MethodParameterStatisticController;
import com.sap.jvm.profiling.resource.ProgressReporter;
import com.sap.jvm.profiling.ui.methodparameter.MethodParameterViewDialog;
import com.sap.jvm.profiling.ui.workbench.ProfilingWorkbenchPlugin;
import com.sap.jvm.profiling.ui.workbench.widgets.typed.ActionProvider;
import com.sap.jvm.profiling.ui.workbench.widgets.typed.ResourceControllerViewWidget;
import com.sap.jvm.profiling.ui.workbench.widgets.typed.SnapshotUtils;

import java.io.IOException;

/**
 * Provides workbench command actions for method parameter pages.
 */
public final class CalledActionProvider extends ActionProvider {

	/**
	 * Bundles the thread and annotation groups with the time series and snapshot actions, so that
	 * widgets can add them as one unit after their own actions.
	 */
	public ActionSet GROUP_DEFAULT = new ActionSet(GROUP_THREADS, GROUP_ANNOTATIONS,
			GET_SELECTED_MPT_TIME_SERIES, CREATE_SNAPSHOT);

	/**
	 * Set only in setWidget, and read when an action runs rather than when it is created.
	 */
	private CalledMethodParameterController<?, ?> controller;

	public CalledActionProvider() {
		super();
	}

	@Override
	public void setWidget(ResourceControllerViewWidget widget) {
		super.setWidget(widget);
		// The cast throws ClassCastException unless the widget's controller is a
		// CalledMethodParameterController.
		this.controller = (CalledMethodParameterController<?, ?>)widget.getController();
	}

	protected ResourceController getSelectedThreadIdStatistic() throws IOException {
		return this.controller.getSelectedThreadIdStatistic();
	}

	protected ResourceController getSelectedThreadNameStatistic() throws IOException {
		return this.controller.getSelectedThreadNameStatistic();
	}

	// Annotation slots: 0 user, 1 session, 2 request, 3 application, 5 tenant.
	protected ResourceController getSelectedThreadUserStatistic() throws IOException {
		return this.controller.getSelectedThreadAnnotationStatistic(0);
	}

	protected ResourceController getSelectedThreadApplicationStatistic() throws IOException {
		return this.controller.getSelectedThreadAnnotationStatistic(3);
	}

	protected ResourceController getSelectedThreadTenantStatistic() throws IOException {
		return this.controller.getSelectedThreadAnnotationStatistic(5);
	}

	protected ResourceController getSelectedThreadRequestStatistic() throws IOException {
		return this.controller.getSelectedThreadAnnotationStatistic(2);
	}

	protected ResourceController getSelectedThreadSessionStatistic() throws IOException {
		return this.controller.getSelectedThreadAnnotationStatistic(1);
	}

	protected ResourceController getSelectedCallingMethodTree() throws IOException {
		return this.controller.getSelectedCallingMethodTree();
	}

	protected ResourceController getSelectedMethodParameterStatistic() throws IOException {
		return this.controller.getSelectedMethodParameterStatistic();
	}

	protected ResourceController getSelectedParameterValueStatistic() throws IOException {
		return this.controller.getSelectedParameterValueStatistic();
	}

	protected ResourceController getSelectedMethodInvocationStatistic() throws IOException {
		return this.controller.getSelectedInvocationStatistic();
	}

	protected ResourceController getSelectedMptTimeSeries() throws IOException {
		return this.controller.getSelectedTimeSeries();
	}

	/**
	 * Enabled only when something is selected and the controller has a heartbeat; the &&
	 * short-circuits, so hasHeartBeat is not queried when nothing is selected.
	 */
	protected Boolean getSelectedMptTimeSeriesEnabled() throws IOException {
		return isAnySelected() && this.controller.hasHeartBeat();
	}

	protected void createSnapshot() throws IOException {
		// SnapshotUtils supplies the reporter. The anonymous creator reads the controller field at
		// the time create runs and always requests IncludeType.TOTAL.
		SnapshotUtils.createSnapshot(new SnapshotUtils.SnapshotCreator() {	
			@Override
			public void create(ProgressReporter reporter) throws IOException {
				controller.createSnapshot(IncludeType.TOTAL, reporter);
			}	
		});
	}

	protected ResourceController asThreadIdStatistic() throws IOException {
		return this.controller.asThreadIdStatistic();
	}

	protected ResourceController asThreadNameStatistic() throws IOException {
		return this.controller.asThreadNameStatistic();
	}

	/**
	 * Works only when the widget's controller is a MethodParameterStatisticController; any other
	 * controller makes the cast throw ClassCastException. The dialog opens read-only on the
	 * workbench shell.
	 */
	protected void showParameterDefinition() {
		MethodParameterViewDialog.openReadOnlyDialog(ProfilingWorkbenchPlugin.getShell(), 
				((MethodParameterStatisticController)controller).getRequestedMethodParameter());
	}

}
