/*
 * Defines the marker element types that appear in resource names for the I/O model; the helpers in
 * CalledUtils append them to request a particular controller. Each nested type extends one of four
 * base classes, and the base class decides what the element carries: nothing, a nested resource
 * name, a thread-annotation slot, or an array of method filters. Each type is labelled with a
 * @ResourceNameElementTag string. Types with a payload have two kinds of constructor: one that
 * builds the element in code, and one that takes its state from a ResourceReader and may throw
 * IOException.
 */
package com.sap.jvm.profiling.controller.impl.model.io;

import com.sap.jvm.profiling.resource.GenericResourceNameElement;
import com.sap.jvm.profiling.resource.ResourceName;
import com.sap.jvm.profiling.resource.ResourceNameElementTag;
import com.sap.jvm.profiling.resource.ResourceReader;
import com.sap.jvm.profiling.snapshot.elements.GenericElementWithResourceName;
import com.sap.jvm.profiling.snapshot.elements.GenericMethodFilterElement;
import com.sap.jvm.profiling.snapshot.elements.GenericThreadAnnotationElement;
import com.sap.jvm.profiling.snapshot.filter.MethodFilter;
import com.sap.jvm.profiling.snapshot.io.Elements.CreateOpenFileFilter;

import java.io.IOException;

/** This class encapsulates the elements for I/O model. */
public final class Elements {

	/**
	 * Carries no payload, so its type and tag are all that set it apart from the other elements.
	 */
	@ResourceNameElementTag ("create file statistic controller for the io trace")
	public final static class CreateFileStatisticController extends GenericResourceNameElement {}
	
	/**
	 * Payload-free like the file statistic element, differing only in type and tag.
	 */
	@ResourceNameElementTag ("create detailed file statistic controller for the io trace")
	public final static class CreateDetailedFileStatisticController extends GenericResourceNameElement {}
	
	@ResourceNameElementTag ("create called detailed file statistic controller for the io trace")
	public final static class CreateCalledDetailedFileStatisticController extends GenericResourceNameElement {}
	
	/**
	 * Holds a nested resource name, which its three constructors supply in different ways.
	 */
	@ResourceNameElementTag("create open file statistic controller for the io trace")
	public final static class CreateOpenFileStatisticController extends GenericElementWithResourceName {
		
		/**
		 * The cast selects the ResourceName overload of the super constructor, because a bare null
		 * would be ambiguous with the ResourceReader overload. An element built this way holds no
		 * nested name.
		 */
		public CreateOpenFileStatisticController() {
			super((ResourceName)null);
		}
		
		/**
		 * Takes the nested name from the reader; any read failure propagates as IOException.
		 */
		public CreateOpenFileStatisticController(ResourceReader r) throws IOException {
			super(r);
		}
		
		/**
		 * Stores baseName extended by a CreateOpenFileFilter element as the nested name. Because
		 * addElement is called on baseName, it must not be null.
		 */
		public CreateOpenFileStatisticController(ResourceName baseName) {
			super(baseName.addElement(new CreateOpenFileFilter()));
		}
	}
	
	/**
	 * Has the same three constructors and nested-name layout as CreateOpenFileStatisticController,
	 * but its own tag.
	 */
	@ResourceNameElementTag("create called open file statistic controller for the io trace")
	public final static class CreateCalledOpenFileStatisticController extends GenericElementWithResourceName {
		
		/**
		 * Casts null to ResourceName for the same overload reason as in
		 * CreateOpenFileStatisticController.
		 */
		public CreateCalledOpenFileStatisticController() {
			super((ResourceName)null);
		}
		
		public CreateCalledOpenFileStatisticController(ResourceReader r) throws IOException {
			super(r);
		}
		
		public CreateCalledOpenFileStatisticController(ResourceName baseName) {
			super(baseName.addElement(new CreateOpenFileFilter()));
		}
	}
	
	/**
	 * Payload-free; CalledUtils appends it in getCalledFileStatistic.
	 */
	@ResourceNameElementTag("create called file statistic controller for the io trace")
	public final static class CreateCalledFileStatisticController extends GenericResourceNameElement {}
	
	/**
	 * Payload-free; CalledUtils uses it both in asThreadIdStatistic and getThreadIdStatistic.
	 */
	@ResourceNameElementTag("create thread id statistic controller for the io trace")
	public final static class CreateThreadIdStatisticController extends GenericResourceNameElement {}
	
	@ResourceNameElementTag("create thread name statistic controller for the io trace")
	public final static class CreateThreadNameStatisticController extends GenericResourceNameElement {}
	
	@ResourceNameElementTag("create called method statistic controller for the I/O trace")
	public final static class CreateCalledMethodStatisticController extends GenericResourceNameElement {}
	
	@ResourceNameElementTag("create called method statistic by class controller for the io trace")
	public final static class CreateCalledMethodStatisticByClassController extends GenericResourceNameElement {}
	
	@ResourceNameElementTag("create called method statistic by class loader controller for the io trace")
	public final static class CreateCalledMethodStatisticByClassLoaderController extends GenericResourceNameElement {}
	
	@ResourceNameElementTag("create called method statistic by package controller for the io trace")
	public final static class CreateCalledMethodStatisticByPackageController extends GenericResourceNameElement {}
	
	@ResourceNameElementTag("create called method statistic by package tree controller for the io trace")
	public final static class CreateCalledMethodStatisticByPackageTreeController extends GenericResourceNameElement {}
	
	/**
	 * The Calling elements from here on mirror the Called ones as separate types with their own
	 * tags.
	 */
	@ResourceNameElementTag ("create calling detailed file statistic controller for the io trace")
	public final static class CreateCallingDetailedFileStatisticController extends GenericResourceNameElement {}
	
	@ResourceNameElementTag ("create calling file statistic controller for the io trace")
	public final static class CreateCallingFileStatisticController extends GenericResourceNameElement {}
	
	/**
	 * The calling variant, with the same constructors and nested-name layout as the open file
	 * statistic element.
	 */
	@ResourceNameElementTag("create calling open file statistic controller for the io trace")
	public final static class CreateCallingOpenFileStatisticController extends GenericElementWithResourceName {
		
		/**
		 * The cast disambiguates the super constructor call, as in the other open-file elements.
		 */
		public CreateCallingOpenFileStatisticController() {
			super((ResourceName)null);
		}
		
		public CreateCallingOpenFileStatisticController(ResourceReader r) throws IOException {
			super(r);
		}
		
		public CreateCallingOpenFileStatisticController(ResourceName baseName) {
			super(baseName.addElement(new CreateOpenFileFilter()));
		}
	}
	
	/**
	 * Payload-free; the called and plain time-series elements differ only by type and tag.
	 */
	@ResourceNameElementTag("create called time series controller for the io trace")
	public final static class CreateCalledTimeSeriesController extends GenericResourceNameElement {}
	
	@ResourceNameElementTag("create time series controller for the io trace")
	public final static class CreateTimeSeriesController extends GenericResourceNameElement {}
		
	/**
	 * Carries a thread-annotation slot, given as an int in code or read from a ResourceReader.
	 */
	@ResourceNameElementTag("create thread annotation statistic controller for the I/O trace")
	public final static class CreateThreadAnnotationStatisticController extends GenericThreadAnnotationElement {
		/**
		 * Passes the slot through unchanged; no range check is made here.
		 */
		public CreateThreadAnnotationStatisticController(int slot) {super(slot);}
		public CreateThreadAnnotationStatisticController(ResourceReader r) throws IOException {super(r);}
	}
	
	@ResourceNameElementTag("create called method tree controller for the io trace")
	public final static class CreateCalledMethodTreeController extends GenericResourceNameElement {}
	
	@ResourceNameElementTag("create called thread id statistic controller for the io trace")
	public final static class CreateCalledThreadIdStatisticController extends GenericResourceNameElement {}
	
	@ResourceNameElementTag("create called thread name statistic controller for the io trace")
	public final static class CreateCalledThreadNameStatisticController extends GenericResourceNameElement {}
	
	/**
	 * The called variant with the same slot payload and constructors.
	 */
	@ResourceNameElementTag("create called thread annotation statistic controller for the io trace")
	public final static class CreateCalledThreadAnnotationStatisticController extends GenericThreadAnnotationElement {
		public CreateCalledThreadAnnotationStatisticController(int slot) {super(slot);}
		public CreateCalledThreadAnnotationStatisticController(ResourceReader r) throws IOException {super(r);}
	}
	
	/**
	 * Payload-free; CalledUtils appends it after the root finder in getCallingMethodTree.
	 */
	@ResourceNameElementTag("create calling method tree controller for the io trace")
	public final static class CreateCallingMethodTreeController extends GenericResourceNameElement {}
	
	@ResourceNameElementTag("create calling method statistic controller for the I/O trace")
	public final static class CreateCallingMethodStatisticController extends GenericResourceNameElement {}
	
	@ResourceNameElementTag("create calling thread id statistic controller for the I/O trace")
	public final static class CreateCallingThreadIdStatisticController extends GenericResourceNameElement {}
	
	@ResourceNameElementTag("create calling thread name statistic controller for the I/O trace")
	public final static class CreateCallingThreadNameStatisticController extends GenericResourceNameElement {}
	
	/**
	 * The calling variant with the same slot payload and constructors.
	 */
	@ResourceNameElementTag("create calling thread annotation statistic controller for the I/O trace")
	public final static class CreateCallingThreadAnnotationStatisticController extends GenericThreadAnnotationElement {
		public CreateCallingThreadAnnotationStatisticController(int slot) {super(slot);}
		public CreateCallingThreadAnnotationStatisticController(ResourceReader r) throws IOException {super(r);}
	}
	
	@ResourceNameElementTag("create calling method statistic by class controller for the I/O trace")
	public final static class CreateCallingMethodStatisticByClassController extends GenericResourceNameElement {}
	
	@ResourceNameElementTag("create calling method statistic by package controller for the I/O trace")
	public final static class CreateCallingMethodStatisticByPackageController extends GenericResourceNameElement {}
	
	@ResourceNameElementTag("create calling method statistic by package tree controller for the I/O trace")
	public final static class CreateCallingMethodStatisticByPackageTreeController extends GenericResourceNameElement {}
	
	@ResourceNameElementTag("create calling method statistic by class loader controller for the I/O trace")
	public final static class CreateCallingMethodStatisticByClassLoaderController extends GenericResourceNameElement {}

	/**
	 * Carries the method filter array given at construction, or one read from a ResourceReader.
	 */
	@ResourceNameElementTag("create called filter statistic controller for the io trace")
	public final static class CreateCalledFilterStatisticController extends GenericMethodFilterElement {
		public CreateCalledFilterStatisticController(MethodFilter[] f) 		{super(f);}
		public CreateCalledFilterStatisticController(ResourceReader r) throws IOException 	{super(r);}
	}
	
	/**
	 * Tree counterpart of the called filter statistic element, with the same filter payload.
	 */
	@ResourceNameElementTag("create called filter tree controller for the io trace")
	public final static class CreateCalledFilterTreeController extends GenericMethodFilterElement {
		public CreateCalledFilterTreeController(MethodFilter[] f) 		{super(f);}
		public CreateCalledFilterTreeController(ResourceReader r) throws IOException 	{super(r);}
	}
	
	/**
	 * Payload-free element with its own tag.
	 */
	@ResourceNameElementTag("io snapshot controller")
	public final static class CreateIOSnapshotController extends GenericResourceNameElement {}
}
