/*
 * Registers the I/O analysis controllers of this package by pairing a creation element instance
 * with the implementation class that serves it, through the add method inherited from
 * ResourceControllerResourceHandlerFactory. All registration happens in the constructor, so a new
 * factory is fully populated once built and keeps no other state of its own. The pairs fall into
 * three blocks: overall, called and calling statistics. IOSnapshotControllerImpl builds elements
 * of the first block's types when it hands out controllers.
 */
package com.sap.jvm.profiling.controller.impl.model.io;

import com.sap.jvm.profiling.controller.impl.model.ResourceControllerResourceHandlerFactory;
import com.sap.jvm.profiling.snapshot.filter.MethodFilter;

public final class IOControllerResourceHandlerFactory extends ResourceControllerResourceHandlerFactory {

	public IOControllerResourceHandlerFactory() {
		/* controller for overall I/O statistics */
		add(new Elements.CreateFileStatisticController(), FileStatisticControllerImpl.class);
		add(new Elements.CreateDetailedFileStatisticController(), DetailedFileStatisticControllerImpl.class);
        // The element is made with its no-argument constructor here. IOSnapshotControllerImpl
        // builds it with the snapshot controller's resource name, which
        // OpenFileStatisticControllerImpl later reads back through getName.
        add(new Elements.CreateOpenFileStatisticController(), OpenFileStatisticControllerImpl.class);
        add(new Elements.CreateCalledMethodStatisticController(), CalledMethodStatisticControllerImpl.class);
		add(new Elements.CreateThreadIdStatisticController(), ThreadIdStatisticControllerImpl.class);
		add(new Elements.CreateThreadNameStatisticController(), ThreadNameStatisticControllerImpl.class);
		// Annotation slot 0 is only the argument given here; IOSnapshotControllerImpl builds the
		// same element type with the slot its caller asks for.
		add(new Elements.CreateThreadAnnotationStatisticController(0), ThreadAnnotationStatisticControllerImpl.class);
		add(new Elements.CreateTimeSeriesController(), TimeSeriesControllerImpl.class);
		// Empty MethodFilter arrays are passed here, while requests from IOSnapshotControllerImpl
		// carry the caller's own filter array inside the element.
		add(new Elements.CreateCalledFilterStatisticController(new MethodFilter[0]), CalledFilterStatisticControllerImpl.class);
		add(new Elements.CreateCalledFilterTreeController(new MethodFilter[0]), CalledFilterTreeControllerImpl.class);
		
		/* controller for called I/O statistics */
		add(new Elements.CreateCalledFileStatisticController(), CalledFileStatisticControllerImpl.class);
		add(new Elements.CreateCalledOpenFileStatisticController(), CalledOpenFileStatisticControllerImpl.class);
		add(new Elements.CreateCalledDetailedFileStatisticController(), CalledDetailedFileStatisticControllerImpl.class);
		add(new Elements.CreateCalledMethodStatisticByClassController(), CalledMethodStatisticByClassControllerImpl.class);
		add(new Elements.CreateCalledMethodStatisticByClassLoaderController(), CalledMethodStatisticByClassLoaderControllerImpl.class);
		add(new Elements.CreateCalledMethodStatisticByPackageController(), CalledMethodStatisticByPackageControllerImpl.class);
		add(new Elements.CreateCalledMethodStatisticByPackageTreeController(), CalledMethodStatisticByPackageTreeControllerImpl.class);
		add(new Elements.CreateCalledThreadIdStatisticController(), CalledThreadIdStatisticControllerImpl.class);
		add(new Elements.CreateCalledThreadNameStatisticController(), CalledThreadNameStatisticControllerImpl.class);
		add(new Elements.CreateCalledThreadAnnotationStatisticController(0), CalledThreadAnnotationStatisticControllerImpl.class);
		add(new Elements.CreateCalledTimeSeriesController(), CalledTimeSeriesControllerImpl.class);
		add(new Elements.CreateCalledMethodTreeController(), CalledMethodTreeControllerImpl.class);
		
        /* controller for calling I/O statistics */
		add(new Elements.CreateCallingMethodTreeController(), CallingMethodTreeControllerImpl.class);
		add(new Elements.CreateCallingFileStatisticController(), CallingFileStatisticControllerImpl.class);
        add(new Elements.CreateCallingOpenFileStatisticController(), CallingOpenFileStatisticControllerImpl.class);
        add(new Elements.CreateCallingDetailedFileStatisticController(), CallingDetailedFileStatisticControllerImpl.class);
        // The called block has no method statistic pair of its own, because that pairing sits in
        // the overall block; the calling block registers its method statistic here.
        add(new Elements.CreateCallingMethodStatisticController(), CallingMethodStatisticControllerImpl.class);
        add(new Elements.CreateCallingMethodStatisticByClassController(), CallingMethodStatisticByClassControllerImpl.class);
        add(new Elements.CreateCallingMethodStatisticByClassLoaderController(), CallingMethodStatisticByClassLoaderControllerImpl.class);
        add(new Elements.CreateCallingMethodStatisticByPackageController(), CallingMethodStatisticByPackageControllerImpl.class);
        add(new Elements.CreateCallingMethodStatisticByPackageTreeController(), CallingMethodStatisticByPackageTreeControllerImpl.class);
        add(new Elements.CreateCallingThreadIdStatisticController(), CallingThreadIdStatisticControllerImpl.class);
        add(new Elements.CreateCallingThreadNameStatisticController(), CallingThreadNameStatisticControllerImpl.class);
        add(new Elements.CreateCallingThreadAnnotationStatisticController(0), CallingThreadAnnotationStatisticControllerImpl.class);
	}

}
