/*
 * Supplies the actions of the calling-side network views. Each protected method asks the stored
 * CallingNetworkController for a derived ResourceController, a filtered or inlined variant, or a
 * snapshot, and passes the result back. setWidget must run first, because it is the only place the
 * controller field is assigned; before that, every method fails with a NullPointerException. All
 * selection getters and createSnapshot pass IncludeType.TOTAL. The widgets in this package start
 * from GROUP_DEFAULT_CALLING and add or remove single actions around it.
 */
package com.sap.jvm.profiling.ui.workbench.widgets.net;

import com.sap.jvm.profiling.controller.ResourceController;
import com.sap.jvm.profiling.controller.model.IncludeType;
import com.sap.jvm.profiling.controller.model.net.CallingNetworkController;
import com.sap.jvm.profiling.resource.ProgressReporter;
import com.sap.jvm.profiling.snapshot.filter.MethodFilter;
import com.sap.jvm.profiling.ui.workbench.widgets.typed.ActionProvider;
import com.sap.jvm.profiling.ui.workbench.widgets.typed.FilteringUtils;
import com.sap.jvm.profiling.ui.workbench.widgets.typed.ResourceControllerViewWidget;
import com.sap.jvm.profiling.ui.workbench.widgets.typed.SnapshotUtils;

import java.io.IOException;

public class CallingActionProvider extends ActionProvider {
	
	/**
	 * Built per provider instance from constants inherited from ActionProvider. It omits
	 * GET_SELECTED_CALLING_DETAILED_SOCKET_STATISTIC, which the host, open-socket and service
	 * widgets add on their own.
	 */
	public ActionSet GROUP_DEFAULT_CALLING = new ActionSet(
			GET_SELECTED_CALLING_SOCKET_STATISTIC,
			GET_SELECTED_CALLING_OPEN_SOCKET_STATISTIC,
			GET_SELECTED_CALLING_SERVICE_STATISTIC,
			GET_SELECTED_CALLING_HOST_STATISTIC,
			GROUP_METHODS,
			GROUP_THREADS_CALLING,
			GROUP_ANNOTATIONS_CALLING,
			CREATE_SNAPSHOT);
	
	/**
	 * Stays null until setWidget runs. The wildcard type arguments suffice, since every result is
	 * cast to or returned as ResourceController.
	 */
	private CallingNetworkController<?, ?> controller;

	@Override
	public void setWidget(ResourceControllerViewWidget widget) {
		super.setWidget(widget);
		// The cast throws ClassCastException if the widget's controller is not a
		// CallingNetworkController, so this provider fits only widgets built on such a controller.
		this.controller = (CallingNetworkController <?, ?>) widget.getController();
	}
	
	/**
	 * Like the getters below it, this forwards to the controller's method of the same name with
	 * IncludeType.TOTAL and casts the result. A result that is not a ResourceController raises
	 * ClassCastException.
	 */
	protected ResourceController getSelectedCallingSocketStatistic() throws IOException {
		return (ResourceController) controller.getSelectedCallingSocketStatistic(IncludeType.TOTAL);
	}
	
	protected ResourceController getSelectedCallingOpenSocketStatistic() throws IOException {
		return (ResourceController) controller.getSelectedCallingOpenSocketStatistic(IncludeType.TOTAL);
	}
	
	protected ResourceController getSelectedCallingDetailedSocketStatistic() throws IOException {
		return (ResourceController) controller.getSelectedCallingDetailedSocketStatistic(IncludeType.TOTAL);
	}
	
	protected ResourceController getSelectedCallingServiceStatistic() throws IOException {
		return (ResourceController) controller.getSelectedCallingServiceStatistic(IncludeType.TOTAL);
	}
	
	protected ResourceController getSelectedCallingHostStatistic() throws IOException {
		return (ResourceController) controller.getSelectedCallingHostStatistic(IncludeType.TOTAL);
	}
	
	protected ResourceController getSelectedCallingThreadIdStatistic() throws IOException {
		return (ResourceController) controller.getSelectedCallingThreadIdStatistic(IncludeType.TOTAL);
	}
	
	protected ResourceController getSelectedCallingThreadNameStatistic() throws IOException {
		return (ResourceController) controller.getSelectedCallingThreadNameStatistic(IncludeType.TOTAL);
	}
	
	protected ResourceController getSelectedCallingThreadUserStatistic() throws IOException {
		// The five annotation getters differ only in the index passed: User 0, Session 1, Request
		// 2, Application 3, Tenant 5. None of them passes 4.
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
		// The anonymous creator reads the controller field when create is invoked, not when
		// createSnapshot is entered. It forwards the ProgressReporter it receives unchanged.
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
	
	protected ResourceController asCallingMethodStatisticByClass()
			throws IOException {
		// Unlike asCallingMethodStatistic and asCallingThreadNameStatistic, this conversion and
		// the next three return without a cast, so the controller's declared return type must
		// already fit ResourceController.
		return controller.asCallingMethodStatisticByClass();
	}
	
	protected ResourceController asCallingMethodStatisticByClassLoader()
			throws IOException {
		return controller.asCallingMethodStatisticByClassLoader();
	}
	
	protected ResourceController asCallingMethodStatisticByPackage()
			throws IOException {
		return controller.asCallingMethodStatisticByPackage();
	}
	
	protected ResourceController asCallingMethodStatisticByPackageTree()
	    throws IOException {
		return controller.asCallingMethodStatisticByPackageTree();
	}
	
	protected ResourceController asCallingThreadIdStatistic()
			throws IOException {
		// Forwards to the controller's asThreadIdStatistic; asCallingThreadNameStatistic likewise
		// maps to asThreadNameStatistic.
		return controller.asThreadIdStatistic();
	}
	
	protected ResourceController asCallingThreadNameStatistic()
			throws IOException {
		return (ResourceController) controller.asThreadNameStatistic();
	}
	
	protected ResourceController filterByMethod() throws IOException {
		// Filters come from FilteringUtils for the current widget. A null result returns null
		// without touching the controller, so callers must handle a null ResourceController.
		MethodFilter[] filter = FilteringUtils.getFiltersForAllocationMethodFiltering(widget);
	    if (filter != null) {
	    	return controller.filterByMethod(filter);
	    } else {
	    	return null;
	    }
	}
	
	protected ResourceController addFilterInliner() throws IOException {
		MethodFilter[] filter = FilteringUtils.getFiltersForInlining(widget);
		// Same contract as filterByMethod: without inlining filters there is no controller call
		// and the method returns null.
		if (filter != null) {
			return controller.addFilterInliner(filter);
		} else {
	    	return null;
	    }
	}
	
	protected ResourceController removeInlining() throws IOException {
		// This method and the two JDK network inlining methods below forward directly, with no
		// cast and no null check of their own.
		return controller.removeInlining();
	}
	
	protected ResourceController addJdkNetworkInliner() throws IOException {
		return controller.addJdkNetworkInliner();
	}
	
	protected ResourceController removeJdkNetworkInlining() throws IOException {
		return controller.removeJdkNetworkInlining();
	}
}
