/*
 * Builds the registry of synchronization trace controllers. The constructor makes one instance of
 * every element type in Elements except the snapshot controller element and pairs it with an
 * implementation class through the inherited add, one call per pair. All registration happens
 * during construction, so a new element type is known to this factory only once an add line for it
 * is written here.
 */
package com.sap.jvm.profiling.controller.impl.model.sync;

import com.sap.jvm.profiling.controller.impl.model.ResourceControllerResourceHandlerFactory;
import com.sap.jvm.profiling.snapshot.filter.MethodFilter;

/**
 * Declares nothing besides its constructor, so everything apart from the registrations it makes
 * comes from ResourceControllerResourceHandlerFactory.
 */
public final class SynchronizationControllerResourceHandlerFactory extends ResourceControllerResourceHandlerFactory
{

	/**
	 * Runs 58 add calls: 28 for blocked elements, 28 for their blocking counterparts and 2 for the
	 * waiting views. The entries are listed in alphabetical order of element name, which makes a
	 * missing pair easy to spot but is not required by any shown code.
	 */
	public SynchronizationControllerResourceHandlerFactory()
	{
		// Each filter element is built with its own new zero-length MethodFilter array, because
		// its class declares only the array and reader constructors and has no no-argument form.
		add(new Elements.CreateBlockedCalledFilterStatisticController(new MethodFilter[0]), BlockedCalledFilterStatisticControllerImpl.class);
		add(new Elements.CreateBlockedCalledFilterTreeController(new MethodFilter[0]), BlockedCalledFilterTreeControllerImpl.class);
		// Plain elements use their implicit no-argument constructor, so registering one needs only
		// the element and its implementation class.
		add(new Elements.CreateBlockedCalledMethodStatisticController(), BlockedCalledMethodStatisticControllerImpl.class);
		add(new Elements.CreateBlockedCalledMethodStatisticByClassController(), BlockedCalledMethodStatisticByClassControllerImpl.class);
		add(new Elements.CreateBlockedCalledMethodStatisticByClassLoaderController(), BlockedCalledMethodStatisticByClassLoaderControllerImpl.class);
		add(new Elements.CreateBlockedCalledMethodStatisticByPackageController(), BlockedCalledMethodStatisticByPackageControllerImpl.class);
		add(new Elements.CreateBlockedCalledMethodStatisticByPackageTreeController(), BlockedCalledMethodStatisticByPackageTreeControllerImpl.class);
		add(new Elements.CreateBlockedCalledMethodTreeController(), BlockedCalledMethodTreeControllerImpl.class);
		// Thread annotation elements are built with dimension 0, since their classes likewise
		// offer no no-argument constructor.
		add(new Elements.CreateBlockedCalledThreadAnnotationStatisticController(0), BlockedCalledThreadAnnotationStatisticControllerImpl.class);
		add(new Elements.CreateBlockedCalledThreadIdStatisticController(), BlockedCalledThreadIdStatisticControllerImpl.class);
		add(new Elements.CreateBlockedCalledThreadNameStatisticController(), BlockedCalledThreadNameStatisticControllerImpl.class);
		add(new Elements.CreateBlockedCalledTimeSeriesController(), BlockedCalledTimeSeriesControllerImpl.class);
		add(new Elements.CreateBlockedCallingMethodStatisticController(), BlockedCallingMethodStatisticControllerImpl.class);
		add(new Elements.CreateBlockedCallingMethodStatisticByClassController(), BlockedCallingMethodStatisticByClassControllerImpl.class);
		add(new Elements.CreateBlockedCallingMethodStatisticByClassLoaderController(), BlockedCallingMethodStatisticByClassLoaderControllerImpl.class);
		add(new Elements.CreateBlockedCallingMethodStatisticByPackageController(), BlockedCallingMethodStatisticByPackageControllerImpl.class);
		add(new Elements.CreateBlockedCallingMethodStatisticByPackageTreeController(), BlockedCallingMethodStatisticByPackageTreeControllerImpl.class);
		add(new Elements.CreateBlockedCallingMethodTreeController(), BlockedCallingMethodTreeControllerImpl.class);
		add(new Elements.CreateBlockedCallingThreadAnnotationStatisticController(0), BlockedCallingThreadAnnotationStatisticControllerImpl.class);
		add(new Elements.CreateBlockedCallingThreadIdStatisticController(), BlockedCallingThreadIdStatisticControllerImpl.class);
		add(new Elements.CreateBlockedCallingThreadNameStatisticController(), BlockedCallingThreadNameStatisticControllerImpl.class);
		// Direction-level blocked views without a called/calling split follow: event, monitor,
		// reentrant lock, thread annotation, thread id, thread name and time series.
		add(new Elements.CreateBlockedEventStatisticController(), BlockedEventStatisticControllerImpl.class);
		add(new Elements.CreateBlockedMonitorStatisticController(), BlockedMonitorStatisticControllerImpl.class);
		add(new Elements.CreateBlockedReentrantLockStatisticController(), BlockedReentrantLockStatisticControllerImpl.class);
		add(new Elements.CreateBlockedThreadAnnotationStatisticController(0), BlockedThreadAnnotationStatisticControllerImpl.class);
		add(new Elements.CreateBlockedThreadIdStatisticController(), BlockedThreadIdStatisticControllerImpl.class);
		add(new Elements.CreateBlockedThreadNameStatisticController(), BlockedThreadNameStatisticControllerImpl.class);
		add(new Elements.CreateBlockedTimeSeriesController(), BlockedTimeSeriesControllerImpl.class);
		// The blocking half repeats the blocked half entry for entry, with Blocking in place of
		// Blocked in both the element and implementation names, and it uses the same argument
		// values.
		add(new Elements.CreateBlockingCalledFilterStatisticController(new MethodFilter[0]), BlockingCalledFilterStatisticControllerImpl.class);
		add(new Elements.CreateBlockingCalledFilterTreeController(new MethodFilter[0]), BlockingCalledFilterTreeControllerImpl.class);
		add(new Elements.CreateBlockingCalledMethodStatisticController(), BlockingCalledMethodStatisticControllerImpl.class);
		add(new Elements.CreateBlockingCalledMethodStatisticByClassController(), BlockingCalledMethodStatisticByClassControllerImpl.class);
		add(new Elements.CreateBlockingCalledMethodStatisticByClassLoaderController(), BlockingCalledMethodStatisticByClassLoaderControllerImpl.class);
		add(new Elements.CreateBlockingCalledMethodStatisticByPackageController(), BlockingCalledMethodStatisticByPackageControllerImpl.class);
		add(new Elements.CreateBlockingCalledMethodStatisticByPackageTreeController(), BlockingCalledMethodStatisticByPackageTreeControllerImpl.class);
		add(new Elements.CreateBlockingCalledMethodTreeController(), BlockingCalledMethodTreeControllerImpl.class);
		add(new Elements.CreateBlockingCalledThreadAnnotationStatisticController(0), BlockingCalledThreadAnnotationStatisticControllerImpl.class);
		add(new Elements.CreateBlockingCalledThreadIdStatisticController(), BlockingCalledThreadIdStatisticControllerImpl.class);
		add(new Elements.CreateBlockingCalledThreadNameStatisticController(), BlockingCalledThreadNameStatisticControllerImpl.class);
		add(new Elements.CreateBlockingCalledTimeSeriesController(), BlockingCalledTimeSeriesControllerImpl.class);
		add(new Elements.CreateBlockingCallingMethodStatisticController(), BlockingCallingMethodStatisticControllerImpl.class);
		add(new Elements.CreateBlockingCallingMethodStatisticByClassController(), BlockingCallingMethodStatisticByClassControllerImpl.class);
		add(new Elements.CreateBlockingCallingMethodStatisticByClassLoaderController(), BlockingCallingMethodStatisticByClassLoaderControllerImpl.class);
		add(new Elements.CreateBlockingCallingMethodStatisticByPackageController(), BlockingCallingMethodStatisticByPackageControllerImpl.class);
		add(new Elements.CreateBlockingCallingMethodStatisticByPackageTreeController(), BlockingCallingMethodStatisticByPackageTreeControllerImpl.class);
		add(new Elements.CreateBlockingCallingMethodTreeController(), BlockingCallingMethodTreeControllerImpl.class);
		add(new Elements.CreateBlockingCallingThreadAnnotationStatisticController(0), BlockingCallingThreadAnnotationStatisticControllerImpl.class);
		add(new Elements.CreateBlockingCallingThreadIdStatisticController(), BlockingCallingThreadIdStatisticControllerImpl.class);
		add(new Elements.CreateBlockingCallingThreadNameStatisticController(), BlockingCallingThreadNameStatisticControllerImpl.class);
		add(new Elements.CreateBlockingEventStatisticController(), BlockingEventStatisticControllerImpl.class);
		add(new Elements.CreateBlockingMonitorStatisticController(), BlockingMonitorStatisticControllerImpl.class);
		add(new Elements.CreateBlockingReentrantLockStatisticController(), BlockingReentrantLockStatisticControllerImpl.class);
		add(new Elements.CreateBlockingThreadAnnotationStatisticController(0), BlockingThreadAnnotationStatisticControllerImpl.class);
		add(new Elements.CreateBlockingThreadIdStatisticController(), BlockingThreadIdStatisticControllerImpl.class);
		add(new Elements.CreateBlockingThreadNameStatisticController(), BlockingThreadNameStatisticControllerImpl.class);
		add(new Elements.CreateBlockingTimeSeriesController(), BlockingTimeSeriesControllerImpl.class);
		// The two waiting views end the list. They have no blocked or blocking counterpart and no
		// called/calling variant.
		add(new Elements.CreateWaitingThreadIdStatisticController(), WaitingThreadIdStatisticControllerImpl.class);
		add(new Elements.CreateWaitingThreadNameStatisticController(), WaitingThreadNameStatisticControllerImpl.class);
	}

}
