/*
 * Declares the element types that name the synchronization trace controllers. Each nested class
 * carries a @ResourceNameElementTag text and takes all of its behaviour from one of four generic
 * bases, so only the class and its tag tell one element from another. Most are empty subclasses of
 * GenericResourceNameElement. The thread annotation elements wrap a dimension and the filter
 * elements wrap a MethodFilter array, and both kinds can also be rebuilt from a ResourceReader.
 * SynchronizationControllerResourceHandlerFactory constructs one instance of each type except the
 * snapshot controller element and pairs it with a controller implementation class.
 */
package com.sap.jvm.profiling.controller.impl.model.sync;

import com.sap.jvm.profiling.controller.impl.resource.GenericSnapshotControllerResourceNameElement;
import com.sap.jvm.profiling.controller.impl.resource.SnapshotElementTag;
import com.sap.jvm.profiling.resource.GenericResourceNameElement;
import com.sap.jvm.profiling.resource.ResourceNameElementTag;
import com.sap.jvm.profiling.resource.ResourceReader;
import com.sap.jvm.profiling.snapshot.elements.GenericMethodFilterElement;
import com.sap.jvm.profiling.snapshot.elements.GenericThreadAnnotationElement;
import com.sap.jvm.profiling.snapshot.filter.MethodFilter;

import java.io.IOException;

/**
 * Final holder of static nested types only; the shown code never creates an Elements instance and
 * refers to the members as Elements.CreateX. Because the nested classes are static, they can be
 * built without an enclosing object.
 */
public final class Elements {

	@ResourceNameElementTag("synchronization snapshot controller")
	@SnapshotElementTag(com.sap.jvm.profiling.snapshot.sync.Elements.SynchronizationSnapshotElement.class)
	public final static class CreateSynchronizationSnapshotController extends GenericSnapshotControllerResourceNameElement{}

	/**
	 * First of the empty GenericResourceNameElement subclasses. None of them declares fields or
	 * constructors, so the implicit no-argument constructor is the one the factory calls, and
	 * adding a constructor with parameters would remove it and break that call.
	 */
	@ResourceNameElementTag("create blocked called method statistic controller for the synchronization trace")
	public final static class CreateBlockedCalledMethodStatisticController extends GenericResourceNameElement{}

	/**
	 * The waiting-thread elements have no blocked/blocking or called/calling part in their names,
	 * and their tag texts lack the trailing "for the synchronization trace". Tag texts are not
	 * generated from class names, so copy the pattern of the nearest sibling when adding one.
	 */
	@ResourceNameElementTag("create waiting thread id statistic controller")
	public final static class CreateWaitingThreadIdStatisticController extends GenericResourceNameElement{}

	@ResourceNameElementTag("create waiting thread name statistic controller")
	public final static class CreateWaitingThreadNameStatisticController extends GenericResourceNameElement{}

	/**
	 * The by-class, by-class-loader, by-package-tree and by-package variants of the called method
	 * statistic are structurally identical. Only the class name and the tag text tell them apart,
	 * so a renamed class needs its factory entry changed in the same step.
	 */
	@ResourceNameElementTag("create blocked called method statistic by class controller for the synchronization trace")
	public final static class CreateBlockedCalledMethodStatisticByClassController extends GenericResourceNameElement{}

	@ResourceNameElementTag("create blocked called method statistic by class loader controller for the synchronization trace")
	public final static class CreateBlockedCalledMethodStatisticByClassLoaderController extends GenericResourceNameElement{}

	@ResourceNameElementTag("create blocked called method statistic by package tree controller for the synchronization trace")
	public final static class CreateBlockedCalledMethodStatisticByPackageTreeController extends GenericResourceNameElement{}

	@ResourceNameElementTag("create blocked called method statistic by package controller for the synchronization trace")
	public final static class CreateBlockedCalledMethodStatisticByPackageController extends GenericResourceNameElement{}

	/**
	 * The method tree element has the same empty shape as the statistics. The factory pairs it
	 * with its own implementation class, so the shape of its data is set there and not in this
	 * holder.
	 */
	@ResourceNameElementTag("create blocked called method tree controller for the synchronization trace")
	public final static class CreateBlockedCalledMethodTreeController extends GenericResourceNameElement{}

	@ResourceNameElementTag("create blocked called thread name statistic controller for the synchronization trace")
	public final static class CreateBlockedCalledThreadNameStatisticController extends GenericResourceNameElement{}

	@ResourceNameElementTag("create blocked called thread id statistic controller for the synchronization trace")
	public final static class CreateBlockedCalledThreadIdStatisticController extends GenericResourceNameElement{}

	@ResourceNameElementTag("create blocked called time series controller for the synchronization trace")
	public final static class CreateBlockedCalledTimeSeriesController extends GenericResourceNameElement{}

	/**
	 * The calling side offers the same set of views as the called side. It declares the grouped
	 * statistics before the plain one, but the factory names every type directly, so declaration
	 * order within this holder does not affect registration.
	 */
	@ResourceNameElementTag("create blocked calling method statistic by class controller for the synchronization trace")
	public final static class CreateBlockedCallingMethodStatisticByClassController extends GenericResourceNameElement{}

	@ResourceNameElementTag("create blocked calling method statistic by class loader controller for the synchronization trace")
	public final static class CreateBlockedCallingMethodStatisticByClassLoaderController extends GenericResourceNameElement{}

	@ResourceNameElementTag("create blocked calling method statistic by package tree controller for the synchronization trace")
	public final static class CreateBlockedCallingMethodStatisticByPackageTreeController extends GenericResourceNameElement{}

	@ResourceNameElementTag("create blocked calling method statistic by package controller for the synchronization trace")
	public final static class CreateBlockedCallingMethodStatisticByPackageController extends GenericResourceNameElement{}

	@ResourceNameElementTag("create blocked calling method statistic controller for the synchronization trace")
	public final static class CreateBlockedCallingMethodStatisticController extends GenericResourceNameElement{}

	@ResourceNameElementTag("create blocked calling method tree controller for the synchronization trace")
	public final static class CreateBlockedCallingMethodTreeController extends GenericResourceNameElement{}

	@ResourceNameElementTag("create blocked calling thread name statistic controller for the synchronization trace")
	public final static class CreateBlockedCallingThreadNameStatisticController extends GenericResourceNameElement{}

	@ResourceNameElementTag("create blocked calling thread id statistic controller for the synchronization trace")
	public final static class CreateBlockedCallingThreadIdStatisticController extends GenericResourceNameElement{}

	/**
	 * Event, time series, monitor and reentrant lock views are declared once per direction, with
	 * no called/calling split. Together with the thread views further down, they make up the
	 * direction-level group of the factory.
	 */
	@ResourceNameElementTag("create blocked event statistic controller for the synchronization trace")
	public final static class CreateBlockedEventStatisticController extends GenericResourceNameElement{}

	@ResourceNameElementTag("create blocked time series controller for the synchronization trace")
	public final static class CreateBlockedTimeSeriesController extends GenericResourceNameElement{}

	@ResourceNameElementTag("create blocked monitor statistic controller for the synchronization trace")
	public final static class CreateBlockedMonitorStatisticController extends GenericResourceNameElement{}

	@ResourceNameElementTag("create blocked reentrant lock statistic controller for the synchronization trace")
	public final static class CreateBlockedReentrantLockStatisticController extends GenericResourceNameElement{}

	/**
	 * The blocking, called side starts here. Every blocked element in this holder has a blocking
	 * counterpart of the same base type and constructor shape, and the factory registers the two
	 * of them side by side in its two halves.
	 */
	@ResourceNameElementTag("create blocking called method statistic by class controller for the synchronization trace")
	public final static class CreateBlockingCalledMethodStatisticByClassController extends GenericResourceNameElement{}

	@ResourceNameElementTag("create blocking called method statistic by class loader controller for the synchronization trace")
	public final static class CreateBlockingCalledMethodStatisticByClassLoaderController extends GenericResourceNameElement{}

	@ResourceNameElementTag("create blocking called method statistic by package tree controller for the synchronization trace")
	public final static class CreateBlockingCalledMethodStatisticByPackageTreeController extends GenericResourceNameElement{}

	@ResourceNameElementTag("create blocking called method statistic by package controller for the synchronization trace")
	public final static class CreateBlockingCalledMethodStatisticByPackageController extends GenericResourceNameElement{}

	@ResourceNameElementTag("create blocking called method statistic controller for the synchronization trace")
	public final static class CreateBlockingCalledMethodStatisticController extends GenericResourceNameElement{}

	@ResourceNameElementTag("create blocking called method tree controller for the synchronization trace")
	public final static class CreateBlockingCalledMethodTreeController extends GenericResourceNameElement{}

	@ResourceNameElementTag("create blocking called thread name statistic controller for the synchronization trace")
	public final static class CreateBlockingCalledThreadNameStatisticController extends GenericResourceNameElement{}

	@ResourceNameElementTag("create blocking called thread id statistic controller for the synchronization trace")
	public final static class CreateBlockingCalledThreadIdStatisticController extends GenericResourceNameElement{}

	@ResourceNameElementTag("create blocking called time series controller for the synchronization trace")
	public final static class CreateBlockingCalledTimeSeriesController extends GenericResourceNameElement{}

	@ResourceNameElementTag("create blocking calling method statistic by class controller for the synchronization trace")
	public final static class CreateBlockingCallingMethodStatisticByClassController extends GenericResourceNameElement{}

	@ResourceNameElementTag("create blocking calling method statistic by class loader controller for the synchronization trace")
	public final static class CreateBlockingCallingMethodStatisticByClassLoaderController extends GenericResourceNameElement{}

	@ResourceNameElementTag("create blocking calling method statistic by package tree controller for the synchronization trace")
	public final static class CreateBlockingCallingMethodStatisticByPackageTreeController extends GenericResourceNameElement{}

	@ResourceNameElementTag("create blocking calling method statistic by package controller for the synchronization trace")
	public final static class CreateBlockingCallingMethodStatisticByPackageController extends GenericResourceNameElement{}

	@ResourceNameElementTag("create blocking calling method statistic controller for the synchronization trace")
	public final static class CreateBlockingCallingMethodStatisticController extends GenericResourceNameElement{}

	@ResourceNameElementTag("create blocking calling method tree controller for the synchronization trace")
	public final static class CreateBlockingCallingMethodTreeController extends GenericResourceNameElement{}

	@ResourceNameElementTag("create blocking calling thread name statistic controller for the synchronization trace")
	public final static class CreateBlockingCallingThreadNameStatisticController extends GenericResourceNameElement{}

	@ResourceNameElementTag("create blocking calling thread id statistic controller for the synchronization trace")
	public final static class CreateBlockingCallingThreadIdStatisticController extends GenericResourceNameElement{}

	/**
	 * The direction-level blocking views mirror the four blocked ones above, and their tag texts
	 * differ from those only by "blocking" in place of "blocked".
	 */
	@ResourceNameElementTag("create blocking event statistic controller for the synchronization trace")
	public final static class CreateBlockingEventStatisticController extends GenericResourceNameElement{}

	@ResourceNameElementTag("create blocking time series controller for the synchronization trace")
	public final static class CreateBlockingTimeSeriesController extends GenericResourceNameElement{}

	@ResourceNameElementTag("create blocking monitor statistic controller for the synchronization trace")
	public final static class CreateBlockingMonitorStatisticController extends GenericResourceNameElement{}

	@ResourceNameElementTag("create blocking reentrant lock statistic controller for the synchronization trace")
	public final static class CreateBlockingReentrantLockStatisticController extends GenericResourceNameElement{}

	/**
	 * Thread name and id statistics without a called/calling qualifier. Like the waiting elements,
	 * their tag texts end without the trace suffix.
	 */
	@ResourceNameElementTag("create blocking thread name statistic controller")
	public final static class CreateBlockingThreadNameStatisticController extends GenericResourceNameElement{}

	@ResourceNameElementTag("create blocking thread id statistic controller")
	public final static class CreateBlockingThreadIdStatisticController extends GenericResourceNameElement{}

	@ResourceNameElementTag("create blocked thread name statistic controller")
	public final static class CreateBlockedThreadNameStatisticController extends GenericResourceNameElement{}

	@ResourceNameElementTag("create blocked thread id statistic controller")
	public final static class CreateBlockedThreadIdStatisticController extends GenericResourceNameElement{}

	/**
	 * The thread annotation elements extend GenericThreadAnnotationElement and must each redeclare
	 * both of its constructors, because Java does not inherit constructors. Omitting one would
	 * make that way of building this particular type unavailable even though the base class
	 * supports it.
	 */
	@ResourceNameElementTag("create blocked thread annotation statistic controller")
	public final static class CreateBlockedThreadAnnotationStatisticController extends GenericThreadAnnotationElement
	{
		/**
		 * Hands the dimension straight to the superclass without checking it; the factory passes 0
		 * for every annotation element.
		 */
		public CreateBlockedThreadAnnotationStatisticController(final int dim)
		{
			super(dim);
		}

		/**
		 * Rebuilds the element from a reader through the superclass. An IOException raised while
		 * reading is not caught here and reaches whoever asked for the element.
		 */
		public CreateBlockedThreadAnnotationStatisticController(final ResourceReader reader) throws IOException
		{
			super(reader);
		}
	}

	/**
	 * Same two-constructor shape as the blocked variant above; only the class name and the tag
	 * text differ.
	 */
	@ResourceNameElementTag("create blocking thread annotation statistic controller")
	public final static class CreateBlockingThreadAnnotationStatisticController extends GenericThreadAnnotationElement
	{
		public CreateBlockingThreadAnnotationStatisticController(final int dim)
		{
			super(dim);
		}

		public CreateBlockingThreadAnnotationStatisticController(final ResourceReader reader) throws IOException
		{
			super(reader);
		}
	}

	/**
	 * Calling and called thread annotation elements for both directions follow. Their tags carry
	 * the trace suffix, unlike the two unqualified annotation elements above, so each tag text
	 * must be kept exactly as its own declaration has it.
	 */
	@ResourceNameElementTag("create blocking calling thread annotation statistic controller for the synchronization trace")
	public final static class CreateBlockingCallingThreadAnnotationStatisticController extends GenericThreadAnnotationElement
	{
		public CreateBlockingCallingThreadAnnotationStatisticController(final int dim)
		{
			super(dim);
		}

		public CreateBlockingCallingThreadAnnotationStatisticController(final ResourceReader reader) throws IOException
		{
			super(reader);
		}
	}

	@ResourceNameElementTag("create blocking called thread annotation statistic controller for the synchronization trace")
	public final static class CreateBlockingCalledThreadAnnotationStatisticController extends GenericThreadAnnotationElement
	{
		public CreateBlockingCalledThreadAnnotationStatisticController(final int dim)
		{
			super(dim);
		}

		public CreateBlockingCalledThreadAnnotationStatisticController(final ResourceReader reader) throws IOException
		{
			super(reader);
		}
	}

	@ResourceNameElementTag("create blocked calling thread annotation statistic controller for the synchronization trace")
	public final static class CreateBlockedCallingThreadAnnotationStatisticController extends GenericThreadAnnotationElement
	{
		public CreateBlockedCallingThreadAnnotationStatisticController(final int dim)
		{
			super(dim);
		}

		public CreateBlockedCallingThreadAnnotationStatisticController(final ResourceReader reader) throws IOException
		{
			super(reader);
		}
	}

	@ResourceNameElementTag("create blocked called thread annotation statistic controller for the synchronization trace")
	public final static class CreateBlockedCalledThreadAnnotationStatisticController extends GenericThreadAnnotationElement
	{
		public CreateBlockedCalledThreadAnnotationStatisticController(final int dim)
		{
			super(dim);
		}

		public CreateBlockedCalledThreadAnnotationStatisticController(final ResourceReader reader) throws IOException
		{
			super(reader);
		}
	}

	/**
	 * The filter elements extend GenericMethodFilterElement and redeclare its array and reader
	 * constructors. Filter elements exist only for the called side, each in a tree form and a
	 * statistic form, for both directions.
	 */
	@ResourceNameElementTag("create blocking called filter tree controller for the synchronization trace")
	public final static class CreateBlockingCalledFilterTreeController extends GenericMethodFilterElement
	{

		/**
		 * Passes the array to the superclass without inspecting it. The factory registers this
		 * type with a new zero-length array, not null.
		 */
		public CreateBlockingCalledFilterTreeController(final MethodFilter[] createControllerFilters)
		{
			super(createControllerFilters);
		}

		/**
		 * Reader-based counterpart of the array constructor. Read failures surface as IOException
		 * from the superclass.
		 */
		public CreateBlockingCalledFilterTreeController(final ResourceReader reader) throws IOException
		{
			super(reader);
		}

	}

	/**
	 * Statistic form of the blocking called filter, with the same two constructors as the tree
	 * form above.
	 */
	@ResourceNameElementTag("create blocking called filter statistic controller for the synchronization trace")
	public final static class CreateBlockingCalledFilterStatisticController extends GenericMethodFilterElement
	{

		public CreateBlockingCalledFilterStatisticController(final MethodFilter[] createControllerFilters)
		{
			super(createControllerFilters);
		}

		public CreateBlockingCalledFilterStatisticController(final ResourceReader reader) throws IOException
		{
			super(reader);
		}

	}

	/**
	 * The blocked counterparts of the two blocking filter elements begin here, with identical
	 * constructor pairs.
	 */
	@ResourceNameElementTag("create blocked called filter tree controller for the synchronization trace")
	public final static class CreateBlockedCalledFilterTreeController extends GenericMethodFilterElement
	{

		public CreateBlockedCalledFilterTreeController(final MethodFilter[] createControllerFilters)
		{
			super(createControllerFilters);
		}

		public CreateBlockedCalledFilterTreeController(final ResourceReader reader) throws IOException
		{
			super(reader);
		}

	}

	/**
	 * Last element of the holder. Like the other filter elements, it is registered with an empty
	 * MethodFilter array.
	 */
	@ResourceNameElementTag("create blocked called filter statistic controller for the synchronization trace")
	public final static class CreateBlockedCalledFilterStatisticController extends GenericMethodFilterElement
	{

		public CreateBlockedCalledFilterStatisticController(final MethodFilter[] createControllerFilters)
		{
			super(createControllerFilters);
		}

		public CreateBlockedCalledFilterStatisticController(final ResourceReader reader) throws IOException
		{
			super(reader);
		}

	}

}
