/*
 * Registers, for each allocation view, a creator element from Elements paired with the
 * implementation class that serves it, using the add method inherited from
 * ResourceControllerResourceHandlerFactory. All registration happens in the constructor, and the
 * class is final and declares no fields of its own. The pairs fall into three groups: the called
 * views, the calling views, and the parameter and time series views.
 */
package com.sap.jvm.profiling.controller.impl.model.alloc;

import com.sap.jvm.profiling.controller.impl.model.ResourceControllerResourceHandlerFactory;
import com.sap.jvm.profiling.snapshot.filter.MethodFilter;

/**
 * Factory plug-in for {@link com.sap.jvm.profiling.controller.model.alloc.CalledAllocationController}, 
 * {@link com.sap.jvm.profiling.controller.model.alloc.CallingAllocationController} and 
 * {@link com.sap.jvm.profiling.controller.model.alloc.AllocationWithParametersController}
 */


public final class AllocationControllerResourceHandlerFactory extends ResourceControllerResourceHandlerFactory {

	/**
	 * Each add pairs one creator instance with the implementation class for it; all pairs are
	 * registered once per factory instance.
	 */
	public AllocationControllerResourceHandlerFactory() {
		//CalledAllocationController
		add(new Elements.CreateCalledMethodTreeController(), CalledMethodTreeControllerImpl.class);
		add(new Elements.CreateCalledJRubyMethodTreeController(), CalledJRubyMethodTreeControllerImpl.class);
		add(new Elements.CreateClassStatisticController(), ClassStatisticControllerImpl.class);
		add(new Elements.CreateThreadIdStatisticController(), ThreadIdStatisticControllerImpl.class);
		add(new Elements.CreateThreadNameStatisticController(), ThreadNameStatisticControllerImpl.class);
		// Thread annotation creators, here and in the called and calling variants further down,
		// are registered with slot 0.
		add(new Elements.CreateThreadAnnotationStatisticController(0), ThreadAnnotationStatisticControllerImpl.class);
		
		//CallingAllocationController
		add(new Elements.CreateCallingMethodTreeController(), CallingMethodTreeControllerImpl.class);
		// Although listed under the calling heading, this group also registers Called creators,
		// since a calling controller also hands out called-side views, as
		// getSelectedCalledMethodStatistic in AbstractCallingController does.
		add(new Elements.CreateCalledMethodStatisticController(), CalledMethodStatisticControllerImpl.class);
		add(new Elements.CreateCallingMethodStatisticController(), CallingMethodStatisticControllerImpl.class);
		add(new Elements.CreateCallingMethodStatisticByClassController(), CallingMethodStatisticByClassControllerImpl.class);
		add(new Elements.CreateCallingMethodStatisticByClassLoaderController(), CallingMethodStatisticByClassLoaderControllerImpl.class);
		add(new Elements.CreateCallingMethodStatisticByPackageController(), CallingMethodStatisticByPackageControllerImpl.class);
		add(new Elements.CreateCallingMethodStatisticByPackageTreeController(), CallingMethodStatisticByPackageTreeControllerImpl.class);
		// Array length views come in plain, histogram, called and calling forms, each with its own
		// implementation class.
		add(new Elements.CreateArrayLengthStatisticController(), ArrayLengthStatisticControllerImpl.class);
		add(new Elements.CreateArrayLengthHistogramController(), ArrayLengthHistogramControllerImpl.class);
		add(new Elements.CreateCalledArrayLengthStatisticController(), CalledArrayLengthStatisticControllerImpl.class);
		add(new Elements.CreateCallingArrayLengthStatisticController(), CallingArrayLengthStatisticControllerImpl.class);
		// The called filter statistic and tree creators are registered with an empty MethodFilter
		// array.
		add(new Elements.CreateCalledFilterStatisticController(new MethodFilter[0]), CalledFilterStatisticControllerImpl.class);
		add(new Elements.CreateCalledFilterTreeController(new MethodFilter[0]), CalledFilterTreeControllerImpl.class);
		add(new Elements.CreateCalledThreadIdStatisticController(), CalledThreadIdStatisticControllerImpl.class);
		add(new Elements.CreateCalledThreadNameStatisticController(), CalledThreadNameStatisticControllerImpl.class);
		add(new Elements.CreateCallingThreadNameStatisticController(), CallingThreadNameStatisticControllerImpl.class);
		add(new Elements.CreateCallingThreadIdStatisticController(), CallingThreadIdStatisticControllerImpl.class);
		add(new Elements.CreateCalledClassStatisticController(), CalledClassStatisticControllerImpl.class);
		add(new Elements.CreateCallingClassStatisticController(), CallingClassStatisticControllerImpl.class);
		
		// These four mirror the calling by-class, by-class-loader, by-package and by-package-tree
		// registrations above, in reverse order, for the called side.
		add(new Elements.CreateCalledMethodStatisticByPackageTreeController(), CalledMethodStatisticByPackageTreeControllerImpl.class);
		add(new Elements.CreateCalledMethodStatisticByPackageController(), CalledMethodStatisticByPackageControllerImpl.class);
		add(new Elements.CreateCalledMethodStatisticByClassLoaderController(), CalledMethodStatisticByClassLoaderControllerImpl.class);
		add(new Elements.CreateCalledMethodStatisticByClassController(), CalledMethodStatisticByClassControllerImpl.class);
		add(new Elements.CreateCalledThreadAnnotationStatisticController(0), CalledThreadAnnotationStatisticControllerImpl.class);
		add(new Elements.CreateCallingThreadAnnotationStatisticController(0), CallingThreadAnnotationStatisticControllerImpl.class);

		//AllocationWithParametersController
		add(new Elements.CreateMethodParameterStatisticController(), MethodParameterStatisticControllerImpl.class);
		// Parameter, invocation and time series views follow, with time series registered in both
		// a called form and a plain form.
		add(new Elements.CreateParameterValuesStatisticController(), ParameterValuesStatisticControllerImpl.class);
		add(new Elements.CreateMethodInvocationStatisticController(), MethodInvocationStatisticControllerImpl.class);
		add(new Elements.CreateCalledTimeSeriesController(), CalledTimeSeriesControllerImpl.class);
		add(new Elements.CreateTimeSeriesController(), TimeSeriesControllerImpl.class);
	}
}
