/*
 * Defines, as static nested types, the element kinds used with the performance hotspot snapshot.
 * Each type pairs a ResourceNameElementTag string with one of four base classes and adds no
 * behavior of its own. Types extending GenericResourceNameElement have empty bodies, so Java gives
 * each a public no-argument constructor that only calls the base one. Types on
 * GenericThreadAnnotationElement take an annotation id, those on GenericMethodFilterElement take a
 * MethodFilter array, and the snapshot element takes a count of ids. Each of these also has a
 * ResourceReader constructor, and both constructors only delegate to super.
 */
package com.sap.jvm.profiling.snapshot.tbs;

import com.sap.jvm.profiling.resource.GenericResourceNameElement;
import com.sap.jvm.profiling.resource.ResourceNameElementTag;
import com.sap.jvm.profiling.resource.ResourceReader;
import com.sap.jvm.profiling.snapshot.SnapshotType;
import com.sap.jvm.profiling.snapshot.elements.GenericMethodFilterElement;
import com.sap.jvm.profiling.snapshot.elements.GenericSnapshotElement;
import com.sap.jvm.profiling.snapshot.elements.GenericThreadAnnotationElement;
import com.sap.jvm.profiling.snapshot.elements.SnapshotTypeTag;
import com.sap.jvm.profiling.snapshot.filter.MethodFilter;

import java.io.IOException;

/**
 * Holds only nested classes; since each is static, a caller can write new
 * Elements.CreateStackStatistic() without any Elements instance.
 */
public class Elements {

	/**
	 * Like the other empty subclasses here, it differs from its siblings only in class identity
	 * and tag string; changing the tag changes the one value that sets it apart in this code.
	 */
	@ResourceNameElementTag("create performance called method statistic")
	public static final class CreateCalledMethodStatistic extends GenericResourceNameElement {

	}

	@ResourceNameElementTag("create performance stack statistic")
	public static final class CreateStackStatistic extends GenericResourceNameElement {

	}

	@ResourceNameElementTag("create performance called method tree")
	public static final class CreateCalledMethodTree extends GenericResourceNameElement {

	}

	@ResourceNameElementTag("create calling method tree for the performance hotspot trace")
	public static final class CreateCallingMethodTree extends GenericResourceNameElement {

	}

	/**
	 * Unlike the plain name elements, this one extends GenericThreadAnnotationElement, so it is
	 * built either from an annotation id or from a ResourceReader.
	 */
	@ResourceNameElementTag("create performance thread annotation statistic")
	public static final class CreateThreadAnnotationStatistic extends GenericThreadAnnotationElement {

		/**
		 * Passes the annotation id to the base class unchanged; no range check happens in this
		 * constructor.
		 */
		public CreateThreadAnnotationStatistic(int theAnnotationId) {
			super(theAnnotationId);
		}

		/**
		 * Builds the element from a reader and lets any IOException from the base constructor
		 * propagate to the caller.
		 */
		public CreateThreadAnnotationStatistic(ResourceReader theReader) throws IOException {
			super(theReader);
		}

	}
	
	/**
	 * The thread name and thread id statistics each come in plain, called and calling forms, and
	 * each form is a separate empty type with its own tag.
	 */
	@ResourceNameElementTag("create thread name statistic for the performance hotspot trace")
	public static final class CreateThreadNameStatistic extends GenericResourceNameElement {

	}
	
	@ResourceNameElementTag("create thread id statistic for the performance hotspot trace")
	public static final class CreateThreadIdStatistic extends GenericResourceNameElement {

	}
	
	/**
	 * The by-class, by-class-loader, by-package and by-package-tree variants are repeated for the
	 * calling side further down, again as empty tagged types.
	 */
	@ResourceNameElementTag("create called method statistic by class for the performance hotspot trace")
	public static final class CreateCalledMethodStatisticByClass extends GenericResourceNameElement {

	}
	
	@ResourceNameElementTag("create called method statistic by class loader for the performance hotspot trace")
	public static final class CreateCalledMethodStatisticByClassLoader extends GenericResourceNameElement {

	}
	
	@ResourceNameElementTag("create called method statistic by package for the performance hotspot trace")
	public static final class CreateCalledMethodStatisticByPackage extends GenericResourceNameElement {

	}
	
	@ResourceNameElementTag("create called method statistic by package tree for the performance hotspot trace")
	public static final class CreateCalledMethodStatisticByPackageTree extends GenericResourceNameElement {

	}
	
	/**
	 * Carries a MethodFilter array through GenericMethodFilterElement, as do the called filter
	 * tree and method type statistic elements below.
	 */
	@ResourceNameElementTag("create called filter statistic for the performance hotspot trace")
	public static final class CreateCalledFilterStatistic extends GenericMethodFilterElement {

		/**
		 * Hands the filter array straight to super, so the base class decides how a null or empty
		 * array is treated.
		 */
		public CreateCalledFilterStatistic(MethodFilter[] theMethodFilters) {
			super(theMethodFilters);
		}

		public CreateCalledFilterStatistic(ResourceReader theReader) throws IOException {
			super(theReader);
		}
		
	}
	
	@ResourceNameElementTag("create called filter tree for the performance hotspot trace")
	public static final class CreateCalledFilterTree extends GenericMethodFilterElement {

		public CreateCalledFilterTree(MethodFilter[] theMethodFilters) {
			super(theMethodFilters);
		}

		public CreateCalledFilterTree(ResourceReader theReader) throws IOException {
			super(theReader);
		}
		
	}
	
	/**
	 * Although it is named for method types, it takes the same MethodFilter array as the filter
	 * statistics, which matches MethodTypeStatistic being keyed by MethodFilter.
	 */
	@ResourceNameElementTag("create method type statistic for the performance hotspot trace")
	public static final class CreateMethodTypeStatistic extends GenericMethodFilterElement {

		public CreateMethodTypeStatistic(MethodFilter[] theMethodFilters) {
			super(theMethodFilters);
		}

		public CreateMethodTypeStatistic(ResourceReader theReader) throws IOException {
			super(theReader);
		}
		
	}
	
	/**
	 * The calling and called thread annotation variants mirror CreateThreadAnnotationStatistic
	 * exactly and differ from it only in tag.
	 */
	@ResourceNameElementTag("create calling thread annotation statistic for the performance hotspot trace")
	public static final class CreateCallingThreadAnnotationStatistic extends GenericThreadAnnotationElement {

		public CreateCallingThreadAnnotationStatistic(int theAnnotationId) {
			super(theAnnotationId);
		}

		public CreateCallingThreadAnnotationStatistic(ResourceReader theReader) throws IOException {
			super(theReader);
		}

	}
	
	@ResourceNameElementTag("create called thread id statistic for the performance hotspot trace")
	public static final class CreateCalledThreadIdStatistic extends GenericResourceNameElement {

	}
	
	@ResourceNameElementTag("create called thread name statistic for the performance hotspot trace")
	public static final class CreateCalledThreadNameStatistic extends GenericResourceNameElement {

	}
	
	@ResourceNameElementTag("create called thread annotation statistic for the performance hotspot trace")
	public static final class CreateCalledThreadAnnotationStatistic extends GenericThreadAnnotationElement {

		public CreateCalledThreadAnnotationStatistic(int theAnnotationId) {
			super(theAnnotationId);
		}

		public CreateCalledThreadAnnotationStatistic(ResourceReader theReader) throws IOException {
			super(theReader);
		}

	}
	
	@ResourceNameElementTag("create calling thread id statistic for the performance hotspot trace")
	public static final class CreateCallingThreadIdStatistic extends GenericResourceNameElement {

	}

	@ResourceNameElementTag("create calling thread name statistic for the performance hotspot trace")
	public static final class CreateCallingThreadNameStatistic extends GenericResourceNameElement {

	}
	
	@ResourceNameElementTag("create calling method statistic for the performance hotspot trace")
	public static final class CreateCallingMethodStatistic extends GenericResourceNameElement {

	}
	
	@ResourceNameElementTag("create calling method statistic by class for the performance hotspot trace")
	public static final class CreateCallingMethodStatisticByClass extends GenericResourceNameElement {

	}
	
	@ResourceNameElementTag("create calling method statistic by class loader for the performance hotspot trace")
	public static final class CreateCallingMethodStatisticByClassLoader extends GenericResourceNameElement {

	}
	
	@ResourceNameElementTag("create calling method statistic by package for the performance hotspot trace")
	public static final class CreateCallingMethodStatisticByPackage extends GenericResourceNameElement {

	}
	
	@ResourceNameElementTag("create calling method statistic by package tree for the performance hotspot trace")
	public static final class CreateCallingMethodStatisticByPackageTree extends GenericResourceNameElement {

	}
	
	@ResourceNameElementTag("create method parameter statistic for the performance hotspot trace")
	public static final class CreateMethodParameterStatistic extends GenericResourceNameElement {

	}
	
	@ResourceNameElementTag("create parameter values statistic for the performance hotspot trace")
	public static final class CreateParameterValuesStatistic extends GenericResourceNameElement {

	}
	
	@ResourceNameElementTag("create method invocation statistic for the performance hotspot trace")
	public static final class CreateMethodInvocationStatistic extends GenericResourceNameElement {

	}
	
	/**
	 * The called and perf time series collection elements are plain tagged types that take no
	 * parameters.
	 */
	@ResourceNameElementTag("create called time series collection for the performance hotspot trace")
	public static final class CreateCalledTimeSeriesCollection extends GenericResourceNameElement {

	}
	
	@ResourceNameElementTag("create perf time series collection for the performance hotspot trace")
	public static final class CreatePerfTimeSeriesCollection extends GenericResourceNameElement {

	}
	
	/**
	 * This is the only type here with a SnapshotTypeTag, which ties it to
	 * SnapshotType.PERFORMANCE_HOTSPOT_SNAPSHOT, and it extends GenericSnapshotElement rather than
	 * a name element.
	 */
	@ResourceNameElementTag("performance hotspot snapshot element")
	@SnapshotTypeTag(SnapshotType.PERFORMANCE_HOTSPOT_SNAPSHOT)
	public static final class PerformanceHotspotSnapshotElement extends GenericSnapshotElement {

		/**
		 * Forwards the number of ids to GenericSnapshotElement without checking it here, so a zero
		 * or negative count reaches the base class as given.
		 */
		public PerformanceHotspotSnapshotElement(int theNrOfIds) {
			super(theNrOfIds);
		}

		/**
		 * Reader-based counterpart of the constructor above; any IOException from the base
		 * constructor propagates unchanged.
		 */
		public PerformanceHotspotSnapshotElement(ResourceReader theReader) throws IOException {
			super(theReader);
		}

	}

}
