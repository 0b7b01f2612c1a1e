/*
 * Declares tagged element types for the synchronization trace, each a static final nested class
 * that adds nothing beyond its base class and its ResourceNameElementTag string. Four bases are
 * used: GenericSnapshotElement and GenericThreadAnnotationElement subclasses take an int unique id
 * or a ResourceReader, GenericMethodFilterElement subclasses take a MethodFilter array or a
 * reader, and GenericResourceNameElement subclasses declare no constructor at all. Names and tags
 * pair blocked with blocking and calling with called, and method statistics come plain and grouped
 * by class, class loader, package and package tree.
 */
package com.sap.jvm.profiling.snapshot.sync;

import com.sap.jvm.profiling.resource.GenericResourceNameElement;
import com.sap.jvm.profiling.resource.ResourceNameElementTag;
import com.sap.jvm.profiling.resource.ResourceReader;
import com.sap.jvm.profiling.snapshot.elements.GenericMethodFilterElement;
import com.sap.jvm.profiling.snapshot.elements.GenericSnapshotElement;
import com.sap.jvm.profiling.snapshot.elements.GenericThreadAnnotationElement;
import com.sap.jvm.profiling.snapshot.filter.MethodFilter;

import java.io.IOException;

/**
 * No fields or methods; the static nested types are reached as Elements.X without creating an
 * instance.
 */
public class Elements {

	/**
	 * Both constructors forward unchanged; only the reader form declares IOException, so building
	 * from an id cannot throw a checked exception.
	 */
	@ResourceNameElementTag(value = "synchronization snapshot element")
	public static final class SynchronizationSnapshotElement extends
			GenericSnapshotElement {
		public SynchronizationSnapshotElement(int uniqueId) {
			super(uniqueId);
		}

		public SynchronizationSnapshotElement(ResourceReader reader)
				throws IOException {
			super(reader);
		}
	}

	/**
	 * No body, so only the implicit no-argument constructor exists, which needs an accessible
	 * no-argument constructor in GenericResourceNameElement; the tag string is what sets this type
	 * apart.
	 */
	@ResourceNameElementTag(value = "create blocked event statistic for the synchronization trace")
	public static final class CreateBlockedEventStatistic extends
			GenericResourceNameElement {
	}
	
	/**
	 * Monitor counterpart of the event statistic; its blocking twin is declared further down.
	 */
	@ResourceNameElementTag(value = "create blocked monitor statistic for the synchronization trace")
	public static final class CreateBlockedMonitorStatistic extends
			GenericResourceNameElement {
	}
	
	/**
	 * Covers reentrant locks where the previous type covers monitors; same empty shape.
	 */
	@ResourceNameElementTag(value = "create blocked reentrant lock statistic for the synchronization trace")
	public static final class CreateBlockedReentrantLockStatistic extends
			GenericResourceNameElement {
	}
	
	/**
	 * First of the blocking set, mirroring the three blocked types above in the same order: event,
	 * monitor, reentrant lock.
	 */
	@ResourceNameElementTag(value = "create blocking event statistic for the synchronization trace")
	public static final class CreateBlockingEventStatistic extends
			GenericResourceNameElement {
	}
	
	@ResourceNameElementTag(value = "create blocking monitor statistic for the synchronization trace")
	public static final class CreateBlockingMonitorStatistic extends
			GenericResourceNameElement {
	}
	
	/**
	 * Reentrant lock twin of the blocking monitor statistic, closing the event, monitor and lock
	 * trio.
	 */
	@ResourceNameElementTag(value = "create blocking reentrant lock statistic for the synchronization trace")
	public static final class CreateBlockingReentrantLockStatistic extends
			GenericResourceNameElement {
	}
	
	/**
	 * Time series collections come as blocking and blocked pairs, with the blocking one declared
	 * first, the reverse of the statistics above.
	 */
	@ResourceNameElementTag(value = "create blocking time series collection for the synchronization trace")
	public static final class CreateBlockingTimeSeriesCollection extends
			GenericResourceNameElement {
	}
	
	@ResourceNameElementTag(value = "create blocked time series collection for the synchronization trace")
	public static final class CreateBlockedTimeSeriesCollection extends
			GenericResourceNameElement {
	}

	/**
	 * Called variants of the two time series collections; no calling variant is declared in this
	 * class.
	 */
	@ResourceNameElementTag(value = "create blocking called time series collection for the synchronization trace")
	public static final class CreateBlockingCalledTimeSeriesCollection extends
			GenericResourceNameElement {
	}

	/**
	 * Blocked called time series; like its blocking twin, it has only the implicit constructor.
	 */
	@ResourceNameElementTag(value = "create blocked called time series collection for the synchronization trace")
	public static final class CreateBlockedCalledTimeSeriesCollection extends
			GenericResourceNameElement {
	}

	/**
	 * Start of six blocking calling method types: a plain statistic, four grouped statistics and a
	 * tree, each tag differing only in the grouping phrase.
	 */
	@ResourceNameElementTag(value = "create blocking calling method statistic for the synchronization trace")
	public static final class CreateBlockingCallingMethodStatistic extends
			GenericResourceNameElement {
	}
	
	/**
	 * Grouping is named only in the class name and tag; no parameter selects it, so each grouping
	 * needs its own type.
	 */
	@ResourceNameElementTag(value = "create blocking calling method statistic by class for the synchronization trace")
	public static final class CreateBlockingCallingMethodStatisticByClass extends
			GenericResourceNameElement {
	}
	
	/**
	 * Class loader grouping sits between class and package in every method set.
	 */
	@ResourceNameElementTag(value = "create blocking calling method statistic by class loader for the synchronization trace")
	public static final class CreateBlockingCallingMethodStatisticByClassLoader extends
			GenericResourceNameElement {
	}
	
	@ResourceNameElementTag(value = "create blocking calling method statistic by package for the synchronization trace")
	public static final class CreateBlockingCallingMethodStatisticByPackage extends
			GenericResourceNameElement {
	}
	
	/**
	 * Package tree grouping has a tag separate from plain package grouping, so the two are not
	 * interchangeable.
	 */
	@ResourceNameElementTag(value = "create blocking calling method statistic by package tree for the synchronization trace")
	public static final class CreateBlockingCallingMethodStatisticByPackageTree extends
			GenericResourceNameElement {
	}
	
	/**
	 * The tree form ends the calling set; the called, blocked calling and blocked called sets
	 * below repeat this six-type layout.
	 */
	@ResourceNameElementTag(value = "create blocking calling method tree for the synchronization trace")
	public static final class CreateBlockingCallingMethodTree extends
			GenericResourceNameElement {
	}

	/**
	 * Called counterpart of the set above, in the same order, with tags that swap only calling for
	 * called.
	 */
	@ResourceNameElementTag(value = "create blocking called method statistic for the synchronization trace")
	public static final class CreateBlockingCalledMethodStatistic extends
			GenericResourceNameElement {
	}
	
	@ResourceNameElementTag(value = "create blocking called method statistic by class for the synchronization trace")
	public static final class CreateBlockingCalledMethodStatisticByClass extends
			GenericResourceNameElement {
	}
	
	@ResourceNameElementTag(value = "create blocking called method statistic by class loader for the synchronization trace")
	public static final class CreateBlockingCalledMethodStatisticByClassLoader extends
			GenericResourceNameElement {
	}
	
	@ResourceNameElementTag(value = "create blocking called method statistic by package for the synchronization trace")
	public static final class CreateBlockingCalledMethodStatisticByPackage extends
			GenericResourceNameElement {
	}
	
	@ResourceNameElementTag(value = "create blocking called method statistic by package tree for the synchronization trace")
	public static final class CreateBlockingCalledMethodStatisticByPackageTree extends
			GenericResourceNameElement {
	}
	
	/**
	 * Called tree; together with the called filter tree further down, two tree types exist for
	 * blocking called data.
	 */
	@ResourceNameElementTag(value = "create blocking called method tree for the synchronization trace")
	public static final class CreateBlockingCalledMethodTree extends
			GenericResourceNameElement {
	}

	/**
	 * Blocked calling set, with the same six types and order as the blocking sets.
	 */
	@ResourceNameElementTag(value = "create blocked calling method statistic for the synchronization trace")
	public static final class CreateBlockedCallingMethodStatistic extends
			GenericResourceNameElement {
	}

	@ResourceNameElementTag(value = "create blocked calling method statistic by class for the synchronization trace")
	public static final class CreateBlockedCallingMethodStatisticByClass extends
			GenericResourceNameElement {
	}
	
	@ResourceNameElementTag(value = "create blocked calling method statistic by class loader for the synchronization trace")
	public static final class CreateBlockedCallingMethodStatisticByClassLoader extends
			GenericResourceNameElement {
	}
	
	@ResourceNameElementTag(value = "create blocked calling method statistic by package for the synchronization trace")
	public static final class CreateBlockedCallingMethodStatisticByPackage extends
			GenericResourceNameElement {
	}
	
	@ResourceNameElementTag(value = "create blocked calling method statistic by package tree for the synchronization trace")
	public static final class CreateBlockedCallingMethodStatisticByPackageTree extends
			GenericResourceNameElement {
	}

	/**
	 * Blocked calling tree, mirroring the blocking calling tree.
	 */
	@ResourceNameElementTag(value = "create blocked calling method tree for the synchronization trace")
	public static final class CreateBlockedCallingMethodTree extends
			GenericResourceNameElement {
	}
	
	/**
	 * Last method set, blocked called: again plain, by class, class loader, package and package
	 * tree, then the tree.
	 */
	@ResourceNameElementTag(value = "create blocked called method statistic for the synchronization trace")
	public static final class CreateBlockedCalledMethodStatistic extends
			GenericResourceNameElement {
	}
	
	@ResourceNameElementTag(value = "create blocked called method statistic by class for the synchronization trace")
	public static final class CreateBlockedCalledMethodStatisticByClass extends
			GenericResourceNameElement {
	}
	
	@ResourceNameElementTag(value = "create blocked called method statistic by class loader for the synchronization trace")
	public static final class CreateBlockedCalledMethodStatisticByClassLoader extends
			GenericResourceNameElement {
	}
	
	@ResourceNameElementTag(value = "create blocked called method statistic by package for the synchronization trace")
	public static final class CreateBlockedCalledMethodStatisticByPackage extends
			GenericResourceNameElement {
	}
	
	@ResourceNameElementTag(value = "create blocked called method statistic by package tree for the synchronization trace")
	public static final class CreateBlockedCalledMethodStatisticByPackageTree extends
			GenericResourceNameElement {
	}
	
	/**
	 * Blocked called tree, closing the method types; thread annotation elements follow.
	 */
	@ResourceNameElementTag(value = "create blocked called method tree for the synchronization trace")
	public static final class CreateBlockedCalledMethodTree extends
			GenericResourceNameElement {
	}

	/**
	 * Unlike the name elements above, these four carry constructor arguments, an int unique id or
	 * a ResourceReader, both forwarded to GenericThreadAnnotationElement.
	 */
	@ResourceNameElementTag(value = "create blocking calling thread annotation statistic for the synchronization trace")
	public static final class CreateBlockingCallingThreadAnnotationStatistic extends
			GenericThreadAnnotationElement {
		public CreateBlockingCallingThreadAnnotationStatistic(int uniqueId) {
			super(uniqueId);
		}

		public CreateBlockingCallingThreadAnnotationStatistic(ResourceReader reader)
				throws IOException {
			super(reader);
		}
	}

	/**
	 * Called form of the blocking thread annotation statistic, with identical constructors.
	 */
	@ResourceNameElementTag(value = "create blocking called thread annotation statistic for the synchronization trace")
	public static final class CreateBlockingCalledThreadAnnotationStatistic extends
			GenericThreadAnnotationElement {
		public CreateBlockingCalledThreadAnnotationStatistic(int uniqueId) {
			super(uniqueId);
		}

		public CreateBlockingCalledThreadAnnotationStatistic(ResourceReader reader)
				throws IOException {
			super(reader);
		}
	}

	/**
	 * Blocked calling variant; tags across the four differ only in the blocking or blocked and
	 * calling or called words.
	 */
	@ResourceNameElementTag(value = "create blocked calling thread annotation statistic for the synchronization trace")
	public static final class CreateBlockedCallingThreadAnnotationStatistic extends
			GenericThreadAnnotationElement {
		public CreateBlockedCallingThreadAnnotationStatistic(int uniqueId) {
			super(uniqueId);
		}

		public CreateBlockedCallingThreadAnnotationStatistic(ResourceReader reader)
				throws IOException {
			super(reader);
		}
	}

	/**
	 * Last of the four, completing the grid of blocking and blocked by calling and called.
	 */
	@ResourceNameElementTag(value = "create blocked called thread annotation statistic for the synchronization trace")
	public static final class CreateBlockedCalledThreadAnnotationStatistic extends
			GenericThreadAnnotationElement {
		public CreateBlockedCalledThreadAnnotationStatistic(int uniqueId) {
			super(uniqueId);
		}

		public CreateBlockedCalledThreadAnnotationStatistic(ResourceReader reader)
				throws IOException {
			super(reader);
		}
	}
	
	/**
	 * Filter elements carry a MethodFilter array forwarded to GenericMethodFilterElement; this
	 * class checks neither for null nor for an empty array.
	 */
	@ResourceNameElementTag(value = "create blocking called filter statistic for the synchronization trace")
	public static final class CreateBlockingCalledFilterStatistic extends
			GenericMethodFilterElement {
		public CreateBlockingCalledFilterStatistic(MethodFilter[] filters) {
			super(filters);
		}

		public CreateBlockingCalledFilterStatistic(ResourceReader reader)
				throws IOException {
			super(reader);
		}
	}

	/**
	 * Tree counterpart of the blocking called filter statistic, taking the same array or reader
	 * arguments.
	 */
	@ResourceNameElementTag(value = "create blocking called filter tree for the synchronization trace")
	public static final class CreateBlockingCalledFilterTree extends
			GenericMethodFilterElement {
		public CreateBlockingCalledFilterTree(MethodFilter[] filters) {
			super(filters);
		}

		public CreateBlockingCalledFilterTree(ResourceReader reader)
				throws IOException {
			super(reader);
		}
	}
	
	/**
	 * Blocked counterparts of the two filter elements; no calling filter variants are declared.
	 */
	@ResourceNameElementTag(value = "create blocked called filter statistic for the synchronization trace")
	public static final class CreateBlockedCalledFilterStatistic extends
			GenericMethodFilterElement {
		public CreateBlockedCalledFilterStatistic(MethodFilter[] filters) {
			super(filters);
		}

		public CreateBlockedCalledFilterStatistic(ResourceReader reader)
				throws IOException {
			super(reader);
		}
	}

	/**
	 * Blocked called filter tree; its tag differs from the statistic's only in the last noun.
	 */
	@ResourceNameElementTag(value = "create blocked called filter tree for the synchronization trace")
	public static final class CreateBlockedCalledFilterTree extends
			GenericMethodFilterElement {
		public CreateBlockedCalledFilterTree(MethodFilter[] filters) {
			super(filters);
		}

		public CreateBlockedCalledFilterTree(ResourceReader reader)
				throws IOException {
			super(reader);
		}
	}
	
	/**
	 * These tags omit value=, which for a single-element annotation means the same as writing it.
	 */
	@ResourceNameElementTag("create blocking called thread id statistic for the synchronization trace")
	public static final class CreateBlockingCalledThreadIdStatistic extends
			GenericResourceNameElement {
	}
	
	/**
	 * Blocked called thread id; the four qualified id types list called before calling.
	 */
	@ResourceNameElementTag("create blocked called thread id statistic for the synchronization trace")
	public static final class CreateBlockedCalledThreadIdStatistic extends
			GenericResourceNameElement {
	}

	@ResourceNameElementTag("create blocking calling thread id statistic for the synchronization trace")
	public static final class CreateBlockingCallingThreadIdStatistic extends
			GenericResourceNameElement {
	}

	@ResourceNameElementTag("create blocked calling thread id statistic for the synchronization trace")
	public static final class CreateBlockedCallingThreadIdStatistic extends
			GenericResourceNameElement {
	}
	
	/**
	 * Has no calling or called qualifier, unlike the four thread id types above it.
	 */
	@ResourceNameElementTag("create blocking thread id statistic for the synchronization trace")
	public static final class CreateBlockingThreadIdStatistic extends
			GenericResourceNameElement {
	}
	
	/**
	 * Waiting appears only in the thread id and thread name statistics; no other waiting element
	 * is declared here.
	 */
	@ResourceNameElementTag("create waiting thread id statistic for the synchronization trace")
	public static final class CreateWaitingThreadIdStatistic extends
			GenericResourceNameElement {
	}

	/**
	 * Thread name statistics mirror the thread id block in the same order: blocking called,
	 * blocked called, blocking calling, blocked calling, blocking, waiting.
	 */
	@ResourceNameElementTag("create blocking called thread name statistic for the synchronization trace")
	public static final class CreateBlockingCalledThreadNameStatistic extends
			GenericResourceNameElement {
	}
	
	@ResourceNameElementTag("create blocked called thread name statistic for the synchronization trace")
	public static final class CreateBlockedCalledThreadNameStatistic extends
			GenericResourceNameElement {
	}

	@ResourceNameElementTag("create blocking calling thread name statistic for the synchronization trace")
	public static final class CreateBlockingCallingThreadNameStatistic extends
			GenericResourceNameElement {
	}

	@ResourceNameElementTag("create blocked calling thread name statistic for the synchronization trace")
	public static final class CreateBlockedCallingThreadNameStatistic extends
			GenericResourceNameElement {
	}
	
	@ResourceNameElementTag("create blocking thread name statistic for the synchronization trace")
	public static final class CreateBlockingThreadNameStatistic extends
			GenericResourceNameElement {
	}
	
	/**
	 * Waiting thread name statistic, paired with the waiting thread id one.
	 */
	@ResourceNameElementTag("create waiting thread name statistic for the synchronization trace")
	public static final class CreateWaitingThreadNameStatistic extends
			GenericResourceNameElement {
	}
	
	/**
	 * Only a blocking thread cache is declared; no blocked or waiting cache type exists in this
	 * class.
	 */
	@ResourceNameElementTag(value = "create blocking thread cache for the synchronization trace")
	public static final class CreateBlockingThreadCache extends
			GenericResourceNameElement {
	}
	
	/**
	 * The blocked thread name and id statistics sit after the cache, apart from the blocking ones
	 * in the two blocks above.
	 */
	@ResourceNameElementTag(value = "create blocked thread name statistic for the synchronization trace")
	public static final class CreateBlockedThreadNameStatistic extends
			GenericResourceNameElement {
	}
	
	@ResourceNameElementTag(value = "create blocked thread id statistic for the synchronization trace")
	public static final class CreateBlockedThreadIdStatistic extends
			GenericResourceNameElement {
	}
	
	/**
	 * The tag wording breaks the pattern: the synchronization qualifier comes first and the "for
	 * the synchronization trace" suffix is absent, so matching tags by that suffix misses this one
	 * and the next.
	 */
	@ResourceNameElementTag(value = "create synchronization blocking thread annotation statistic")
	public static final class CreateBlockingThreadAnnotationStatistic extends
			GenericThreadAnnotationElement {
		public CreateBlockingThreadAnnotationStatistic(int uniqueId) {
			super(uniqueId);
		}

		public CreateBlockingThreadAnnotationStatistic(ResourceReader reader)
				throws IOException {
			super(reader);
		}
	}

	/**
	 * Same constructors as the blocking form, forwarding an id or a reader to
	 * GenericThreadAnnotationElement.
	 */
	@ResourceNameElementTag(value = "create synchronization blocked thread annotation statistic")
	public static final class CreateBlockedThreadAnnotationStatistic extends
			GenericThreadAnnotationElement {
		public CreateBlockedThreadAnnotationStatistic(int uniqueId) {
			super(uniqueId);
		}

		public CreateBlockedThreadAnnotationStatistic(ResourceReader reader)
				throws IOException {
			super(reader);
		}
	}
}
