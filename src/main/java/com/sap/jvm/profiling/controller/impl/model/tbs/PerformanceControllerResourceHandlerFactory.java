/*
 * Registers which controller implementation class answers each controller-creation element from
 * Elements for the performance hotspot trace. The constructor calls the inherited add once per
 * pairing, giving it an element instance and the class that serves it. The thread annotation
 * elements are built with 0 and the filter elements with an empty MethodFilter array, because add
 * takes an instance and those types have no no-argument constructor.
 */
package com.sap.jvm.profiling.controller.impl.model.tbs;

import com.sap.jvm.profiling.controller.impl.model.ResourceControllerResourceHandlerFactory;
import com.sap.jvm.profiling.snapshot.filter.MethodFilter;

public final class PerformanceControllerResourceHandlerFactory extends ResourceControllerResourceHandlerFactory {
    
    public PerformanceControllerResourceHandlerFactory() {
        // The superclass is fully constructed before any of the add calls below run.
        super();
        // Each add receives the controller class, not an instance, paired with a freshly built
        // element.
        this.add(new Elements.CreateCalledMethodStatisticController(), CalledMethodStatisticControllerImpl.class);
        this.add(new Elements.CreateCalledMethodTreeController(), CalledMethodTreeControllerImpl.class);
        this.add(new Elements.CreateCallingMethodTreeController(), CallingMethodTreeControllerImpl.class);
        // Plain thread id and thread name statistics, both stateless elements.
        this.add(new Elements.CreateThreadIdStatisticController(), ThreadIdStatisticControllerImpl.class);
        this.add(new Elements.CreateThreadNameStatisticController(), ThreadNameStatisticControllerImpl.class);
        // 0 is the remaining tree element count the element's constructor requires.
        this.add(new Elements.CreateThreadAnnotationStatisticController(0), ThreadAnnotationStatisticControllerImpl.class);
        // The four called-side groupings, each mapped to its own implementation class.
        this.add(new Elements.CreateCalledMethodStatisticByClassController(), CalledMethodStatisticByClassControllerImpl.class);
        this.add(new Elements.CreateCalledMethodStatisticByClassLoaderController(), CalledMethodStatisticByClassLoaderControllerImpl.class);
        this.add(new Elements.CreateCalledMethodStatisticByPackageController(), CalledMethodStatisticByPackageControllerImpl.class);
        this.add(new Elements.CreateCalledMethodStatisticByPackageTreeController(), CalledMethodStatisticByPackageTreeControllerImpl.class);
        // An empty array satisfies the MethodFilter[] constructor of both filter elements.
        this.add(new Elements.CreateCalledFilterStatisticController(new MethodFilter[0]), CalledFilterStatisticControllerImpl.class);
        this.add(new Elements.CreateCalledFilterTreeController(new MethodFilter[0]), CalledFilterTreeControllerImpl.class);
        // Called-side thread statistics; the annotation variant again needs a count, given as 0.
        this.add(new Elements.CreateCalledThreadIdStatisticController(), CalledThreadIdStatisticControllerImpl.class);
        this.add(new Elements.CreateCalledThreadNameStatisticController(), CalledThreadNameStatisticControllerImpl.class);
        this.add(new Elements.CreateCalledThreadAnnotationStatisticController(0), CalledThreadAnnotationStatisticControllerImpl.class);
        // Calling-side thread statistics, mirroring the called-side block above.
        this.add(new Elements.CreateCallingThreadIdStatisticController(), CallingThreadIdStatisticControllerImpl.class);
        this.add(new Elements.CreateCallingThreadNameStatisticController(), CallingThreadNameStatisticControllerImpl.class);
        this.add(new Elements.CreateCallingThreadAnnotationStatisticController(0), CallingThreadAnnotationStatisticControllerImpl.class);
        // Method parameter, native versus non-native, parameter values and method invocation
        // controllers, whose implementations are in this package.
        this.add(new Elements.CreateMethodParameterStatisticController(), MethodParameterStatisticControllerImpl.class);
        this.add(new Elements.CreateNativeVsNonNativeController(), NativeVsNonNativeControllerImpl.class);
        this.add(new Elements.CreateParameterValuesStatisticController(), ParameterValuesStatisticControllerImpl.class);
        this.add(new Elements.CreateMethodInvocationStatisticController(), MethodInvocationStatisticControllerImpl.class);
        // Calling-side method statistic and its four groupings, registered in the order the
        // elements are declared.
        this.add(new Elements.CreateCallingMethodStatisticController(), CallingMethodStatisticControllerImpl.class);
        this.add(new Elements.CreateCallingMethodStatisticByClassLoaderController(), CallingMethodStatisticByClassLoaderControllerImpl.class);
        this.add(new Elements.CreateCallingMethodStatisticByClassController(), CallingMethodStatisticByClassControllerImpl.class);
        this.add(new Elements.CreateCallingMethodStatisticByPackageController(), CallingMethodStatisticByPackageControllerImpl.class);
        this.add(new Elements.CreateCallingMethodStatisticByPackageTreeController(), CallingMethodStatisticByPackageTreeControllerImpl.class);
        // Compiled versus interpreted, its detailed variant, and the two time series controllers
        // close the registrations.
        this.add(new Elements.CreateCompiledVsInterpretedController(), CompiledVsInterpretedControllerImpl.class);
        this.add(new Elements.CreateDetailedCompiledVsInterpretedController(), DetailedCompiledVsInterpretedControllerImpl.class);
        this.add(new Elements.CreateTimeSeriesController(), TimeSeriesControllerImpl.class);
        this.add(new Elements.CreateCalledTimeSeriesController(), CalledTimeSeriesControllerImpl.class);
    }
}
