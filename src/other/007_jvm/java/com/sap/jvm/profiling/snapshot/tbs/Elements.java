/*
 * Declares the element classes of a performance hotspot trace snapshot as static nested classes of
 * one holder. Each class is told apart by the string in its ResourceNameElementTag annotation, and
 * the classes with an empty body add nothing to GenericResourceNameElement. The others each carry
 * one value through their base class: a thread index for the thread annotation elements, an array
 * of MethodFilter for the filter elements, and a duration for the snapshot element. Each of these
 * has one constructor that takes the value and one that rebuilds the element from a
 * ResourceReader.
 */
package com.sap.jvm.profiling.snapshot.tbs;

import com.sap.jvm.profiling.resource.GenericResourceNameElement;
import com.sap.jvm.profiling.resource.ResourceNameElementTag;
import com.sap.jvm.profiling.resource.ResourceReader;
import com.sap.jvm.profiling.snapshot.elements.GenericMethodFilterElement;
import com.sap.jvm.profiling.snapshot.elements.GenericSnapshotElement;
import com.sap.jvm.profiling.snapshot.elements.GenericThreadAnnotationElement;
import com.sap.jvm.profiling.snapshot.filter.MethodFilter;

import java.io.IOException;

/**
 * The holder declares no members of its own. The nested classes are static and final, so they are
 * created without an Elements instance and cannot be subclassed.
 */
public class Elements {

	/**
	 * The first three tags end without the phrase for the performance hotspot trace that most
	 * later tags carry, so match the exact string when referring to one of them.
	 */
	@ResourceNameElementTag("create performance called method statistic")
	public static final class CreateCalledMethodStatistic extends GenericResourceNameElement {
		// empty
	}

	@ResourceNameElementTag("create performance stack statistic")
	public static final class CreateStackStatistic extends GenericResourceNameElement {
		// empty
	}

	@ResourceNameElementTag("create performance called method tree")
	public static final class CreateCalledMethodTree extends GenericResourceNameElement {
		// empty
	}

	@ResourceNameElementTag("create calling method tree for the performance hotspot trace")
	public static final class CreateCallingMethodTree extends GenericResourceNameElement {
		// empty
	}

	/**
	 * This is one of three elements that carry a thread index, together with the calling and
	 * called variants further down.
	 */
	@ResourceNameElementTag("create performance thread annotation statistic")
	public static final class CreateThreadAnnotationStatistic extends GenericThreadAnnotationElement {

		/**
		 * Passes the index straight to GenericThreadAnnotationElement, with no range or sign check
		 * at this level.
		 */
		public CreateThreadAnnotationStatistic(int threadIndex) {
			super(threadIndex);
		}

		/**
		 * Rebuilds the element from the reader through the superclass. An IOException from that
		 * read propagates, and no instance is returned.
		 */
		public CreateThreadAnnotationStatistic(ResourceReader reader) throws IOException {
			super(reader);
		}

	}

	/**
	 * Most statistics come in called and calling pairs: thread name, thread id, thread annotation,
	 * and method statistics by class, class loader, package and package tree. Each member of a
	 * pair is a separate class with its own tag.
	 */
	@ResourceNameElementTag("create thread name statistic for the performance hotspot trace")
	public static final class CreateThreadNameStatistic extends GenericResourceNameElement {
		// empty
	}

	@ResourceNameElementTag("create thread id statistic for the performance hotspot trace")
	public static final class CreateThreadIdStatistic extends GenericResourceNameElement {
		// empty
	}

	@ResourceNameElementTag("create called method statistic by class for the performance hotspot trace")
	public static final class CreateCalledMethodStatisticByClass extends GenericResourceNameElement {
		// empty
	}

	@ResourceNameElementTag("create called method statistic by class loader for the performance hotspot trace")
	public static final class CreateCalledMethodStatisticByClassLoader extends GenericResourceNameElement {
		// empty
	}

	@ResourceNameElementTag("create called method statistic by package for the performance hotspot trace")
	public static final class CreateCalledMethodStatisticByPackage extends GenericResourceNameElement {
		// empty
	}

	@ResourceNameElementTag("create called method statistic by package tree for the performance hotspot trace")
	public static final class CreateCalledMethodStatisticByPackageTree extends GenericResourceNameElement {
		// empty
	}

	/**
	 * This class and the next two carry an array of MethodFilter instead of a thread index.
	 */
	@ResourceNameElementTag("create called filter statistic for the performance hotspot trace")
	public static final class CreateCalledFilterStatistic extends GenericMethodFilterElement {

		/**
		 * The array is passed on as given, with no null or empty check in this class.
		 */
		public CreateCalledFilterStatistic(MethodFilter[] filters) {
			super(filters);
		}

		public CreateCalledFilterStatistic(ResourceReader reader) throws IOException {
			super(reader);
		}

	}

	@ResourceNameElementTag("create called filter tree for the performance hotspot trace")
	public static final class CreateCalledFilterTree extends GenericMethodFilterElement {

		public CreateCalledFilterTree(MethodFilter[] filters) {
			super(filters);
		}

		public CreateCalledFilterTree(ResourceReader reader) throws IOException {
			super(reader);
		}

	}

	/**
	 * Unlike the other method statistics, the method type statistic is built from filters.
	 */
	@ResourceNameElementTag("create method type statistic for the performance hotspot trace")
	public static final class CreateMethodTypeStatistic extends GenericMethodFilterElement {

		public CreateMethodTypeStatistic(MethodFilter[] filters) {
			super(filters);
		}

		public CreateMethodTypeStatistic(ResourceReader reader) throws IOException {
			super(reader);
		}

	}

	/**
	 * Mirrors CreateCalledThreadAnnotationStatistic below, and only the tag text tells the two
	 * apart.
	 */
	@ResourceNameElementTag("create calling thread annotation statistic for the performance hotspot trace")
	public static final class CreateCallingThreadAnnotationStatistic extends GenericThreadAnnotationElement {

		public CreateCallingThreadAnnotationStatistic(int threadIndex) {
			super(threadIndex);
		}

		public CreateCallingThreadAnnotationStatistic(ResourceReader reader) throws IOException {
			super(reader);
		}

	}

	@ResourceNameElementTag("create called thread id statistic for the performance hotspot trace")
	public static final class CreateCalledThreadIdStatistic extends GenericResourceNameElement {
		// empty
	}

	@ResourceNameElementTag("create called thread name statistic for the performance hotspot trace")
	public static final class CreateCalledThreadNameStatistic extends GenericResourceNameElement {
		// empty
	}

	@ResourceNameElementTag("create called thread annotation statistic for the performance hotspot trace")
	public static final class CreateCalledThreadAnnotationStatistic extends GenericThreadAnnotationElement {

		public CreateCalledThreadAnnotationStatistic(int threadIndex) {
			super(threadIndex);
		}

		public CreateCalledThreadAnnotationStatistic(ResourceReader reader) throws IOException {
			super(reader);
		}

	}

	@ResourceNameElementTag("create calling thread id statistic for the performance hotspot trace")
	public static final class CreateCallingThreadIdStatistic extends GenericResourceNameElement {
		// empty
	}

	@ResourceNameElementTag("create calling thread name statistic for the performance hotspot trace")
	public static final class CreateCallingThreadNameStatistic extends GenericResourceNameElement {
		// empty
	}

	@ResourceNameElementTag("create calling method statistic for the performance hotspot trace")
	public static final class CreateCallingMethodStatistic extends GenericResourceNameElement {
		// empty
	}

	@ResourceNameElementTag("create calling method statistic by class for the performance hotspot trace")
	public static final class CreateCallingMethodStatisticByClass extends GenericResourceNameElement {
		// empty
	}

	@ResourceNameElementTag("create calling method statistic by class loader for the performance hotspot trace")
	public static final class CreateCallingMethodStatisticByClassLoader extends GenericResourceNameElement {
		// empty
	}

	@ResourceNameElementTag("create calling method statistic by package for the performance hotspot trace")
	public static final class CreateCallingMethodStatisticByPackage extends GenericResourceNameElement {
		// empty
	}

	@ResourceNameElementTag("create calling method statistic by package tree for the performance hotspot trace")
	public static final class CreateCallingMethodStatisticByPackageTree extends GenericResourceNameElement {
		// empty
	}

	/**
	 * The parameter and invocation statistics, and the two time series collections that follow,
	 * carry no data of their own.
	 */
	@ResourceNameElementTag("create method parameter statistic for the performance hotspot trace")
	public static final class CreateMethodParameterStatistic extends GenericResourceNameElement {
		// empty
	}

	@ResourceNameElementTag("create parameter values statistic for the performance hotspot trace")
	public static final class CreateParameterValuesStatistic extends GenericResourceNameElement {
		// empty
	}

	@ResourceNameElementTag("create method invocation statistic for the performance hotspot trace")
	public static final class CreateMethodInvocationStatistic extends GenericResourceNameElement {
		// empty
	}

	@ResourceNameElementTag("create called time series collection for the performance hotspot trace")
	public static final class CreateCalledTimeSeriesCollection extends GenericResourceNameElement {
		// empty
	}

	@ResourceNameElementTag("create perf time series collection for the performance hotspot trace")
	public static final class CreatePerfTimeSeriesCollection extends GenericResourceNameElement {
		// empty
	}

	/**
	 * This is the only class here based on GenericSnapshotElement, so it alone carries a duration.
	 */
	@ResourceNameElementTag("performance hotspot snapshot element")
	public static final class PerformanceHotspotSnapshotElement extends GenericSnapshotElement {

		/**
		 * The duration goes to the superclass unchanged, and its unit is not fixed in this class.
		 */
		public PerformanceHotspotSnapshotElement(int duration) {
			super(duration);
		}

		/**
		 * Rebuilds the element from the reader and propagates any IOException from the superclass
		 * read.
		 */
		public PerformanceHotspotSnapshotElement(ResourceReader reader) throws IOException {
			super(reader);
		}

	}

}
