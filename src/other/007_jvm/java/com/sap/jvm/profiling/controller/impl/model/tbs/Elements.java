/*
 * Defines marker elements that are appended to a ResourceName to ask for a particular statistic or
 * tree controller. CalledUtils builds such a name with baseName.addElement(...), passes it to
 * ResourceControllerUtils.getResourceController and casts the result to the matching controller
 * interface. Each nested class has its own ResourceNameElementTag text and takes its behaviour
 * from one of three bases: GenericResourceNameElement for elements with no data,
 * GenericThreadAnnotationElement for elements that hold an annotation slot number, and
 * GenericMethodFilterElement for elements that hold method filters. Each class with data has two
 * constructors, one taking the value directly and one taking a ResourceReader.
 */
package com.sap.jvm.profiling.controller.impl.model.tbs;

import com.sap.jvm.profiling.resource.GenericResourceNameElement;
import com.sap.jvm.profiling.resource.ResourceNameElementTag;
import com.sap.jvm.profiling.resource.ResourceReader;
import com.sap.jvm.profiling.snapshot.elements.GenericMethodFilterElement;
import com.sap.jvm.profiling.snapshot.elements.GenericThreadAnnotationElement;
import com.sap.jvm.profiling.snapshot.filter.MethodFilter;

import java.io.IOException;

/**
 * Element definitions
 * 
 */
public final class Elements {
	
	/**
	 * Holds an annotation slot number. CalledUtils.getThreadAnnotationStatistic passes its index
	 * argument here, so the slot travels inside the name given to getResourceController, and the
	 * result is cast to ThreadAnnotationStatisticController.
	 */
	@ResourceNameElementTag("create performance thread annotation statistic controller")
	public static final class CreateThreadAnnotationStatisticController extends GenericThreadAnnotationElement {
		/**
		 * @param slotNumber slot number
		 */
		public CreateThreadAnnotationStatisticController(int slotNumber) {
			// This is the constructor CalledUtils uses, with the caller's index as the slot; the
			// base class stores it.
			super(slotNumber);
		}
		
		/**
		 * @param in reader
		 * @throws IOException read exception
		 */
		public CreateThreadAnnotationStatisticController(ResourceReader in) throws IOException {
			// Rebuilds the element from a ResourceReader, so the slot is read instead of given; an
			// IOException from the read goes straight to the caller.
			super(in);
		}
	}
	
	/**
	 * Has the same slot-holding shape as the plain thread annotation element but its own tag.
	 * CalledUtils.getCalledThreadAnnotationStatistic appends it and casts the result to
	 * CalledThreadAnnotationStatisticController.
	 */
	@ResourceNameElementTag("create called thread annotation statistic controller for the performance hotspot trace")
	public static final class CreateCalledThreadAnnotationStatisticController extends GenericThreadAnnotationElement {
		/**
		 * @param slotNumber slot number
		 */
		public CreateCalledThreadAnnotationStatisticController(int slotNumber) {
			super(slotNumber);
		}
		
		/**
		 * @param in reader
		 * @throws IOException read exception
		 */
		public CreateCalledThreadAnnotationStatisticController(ResourceReader in) throws IOException {
			super(in);
		}
	}
	
	/**
	 * Carries no data, so only its class and tag set it apart from the other empty elements.
	 */
	@ResourceNameElementTag("native vs. non-native controller for the performance hotspot trace")
	public static final class CreateNativeVsNonNativeController extends GenericResourceNameElement {
	}
	
	/**
	 * Used by both CalledUtils.getCalledMethodStatistic, which looks the controller up under a
	 * separate parent name, and asCalledMethodStatistic, which uses the base name itself as the
	 * parent.
	 */
	@ResourceNameElementTag("create performance called method statistic controller")
	public static final class CreateCalledMethodStatisticController extends GenericResourceNameElement {
	}
	
	/**
	 * Appended by CalledUtils.getCalledMethodTree; the controller found for the resulting name is
	 * cast to CalledMethodTreeController.
	 */
	@ResourceNameElementTag("create performance called method tree controller")
	public static final class CreateCalledMethodTreeController extends GenericResourceNameElement {
	}
	
	@ResourceNameElementTag("compiled vs. interoreted controller for the performance hotspot trace")
	public static final class CreateCompiledVsInterpretedController extends GenericResourceNameElement {
	}
	
	@ResourceNameElementTag("detailed compiled vs. interoreted controller for the performance hotspot trace")
	public static final class CreateDetailedCompiledVsInterpretedController extends GenericResourceNameElement {
	}
	
	@ResourceNameElementTag("performance hotspot snapshot controller")
	public static final class CreatePerformanceHotspotSnapshotController extends GenericResourceNameElement {
	}
	
	/**
	 * Called sub tree
	 */
	@ResourceNameElementTag("create called filter tree controller for the performance hotspot trace")
	public static final class CreateCalledFilterTreeController extends GenericMethodFilterElement {
		/**
		 * @param methods method filters
		 */
		public CreateCalledFilterTreeController(MethodFilter[] methods) {
			// The filter array given here is the one CalledUtils.getCalledFilterTree receives, so
			// the method filters become part of the resource name.
			super(methods);
		}
		
		/**
		 * @param in reader
		 * @throws IOException io tbs
		 */
		public CreateCalledFilterTreeController(ResourceReader in) throws IOException {
			// Reads the method filters back from a ResourceReader instead of taking an array.
			super(in);
		}
	}
	

	/**
	 * Called filter statistic
	 */
	@ResourceNameElementTag("create called filter statistic controller for the performance hotspot trace")
	public static final class CreateCalledFilterStatisticController extends GenericMethodFilterElement {
		/**
		 * @param methods method filters
		 */
		public CreateCalledFilterStatisticController(MethodFilter[] methods) {
			// Filled from the methods argument of CalledUtils.getCalledFilterStatistic; the result
			// is cast to CalledFilterStatisticController.
			super(methods);
		}
		
		/**
		 * @param in reader
		 * @throws IOException io tbs
		 */
		public CreateCalledFilterStatisticController(ResourceReader in) throws IOException {
			super(in);
		}
	}
	
	/**
	 * Appended by CalledUtils.getCallingMethodStatistic, which looks the controller up under the
	 * parent name it is given.
	 */
	@ResourceNameElementTag("create calling method statistic controller for the performance hotspot trace")
	public static final class CreateCallingMethodStatisticController extends GenericResourceNameElement {
	}
	
	@ResourceNameElementTag("create calling method statistic by package controller for the performance hotspot trace")
	public static final class CreateCallingMethodStatisticByPackageController extends GenericResourceNameElement {
	}
	
	@ResourceNameElementTag("create calling method statistic by package tree controller for the performance hotspot trace")
	public static final class CreateCallingMethodStatisticByPackageTreeController extends GenericResourceNameElement {
	}
	
	@ResourceNameElementTag("create calling method statistic by class controller for the performance hotspot trace")
	public static final class CreateCallingMethodStatisticByClassController extends GenericResourceNameElement {
	}
	
	@ResourceNameElementTag("create calling method statistic by class loader controller for the performance hotspot trace")
	public static final class CreateCallingMethodStatisticByClassLoaderController extends GenericResourceNameElement {
	}
	
	/**
	 * Appended by CalledUtils.getCallingMethodTree; the result is cast to
	 * CallingMethodTreeController.
	 */
	@ResourceNameElementTag("create calling method tree controller for the performance hotspot trace")
	public static final class CreateCallingMethodTreeController extends GenericResourceNameElement {
	}
	
	/**
	 * Appended by CalledUtils.asCalledMethodStatisticByClass, which uses the base name as the
	 * parent; the class loader, package and package tree elements below are used the same way by
	 * their own as* methods.
	 */
	@ResourceNameElementTag("create called method statistic by class controller for the performance hotspot trace")
	public static final class CreateCalledMethodStatisticByClassController extends GenericResourceNameElement {
	}
	
	@ResourceNameElementTag("create called method statistic by class loader controller for the performance hotspot trace")
	public static final class CreateCalledMethodStatisticByClassLoaderController extends GenericResourceNameElement {
	}
	
	@ResourceNameElementTag("create called method statistic by package controller for the performance hotspot trace")
	public static final class CreateCalledMethodStatisticByPackageController extends GenericResourceNameElement {
	}
	
	@ResourceNameElementTag("create called method statistic by package tree controller for the performance hotspot trace")
	public static final class CreateCalledMethodStatisticByPackageTreeController extends GenericResourceNameElement {
	}
	
	/**
	 * Used by getThreadNameStatistic with a separate parent and by asThreadNameStatistic with the
	 * base name as parent.
	 */
	@ResourceNameElementTag("create thread name statistic controller for the performance hotspot trace")
	public static final class CreateThreadNameStatisticController extends GenericResourceNameElement {
	}
	
	/**
	 * Used by getThreadIdStatistic with a separate parent and by asThreadIdStatistic with the base
	 * name as parent.
	 */
	@ResourceNameElementTag("create thread id statistic controller for the performance hotspot trace")
	public static final class CreateThreadIdStatisticController extends GenericResourceNameElement {
	}
	
	@ResourceNameElementTag("create calling thread name statistic controller for the performance hotspot trace")
	public static final class CreateCallingThreadNameStatisticController extends GenericResourceNameElement {
	}
	
	@ResourceNameElementTag("create calling thread id statistic controller for the performance hotspot trace")
	public static final class CreateCallingThreadIdStatisticController extends GenericResourceNameElement {
	}
	
	/**
	 * Has the same slot-holding shape as the other thread annotation elements, with a slot number
	 * or a ResourceReader as its source.
	 */
	@ResourceNameElementTag("create calling thread annotation statistic controller for the performance hotspot trace")
	public static final class CreateCallingThreadAnnotationStatisticController extends GenericThreadAnnotationElement {
		/**
		 * @param slotNumber slot number
		 */
		public CreateCallingThreadAnnotationStatisticController(int slotNumber) {
			super(slotNumber);
		}
		
		/**
		 * @param in reader
		 * @throws IOException io tbs
		 */
		public CreateCallingThreadAnnotationStatisticController(ResourceReader in) throws IOException {
			super(in);
		}
	}
	
	/**
	 * Used by getCalledThreadNameStatistic and asCalledThreadNameStatistic; the two differ only in
	 * which name they pass as the parent.
	 */
	@ResourceNameElementTag("create called thread name statistic controller for the performance hotspot trace")
	public static final class CreateCalledThreadNameStatisticController extends GenericResourceNameElement {
	}
	
	/**
	 * Used by getCalledThreadIdStatistic and asCalledThreadIdStatistic; the two differ only in
	 * which name they pass as the parent.
	 */
	@ResourceNameElementTag("create called thread id statistic controller for the performance hotspot trace")
	public static final class CreateCalledThreadIdStatisticController extends GenericResourceNameElement {
	}
	
	/**
	 * Appended by CalledUtils.getMethodParameterStatistic and looked up under the parent name.
	 */
	@ResourceNameElementTag("create method parameter statistic controller for the performance hotspot trace")
	public static final class CreateMethodParameterStatisticController extends GenericResourceNameElement {
	}
	
	/**
	 * Appended by CalledUtils.getParameterValuesStatistic, whose result is cast to
	 * ParameterValuesStatisticController.
	 */
	@ResourceNameElementTag("create parameter values statistic controller for the performance hotspot trace")
	public static final class CreateParameterValuesStatisticController extends GenericResourceNameElement {
	}
	
	/**
	 * Appended by CalledUtils.getMethodInvocationStatistic and looked up under the parent name.
	 */
	@ResourceNameElementTag("create method invocation statistic controller for the performance hotspot trace")
	public static final class CreateMethodInvocationStatisticController extends GenericResourceNameElement {
	}
}
