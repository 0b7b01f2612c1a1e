/*
 * Static helpers that reach calling-side allocation controllers by building a resource name and
 * asking ResourceControllerUtils for the controller registered under it. The "as" helpers append a
 * creation element to the parent itself, while the "get" helpers append it to a separate base name
 * but still look it up relative to the parent. Filtering, inliner handling, snapshot creation and
 * the called method statistic delegate unchanged to CalledUtils, so these share one implementation
 * with the called side.
 */
package com.sap.jvm.profiling.controller.impl.model.alloc;

import com.sap.jvm.profiling.controller.ResourceController;
import com.sap.jvm.profiling.controller.impl.model.ResourceControllerUtils;
import com.sap.jvm.profiling.controller.model.alloc.CalledMethodStatisticController;
import com.sap.jvm.profiling.controller.model.alloc.CalledMethodTreeController;
import com.sap.jvm.profiling.controller.model.alloc.CallingArrayLengthStatisticController;
import com.sap.jvm.profiling.controller.model.alloc.CallingClassStatisticController;
import com.sap.jvm.profiling.controller.model.alloc.CallingMethodStatisticByClassController;
import com.sap.jvm.profiling.controller.model.alloc.CallingMethodStatisticByClassLoaderController;
import com.sap.jvm.profiling.controller.model.alloc.CallingMethodStatisticByPackageController;
import com.sap.jvm.profiling.controller.model.alloc.CallingMethodStatisticByPackageTreeController;
import com.sap.jvm.profiling.controller.model.alloc.CallingMethodStatisticController;
import com.sap.jvm.profiling.controller.model.alloc.CallingMethodTreeController;
import com.sap.jvm.profiling.controller.model.alloc.CallingThreadAnnotationStatisticController;
import com.sap.jvm.profiling.controller.model.alloc.CallingThreadIdStatisticController;
import com.sap.jvm.profiling.controller.model.alloc.CallingThreadNameStatisticController;
import com.sap.jvm.profiling.resource.ProgressReporter;
import com.sap.jvm.profiling.resource.ResourceName;
import com.sap.jvm.profiling.snapshot.filter.ClassFilter;
import com.sap.jvm.profiling.snapshot.filter.MethodFilter;

import java.io.IOException;

/**
 * Holds only static methods; each one either builds a name and casts the looked-up controller, or
 * forwards to CalledUtils.
 */
public final class CallingUtils {

	/**
	 * Forwarded to CalledUtils unchanged, so adding inlining filters behaves the same on the
	 * calling and the called side.
	 */
	public static ResourceController<?> addFilterInliner(ResourceName parent, MethodFilter[] filters) throws IOException {
		return CalledUtils.addFilterInliner(parent, filters);
	}

	public static ResourceController<?> removedInliners(ResourceName parent) throws IOException {
		return CalledUtils.removedInliners(parent);
	}

	/**
	 * Name and lookup share the parent, so the new controller sits directly below whatever view
	 * the parent names.
	 */
	public static CallingMethodStatisticController asCallingMethodStatistic(ResourceName parent) throws IOException {
		ResourceName name = parent.addElement(new Elements.CreateCallingMethodStatisticController());
		// The cast assumes the controller found for this name implements the calling method
		// statistic interface; a different controller there throws ClassCastException.
		return (CallingMethodStatisticController) ResourceControllerUtils.getResourceController(parent, name);
	}

	public static CallingMethodStatisticByClassController asCallingMethodStatisticByClass(ResourceName parent)
			throws IOException {
		ResourceName name = parent.addElement(new Elements.CreateCallingMethodStatisticByClassController());
		return (CallingMethodStatisticByClassController) ResourceControllerUtils.getResourceController(parent, name);
	}

	public static CallingMethodStatisticByClassLoaderController asCallingMethodStatisticByClassLoader(ResourceName parent)
			throws IOException {
		ResourceName name = parent.addElement(new Elements.CreateCallingMethodStatisticByClassLoaderController());
		return (CallingMethodStatisticByClassLoaderController) ResourceControllerUtils.getResourceController(parent, name);
	}

	public static CallingMethodStatisticByPackageController asCallingMethodStatisticByPackage(ResourceName parent)
			throws IOException {
		ResourceName name = parent.addElement(new Elements.CreateCallingMethodStatisticByPackageController());
		return (CallingMethodStatisticByPackageController) ResourceControllerUtils.getResourceController(parent, name);
	}

	public static CallingMethodStatisticByPackageTreeController asCallingMethodStatisticByPackageTree(ResourceName parent)
			throws IOException {
		ResourceName name = parent.addElement(new Elements.CreateCallingMethodStatisticByPackageTreeController());
		return (CallingMethodStatisticByPackageTreeController) ResourceControllerUtils.getResourceController(parent, name);
	}

	/**
	 * The slot goes into the creation element, and CallingThreadAnnotationStatisticControllerImpl
	 * later reads it back from the last element of its resource name, so that element must stay
	 * last in the name built here.
	 */
	public static CallingThreadAnnotationStatisticController getThreadAnnotationStatistic(ResourceName baseName,
			ResourceName parent, int slot) throws IOException {
		// Built on baseName, not on parent, so the parent decides only where the lookup happens
		// and not what the controller shows.
		ResourceName name = baseName.addElement(new Elements.CreateCallingThreadAnnotationStatisticController(slot));
		return (CallingThreadAnnotationStatisticController) ResourceControllerUtils.getResourceController(parent, name);
	}

	public static CallingThreadNameStatisticController asThreadNameStatistic(ResourceName parent) throws IOException {
		ResourceName name = parent.addElement(new Elements.CreateCallingThreadNameStatisticController());
		return (CallingThreadNameStatisticController) ResourceControllerUtils.getResourceController(parent, name);
	}

	public static CallingThreadIdStatisticController asThreadIdStatistic(ResourceName parent) throws IOException {
		ResourceName name = parent.addElement(new Elements.CreateCallingThreadIdStatisticController());
		return (CallingThreadIdStatisticController) ResourceControllerUtils.getResourceController(parent, name);
	}

	/**
	 * Class and method filters come from CalledUtils, so a filter applied on either side produces
	 * the same kind of controller.
	 */
	public static ResourceController<?> filterByAllocatedClass(ResourceName parent, ClassFilter[] filter)
			throws IOException {
		return CalledUtils.filterByAllocatedClass(parent, filter);
	}

	public static ResourceController<?> filterByMethod(ResourceName parent, MethodFilter[] filters) throws IOException {
		return CalledUtils.filterByMethod(parent, filters);
	}

	/**
	 * Heap and stack allocation filters are separate calls, and each forwards a parent name
	 * without extra elements.
	 */
	public static ResourceController<?> filterHeapAllocations(ResourceName parent) throws IOException {
		return CalledUtils.filterHeapAllocations(parent);
	}

	public static ResourceController<?> filterStackAllocations(ResourceName parent) throws IOException {
		return CalledUtils.filterStackAllocations(parent);
	}

	/**
	 * Like the other "get" helpers, the creation element is appended to baseName while the
	 * controller is looked up from parent.
	 */
	public static CallingClassStatisticController getClassStatistic(ResourceName baseName, ResourceName parent)
			throws IOException {
		ResourceName name = baseName.addElement(new Elements.CreateCallingClassStatisticController());
		return (CallingClassStatisticController) ResourceControllerUtils.getResourceController(parent, name);
	}

	public static CallingArrayLengthStatisticController getCallingArrayLengthStatistic(ResourceName baseName,
			ResourceName parent) throws IOException {
		ResourceName name = baseName.addElement(new Elements.CreateCallingArrayLengthStatisticController());
		return (CallingArrayLengthStatisticController) ResourceControllerUtils.getResourceController(parent, name);
	}

	/**
	 * Unlike getCalledMethodTree just below, this one forwards to CalledUtils instead of building
	 * the name here.
	 */
	public static CalledMethodStatisticController getCalledMethodStatistic(ResourceName baseName, ResourceName parent)
			throws IOException {
		return CalledUtils.getCalledMethodStatistic(baseName, parent);
	}

	/**
	 * Builds the called method tree name locally from the creation element, with the same
	 * base-name and parent split as the other "get" helpers.
	 */
	public static CalledMethodTreeController getCalledMethodTree(ResourceName baseName, ResourceName parent)
			throws IOException {
		ResourceName name = baseName.addElement(new Elements.CreateCalledMethodTreeController());
		return (CalledMethodTreeController) ResourceControllerUtils.getResourceController(parent, name);
	}

	/**
	 * Same element as asThreadIdStatistic but appended to baseName, so the two differ only in
	 * which name carries the element.
	 */
	public static CallingThreadIdStatisticController getThreadIdStatistic(ResourceName baseName, ResourceName parent)
			throws IOException {
		ResourceName name = baseName.addElement(new Elements.CreateCallingThreadIdStatisticController());
		return (CallingThreadIdStatisticController) ResourceControllerUtils.getResourceController(parent, name);
	}

	public static CallingThreadNameStatisticController getThreadNameStatistic(ResourceName baseName, ResourceName parent)
			throws IOException {
		ResourceName name = baseName.addElement(new Elements.CreateCallingThreadNameStatisticController());
		return (CallingThreadNameStatisticController) ResourceControllerUtils.getResourceController(parent, name);
	}

	/**
	 * Pairs with asCallingMethodStatistic: the same creation element, but on baseName with lookup
	 * under parent.
	 */
	public static CallingMethodStatisticController getCallingMethodStatistic(ResourceName baseName, ResourceName parent)
			throws IOException {
		ResourceName name = baseName.addElement(new Elements.CreateCallingMethodStatisticController());
		return (CallingMethodStatisticController) ResourceControllerUtils.getResourceController(parent, name);
	}

	public static CallingMethodTreeController getCallingMethodTree(ResourceName baseName, ResourceName parent)
			throws IOException {
		ResourceName name = baseName.addElement(new Elements.CreateCallingMethodTreeController());
		return (CallingMethodTreeController) ResourceControllerUtils.getResourceController(parent, name);
	}

	/**
	 * Argument order is parent, then baseName, then the display name, and it is passed unchanged
	 * to CalledUtils.
	 */
	public static void createSnapshot(ResourceName parent, ResourceName baseName, String name,
			ProgressReporter reporter) throws IOException {
		CalledUtils.createSnapshot(parent, baseName, name, reporter);
	}

}
