/*
 * Static helpers that resolve profiling controllers by name, with no state kept between calls.
 * Each lookup helper builds a ResourceName by appending one element to a prefix or base name, asks
 * ResourceControllerUtils.getResourceController for the controller under the base name, and casts
 * the result to the expected interface. The three transformation helpers insert a snapshot step
 * and then repeat the base name's last element. The get and as helpers append a
 * controller-creation element instead. createSnapshot does not resolve a controller; it hands a
 * name with inliners removed to the session's snapshot resource manager.
 */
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
import com.sap.jvm.profiling.controller.model.tbs.CalledTimeSeriesController;
import com.sap.jvm.profiling.controller.model.tbs.CallingMethodStatisticController;
import com.sap.jvm.profiling.controller.model.tbs.CallingMethodTreeController;
import com.sap.jvm.profiling.controller.model.tbs.MethodInvocationStatisticController;
import com.sap.jvm.profiling.controller.model.tbs.MethodParameterStatisticController;
import com.sap.jvm.profiling.controller.model.tbs.ParameterValueStatisticController;
import com.sap.jvm.profiling.controller.model.tbs.ThreadAnnotationStatisticController;
import com.sap.jvm.profiling.controller.model.tbs.ThreadIdStatisticController;
import com.sap.jvm.profiling.controller.model.tbs.ThreadNameStatisticController;
import com.sap.jvm.profiling.controller.model.tbs.TimeSeriesController;
import com.sap.jvm.profiling.resource.ProgressReporter;
import com.sap.jvm.profiling.resource.ResourceName;
import com.sap.jvm.profiling.snapshot.SnapshotResourceManager;
import com.sap.jvm.profiling.snapshot.SnapshotResourceManagerFactory;
import com.sap.jvm.profiling.snapshot.SnapshotType;
import com.sap.jvm.profiling.snapshot.elements.FilterMethodsByFilter;
import com.sap.jvm.profiling.snapshot.elements.InlineByFilter;
import com.sap.jvm.profiling.snapshot.elements.RemoveInliners;
import com.sap.jvm.profiling.snapshot.filter.MethodFilter;

import java.io.IOException;

public final class CalledUtils {

  /**
   * Inserts inlining by the given method filters ahead of the base name's final element: for a
   * base ending in element E, the name becomes base, InlineByFilter, E, so that same final step
   * runs again on the inlined data. The controller is looked up under base and returned untyped.
   */
  public static ResourceController<?> addFilterInliner(ResourceName base, MethodFilter[] filter) throws IOException {
	ResourceName resource = base.addElement(new InlineByFilter(filter));
	// Repeating the last element makes the new name end the way base ends; without it, the name
	// would stop at the inlining step.
	resource = resource.addElement(base.getLastElement());
	return ResourceControllerUtils.getResourceController(base, resource);
  }
  
  /**
   * Same shape as addFilterInliner, but the inserted step is RemoveInliners, which takes no
   * filter: a base ending in E gives base, RemoveInliners, E.
   */
  public static ResourceController<?> removedInliners(ResourceName base) throws IOException {
	ResourceName resource = base.addElement(new RemoveInliners());
	resource = resource.addElement(base.getLastElement());
	return ResourceControllerUtils.getResourceController(base, resource);
  }

  /**
   * Same shape again, with FilterMethodsByFilter as the inserted step. The filter array is handed
   * to that element as it is, so an empty or null array means whatever that element makes of it.
   */
  public static ResourceController<?> filterByMethod(ResourceName base, MethodFilter[] filter) throws IOException {
    ResourceName resource = base.addElement(new FilterMethodsByFilter(filter));
    resource = resource.addElement(base.getLastElement());
    return ResourceControllerUtils.getResourceController(base, resource);
  }
  
  /**
   * Each get helper takes two names: the creation element is appended to namePrefix, while
   * baseName is the name the controller is resolved against, so the two may differ. The cast
   * throws ClassCastException if the resolved controller has another type.
   */
  public static CalledMethodStatisticController getCalledMethodStatistic(ResourceName namePrefix, ResourceName baseName) throws IOException {
    ResourceName resour = namePrefix.addElement(new Elements.CreateCalledMethodStatisticController());
		return (CalledMethodStatisticController) ResourceControllerUtils.getResourceController(baseName, resour);
	}
  
  /**
   * Same lookup as getCalledMethodStatistic, with the called-tree creation element in place of the
   * statistic one.
   */
  public static CalledMethodTreeController getCalledMethodTree(ResourceName namePrefix, ResourceName baseName) throws IOException {
	ResourceName resour = namePrefix.addElement(new Elements.CreateCalledMethodTreeController());
	return (CalledMethodTreeController)ResourceControllerUtils.getResourceController(baseName, resour);
  }
  
  /**
   * Calling-side counterpart of getCalledMethodTree; only the creation element differs.
   */
  public static CallingMethodTreeController getCallingMethodTree(ResourceName namePrefix, ResourceName baseName) throws IOException {
    ResourceName resour = namePrefix.addElement(new Elements.CreateCallingMethodTreeController());
	return (CallingMethodTreeController)ResourceControllerUtils.getResourceController(baseName, resour);
  }
  
  /**
   * Thread-id statistic without the called prefix in its element, as opposed to the one built by
   * getCalledThreadIdStatistic.
   */
  public static ThreadIdStatisticController getThreadIdStatistic(ResourceName namePrefix, ResourceName baseName) throws IOException {
    ResourceName resour = namePrefix.addElement(new Elements.CreateThreadIdStatisticController());
	return (ThreadIdStatisticController)ResourceControllerUtils.getResourceController(baseName, resour);
  }
  
  /**
   * Thread-name counterpart of getThreadIdStatistic, resolved the same way.
   */
  public static ThreadNameStatisticController getThreadNameStatistic(ResourceName namePrefix, ResourceName baseName) throws IOException {
	ResourceName resour = namePrefix.addElement(new Elements.CreateThreadNameStatisticController());
	return (ThreadNameStatisticController)ResourceControllerUtils.getResourceController(baseName, resour);
  }
  
  /**
   * The slot number is put into the creation element, so different slots are looked up under
   * different names.
   */
  public static ThreadAnnotationStatisticController getThreadAnnotationStatistic(ResourceName namePrefix, ResourceName baseName, int slot) throws IOException {
	ResourceName resour = namePrefix.addElement(new Elements.CreateThreadAnnotationStatisticController(slot));
	return (ThreadAnnotationStatisticController)ResourceControllerUtils.getResourceController(baseName, resour);
  }
  
  /**
   * The filter array travels inside the creation element, so the filters are part of the name the
   * controller is requested under.
   */
  public static CalledFilterStatisticController getCalledFilterStatistic(ResourceName namePrefix, ResourceName baseName, MethodFilter[] filter)
  throws IOException {
	ResourceName resour = namePrefix.addElement(new Elements.CreateCalledFilterStatisticController(filter));
	return (CalledFilterStatisticController)ResourceControllerUtils.getResourceController(baseName, resour);
  }
  
  /**
   * Tree counterpart of getCalledFilterStatistic, with the same handling of the filter array.
   */
  public static CalledFilterTreeController getCalledFilterTree(ResourceName namePrefix, ResourceName baseName, MethodFilter[] filter)
  throws IOException {
	ResourceName resour = namePrefix.addElement(new Elements.CreateCalledFilterTreeController(filter));
	return (CalledFilterTreeController)ResourceControllerUtils.getResourceController(baseName, resour);
  }
  
  /**
   * Called-side thread-id statistic; the name differs from getThreadIdStatistic only in the
   * creation element.
   */
  public static CalledThreadIdStatisticController getCalledThreadIdStatistic(ResourceName namePrefix, ResourceName baseName) throws IOException {
	ResourceName resour = namePrefix.addElement(new Elements.CreateCalledThreadIdStatisticController());
	return (CalledThreadIdStatisticController)ResourceControllerUtils.getResourceController(baseName, resour);
  }
  
  /**
   * Called-side thread-name statistic, built like getCalledThreadIdStatistic.
   */
  public static CalledThreadNameStatisticController getCalledThreadNameStatistic(ResourceName namePrefix, ResourceName baseName) throws IOException {
	ResourceName resour = namePrefix.addElement(new Elements.CreateCalledThreadNameStatisticController());
	return (CalledThreadNameStatisticController)ResourceControllerUtils.getResourceController(baseName, resour);
  }
  
  /**
   * Called-side annotation statistic; as in getThreadAnnotationStatistic, the slot is carried in
   * the element.
   */
  public static CalledThreadAnnotationStatisticController getCalledThreadAnnotationStatistic(ResourceName namePrefix, ResourceName baseName, int slot) throws IOException {
	ResourceName resour = namePrefix.addElement(new Elements.CreateCalledThreadAnnotationStatisticController(slot));
	return (CalledThreadAnnotationStatisticController)ResourceControllerUtils.getResourceController(baseName, resour);
  }
  
  /**
   * Each as helper uses baseName both as the prefix and as the name to resolve against. For
   * example, asCalledMethodStatistic(b) builds the same name as getCalledMethodStatistic(b, b).
   */
  public static CalledMethodStatisticController asCalledMethodStatistic(ResourceName baseName) throws IOException {
	ResourceName resour = baseName.addElement(new Elements.CreateCalledMethodStatisticController());
	return (CalledMethodStatisticController)ResourceControllerUtils.getResourceController(baseName, resour);
  }
  
  /**
   * Groups the called statistic by class, resolved against the base name itself.
   */
  public static CalledMethodStatisticByClassController asCalledMethodStatisticByClass(ResourceName baseName) throws IOException {
	ResourceName resour = baseName.addElement(new Elements.CreateCalledMethodStatisticByClassController());
	return (CalledMethodStatisticByClassController)ResourceControllerUtils.getResourceController(baseName, resour);
  }
  
  /**
   * Class-loader grouping of the called statistic, in the same as style.
   */
  public static CalledMethodStatisticByClassLoaderController asCalledMethodStatisticByClassLoader(ResourceName baseName) throws IOException {
	ResourceName resour = baseName.addElement(new Elements.CreateCalledMethodStatisticByClassLoaderController());
	return (CalledMethodStatisticByClassLoaderController)ResourceControllerUtils.getResourceController(baseName, resour);
  }
  
  /**
   * Package grouping of the called statistic, returned as a flat table controller type.
   */
  public static CalledMethodStatisticByPackageController asCalledMethodStatisticByPackage(ResourceName baseName) throws IOException {
	ResourceName resour = baseName.addElement(new Elements.CreateCalledMethodStatisticByPackageController());
	return (CalledMethodStatisticByPackageController)ResourceControllerUtils.getResourceController(baseName, resour);
  }
  
  /**
   * Package grouping in tree form, differing from asCalledMethodStatisticByPackage only in the
   * creation element.
   */
  public static CalledMethodStatisticByPackageTreeController asCalledMethodStatisticByPackageTree(ResourceName baseName) throws IOException {
	ResourceName resour = baseName.addElement(new Elements.CreateCalledMethodStatisticByPackageTreeController());
	return (CalledMethodStatisticByPackageTreeController)ResourceControllerUtils.getResourceController(baseName, resour);
  }
  
  /**
   * Same result as getThreadIdStatistic(baseName, baseName).
   */
  public static ThreadIdStatisticController asThreadIdStatistic(ResourceName baseName) throws IOException {
	ResourceName resour = baseName.addElement(new Elements.CreateThreadIdStatisticController());
	return (ThreadIdStatisticController)ResourceControllerUtils.getResourceController(baseName, resour);
  }
  
  /**
   * Same result as getCalledThreadIdStatistic(baseName, baseName).
   */
  public static CalledThreadIdStatisticController asCalledThreadIdStatistic(ResourceName baseName) throws IOException {
	ResourceName resour = baseName.addElement(new Elements.CreateCalledThreadIdStatisticController());
	return (CalledThreadIdStatisticController)ResourceControllerUtils.getResourceController(baseName, resour);
  }
  
  /**
   * Same result as getThreadNameStatistic(baseName, baseName).
   */
  public static ThreadNameStatisticController asThreadNameStatistic(ResourceName baseName) throws IOException {
	ResourceName resour = baseName.addElement(new Elements.CreateThreadNameStatisticController());
	return (ThreadNameStatisticController)ResourceControllerUtils.getResourceController(baseName, resour);
  }
  
  /**
   * Same result as getCalledThreadNameStatistic(baseName, baseName).
   */
  public static CalledThreadNameStatisticController asCalledThreadNameStatistic(ResourceName baseName) throws IOException {
	ResourceName resour = baseName.addElement(new Elements.CreateCalledThreadNameStatisticController());
	return (CalledThreadNameStatisticController)ResourceControllerUtils.getResourceController(baseName, resour);
  }
  
  /**
   * Calling-side method statistic, resolved with the prefix and base kept separate like the other
   * get helpers.
   */
  public static CallingMethodStatisticController getCallingMethodStatistic(ResourceName namePrefix, ResourceName baseName) throws IOException {
	ResourceName resour = namePrefix.addElement(new Elements.CreateCallingMethodStatisticController());
	return (CallingMethodStatisticController)ResourceControllerUtils.getResourceController(baseName, resour);
  }
  
  /**
   * Method-parameter statistic, built from namePrefix and resolved under baseName.
   */
  public static MethodParameterStatisticController getMethodParameterStatistic(ResourceName namePrefix, ResourceName baseName) throws IOException {
	ResourceName resour = namePrefix.addElement(new Elements.CreateMethodParameterStatisticController());
	return (MethodParameterStatisticController)ResourceControllerUtils.getResourceController(baseName, resour);
  }
  
  /**
   * The element class is named with "Values" while the returned interface is
   * ParameterValueStatisticController; the cast ties the two together.
   */
  public static ParameterValueStatisticController getParameterValueStatistic(ResourceName namePrefix, ResourceName baseName) throws IOException {
	ResourceName resour = namePrefix.addElement(new Elements.CreateParameterValuesStatisticController());
	return (ParameterValueStatisticController)ResourceControllerUtils.getResourceController(baseName, resour);
  }
  
  /**
   * Method-invocation statistic, looked up the same way as the other get helpers.
   */
  public static MethodInvocationStatisticController getMethodInvocationStatistic(ResourceName namePrefix, ResourceName baseName) throws IOException {
	ResourceName resour = namePrefix.addElement(new Elements.CreateMethodInvocationStatisticController());
	return (MethodInvocationStatisticController)ResourceControllerUtils.getResourceController(baseName, resour);
  }  
  
  /**
   * Creates a performance hotspot snapshot named snapshotName under parent from baseName with
   * RemoveInliners appended, so the saved data is the inliner-free form of the base. The manager
   * is fetched for baseName's session, and progress goes to the given reporter; nothing is
   * returned, and failures surface as IOException.
   */
  public static void createSnapshot(ResourceName parent, ResourceName baseName, String snapshotName, ProgressReporter progressReporter) throws IOException {
	SnapshotResourceManager resourceManager = SnapshotResourceManagerFactory.get(baseName.getSession());
		resourceManager.createSnapshot(SnapshotType.PERFORMANCE_HOTSPOT_SNAPSHOT, 
			snapshotName, baseName.addElement(new RemoveInliners()), parent, progressReporter);
  }
  
  /**
   * Called-side time-series controller, which CalledTimeSeriesControllerImpl provides when
   * resolved.
   */
  public static CalledTimeSeriesController getCalledTimeSeries(ResourceName namePrefix, ResourceName baseName) throws IOException {
	ResourceName resour = namePrefix.addElement(new Elements.CreateCalledTimeSeriesController());
	return (CalledTimeSeriesController)ResourceControllerUtils.getResourceController(baseName, resour);
  }
  
  /**
   * Time-series controller without the called prefix in its element; only the creation element
   * differs from getCalledTimeSeries.
   */
  public static TimeSeriesController getTimeSeries(ResourceName namePrefix, ResourceName baseName) throws IOException {
    ResourceName resour = namePrefix.addElement(new Elements.CreateTimeSeriesController());
	return (TimeSeriesController)ResourceControllerUtils.getResourceController(baseName, resour);
  }
}
