/*
 * Static helpers that turn a resource name into a typed network-profiling controller. Each method
 * appends one or more elements to a ResourceName with addElement and keeps the result. It then
 * hands the selector and the extended name to ResourceControllerUtils.getResourceController and
 * casts the returned controller to the interface that matches the last element appended. The
 * inliner and method-filter helpers insert a transformation element and then re-append the
 * original last element, so the element that built the starting controller is applied again over
 * the transformed data. createSnapshot instead passes an extended name to the session's snapshot
 * manager.
 */
package com.sap.jvm.profiling.controller.impl.model.net;

import com.sap.jvm.profiling.controller.ResourceController;
import com.sap.jvm.profiling.controller.impl.model.ResourceControllerUtils;
import com.sap.jvm.profiling.controller.model.net.CalledDetailedSocketStatisticController;
import com.sap.jvm.profiling.controller.model.net.CalledFilterStatisticController;
import com.sap.jvm.profiling.controller.model.net.CalledFilterTreeController;
import com.sap.jvm.profiling.controller.model.net.CalledHostStatisticController;
import com.sap.jvm.profiling.controller.model.net.CalledMethodStatisticByClassController;
import com.sap.jvm.profiling.controller.model.net.CalledMethodStatisticByClassLoaderController;
import com.sap.jvm.profiling.controller.model.net.CalledMethodStatisticByPackageController;
import com.sap.jvm.profiling.controller.model.net.CalledMethodStatisticByPackageTreeController;
import com.sap.jvm.profiling.controller.model.net.CalledMethodStatisticController;
import com.sap.jvm.profiling.controller.model.net.CalledMethodTreeController;
import com.sap.jvm.profiling.controller.model.net.CalledOpenSocketStatisticController;
import com.sap.jvm.profiling.controller.model.net.CalledServiceStatisticController;
import com.sap.jvm.profiling.controller.model.net.CalledSocketStatisticController;
import com.sap.jvm.profiling.controller.model.net.CalledThreadAnnotationStatisticController;
import com.sap.jvm.profiling.controller.model.net.CalledThreadIdStatisticController;
import com.sap.jvm.profiling.controller.model.net.CalledThreadNameStatisticController;
import com.sap.jvm.profiling.controller.model.net.CalledTimeSeriesController;
import com.sap.jvm.profiling.controller.model.net.CallingMethodStatisticController;
import com.sap.jvm.profiling.controller.model.net.CallingMethodTreeController;
import com.sap.jvm.profiling.controller.model.net.DetailedSocketStatisticController;
import com.sap.jvm.profiling.controller.model.net.HostStatisticController;
import com.sap.jvm.profiling.controller.model.net.OpenSocketStatisticController;
import com.sap.jvm.profiling.controller.model.net.ServiceStatisticController;
import com.sap.jvm.profiling.controller.model.net.SocketLatencyStatisticController;
import com.sap.jvm.profiling.controller.model.net.SocketStatisticController;
import com.sap.jvm.profiling.controller.model.net.ThreadAnnotationStatisticController;
import com.sap.jvm.profiling.controller.model.net.ThreadIdStatisticController;
import com.sap.jvm.profiling.controller.model.net.ThreadNameStatisticController;
import com.sap.jvm.profiling.controller.model.net.TimeSeriesController;
import com.sap.jvm.profiling.resource.ProgressReporter;
import com.sap.jvm.profiling.resource.ResourceName;
import com.sap.jvm.profiling.snapshot.SnapshotResourceManager;
import com.sap.jvm.profiling.snapshot.SnapshotResourceManagerFactory;
import com.sap.jvm.profiling.snapshot.SnapshotType;
import com.sap.jvm.profiling.snapshot.elements.FilterMethodsByFilter;
import com.sap.jvm.profiling.snapshot.elements.InlineByFilter;
import com.sap.jvm.profiling.snapshot.elements.InlineByPredefinedFilter;
import com.sap.jvm.profiling.snapshot.elements.RemoveInliners;
import com.sap.jvm.profiling.snapshot.elements.RemovePredefinedInliners;
import com.sap.jvm.profiling.snapshot.filter.MethodFilter;

import java.io.IOException;

/**
 * Has no fields and only static methods, and each call builds its own names, so the helpers share
 * no state and need no call order.
 */
public final class CalledUtils {

  /**
   * Builds selector, then InlineByFilter, then the selector's own last element. If the selector
   * ends with a controller-creating element E, the new name ends with the inliner followed by E,
   * so E runs again on the inlined data. The unchanged selector is still passed as the first
   * argument, and the caller gets back a plain ResourceController and must cast it.
   */
  public static ResourceController addFilterInliner(ResourceName selector, MethodFilter[] filters)
      throws IOException {
    ResourceName name = selector.addElement(new InlineByFilter(filters));
    name = name.addElement(selector.getLastElement());
    return ResourceControllerUtils.getResourceController(selector, name);
  }

  /**
   * Same selector, element, last-element pattern as addFilterInliner, with RemoveInliners as the
   * inserted element instead of a filter.
   */
  public static ResourceController removedInliners(ResourceName selector) throws IOException {
    ResourceName name = selector.addElement(new RemoveInliners());
    name = name.addElement(selector.getLastElement());
    return ResourceControllerUtils.getResourceController(selector, name);
  }

  /**
   * The predefined JDK network filter is built with the selector's session, so the inliner is
   * bound to the same session as the data it transforms.
   */
  public static ResourceController addJdkNetworkInliner(ResourceName selector) throws IOException {
    InlineByPredefinedFilter filter = new InlineByPredefinedFilter(
        InlineByPredefinedFilter.PredefinedFilter.JDK_NETWORK_CLASSES,
        selector.getSession());
    ResourceName name = selector.addElement(filter);   //TODO shall we include filter description in resource name??
    name = name.addElement(selector.getLastElement());
    return ResourceControllerUtils.getResourceController(selector, name);
  }

  /**
   * Mirrors addJdkNetworkInliner but inserts RemovePredefinedInliners, again followed by the
   * selector's last element so the same controller kind is rebuilt.
   */
  public static ResourceController removeJdkNetworkInlining(ResourceName selector) throws IOException {
    ResourceName name = selector.addElement(new RemovePredefinedInliners());
    name = name.addElement(selector.getLastElement());
    return ResourceControllerUtils.getResourceController(selector, name);
  }

  /**
   * Unlike the inliner helpers, the controller element is appended to name rather than to the
   * selector, and the selector is passed separately. The cast succeeds only if
   * getResourceController returns a ServiceStatisticController for this element; otherwise Java
   * throws ClassCastException.
   */
  public static ServiceStatisticController getServiceStatistic(
      ResourceName name, ResourceName selector) throws IOException {
    ResourceName serviceName = name.addElement(new Elements.CreateServiceStatisticController());
    return (ServiceStatisticController)ResourceControllerUtils.getResourceController(selector, serviceName);
  }

  /**
   * Same name-plus-element pattern as getServiceStatistic; only the appended element and the cast
   * target differ, and the two must stay paired.
   */
  public static CalledServiceStatisticController getCalledServiceStatistic(
      ResourceName name, ResourceName selector) throws IOException {
    ResourceName serviceName = name.addElement(new Elements.CreateCalledServiceStatisticController());
    return (CalledServiceStatisticController)ResourceControllerUtils.getResourceController(selector, serviceName);
  }

  public static HostStatisticController getHostStatistic(
      ResourceName name, ResourceName selector) throws IOException {
    ResourceName serviceName = name.addElement(new Elements.CreateHostStatisticController());
    return (HostStatisticController)ResourceControllerUtils.getResourceController(selector, serviceName);
  }

  public static CalledHostStatisticController getCalledHostStatistic(
      ResourceName name, ResourceName selector) throws IOException {
    ResourceName serviceName = name.addElement(new Elements.CreateCalledHostStatisticController());
    return (CalledHostStatisticController)ResourceControllerUtils.getResourceController(selector, serviceName);
  }

  /**
   * The socket statistic, latency and detailed variants below all follow this pattern. Each
   * appends one parameterless create element to name and casts to the matching interface.
   */
  public static SocketStatisticController getSocketStatistic(
      ResourceName name, ResourceName selector) throws IOException {
    ResourceName serviceName = name.addElement(new Elements.CreateSocketStatisticController());
    return (SocketStatisticController)ResourceControllerUtils.getResourceController(selector, serviceName);
  }

  public static OpenSocketStatisticController getOpenSocketStatistic(
      ResourceName name, ResourceName selector) throws IOException {
    // The incoming name is both given to the element's constructor and extended by that element.
    // The element therefore carries the name it was appended to.
    ResourceName serviceName = name.addElement(new Elements.CreateOpenSocketStatisticController(name));
    return (OpenSocketStatisticController)ResourceControllerUtils.getResourceController(selector, serviceName);
  }

  public static SocketLatencyStatisticController getSocketLatencyStatistic(
      ResourceName name, ResourceName selector) throws IOException {
    ResourceName serviceName = name.addElement(new Elements.CreateSocketLatencyStatisticController());
    return (SocketLatencyStatisticController)ResourceControllerUtils.getResourceController(selector, serviceName);
  }

  public static DetailedSocketStatisticController getDetailedSocketStatistic(
      ResourceName name, ResourceName selector) throws IOException {
    ResourceName serviceName = name.addElement(new Elements.CreateDetailedSocketStatisticController());
    return (DetailedSocketStatisticController)ResourceControllerUtils.getResourceController(selector, serviceName);
  }

  public static CalledSocketStatisticController getCalledSocketStatistic(
      ResourceName name, ResourceName selector) throws IOException {
    ResourceName serviceName = name.addElement(new Elements.CreateCalledSocketStatisticController());
    return (CalledSocketStatisticController)ResourceControllerUtils.getResourceController(selector, serviceName);
  }

  public static CalledOpenSocketStatisticController getCalledOpenSocketStatistic(
      ResourceName name, ResourceName selector) throws IOException {
    // As in getOpenSocketStatistic, the un-extended name is passed into the element as well as
    // being the base of the new name.
    ResourceName serviceName = name.addElement(new Elements.CreateCalledOpenSocketStatisticController(name));
    return (CalledOpenSocketStatisticController)ResourceControllerUtils.getResourceController(selector, serviceName);
  }

  public static CalledDetailedSocketStatisticController getCalledDetailedSocketStatistic(
      ResourceName name, ResourceName selector) throws IOException {
    ResourceName serviceName = name.addElement(new Elements.CreateCalledDetailedSocketStatisticController());
    return (CalledDetailedSocketStatisticController)ResourceControllerUtils.getResourceController(selector, serviceName);
  }

  /**
   * The "as" variants use the selector both as the base of the new name and as the selector
   * argument. By contrast, getThreadIdStatistic takes a separate name to extend.
   */
  public static ThreadIdStatisticController asThreadIdStatistic(ResourceName selector) throws IOException {
    ResourceName name = selector.addElement(new Elements.CreateThreadIdStatisticController());
    return (ThreadIdStatisticController)ResourceControllerUtils.getResourceController(selector, name);
  }

  public static ThreadNameStatisticController asThreadNameStatistic(ResourceName selector) throws IOException {
    ResourceName name = selector.addElement(new Elements.CreateThreadNameStatisticController());
    return (ThreadNameStatisticController)ResourceControllerUtils.getResourceController(selector, name);
  }

  /**
   * Appends the same element as getCalledMethodStatistic, but to the selector rather than to an
   * independent resource name.
   */
  public static CalledMethodStatisticController asCalledMethodStatistic(ResourceName selector) throws IOException {
    ResourceName name = selector.addElement(new Elements.CreateCalledMethodStatisticController());
    return (CalledMethodStatisticController)ResourceControllerUtils.getResourceController(selector, name);
  }

  public static CalledMethodStatisticByClassController asCalledMethodStatisticByClass(ResourceName selector) throws IOException {
    ResourceName name = selector.addElement(new Elements.CreateCalledMethodStatisticByClassController());
    return (CalledMethodStatisticByClassController)ResourceControllerUtils.getResourceController(selector, name);
  }

  public static CalledMethodStatisticByClassLoaderController asCalledMethodStatisticByClassLoader(ResourceName selector) throws IOException {
    ResourceName name = selector.addElement(new Elements.CreateCalledMethodStatisticByClassLoaderController());
    return (CalledMethodStatisticByClassLoaderController)ResourceControllerUtils.getResourceController(selector, name);
  }

  public static CalledMethodStatisticByPackageController asCalledMethodStatisticByPackage(ResourceName selector) throws IOException {
    ResourceName name = selector.addElement(new Elements.CreateCalledMethodStatisticByPackageController());
    return (CalledMethodStatisticByPackageController)ResourceControllerUtils.getResourceController(selector, name);
  }

  public static CalledMethodStatisticByPackageTreeController asCalledMethodStatisticByPackageTree(ResourceName selector) throws IOException {
    ResourceName name = selector.addElement(new Elements.CreateCalledMethodStatisticByPackageTreeController());
    return (CalledMethodStatisticByPackageTreeController)ResourceControllerUtils.getResourceController(selector, name);
  }

  /**
   * Same double-append pattern as addFilterInliner, with FilterMethodsByFilter. Here the input
   * name acts as its own selector, and its last element is re-applied after the filter.
   */
  public static ResourceController filterByMethod(ResourceName name, MethodFilter[] filters)
      throws IOException {
    ResourceName n = name.addElement(new FilterMethodsByFilter(filters));
    n = n.addElement(name.getLastElement());
    return ResourceControllerUtils.getResourceController(name, n);
  }

  /**
   * The slot is stored in the element, so requests for different slots produce different names and
   * thus can yield separate controllers.
   */
  public static ThreadAnnotationStatisticController getThreadAnnotationStatistic(
      ResourceName name, ResourceName selector, int slot) throws IOException {
    ResourceName annotationStatisticName = name.addElement(
        new Elements.CreateThreadAnnotationStatisticController(slot));
    return (ThreadAnnotationStatisticController)ResourceControllerUtils.getResourceController(
        selector, annotationStatisticName);
  }

  /**
   * Called-side counterpart of getThreadAnnotationStatistic; it builds the same slot-carrying name
   * shape with the called element.
   */
  public static CalledThreadAnnotationStatisticController getCalledThreadAnnotationStatistic(
      ResourceName name, ResourceName selector, int slot) throws IOException {
    ResourceName annotationStatisticName = name.addElement(
        new Elements.CreateCalledThreadAnnotationStatisticController(slot));
    return (CalledThreadAnnotationStatisticController)ResourceControllerUtils
        .getResourceController(selector, annotationStatisticName);
  }

  /**
   * Same element as asThreadIdStatistic, but appended to a caller-supplied name while the selector
   * is passed unchanged.
   */
  public static ThreadIdStatisticController getThreadIdStatistic(ResourceName name,
      ResourceName selector) throws IOException {
    ResourceName statisticName = name.addElement(new Elements.CreateThreadIdStatisticController());
    return (ThreadIdStatisticController)ResourceControllerUtils.getResourceController(
        selector, statisticName);
  }

  public static CalledThreadIdStatisticController getCalledThreadIdStatistic(
      ResourceName name, ResourceName selector) throws IOException {
    ResourceName statisticName = name.addElement(new Elements.CreateCalledThreadIdStatisticController());
    return (CalledThreadIdStatisticController)ResourceControllerUtils
        .getResourceController(selector, statisticName);
  }

  public static ThreadNameStatisticController getThreadNameStatistic(ResourceName name,
      ResourceName selector) throws IOException {
    ResourceName statisticName = name.addElement(new Elements.CreateThreadNameStatisticController());
    return (ThreadNameStatisticController)ResourceControllerUtils.getResourceController(
        selector, statisticName);
  }

  public static CalledThreadNameStatisticController getCalledThreadNameStatistic(
      ResourceName name, ResourceName selector) throws IOException {
    ResourceName statisticName = name.addElement(new Elements.CreateCalledThreadNameStatisticController());
    return (CalledThreadNameStatisticController)ResourceControllerUtils
        .getResourceController(selector, statisticName);
  }

  public static CalledThreadIdStatisticController asCalledThreadIdStatistic(ResourceName selector) throws IOException {
    ResourceName name = selector.addElement(new Elements.CreateCalledThreadIdStatisticController());
    return (CalledThreadIdStatisticController)ResourceControllerUtils.getResourceController(selector, name);
  }

  public static CalledThreadNameStatisticController asCalledThreadNameStatistic(ResourceName selector) throws IOException {
    ResourceName name = selector.addElement(new Elements.CreateCalledThreadNameStatisticController());
    return (CalledThreadNameStatisticController)ResourceControllerUtils.getResourceController(selector, name);
  }

  /**
   * The name parameter is reassigned. First the root finder derived from the original name is
   * appended through addNonNullElement, and then the tree-creating element is appended. The tree
   * element therefore always comes last, where the cast expects it.
   */
  public static CallingMethodTreeController getCallingMethodTree(ResourceName name, ResourceName selector) throws IOException {
    name = name.addNonNullElement(CallingUtils.getRootFinder(name));
    name = name.addElement(new Elements.CreateCallingMethodTreeController());
    return (CallingMethodTreeController)ResourceControllerUtils.getResourceController(selector, name);
  }

  public static CallingMethodStatisticController getCallingMethodStatistic(ResourceName resourceName,
      ResourceName selector) throws IOException {
    ResourceName controllerName = resourceName.addElement(new Elements.CreateCallingMethodStatisticController());
    return (CallingMethodStatisticController)ResourceControllerUtils.getResourceController(selector, controllerName);
  }

  /**
   * The filters are stored in the create element, so the controller's name encodes which methods
   * it groups by.
   */
  public static CalledFilterStatisticController getCalledFilterStatistic(ResourceName resourceName,
      ResourceName selector, MethodFilter[] filters) throws IOException {
    ResourceName controllerName = resourceName.addElement(new Elements.CreateCalledFilterStatisticController(filters));
    return (CalledFilterStatisticController)ResourceControllerUtils.getResourceController(selector, controllerName);
  }
  
  /**
   * Tree counterpart of getCalledFilterStatistic, with the same filters-in-element naming.
   */
  public static CalledFilterTreeController getCalledFilterTree(ResourceName resourceName,
      ResourceName selector, MethodFilter[] filters) throws IOException {
    ResourceName controllerName = resourceName.addElement(new Elements.CreateCalledFilterTreeController(filters));
    return (CalledFilterTreeController)ResourceControllerUtils.getResourceController(selector, controllerName);
  }

  public static CalledMethodStatisticController getCalledMethodStatistic(ResourceName resourceName,
      ResourceName selector) throws IOException {
    ResourceName controllerName = resourceName.addElement(new Elements.CreateCalledMethodStatisticController());
    return (CalledMethodStatisticController)ResourceControllerUtils.getResourceController(selector, controllerName);
  }

  public static CalledMethodTreeController getCalledMethodTree(ResourceName resourceName, ResourceName selector) throws IOException {
    ResourceName controllerName = resourceName.addElement(new Elements.CreateCalledMethodTreeController());
    return (CalledMethodTreeController)ResourceControllerUtils.getResourceController(selector, controllerName);
  }

  public static CalledTimeSeriesController getCalledTimeSeries(ResourceName resourceName, ResourceName selector) throws IOException {
    ResourceName controllerName = resourceName.addElement(new Elements.CreateCalledTimeSeriesController());
    return (CalledTimeSeriesController)ResourceControllerUtils.getResourceController(selector, controllerName);
  }

  public static TimeSeriesController getTimeSeries(ResourceName resourceName, ResourceName selector) throws IOException {
    ResourceName controllerName = resourceName.addElement(new Elements.CreateTimeSeriesController());
    return (TimeSeriesController)ResourceControllerUtils.getResourceController(selector, controllerName);
  }

  /**
   * The snapshot is taken from name with RemoveInliners appended, so it is built from data without
   * inliner transformations. The manager is looked up per session of name, and the selector and
   * reporter are forwarded unchanged. The snapshot type is always NETWORK_SNAPSHOT.
   */
  public static void createSnapshot(ResourceName selector, ResourceName name, String tag, ProgressReporter reporter) throws IOException {
    SnapshotResourceManager manager = SnapshotResourceManagerFactory.get(name.getSession());
    manager.createSnapshot(SnapshotType.NETWORK_SNAPSHOT, tag,
        name.addElement(new RemoveInliners()), selector, reporter);
  }
}
