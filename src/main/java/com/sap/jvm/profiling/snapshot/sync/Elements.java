/*
 * Defines the tagged element classes of the synchronization snapshot: one snapshot element marked
 * with the SYNCHRONIZATION_SNAPSHOT type, and many create elements for blocking, blocked and
 * waiting statistics, trees, a thread cache and time series. Every nested class carries a
 * ResourceNameElementTag string and extends one of four generic bases, adding no fields or logic.
 * Classes that take a version or a MethodFilter array also have a ResourceReader constructor, so
 * they can be built from values or from a reader. Each tag string in this class occurs only once.
 */
package com.sap.jvm.profiling.snapshot.sync;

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
 * Holds no state of its own; it serves only as a namespace for the static final nested element
 * classes below.
 */
public class Elements {

	/**
	 * The only class here with a SnapshotTypeTag, which ties the synchronization snapshot type to
	 * this element; both constructors delegate straight to GenericSnapshotElement.
	 */
	@ResourceNameElementTag("synchronization snapshot element")
	@SnapshotTypeTag(SnapshotType.SYNCHRONIZATION_SNAPSHOT)
	public static final class SynchronizationSnapshotElement extends GenericSnapshotElement {

		/**
		 * No check on the version happens here; the value goes unchanged to the base constructor.
		 */
		public SynchronizationSnapshotElement(final int version) {
			super(version);
		}

		/**
		 * Builds the element from a ResourceReader; any IOException thrown by the base constructor
		 * reaches the caller unchanged.
		 */
		public SynchronizationSnapshotElement(final ResourceReader reader) throws IOException {
			super(reader);
		}

	}

	/**
	 * Carries the method filters for the blocking called filter tree; it is one of four
	 * GenericMethodFilterElement subclasses here, and they differ only by their tags.
	 */
	@ResourceNameElementTag("create blocking called filter tree for the synchronization trace")
	public static final class CreateBlockingCalledFilterTree extends GenericMethodFilterElement {

		/**
		 * Hands the filter array straight to the base; a null or empty array gets no special
		 * handling at this level.
		 */
		public CreateBlockingCalledFilterTree(final MethodFilter[] filters) {
			super(filters);
		}

		/**
		 * Reader-based twin of the array constructor; IOException from the base propagates to the
		 * caller.
		 */
		public CreateBlockingCalledFilterTree(final ResourceReader reader) throws IOException {
			super(reader);
		}
	}

	/**
	 * Same shape as the filter tree element above, but tagged for the filtered statistic instead
	 * of the tree.
	 */
	@ResourceNameElementTag("create blocking called filter statistic for the synchronization trace")
	public static final class CreateBlockingCalledFilterStatistic extends GenericMethodFilterElement {

		/**
		 * Passes the filters to the base unchanged, as the tree element does.
		 */
		public CreateBlockingCalledFilterStatistic(final MethodFilter[] filters) {
			super(filters);
		}

		/**
		 * Reads the element through the base; IOException propagates to the caller.
		 */
		public CreateBlockingCalledFilterStatistic(final ResourceReader reader) throws IOException {
			super(reader);
		}
	}

	/**
	 * Has no body: its tag and the implicit public no-argument constructor are all it adds to
	 * GenericResourceNameElement. The same holds for every other empty element class in this file.
	 */
	@ResourceNameElementTag("create blocking calling thread name statistic for the synchronization trace")
	public static final class CreateBlockingCallingThreadNameStatistic extends GenericResourceNameElement {
	}

	/**
	 * Thread id twin of the thread name element above; it differs only in the tag text.
	 */
	@ResourceNameElementTag("create blocking calling thread id statistic for the synchronization trace")
	public static final class CreateBlockingCallingThreadIdStatistic extends GenericResourceNameElement {
	}

	/**
	 * One of six thread annotation elements here; each builds from a version or a ResourceReader
	 * and hands both straight to GenericThreadAnnotationElement.
	 */
	@ResourceNameElementTag("create blocking calling thread annotation statistic for the synchronization trace")
	public static final class CreateBlockingCallingThreadAnnotationStatistic extends GenericThreadAnnotationElement {

		/**
		 * The version goes to the base without any check here.
		 */
		public CreateBlockingCallingThreadAnnotationStatistic(final int version) {
			super(version);
		}

		/**
		 * IOException from the base read propagates to the caller.
		 */
		public CreateBlockingCallingThreadAnnotationStatistic(final ResourceReader reader) throws IOException {
			super(reader);
		}

	}

	/**
	 * Starts the blocking calling method group: a flat statistic, then statistics by class, class
	 * loader, package and package tree, then the method tree. Their names match the
	 * BlockingCallingMethod interfaces in this package.
	 */
	@ResourceNameElementTag("create blocking calling method statistic for the synchronization trace")
	public static final class CreateBlockingCallingMethodStatistic extends GenericResourceNameElement {
	}

	@ResourceNameElementTag("create blocking calling method statistic by class for the synchronization trace")
	public static final class CreateBlockingCallingMethodStatisticByClass extends GenericResourceNameElement {
	}

	@ResourceNameElementTag("create blocking calling method statistic by class loader for the synchronization trace")
	public static final class CreateBlockingCallingMethodStatisticByClassLoader extends GenericResourceNameElement {
	}

	@ResourceNameElementTag("create blocking calling method statistic by package for the synchronization trace")
	public static final class CreateBlockingCallingMethodStatisticByPackage extends GenericResourceNameElement {
	}

	@ResourceNameElementTag("create blocking calling method statistic by package tree for the synchronization trace")
	public static final class CreateBlockingCallingMethodStatisticByPackageTree extends GenericResourceNameElement {
	}

	/**
	 * Closes the blocking calling method group; it matches the BlockingCallingMethodTree interface
	 * by name.
	 */
	@ResourceNameElementTag("create blocking calling method tree for the synchronization trace")
	public static final class CreateBlockingCallingMethodTree extends GenericResourceNameElement {
	}
	
	/**
	 * Thread id and thread name requests without the called or calling qualifier, named like
	 * BlockingThreadIdStatistic and BlockingThreadNameStatistic.
	 */
	@ResourceNameElementTag("create blocking thread id statistic for the synchronization trace")
	public static final class CreateBlockingThreadIdStatistic extends GenericResourceNameElement {
	}

	@ResourceNameElementTag("create blocking thread name statistic for the synchronization trace")
	public static final class CreateBlockingThreadNameStatistic extends GenericResourceNameElement {
	}

	/**
	 * Its tag reads differently from most tags here: it starts with "create synchronization" and
	 * lacks the trailing "for the synchronization trace". CreateBlockedThreadAnnotationStatistic
	 * follows the same pattern.
	 */
	@ResourceNameElementTag("create synchronization blocking thread annotation statistic")
	public static final class CreateBlockingThreadAnnotationStatistic extends GenericThreadAnnotationElement {

		/**
		 * The version goes to the base without any check here.
		 */
		public CreateBlockingThreadAnnotationStatistic(final int version) {
			super(version);
		}

		/**
		 * IOException from the base read propagates to the caller.
		 */
		public CreateBlockingThreadAnnotationStatistic(final ResourceReader reader) throws IOException {
			super(reader);
		}

	}

	/**
	 * The only cache element in this class; the blocked family below has no matching cache
	 * element.
	 */
	@ResourceNameElementTag("create blocking thread cache for the synchronization trace")
	public static final class CreateBlockingThreadCache extends GenericResourceNameElement {
	}
	
	/**
	 * The monitor, reentrant lock and event requests are named like the BlockingMonitorStatistic,
	 * BlockingReentrantLockStatistic and BlockingEventStatistic interfaces; the blocked family
	 * repeats all three.
	 */
	@ResourceNameElementTag("create blocking monitor statistic for the synchronization trace")
	public static final class CreateBlockingMonitorStatistic extends GenericResourceNameElement {
	}

	@ResourceNameElementTag("create blocking reentrant lock statistic for the synchronization trace")
	public static final class CreateBlockingReentrantLockStatistic extends GenericResourceNameElement {
	}

	@ResourceNameElementTag("create blocking event statistic for the synchronization trace")
	public static final class CreateBlockingEventStatistic extends GenericResourceNameElement {
	}

	/**
	 * Named like BlockingTimeSeriesCollection, whose count and time series sit at indexes 0 and 1.
	 */
	@ResourceNameElementTag("create blocking time series collection for the synchronization trace")
	public static final class CreateBlockingTimeSeriesCollection extends GenericResourceNameElement {
	}

	/**
	 * Starts the blocked family. It repeats the blocking elements with "blocked" in their names,
	 * except for the thread cache, and adds two waiting elements.
	 */
	@ResourceNameElementTag("create blocked called filter tree for the synchronization trace")
	public static final class CreateBlockedCalledFilterTree extends GenericMethodFilterElement {

		/**
		 * Filters pass to the base unchanged.
		 */
		public CreateBlockedCalledFilterTree(final MethodFilter[] filters) {
			super(filters);
		}

		/**
		 * IOException from the base read propagates to the caller.
		 */
		public CreateBlockedCalledFilterTree(final ResourceReader reader) throws IOException {
			super(reader);
		}
	}

	/**
	 * Blocked counterpart of the blocking called filter statistic; it differs only in its tag.
	 */
	@ResourceNameElementTag("create blocked called filter statistic for the synchronization trace")
	public static final class CreateBlockedCalledFilterStatistic extends GenericMethodFilterElement {

		/**
		 * Filters pass to the base unchanged.
		 */
		public CreateBlockedCalledFilterStatistic(final MethodFilter[] filters) {
			super(filters);
		}

		/**
		 * IOException from the base read propagates to the caller.
		 */
		public CreateBlockedCalledFilterStatistic(final ResourceReader reader) throws IOException {
			super(reader);
		}
	}

	/**
	 * Blocked called thread name, id and annotation requests follow in the same order as the
	 * blocking calling ones above.
	 */
	@ResourceNameElementTag("create blocked called thread name statistic for the synchronization trace")
	public static final class CreateBlockedCalledThreadNameStatistic extends GenericResourceNameElement {
	}

	@ResourceNameElementTag("create blocked called thread id statistic for the synchronization trace")
	public static final class CreateBlockedCalledThreadIdStatistic extends GenericResourceNameElement {
	}

	/**
	 * Thread annotation element for blocked called threads; both constructors delegate to
	 * GenericThreadAnnotationElement.
	 */
	@ResourceNameElementTag("create blocked called thread annotation statistic for the synchronization trace")
	public static final class CreateBlockedCalledThreadAnnotationStatistic extends GenericThreadAnnotationElement {

		/**
		 * The version goes to the base without any check here.
		 */
		public CreateBlockedCalledThreadAnnotationStatistic(final int version) {
			super(version);
		}

		/**
		 * IOException from the base read propagates to the caller.
		 */
		public CreateBlockedCalledThreadAnnotationStatistic(final ResourceReader reader) throws IOException {
			super(reader);
		}

	}

	/**
	 * Blocked called method group: a flat statistic, then by class, class loader, package and
	 * package tree, then the method tree.
	 */
	@ResourceNameElementTag("create blocked called method statistic for the synchronization trace")
	public static final class CreateBlockedCalledMethodStatistic extends GenericResourceNameElement {
	}

	@ResourceNameElementTag("create blocked called method statistic by class for the synchronization trace")
	public static final class CreateBlockedCalledMethodStatisticByClass extends GenericResourceNameElement {
	}

	@ResourceNameElementTag("create blocked called method statistic by class loader for the synchronization trace")
	public static final class CreateBlockedCalledMethodStatisticByClassLoader extends GenericResourceNameElement {
	}

	@ResourceNameElementTag("create blocked called method statistic by package for the synchronization trace")
	public static final class CreateBlockedCalledMethodStatisticByPackage extends GenericResourceNameElement {
	}

	@ResourceNameElementTag("create blocked called method statistic by package tree for the synchronization trace")
	public static final class CreateBlockedCalledMethodStatisticByPackageTree extends GenericResourceNameElement {
	}

	@ResourceNameElementTag("create blocked called method tree for the synchronization trace")
	public static final class CreateBlockedCalledMethodTree extends GenericResourceNameElement {
	}

	/**
	 * Blocked calling thread name, id and annotation requests.
	 */
	@ResourceNameElementTag("create blocked calling thread name statistic for the synchronization trace")
	public static final class CreateBlockedCallingThreadNameStatistic extends GenericResourceNameElement {
	}

	@ResourceNameElementTag("create blocked calling thread id statistic for the synchronization trace")
	public static final class CreateBlockedCallingThreadIdStatistic extends GenericResourceNameElement {
	}

	/**
	 * Thread annotation element for blocked calling threads; both constructors delegate to the
	 * base.
	 */
	@ResourceNameElementTag("create blocked calling thread annotation statistic for the synchronization trace")
	public static final class CreateBlockedCallingThreadAnnotationStatistic extends GenericThreadAnnotationElement {

		/**
		 * The version goes to the base without any check here.
		 */
		public CreateBlockedCallingThreadAnnotationStatistic(final int version) {
			super(version);
		}

		/**
		 * IOException from the base read propagates to the caller.
		 */
		public CreateBlockedCallingThreadAnnotationStatistic(final ResourceReader reader) throws IOException {
			super(reader);
		}

	}

	/**
	 * Blocked calling method group, in the same order as the called group above.
	 */
	@ResourceNameElementTag("create blocked calling method statistic for the synchronization trace")
	public static final class CreateBlockedCallingMethodStatistic extends GenericResourceNameElement {
	}

	@ResourceNameElementTag("create blocked calling method statistic by class for the synchronization trace")
	public static final class CreateBlockedCallingMethodStatisticByClass extends GenericResourceNameElement {
	}

	@ResourceNameElementTag("create blocked calling method statistic by class loader for the synchronization trace")
	public static final class CreateBlockedCallingMethodStatisticByClassLoader extends GenericResourceNameElement {
	}

	@ResourceNameElementTag("create blocked calling method statistic by package for the synchronization trace")
	public static final class CreateBlockedCallingMethodStatisticByPackage extends GenericResourceNameElement {
	}

	@ResourceNameElementTag("create blocked calling method statistic by package tree for the synchronization trace")
	public static final class CreateBlockedCallingMethodStatisticByPackageTree extends GenericResourceNameElement {
	}

	@ResourceNameElementTag("create blocked calling method tree for the synchronization trace")
	public static final class CreateBlockedCallingMethodTree extends GenericResourceNameElement {
	}

	/**
	 * Blocked thread id and name requests without the called or calling qualifier.
	 */
	@ResourceNameElementTag("create blocked thread id statistic for the synchronization trace")
	public static final class CreateBlockedThreadIdStatistic extends GenericResourceNameElement {
	}

	@ResourceNameElementTag("create blocked thread name statistic for the synchronization trace")
	public static final class CreateBlockedThreadNameStatistic extends GenericResourceNameElement {
	}

	/**
	 * Its tag uses the "create synchronization" wording and has no "for the synchronization trace"
	 * suffix, like its blocking twin.
	 */
	@ResourceNameElementTag("create synchronization blocked thread annotation statistic")
	public static final class CreateBlockedThreadAnnotationStatistic extends GenericThreadAnnotationElement {

		/**
		 * The version goes to the base without any check here.
		 */
		public CreateBlockedThreadAnnotationStatistic(final int version) {
			super(version);
		}

		/**
		 * IOException from the base read propagates to the caller.
		 */
		public CreateBlockedThreadAnnotationStatistic(final ResourceReader reader) throws IOException {
			super(reader);
		}

	}

	/**
	 * Blocked monitor, reentrant lock and event requests mirror the three blocking ones.
	 */
	@ResourceNameElementTag("create blocked monitor statistic for the synchronization trace")
	public static final class CreateBlockedMonitorStatistic extends GenericResourceNameElement {
	}

	@ResourceNameElementTag("create blocked reentrant lock statistic for the synchronization trace")
	public static final class CreateBlockedReentrantLockStatistic extends GenericResourceNameElement {
	}

	@ResourceNameElementTag("create blocked event statistic for the synchronization trace")
	public static final class CreateBlockedEventStatistic extends GenericResourceNameElement {
	}

	/**
	 * The only two waiting elements, for thread name and thread id; no waiting method, annotation
	 * or time series element exists here.
	 */
	@ResourceNameElementTag("create waiting thread name statistic for the synchronization trace")
	public static final class CreateWaitingThreadNameStatistic extends GenericResourceNameElement {
	}

	@ResourceNameElementTag("create waiting thread id statistic for the synchronization trace")
	public static final class CreateWaitingThreadIdStatistic extends GenericResourceNameElement {
	}
	
	/**
	 * Blocked time series request; together with the two called time series elements after it, it
	 * completes the time series set.
	 */
	@ResourceNameElementTag("create blocked time series collection for the synchronization trace")
	public static final class CreateBlockedTimeSeriesCollection extends GenericResourceNameElement {
	}

	@ResourceNameElementTag("create blocked called time series collection for the synchronization trace")
	public static final class CreateBlockedCalledTimeSeriesCollection extends GenericResourceNameElement {
	}

	/**
	 * Named like BlockingCalledTimeSeriesCollection, whose series indexes equal those of
	 * BlockingTimeSeriesCollection.
	 */
	@ResourceNameElementTag("create blocking called time series collection for the synchronization trace")
	public static final class CreateBlockingCalledTimeSeriesCollection extends GenericResourceNameElement {
	}

	/**
	 * Blocking called method group. It sits after the blocked family but follows the same order as
	 * the other method groups: tree, flat statistic, then by class, class loader, package and
	 * package tree.
	 */
	@ResourceNameElementTag("create blocking called method tree for the synchronization trace")
	public static final class CreateBlockingCalledMethodTree extends GenericResourceNameElement {
	}
	
	@ResourceNameElementTag("create blocking called method statistic for the synchronization trace")
	public static final class CreateBlockingCalledMethodStatistic extends GenericResourceNameElement {
	}

	@ResourceNameElementTag("create blocking called method statistic by class for the synchronization trace")
	public static final class CreateBlockingCalledMethodStatisticByClass extends GenericResourceNameElement {
	}

	@ResourceNameElementTag("create blocking called method statistic by class loader for the synchronization trace")
	public static final class CreateBlockingCalledMethodStatisticByClassLoader extends GenericResourceNameElement {
	}

	@ResourceNameElementTag("create blocking called method statistic by package for the synchronization trace")
	public static final class CreateBlockingCalledMethodStatisticByPackage extends GenericResourceNameElement {
	}

	@ResourceNameElementTag("create blocking called method statistic by package tree for the synchronization trace")
	public static final class CreateBlockingCalledMethodStatisticByPackageTree extends GenericResourceNameElement {
	}

	/**
	 * Blocking called thread id, name and annotation requests close the blocking called family.
	 */
	@ResourceNameElementTag("create blocking called thread id statistic for the synchronization trace")
	public static final class CreateBlockingCalledThreadIdStatistic extends GenericResourceNameElement {
	}

	@ResourceNameElementTag("create blocking called thread name statistic for the synchronization trace")
	public static final class CreateBlockingCalledThreadNameStatistic extends GenericResourceNameElement {
	}

	/**
	 * The last of the six thread annotation elements; both constructors delegate to
	 * GenericThreadAnnotationElement.
	 */
	@ResourceNameElementTag("create blocking called thread annotation statistic for the synchronization trace")
	public static final class CreateBlockingCalledThreadAnnotationStatistic extends GenericThreadAnnotationElement {

		/**
		 * The version goes to the base without any check here.
		 */
		public CreateBlockingCalledThreadAnnotationStatistic(final int version) {
			super(version);
		}

		/**
		 * IOException from the base read propagates to the caller.
		 */
		public CreateBlockingCalledThreadAnnotationStatistic(final ResourceReader reader) throws IOException {
			super(reader);
		}

	}

}
