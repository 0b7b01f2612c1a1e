/*
 * Static helpers that turn an existing ResourceName into a new one and ask ResourceControllerUtils
 * for the controller at that name, mostly over allocation data. Each helper appends one or two
 * elements to a name and keeps no state. The filter and inliner helpers append a transform element
 * and then repeat the parent's last element. The result is a controller of the parent's kind,
 * built over the transformed data. The as* helpers extend the parent itself, while the get*
 * helpers extend a separate base name and pass the parent only as the lookup context.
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
 * Has no fields, so calls share no state and can be made in any order.
 */
public final class CalledUtils {
	/**
	 * Builds parent + InlineByFilter(filters) + the parent's last element. If the parent is B/E,
	 * where E is the element that created the parent's controller, the lookup name becomes
	 * B/E/InlineByFilter/E. The filters are therefore applied to the parent's data before the same
	 * kind of controller is created again. The raw ResourceController comes straight from the
	 * lookup, with no cast.
	 */
	public static ResourceController addFilterInliner(ResourceName parent,
			MethodFilter[] filters) throws IOException {
		ResourceName name = parent.addElement(new InlineByFilter(filters));
		// Repeating the last element puts the element that chose the parent's controller kind
		// after the transform. Without it, the name would end in the transform element instead.
		name = name.addElement(parent.getLastElement()); 
		return ResourceControllerUtils.getResourceController(parent, name);
	}

	/**
	 * Same two-step pattern as addFilterInliner, but it appends RemoveInliners, which takes no
	 * filters.
	 */
	public static ResourceController removedInliners(ResourceName parent)
			throws IOException {
		ResourceName name = parent.addElement(new RemoveInliners());
		name = name.addElement(parent.getLastElement()); 
		return ResourceControllerUtils.getResourceController(parent, name);
	}

	/**
	 * Extends the parent name itself with the create element, so the statistic is built from the
	 * parent's data exactly as named. The cast throws ClassCastException if the lookup returns
	 * another controller type. The other as* methods follow the same pattern and differ only in
	 * the element and the cast.
	 */
	public static CalledMethodStatisticController asCalledMethodStatistic(
			ResourceName parent) throws IOException {
		ResourceName name = parent
				.addElement(new Elements.CreateCalledMethodStatisticController());
		return (CalledMethodStatisticController) ResourceControllerUtils
				.getResourceController(parent, name);
	}

	public static CalledMethodStatisticByClassController asCalledMethodStatisticByClass(
			ResourceName parent) throws IOException {
		ResourceName name = parent
				.addElement(new Elements.CreateCalledMethodStatisticByClassController());
		return (CalledMethodStatisticByClassController) ResourceControllerUtils
				.getResourceController(parent, name);
	}

	public static CalledMethodStatisticByClassLoaderController asCalledMethodStatisticByClassLoader(
			ResourceName parent) throws IOException {
		ResourceName name = parent
				.addElement(new Elements.CreateCalledMethodStatisticByClassLoaderController());
		return (CalledMethodStatisticByClassLoaderController) ResourceControllerUtils
				.getResourceController(parent, name);
	}

	public static CalledMethodStatisticByPackageController asCalledMethodStatisticByPackage(
			ResourceName parent) throws IOException {
		ResourceName name = parent
				.addElement(new Elements.CreateCalledMethodStatisticByPackageController());
		return (CalledMethodStatisticByPackageController) ResourceControllerUtils
				.getResourceController(parent, name);
	}

	public static CalledMethodStatisticByPackageTreeController asCalledMethodStatisticByPackageTree(
			ResourceName parent) throws IOException {
		ResourceName name = parent
				.addElement(new Elements.CreateCalledMethodStatisticByPackageTreeController());
		return (CalledMethodStatisticByPackageTreeController) ResourceControllerUtils
				.getResourceController(parent, name);
	}

	/**
	 * Uses the same create element as getThreadIdStatistic, but appends it to the parent rather
	 * than to a separate base name.
	 */
	public static ThreadIdStatisticController asThreadIdStatistic(
			ResourceName parent) throws IOException {
		ResourceName name = parent
				.addElement(new Elements.CreateThreadIdStatisticController());
		return (ThreadIdStatisticController) ResourceControllerUtils
				.getResourceController(parent, name);
	}

	public static CalledThreadIdStatisticController asCalledThreadIdStatistic(
			ResourceName parent) throws IOException {
		ResourceName name = parent
				.addElement(new Elements.CreateCalledThreadIdStatisticController());
		return (CalledThreadIdStatisticController) ResourceControllerUtils
				.getResourceController(parent, name);
	}

	public static ThreadNameStatisticController asThreadNameStatistic(
			ResourceName parent) throws IOException {
		ResourceName name = parent
				.addElement(new Elements.CreateThreadNameStatisticController());
		return (ThreadNameStatisticController) ResourceControllerUtils
				.getResourceController(parent, name);
	}

	public static CalledThreadNameStatisticController asCalledThreadNameStatistic(
			ResourceName parent) throws IOException {
		ResourceName name = parent
				.addElement(new Elements.CreateCalledThreadNameStatisticController());
		return (CalledThreadNameStatisticController) ResourceControllerUtils
				.getResourceController(parent, name);
	}


	/**
	 * Same append-then-repeat pattern as addFilterInliner, with a filter over allocated objects
	 * built from the class filters. The result keeps the parent's controller kind, typed only as a
	 * wildcard controller.
	 */
	public static ResourceController<?> filterByAllocatedClass(
			ResourceName parent, ClassFilter[] filters) throws IOException {
		ResourceName name = parent.addElement(new FilterAllocatedObjectByFilter(
				filters));
		name = name.addElement(parent.getLastElement()); 
		return ResourceControllerUtils.getResourceController(parent, name);
	}

	/**
	 * Same pattern again, with a method filter element wrapping the given filters instead of an
	 * allocated-object filter.
	 */
	public static ResourceController<?> filterByMethod(ResourceName parent,
			MethodFilter[] filters) throws IOException {
		ResourceName name = parent.addElement(new FilterMethodsByFilter(
				filters));
		name = name.addElement(parent.getLastElement()); 
		return ResourceControllerUtils.getResourceController(parent, name);
	}

	/**
	 * The two flags passed to AllocationAreaFilter are the reverse of those in
	 * filterStackAllocations. Otherwise both methods build parent/filter/last element in the same
	 * way.
	 */
	public static ResourceController<?> filterHeapAllocations(ResourceName parent)
			throws IOException {
		ResourceName name = parent.addElement(new FilterAllocatedObjectByArea(
				new AllocationAreaFilter(true, false)));
		name = name.addElement(parent.getLastElement()); 
		return ResourceControllerUtils.getResourceController(parent, name);
	}

	public static ResourceController<?> filterStackAllocations(ResourceName parent)
			throws IOException {
		ResourceName name = parent.addElement(new FilterAllocatedObjectByArea(
				new AllocationAreaFilter(false, true)));
		name = name.addElement(parent.getLastElement()); 
		return ResourceControllerUtils.getResourceController(parent, name);
	}

	/**
	 * Unlike the as* methods, the create element is appended to baseName, and parent is passed
	 * only as the first lookup argument. Example: base name B and parent P lead to a lookup of (P,
	 * B/CreateArrayLengthStatisticController), so the statistic comes from B's data. The get*
	 * methods below repeat this and differ only in the element and the cast.
	 */
	public static ArrayLengthStatisticController getArrayLengthStatistic(
			ResourceName baseName, ResourceName parent) throws IOException {
		ResourceName name = baseName
				.addElement(new Elements.CreateArrayLengthStatisticController());
		return (ArrayLengthStatisticController) ResourceControllerUtils
				.getResourceController(parent, name);
	}

	public static CalledArrayLengthStatisticController getCalledArrayLengthStatistic(
			ResourceName baseName, ResourceName parent) throws IOException {
		ResourceName name = baseName
				.addElement(new Elements.CreateCalledArrayLengthStatisticController());
		return (CalledArrayLengthStatisticController) ResourceControllerUtils
				.getResourceController(parent, name);
	}

	public static ClassStatisticController getClassStatistic(
			ResourceName baseName, ResourceName parent) throws IOException {
		ResourceName name = baseName
				.addElement(new Elements.CreateClassStatisticController());
		return (ClassStatisticController) ResourceControllerUtils
				.getResourceController(parent, name);
	}

	public static CalledClassStatisticController getCalledClassStatistic(
			ResourceName baseName, ResourceName parent) throws IOException {
		ResourceName name = baseName
				.addElement(new Elements.CreateCalledClassStatisticController());
		return (CalledClassStatisticController) ResourceControllerUtils
				.getResourceController(parent, name);
	}

	/**
	 * The method filters travel inside the create element rather than as a separate filter element
	 * in the name.
	 */
	public static CalledFilterStatisticController getCalledFilterStatistic(
			ResourceName baseName, ResourceName parent, MethodFilter []filters) throws IOException {
		ResourceName name = baseName
				.addElement(new Elements.CreateCalledFilterStatisticController(filters));
		return (CalledFilterStatisticController)  ResourceControllerUtils
				.getResourceController(parent, name);
	}
	
	/**
	 * Same as getCalledFilterStatistic, but with the tree-form create element carrying the
	 * filters.
	 */
	public static CalledFilterTreeController getCalledFilterTree(
			ResourceName baseName, ResourceName parent, MethodFilter []filters) throws IOException {
		ResourceName name = baseName
				.addElement(new Elements.CreateCalledFilterTreeController(filters));
		return (CalledFilterTreeController)  ResourceControllerUtils
				.getResourceController(parent, name);
	}

	public static CalledMethodStatisticController getCalledMethodStatistic(
			ResourceName baseName, ResourceName parent) throws IOException {
		ResourceName name = baseName
				.addElement(new Elements.CreateCalledMethodStatisticController());
		return (CalledMethodStatisticController) ResourceControllerUtils
				.getResourceController(parent, name);
	}

	public static CalledJRubyMethodTreeController getCalledJRubyMethodTree(
			ResourceName baseName, ResourceName parent) throws IOException {
		ResourceName name = baseName
				.addElement(new Elements.CreateCalledJRubyMethodTreeController());
		return (CalledJRubyMethodTreeController) ResourceControllerUtils
				.getResourceController(parent, name);
	}

	public static CalledMethodTreeController getCalledMethodTree(
			ResourceName baseName, ResourceName parent) throws IOException {
		ResourceName name = baseName
				.addElement(new Elements.CreateCalledMethodTreeController());
		return (CalledMethodTreeController) ResourceControllerUtils
				.getResourceController(parent, name);
	}

	/**
	 * The slot is stored in the create element, so each annotation slot is part of the lookup
	 * name.
	 */
	public static ThreadAnnotationStatisticController getThreadAnnotationStatistic(
			ResourceName baseName, ResourceName parent, int slot) throws IOException {
		ResourceName name = baseName
				.addElement(new Elements.CreateThreadAnnotationStatisticController(slot));
		return (ThreadAnnotationStatisticController) ResourceControllerUtils
				.getResourceController(parent, name);
	}

	/**
	 * Called-side counterpart of getThreadAnnotationStatistic, with the slot carried the same way.
	 */
	public static CalledThreadAnnotationStatisticController getCalledThreadAnnotationStatistic(
			ResourceName baseName, ResourceName parent, int slot) throws IOException {
		ResourceName name = baseName
				.addElement(new Elements.CreateCalledThreadAnnotationStatisticController(slot));
		return (CalledThreadAnnotationStatisticController) ResourceControllerUtils
				.getResourceController(parent, name);
	}

	public static ThreadIdStatisticController getThreadIdStatistic(
			ResourceName baseName, ResourceName parent) throws IOException {
		ResourceName name = baseName
				.addElement(new Elements.CreateThreadIdStatisticController());
		return (ThreadIdStatisticController) ResourceControllerUtils
				.getResourceController(parent, name);
	}

	public static CalledThreadIdStatisticController getCalledThreadIdStatistic(
			ResourceName baseName, ResourceName parent) throws IOException {
		ResourceName name = baseName
				.addElement(new Elements.CreateCalledThreadIdStatisticController());
		return (CalledThreadIdStatisticController) ResourceControllerUtils
				.getResourceController(parent, name);
	}

	public static ThreadNameStatisticController getThreadNameStatistic(
			ResourceName baseName, ResourceName parent) throws IOException {
		ResourceName name = baseName
				.addElement(new Elements.CreateThreadNameStatisticController());
		return (ThreadNameStatisticController) ResourceControllerUtils
				.getResourceController(parent, name);
	}

	public static CalledThreadNameStatisticController getCalledThreadNameStatistic(
			ResourceName baseName, ResourceName parent) throws IOException {
		ResourceName name = baseName
				.addElement(new Elements.CreateCalledThreadNameStatisticController());
		return (CalledThreadNameStatisticController) ResourceControllerUtils
				.getResourceController(parent, name);
	}

	public static MethodParameterStatisticController getMethodParameterStatistic(
			ResourceName baseName, ResourceName parent) throws IOException {
		ResourceName name = baseName
				.addElement(new Elements.CreateMethodParameterStatisticController());
		return (MethodParameterStatisticController) ResourceControllerUtils
				.getResourceController(parent, name);
	}

	public static ParameterValueStatisticController getParameterValueStatistic(
			ResourceName baseName, ResourceName parent) throws IOException {
		ResourceName name = baseName
				.addElement(new Elements.CreateParameterValuesStatisticController());
		return (ParameterValueStatisticController) ResourceControllerUtils
				.getResourceController(parent, name);
	}

	public static MethodInvocationStatisticController getMethodInvocationStatistic(
			ResourceName baseName, ResourceName parent) throws IOException {
		ResourceName name = baseName
				.addElement(new Elements.CreateMethodInvocationStatisticController());
		return (MethodInvocationStatisticController) ResourceControllerUtils
				.getResourceController(parent, name);
	}

	public static CalledTimeSeriesController getCalledTimeSeries(
			ResourceName baseName, ResourceName parent) throws IOException {
		ResourceName name = baseName
				.addElement(new Elements.CreateCalledTimeSeriesController());
		return (CalledTimeSeriesController) ResourceControllerUtils
				.getResourceController(parent, name);
	}

	public static TimeSeriesController getTimeSeries(
			ResourceName baseName, ResourceName parent) throws IOException {
		ResourceName name = baseName
				.addElement(new Elements.CreateTimeSeriesController());
		return (TimeSeriesController) ResourceControllerUtils
				.getResourceController(parent, name);
	}

	public static CallingMethodStatisticController getCallingMethodStatistic(
			ResourceName baseName, ResourceName parent) throws IOException {
		ResourceName name = baseName
				.addElement(new Elements.CreateCallingMethodStatisticController());
		return (CallingMethodStatisticController) ResourceControllerUtils
				.getResourceController(parent, name);
	}

	public static CallingMethodTreeController getCallingMethodTree(
			ResourceName baseName, ResourceName parent) throws IOException {
		ResourceName name = baseName
				.addElement(new Elements.CreateCallingMethodTreeController());
		return (CallingMethodTreeController) ResourceControllerUtils
				.getResourceController(parent, name);
	}

	/**
	 * Returns a snapshot instead of a controller. The source name given to the manager is baseName
	 * with RemoveInliners appended, and parent is passed as a separate argument.
	 */
	public static AllocationSnapshot createSnapshot(ResourceName parent,
			ResourceName baseName, String name, ProgressReporter reporter) throws IOException {
		// The manager is chosen by baseName's session, not by the parent's.
		SnapshotResourceManager manager = SnapshotResourceManagerFactory.get(baseName.getSession());
		// The manager's result is cast to AllocationSnapshot, matching the ALLOCATION_SNAPSHOT
		// type it is asked for.
		return (AllocationSnapshot) manager.createSnapshot(SnapshotType.ALLOCATION_SNAPSHOT,
				name, baseName.addElement(new RemoveInliners()), parent, reporter); 
	}
}
