/*
 * Registers, once at construction, a fixed table of pairs through the inherited add method. Each
 * pair joins a controller-creation element from Elements with the implementation class of the
 * sampling-statistic controller for that element. Together the pairs cover the called-method,
 * calling-method, thread, filter, parameter, native and compiled-versus-interpreted views. The
 * constructor holds no state of its own, so the registered table is the whole effect of building
 * this factory.
 */
package com.sap.jvm.profiling.controller.impl.model.tbs;

import com.sap.jvm.profiling.controller.impl.model.ResourceControllerResourceHandlerFactory;
import com.sap.jvm.profiling.snapshot.filter.MethodFilter;

/**
 * Final subclass whose only behaviour is filling the inherited registry with the time-based
 * sampling performance controllers.
 */
public final class PerformanceControllerResourceHandlerFactory extends ResourceControllerResourceHandlerFactory {

    /**
     * Registers 29 pairs. Each line passes a fresh element instance together with the class object
     * of the matching implementation.
     */
    public PerformanceControllerResourceHandlerFactory() {
        add(new Elements.CreateCalledMethodStatisticController(), CalledMethodStatisticControllerImpl.class);
        add(new Elements.CreateCalledMethodTreeController(), CalledMethodTreeControllerImpl.class);
        add(new Elements.CreateCallingMethodTreeController(), CallingMethodTreeControllerImpl.class);
        add(new Elements.CreateThreadIdStatisticController(), ThreadIdStatisticControllerImpl.class);
        add(new Elements.CreateThreadNameStatisticController(), ThreadNameStatisticControllerImpl.class);
        // Elements that take an annotation slot are registered with slot 0. The called and calling
        // thread-annotation pairs below are registered the same way.
        add(new Elements.CreateThreadAnnotationStatisticController(0), ThreadAnnotationStatisticControllerImpl.class);
        add(new Elements.CreateCalledMethodStatisticByClassController(), CalledMethodStatisticByClassControllerImpl.class);
        add(new Elements.CreateCalledMethodStatisticByClassLoaderController(), CalledMethodStatisticByClassLoaderControllerImpl.class);
        add(new Elements.CreateCalledMethodStatisticByPackageController(), CalledMethodStatisticByPackageControllerImpl.class);
        add(new Elements.CreateCalledMethodStatisticByPackageTreeController(), CalledMethodStatisticByPackageTreeControllerImpl.class);
        // Filter-based elements are registered with an empty MethodFilter array. The called-filter
        // tree element on the next line is registered the same way.
        add(new Elements.CreateCalledFilterStatisticController(new MethodFilter[0]), CalledFilterStatisticControllerImpl.class);
        add(new Elements.CreateCalledFilterTreeController(new MethodFilter[0]), CalledFilterTreeControllerImpl.class);
        add(new Elements.CreateCalledThreadIdStatisticController(), CalledThreadIdStatisticControllerImpl.class);
        add(new Elements.CreateCalledThreadNameStatisticController(), CalledThreadNameStatisticControllerImpl.class);
        add(new Elements.CreateCalledThreadAnnotationStatisticController(0), CalledThreadAnnotationStatisticControllerImpl.class);
        add(new Elements.CreateCallingThreadIdStatisticController(), CallingThreadIdStatisticControllerImpl.class);
        add(new Elements.CreateCallingThreadNameStatisticController(), CallingThreadNameStatisticControllerImpl.class);
        add(new Elements.CreateCallingThreadAnnotationStatisticController(0), CallingThreadAnnotationStatisticControllerImpl.class);
        add(new Elements.CreateMethodParameterStatisticController(), MethodParameterStatisticControllerImpl.class);
        add(new Elements.CreateNativeVsNonNativeController(), NativeVsNonNativeControllerImpl.class);
        add(new Elements.CreateParameterValuesStatisticController(), ParameterValuesStatisticControllerImpl.class);
        add(new Elements.CreateMethodInvocationStatisticController(), MethodInvocationStatisticControllerImpl.class);
        add(new Elements.CreateCallingMethodStatisticController(), CallingMethodStatisticControllerImpl.class);
        add(new Elements.CreateCallingMethodStatisticByClassLoaderController(), CallingMethodStatisticByClassLoaderControllerImpl.class);
        add(new Elements.CreateCallingMethodStatisticByClassController(), CallingMethodStatisticByClassControllerImpl.class);
        add(new Elements.CreateCallingMethodStatisticByPackageController(), CallingMethodStatisticByPackageControllerImpl.class);
        add(new Elements.CreateCallingMethodStatisticByPackageTreeController(), CallingMethodStatisticByPackageTreeControllerImpl.class);
        add(new Elements.CreateCompiledVsInterpretedController(), CompiledVsInterpretedControllerImpl.class);
        add(new Elements.CreateDetailedCompiledVsInterpretedController(), DetailedCompiledVsInterpretedControllerImpl.class);
    }
}
