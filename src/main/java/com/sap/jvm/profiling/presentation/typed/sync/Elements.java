/*
 * Defines a set of public static final marker classes, one for each kind of synchronization-trace
 * provider request, each carrying a fixed ResourceNameElementTag string. Most classes add nothing
 * to GenericResourceNameElement, so only their type and tag tell them apart. The filter variants
 * extend GenericMethodFilterElement and take either a MethodFilter array or a ResourceReader. The
 * thread annotation variants extend GenericThreadAnnotationElement and take either an int
 * annotation id or a ResourceReader. In both kinds, each constructor only forwards to its
 * superclass, so any state is held there. The classes fall into blocked, blocking and waiting
 * groups, and the first two split further into called and calling subsets.
 */
package com.sap.jvm.profiling.presentation.typed.sync;

import com.sap.jvm.profiling.resource.GenericResourceNameElement;
import com.sap.jvm.profiling.resource.ResourceNameElementTag;
import com.sap.jvm.profiling.resource.ResourceReader;
import com.sap.jvm.profiling.snapshot.elements.GenericMethodFilterElement;
import com.sap.jvm.profiling.snapshot.elements.GenericThreadAnnotationElement;
import com.sap.jvm.profiling.snapshot.filter.MethodFilter;

import java.io.IOException;

/**
 * Elements of synchronization trace
 *
 */
public final class Elements
{

	/**
	 * The tag value is a string literal, so editing it changes the name this type carries. If two
	 * classes shared a tag value, the tag alone would no longer tell them apart.
	 */
	@ResourceNameElementTag(value = "create blocked called filter statistic provider for the synchronization trace")
	public static final class CreateBlockedCalledFilterStatisticProvider extends GenericMethodFilterElement
	{

		/**
		 * Builds the element from filters already in memory. The array goes to
		 * GenericMethodFilterElement as is, and this class does no copy, null check or length
		 * check, so null or empty arrays are handled by the superclass.
		 */
		public CreateBlockedCalledFilterStatisticProvider(MethodFilter[] methodFilters)
		{
			super(methodFilters);
		}

		/**
		 * Builds the same kind of element from a ResourceReader instead of an array. This
		 * constructor declares IOException and catches nothing, so any IOException from the
		 * superclass constructor reaches the caller.
		 */
		public CreateBlockedCalledFilterStatisticProvider(final ResourceReader reader) throws IOException
		{
			super(reader);

		}

	}

	/**
	 * Has the same constructor pair as the statistic filter variant above and differs only in its
	 * class and tag. Choosing between the tree and statistic forms therefore depends on the type,
	 * not on any data held here.
	 */
	@ResourceNameElementTag(value = "create blocked called filter tree provider for the synchronization trace")
	public static final class CreateBlockedCalledFilterTreeProvider extends GenericMethodFilterElement
	{

		/**
		 * Forwards the filter array unchanged, just as the statistic variant does.
		 */
		public CreateBlockedCalledFilterTreeProvider(MethodFilter[] methodFilters)
		{
			super(methodFilters);
		}

		/**
		 * Propagates any IOException from the superclass constructor, just as the statistic
		 * variant does.
		 */
		public CreateBlockedCalledFilterTreeProvider(final ResourceReader reader) throws IOException
		{
			super(reader);

		}

	}

	/**
	 * Has no body, so Java supplies a public no-argument constructor that calls
	 * GenericResourceNameElement's no-argument constructor. The class adds no fields, and its
	 * identity comes only from its type and tag.
	 */
	@ResourceNameElementTag(value = "create blocked called method statistic by class loader provider for the synchronization trace")
	public static final class CreateBlockedCalledMethodStatisticByClassLoaderProvider extends
			GenericResourceNameElement
	{

	}

	@ResourceNameElementTag(value = "create blocked called method statistic by class provider for the synchronization trace")
	public static final class CreateBlockedCalledMethodStatisticByClassProvider extends GenericResourceNameElement
	{

	}

	@ResourceNameElementTag(value = "create blocked called method statistic by package provider for the synchronization trace")
	public static final class CreateBlockedCalledMethodStatisticByPackageProvider extends GenericResourceNameElement
	{

	}

	@ResourceNameElementTag(value = "create blocked called method statistic by package tree provider for the synchronization trace")
	public static final class CreateBlockedCalledMethodStatisticByPackageTreeProvider extends GenericResourceNameElement
	{

	}

	/**
	 * This is the plain method statistic for blocked called events. The classes just above it are
	 * the by class loader, by class, by package and package tree variants, each with its own tag.
	 */
	@ResourceNameElementTag(value = "create blocked called method statistic provider for the synchronization trace")
	public static final class CreateBlockedCalledMethodStatisticProvider extends GenericResourceNameElement
	{

	}

	@ResourceNameElementTag(value = "create blocked called method tree provider for the synchronization trace")
	public static final class CreateBlockedCalledMethodTreeProvider extends GenericResourceNameElement
	{

	}

	/**
	 * Extends GenericThreadAnnotationElement, so, unlike the empty classes, an instance carries an
	 * annotation id handled by the superclass.
	 */
	@ResourceNameElementTag(value = "create blocked called thread annotation statistic provider for the synchronization trace")
	public static final class CreateBlockedCalledThreadAnnotationStatisticProvider extends GenericThreadAnnotationElement
	{

		/**
		 * Passes the int id straight to the superclass, with no range check here. Zero, negative
		 * or very large ids reach GenericThreadAnnotationElement exactly as given.
		 */
		public CreateBlockedCalledThreadAnnotationStatisticProvider(int annotationId)
		{
			super(annotationId);
		}

		/**
		 * Builds the element from a ResourceReader. Since this constructor declares IOException
		 * and catches nothing, callers that restore the element this way must handle that
		 * exception.
		 */
		public CreateBlockedCalledThreadAnnotationStatisticProvider(final ResourceReader input) throws IOException
		{
			super(input);

		}

	}

	@ResourceNameElementTag(value = "create blocked called thread id statistic provider for the synchronization trace")
	public static final class CreateBlockedCalledThreadIdStatisticProvider extends GenericResourceNameElement
	{

	}

	@ResourceNameElementTag(value = "create blocked called thread name statistic provider for the synchronization trace")
	public static final class CreateBlockedCalledThreadNameStatisticProvider extends GenericResourceNameElement
	{

	}

	/**
	 * Time series variant for blocked called events, with no body. Like the other empty classes,
	 * it carries no data beyond what its superclass holds.
	 */
	@ResourceNameElementTag(value = "create blocked called time series provider for the synchronization trace")
	public static final class CreateBlockedCalledTimeSeriesProvider extends GenericResourceNameElement
	{

	}

	/**
	 * Opens the calling group for blocked events. Its tags mirror those of the called group, with
	 * the word called replaced by calling.
	 */
	@ResourceNameElementTag(value = "create blocked calling method statistic by class loader provider for the synchronization trace")
	public static final class CreateBlockedCallingMethodStatisticByClassLoaderProvider extends
			GenericResourceNameElement
	{

	}

	@ResourceNameElementTag(value = "create blocked calling method statistic by class provider for the synchronization trace")
	public static final class CreateBlockedCallingMethodStatisticByClassProvider extends GenericResourceNameElement
	{

	}

	@ResourceNameElementTag(value = "create blocked calling method statistic by package provider for the synchronization trace")
	public static final class CreateBlockedCallingMethodStatisticByPackageProvider extends GenericResourceNameElement
	{

	}

	@ResourceNameElementTag(value = "create blocked calling method statistic by package tree provider for the synchronization trace")
	public static final class CreateBlockedCallingMethodStatisticByPackageTreeProvider extends GenericResourceNameElement
	{

	}

	@ResourceNameElementTag(value = "create blocked calling method statistic provider for the synchronization trace")
	public static final class CreateBlockedCallingMethodStatisticProvider extends GenericResourceNameElement
	{

	}

	@ResourceNameElementTag(value = "create blocked calling method tree provider for the synchronization trace")
	public static final class CreateBlockedCallingMethodTreeProvider extends GenericResourceNameElement
	{

	}

	/**
	 * Thread annotation variant for the calling side of blocked events. Its constructor pair
	 * matches the called-side variant above.
	 */
	@ResourceNameElementTag(value = "create blocked calling thread annotation statistic provider for the synchronization trace")
	public static final class CreateBlockedCallingThreadAnnotationStatisticProvider extends GenericThreadAnnotationElement
	{

		/**
		 * Forwards the annotation id unchanged, with no validation in this class.
		 */
		public CreateBlockedCallingThreadAnnotationStatisticProvider(int annotationId)
		{
			super(annotationId);
		}

		/**
		 * Any IOException from the superclass constructor propagates to the caller.
		 */
		public CreateBlockedCallingThreadAnnotationStatisticProvider(final ResourceReader input) throws IOException
		{
			super(input);

		}

	}

	@ResourceNameElementTag(value = "create blocked calling thread id statistic provider for the synchronization trace")
	public static final class CreateBlockedCallingThreadIdStatisticProvider extends GenericResourceNameElement
	{

	}

	@ResourceNameElementTag(value = "create blocked calling thread name statistic provider for the synchronization trace")
	public static final class CreateBlockedCallingThreadNameStatisticProvider extends GenericResourceNameElement
	{

	}

	/**
	 * Event, monitor and reentrant lock statistics for blocked events form three separate empty
	 * classes. Each is selected only by its type and tag.
	 */
	@ResourceNameElementTag(value = "create blocked event statistic provider for the synchronization trace")
	public static final class CreateBlockedEventStatisticProvider extends GenericResourceNameElement
	{

	}

	@ResourceNameElementTag(value = "create blocked monitor statistic provider for the synchronization trace")
	public static final class CreateBlockedMonitorStatisticProvider extends GenericResourceNameElement
	{

	}

	@ResourceNameElementTag(value = "create blocked reentrant lock statistic provider for the synchronization trace")
	public static final class CreateBlockedReentrantLockStatisticProvider extends GenericResourceNameElement
	{

	}

	/**
	 * The tags of this class and the two after it end without the synchronization trace suffix
	 * that most other tags in this file carry. Each tag is still a distinct literal.
	 */
	@ResourceNameElementTag(value = "create blocked thread annotation statistic provider")
	public static final class CreateBlockedThreadAnnotationStatisticProvider extends GenericThreadAnnotationElement
	{

		/**
		 * Forwards the annotation id to GenericThreadAnnotationElement as given.
		 */
		public CreateBlockedThreadAnnotationStatisticProvider(int annotationId)
		{
			super(annotationId);
		}

		/**
		 * Reader-based constructor. Any IOException from the superclass constructor is declared
		 * here and reaches the caller.
		 */
		public CreateBlockedThreadAnnotationStatisticProvider(final ResourceReader input) throws IOException
		{
			super(input);

		}

	}

	@ResourceNameElementTag(value = "create blocked thread id statistic provider")
	public static final class CreateBlockedThreadIdStatisticProvider extends GenericResourceNameElement
	{

	}

	@ResourceNameElementTag(value = "create blocked thread name statistic provider")
	public static final class CreateBlockedThreadNameStatisticProvider extends GenericResourceNameElement
	{

	}

	/**
	 * Time series for blocked events overall, separate from the called-side time series class
	 * defined earlier.
	 */
	@ResourceNameElementTag(value = "create blocked time series provider for the synchronization trace")
	public static final class CreateBlockedTimeSeriesProvider extends GenericResourceNameElement
	{

	}

	/**
	 * Starts the blocking group, which mirrors the blocked group class for class and differs only
	 * in the word blocking in each name and tag.
	 */
	@ResourceNameElementTag(value = "create blocking called filter statistic provider for the synchronization trace")
	public static final class CreateBlockingCalledFilterStatisticProvider extends GenericMethodFilterElement
	{

		/**
		 * Hands the filter array to the superclass unchanged, as the blocked variants do.
		 */
		public CreateBlockingCalledFilterStatisticProvider(MethodFilter[] methodFilters)
		{
			super(methodFilters);
		}

		/**
		 * Reads the element through the superclass from a ResourceReader and lets any IOException
		 * propagate.
		 */
		public CreateBlockingCalledFilterStatisticProvider(final ResourceReader reader) throws IOException
		{
			super(reader);

		}

	}

	@ResourceNameElementTag(value = "create blocking called filter tree provider for the synchronization trace")
	public static final class CreateBlockingCalledFilterTreeProvider extends GenericMethodFilterElement
	{

		/**
		 * Tree form of the blocking called filter element, with the same array forwarding and no
		 * checks here.
		 */
		public CreateBlockingCalledFilterTreeProvider(MethodFilter[] methodFilters)
		{
			super(methodFilters);
		}

		/**
		 * Reader-based constructor for the tree form. Any IOException from the superclass
		 * constructor reaches the caller.
		 */
		public CreateBlockingCalledFilterTreeProvider(final ResourceReader reader) throws IOException
		{
			super(reader);

		}

	}

	@ResourceNameElementTag(value = "create blocking called method statistic by class loader provider for the synchronization trace")
	public static final class CreateBlockingCalledMethodStatisticByClassLoaderProvider extends
			GenericResourceNameElement
	{

	}

	@ResourceNameElementTag(value = "create blocking called method statistic by class provider for the synchronization trace")
	public static final class CreateBlockingCalledMethodStatisticByClassProvider extends GenericResourceNameElement
	{

	}

	@ResourceNameElementTag(value = "create blocking called method statistic by package provider for the synchronization trace")
	public static final class CreateBlockingCalledMethodStatisticByPackageProvider extends GenericResourceNameElement
	{

	}

	@ResourceNameElementTag(value = "create blocking called method statistic by package tree provider for the synchronization trace")
	public static final class CreateBlockingCalledMethodStatisticByPackageTreeProvider extends GenericResourceNameElement
	{

	}

	@ResourceNameElementTag(value = "create blocking called method statistic provider for the synchronization trace")
	public static final class CreateBlockingCalledMethodStatisticProvider extends GenericResourceNameElement
	{

	}

	@ResourceNameElementTag(value = "create blocking called method tree provider for the synchronization trace")
	public static final class CreateBlockingCalledMethodTreeProvider extends GenericResourceNameElement
	{

	}

	/**
	 * Thread annotation element for blocking called events. Its int and reader constructors both
	 * forward to GenericThreadAnnotationElement.
	 */
	@ResourceNameElementTag(value = "create blocking called thread annotation statistic provider for the synchronization trace")
	public static final class CreateBlockingCalledThreadAnnotationStatisticProvider extends GenericThreadAnnotationElement
	{

		/**
		 * Passes the id through without a range check.
		 */
		public CreateBlockingCalledThreadAnnotationStatisticProvider(int annotationId)
		{
			super(annotationId);
		}

		/**
		 * Propagates any IOException from the superclass constructor.
		 */
		public CreateBlockingCalledThreadAnnotationStatisticProvider(final ResourceReader input) throws IOException
		{
			super(input);

		}

	}

	@ResourceNameElementTag(value = "create blocking called thread id statistic provider for the synchronization trace")
	public static final class CreateBlockingCalledThreadIdStatisticProvider extends GenericResourceNameElement
	{

	}

	@ResourceNameElementTag(value = "create blocking called thread name statistic provider for the synchronization trace")
	public static final class CreateBlockingCalledThreadNameStatisticProvider extends GenericResourceNameElement
	{

	}

	@ResourceNameElementTag(value = "create blocking called time series provider for the synchronization trace")
	public static final class CreateBlockingCalledTimeSeriesProvider extends GenericResourceNameElement
	{

	}

	/**
	 * Calling-side method statistics for blocking events, grouped by class loader. Like its
	 * neighbours, it has no body and relies on the implicit constructor.
	 */
	@ResourceNameElementTag(value = "create blocking calling method statistic by class loader provider for the synchronization trace")
	public static final class CreateBlockingCallingMethodStatisticByClassLoaderProvider extends
			GenericResourceNameElement
	{

	}

	@ResourceNameElementTag(value = "create blocking calling method statistic by class provider for the synchronization trace")
	public static final class CreateBlockingCallingMethodStatisticByClassProvider extends GenericResourceNameElement
	{

	}

	@ResourceNameElementTag(value = "create blocking calling method statistic by package provider for the synchronization trace")
	public static final class CreateBlockingCallingMethodStatisticByPackageProvider extends GenericResourceNameElement
	{

	}

	@ResourceNameElementTag(value = "create blocking calling method statistic by package tree provider for the synchronization trace")
	public static final class CreateBlockingCallingMethodStatisticByPackageTreeProvider extends GenericResourceNameElement
	{

	}

	@ResourceNameElementTag(value = "create blocking calling method statistic provider for the synchronization trace")
	public static final class CreateBlockingCallingMethodStatisticProvider extends GenericResourceNameElement
	{

	}

	@ResourceNameElementTag(value = "create blocking calling method tree provider for the synchronization trace")
	public static final class CreateBlockingCallingMethodTreeProvider extends GenericResourceNameElement
	{

	}

	/**
	 * Thread annotation element for blocking calling events, the counterpart of the blocked
	 * calling variant.
	 */
	@ResourceNameElementTag(value = "create blocking calling thread annotation statistic provider for the synchronization trace")
	public static final class CreateBlockingCallingThreadAnnotationStatisticProvider extends GenericThreadAnnotationElement
	{

		/**
		 * Passes the id through unchanged.
		 */
		public CreateBlockingCallingThreadAnnotationStatisticProvider(int annotationId)
		{
			super(annotationId);
		}

		/**
		 * Reader-based constructor that lets any IOException propagate.
		 */
		public CreateBlockingCallingThreadAnnotationStatisticProvider(final ResourceReader input) throws IOException
		{
			super(input);

		}

	}

	/**
	 * The tag value is compared only as the literal written here, so editing its text changes
	 * which name identifies this class.
	 */
	@ResourceNameElementTag(value = "create blocking calling thread id statistic provider for the synchronzation trace")
	public static final class CreateBlockingCallingThreadIdStatisticProvider extends GenericResourceNameElement
	{

	}

	@ResourceNameElementTag(value = "create blocking calling thread name statistic provider for the synchronization trace")
	public static final class CreateBlockingCallingThreadNameStatisticProvider extends GenericResourceNameElement
	{

	}

	/**
	 * Event, monitor and reentrant lock statistic classes for blocking events. They mirror the
	 * blocked ones and carry no data of their own.
	 */
	@ResourceNameElementTag(value = "create blocking event statistic provider for the synchronization trace")
	public static final class CreateBlockingEventStatisticProvider extends GenericResourceNameElement
	{

	}

	@ResourceNameElementTag(value = "create blocking monitor statistic provider for the synchronization trace")
	public static final class CreateBlockingMonitorStatisticProvider extends GenericResourceNameElement
	{

	}

	@ResourceNameElementTag(value = "create blocking reentrant lock statistic provider for the synchronization trace")
	public static final class CreateBlockingReentrantLockStatisticProvider extends GenericResourceNameElement
	{

	}

	/**
	 * Like the blocked thread annotation class, this tag and the two after it omit the
	 * synchronization trace suffix.
	 */
	@ResourceNameElementTag(value = "create blocking thread annotation statistic provider")
	public static final class CreateBlockingThreadAnnotationStatisticProvider extends GenericThreadAnnotationElement
	{

		/**
		 * Forwards the annotation id as given, with no checks here.
		 */
		public CreateBlockingThreadAnnotationStatisticProvider(int annotationId)
		{
			super(annotationId);
		}

		/**
		 * Any IOException from the superclass constructor reaches the caller.
		 */
		public CreateBlockingThreadAnnotationStatisticProvider(final ResourceReader input) throws IOException
		{
			super(input);

		}

	}

	@ResourceNameElementTag(value = "create blocking thread id statistic provider")
	public static final class CreateBlockingThreadIdStatisticProvider extends GenericResourceNameElement
	{

	}

	@ResourceNameElementTag(value = "create blocking thread name statistic provider")
	public static final class CreateBlockingThreadNameStatisticProvider extends GenericResourceNameElement
	{

	}

	/**
	 * Time series for blocking events overall, separate from the called-side time series class
	 * defined earlier in the blocking group.
	 */
	@ResourceNameElementTag(value = "create blocking time series provider for the synchronization trace")
	public static final class CreateBlockingTimeSeriesProvider extends GenericResourceNameElement
	{

	}

	/**
	 * The waiting group has only thread id and thread name statistic classes. Neither has a body,
	 * and their tags lack the synchronization trace suffix.
	 */
	@ResourceNameElementTag(value = "create waiting thread id statistic provider")
	public static final class CreateWaitingThreadIdStatisticProvider extends GenericResourceNameElement
	{

	}

	/**
	 * This is the last class in the file. It is an empty subclass whose type and tag alone mark a
	 * thread name statistic request for waiting threads.
	 */
	@ResourceNameElementTag(value = "create waiting thread name statistic provider")
	public static final class CreateWaitingThreadNameStatisticProvider extends GenericResourceNameElement
	{

	}

}
