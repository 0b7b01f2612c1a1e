package com.sap.jvm.profiling.controller.impl.model.net;

import com.sap.jvm.profiling.controller.ResourceController;
import com.sap.jvm.profiling.controller.impl.model.ResourceControllerUtils;
import com.sap.jvm.profiling.controller.impl.model.net.Elements.*;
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
import com.sap.jvm.profiling.snapshot.elements.FilterMethodsByFilter;
import com.sap.jvm.profiling.snapshot.elements.InlineByFilter;
import com.sap.jvm.profiling.snapshot.elements.InlineByPredefinedFilter;
import com.sap.jvm.profiling.snapshot.elements.InlineByPredefinedFilter.PredefinedFilter;
import com.sap.jvm.profiling.snapshot.elements.RemoveInliners;
import com.sap.jvm.profiling.snapshot.elements.RemovePredefinedInliners;
import com.sap.jvm.profiling.snapshot.filter.MethodFilter;

import java.io.IOException;

/**
 * Utility methods for building controllers of network profiling resources
 */
public final class CalledUtils {

  /**
   * Wraps the current view in an inliner built from the include filters. The inliner is appended
   * right after current, so everything already in current stays in the name below it.
   */
  public static ResourceController addFilterInliner(final ResourceName current, final MethodFilter[] includeFilters) throws IOException {
    ResourceName newCurrent = current.addElement(new InlineByFilter(includeFilters));
    // re-append the last element so the same view is shown on top of the inliner
    newCurrent = newCurrent.addElement(current.getLastElement());
    return ResourceControllerUtils.getResourceController(current, newCurrent);
  }

  /**
   * Same shape as addFilterInliner. Removal is expressed as one more element stacked on current,
   * not by trimming earlier elements from the name. Repeating the last element keeps the same view
   * kind on top.
   */
  public static ResourceController removedInliners(final ResourceName current) throws IOException {
    ResourceName name = current.addElement(new RemoveInliners());
    name = name.addElement(current.getLastElement());
    return ResourceControllerUtils.getResourceController(current, name);
  }

  public static ResourceController addJdkNetworkInliner(final ResourceName current) throws IOException {
    // The predefined JDK network filter is built with the session of current, so current must
    // carry one.
    final InlineByPredefinedFilter proc = new InlineByPredefinedFilter(PredefinedFilter.JDK_NETWORK_CLASSES,
        current.getSession());
    ResourceName name = current.addElement(proc);
    name = name.addElement(current.getLastElement());
    return ResourceControllerUtils.getResourceController(current, name);
  }

  public static ResourceController removeJdkNetworkInlining(final ResourceName current) throws IOException {
    // Counterpart to addJdkNetworkInliner. Like removedInliners, it appends a remover element
    // instead of shortening the name, then repeats current's last element so the view kind is
    // kept.
    ResourceName name = current.addElement(new RemovePredefinedInliners());
    name = name.addElement(current.getLastElement());
    return ResourceControllerUtils.getResourceController(current, name);
  }

  /**
   * The get* methods build the new name from base, not from current. Any elements appended to
   * current after base (inliners, filters, other views) are therefore not part of the new name;
   * current is only handed to ResourceControllerUtils next to it. The as* methods, by contrast,
   * extend current itself.
   */
  public static ServiceStatisticController getServiceStatistic(final ResourceName base, final ResourceName current)
      throws IOException {
    final ResourceName name = base.addElement(new CreateServiceStatisticController());
    // The cast must match the controller type that the creator element yields. A mismatch fails
    // with ClassCastException at run time, not at compile time. The same rule holds for every cast
    // in this class.
    return (ServiceStatisticController) ResourceControllerUtils.getResourceController(current, name);
  }

  public static CalledServiceStatisticController getCalledServiceStatistic(final ResourceName base, final ResourceName current)
      throws IOException {
    final ResourceName name = base.addElement(new CreateCalledServiceStatisticController());
    return (CalledServiceStatisticController) ResourceControllerUtils.getResourceController(current, name);
  }
  
  public static HostStatisticController getHostStatistic(final ResourceName base, final ResourceName current) throws IOException {
    final ResourceName name = base.addElement(new CreateHostStatisticController());
    return (HostStatisticController) ResourceControllerUtils.getResourceController(current, name);
  }

  public static CalledHostStatisticController getCalledHostStatistic(final ResourceName base, final ResourceName current) throws IOException {
    final ResourceName name = base.addElement(new CreateCalledHostStatisticController());
    return (CalledHostStatisticController) ResourceControllerUtils.getResourceController(current, name);
  }

  public static SocketStatisticController getSocketStatistic(final ResourceName base, final ResourceName current) throws IOException {
    final ResourceName name = base.addElement(new CreateSocketStatisticController());
    return (SocketStatisticController) ResourceControllerUtils.getResourceController(current, name);
  }

  public static OpenSocketStatisticController getOpenSocketStatistic(final ResourceName base, final ResourceName current) throws IOException {
    // Unlike most creators here, this one also receives base as a constructor argument, besides
    // being appended to base.
    final ResourceName name = base.addElement(new CreateOpenSocketStatisticController(base));
    return (OpenSocketStatisticController) ResourceControllerUtils.getResourceController(current, name);
  }

  public static SocketLatencyStatisticController getSocketLatencyStatistic(final ResourceName base, final ResourceName current) throws IOException {
    final ResourceName name = base.addElement(new CreateSocketLatencyStatisticController());
    return (SocketLatencyStatisticController) ResourceControllerUtils.getResourceController(current, name);
  }

  public static DetailedSocketStatisticController getDetailedSocketStatistic(final ResourceName base, final ResourceName current) throws IOException {
    final ResourceName name = base.addElement(new CreateDetailedSocketStatisticController());
    return (DetailedSocketStatisticController) ResourceControllerUtils.getResourceController(current, name);
  }

  public static CalledSocketStatisticController getCalledSocketStatistic(final ResourceName base, final ResourceName current) throws IOException {
    final ResourceName name = base.addElement(new CreateCalledSocketStatisticController());
    return (CalledSocketStatisticController) ResourceControllerUtils.getResourceController(current, name);
  }

  public static CalledOpenSocketStatisticController getCalledOpenSocketStatistic(final ResourceName base, final ResourceName current) throws IOException {
    // Takes base as a constructor argument, like CreateOpenSocketStatisticController in
    // getOpenSocketStatistic.
    final ResourceName name = base.addElement(new CreateCalledOpenSocketStatisticController(base));
    return (CalledOpenSocketStatisticController) ResourceControllerUtils.getResourceController(current, name);
  }
  
  public static CalledDetailedSocketStatisticController getCalledDetailedSocketStatistic(final ResourceName base, final ResourceName current) throws IOException {
    final ResourceName name = base.addElement(new CreateCalledDetailedSocketStatisticController());
    return (CalledDetailedSocketStatisticController) ResourceControllerUtils.getResourceController(current, name);
  }

  /**
   * @return controller to thread id statistic subset
   */
  public static ThreadIdStatisticController asThreadIdStatistic(final ResourceName current) throws IOException {
    // Extends current rather than base, so the thread id view sits on top of whatever inliners and
    // filters current already holds. getThreadIdStatistic is the variant that starts again from
    // base.
    final ResourceName next = current.addElement(new CreateThreadIdStatisticController());
    return (ThreadIdStatisticController) ResourceControllerUtils.getResourceController(current, next);
  }

  /**
   * @return controller to thread name statistic subset
   */
  public static ThreadNameStatisticController asThreadNameStatistic(final ResourceName current) throws IOException {
    // Appends to current, like asThreadIdStatistic; getThreadNameStatistic builds the same view
    // from base instead.
    final ResourceName next = current.addElement(new CreateThreadNameStatisticController());
    return (ThreadNameStatisticController) ResourceControllerUtils.getResourceController(current, next);
  }

  /**
   * Appends to current; getCalledMethodStatistic builds the same kind of view from base, without
   * the elements current added after it.
   */
  public static CalledMethodStatisticController asCalledMethodStatistic(final ResourceName current) throws IOException {
    final ResourceName name = current.addElement(new CreateCalledMethodStatisticController());
    return (CalledMethodStatisticController) ResourceControllerUtils.getResourceController(current, name);
  }

  /**
   * Returns the method statistic grouped by class as controller.<br>
   * Grouping by class means: each row in this controller corresponds to
   * exactly one class. Values are aggregated for their methods.
   *
   * @return Controller to a class-based method statistic
   */
  public static CalledMethodStatisticByClassController asCalledMethodStatisticByClass(final ResourceName current) throws IOException {
    // Appended to current, so grouping by class happens after any inlining or filtering already in
    // current.
    final ResourceName next = current.addElement(new CreateCalledMethodStatisticByClassController());
    return (CalledMethodStatisticByClassController) ResourceControllerUtils.getResourceController(current, next);
  }

  /**
   * Returns the method statistic grouped by class loader as controller.<br>
   * Grouping by class loader means: each row in this controller corresponds to
   * exactly one class loader. Values are aggregated for their methods.
   *
   * @return Controller to a class loader-based method statistic
   */
  public static CalledMethodStatisticByClassLoaderController asCalledMethodStatisticByClassLoader(final ResourceName current)
      throws IOException {
    final ResourceName next = current.addElement(new CreateCalledMethodStatisticByClassLoaderController());
    return (CalledMethodStatisticByClassLoaderController) ResourceControllerUtils.getResourceController(current, next);
  }

  /**
   * Returns the method statistic grouped by package as controller.<br>
   * Grouping by package means: each row in this controller corresponds to
   * exactly one package. Values are aggregated for their methods.
   *
   * @return Controller to a package-based method statistic
   */
  public static CalledMethodStatisticByPackageController asCalledMethodStatisticByPackage(final ResourceName current) throws IOException {
    final ResourceName next = current.addElement(new CreateCalledMethodStatisticByPackageController());
    return (CalledMethodStatisticByPackageController) ResourceControllerUtils.getResourceController(current, next);
  }

  /**
   * Returns the method statistic grouped by package hierarchy as controller.<br>
   * Grouping by package means: each row in this controller corresponds to
   * exactly one package. Values are aggregated for their methods.
   *
   * @return Controller to a package hierarchy-based method statistic
   */
  public static CalledMethodStatisticByPackageTreeController asCalledMethodStatisticByPackageTree(final ResourceName current)
      throws IOException {
    final ResourceName next = current.addElement(new CreateCalledMethodStatisticByPackageTreeController());
    return (CalledMethodStatisticByPackageTreeController) ResourceControllerUtils.getResourceController(current, next);
  }

  /**
   * Filters the resource model by the specified method filters
   */
  public static ResourceController filterByMethod(final ResourceName current, final MethodFilter[] filters) throws IOException {
    // The filter becomes its own element and the last view element is then repeated, so the filter
    // sits beneath the view the caller already shows. Filters added this way accumulate when
    // called repeatedly on the result.
    ResourceName name = current.addElement(new FilterMethodsByFilter(filters));
    name = name.addElement(current.getLastElement());
    return ResourceControllerUtils.getResourceController(current, name);
  }

  /**
   * Returns a controller to thread annotation statistic subset for the specified slot.
   *
   * @param base The base resource name
   * @param current The current resource name
   * @param annotationSlot The annotation slot
   * @return Returns controller to thread annotation statistic
   * @throws IOException
   */
  public static ThreadAnnotationStatisticController getThreadAnnotationStatistic(final ResourceName base, final ResourceName current,
      final int annotationSlot) throws IOException {
    // The slot is passed into the creator element without any check here, so any range check has
    // to happen there or in the caller.
    final ResourceName next = base.addElement(new CreateThreadAnnotationStatisticController(annotationSlot));
    return (ThreadAnnotationStatisticController) ResourceControllerUtils.getResourceController(current, next);
  }

  /**
   * Returns a controller to thread annotation statistic subset for the specified slot.
   *
   * @param base The base resource name
   * @param current The current resource name
   * @param annotationSlot The annotation slot
   * @return Returns controller to thread annotation statistic
   * @throws IOException
   */
  public static CalledThreadAnnotationStatisticController getCalledThreadAnnotationStatistic(final ResourceName base,
      final ResourceName current, final int annotationSlot) throws IOException {
    // Same slot handling as getThreadAnnotationStatistic, and likewise built from base rather than
    // current.
    final ResourceName next = base.addElement(new CreateCalledThreadAnnotationStatisticController(annotationSlot));
    return (CalledThreadAnnotationStatisticController) ResourceControllerUtils.getResourceController(current, next);
  }

  /**
   * Returns a controller to thread ID statistic subset.
   *
   * @param base The base resource name
   * @param current The current resource name
   * @return Returns controller to thread ID statistic
   * @throws IOException
   */
  public static ThreadIdStatisticController getThreadIdStatistic(final ResourceName base, final ResourceName current) throws IOException {
    final ResourceName next = base.addElement(new CreateThreadIdStatisticController());
    return (ThreadIdStatisticController) ResourceControllerUtils.getResourceController(current, next);
  }

  /**
   * Returns a controller to thread ID statistic subset.
   *
   * @param base The base resource name
   * @param current The current resource name
   * @return Returns controller to thread ID statistic
   * @throws IOException
   */
  public static CalledThreadIdStatisticController getCalledThreadIdStatistic(final ResourceName base, final ResourceName current)
      throws IOException {
    final ResourceName next = base.addElement(new CreateCalledThreadIdStatisticController());
    return (CalledThreadIdStatisticController) ResourceControllerUtils.getResourceController(current, next);
  }

  /**
   * Returns a controller to thread name statistic subset.
   *
   * @param base The base resource name
   * @param current The current resource name
   * @return Returns controller to thread name statistic
   * @throws IOException
   */
  public static ThreadNameStatisticController getThreadNameStatistic(final ResourceName base, final ResourceName current)
      throws IOException {
    final ResourceName next = base.addElement(new CreateThreadNameStatisticController());
    return (ThreadNameStatisticController) ResourceControllerUtils.getResourceController(current, next);
  }

  /**
   * Returns a controller to thread name statistic subset.
   *
   * @param base The base resource name
   * @param current The current resource name
   * @return Returns controller to thread name statistic
   * @throws IOException
   */
  public static CalledThreadNameStatisticController getCalledThreadNameStatistic(final ResourceName base, final ResourceName current)
      throws IOException {
    final ResourceName next = base.addElement(new CreateCalledThreadNameStatisticController());
    return (CalledThreadNameStatisticController) ResourceControllerUtils.getResourceController(current, next);
  }

  /**
   * Returns a controller to thread ID statistic subset.
   *
   * @param current The current resource name
   * @return Returns controller to thread ID statistic
   * @throws IOException
   */
  public static CalledThreadIdStatisticController asCalledThreadIdStatistic(final ResourceName current) throws IOException {
    final ResourceName next = current.addElement(new CreateCalledThreadIdStatisticController());
    return (CalledThreadIdStatisticController) ResourceControllerUtils.getResourceController(current, next);
  }

  /**
   * Returns a controller to thread name statistic subset.
   *
   * @param current The current resource name
   * @return Returns controller to thread name statistic
   * @throws IOException
   */
  public static CalledThreadNameStatisticController asCalledThreadNameStatistic(final ResourceName current) throws IOException {
    final ResourceName next = current.addElement(new CreateCalledThreadNameStatisticController());
    return (CalledThreadNameStatisticController) ResourceControllerUtils.getResourceController(current, next);
  }

  public static CallingMethodTreeController getCallingMethodTree(final ResourceName base, final ResourceName current)
      throws IOException {
    // The root finder from CallingUtils is appended to base before the tree creator. The order
    // matters: the tree creator then comes after the finder in the name. This is the only place in
    // the class that uses addNonNullElement.
    ResourceName name = base.addNonNullElement(CallingUtils.getRootFinder(base));
    name = name.addElement(new CreateCallingMethodTreeController());
    return (CallingMethodTreeController) ResourceControllerUtils.getResourceController(current, name);
  }

  public static CallingMethodStatisticController getCallingMethodStatistic(final ResourceName base, final ResourceName current)
      throws IOException {
    // Unlike getCallingMethodTree, no root finder is added here; the statistic creator is appended
    // directly to base.
    final ResourceName name = base.addElement(new CreateCallingMethodStatisticController());
    return (CallingMethodStatisticController) ResourceControllerUtils.getResourceController(current, name);
  }

  /**
   * Returns a called filter statistic controller for the given <code>base</code>.<br>
   * Includes only called methods, that match the given filters.
   *
   * @param base Base resource name
   * @param current Resource name for the current controller
   * @param filters Include filters
   * @return Controller of the called filter statistic
   * @throws IOException Thrown in case of resource retrieval errors
   */
  public static CalledFilterStatisticController getCalledFilterStatistic(final ResourceName base, final ResourceName current,
      final MethodFilter[]  filters) throws IOException {
    // The filters array is handed to the element as given. Per the Javadoc, only called methods
    // matching these filters are kept.
    final ResourceName name = base.addElement(new CreateCalledFilterStatisticController(filters));
    return (CalledFilterStatisticController) ResourceControllerUtils.getResourceController(current, name);
  }

  /**
   * Returns a called filter tree controller for the given <code>base</code>.<br>
   * Includes only called methods, that match the given filters.
   *
   * @param base Base resource name
   * @param current Resource name for the current controller
   * @param filters Include filters
   * @return Controller of the called filter tree
   * @throws IOException Thrown in case of resource retrieval errors
   */
  public static CalledFilterTreeController getCalledFilterTree(final ResourceName base, final ResourceName current,
      final MethodFilter[] filters) throws IOException {
    // Same filter handling as getCalledFilterStatistic, but yields a tree instead of a flat
    // statistic.
    final ResourceName name = base.addElement(new CreateCalledFilterTreeController(filters));
    return (CalledFilterTreeController) ResourceControllerUtils.getResourceController(current, name);
  }

  /**
   * Returns a tree of called methods.
   *
   * @throws IOException
   */
  public static CalledMethodTreeController getCalledMethodTree(final ResourceName base, final ResourceName current)
      throws IOException {
    final ResourceName next = base.addElement(new CreateCalledMethodTreeController());
    return (CalledMethodTreeController) ResourceControllerUtils.getResourceController(current, next);
  }

  public static CalledMethodStatisticController getCalledMethodStatistic(final ResourceName base, final ResourceName current)
      throws IOException {
    final ResourceName name = base.addElement(new CreateCalledMethodStatisticController());
    return (CalledMethodStatisticController) ResourceControllerUtils.getResourceController(current, name);
  }

  public static CalledTimeSeriesController getCalledTimeSeries(final ResourceName base, final ResourceName current)
      throws IOException {
    // Built from base like getTimeSeries, so elements that current adds after base are not part of
    // this name.
    final ResourceName next = base.addElement(new CreateCalledTimeSeriesController());
    return (CalledTimeSeriesController) ResourceControllerUtils.getResourceController(current, next);
  }

  /**
   * Returns a controller to the time series
   * @param base The base resource name
   * @param current The current resource name
   * @return controller to the time series
   * @throws IOException
   */
  public static TimeSeriesController getTimeSeries(final ResourceName base, final ResourceName current) throws IOException {
    final ResourceName name = base.addElement(new CreateTimeSeriesController());
    return (TimeSeriesController) ResourceControllerUtils.getResourceController(current, name);
  }

  /**
   * Parameter order here is current then base, the reverse of the get* methods. Callers passing
   * both names positionally must keep this order.
   */
  public static void createSnapshot(final ResourceName current, final ResourceName base, final String snapshotName,
      final ProgressReporter progressReporter) throws IOException {
    // The manager is looked up on every call from base's session, not from current's.
    final SnapshotResourceManager manager = SnapshotResourceManagerFactory.get(base.getSession());
    // The name handed over is base plus RemoveInliners, with current passed separately. Inliners
    // added to current through addFilterInliner or addJdkNetworkInliner are not part of that base
    // name.
    manager.createNetworkSnapshot(snapshotName, base.addElement(new RemoveInliners()), current, progressReporter);
  }
}
