/*
 * Fills the inherited registry with the network trace controllers, pairing each create element
 * with the implementation class that serves that kind. All pairs are added in the constructor, so
 * they are in place as soon as an instance exists, and nothing is registered later. The pairs fall
 * into three groups: overall statistics, statistics of called methods and statistics of calling
 * methods. Each implementation class is named after its element, without the Create prefix and
 * with Impl added.
 */
package com.sap.jvm.profiling.controller.impl.model.net;

import com.sap.jvm.profiling.controller.impl.model.ResourceControllerResourceHandlerFactory;
import com.sap.jvm.profiling.snapshot.filter.MethodFilter;

/**
 * Registers each network controller kind by pairing a create element with the implementation
 * class that serves it, like the factories of the other trace areas. The snapshot controller is
 * registered by ControllerResourceHandlerFactory.
 */
public final class NetControllerResourceHandlerFactory extends ResourceControllerResourceHandlerFactory {

	/**
	 * A new kind needs an element class, an implementation class and one add line here; a kind
	 * without a line is not registered by this factory. Ten overall, seventeen called and fourteen
	 * calling kinds are added, forty-one in all.
	 */
	public NetControllerResourceHandlerFactory() {
		/* controller for overall network statistics */
		add(new Elements.CreateTimeSeriesController(), TimeSeriesControllerImpl.class);
		add(new Elements.CreateHostStatisticController(), HostStatisticControllerImpl.class);
		add(new Elements.CreateSocketStatisticController(), SocketStatisticControllerImpl.class);
		add(new Elements.CreateOpenSocketStatisticController(), OpenSocketStatisticControllerImpl.class);
		add(new Elements.CreateDetailedSocketStatisticController(), DetailedSocketStatisticControllerImpl.class);
		add(new Elements.CreateThreadNameStatisticController(), ThreadNameStatisticControllerImpl.class);
		add(new Elements.CreateThreadIdStatisticController(), ThreadIdStatisticControllerImpl.class);
		// The thread annotation elements are the only ones here built with an int argument, given
		// as 0; the same holds for the called and calling variants.
		add(new Elements.CreateThreadAnnotationStatisticController(0), ThreadAnnotationStatisticControllerImpl.class);
		// Socket latency is registered only for overall statistics; neither the called nor the
		// calling group has it.
		add(new Elements.CreateSocketLatencyStatisticController(), SocketLatencyStatisticControllerImpl.class);
		add(new Elements.CreateServiceStatisticController(), ServiceStatisticControllerImpl.class);

		/* controller for called network statistics */
		add(new Elements.CreateCalledMethodStatisticController(), CalledMethodStatisticControllerImpl.class);
		// The method statistic and the method tree are registered as separate kinds, each with its
		// own implementation class.
		add(new Elements.CreateCalledMethodTreeController(), CalledMethodTreeControllerImpl.class);
		add(new Elements.CreateCalledTimeSeriesController(), CalledTimeSeriesControllerImpl.class);
		add(new Elements.CreateCalledHostStatisticController(), CalledHostStatisticControllerImpl.class);
		add(new Elements.CreateCalledSocketStatisticController(), CalledSocketStatisticControllerImpl.class);
		add(new Elements.CreateCalledOpenSocketStatisticController(), CalledOpenSocketStatisticControllerImpl.class);
		add(new Elements.CreateCalledDetailedSocketStatisticController(), CalledDetailedSocketStatisticControllerImpl.class);
		add(new Elements.CreateCalledThreadNameStatisticController(), CalledThreadNameStatisticControllerImpl.class);
		add(new Elements.CreateCalledThreadIdStatisticController(), CalledThreadIdStatisticControllerImpl.class);
		add(new Elements.CreateCalledThreadAnnotationStatisticController(0), CalledThreadAnnotationStatisticControllerImpl.class);
		// The filter kinds take a MethodFilter array and get an empty one here; they exist only in
		// the called group, as does the called time series.
		add(new Elements.CreateCalledFilterStatisticController(new MethodFilter[0]), CalledFilterStatisticControllerImpl.class);
		add(new Elements.CreateCalledFilterTreeController(new MethodFilter[0]), CalledFilterTreeControllerImpl.class);
		// The by class, by class loader, by package and package tree kinds are registered for both
		// called and calling methods.
		add(new Elements.CreateCalledMethodStatisticByClassController(), CalledMethodStatisticByClassControllerImpl.class);
		add(new Elements.CreateCalledMethodStatisticByClassLoaderController(), CalledMethodStatisticByClassLoaderControllerImpl.class);
		add(new Elements.CreateCalledMethodStatisticByPackageController(), CalledMethodStatisticByPackageControllerImpl.class);
		add(new Elements.CreateCalledMethodStatisticByPackageTreeController(), CalledMethodStatisticByPackageTreeControllerImpl.class);
		add(new Elements.CreateCalledServiceStatisticController(), CalledServiceStatisticControllerImpl.class);

		/* controller for calling network statistics */
		add(new Elements.CreateCallingHostStatisticController(), CallingHostStatisticControllerImpl.class);
		// The calling group has no time series and no filter kinds; otherwise it has the same
		// kinds as the called group.
		add(new Elements.CreateCallingMethodStatisticController(), CallingMethodStatisticControllerImpl.class);
		add(new Elements.CreateCallingMethodTreeController(), CallingMethodTreeControllerImpl.class);
		add(new Elements.CreateCallingMethodStatisticByClassController(), CallingMethodStatisticByClassControllerImpl.class);
		add(new Elements.CreateCallingMethodStatisticByClassLoaderController(), CallingMethodStatisticByClassLoaderControllerImpl.class);
		add(new Elements.CreateCallingMethodStatisticByPackageController(), CallingMethodStatisticByPackageControllerImpl.class);
		add(new Elements.CreateCallingMethodStatisticByPackageTreeController(), CallingMethodStatisticByPackageTreeControllerImpl.class);
		add(new Elements.CreateCallingServiceStatisticController(), CallingServiceStatisticControllerImpl.class);
		add(new Elements.CreateCallingSocketStatisticController(), CallingSocketStatisticControllerImpl.class);
		add(new Elements.CreateCallingOpenSocketStatisticController(), CallingOpenSocketStatisticControllerImpl.class);
		add(new Elements.CreateCallingDetailedSocketStatisticController(), CallingDetailedSocketStatisticControllerImpl.class);
		add(new Elements.CreateCallingThreadNameStatisticController(), CallingThreadNameStatisticControllerImpl.class);
		add(new Elements.CreateCallingThreadIdStatisticController(), CallingThreadIdStatisticControllerImpl.class);
		add(new Elements.CreateCallingThreadAnnotationStatisticController(0), CallingThreadAnnotationStatisticControllerImpl.class);
	}

}
