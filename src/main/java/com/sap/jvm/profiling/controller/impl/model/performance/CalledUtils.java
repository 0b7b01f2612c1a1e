/*
 * Builds resource names for performance views and resolves them to typed controllers through
 * ResourceControllerUtils.getResourceController. The inliner and filter methods insert a
 * transformation element into parent and then repeat parent's last element. The get… methods
 * extend a separate baseName but still pass parent to the lookup. The as… methods extend parent
 * itself. createSnapshot does not return a controller; it passes a name with inliners removed to
 * the session's SnapshotResourceManager. No state is kept between calls, so each call depends only
 * on its arguments.
 */
package com.sap.jvm.profiling.controller.impl.model.performance;

import com.sap.jvm.profiling.controller.ResourceController;
import com.sap.jvm.profiling.controller.impl.model.ResourceControllerUtils;
import com.sap.jvm.profiling.controller.impl.model.performance.elements.CreateCalledFilterStatisticController;
import com.sap.jvm.profiling.controller.impl.model.performance.elements.CreateCalledFilterTreeController;
import com.sap.jvm.profiling.controller.impl.model.performance.elements.CreateCalledMethodStatisticByClassController;
import com.sap.jvm.profiling.controller.impl.model.performance.elements.CreateCalledMethodStatisticByClassLoaderController;
import com.sap.jvm.profiling.controller.impl.model.performance.elements.CreateCalledMethodStatisticByPackageController;
import com.sap.jvm.profiling.controller.impl.model.performance.elements.CreateCalledMethodStatisticByPackageTreeController;
import com.sap.jvm.profiling.controller.impl.model.performance.elements.CreateCalledMethodStatisticController;
import com.sap.jvm.profiling.controller.impl.model.performance.elements.CreateCalledMethodTreeController;
import com.sap.jvm.profiling.controller.impl.model.performance.elements.CreateCalledThreadAnnotationStatisticController;
import com.sap.jvm.profiling.controller.impl.model.performance.elements.CreateCalledThreadIdStatisticController;
import com.sap.jvm.profiling.controller.impl.model.performance.elements.CreateCalledThreadNameStatisticController;
import com.sap.jvm.profiling.controller.impl.model.performance.elements.CreateCallingMethodStatisticController;
import com.sap.jvm.profiling.controller.impl.model.performance.elements.CreateCallingMethodTreeController;
import com.sap.jvm.profiling.controller.impl.model.performance.elements.CreateMethodInvocationStatisticController;
import com.sap.jvm.profiling.controller.impl.model.performance.elements.CreateMethodParameterStatisticController;
import com.sap.jvm.profiling.controller.impl.model.performance.elements.CreateParameterValuesStatisticController;
import com.sap.jvm.profiling.controller.impl.model.performance.elements.CreateThreadAnnotationStatisticController;
import com.sap.jvm.profiling.controller.impl.model.performance.elements.CreateThreadIdStatisticController;
import com.sap.jvm.profiling.controller.impl.model.performance.elements.CreateThreadNameStatisticController;
import com.sap.jvm.profiling.controller.model.performance.CalledFilterStatisticController;
import com.sap.jvm.profiling.controller.model.performance.CalledFilterTreeController;
import com.sap.jvm.profiling.controller.model.performance.CalledMethodStatisticByClassController;
import com.sap.jvm.profiling.controller.model.performance.CalledMethodStatisticByClassLoaderController;
import com.sap.jvm.profiling.controller.model.performance.CalledMethodStatisticByPackageController;
import com.sap.jvm.profiling.controller.model.performance.CalledMethodStatisticByPackageTreeController;
import com.sap.jvm.profiling.controller.model.performance.CalledMethodStatisticController;
import com.sap.jvm.profiling.controller.model.performance.CalledMethodTreeController;
import com.sap.jvm.profiling.controller.model.performance.CalledThreadAnnotationStatisticController;
import com.sap.jvm.profiling.controller.model.performance.CalledThreadIdStatisticController;
import com.sap.jvm.profiling.controller.model.performance.CalledThreadNameStatisticController;
import com.sap.jvm.profiling.controller.model.performance.CallingMethodStatisticController;
import com.sap.jvm.profiling.controller.model.performance.CallingMethodTreeController;
import com.sap.jvm.profiling.controller.model.performance.MethodInvocationStatisticController;
import com.sap.jvm.profiling.controller.model.performance.MethodParameterStatisticController;
import com.sap.jvm.profiling.controller.model.performance.ParameterValuesStatisticController;
import com.sap.jvm.profiling.controller.model.performance.ThreadAnnotationStatisticController;
import com.sap.jvm.profiling.controller.model.performance.ThreadIdStatisticController;
import com.sap.jvm.profiling.controller.model.performance.ThreadNameStatisticController;
import com.sap.jvm.profiling.resource.ProgressReporter;
import com.sap.jvm.profiling.resource.ResourceName;
import com.sap.jvm.profiling.snapshot.SnapshotResourceManager;
import com.sap.jvm.profiling.snapshot.SnapshotResourceManagerFactory;
import com.sap.jvm.profiling.snapshot.elements.FilterMethodsByFilter;
import com.sap.jvm.profiling.snapshot.elements.InlineByFilter;
import com.sap.jvm.profiling.snapshot.elements.RemoveInliners;
import com.sap.jvm.profiling.snapshot.filter.MethodFilter;

import java.io.IOException;

/**
 * Holds static helpers only and declares no fields, so calls can be made in any order from any
 * caller.
 */
public final class CalledUtils {

	/**
	 * Add a method filter inliner.
	 * 
	 * @param filters the filters
	 * @throws IOException if an I/O error occurs
	 * @return the resource controller
	 */
	public static ResourceController addFilterInliner(ResourceName parent, MethodFilter[] filters) throws IOException {
		// Appends an InlineByFilter element after all of parent's elements; the filters array is
		// passed to the element constructor, and nothing here checks it for null or zero length.
		ResourceName name = parent.addElement(new InlineByFilter(filters));
		// Re-appends parent's last element after the inliner, so the name ends the same way parent
		// does: a parent of [A, C] becomes [A, C, InlineByFilter, C], with C applied again on top
		// of the inlining step instead of the name ending at the filter element.
		name = name.addElement(parent.getLastElement());
		// The result stays the generic ResourceController because its concrete type follows from
		// parent's last element, which this method does not inspect.
		return ResourceControllerUtils.getResourceController(parent, name);
	}
	
	/**
	 * Removes the inliners.
	 * 
	 * @return the resource controller
	 * @throws IOException if an I/O error occurs
	 */
	public static ResourceController removedInliners(ResourceName parent) throws IOException {
		// Same two-step pattern as addFilterInliner, but with a RemoveInliners element that takes
		// no arguments.
		ResourceName name = parent.addElement(new RemoveInliners());
		// Repeating parent's last element keeps the same view on the changed data: [A, C] becomes
		// [A, C, RemoveInliners, C].
		name = name.addElement(parent.getLastElement());
		return ResourceControllerUtils.getResourceController(parent, name);
	}	
	
	/**
	 * Filter by method filter.
	 * 
	 * @param filters the filters used for filtering
	 * @throws IOException if an I/O error occurs
	 * @return the resource controller
	 */
	public static ResourceController filterByMethod(ResourceName parent, MethodFilter[] filters) throws IOException {
		// FilterMethodsByFilter receives the filters; the name is then completed by repeating
		// parent's last element exactly as in the two methods above.
		ResourceName name = parent.addElement(new FilterMethodsByFilter(filters));
		name = name.addElement(parent.getLastElement());
		return ResourceControllerUtils.getResourceController(parent, name);
	}	
	
	/**
	 * The Create element is appended to baseName, while parent is only forwarded to the lookup, so
	 * the returned name need not start with parent's elements.
	 */
	public static CalledMethodStatisticController getCalledMethodStatistic(ResourceName baseName, ResourceName parent) throws IOException {
		ResourceName name = baseName.addElement(new CreateCalledMethodStatisticController());
		// The cast relies on the element above yielding a CalledMethodStatisticController; any
		// other controller type fails here with ClassCastException, and each get… and as… method
		// below depends on the same pairing of element and cast.
		return (CalledMethodStatisticController) ResourceControllerUtils.getResourceController(parent, name);
	}

	/**
	 * Follows the same baseName and parent split as getCalledMethodStatistic, but uses a
	 * called-method tree element; the get… methods below differ only in the element and the cast.
	 */
	public static CalledMethodTreeController getCalledMethodTree(ResourceName baseName, ResourceName parent) throws IOException {
		ResourceName name = baseName.addElement(new CreateCalledMethodTreeController());
		return (CalledMethodTreeController) ResourceControllerUtils.getResourceController(parent, name);
	}

	/**
	 * This is the calling-side counterpart of getCalledMethodTree, built over the same kind of
	 * baseName.
	 */
	public static CallingMethodTreeController getCallingMethodTree(ResourceName baseName, ResourceName parent) throws IOException {
		ResourceName name = baseName.addElement(new CreateCallingMethodTreeController());
		return (CallingMethodTreeController) ResourceControllerUtils.getResourceController(parent, name);
	}

	/**
	 * Uses the plain thread id element, whereas getCalledThreadIdStatistic uses the Called variant
	 * over a baseName of the same kind.
	 */
	public static ThreadIdStatisticController getThreadIdStatistic(ResourceName baseName, ResourceName parent) throws IOException {
		ResourceName name = baseName.addElement(new CreateThreadIdStatisticController());
		return (ThreadIdStatisticController) ResourceControllerUtils.getResourceController(parent, name);
	}

	public static ThreadNameStatisticController getThreadNameStatistic(ResourceName baseName, ResourceName parent) throws IOException {
		ResourceName name = baseName.addElement(new CreateThreadNameStatisticController());
		return (ThreadNameStatisticController) ResourceControllerUtils.getResourceController(parent, name);
	}
	
	/**
	 * slot is passed unchanged to the element constructor; no range check happens here, so an
	 * out-of-range slot surfaces, if at all, only in the element or the lookup.
	 */
	public static ThreadAnnotationStatisticController getThreadAnnotationStatistic(
			ResourceName baseName, ResourceName parent, int slot) throws IOException {
		ResourceName name = baseName.addElement(new CreateThreadAnnotationStatisticController(slot));
		return (ThreadAnnotationStatisticController) ResourceControllerUtils.getResourceController(parent, name);
	}	
	
	/**
	 * The filters array goes into the element without a null or length check, so what an empty
	 * array selects is decided by the element, not here.
	 */
	public static CalledFilterStatisticController getCalledFilterStatistic(ResourceName baseName, ResourceName parent, MethodFilter[] filters) throws IOException {
		ResourceName name = baseName.addElement(new CreateCalledFilterStatisticController(filters));
		return (CalledFilterStatisticController) ResourceControllerUtils.getResourceController(parent, name);
	}

	public static CalledFilterTreeController getCalledFilterTree(ResourceName baseName, ResourceName parent, MethodFilter[] filters) throws IOException {
		ResourceName name = baseName.addElement(new CreateCalledFilterTreeController(filters));
		return (CalledFilterTreeController) ResourceControllerUtils.getResourceController(parent, name);
	}
	
	public static CalledThreadIdStatisticController getCalledThreadIdStatistic(ResourceName baseName, ResourceName parent) throws IOException {
		ResourceName name = baseName.addElement(new CreateCalledThreadIdStatisticController());
		return (CalledThreadIdStatisticController) ResourceControllerUtils.getResourceController(parent, name);
	}
	
	public static CalledThreadNameStatisticController getCalledThreadNameStatistic(ResourceName baseName, ResourceName parent) throws IOException {
		ResourceName name = baseName.addElement(new CreateCalledThreadNameStatisticController());
		return (CalledThreadNameStatisticController) ResourceControllerUtils.getResourceController(parent, name);
	}
	
	/**
	 * This is the Called-side twin of getThreadAnnotationStatistic, and slot is handled the same
	 * way, with no check here.
	 */
	public static CalledThreadAnnotationStatisticController getCalledThreadAnnotationStatistic(
			ResourceName baseName, ResourceName parent, int slot) throws IOException {
		ResourceName name = baseName.addElement(new CreateCalledThreadAnnotationStatisticController(slot));
		return (CalledThreadAnnotationStatisticController) ResourceControllerUtils.getResourceController(parent, name);
	}
	
	/**
	 * Unlike getCalledMethodStatistic, the element is appended to parent itself, so the returned
	 * name always starts with parent's elements; every as… method below builds its name this way.
	 */
	public static CalledMethodStatisticController asCalledMethodStatistic(ResourceName parent) throws IOException {
		ResourceName name = parent.addElement(new CreateCalledMethodStatisticController());
		return (CalledMethodStatisticController) ResourceControllerUtils.getResourceController(parent, name);
	}
	
	/**
	 * The name is parent followed by the by-class element, and the cast expects the matching
	 * by-class controller.
	 */
	public static CalledMethodStatisticByClassController asCalledMethodStatisticByClass(ResourceName parent) throws IOException {
		ResourceName name = parent.addElement(new CreateCalledMethodStatisticByClassController());
		return (CalledMethodStatisticByClassController) ResourceControllerUtils.getResourceController(parent, name);
	}
	
	public static CalledMethodStatisticByClassLoaderController asCalledMethodStatisticByClassLoader(ResourceName parent) throws IOException {
		ResourceName name = parent.addElement(new CreateCalledMethodStatisticByClassLoaderController());
		return (CalledMethodStatisticByClassLoaderController) ResourceControllerUtils.getResourceController(parent, name);
	}
	
	public static CalledMethodStatisticByPackageController asCalledMethodStatisticByPackage(ResourceName parent) throws IOException {
		ResourceName name = parent.addElement(new CreateCalledMethodStatisticByPackageController());
		return (CalledMethodStatisticByPackageController) ResourceControllerUtils.getResourceController(parent, name);
	}
	
	/**
	 * This is the tree form of the per-package grouping; it differs from
	 * asCalledMethodStatisticByPackage only in the element and the cast.
	 */
	public static CalledMethodStatisticByPackageTreeController asCalledMethodStatisticByPackageTree(ResourceName parent) throws IOException {
		ResourceName name = parent.addElement(new CreateCalledMethodStatisticByPackageTreeController());
		return (CalledMethodStatisticByPackageTreeController) ResourceControllerUtils.getResourceController(parent, name);
	}

	/**
	 * Gives a thread id view over parent; asCalledThreadIdStatistic below uses the Called element
	 * on the same parent.
	 */
	public static ThreadIdStatisticController asThreadIdStatistic(ResourceName parent) throws IOException {
		ResourceName name = parent.addElement(new CreateThreadIdStatisticController());
		return (ThreadIdStatisticController) ResourceControllerUtils.getResourceController(parent, name);
	}
	
	public static CalledThreadIdStatisticController asCalledThreadIdStatistic(ResourceName parent) throws IOException {
		ResourceName name = parent.addElement(new CreateCalledThreadIdStatisticController());
		return (CalledThreadIdStatisticController) ResourceControllerUtils.getResourceController(parent, name);
	}
	
	public static ThreadNameStatisticController asThreadNameStatistic(ResourceName parent) throws IOException {
		ResourceName name = parent.addElement(new CreateThreadNameStatisticController());
		return (ThreadNameStatisticController) ResourceControllerUtils.getResourceController(parent, name);
	}
	
	public static CalledThreadNameStatisticController asCalledThreadNameStatistic(ResourceName parent) throws IOException {
		ResourceName name = parent.addElement(new CreateCalledThreadNameStatisticController());
		return (CalledThreadNameStatisticController) ResourceControllerUtils.getResourceController(parent, name);
	}
	
	/**
	 * Returns to the baseName pattern, building the calling-method statistic over baseName and
	 * resolving it with parent.
	 */
	public static CallingMethodStatisticController getCallingMethodStatistic(ResourceName baseName, ResourceName parent) throws IOException {
		ResourceName name = baseName.addElement(new CreateCallingMethodStatisticController());
		return (CallingMethodStatisticController) ResourceControllerUtils.getResourceController(parent, name);
	}
	
	public static MethodParameterStatisticController getMethodParameterStatistic(ResourceName baseName, ResourceName parent) throws IOException {
		ResourceName name = baseName.addElement(new CreateMethodParameterStatisticController());
		return (MethodParameterStatisticController) ResourceControllerUtils.getResourceController(parent, name);
	}
	
	public static ParameterValuesStatisticController getParameterValuesStatistic(ResourceName baseName, ResourceName parent) throws IOException {
		ResourceName name = baseName.addElement(new CreateParameterValuesStatisticController());
		return (ParameterValuesStatisticController) ResourceControllerUtils.getResourceController(parent, name);
	}
	
	/**
	 * Like the other get… methods, this one propagates IOException from the lookup and returns the
	 * cast result.
	 */
	public static MethodInvocationStatisticController getMethodInvocationStatistic(ResourceName baseName, ResourceName parent) throws IOException {
		ResourceName name = baseName.addElement(new CreateMethodInvocationStatisticController());
		return (MethodInvocationStatisticController) ResourceControllerUtils.getResourceController(parent, name);
	}
	
	/**
	 * The argument order is parent then baseName, the reverse of the get… methods; name here is
	 * the snapshot's String name, not a ResourceName.
	 */
	public static void createSnapshot(ResourceName parent, ResourceName baseName, String name, ProgressReporter reporter) throws IOException {
		// The manager is picked by baseName's session, so baseName, not parent, decides which
		// SnapshotResourceManager receives the request.
		SnapshotResourceManager manager = SnapshotResourceManagerFactory.get(baseName.getSession());
		
		// The snapshot is created from the base name with the inliners removed
		manager.createPerformanceHotspotSnapshot(name, baseName.addElement(new RemoveInliners()), parent, reporter);
	}
}
