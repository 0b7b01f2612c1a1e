/*
 * Builds resource names for allocation-analysis views and turns them into typed controllers or
 * snapshots. Each method extends a ResourceName with one snapshot element, passes the result to
 * ResourceControllerUtils.getResourceController together with a parent name, and casts the
 * returned controller to the interface its name promises. The transforming methods (inlining,
 * inliner removal, class, method and area filters) insert their element and then repeat the
 * parent's last element, so the same view is rebuilt on the transformed data. The as* methods
 * extend the parent itself, while the get* methods extend a separate base name but still pass the
 * parent on. createSnapshot hands a name to the snapshot manager instead of asking for a
 * controller.
 */
package com.sap.jvm.profiling.controller.impl.model.alloc;

import com.sap.jvm.profiling.controller.ResourceController;
import com.sap.jvm.profiling.controller.impl.model.ResourceControllerUtils;
import com.sap.jvm.profiling.controller.model.alloc.ArrayLengthStatisticController;
import com.sap.jvm.profiling.controller.model.alloc.CalledArrayLengthStatisticController;
import com.sap.jvm.profiling.controller.model.alloc.CalledClassStatisticController;
import com.sap.jvm.profiling.controller.model.alloc.CalledFilterStatisticController;
import com.sap.jvm.profiling.controller.model.alloc.CalledFilterTreeController;
import com.sap.jvm.profiling.controller.model.alloc.CalledJRubyMethodTreeController;
import com.sap.jvm.profiling.controller.model.alloc.CalledMethodStatisticByClassController;
import com.sap.jvm.profiling.controller.model.alloc.CalledMethodStatisticByClassLoaderController;
import com.sap.jvm.profiling.controller.model.alloc.CalledMethodStatisticByPackageController;
import com.sap.jvm.profiling.controller.model.alloc.CalledMethodStatisticByPackageTreeController;
import com.sap.jvm.profiling.controller.model.alloc.CalledMethodStatisticController;
import com.sap.jvm.profiling.controller.model.alloc.CalledMethodTreeController;
import com.sap.jvm.profiling.controller.model.alloc.CalledThreadAnnotationStatisticController;
import com.sap.jvm.profiling.controller.model.alloc.CalledThreadIdStatisticController;
import com.sap.jvm.profiling.controller.model.alloc.CalledThreadNameStatisticController;
import com.sap.jvm.profiling.controller.model.alloc.CalledTimeSeriesController;
import com.sap.jvm.profiling.controller.model.alloc.CallingMethodStatisticController;
import com.sap.jvm.profiling.controller.model.alloc.CallingMethodTreeController;
import com.sap.jvm.profiling.controller.model.alloc.ClassStatisticController;
import com.sap.jvm.profiling.controller.model.alloc.MethodInvocationStatisticController;
import com.sap.jvm.profiling.controller.model.alloc.MethodParameterStatisticController;
import com.sap.jvm.profiling.controller.model.alloc.ParameterValueStatisticController;
import com.sap.jvm.profiling.controller.model.alloc.ThreadAnnotationStatisticController;
import com.sap.jvm.profiling.controller.model.alloc.ThreadIdStatisticController;
import com.sap.jvm.profiling.controller.model.alloc.ThreadNameStatisticController;
import com.sap.jvm.profiling.controller.model.alloc.TimeSeriesController;
import com.sap.jvm.profiling.resource.ProgressReporter;
import com.sap.jvm.profiling.resource.ResourceName;
import com.sap.jvm.profiling.snapshot.SnapshotResourceManager;
import com.sap.jvm.profiling.snapshot.SnapshotResourceManagerFactory;
import com.sap.jvm.profiling.snapshot.SnapshotType;
import com.sap.jvm.profiling.snapshot.alloc.AllocationSnapshot;
import com.sap.jvm.profiling.snapshot.alloc.elements.FilterAllocatedObjectByArea;
import com.sap.jvm.profiling.snapshot.alloc.elements.FilterAllocatedObjectByFilter;
import com.sap.jvm.profiling.snapshot.elements.FilterMethodsByFilter;
import com.sap.jvm.profiling.snapshot.elements.InlineByFilter;
import com.sap.jvm.profiling.snapshot.elements.RemoveInliners;
import com.sap.jvm.profiling.snapshot.filter.AllocationAreaFilter;
import com.sap.jvm.profiling.snapshot.filter.ClassFilter;
import com.sap.jvm.profiling.snapshot.filter.MethodFilter;

import java.io.IOException;

/**
 * Holds only static helpers and declares no fields, so no state is shared between calls and they
 * can be made in any order.
 */
@SuppressWarnings("deprecation")
public final class CalledUtils
{
	/**
	 * Example: for a parent ending in a create-statistic step S, the new name is parent +
	 * InlineByFilter(filters) + S. The statistic is therefore recomputed with the filtered methods
	 * inlined. The parent must have a last element. The kind of controller returned depends on S,
	 * which is why the return type is a wildcard.
	 */
	public static ResourceController<?> addFilterInliner(ResourceName parent, MethodFilter[] filters) throws IOException
	{
		ResourceName name = parent.addElement(new InlineByFilter(filters));
		// Re-appending the parent's last step is what keeps the view the same. Without it the name
		// would end at the inlining element and would describe a different resource, not the same
		// statistic on changed data.
		name = name.addElement(parent.getLastElement());
		return ResourceControllerUtils.getResourceController(parent, name);
	}

	/**
	 * Follows the same insert-then-repeat pattern as addFilterInliner, but uses a RemoveInliners
	 * element that takes no filter argument.
	 */
	public static ResourceController<?> removedInliners(ResourceName parent) throws IOException
	{
		ResourceName name = parent.addElement(new RemoveInliners());
		name = name.addElement(parent.getLastElement());
		return ResourceControllerUtils.getResourceController(parent, name);
	}

	/**
	 * The as* methods build on the parent name itself, so the new statistic sees everything the
	 * parent already selects or filters. If the controller found for the name has another type,
	 * the cast throws ClassCastException.
	 */
	public static CalledMethodStatisticController asCalledMethodStatistic(ResourceName parent) throws IOException
	{
		ResourceName name = parent.addElement(new Elements.CreateCalledMethodStatisticController());
		return (CalledMethodStatisticController) ResourceControllerUtils.getResourceController(parent, name);
	}

	/**
	 * Same as asCalledMethodStatistic, but with the by-class create element. The three variants
	 * after it differ only in the element they append: class loader, package and package tree.
	 */
	public static CalledMethodStatisticByClassController asCalledMethodStatisticByClass(ResourceName parent)
			throws IOException
	{
		ResourceName name = parent.addElement(new Elements.CreateCalledMethodStatisticByClassController());
		return (CalledMethodStatisticByClassController) ResourceControllerUtils.getResourceController(parent, name);
	}

	public static CalledMethodStatisticByClassLoaderController asCalledMethodStatisticByClassLoader(ResourceName parent)
			throws IOException
	{
		ResourceName name = parent.addElement(new Elements.CreateCalledMethodStatisticByClassLoaderController());
		return (CalledMethodStatisticByClassLoaderController) ResourceControllerUtils.getResourceController(parent, name);
	}

	public static CalledMethodStatisticByPackageController asCalledMethodStatisticByPackage(ResourceName parent)
			throws IOException
	{
		ResourceName name = parent.addElement(new Elements.CreateCalledMethodStatisticByPackageController());
		return (CalledMethodStatisticByPackageController) ResourceControllerUtils.getResourceController(parent, name);
	}

	public static CalledMethodStatisticByPackageTreeController asCalledMethodStatisticByPackageTree(ResourceName parent)
			throws IOException
	{
		ResourceName name = parent.addElement(new Elements.CreateCalledMethodStatisticByPackageTreeController());
		return (CalledMethodStatisticByPackageTreeController) ResourceControllerUtils.getResourceController(parent,
				name);
	}

	/**
	 * asThreadIdStatistic and getThreadIdStatistic append the same element. They differ only in
	 * whether the parent or a separate base name is extended, and so in which data the statistic
	 * is computed from.
	 */
	public static ThreadIdStatisticController asThreadIdStatistic(ResourceName parent) throws IOException
	{
		ResourceName name = parent.addElement(new Elements.CreateThreadIdStatisticController());
		return (ThreadIdStatisticController) ResourceControllerUtils.getResourceController(parent, name);
	}

	/**
	 * This is the called-side counterpart of asThreadIdStatistic, with the same pattern. The two
	 * thread-name methods below repeat this pairing.
	 */
	public static CalledThreadIdStatisticController asCalledThreadIdStatistic(ResourceName parent) throws IOException
	{
		ResourceName name = parent.addElement(new Elements.CreateCalledThreadIdStatisticController());
		return (CalledThreadIdStatisticController) ResourceControllerUtils.getResourceController(parent, name);
	}

	public static ThreadNameStatisticController asThreadNameStatistic(ResourceName parent) throws IOException
	{
		ResourceName name = parent.addElement(new Elements.CreateThreadNameStatisticController());
		return (ThreadNameStatisticController) ResourceControllerUtils.getResourceController(parent, name);
	}

	public static CalledThreadNameStatisticController asCalledThreadNameStatistic(ResourceName parent) throws IOException
	{
		ResourceName name = parent.addElement(new Elements.CreateCalledThreadNameStatisticController());
		return (CalledThreadNameStatisticController) ResourceControllerUtils.getResourceController(parent, name);
	}

	/**
	 * Uses the insert-then-repeat pattern with class filters applied to the allocated objects.
	 * Example: parent + FilterAllocatedObjectByFilter(filters) + the parent's last step yields the
	 * parent's view restricted to objects of the matching classes.
	 */
	public static ResourceController<?> filterByAllocatedClass(ResourceName parent, ClassFilter[] filters)
			throws IOException
	{
		ResourceName name = parent.addElement(new FilterAllocatedObjectByFilter(filters));
		name = name.addElement(parent.getLastElement());
		return ResourceControllerUtils.getResourceController(parent, name);
	}

	/**
	 * Works like filterByAllocatedClass, but the filter element restricts by method filters
	 * instead of by the class of the allocated object.
	 */
	public static ResourceController<?> filterByMethod(ResourceName parent, MethodFilter[] filters) throws IOException
	{
		ResourceName name = parent.addElement(new FilterMethodsByFilter(filters));
		name = name.addElement(parent.getLastElement());
		return ResourceControllerUtils.getResourceController(parent, name);
	}

	/**
	 * The heap and stack variants differ only in the two flags passed to AllocationAreaFilter:
	 * (true, false) here and (false, true) in filterStackAllocations. Neither helper passes both
	 * flags as true.
	 */
	public static ResourceController<?> filterHeapAllocations(ResourceName parent) throws IOException
	{
		ResourceName name = parent.addElement(new FilterAllocatedObjectByArea(new AllocationAreaFilter(true, false)));
		name = name.addElement(parent.getLastElement());
		return ResourceControllerUtils.getResourceController(parent, name);
	}

	public static ResourceController<?> filterStackAllocations(ResourceName parent) throws IOException
	{
		ResourceName name = parent.addElement(new FilterAllocatedObjectByArea(new AllocationAreaFilter(false, true)));
		name = name.addElement(parent.getLastElement());
		return ResourceControllerUtils.getResourceController(parent, name);
	}

	/**
	 * The get* methods append the create step to baseName, not to parent, yet still pass parent to
	 * getResourceController. So the statistic is built from baseName's data, and parent is only
	 * handed on. Passing the two names the other way round would compute the statistic on the
	 * parent's data instead.
	 */
	@SuppressWarnings("unchecked")
	public static ArrayLengthStatisticController getArrayLengthStatistic(ResourceName baseName, ResourceName parent)
			throws IOException
	{
		ResourceName name = baseName.addElement(new Elements.CreateArrayLengthStatisticController());
		return (ArrayLengthStatisticController) ResourceControllerUtils.getResourceController(parent, name);
	}

	/**
	 * This is the called-side twin of getArrayLengthStatistic and differs only in the create
	 * element. The class, thread-id and thread-name getters below come in the same plain and
	 * called pairs.
	 */
	@SuppressWarnings("unchecked")
	public static CalledArrayLengthStatisticController getCalledArrayLengthStatistic(ResourceName baseName,
			ResourceName parent) throws IOException
	{
		ResourceName name = baseName.addElement(new Elements.CreateCalledArrayLengthStatisticController());
		return (CalledArrayLengthStatisticController) ResourceControllerUtils.getResourceController(parent, name);
	}

	@SuppressWarnings("unchecked")
	public static ClassStatisticController getClassStatistic(ResourceName baseName, ResourceName parent)
			throws IOException
	{
		ResourceName name = baseName.addElement(new Elements.CreateClassStatisticController());
		return (ClassStatisticController) ResourceControllerUtils.getResourceController(parent, name);
	}

	@SuppressWarnings("unchecked")
	public static CalledClassStatisticController getCalledClassStatistic(ResourceName baseName, ResourceName parent)
			throws IOException
	{
		ResourceName name = baseName.addElement(new Elements.CreateCalledClassStatisticController());
		return (CalledClassStatisticController) ResourceControllerUtils.getResourceController(parent, name);
	}

	/**
	 * The filters become part of the create element, so different filter arrays produce different
	 * resource names and therefore different controllers.
	 */
	@SuppressWarnings("unchecked")
	public static CalledFilterStatisticController getCalledFilterStatistic(ResourceName baseName, ResourceName parent,
			MethodFilter[] filters) throws IOException
	{
		ResourceName name = baseName.addElement(new Elements.CreateCalledFilterStatisticController(filters));
		return (CalledFilterStatisticController) ResourceControllerUtils.getResourceController(parent, name);
	}

	/**
	 * This is the tree counterpart of getCalledFilterStatistic. The same filters argument is
	 * carried into the element.
	 */
	@SuppressWarnings("unchecked")
	public static CalledFilterTreeController getCalledFilterTree(ResourceName baseName, ResourceName parent,
			MethodFilter[] filters) throws IOException
	{
		ResourceName name = baseName.addElement(new Elements.CreateCalledFilterTreeController(filters));
		return (CalledFilterTreeController) ResourceControllerUtils.getResourceController(parent, name);
	}

	@SuppressWarnings("unchecked")
	public static CalledMethodStatisticController getCalledMethodStatistic(ResourceName baseName, ResourceName parent)
			throws IOException
	{
		ResourceName name = baseName.addElement(new Elements.CreateCalledMethodStatisticController());
		return (CalledMethodStatisticController) ResourceControllerUtils.getResourceController(parent, name);
	}

	/**
	 * Appends a JRuby-specific tree element to the base name. Apart from that element it is the
	 * same as getCalledMethodTree below.
	 */
	@SuppressWarnings("unchecked")
	public static CalledJRubyMethodTreeController getCalledJRubyMethodTree(ResourceName baseName, ResourceName parent)
			throws IOException
	{
		ResourceName name = baseName.addElement(new Elements.CreateCalledJRubyMethodTreeController());
		return (CalledJRubyMethodTreeController) ResourceControllerUtils.getResourceController(parent, name);
	}

	@SuppressWarnings("unchecked")
	public static CalledMethodTreeController getCalledMethodTree(ResourceName baseName, ResourceName parent)
			throws IOException
	{
		ResourceName name = baseName.addElement(new Elements.CreateCalledMethodTreeController());
		return (CalledMethodTreeController) ResourceControllerUtils.getResourceController(parent, name);
	}

	/**
	 * The slot number is carried into the create element. Each slot value therefore yields its own
	 * resource name; the range of valid slots is not checked here.
	 */
	@SuppressWarnings("unchecked")
	public static ThreadAnnotationStatisticController getThreadAnnotationStatistic(ResourceName baseName,
			ResourceName parent, int slot)
			throws IOException
	{
		ResourceName name = baseName.addElement(new Elements.CreateThreadAnnotationStatisticController(slot));
		return (ThreadAnnotationStatisticController) ResourceControllerUtils.getResourceController(parent, name);
	}

	/**
	 * This is the called-side twin of getThreadAnnotationStatistic and passes the slot through
	 * unchanged.
	 */
	@SuppressWarnings("unchecked")
	public static CalledThreadAnnotationStatisticController getCalledThreadAnnotationStatistic(ResourceName baseName,
			ResourceName parent, int slot)
			throws IOException
	{
		ResourceName name = baseName.addElement(new Elements.CreateCalledThreadAnnotationStatisticController(slot));
		return (CalledThreadAnnotationStatisticController) ResourceControllerUtils.getResourceController(parent, name);
	}

	@SuppressWarnings("unchecked")
	public static ThreadIdStatisticController getThreadIdStatistic(ResourceName baseName, ResourceName parent)
			throws IOException
	{
		ResourceName name = baseName.addElement(new Elements.CreateThreadIdStatisticController());
		return (ThreadIdStatisticController) ResourceControllerUtils.getResourceController(parent, name);
	}

	@SuppressWarnings("unchecked")
	public static CalledThreadIdStatisticController getCalledThreadIdStatistic(ResourceName baseName,
			ResourceName parent) throws IOException
	{
		ResourceName name = baseName.addElement(new Elements.CreateCalledThreadIdStatisticController());
		return (CalledThreadIdStatisticController) ResourceControllerUtils.getResourceController(parent, name);
	}

	@SuppressWarnings("unchecked")
	public static ThreadNameStatisticController getThreadNameStatistic(ResourceName baseName, ResourceName parent)
			throws IOException
	{
		ResourceName name = baseName.addElement(new Elements.CreateThreadNameStatisticController());
		return (ThreadNameStatisticController) ResourceControllerUtils.getResourceController(parent, name);
	}

	@SuppressWarnings("unchecked")
	public static CalledThreadNameStatisticController getCalledThreadNameStatistic(ResourceName baseName,
			ResourceName parent) throws IOException
	{
		ResourceName name = baseName.addElement(new Elements.CreateCalledThreadNameStatisticController());
		return (CalledThreadNameStatisticController) ResourceControllerUtils.getResourceController(parent, name);
	}

	/**
	 * The three parameter and invocation getters use elements without arguments. Each yields at
	 * most one name per base name.
	 */
	@SuppressWarnings("unchecked")
	public static MethodParameterStatisticController getMethodParameterStatistic(ResourceName baseName,
			ResourceName parent) throws IOException
	{
		ResourceName name = baseName.addElement(new Elements.CreateMethodParameterStatisticController());
		return (MethodParameterStatisticController) ResourceControllerUtils.getResourceController(parent, name);
	}

	@SuppressWarnings("unchecked")
	public static ParameterValueStatisticController getParameterValueStatistic(ResourceName baseName,
			ResourceName parent) throws IOException
	{
		ResourceName name = baseName.addElement(new Elements.CreateParameterValuesStatisticController());
		return (ParameterValueStatisticController) ResourceControllerUtils.getResourceController(parent, name);
	}
	
	@SuppressWarnings("unchecked")
	public static MethodInvocationStatisticController getMethodInvocationStatistic(ResourceName baseName,
			ResourceName parent) throws IOException
	{
		ResourceName name = baseName.addElement(new Elements.CreateMethodInvocationStatisticController());
		return (MethodInvocationStatisticController) ResourceControllerUtils.getResourceController(parent, name);
	}

	/**
	 * The called and plain time-series getters differ only in the element appended. Both extend
	 * baseName.
	 */
	@SuppressWarnings("unchecked")
	public static CalledTimeSeriesController getCalledTimeSeries(ResourceName baseName, ResourceName parent)
			throws IOException
	{
		ResourceName name = baseName.addElement(new Elements.CreateCalledTimeSeriesController());
		return (CalledTimeSeriesController) ResourceControllerUtils.getResourceController(parent, name);
	}

	@SuppressWarnings("unchecked")
	public static TimeSeriesController getTimeSeries(ResourceName baseName, ResourceName parent)
			throws IOException
	{
		ResourceName name = baseName.addElement(new Elements.CreateTimeSeriesController());
		return (TimeSeriesController) ResourceControllerUtils.getResourceController(parent, name);
	}

	/**
	 * The calling-side getters for the statistic and the tree follow the same
	 * baseName-plus-element pattern as the called-side ones.
	 */
	@SuppressWarnings("unchecked")
	public static CallingMethodStatisticController getCallingMethodStatistic(ResourceName baseName, ResourceName parent)
			throws IOException
	{
		ResourceName name = baseName.addElement(new Elements.CreateCallingMethodStatisticController());
		return (CallingMethodStatisticController) ResourceControllerUtils.getResourceController(parent, name);
	}

	@SuppressWarnings("unchecked")
	public static CallingMethodTreeController getCallingMethodTree(ResourceName baseName, ResourceName parent)
			throws IOException
	{
		ResourceName name = baseName.addElement(new Elements.CreateCallingMethodTreeController());
		return (CallingMethodTreeController) ResourceControllerUtils.getResourceController(parent, name);
	}

	/**
	 * The parameter order here is (parent, baseName), the reverse of the get* methods. The
	 * snapshot is taken from baseName plus a RemoveInliners step, not from baseName as it stands,
	 * and parent is passed separately to the manager.
	 */
	public static AllocationSnapshot createSnapshot(ResourceName parent, ResourceName baseName, String name,
			ProgressReporter reporter) throws IOException
	{
		// The manager is looked up through baseName's session, so parent's session is not
		// consulted.
		SnapshotResourceManager manager = SnapshotResourceManagerFactory.get(baseName.getSession());
		// If the manager returns something other than an AllocationSnapshot, the cast throws
		// ClassCastException.
		return (AllocationSnapshot) manager.createSnapshot(SnapshotType.ALLOCATION_SNAPSHOT, name,
				baseName.addElement(new RemoveInliners()), parent, reporter);
	}
}
