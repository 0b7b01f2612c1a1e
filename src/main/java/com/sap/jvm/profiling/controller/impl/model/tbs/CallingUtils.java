/*
 * Static helpers that find or create calling-side controllers through ResourceControllerUtils.
 * Each one appends a create-controller element to a resource name, asks ResourceControllerUtils
 * for the controller under parent, and casts the result to the expected interface. The get methods
 * append the element to a separate baseName, while the as methods append it to parent itself. Some
 * methods pass their arguments on to CalledUtils unchanged, so the calling and called sides share
 * that behaviour.
 */
package com.sap.jvm.profiling.controller.impl.model.tbs;

import com.sap.jvm.profiling.controller.ResourceController;
import com.sap.jvm.profiling.controller.impl.model.ResourceControllerUtils;
import com.sap.jvm.profiling.controller.model.tbs.CalledMethodStatisticController;
import com.sap.jvm.profiling.controller.model.tbs.CalledMethodTreeController;
import com.sap.jvm.profiling.controller.model.tbs.CallingMethodStatisticByClassController;
import com.sap.jvm.profiling.controller.model.tbs.CallingMethodStatisticByClassLoaderController;
import com.sap.jvm.profiling.controller.model.tbs.CallingMethodStatisticByPackageController;
import com.sap.jvm.profiling.controller.model.tbs.CallingMethodStatisticByPackageTreeController;
import com.sap.jvm.profiling.controller.model.tbs.CallingMethodStatisticController;
import com.sap.jvm.profiling.controller.model.tbs.CallingMethodTreeController;
import com.sap.jvm.profiling.controller.model.tbs.CallingThreadAnnotationStatisticController;
import com.sap.jvm.profiling.controller.model.tbs.CallingThreadIdStatisticController;
import com.sap.jvm.profiling.controller.model.tbs.CallingThreadNameStatisticController;
import com.sap.jvm.profiling.resource.ProgressReporter;
import com.sap.jvm.profiling.resource.ResourceName;
import com.sap.jvm.profiling.snapshot.filter.MethodFilter;

import java.io.IOException;

/**
 * Contains several utility methods for obtaining calling-side controllers.
 * 
 */
public final class CallingUtils {

	/**
	 * Forwards directly to CalledUtils with the same arguments; nothing calling-specific happens
	 * here.
	 */
	public static ResourceController<?> addFilterInliner(final ResourceName parent, final MethodFilter[] filters) throws IOException {
		return CalledUtils.addFilterInliner(parent, filters);
	}

	/**
	 * Forwards to CalledUtils, so inliners are removed the same way as on the called side.
	 */
	public static ResourceController<?> removedInliners(final ResourceName parent) throws IOException {
		return CalledUtils.removedInliners(parent);
	}

	public static CalledMethodTreeController getCalledMethodTree(final ResourceName baseName, final ResourceName parent) throws IOException {
		// The new name is built from baseName, but the lookup is done under parent; the two names
		// may differ.
		final ResourceName name = baseName.addElement(new Elements.CreateCalledMethodTreeController());
		// The cast throws ClassCastException if the controller found for this name does not
		// implement CalledMethodTreeController.
		return (CalledMethodTreeController) ResourceControllerUtils.getResourceController(parent, name);
	}

	public static CallingMethodTreeController getCallingMethodTree(final ResourceName baseName, final ResourceName parent) throws IOException {
		final ResourceName name = baseName.addElement(new Elements.CreateCallingMethodTreeController());
		return (CallingMethodTreeController) ResourceControllerUtils.getResourceController(parent, name);
	}

	public static CallingMethodStatisticController asCallingMethodStatistic(final ResourceName parent) throws IOException {
		// The as methods append the create element to parent itself and pass parent as the lookup
		// parent too, so the new controller's name extends its parent's name directly.
		final ResourceName name = parent.addElement(new Elements.CreateCallingMethodStatisticController());
		return (CallingMethodStatisticController) ResourceControllerUtils.getResourceController(parent, name);
	}

	public static CallingMethodStatisticByClassController asCallingMethodStatisticByClass(final ResourceName parent) throws IOException {
		final ResourceName name = parent.addElement(new Elements.CreateCallingMethodStatisticByClassController());
		return (CallingMethodStatisticByClassController) ResourceControllerUtils.getResourceController(parent, name);
	}

	public static CallingMethodStatisticByClassLoaderController asCallingMethodStatisticByClassLoader(final ResourceName parent)
			throws IOException {
		final ResourceName name = parent.addElement(new Elements.CreateCallingMethodStatisticByClassLoaderController());
		return (CallingMethodStatisticByClassLoaderController) ResourceControllerUtils.getResourceController(parent, name);
	}

	public static CallingMethodStatisticByPackageController asCallingMethodStatisticByPackage(final ResourceName parent) throws IOException {
		final ResourceName name = parent.addElement(new Elements.CreateCallingMethodStatisticByPackageController());
		return (CallingMethodStatisticByPackageController) ResourceControllerUtils.getResourceController(parent, name);
	}

	public static CallingMethodStatisticByPackageTreeController asCallingMethodStatisticByPackageTree(final ResourceName parent) throws IOException {
		final ResourceName name = parent.addElement(new Elements.CreateCallingMethodStatisticByPackageTreeController());
		return (CallingMethodStatisticByPackageTreeController) ResourceControllerUtils.getResourceController(parent, name);
	}

	public static CallingThreadAnnotationStatisticController getThreadAnnotationStatistic(final ResourceName baseName, final ResourceName parent, final int slot)
			throws IOException {
		// The slot is stored in the create element; CallingThreadAnnotationStatisticControllerImpl
		// later reads it back from the last element of its resource name.
		final ResourceName name = baseName.addElement(new Elements.CreateCallingThreadAnnotationStatisticController(slot));
		return (CallingThreadAnnotationStatisticController) ResourceControllerUtils.getResourceController(parent, name);
	}

	public static CallingThreadNameStatisticController asThreadNameStatistic(final ResourceName parent) throws IOException {
		final ResourceName name = parent.addElement(new Elements.CreateCallingThreadNameStatisticController());
		return (CallingThreadNameStatisticController) ResourceControllerUtils.getResourceController(parent, name);
	}

	public static CallingThreadIdStatisticController asThreadIdStatistic(final ResourceName parent) throws IOException {
		final ResourceName name = parent.addElement(new Elements.CreateCallingThreadIdStatisticController());
		return (CallingThreadIdStatisticController) ResourceControllerUtils.getResourceController(parent, name);
	}

	public static ResourceController<?> filterByMethod(final ResourceName parent, final MethodFilter[] filters) throws IOException {
		// Filtering by method is shared with the called side through CalledUtils.
		return CalledUtils.filterByMethod(parent, filters);
	}

	public static CalledMethodStatisticController getCalledMethodStatistic(final ResourceName baseName, final ResourceName parent) throws IOException {
		// Despite living here, this returns a called-side controller by delegating to CalledUtils.
		return CalledUtils.getCalledMethodStatistic(baseName, parent);
	}

	public static CallingThreadIdStatisticController getThreadIdStatistic(final ResourceName baseName, final ResourceName parent) throws IOException {
		// Same pattern as asThreadIdStatistic, except the element is appended to baseName instead
		// of parent.
		final ResourceName name = baseName.addElement(new Elements.CreateCallingThreadIdStatisticController());
		return (CallingThreadIdStatisticController) ResourceControllerUtils.getResourceController(parent, name);
	}

	public static CallingThreadNameStatisticController getThreadNameStatistic(final ResourceName baseName, final ResourceName parent) throws IOException {
		final ResourceName name = baseName.addElement(new Elements.CreateCallingThreadNameStatisticController());
		return (CallingThreadNameStatisticController) ResourceControllerUtils.getResourceController(parent, name);
	}

	public static CallingMethodStatisticController getCallingMethodStatistic(final ResourceName baseName, final ResourceName parent) throws IOException {
		final ResourceName name = baseName.addElement(new Elements.CreateCallingMethodStatisticController());
		return (CallingMethodStatisticController) ResourceControllerUtils.getResourceController(parent, name);
	}

	public static void createSnapshot(final ResourceName parent, final ResourceName baseName, final String name, final ProgressReporter reporter)
			throws IOException {
		// Arguments are forwarded in the same order, parent before baseName.
		CalledUtils.createSnapshot(parent, baseName, name, reporter);
	}
}
