/*
 * Builds ResourceNames for the called view of a snapshot by appending elements to a base name,
 * then resolves each name to a controller through ResourceControllerUtils.getResourceController.
 * Inliner and filter commands append their transform and then re-append the base name's last
 * element, so for a base [A, B] the name becomes [A, B, transform, B]. The typed getters append
 * one creator element and cast the untyped result to the expected controller interface. The "as"
 * methods resolve against baseName itself, while the "get" methods resolve against a separate
 * calledName. createSnapshot is the one method that returns nothing; it hands a name with inliners
 * removed to the session's snapshot manager.
 */
package com.sap.jvm.profiling.controller.impl.model.io;

import com.sap.jvm.profiling.controller.ResourceController;
import com.sap.jvm.profiling.controller.impl.model.ResourceControllerUtils;
import com.sap.jvm.profiling.controller.model.io.CalledDetailedFileStatisticController;
import com.sap.jvm.profiling.controller.model.io.CalledFileStatisticController;
import com.sap.jvm.profiling.controller.model.io.CalledFilterStatisticController;
import com.sap.jvm.profiling.controller.model.io.CalledFilterTreeController;
import com.sap.jvm.profiling.controller.model.io.CalledMethodStatisticByClassController;
import com.sap.jvm.profiling.controller.model.io.CalledMethodStatisticByClassLoaderController;
import com.sap.jvm.profiling.controller.model.io.CalledMethodStatisticByPackageController;
import com.sap.jvm.profiling.controller.model.io.CalledMethodStatisticByPackageTreeController;
import com.sap.jvm.profiling.controller.model.io.CalledMethodStatisticController;
import com.sap.jvm.profiling.controller.model.io.CalledMethodTreeController;
import com.sap.jvm.profiling.controller.model.io.CalledOpenFileStatisticController;
import com.sap.jvm.profiling.controller.model.io.CalledThreadAnnotationStatisticController;
import com.sap.jvm.profiling.controller.model.io.CalledThreadIdStatisticController;
import com.sap.jvm.profiling.controller.model.io.CalledThreadNameStatisticController;
import com.sap.jvm.profiling.controller.model.io.CalledTimeSeriesController;
import com.sap.jvm.profiling.controller.model.io.CallingMethodStatisticController;
import com.sap.jvm.profiling.controller.model.io.CallingMethodTreeController;
import com.sap.jvm.profiling.controller.model.io.DetailedFileStatisticController;
import com.sap.jvm.profiling.controller.model.io.FileStatisticController;
import com.sap.jvm.profiling.controller.model.io.OpenFileStatisticController;
import com.sap.jvm.profiling.controller.model.io.ThreadAnnotationStatisticController;
import com.sap.jvm.profiling.controller.model.io.ThreadIdStatisticController;
import com.sap.jvm.profiling.controller.model.io.ThreadNameStatisticController;
import com.sap.jvm.profiling.controller.model.io.TimeSeriesController;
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
 * The NameBuilderClass for the called part of a {@link ResourceName}.
 */
public final class CalledUtils {

  // begin command support
  public static ResourceController<?> addFilterInliner(ResourceName baseName, MethodFilter[] filters)
      throws IOException {
    // Wraps the caller's filters in an InlineByFilter element; the array is handed over as given.
    ResourceName name = baseName.addElement(new InlineByFilter(filters));
    // Repeating the base's last element puts it after the inliner, so the resulting name ends with
    // the same element the base ended with.
    name = name.addElement(baseName.getLastElement());
    // No cast is made, so the caller gets whatever controller the extended name resolves to.
    return ResourceControllerUtils.getResourceController(baseName, name);
  }

  /**
   * Same shape as addFilterInliner, with RemoveInliners as the inserted element.
   */
  public static ResourceController<?> removedInliners(ResourceName baseName) throws IOException {
    ResourceName name = baseName.addElement(new RemoveInliners());
    name = name.addElement(baseName.getLastElement());
    return ResourceControllerUtils.getResourceController(baseName, name);
  }

  /**
   * The predefined filter is built with the base name's session, so it is tied to that session.
   */
  public static ResourceController<?> addJdkIoInliner(ResourceName baseName) throws IOException {
    InlineByPredefinedFilter filter = new InlineByPredefinedFilter(
        InlineByPredefinedFilter.PredefinedFilter.JDK_IO_CLASSES, baseName.getSession());
    // The predefined inliner goes between the base and the repeated last element.
    ResourceName name = baseName.addElement(filter);
    name = name.addElement(baseName.getLastElement());
    return ResourceControllerUtils.getResourceController(baseName, name);
  }

  /**
   * Counterpart of addJdkIoInliner, using the same append-then-repeat pattern with
   * RemovePredefinedInliners.
   */
  public static ResourceController<?> removeJdkIoInlining(ResourceName baseName)
      throws IOException {
    ResourceName name = baseName.addElement(new RemovePredefinedInliners());
    name = name.addElement(baseName.getLastElement());
    return ResourceControllerUtils.getResourceController(baseName, name);
  }

  /**
   * Returns the counted and measured file actions for each filename.
   * 
   * @param baseName
   *          the {@link ResourceName}
   * @param calledName
   *          the parent {@link ResourceName}
   * @return the {@link FileStatisticController}
   * @throws IOException if the controller cannot be retrieved
   */
  public static FileStatisticController getFileStatistic(ResourceName baseName,
      ResourceName calledName) throws IOException {
    // The name is built from baseName, but it is resolved relative to calledName, which the
    // javadoc calls the parent.
    ResourceName name = baseName.addElement(new Elements.CreateFileStatisticController());
    return (FileStatisticController) ResourceControllerUtils.getResourceController(calledName,
        name);
  }

  public static OpenFileStatisticController getOpenFileStatistic(ResourceName baseName,
      ResourceName calledName) throws IOException {
    // Unlike most creator elements, this one also receives baseName itself, so the element carries
    // the name it is appended to.
    ResourceName name = baseName.addElement(new Elements.CreateOpenFileStatisticController(baseName));
    return (OpenFileStatisticController) ResourceControllerUtils.getResourceController(calledName,
        name);
  }

  public static DetailedFileStatisticController getDetailedFileStatistic(ResourceName baseName,
      ResourceName calledName) throws IOException {
    // Appends the detailed file statistic creator and resolves it against calledName.
    ResourceName name = baseName.addElement(new Elements.CreateDetailedFileStatisticController());
    return (DetailedFileStatisticController) ResourceControllerUtils.getResourceController(
        calledName, name);
  }

  public static CalledFileStatisticController getCalledFileStatistic(ResourceName baseName,
      ResourceName calledName) throws IOException {
    // Called variant of the file statistic; the creator element differs, while the resolution
    // against calledName stays the same.
    ResourceName name = baseName.addElement(new Elements.CreateCalledFileStatisticController());
    return (CalledFileStatisticController) ResourceControllerUtils.getResourceController(
        calledName, name);
  }

  public static CalledOpenFileStatisticController getCalledOpenFileStatistic(
      ResourceName baseName, ResourceName calledName) throws IOException {
    // Like getOpenFileStatistic, the creator receives baseName as a constructor argument.
    ResourceName name = baseName.addElement(new Elements.CreateCalledOpenFileStatisticController(baseName));
    return (CalledOpenFileStatisticController) ResourceControllerUtils.getResourceController(
        calledName, name);
  }

  public static CalledDetailedFileStatisticController getCalledDetailedFileStatistic(
      ResourceName baseName, ResourceName calledName) throws IOException {
    // Called variant of the detailed file statistic, resolved against calledName.
    ResourceName name = baseName.addElement(new Elements.CreateCalledDetailedFileStatisticController());
    return (CalledDetailedFileStatisticController) ResourceControllerUtils.getResourceController(
        calledName, name);
  }

  /**
   * The "as" form resolves against baseName itself; getThreadIdStatistic appends the same element
   * but resolves against calledName.
   */
  public static ThreadIdStatisticController asThreadIdStatistic(ResourceName baseName)
      throws IOException {
    ResourceName name = baseName.addElement(new Elements.CreateThreadIdStatisticController());
    return (ThreadIdStatisticController) ResourceControllerUtils.getResourceController(baseName,
        name);
  }

  /**
   * Same element as getThreadNameStatistic, but baseName serves as both source and resolution
   * name.
   */
  public static ThreadNameStatisticController asThreadNameStatistic(ResourceName baseName)
      throws IOException {
    ResourceName name = baseName.addElement(new Elements.CreateThreadNameStatisticController());
    return (ThreadNameStatisticController) ResourceControllerUtils.getResourceController(baseName,
        name);
  }

  /**
   * The same creator element as getCalledMethodStatistic, resolved against baseName rather than a
   * separate calledName.
   */
  public static CalledMethodStatisticController asCalledMethodStatistic(ResourceName baseName)
      throws IOException {
    ResourceName name = baseName.addElement(new Elements.CreateCalledMethodStatisticController());
    return (CalledMethodStatisticController) ResourceControllerUtils.getResourceController(
        baseName, name);
  }

  /**
   * Groups called methods by class; resolved against baseName.
   */
  public static CalledMethodStatisticByClassController asCalledMethodStatisticByClass(
      ResourceName baseName) throws IOException {
    ResourceName name = baseName.addElement(new Elements.CreateCalledMethodStatisticByClassController());
    return (CalledMethodStatisticByClassController) ResourceControllerUtils.getResourceController(
        baseName, name);
  }

  /**
   * Classloader grouping of called methods; the cast target must match the controller the element
   * produces, or a ClassCastException follows.
   */
  public static CalledMethodStatisticByClassLoaderController asCalledMethodStatisticByClassLoader(
      ResourceName baseName) throws IOException {
    ResourceName name = baseName.addElement(new Elements.CreateCalledMethodStatisticByClassLoaderController());
    return (CalledMethodStatisticByClassLoaderController) ResourceControllerUtils
        .getResourceController(baseName, name);
  }

  /**
   * Package grouping of called methods, resolved against baseName.
   */
  public static CalledMethodStatisticByPackageController asCalledMethodStatisticByPackage(
      ResourceName baseName) throws IOException {
    ResourceName name = baseName.addElement(new Elements.CreateCalledMethodStatisticByPackageController());
    return (CalledMethodStatisticByPackageController) ResourceControllerUtils
        .getResourceController(baseName, name);
  }

  /**
   * Package-tree grouping, resolved against baseName.
   */
  public static CalledMethodStatisticByPackageTreeController asCalledMethodStatisticByPackageTree(
      ResourceName baseName) throws IOException {
    ResourceName name = baseName
        .addElement(new Elements.CreateCalledMethodStatisticByPackageTreeController());
    return (CalledMethodStatisticByPackageTreeController) ResourceControllerUtils
        .getResourceController(baseName, name);
  }

  /**
   * Uses the same append-then-repeat pattern as the inliner commands, but inserts a
   * FilterMethodsByFilter element.
   */
  public static ResourceController<?> filterByMethod(ResourceName baseName, MethodFilter[] filters)
      throws IOException {
    ResourceName name = baseName.addElement(new FilterMethodsByFilter(filters));
    name = name.addElement(baseName.getLastElement());
    return ResourceControllerUtils.getResourceController(baseName, name);
  }

  /**
   * The annotation id is passed into the creator element, so different ids produce different
   * names.
   */
  public static ThreadAnnotationStatisticController getThreadAnnotationStatistic(
      ResourceName baseName, ResourceName calledName, int annotationId) throws IOException {
    ResourceName name = baseName.addElement(new Elements.CreateThreadAnnotationStatisticController(
        annotationId));
    return (ThreadAnnotationStatisticController) ResourceControllerUtils.getResourceController(
        calledName, name);
  }

  /**
   * Called variant of the thread annotation statistic; annotationId is carried into the element in
   * the same way.
   */
  public static CalledThreadAnnotationStatisticController getCalledThreadAnnotationStatistic(
      ResourceName baseName, ResourceName calledName, int annotationId) throws IOException {
    ResourceName name = baseName.addElement(new Elements.CreateCalledThreadAnnotationStatisticController(
        annotationId));
    return (CalledThreadAnnotationStatisticController) ResourceControllerUtils
        .getResourceController(calledName, name);
  }

  /**
   * Resolved against calledName; asThreadIdStatistic resolves the same element against baseName.
   */
  public static ThreadIdStatisticController getThreadIdStatistic(ResourceName baseName,
      ResourceName calledName) throws IOException {
    ResourceName name = baseName.addElement(new Elements.CreateThreadIdStatisticController());
    return (ThreadIdStatisticController) ResourceControllerUtils.getResourceController(calledName,
        name);
  }

  /**
   * Called thread id statistic, resolved against calledName; compare asCalledThreadIdStatistic.
   */
  public static CalledThreadIdStatisticController getCalledThreadIdStatistic(ResourceName baseName,
      ResourceName calledName) throws IOException {
    ResourceName name = baseName.addElement(new Elements.CreateCalledThreadIdStatisticController());
    return (CalledThreadIdStatisticController) ResourceControllerUtils.getResourceController(
        calledName, name);
  }

  /**
   * Thread name statistic, resolved against calledName.
   */
  public static ThreadNameStatisticController getThreadNameStatistic(ResourceName baseName,
      ResourceName calledName) throws IOException {
    ResourceName name = baseName.addElement(new Elements.CreateThreadNameStatisticController());
    return (ThreadNameStatisticController) ResourceControllerUtils.getResourceController(
        calledName, name);
  }

  /**
   * Called thread name statistic, resolved against calledName.
   */
  public static CalledThreadNameStatisticController getCalledThreadNameStatistic(
      ResourceName baseName, ResourceName calledName) throws IOException {
    ResourceName name = baseName.addElement(new Elements.CreateCalledThreadNameStatisticController());
    return (CalledThreadNameStatisticController) ResourceControllerUtils.getResourceController(
        calledName, name);
  }

  /**
   * Same element as getCalledThreadIdStatistic, with baseName used for resolution.
   */
  public static CalledThreadIdStatisticController asCalledThreadIdStatistic(ResourceName baseName)
      throws IOException {
    ResourceName name = baseName.addElement(new Elements.CreateCalledThreadIdStatisticController());
    return (CalledThreadIdStatisticController) ResourceControllerUtils.getResourceController(
        baseName, name);
  }

  /**
   * Same element as getCalledThreadNameStatistic, with baseName used for resolution.
   */
  public static CalledThreadNameStatisticController asCalledThreadNameStatistic(
      ResourceName baseName) throws IOException {
    ResourceName name = baseName.addElement(new Elements.CreateCalledThreadNameStatisticController());
    return (CalledThreadNameStatisticController) ResourceControllerUtils.getResourceController(
        baseName, name);
  }

  // call tree calculation commands
  public static CallingMethodTreeController getCallingMethodTree(ResourceName baseName,
      ResourceName calledName) throws IOException {
    // The root finder that CallingUtils derives from baseName goes in before the tree creator, so
    // the tree is built on names that already include it.
    ResourceName name = baseName.addNonNullElement(CallingUtils.getRootFinder(baseName));
    // The calling-tree creator is appended last, after the optional root finder.
    name = name.addElement(new Elements.CreateCallingMethodTreeController());
    return (CallingMethodTreeController) ResourceControllerUtils.getResourceController(calledName,
        name);
  }

  public static CallingMethodStatisticController getCallingMethodStatistic(ResourceName baseName,
      ResourceName calledName) throws IOException {
    // Unlike getCallingMethodTree, no root finder is added before the statistic creator.
    ResourceName name = baseName.addElement(new Elements.CreateCallingMethodStatisticController());
    return (CallingMethodStatisticController) ResourceControllerUtils.getResourceController(
        calledName, name);
  }

  public static CalledFilterStatisticController getCalledFilterStatistic(ResourceName baseName,
      ResourceName calledName, MethodFilter[] filter) throws IOException {
    // The filter array is embedded in the creator element, so different filters give different
    // names.
    ResourceName name = baseName.addElement(new Elements.CreateCalledFilterStatisticController(filter));
    return (CalledFilterStatisticController) ResourceControllerUtils.getResourceController(
        calledName, name);
  }

  public static CalledFilterTreeController getCalledFilterTree(ResourceName baseName,
      ResourceName calledName, MethodFilter[] filter) throws IOException {
    // Tree counterpart of getCalledFilterStatistic, with the filter array carried in the element.
    ResourceName name = baseName.addElement(new Elements.CreateCalledFilterTreeController(filter));
    return (CalledFilterTreeController) ResourceControllerUtils.getResourceController(calledName,
        name);
  }

  public static CalledMethodStatisticController getCalledMethodStatistic(ResourceName baseName,
      ResourceName calledName) throws IOException {
    // Same element as asCalledMethodStatistic, but resolved against calledName.
    ResourceName name = baseName.addElement(new Elements.CreateCalledMethodStatisticController());
    return (CalledMethodStatisticController) ResourceControllerUtils.getResourceController(
        calledName, name);
  }

  public static CalledMethodTreeController getCalledMethodTree(ResourceName baseName,
      ResourceName calledName) throws IOException {
    // Called method tree creator, resolved against calledName.
    ResourceName name = baseName.addElement(new Elements.CreateCalledMethodTreeController());
    return (CalledMethodTreeController) ResourceControllerUtils.getResourceController(calledName,
        name);
  }

  public static void createSnapshot(ResourceName parent, ResourceName baseName,
      String snapshotName, ProgressReporter progressReporter) throws IOException {
    // The snapshot manager is looked up per session, using the session of baseName.
    SnapshotResourceManager manager = SnapshotResourceManagerFactory.get(baseName.getSession());
    // The snapshot is created as an IO snapshot from baseName with RemoveInliners appended, under
    // the given parent, and reports through progressReporter.
    manager.createSnapshot(SnapshotType.IO_SNAPSHOT, snapshotName, baseName
        .addElement(new RemoveInliners()), parent, progressReporter);
  }

  public static CalledTimeSeriesController getCalledTimeSeries(ResourceName baseName,
      ResourceName calledName) throws IOException {
    // Called time series creator, resolved against calledName.
    ResourceName name = baseName.addElement(new Elements.CreateCalledTimeSeriesController());
    return (CalledTimeSeriesController) ResourceControllerUtils.getResourceController(calledName,
        name);
  }

  /**
   * Time series creator, resolved against calledName; the result is cast to TimeSeriesController.
   */
  public static TimeSeriesController getTimeSeries(ResourceName baseName, ResourceName calledName)
      throws IOException {
    ResourceName name = baseName.addElement(new Elements.CreateTimeSeriesController());
    return (TimeSeriesController) ResourceControllerUtils.getResourceController(calledName, name);
  }
}
