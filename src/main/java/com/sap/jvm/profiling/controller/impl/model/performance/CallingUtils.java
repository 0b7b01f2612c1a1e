/*
 * Static helpers that create or look up the controllers for calling-side views. Most methods
 * append one Create… controller element to a ResourceName. They pass that name with a parent name
 * to ResourceControllerUtils.getResourceController and cast the result to the matching controller
 * interface. Methods named get… take a separate base name and append the element to it. Methods
 * named as… append the element to the parent itself, so the parent serves as both the base and the
 * owner. The filtering, inliner, called-statistic and snapshot helpers delegate unchanged to
 * CalledUtils, so the called and calling sides share that behaviour.
 */
package com.sap.jvm.profiling.controller.impl.model.performance;

import com.sap.jvm.profiling.controller.ResourceController;
import com.sap.jvm.profiling.controller.impl.model.ResourceControllerUtils;
import com.sap.jvm.profiling.controller.impl.model.performance.elements.CreateCalledMethodTreeController;
import com.sap.jvm.profiling.controller.impl.model.performance.elements.CreateCallingMethodStatisticByClassController;
import com.sap.jvm.profiling.controller.impl.model.performance.elements.CreateCallingMethodStatisticByClassLoaderController;
import com.sap.jvm.profiling.controller.impl.model.performance.elements.CreateCallingMethodStatisticByPackageController;
import com.sap.jvm.profiling.controller.impl.model.performance.elements.CreateCallingMethodStatisticByPackageTreeController;
import com.sap.jvm.profiling.controller.impl.model.performance.elements.CreateCallingMethodStatisticController;
import com.sap.jvm.profiling.controller.impl.model.performance.elements.CreateCallingMethodTreeController;
import com.sap.jvm.profiling.controller.impl.model.performance.elements.CreateCallingThreadAnnotationStatisticController;
import com.sap.jvm.profiling.controller.impl.model.performance.elements.CreateCallingThreadIdStatisticController;
import com.sap.jvm.profiling.controller.impl.model.performance.elements.CreateCallingThreadNameStatisticController;
import com.sap.jvm.profiling.controller.model.performance.CalledMethodStatisticController;
import com.sap.jvm.profiling.controller.model.performance.CalledMethodTreeController;
import com.sap.jvm.profiling.controller.model.performance.CallingMethodStatisticByClassController;
import com.sap.jvm.profiling.controller.model.performance.CallingMethodStatisticByClassLoaderController;
import com.sap.jvm.profiling.controller.model.performance.CallingMethodStatisticByPackageController;
import com.sap.jvm.profiling.controller.model.performance.CallingMethodStatisticByPackageTreeController;
import com.sap.jvm.profiling.controller.model.performance.CallingMethodStatisticController;
import com.sap.jvm.profiling.controller.model.performance.CallingMethodTreeController;
import com.sap.jvm.profiling.controller.model.performance.CallingThreadAnnotationStatisticController;
import com.sap.jvm.profiling.controller.model.performance.CallingThreadIdStatisticController;
import com.sap.jvm.profiling.controller.model.performance.CallingThreadNameStatisticController;
import com.sap.jvm.profiling.resource.ProgressReporter;
import com.sap.jvm.profiling.resource.ResourceName;
import com.sap.jvm.profiling.snapshot.filter.MethodFilter;

import java.io.IOException;

/**
 * Holds only static methods and no state.
 */
public final class CallingUtils {

	public static ResourceController addFilterInliner(ResourceName parent, MethodFilter[] filters) throws IOException {
		// Passes straight through to CalledUtils, so inliner handling is the same as on the called
		// side.
		return CalledUtils.addFilterInliner(parent, filters);
	}

	public static ResourceController removedInliners(ResourceName parent) throws IOException {
		return CalledUtils.removedInliners(parent);
	}

	public static CalledMethodTreeController getCalledMethodTree(ResourceName baseName, ResourceName parent) throws IOException {
		// The element is appended to baseName, while parent is passed separately as the owner for
		// the lookup.
		ResourceName name = baseName.addElement(new CreateCalledMethodTreeController());
		// The cast throws ClassCastException if the controller returned for this name is not a
		// CalledMethodTreeController.
		return (CalledMethodTreeController) ResourceControllerUtils.getResourceController(parent, name);
	}

	public static CallingMethodTreeController getCallingMethodTree(ResourceName baseName, ResourceName parent) throws IOException {
		ResourceName name = baseName.addElement(new CreateCallingMethodTreeController());
		return (CallingMethodTreeController) ResourceControllerUtils.getResourceController(parent, name);
	}

	public static CallingMethodStatisticController asCallingMethodStatistic(ResourceName parent) throws IOException {
		// Here the parent is also the base, so the new name is the parent name followed by one
		// statistic element.
		ResourceName name = parent.addElement(new CreateCallingMethodStatisticController());
		return (CallingMethodStatisticController) ResourceControllerUtils.getResourceController(parent, name);
	}

	public static CallingMethodStatisticByClassController asCallingMethodStatisticByClass(ResourceName parent) throws IOException {
		// Same as-pattern as asCallingMethodStatistic; only the element, and so the controller
		// type, differs.
		ResourceName name = parent.addElement(new CreateCallingMethodStatisticByClassController());
		return (CallingMethodStatisticByClassController) ResourceControllerUtils.getResourceController(parent, name);
	}

	public static CallingMethodStatisticByClassLoaderController asCallingMethodStatisticByClassLoader(ResourceName parent) throws IOException {
		// The cast must match the controller created for this element.
		ResourceName name = parent.addElement(new CreateCallingMethodStatisticByClassLoaderController());
		return (CallingMethodStatisticByClassLoaderController)ResourceControllerUtils.getResourceController(parent, name);
	}

	public static CallingMethodStatisticByPackageController asCallingMethodStatisticByPackage(ResourceName parent) throws IOException {
		// Same shape as the other as… helpers, but for the per-package statistic.
		ResourceName name = parent.addElement(new CreateCallingMethodStatisticByPackageController());
		return (CallingMethodStatisticByPackageController)ResourceControllerUtils.getResourceController(parent, name);
	}

	public static CallingMethodStatisticByPackageTreeController asCallingMethodStatisticByPackageTree(ResourceName parent) throws IOException {
		// Builds a name one element longer than the parent, ending in the package-tree element.
		ResourceName name = parent.addElement(new CreateCallingMethodStatisticByPackageTreeController());
		return (CallingMethodStatisticByPackageTreeController)ResourceControllerUtils.getResourceController(parent, name);
	}

	public static CallingThreadAnnotationStatisticController getThreadAnnotationStatistic(ResourceName baseName, ResourceName parent, int slot) throws IOException {
		// The slot travels inside the element; CallingThreadAnnotationStatisticControllerImpl
		// reads it back from the last element of its own name, so this element must stay last.
		ResourceName name = baseName.addElement(new CreateCallingThreadAnnotationStatisticController(slot));
		return (CallingThreadAnnotationStatisticController) ResourceControllerUtils.getResourceController(parent, name);
	}
	
	public static CallingThreadNameStatisticController asThreadNameStatistic(ResourceName parent) throws IOException {
		// Appends to parent; getThreadNameStatistic appends to a separate base name instead.
		ResourceName name = parent.addElement(new CreateCallingThreadNameStatisticController());
		return (CallingThreadNameStatisticController)ResourceControllerUtils.getResourceController(parent, name);
	}

	public static CallingThreadIdStatisticController asThreadIdStatistic(ResourceName parent) throws IOException {
		// Appends to parent; getThreadIdStatistic appends to a separate base name instead.
		ResourceName name = parent.addElement(new CreateCallingThreadIdStatisticController());
		return (CallingThreadIdStatisticController)ResourceControllerUtils.getResourceController(parent, name);
	}

	public static ResourceController filterByMethod(ResourceName parent, MethodFilter[] filters) throws IOException {
		// Delegates to CalledUtils, so method filtering is shared with the called side.
		return CalledUtils.filterByMethod(parent, filters);
	}
	
	public static CalledMethodStatisticController getCalledMethodStatistic(ResourceName baseName, ResourceName parent) throws IOException {
		// Returns a called-side controller through CalledUtils, even though it sits among the
		// calling helpers.
		return CalledUtils.getCalledMethodStatistic(baseName, parent);
	}

	public static CallingThreadIdStatisticController getThreadIdStatistic(ResourceName baseName, ResourceName parent) throws IOException {
		// Same element as asThreadIdStatistic, but appended to baseName instead of parent.
		ResourceName name = baseName.addElement(new CreateCallingThreadIdStatisticController());
		return (CallingThreadIdStatisticController) ResourceControllerUtils.getResourceController(parent, name);
	}

	public static CallingThreadNameStatisticController getThreadNameStatistic(ResourceName baseName, ResourceName parent) throws IOException {
		// Same element as asThreadNameStatistic, but appended to baseName instead of parent.
		ResourceName name = baseName.addElement(new CreateCallingThreadNameStatisticController());
		return (CallingThreadNameStatisticController) ResourceControllerUtils.getResourceController(parent, name);
	}
	

	public static CallingMethodStatisticController getCallingMethodStatistic(ResourceName baseName, ResourceName parent) throws IOException {
		// Same element as asCallingMethodStatistic, but appended to baseName instead of parent.
		ResourceName name = baseName.addElement(new CreateCallingMethodStatisticController());
		return (CallingMethodStatisticController) ResourceControllerUtils.getResourceController(parent, name);
	}

	public static void createSnapshot(ResourceName parent, ResourceName baseName, String name, ProgressReporter reporter) throws IOException {
		// The arguments go to CalledUtils in the order they arrive: parent first, then baseName.
		CalledUtils.createSnapshot(parent, baseName, name, reporter);
	}

}
