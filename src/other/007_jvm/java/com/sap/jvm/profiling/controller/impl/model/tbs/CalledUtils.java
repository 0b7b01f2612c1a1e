package com.sap.jvm.profiling.controller.impl.model.tbs;

import com.sap.jvm.profiling.controller.ResourceController;
import com.sap.jvm.profiling.controller.impl.model.ResourceControllerUtils;
import com.sap.jvm.profiling.controller.model.tbs.CalledFilterStatisticController;
import com.sap.jvm.profiling.controller.model.tbs.CalledFilterTreeController;
import com.sap.jvm.profiling.controller.model.tbs.CalledMethodStatisticByClassController;
import com.sap.jvm.profiling.controller.model.tbs.CalledMethodStatisticByClassLoaderController;
import com.sap.jvm.profiling.controller.model.tbs.CalledMethodStatisticByPackageController;
import com.sap.jvm.profiling.controller.model.tbs.CalledMethodStatisticByPackageTreeController;
import com.sap.jvm.profiling.controller.model.tbs.CalledMethodStatisticController;
import com.sap.jvm.profiling.controller.model.tbs.CalledMethodTreeController;
import com.sap.jvm.profiling.controller.model.tbs.CalledThreadAnnotationStatisticController;
import com.sap.jvm.profiling.controller.model.tbs.CalledThreadIdStatisticController;
import com.sap.jvm.profiling.controller.model.tbs.CalledThreadNameStatisticController;
import com.sap.jvm.profiling.controller.model.tbs.CallingMethodStatisticController;
import com.sap.jvm.profiling.controller.model.tbs.CallingMethodTreeController;
import com.sap.jvm.profiling.controller.model.tbs.MethodInvocationStatisticController;
import com.sap.jvm.profiling.controller.model.tbs.MethodParameterStatisticController;
import com.sap.jvm.profiling.controller.model.tbs.ParameterValuesStatisticController;
import com.sap.jvm.profiling.controller.model.tbs.ThreadAnnotationStatisticController;
import com.sap.jvm.profiling.controller.model.tbs.ThreadIdStatisticController;
import com.sap.jvm.profiling.controller.model.tbs.ThreadNameStatisticController;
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
 * called statistic utilities
 * 
 */
public final class CalledUtils {

	/**
	 * @param baseName base
	 * @param methods method filters
	 * @return added element...
	 */
	public static ResourceController addFilterInliner(ResourceName baseName, MethodFilter[] methods) throws IOException {
		// The inliner element is appended after the whole base name, so all of the base's own
		// elements stay in front of it. Example: base [S, X] becomes [S, X, InlineByFilter] here.
		ResourceName newInner = baseName.addElement(new InlineByFilter(methods));
 		// Re-appending the base's last element makes the new name end the same way the base does,
 		// giving [S, X, InlineByFilter, X]. Without this step the name would end with the inliner
 		// element.
 		ResourceName newName = newInner.addElement(baseName.getLastElement());
 		// The lookup uses baseName as the parent, not the newly built name.
 		return ResourceControllerUtils.getResourceController(baseName, newName);
	}
	
	/**
	 * @param baseName base
	 * @return removed elements
	 * @throws IOException tbs
	 */
	public static ResourceController removedInliners(ResourceName baseName) throws IOException {
		// This follows the same shape as addFilterInliner, with a RemoveInliners element that
		// takes no arguments.
		ResourceName newInner = baseName.addElement(new RemoveInliners());
 		// Example: base [S, X] gives [S, X, RemoveInliners, X], so the last element appears on
 		// both sides of the removal.
 		ResourceName newName = newInner.addElement(baseName.getLastElement());
 		return ResourceControllerUtils.getResourceController(baseName, newName);
	}
	
	/**
	 * @param baseName base
	 * @param methods method filters
	 * @return filtered elements
	 */
	public static ResourceController filterByMethod(ResourceName baseName, MethodFilter[] methods) throws IOException {
		// This is the same three steps as the two methods above: filter element, then the base's
		// last element again, then the lookup under baseName.
		ResourceName newInner = baseName.addElement(new FilterMethodsByFilter(methods));
 		ResourceName newName = newInner.addElement(baseName.getLastElement());
 		return ResourceControllerUtils.getResourceController(baseName, newName);
	}

	/**
	 * @param baseName base
	 * @param parent for the performance bottlenecks statistic controller to ask
	 * @return statistic
	 */
	public static CalledMethodStatisticController getCalledMethodStatistic(ResourceName baseName, ResourceName parent) throws IOException {
		// The get* methods extend baseName but resolve under the separate parent name. The as*
		// methods further down use baseName for both.
		ResourceName name = baseName.addElement(new Elements.CreateCalledMethodStatisticController());
		// The cast throws ClassCastException if the controller resolved for this name is of
		// another type. Each element class and its return type must stay paired.
		return (CalledMethodStatisticController) ResourceControllerUtils.getResourceController(parent, name);
	}
	
	/**
	 * @param baseName base
	 * @param parent for the performance bottlenecks tree controller to ask
	 * @return tree
	 */
	public static CalledMethodTreeController getCalledMethodTree(ResourceName baseName, ResourceName parent) throws IOException {
		ResourceName name = baseName.addElement(new Elements.CreateCalledMethodTreeController());
		return (CalledMethodTreeController) ResourceControllerUtils.getResourceController(parent, name);
	}
	
	/**
	 * @param baseName base
	 * @param parent for the performance bottlenecks tree controller to ask
	 * @return tree
	 */
	public static CallingMethodTreeController getCallingMethodTree(ResourceName baseName, ResourceName parent) throws IOException {
		ResourceName name = baseName.addElement(new Elements.CreateCallingMethodTreeController());
		return (CallingMethodTreeController) ResourceControllerUtils.getResourceController(parent, name);
	}
	
	/**
	 * @param baseName base
	 * @param parent for the performance bottlenecks statistic controller to ask
	 * @return statistic
	 */
	public static ThreadIdStatisticController getThreadIdStatistic(ResourceName baseName, ResourceName parent) throws IOException {
		ResourceName name = baseName.addElement(new Elements.CreateThreadIdStatisticController());
		return (ThreadIdStatisticController) ResourceControllerUtils.getResourceController(parent, name);
	}
	
	/**
	 * @param baseName base
	 * @param parent for the performance bottlenecks statistic controller to ask
	 * @return statistic
	 */
	public static ThreadNameStatisticController getThreadNameStatistic(ResourceName baseName, ResourceName parent) throws IOException {
		ResourceName name = baseName.addElement(new Elements.CreateThreadNameStatisticController());
		return (ThreadNameStatisticController) ResourceControllerUtils.getResourceController(parent, name);
	}
	
	/**
	 * @param baseName base
	 * @param parent for the performance bottlenecks statistic controller to ask
	 * @param index annotation slot
	 * @return statistic
	 */
	public static ThreadAnnotationStatisticController getThreadAnnotationStatistic(ResourceName baseName, ResourceName parent, int index) throws IOException {
		// The index is passed straight into the element's constructor. No range check is done
		// here.
		ResourceName name = baseName.addElement(new Elements.CreateThreadAnnotationStatisticController(index));
		return (ThreadAnnotationStatisticController) ResourceControllerUtils.getResourceController(parent, name);
	}
	
	/**
	 * @param baseName base
	 * @param parent for the performance bottlenecks comparison to ask
	 * @param methods method filters
	 * @return statistic
	 */
	public static CalledFilterStatisticController getCalledFilterStatistic(ResourceName baseName, ResourceName parent, MethodFilter[] methods) throws IOException {
		// The methods array goes to the element as it is. Nothing here checks it for null or
		// empty.
		ResourceName name = baseName.addElement(new Elements.CreateCalledFilterStatisticController(methods));
		return (CalledFilterStatisticController) ResourceControllerUtils.getResourceController(parent, name);
	}
	
	/**
	 * @param baseName base
	 * @param parent for the performance bottlenecks comparison to ask
	 * @param methods method filters
	 * @return tree
	 */
	public static CalledFilterTreeController getCalledFilterTree(ResourceName baseName, ResourceName parent, MethodFilter[] methods) throws IOException {
		// This uses a different element class from getCalledFilterStatistic, so the same filters
		// give two different names.
		ResourceName name = baseName.addElement(new Elements.CreateCalledFilterTreeController(methods));
		return (CalledFilterTreeController) ResourceControllerUtils.getResourceController(parent, name);
	}
	
	/**
	 * @param baseName base
	 * @param parent for the performance bottlenecks comparison to ask
	 * @return statistic
	 */
	public static CalledThreadIdStatisticController getCalledThreadIdStatistic(ResourceName baseName, ResourceName parent) throws IOException {
		ResourceName name = baseName.addElement(new Elements.CreateCalledThreadIdStatisticController());
		return (CalledThreadIdStatisticController) ResourceControllerUtils.getResourceController(parent, name);
	}
	
	/**
	 * @param baseName base
	 * @param parent for the performance bottlenecks comparison to ask
	 * @return statistic
	 */
	public static CalledThreadNameStatisticController getCalledThreadNameStatistic(ResourceName baseName, ResourceName parent) throws IOException {
		ResourceName name = baseName.addElement(new Elements.CreateCalledThreadNameStatisticController());
		return (CalledThreadNameStatisticController) ResourceControllerUtils.getResourceController(parent, name);
	}
	
	/**
	 * @param baseName base
	 * @param parent for the performance bottlenecks comparison to ask
	 * @param index annotation slot
	 * @return statistic
	 */
	public static CalledThreadAnnotationStatisticController getCalledThreadAnnotationStatistic(ResourceName baseName, ResourceName parent, int index) throws IOException {
		ResourceName name = baseName.addElement(new Elements.CreateCalledThreadAnnotationStatisticController(index));
		return (CalledThreadAnnotationStatisticController) ResourceControllerUtils.getResourceController(parent, name);
	}
	
	/**
	 * @param baseName base
	 * @return statistic
	 */
	public static CalledMethodStatisticController asCalledMethodStatistic(ResourceName baseName) throws IOException {
		// Unlike getCalledMethodStatistic, baseName is both the prefix of the name and the parent
		// for the lookup.
		ResourceName name = baseName.addElement(new Elements.CreateCalledMethodStatisticController());
		return (CalledMethodStatisticController) ResourceControllerUtils.getResourceController(baseName, name);
	}
	
	/**
	 * @param baseName base
	 * @return statistic
	 */
	public static CalledMethodStatisticByClassController asCalledMethodStatisticByClass(ResourceName baseName) throws IOException {
		ResourceName name = baseName.addElement(new Elements.CreateCalledMethodStatisticByClassController());
		// Several views are resolved from the same baseName, and only the appended element tells
		// them apart.
		return (CalledMethodStatisticByClassController) ResourceControllerUtils.getResourceController(baseName, name);
	}
	
	/**
	 * @param baseName base
	 * @return statistic
	 */
	public static CalledMethodStatisticByClassLoaderController asCalledMethodStatisticByClassLoader(ResourceName baseName) throws IOException {
		ResourceName name = baseName.addElement(new Elements.CreateCalledMethodStatisticByClassLoaderController());
		return (CalledMethodStatisticByClassLoaderController) ResourceControllerUtils.getResourceController(baseName, name);
	}
	
	/**
	 * @param baseName base
	 * @return statistic
	 */
	public static CalledMethodStatisticByPackageController asCalledMethodStatisticByPackage(ResourceName baseName) throws IOException {
		ResourceName name = baseName.addElement(new Elements.CreateCalledMethodStatisticByPackageController());
		return (CalledMethodStatisticByPackageController) ResourceControllerUtils.getResourceController(baseName, name);
	}
	
	/**
	 * @param baseName base
	 * @return statistic
	 */
	public static CalledMethodStatisticByPackageTreeController asCalledMethodStatisticByPackageTree(ResourceName baseName) throws IOException {
		ResourceName name = baseName.addElement(new Elements.CreateCalledMethodStatisticByPackageTreeController());
		return (CalledMethodStatisticByPackageTreeController) ResourceControllerUtils.getResourceController(baseName, name);
	}
	
	/**
	 * @param baseName base
	 * @return thread stat
	 */
	public static ThreadIdStatisticController asThreadIdStatistic(ResourceName baseName) throws IOException {
		ResourceName name = baseName.addElement(new Elements.CreateThreadIdStatisticController());
		return (ThreadIdStatisticController) ResourceControllerUtils.getResourceController(baseName, name);
	}
	
	/**
	 * @param baseName base
	 * @return statistic
	 */
	public static CalledThreadIdStatisticController asCalledThreadIdStatistic(ResourceName baseName) throws IOException {
		ResourceName name = baseName.addElement(new Elements.CreateCalledThreadIdStatisticController());
		return (CalledThreadIdStatisticController) ResourceControllerUtils.getResourceController(baseName, name);
	}
	
	/**
	 * @param baseName base
	 * @return statistic
	 */
	public static ThreadNameStatisticController asThreadNameStatistic(ResourceName baseName) throws IOException {
		ResourceName name = baseName.addElement(new Elements.CreateThreadNameStatisticController());
		return (ThreadNameStatisticController) ResourceControllerUtils.getResourceController(baseName, name);
	}
	
	/**
	 * @param baseName base
	 * @return statistic
	 */
	public static CalledThreadNameStatisticController asCalledThreadNameStatistic(ResourceName baseName) throws IOException {
		ResourceName name = baseName.addElement(new Elements.CreateCalledThreadNameStatisticController());
		return (CalledThreadNameStatisticController) ResourceControllerUtils.getResourceController(baseName, name);
	}
	
	/**
	 * @param baseName base
	 * @param parent for the given bue model
	 * @return calling method statistic
	 */
	public static CallingMethodStatisticController getCallingMethodStatistic(ResourceName baseName, ResourceName parent) throws IOException {
		// Like the get* methods above, this resolves under parent, not under baseName.
		ResourceName name = baseName.addElement(new Elements.CreateCallingMethodStatisticController());
		return (CallingMethodStatisticController) ResourceControllerUtils.getResourceController(parent, name);
	}
	
	/**
	 * @param baseName base
	 * @param parent for the given bue model
	 * @return method parameter statistic
	 */
	public static MethodParameterStatisticController getMethodParameterStatistic(ResourceName baseName,
			ResourceName parent) throws IOException {
		ResourceName name = baseName.addElement(new Elements.CreateMethodParameterStatisticController());
		return (MethodParameterStatisticController) ResourceControllerUtils.getResourceController(parent, name);
	}
	
	/**
	 * @param baseName base
	 * @param parent for the given bue model
	 * @return parameters values statistic
	 */
	public static ParameterValuesStatisticController getParameterValuesStatistic(ResourceName baseName,
			ResourceName parent) throws IOException {
		ResourceName name = baseName.addElement(new Elements.CreateParameterValuesStatisticController());
		return (ParameterValuesStatisticController) ResourceControllerUtils.getResourceController(parent, name);
	}
	
	/**
	 * @param baseName base
	 * @param parent for the given bue model
	 * @return method invocation statistic
	 */
	public static MethodInvocationStatisticController getMethodInvocationStatistic(ResourceName baseName,
			ResourceName parent) throws IOException {
		ResourceName name = baseName.addElement(new Elements.CreateMethodInvocationStatisticController());
		// This is the same lookup as the other get* methods. The local variable only holds the
		// cast result.
		MethodInvocationStatisticController controller 
			= (MethodInvocationStatisticController) ResourceControllerUtils.getResourceController(parent, name);
		return controller;
	}
	
	
	/**
	 * @param parent parent
	 * @param baseName as hotspot provider
	 * @param name name
	 * @param progressReporter active progress reporter or <i>null</i>
	 * @throws IOException resource could not be read
	 */
	public static void createSnapshot(ResourceName parent, ResourceName baseName, String name, ProgressReporter progressReporter) throws IOException {
		// The snapshot manager is picked by the session of baseName, not by that of parent.
		SnapshotResourceManager resourceManager = SnapshotResourceManagerFactory.get(baseName.getSession());
		
		// Inliner elements are removed from the source name before the snapshot is created. The
		// name argument is the snapshot's own name, and progressReporter may be null.
		resourceManager.createPerformanceHotspotSnapshot(name, baseName.addElement(new RemoveInliners()), parent, progressReporter);
	}
}
