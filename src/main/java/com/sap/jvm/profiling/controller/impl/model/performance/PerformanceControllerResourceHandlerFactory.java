/*
 * Fills a factory with pairs that map each controller-creation element class to the controller
 * implementation class for it. The pairs cover the performance views: method statistics and trees
 * in called and calling direction; statistics by thread id, thread name, thread annotation, class,
 * class loader, package and package tree; filter views; method parameters, parameter values and
 * invocations; native versus non-native; and compiled versus interpreted. All 29 pairs are passed
 * to the inherited add method in the constructor, so registration is complete once construction
 * finishes; what add does with a pair is up to the base factory.
 */
package com.sap.jvm.profiling.controller.impl.model.performance;

import com.sap.jvm.profiling.controller.impl.model.ResourceControllerResourceHandlerFactory;
import com.sap.jvm.profiling.controller.impl.model.performance.elements.CreateCalledFilterStatisticController;
import com.sap.jvm.profiling.controller.impl.model.performance.elements.CreateCalledFilterTreeController;
import com.sap.jvm.profiling.controller.impl.model.performance.elements.CreateCalledMethodStatisticByClassController;
import com.sap.jvm.profiling.controller.impl.model.performance.elements.CreateCalledMethodStatisticByClassLoaderController;
import com.sap.jvm.profiling.controller.impl.model.performance.elements.CreateCalledMethodStatisticByPackageController;
import com.sap.jvm.profiling.controller.impl.model.performance.elements.CreateCalledMethodStatisticByPackageTreeController;
import com.sap.jvm.profiling.controller.impl.model.performance.elements.CreateCalledMethodStatisticController;
import com.sap.jvm.profiling.controller.impl.model.performance.elements.CreateCalledMethodTreeController;
import com.sap.jvm.profiling.controller.impl.model.performance.elements.CreateCalledThreadAnnotationStatisticController;
import com.sap.jvm.profiling.controller.impl.model.performance.elements.CreateCalledThreadIdStatisticController;
import com.sap.jvm.profiling.controller.impl.model.performance.elements.CreateCalledThreadNameStatisticController;
import com.sap.jvm.profiling.controller.impl.model.performance.elements.CreateCallingMethodStatisticByClassController;
import com.sap.jvm.profiling.controller.impl.model.performance.elements.CreateCallingMethodStatisticByClassLoaderController;
import com.sap.jvm.profiling.controller.impl.model.performance.elements.CreateCallingMethodStatisticByPackageController;
import com.sap.jvm.profiling.controller.impl.model.performance.elements.CreateCallingMethodStatisticByPackageTreeController;
import com.sap.jvm.profiling.controller.impl.model.performance.elements.CreateCallingMethodStatisticController;
import com.sap.jvm.profiling.controller.impl.model.performance.elements.CreateCallingMethodTreeController;
import com.sap.jvm.profiling.controller.impl.model.performance.elements.CreateCallingThreadAnnotationStatisticController;
import com.sap.jvm.profiling.controller.impl.model.performance.elements.CreateCallingThreadIdStatisticController;
import com.sap.jvm.profiling.controller.impl.model.performance.elements.CreateCallingThreadNameStatisticController;
import com.sap.jvm.profiling.controller.impl.model.performance.elements.CreateCompiledVsInterpretedController;
import com.sap.jvm.profiling.controller.impl.model.performance.elements.CreateDetailedCompiledVsInterpretedController;
import com.sap.jvm.profiling.controller.impl.model.performance.elements.CreateMethodInvocationStatisticController;
import com.sap.jvm.profiling.controller.impl.model.performance.elements.CreateMethodParameterStatisticController;
import com.sap.jvm.profiling.controller.impl.model.performance.elements.CreateNativeVsNonNativeController;
import com.sap.jvm.profiling.controller.impl.model.performance.elements.CreateParameterValuesStatisticController;
import com.sap.jvm.profiling.controller.impl.model.performance.elements.CreateThreadAnnotationStatisticController;
import com.sap.jvm.profiling.controller.impl.model.performance.elements.CreateThreadIdStatisticController;
import com.sap.jvm.profiling.controller.impl.model.performance.elements.CreateThreadNameStatisticController;

/**
 * Final, so the set of pairs cannot be changed by subclassing; a new performance controller gets
 * its pairing only by adding a line to the constructor below.
 */
public final class PerformanceControllerResourceHandlerFactory extends ResourceControllerResourceHandlerFactory 
{

	/**
	 * Each call names the element class first and the implementation second. Every element class
	 * and every implementation class appears exactly once. The implementation classes resolve from
	 * this package without imports.
	 */
	public PerformanceControllerResourceHandlerFactory() 
	{
		// Method-level views: the called statistic plus the called and calling trees.
		this.add(CreateCalledMethodStatisticController.class,CalledMethodStatisticControllerImpl.class);
		this.add(CreateCalledMethodTreeController.class,CalledMethodTreeControllerImpl.class);
		this.add(CreateCallingMethodTreeController.class,CallingMethodTreeControllerImpl.class);
		// Thread statistics with no called or calling prefix, grouped by id, name and annotation.
		this.add(CreateThreadIdStatisticController.class,ThreadIdStatisticControllerImpl.class);
		this.add(CreateThreadNameStatisticController.class,ThreadNameStatisticControllerImpl.class);
		this.add(CreateThreadAnnotationStatisticController.class,ThreadAnnotationStatisticControllerImpl.class);
		// Called-method statistics grouped by class, class loader, package and package tree.
		this.add(CreateCalledMethodStatisticByClassController.class,CalledMethodStatisticByClassControllerImpl.class);
		this.add(CreateCalledMethodStatisticByClassLoaderController.class,CalledMethodStatisticByClassLoaderControllerImpl.class);
		this.add(CreateCalledMethodStatisticByPackageController.class,CalledMethodStatisticByPackageControllerImpl.class);
		this.add(CreateCalledMethodStatisticByPackageTreeController.class,CalledMethodStatisticByPackageTreeControllerImpl.class);
		// Filter views in called direction, as a statistic and as a tree.
		this.add(CreateCalledFilterStatisticController.class, CalledFilterStatisticControllerImpl.class);
		this.add(CreateCalledFilterTreeController.class, CalledFilterTreeControllerImpl.class);	
		// Thread id, name and annotation statistics in called direction; the three lines after
		// repeat them for calling direction.
		this.add(CreateCalledThreadIdStatisticController.class, CalledThreadIdStatisticControllerImpl.class);	
		this.add(CreateCalledThreadNameStatisticController.class, CalledThreadNameStatisticControllerImpl.class);
		this.add(CreateCalledThreadAnnotationStatisticController.class, CalledThreadAnnotationStatisticControllerImpl.class);
		this.add(CreateCallingThreadIdStatisticController.class, CallingThreadIdStatisticControllerImpl.class);	
		this.add(CreateCallingThreadNameStatisticController.class, CallingThreadNameStatisticControllerImpl.class);
		this.add(CreateCallingThreadAnnotationStatisticController.class, CallingThreadAnnotationStatisticControllerImpl.class);
		// Parameter and native-code views; the native and parameter-values pairs use the
		// implementations that pass false and true, respectively, to their shared base.
		this.add(CreateMethodParameterStatisticController.class, MethodParameterStatisticControllerImpl.class);
		this.add(CreateNativeVsNonNativeController.class, NativeVsNonNativeControllerImpl.class);
		this.add(CreateParameterValuesStatisticController.class, ParameterValuesStatisticControllerImpl.class);
		// The invocation statistic, kept apart from the parameter-based views above.
		this.add(CreateMethodInvocationStatisticController.class, MethodInvocationStatisticControllerImpl.class);
		// Calling-method statistics, overall and by class loader, class, package and package tree,
		// matching the called set above apart from the order of the lines.
		this.add(CreateCallingMethodStatisticController.class, CallingMethodStatisticControllerImpl.class);	
		this.add(CreateCallingMethodStatisticByClassLoaderController.class, CallingMethodStatisticByClassLoaderControllerImpl.class);
		this.add(CreateCallingMethodStatisticByClassController.class, CallingMethodStatisticByClassControllerImpl.class);
		this.add(CreateCallingMethodStatisticByPackageController.class, CallingMethodStatisticByPackageControllerImpl.class);
		this.add(CreateCallingMethodStatisticByPackageTreeController.class, CallingMethodStatisticByPackageTreeControllerImpl.class);
		// Compiled-versus-interpreted views, in summary and detailed form.
		this.add(CreateCompiledVsInterpretedController.class, CompiledVsInterpretedControllerImpl.class);
		this.add(CreateDetailedCompiledVsInterpretedController.class, DetailedCompiledVsInterpretedControllerImpl.class);
	}
	
	
	
}
