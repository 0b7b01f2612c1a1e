/*
 * Marker element types that are appended to resource names to request particular controllers or
 * snapshot views over a method parameter trace. Each is tagged with a ResourceNameElementTag text.
 * Most are empty subclasses of GenericResourceNameElement, so the class alone carries their
 * meaning. The thread annotation element also holds a slot number through
 * GenericThreadAnnotationElement. CalledUtils appends these elements when resolving controllers,
 * and MethodParameterModelImpl uses the snapshot controller element.
 */
package com.sap.jvm.profiling.controller.impl.model.mpt;

import com.sap.jvm.profiling.resource.GenericResourceNameElement;
import com.sap.jvm.profiling.resource.ResourceNameElementTag;
import com.sap.jvm.profiling.resource.ResourceReader;
import com.sap.jvm.profiling.snapshot.elements.GenericThreadAnnotationElement;

import java.io.IOException;

public final class Elements {
	@ResourceNameElementTag("create calling method tree controller for the method parameter trace") 
	public final static class CreateCallingMethodTreeController extends GenericResourceNameElement { }

	@ResourceNameElementTag("create method invocation statistic controller for the method parameter trace") 
	public final static class CreateMethodInvocationStatisticController extends GenericResourceNameElement { }

	/**
	 * Appended to a snapshot's own name by MethodParameterModelImpl.getSnapshotController, not by
	 * CalledUtils.
	 */
	@ResourceNameElementTag("method parameter snapshot controller")
	public final static class CreateMethodParameterSnapshotController extends GenericResourceNameElement { }

	@ResourceNameElementTag("create method parameter statistic controller for the method parameter trace") 
	public final static class CreateMethodParameterStatisticController extends GenericResourceNameElement { }

	@ResourceNameElementTag("create parameter values statistic controller") 
	public final static class CreateParameterValuesStatisticController extends GenericResourceNameElement { }
	 
	/**
	 * Two constructors: the int one is used when building names with a slot, and the
	 * ResourceReader one rebuilds the element from read input and can throw IOException.
	 */
	@ResourceNameElementTag("create mpt thread annotation statistic controller")
	public final static class CreateThreadAnnotationStatisticController extends GenericThreadAnnotationElement {
		public CreateThreadAnnotationStatisticController(int i) {
			super(i);
		}
		public CreateThreadAnnotationStatisticController(ResourceReader r) throws IOException {
			super(r);
		}
	}

	@ResourceNameElementTag("create thread id statistic controller for the method parameter trace") 
	public final static class CreateThreadIdStatisticController extends GenericResourceNameElement { }

	@ResourceNameElementTag("create thread name statistic controller for the method parameter trace") 
	public final static class CreateThreadNameStatisticController extends GenericResourceNameElement { }

	@ResourceNameElementTag("create time series controller for the method parameter trace") 
	public final static class CreateTimeSeriesController extends GenericResourceNameElement { }
}
