/*
 * Supplies the action sets and operations behind calling-direction profiling views. setWidget must
 * run before any operation, since it stores the widget's controller cast to
 * CallingPerformanceController; until then that field is null. Each operation forwards to that
 * controller and returns the ResourceController it yields, with every selection query passing
 * IncludeType.TOTAL. The two filtering operations first ask FilteringUtils for filters from the
 * widget and return null when it gives none, and snapshot creation runs through SnapshotUtils,
 * which supplies the progress reporter.
 */
package com.sap.jvm.profiling.ui.workbench.widgets.tbs;

import com.sap.jvm.profiling.controller.ResourceController;
import com.sap.jvm.profiling.controller.model.IncludeType;
import com.sap.jvm.profiling.controller.model.tbs.CallingPerformanceController;
import com.sap.jvm.profiling.resource.ProgressReporter;
import com.sap.jvm.profiling.snapshot.filter.MethodFilter;
import com.sap.jvm.profiling.ui.workbench.widgets.typed.ActionProvider;
import com.sap.jvm.profiling.ui.workbench.widgets.typed.FilteringUtils;
import com.sap.jvm.profiling.ui.workbench.widgets.typed.ResourceControllerViewWidget;
import com.sap.jvm.profiling.ui.workbench.widgets.typed.SnapshotUtils;

import java.io.IOException;

public class CallingActionProvider extends ActionProvider {
	
	/**
	 * Holds the four compiled versus interpreted entries: whole and selected, plain and detailed.
	 * It must stay declared above GROUP_DEFAULT_CALLING, because instance field initializers run
	 * in textual order and that set nests this one.
	 */
	public ActionSet GROUP_GRAPHS = new ActionSet(GET_COMPILED_VS_INTERPRETED_STATISTIC, GET_DETAILED_COMPILED_VS_INTERPRETED_STATISTIC, GET_SELECTED_COMPILED_VS_INTERPRETED_STATISTIC, GET_SELECTED_DETAILED_COMPILED_VS_INTERPRETED_STATISTIC);

    /**
     * Default set that each calling widget adds first; GROUP_GRAPHS goes last, so every widget
     * that adds this set also gets the compiled versus interpreted entries.
     */
    public ActionSet GROUP_DEFAULT_CALLING = new ActionSet(GROUP_METHODS, GROUP_THREADS_CALLING, GROUP_ANNOTATIONS_CALLING, CREATE_SNAPSHOT, GROUP_GRAPHS);
	
	/**
	 * Assigned only in setWidget; every operation below dereferences it, so calling one before
	 * setWidget throws NullPointerException.
	 */
	private CallingPerformanceController<?, ?> controller;
	
	@Override
	public void setWidget(ResourceControllerViewWidget widget) {
		super.setWidget(widget);
		
		// The cast throws ClassCastException when the widget holds any other controller type, so
		// this provider only fits widgets built on calling controllers.
		this.controller = (CallingPerformanceController<?, ?>)widget.getController();
	};
	
    /**
     * All getSelected queries pass IncludeType.TOTAL; a different include type would need a new
     * method, since none of them takes it as a parameter.
     */
    protected ResourceController getSelectedCallingThreadIdStatistic() throws IOException {
		return controller.getSelectedCallingThreadIdStatistic(IncludeType.TOTAL);
	}

	protected ResourceController getSelectedCallingThreadNameStatistic() throws IOException {
		return (ResourceController) controller.getSelectedCallingThreadNameStatistic(IncludeType.TOTAL);
	}
	
	/**
	 * The annotation queries differ only in the slot number passed: 0 here, then 3 for
	 * application, 5 for tenant, 2 for request and 1 for session. Changing a number changes which
	 * slot the controller reads.
	 */
	protected ResourceController getSelectedCallingThreadUserStatistic() throws IOException {
		return controller.getSelectedCallingThreadAnnotationStatistic(0, IncludeType.TOTAL);
	}
	
	protected ResourceController getSelectedCallingThreadApplicationStatistic() throws IOException {
		return controller.getSelectedCallingThreadAnnotationStatistic(3, IncludeType.TOTAL);
	}
	
	protected ResourceController getSelectedCallingThreadTenantStatistic() throws IOException {
		return controller.getSelectedCallingThreadAnnotationStatistic(5, IncludeType.TOTAL);
	}
	
    protected ResourceController getSelectedCallingThreadRequestStatistic() throws IOException {
	    return controller.getSelectedCallingThreadAnnotationStatistic(2, IncludeType.TOTAL);
    }

    protected ResourceController getSelectedCallingThreadSessionStatistic() throws IOException {
	    return controller.getSelectedCallingThreadAnnotationStatistic(1, IncludeType.TOTAL);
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

	
	
	/**
	 * Wraps the controller call in an anonymous SnapshotCreator so SnapshotUtils can hand in the
	 * ProgressReporter; the controller field is read when create runs, not when the creator is
	 * built.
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
     * Unlike the selection queries, the as operations take no IncludeType and no selection
     * argument.
     */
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

    /**
     * The calling-named operations map onto the controller's generic asThreadIdStatistic and,
     * next, asThreadNameStatistic.
     */
    protected ResourceController asCallingThreadIdStatistic() throws IOException {
		return controller.asThreadIdStatistic();
    }

    protected ResourceController asCallingThreadNameStatistic() throws IOException {
		return (ResourceController) controller.asThreadNameStatistic();
    }

    /**
     * When FilteringUtils returns a null array, the method returns null and never calls the
     * controller; otherwise the filters go straight to filterByMethod.
     */
    protected ResourceController filterByMethod() throws IOException {
    	MethodFilter[] filter = FilteringUtils.getFiltersForAllocationMethodFiltering(widget); 
    	
    	if(filter != null) {
        	return controller.filterByMethod(filter);
    	}
    	
    	return null;
    }

    /**
     * Same null contract as filterByMethod, but with inlining filters handed to addFilterInliner.
     */
    protected ResourceController addFilterInliner() throws IOException {
    	MethodFilter[] inliningFilter = FilteringUtils.getFiltersForInlining(widget);
    	if(inliningFilter != null){
    		return controller.addFilterInliner(inliningFilter);
    	}else{
    		return null;
    	}
    }
    
    protected ResourceController removeInlining() throws IOException{
		return controller.removeInlining();
    }
	
	/**
	 * The boolean separates the pairs: false backs the unselected plain and detailed actions, true
	 * the two Selected ones, matching the four entries of GROUP_GRAPHS.
	 */
	protected ResourceController getCompiledVsInterpretedStatistic() throws IOException {
		return (ResourceController) controller.getCompiledVsInterpretedController(false);
	}

	protected ResourceController getSelectedCompiledVsInterpretedStatistic() throws IOException {
		return (ResourceController) controller.getCompiledVsInterpretedController(true);
	}

	protected ResourceController getDetailedCompiledVsInterpretedStatistic() throws IOException {
		return (ResourceController) controller.getDetailedCompiledVsInterpretedController(false);
	}

	protected ResourceController getSelectedDetailedCompiledVsInterpretedStatistic() throws IOException {
		return (ResourceController) controller.getDetailedCompiledVsInterpretedController(true);
	}
	
	
}
