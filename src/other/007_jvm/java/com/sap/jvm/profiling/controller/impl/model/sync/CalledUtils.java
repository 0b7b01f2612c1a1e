/*
 * Builds profiling controllers over synchronization data by composing resource names step by step.
 * Each get method takes a base name and lets SynchronizationUtils turn it into a blocked-calling,
 * blocking-calling, blocked-called or blocking-called name. It then appends one creator element
 * from Elements that picks the controller kind, asks ResourceControllerUtils to resolve that name
 * relative to a parent, and casts the result to the specific controller type. The as methods skip
 * the derivation and append the creator directly onto the parent name. Three helpers insert an
 * inlining, inliner-removal or method-filter step and then reapply the parent's last element, and
 * createSnapshot hands a name with inliners removed to the session's snapshot manager.
 */
package com.sap.jvm.profiling.controller.impl.model.sync;

import com.sap.jvm.profiling.controller.ResourceController;
import com.sap.jvm.profiling.controller.impl.model.ResourceControllerUtils;
import com.sap.jvm.profiling.controller.model.sync.BlockedCalledFilterStatisticController;
import com.sap.jvm.profiling.controller.model.sync.BlockedCalledFilterTreeController;
import com.sap.jvm.profiling.controller.model.sync.BlockedCalledMethodStatisticByClassController;
import com.sap.jvm.profiling.controller.model.sync.BlockedCalledMethodStatisticByClassLoaderController;
import com.sap.jvm.profiling.controller.model.sync.BlockedCalledMethodStatisticByPackageController;
import com.sap.jvm.profiling.controller.model.sync.BlockedCalledMethodStatisticByPackageTreeController;
import com.sap.jvm.profiling.controller.model.sync.BlockedCalledMethodStatisticController;
import com.sap.jvm.profiling.controller.model.sync.BlockedCalledMethodTreeController;
import com.sap.jvm.profiling.controller.model.sync.BlockedCalledThreadAnnotationStatisticController;
import com.sap.jvm.profiling.controller.model.sync.BlockedCalledThreadIdStatisticController;
import com.sap.jvm.profiling.controller.model.sync.BlockedCalledThreadNameStatisticController;
import com.sap.jvm.profiling.controller.model.sync.BlockedCalledTimeSeriesController;
import com.sap.jvm.profiling.controller.model.sync.BlockedCallingMethodStatisticController;
import com.sap.jvm.profiling.controller.model.sync.BlockedCallingMethodTreeController;
import com.sap.jvm.profiling.controller.model.sync.BlockedEventStatisticController;
import com.sap.jvm.profiling.controller.model.sync.BlockedMonitorStatisticController;
import com.sap.jvm.profiling.controller.model.sync.BlockedReentrantLockStatisticController;
import com.sap.jvm.profiling.controller.model.sync.BlockedThreadAnnotationStatisticController;
import com.sap.jvm.profiling.controller.model.sync.BlockedThreadIdStatisticController;
import com.sap.jvm.profiling.controller.model.sync.BlockedThreadNameStatisticController;
import com.sap.jvm.profiling.controller.model.sync.BlockedTimeSeriesController;
import com.sap.jvm.profiling.controller.model.sync.BlockingCalledFilterStatisticController;
import com.sap.jvm.profiling.controller.model.sync.BlockingCalledFilterTreeController;
import com.sap.jvm.profiling.controller.model.sync.BlockingCalledMethodStatisticByClassController;
import com.sap.jvm.profiling.controller.model.sync.BlockingCalledMethodStatisticByClassLoaderController;
import com.sap.jvm.profiling.controller.model.sync.BlockingCalledMethodStatisticByPackageController;
import com.sap.jvm.profiling.controller.model.sync.BlockingCalledMethodStatisticByPackageTreeController;
import com.sap.jvm.profiling.controller.model.sync.BlockingCalledMethodStatisticController;
import com.sap.jvm.profiling.controller.model.sync.BlockingCalledMethodTreeController;
import com.sap.jvm.profiling.controller.model.sync.BlockingCalledThreadAnnotationStatisticController;
import com.sap.jvm.profiling.controller.model.sync.BlockingCalledThreadIdStatisticController;
import com.sap.jvm.profiling.controller.model.sync.BlockingCalledThreadNameStatisticController;
import com.sap.jvm.profiling.controller.model.sync.BlockingCalledTimeSeriesController;
import com.sap.jvm.profiling.controller.model.sync.BlockingCallingMethodStatisticController;
import com.sap.jvm.profiling.controller.model.sync.BlockingCallingMethodTreeController;
import com.sap.jvm.profiling.controller.model.sync.BlockingEventStatisticController;
import com.sap.jvm.profiling.controller.model.sync.BlockingMonitorStatisticController;
import com.sap.jvm.profiling.controller.model.sync.BlockingReentrantLockStatisticController;
import com.sap.jvm.profiling.controller.model.sync.BlockingThreadAnnotationStatisticController;
import com.sap.jvm.profiling.controller.model.sync.BlockingThreadIdStatisticController;
import com.sap.jvm.profiling.controller.model.sync.BlockingThreadNameStatisticController;
import com.sap.jvm.profiling.controller.model.sync.BlockingTimeSeriesController;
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
 * Static helpers only, with no fields, so nothing is shared between calls here; whether resolving
 * the same name twice yields the same controller is decided inside ResourceControllerUtils.
 */
public final class CalledUtils {

  /**
   * Inserts an InlineByFilter step built from the given filters, then reapplies the parent's final
   * element so the new view is of the same kind as the parent. Example: a parent made of base
   * followed by a tree creator yields base, tree creator, InlineByFilter, tree creator. The
   * filters array is handed to InlineByFilter as given, and this method does no check for null or
   * empty arrays.
   */
  public static ResourceController addFilterInliner(final ResourceName parent,
                                                    final MethodFilter[] filters) throws IOException {
    // This name is only an intermediate step; it is never resolved on its own, only after the last
    // element is appended.
    ResourceName n = parent.addElement(new InlineByFilter(filters));
    // re-apply the parent's last element on top of the transformed data
    n = n.addElement(parent.getLastElement());
    // The return stays the general ResourceController type because the concrete type follows from
    // whichever element parent ended with, which this method does not inspect.
    return ResourceControllerUtils.getResourceController(parent, n);
  }

  /**
   * Same three steps as addFilterInliner, but the inserted element is RemoveInliners, which takes
   * no arguments, so parent is the only input.
   */
  public static ResourceController removedInliners(final ResourceName parent) throws IOException {
    ResourceName n = parent.addElement(new RemoveInliners());
    // re-apply the parent's last element on top of the transformed data
    n = n.addElement(parent.getLastElement());
    // As in the other two helpers, the caller must cast the result itself if it needs the specific
    // controller type.
    return ResourceControllerUtils.getResourceController(parent, n);
  }

  /**
   * Same pattern again, with FilterMethodsByFilter as the inserted step; the filters array goes
   * straight into that element unchecked.
   */
  public static ResourceController filterByMethod(final ResourceName parent, final MethodFilter[] filters) throws IOException {
    ResourceName n = parent.addElement(new FilterMethodsByFilter(filters));
    // re-apply the parent's last element on top of the transformed data
    n = n.addElement(parent.getLastElement());
    // Returns the general type for the same reason as addFilterInliner, since the final element is
    // whatever parent carried.
    return ResourceControllerUtils.getResourceController(parent, n);
  }

  /**
   * Derives the blocked-calling name from baseName, appends the method-tree creator and resolves
   * it relative to parent. The name is built from baseName alone, so any filtering or inlining
   * elements present in parent are not part of it; parent only serves as the resolution context.
   */
  public static BlockedCallingMethodTreeController getBlockedCallingMethodTree(final ResourceName baseName, final ResourceName parent) throws IOException {
    ResourceName tmpName = SynchronizationUtils.getBlockedCallingName(baseName);
    ResourceName name = tmpName.addElement(new Elements.CreateBlockedCallingMethodTreeController());
    // The cast throws ClassCastException if the resolved controller has another type, so the
    // creator element and the cast target must be changed together in every method of this class.
    return (BlockedCallingMethodTreeController) ResourceControllerUtils.getResourceController(parent, name);
  }

  /**
   * Shares the blocked-calling name with the tree getter above; the two differ only in the creator
   * element appended last.
   */
  public static BlockedCallingMethodStatisticController getBlockedCallingMethodStatistic(final ResourceName baseName, final ResourceName parent) throws IOException {
    ResourceName tmpName = SynchronizationUtils.getBlockedCallingName(baseName);
    ResourceName name = tmpName.addElement(new Elements.CreateBlockedCallingMethodStatisticController());
    return (BlockedCallingMethodStatisticController) ResourceControllerUtils.getResourceController(parent, name);
  }

  /**
   * Blocking-side counterpart of the calling statistic, deriving its name with
   * getBlockingCallingName instead.
   */
  public static BlockingCallingMethodStatisticController getBlockingCallingMethodStatistic(final ResourceName baseName, final ResourceName parent) throws IOException {
    ResourceName tmpName = SynchronizationUtils.getBlockingCallingName(baseName);
    ResourceName name = tmpName.addElement(new Elements.CreateBlockingCallingMethodStatisticController());
    return (BlockingCallingMethodStatisticController) ResourceControllerUtils.getResourceController(parent, name);
  }

  /**
   * Tree view over the same blocking-calling name as the statistic above.
   */
  public static BlockingCallingMethodTreeController getBlockingCallingMethodTree(final ResourceName baseName, final ResourceName parent) throws IOException {
    ResourceName tmpName = SynchronizationUtils.getBlockingCallingName(baseName);
    ResourceName name = tmpName.addElement(new Elements.CreateBlockingCallingMethodTreeController());
    return (BlockingCallingMethodTreeController) ResourceControllerUtils.getResourceController(parent, name);
  }

  /**
   * Although the result is a thread id statistic, its name is derived with getBlockingCalledName,
   * so the view is built over the blocking-called data rather than a calling name.
   */
  public static BlockingThreadIdStatisticController getBlockingThreadIdStatistic(final ResourceName baseName, final ResourceName parent) throws IOException {
    ResourceName tmpName = SynchronizationUtils.getBlockingCalledName(baseName);
    ResourceName name = tmpName.addElement(new Elements.CreateBlockingThreadIdStatisticController());
    return (BlockingThreadIdStatisticController) ResourceControllerUtils.getResourceController(parent, name);
  }

  /**
   * Thread-name counterpart of the thread id getter, over the same blocking-called name.
   */
  public static BlockingThreadNameStatisticController getBlockingThreadNameStatistic(final ResourceName baseName, final ResourceName parent) throws IOException {
    ResourceName tmpName = SynchronizationUtils.getBlockingCalledName(baseName);
    ResourceName name = tmpName.addElement(new Elements.CreateBlockingThreadNameStatisticController());
    return (BlockingThreadNameStatisticController) ResourceControllerUtils.getResourceController(parent, name);
  }

  /**
   * From here on the blocked-called name is the usual base; each getter differs only in the
   * creator element appended to it.
   */
  public static BlockedCalledMethodStatisticController getBlockedCalledMethodStatistic(final ResourceName baseName, final ResourceName parent) throws IOException {
    ResourceName tmpName = SynchronizationUtils.getBlockedCalledName(baseName);
    ResourceName name = tmpName.addElement(new Elements.CreateBlockedCalledMethodStatisticController());
    return (BlockedCalledMethodStatisticController) ResourceControllerUtils.getResourceController(parent, name);
  }

  /**
   * Tree form of the blocked-called method view; the same base name as the statistic above, with a
   * different creator.
   */
  public static BlockedCalledMethodTreeController getBlockedCalledMethodTree(final ResourceName baseName, final ResourceName parent) throws IOException {
    ResourceName tmpName = SynchronizationUtils.getBlockedCalledName(baseName);
    ResourceName name = tmpName.addElement(new Elements.CreateBlockedCalledMethodTreeController());
    return (BlockedCalledMethodTreeController) ResourceControllerUtils.getResourceController(parent, name);
  }

  /**
   * Blocked-called thread id statistic, resolved relative to parent like every get method here.
   */
  public static BlockedCalledThreadIdStatisticController getBlockedCalledThreadIdStatistic(final ResourceName baseName, final ResourceName parent) throws IOException {
    ResourceName tmpName = SynchronizationUtils.getBlockedCalledName(baseName);
    ResourceName name = tmpName.addElement(new Elements.CreateBlockedCalledThreadIdStatisticController());
    return (BlockedCalledThreadIdStatisticController) ResourceControllerUtils.getResourceController(parent, name);
  }

  /**
   * Thread-name form over the blocked-called name.
   */
  public static BlockedCalledThreadNameStatisticController getBlockedCalledThreadNameStatistic(final ResourceName baseName, final ResourceName parent) throws IOException {
    ResourceName tmpName = SynchronizationUtils.getBlockedCalledName(baseName);
    ResourceName name = tmpName.addElement(new Elements.CreateBlockedCalledThreadNameStatisticController());
    return (BlockedCalledThreadNameStatisticController) ResourceControllerUtils.getResourceController(parent, name);
  }

  /**
   * The filters array is stored inside the creator element, so it travels as part of the name
   * passed for resolution; this method does not copy or check it.
   */
  public static BlockedCalledFilterStatisticController getBlockedCalledFilterStatistic(final ResourceName baseName, final ResourceName parent, MethodFilter[] filters) throws IOException {
    ResourceName tmpName = SynchronizationUtils.getBlockedCalledName(baseName);
    ResourceName name = tmpName.addElement(new Elements.CreateBlockedCalledFilterStatisticController(filters));
    return (BlockedCalledFilterStatisticController) ResourceControllerUtils.getResourceController(parent, name);
  }

  /**
   * Tree counterpart of the filter statistic, carrying the same kind of filters array in its
   * creator.
   */
  public static BlockedCalledFilterTreeController getBlockedCalledFilterTree(final ResourceName baseName, final ResourceName parent, MethodFilter[] filters) throws IOException {
    ResourceName tmpName = SynchronizationUtils.getBlockedCalledName(baseName);
    ResourceName name = tmpName.addElement(new Elements.CreateBlockedCalledFilterTreeController(filters));
    return (BlockedCalledFilterTreeController) ResourceControllerUtils.getResourceController(parent, name);
  }

  /**
   * slot is passed into the creator element without any range check here; it becomes part of the
   * name like the filters in the methods above.
   */
  public static BlockedCalledThreadAnnotationStatisticController getBlockedCalledThreadAnnotationStatistic(final ResourceName baseName, final ResourceName parent, int slot) throws IOException {
    ResourceName tmpName = SynchronizationUtils.getBlockedCalledName(baseName);
    ResourceName name = tmpName.addElement(new Elements.CreateBlockedCalledThreadAnnotationStatisticController(slot));
    return (BlockedCalledThreadAnnotationStatisticController) ResourceControllerUtils.getResourceController(parent, name);
  }

  /**
   * Unlike the get methods, the creator is appended directly after parent, so every element
   * already in parent, such as a filter added through filterByMethod, is kept beneath the new
   * view. parent therefore has to name data from which this statistic can be built, since no
   * blocked-called derivation happens here.
   */
  public static BlockedCalledMethodStatisticController asBlockedCalledMethodStatistic(final ResourceName parent) throws IOException {
    ResourceName name = parent.addElement(new Elements.CreateBlockedCalledMethodStatisticController());
    return (BlockedCalledMethodStatisticController) ResourceControllerUtils.getResourceController(parent, name);
  }

  /**
   * Grouping by class exists only in this as form in this class; there is no matching get method
   * that derives a base name first.
   */
  public static BlockedCalledMethodStatisticByClassController asBlockedCalledMethodStatisticByClass(final ResourceName parent) throws IOException {
    ResourceName name = parent.addElement(new Elements.CreateBlockedCalledMethodStatisticByClassController());
    return (BlockedCalledMethodStatisticByClassController) ResourceControllerUtils.getResourceController(parent, name);
  }

  /**
   * Groups the blocked-called method statistic by class loader over parent as given.
   */
  public static BlockedCalledMethodStatisticByClassLoaderController asBlockedCalledMethodStatisticByClassLoader(final ResourceName parent) throws IOException {
    ResourceName name = parent.addElement(new Elements.CreateBlockedCalledMethodStatisticByClassLoaderController());
    return (BlockedCalledMethodStatisticByClassLoaderController) ResourceControllerUtils.getResourceController(parent, name);
  }

  /**
   * Groups by package over parent as given, with the creator appended directly.
   */
  public static BlockedCalledMethodStatisticByPackageController asBlockedCalledMethodStatisticByPackage(final ResourceName parent) throws IOException {
    ResourceName name = parent.addElement(new Elements.CreateBlockedCalledMethodStatisticByPackageController());
    return (BlockedCalledMethodStatisticByPackageController) ResourceControllerUtils.getResourceController(parent, name);
  }

  /**
   * Package-tree grouping over parent, again without deriving a new base name.
   */
  public static BlockedCalledMethodStatisticByPackageTreeController asBlockedCalledMethodStatisticByPackageTree(final ResourceName parent) throws IOException {
    ResourceName name = parent.addElement(new Elements.CreateBlockedCalledMethodStatisticByPackageTreeController());
    return (BlockedCalledMethodStatisticByPackageTreeController) ResourceControllerUtils.getResourceController(parent, name);
  }

  /**
   * Monitor statistic over the blocked-called name derived from baseName.
   */
  public static BlockedMonitorStatisticController getBlockedMonitorStatistic(final ResourceName baseName, final ResourceName parent) throws IOException {
    ResourceName tmpName = SynchronizationUtils.getBlockedCalledName(baseName);
    ResourceName name = tmpName.addElement(new Elements.CreateBlockedMonitorStatisticController());
    return (BlockedMonitorStatisticController) ResourceControllerUtils.getResourceController(parent, name);
  }

  /**
   * Blocking-side monitor statistic, deriving its name with getBlockingCalledName.
   */
  public static BlockingMonitorStatisticController getBlockingMonitorStatistic(final ResourceName baseName, final ResourceName parent) throws IOException {
    ResourceName tmpName = SynchronizationUtils.getBlockingCalledName(baseName);
    ResourceName name = tmpName.addElement(new Elements.CreateBlockingMonitorStatisticController());
    return (BlockingMonitorStatisticController) ResourceControllerUtils.getResourceController(parent, name);
  }

  /**
   * Reentrant lock statistic over the blocked-called name.
   */
  public static BlockedReentrantLockStatisticController getBlockedReentrantLockStatistic(final ResourceName baseName, final ResourceName parent) throws IOException {
    ResourceName tmpName = SynchronizationUtils.getBlockedCalledName(baseName);
    ResourceName name = tmpName.addElement(new Elements.CreateBlockedReentrantLockStatisticController());
    return (BlockedReentrantLockStatisticController) ResourceControllerUtils.getResourceController(parent, name);
  }

  /**
   * Blocking-side reentrant lock statistic over the blocking-called name.
   */
  public static BlockingReentrantLockStatisticController getBlockingReentrantLockStatistic(final ResourceName baseName, final ResourceName parent) throws IOException {
    ResourceName tmpName = SynchronizationUtils.getBlockingCalledName(baseName);
    ResourceName name = tmpName.addElement(new Elements.CreateBlockingReentrantLockStatisticController());
    return (BlockingReentrantLockStatisticController) ResourceControllerUtils.getResourceController(parent, name);
  }

  /**
   * Event statistic over the blocked-called name.
   */
  public static BlockedEventStatisticController getBlockedEventStatistic(final ResourceName baseName, final ResourceName parent) throws IOException {
    ResourceName tmpName = SynchronizationUtils.getBlockedCalledName(baseName);
    ResourceName name = tmpName.addElement(new Elements.CreateBlockedEventStatisticController());
    return (BlockedEventStatisticController) ResourceControllerUtils.getResourceController(parent, name);
  }

  /**
   * Blocking-side event statistic over the blocking-called name.
   */
  public static BlockingEventStatisticController getBlockingEventStatistic(final ResourceName baseName, final ResourceName parent) throws IOException {
    ResourceName tmpName = SynchronizationUtils.getBlockingCalledName(baseName);
    ResourceName name = tmpName.addElement(new Elements.CreateBlockingEventStatisticController());
    return (BlockingEventStatisticController) ResourceControllerUtils.getResourceController(parent, name);
  }

  /**
   * Time series over the blocked-called name; the time series creators in the following getters
   * also all start from getBlockedCalledName.
   */
  public static BlockedTimeSeriesController getBlockedTimeSeries(final ResourceName baseName, final ResourceName parent) throws IOException {
    ResourceName tmpName = SynchronizationUtils.getBlockedCalledName(baseName);
    ResourceName name = tmpName.addElement(new Elements.CreateBlockedTimeSeriesController());
    return (BlockedTimeSeriesController) ResourceControllerUtils.getResourceController(parent, name);
  }

  /**
   * Called-side time series, built on the same derived name as the plain blocked time series and
   * differing only in its creator.
   */
  public static BlockedCalledTimeSeriesController getBlockedCalledTimeSeries(final ResourceName baseName, final ResourceName parent) throws IOException {
    ResourceName tmpName = SynchronizationUtils.getBlockedCalledName(baseName);
    ResourceName name = tmpName.addElement(new Elements.CreateBlockedCalledTimeSeriesController());
    return (BlockedCalledTimeSeriesController) ResourceControllerUtils.getResourceController(parent, name);
  }

  /**
   * The controller type checked by the cast comes from the creator element, not from the derived
   * base name.
   */
  public static BlockingTimeSeriesController getBlockingTimeSeries(final ResourceName baseName, final ResourceName parent) throws IOException {
    ResourceName tmpName = SynchronizationUtils.getBlockedCalledName(baseName);
    ResourceName name = tmpName.addElement(new Elements.CreateBlockingTimeSeriesController());
    return (BlockingTimeSeriesController) ResourceControllerUtils.getResourceController(parent, name);
  }

  /**
   * Called variant of the blocking time series; like the getter above it resolves relative to
   * parent and casts to the matching controller type.
   */
  public static BlockingCalledTimeSeriesController getBlockingCalledTimeSeries(final ResourceName baseName, final ResourceName parent) throws IOException {
    ResourceName tmpName = SynchronizationUtils.getBlockedCalledName(baseName);
    ResourceName name = tmpName.addElement(new Elements.CreateBlockingCalledTimeSeriesController());
    return (BlockingCalledTimeSeriesController) ResourceControllerUtils.getResourceController(parent, name);
  }

  /**
   * Blocked thread id statistic over the blocked-called name.
   */
  public static BlockedThreadIdStatisticController getBlockedThreadIdStatistic(final ResourceName baseName, final ResourceName parent) throws IOException {
    ResourceName tmpName = SynchronizationUtils.getBlockedCalledName(baseName);
    ResourceName name = tmpName.addElement(new Elements.CreateBlockedThreadIdStatisticController());
    return (BlockedThreadIdStatisticController) ResourceControllerUtils.getResourceController(parent, name);
  }

  /**
   * Blocked thread name statistic over the same name as the thread id getter.
   */
  public static BlockedThreadNameStatisticController getBlockedThreadNameStatistic(final ResourceName baseName, final ResourceName parent) throws IOException {
    ResourceName tmpName = SynchronizationUtils.getBlockedCalledName(baseName);
    ResourceName name = tmpName.addElement(new Elements.CreateBlockedThreadNameStatisticController());
    return (BlockedThreadNameStatisticController) ResourceControllerUtils.getResourceController(parent, name);
  }

  /**
   * slot goes unchecked into the creator, as in the blocked-called annotation getter.
   */
  public static BlockedThreadAnnotationStatisticController getBlockedThreadAnnotationStatistic(final ResourceName baseName, final ResourceName parent, int slot) throws IOException {
    ResourceName tmpName = SynchronizationUtils.getBlockedCalledName(baseName);
    ResourceName name = tmpName.addElement(new Elements.CreateBlockedThreadAnnotationStatisticController(slot));
    return (BlockedThreadAnnotationStatisticController) ResourceControllerUtils.getResourceController(parent, name);
  }

  /**
   * Blocking-side thread annotation statistic; the name comes from getBlockingCalledName and slot
   * is passed through unchanged.
   */
  public static BlockingThreadAnnotationStatisticController getBlockingThreadAnnotationStatistic(final ResourceName baseName, final ResourceName parent, int slot) throws IOException {
    ResourceName tmpName = SynchronizationUtils.getBlockingCalledName(baseName);
    ResourceName name = tmpName.addElement(new Elements.CreateBlockingThreadAnnotationStatisticController(slot));
    return (BlockingThreadAnnotationStatisticController) ResourceControllerUtils.getResourceController(parent, name);
  }

  /**
   * Blocking-called method statistic over the blocking-called name.
   */
  public static BlockingCalledMethodStatisticController getBlockingCalledMethodStatistic(final ResourceName baseName, final ResourceName parent) throws IOException {
    ResourceName tmpName = SynchronizationUtils.getBlockingCalledName(baseName);
    ResourceName name = tmpName.addElement(new Elements.CreateBlockingCalledMethodStatisticController());
    return (BlockingCalledMethodStatisticController) ResourceControllerUtils.getResourceController(parent, name);
  }

  /**
   * Tree form of the blocking-called method view over the same base name.
   */
  public static BlockingCalledMethodTreeController getBlockingCalledMethodTree(final ResourceName baseName, final ResourceName parent) throws IOException {
    ResourceName tmpName = SynchronizationUtils.getBlockingCalledName(baseName);
    ResourceName name = tmpName.addElement(new Elements.CreateBlockingCalledMethodTreeController());
    return (BlockingCalledMethodTreeController) ResourceControllerUtils.getResourceController(parent, name);
  }

  /**
   * As form of the blocking-called method statistic: the creator goes straight after parent, so
   * any steps already in parent stay beneath it.
   */
  public static BlockingCalledMethodStatisticController asBlockingCalledMethodStatistic(final ResourceName parent) throws IOException {
    ResourceName name = parent.addElement(new Elements.CreateBlockingCalledMethodStatisticController());
    return (BlockingCalledMethodStatisticController) ResourceControllerUtils.getResourceController(parent, name);
  }

  /**
   * Groups the blocking-called method statistic by class over parent as given; like the blocked
   * side, there is no get form for it here.
   */
  public static BlockingCalledMethodStatisticByClassController asBlockingCalledMethodStatisticByClass(final ResourceName parent) throws IOException {
    ResourceName name = parent.addElement(new Elements.CreateBlockingCalledMethodStatisticByClassController());
    return (BlockingCalledMethodStatisticByClassController) ResourceControllerUtils.getResourceController(parent, name);
  }

  /**
   * Class-loader grouping over parent, with no derivation step.
   */
  public static BlockingCalledMethodStatisticByClassLoaderController asBlockingCalledMethodStatisticByClassLoader(final ResourceName parent) throws IOException {
    ResourceName name = parent.addElement(new Elements.CreateBlockingCalledMethodStatisticByClassLoaderController());
    return (BlockingCalledMethodStatisticByClassLoaderController) ResourceControllerUtils.getResourceController(parent, name);
  }

  /**
   * Package grouping over parent, with no derivation step.
   */
  public static BlockingCalledMethodStatisticByPackageController asBlockingCalledMethodStatisticByPackage(final ResourceName parent) throws IOException {
    ResourceName name = parent.addElement(new Elements.CreateBlockingCalledMethodStatisticByPackageController());
    return (BlockingCalledMethodStatisticByPackageController) ResourceControllerUtils.getResourceController(parent, name);
  }

  /**
   * Package-tree grouping over parent, with no derivation step.
   */
  public static BlockingCalledMethodStatisticByPackageTreeController asBlockingCalledMethodStatisticByPackageTree(final ResourceName parent) throws IOException {
    ResourceName name = parent.addElement(new Elements.CreateBlockingCalledMethodStatisticByPackageTreeController());
    return (BlockingCalledMethodStatisticByPackageTreeController) ResourceControllerUtils.getResourceController(parent, name);
  }

  /**
   * The filters array is stored in the creator and passed on with the name, with no checks here.
   */
  public static BlockingCalledFilterStatisticController getBlockingCalledFilterStatistic(final ResourceName baseName, final ResourceName parent, MethodFilter[] filters) throws IOException {
    ResourceName tmpName = SynchronizationUtils.getBlockingCalledName(baseName);
    ResourceName name = tmpName.addElement(new Elements.CreateBlockingCalledFilterStatisticController(filters));
    return (BlockingCalledFilterStatisticController) ResourceControllerUtils.getResourceController(parent, name);
  }

  /**
   * Tree counterpart of the blocking-called filter statistic, carrying its filters the same way.
   */
  public static BlockingCalledFilterTreeController getBlockingCalledFilterTree(final ResourceName baseName, final ResourceName parent, MethodFilter[] filters) throws IOException {
    ResourceName tmpName = SynchronizationUtils.getBlockingCalledName(baseName);
    ResourceName name = tmpName.addElement(new Elements.CreateBlockingCalledFilterTreeController(filters));
    return (BlockingCalledFilterTreeController) ResourceControllerUtils.getResourceController(parent, name);
  }

  /**
   * Blocking-called thread id statistic over the blocking-called name.
   */
  public static BlockingCalledThreadIdStatisticController getBlockingCalledThreadIdStatistic(final ResourceName baseName, final ResourceName parent) throws IOException {
    ResourceName tmpName = SynchronizationUtils.getBlockingCalledName(baseName);
    ResourceName name = tmpName.addElement(new Elements.CreateBlockingCalledThreadIdStatisticController());
    return (BlockingCalledThreadIdStatisticController) ResourceControllerUtils.getResourceController(parent, name);
  }

  /**
   * Thread-name form over the blocking-called name.
   */
  public static BlockingCalledThreadNameStatisticController getBlockingCalledThreadNameStatistic(final ResourceName baseName, final ResourceName parent) throws IOException {
    ResourceName tmpName = SynchronizationUtils.getBlockingCalledName(baseName);
    ResourceName name = tmpName.addElement(new Elements.CreateBlockingCalledThreadNameStatisticController());
    return (BlockingCalledThreadNameStatisticController) ResourceControllerUtils.getResourceController(parent, name);
  }

  /**
   * slot is passed into the creator unchecked, matching the other annotation getters.
   */
  public static BlockingCalledThreadAnnotationStatisticController getBlockingCalledThreadAnnotationStatistic(final ResourceName baseName, final ResourceName parent, int slot) throws IOException {
    ResourceName tmpName = SynchronizationUtils.getBlockingCalledName(baseName);
    ResourceName name = tmpName.addElement(new Elements.CreateBlockingCalledThreadAnnotationStatisticController(slot));
    return (BlockingCalledThreadAnnotationStatisticController) ResourceControllerUtils.getResourceController(parent, name);
  }

  /**
   * Creates a synchronization snapshot under the given name. The manager is looked up from
   * baseName's session, so baseName decides which session receives it. The data handed over is
   * baseName with RemoveInliners appended, while parent and reporter pass through unchanged.
   * Nothing is returned, and IOException is declared but not caught here.
   */
  public static void createSnapshot(final ResourceName parent, final ResourceName baseName, final String name, final ProgressReporter reporter) throws IOException {
    // The factory is keyed by the session object taken from baseName, not from parent.
    SnapshotResourceManager manager = SnapshotResourceManagerFactory.get(baseName.getSession());
    // Appending RemoveInliners to baseName builds the snapshot source, leaving both baseName and
    // parent as the caller supplied them.
    manager.createSynchronizationSnapshot(name, baseName.addElement(new RemoveInliners()), parent, reporter);
  }

  /**
   * The remaining as methods cover thread id and thread name statistics. Each appends its creator
   * directly to parent with no derivation step.
   */
  public static BlockedThreadIdStatisticController asBlockedThreadIdStatistic(final ResourceName parent) throws IOException {
    ResourceName name = parent.addElement(new Elements.CreateBlockedThreadIdStatisticController());
    return (BlockedThreadIdStatisticController) ResourceControllerUtils.getResourceController(parent, name);
  }

  /**
   * Blocking thread id statistic over parent as given.
   */
  public static BlockingThreadIdStatisticController asBlockingThreadIdStatistic(final ResourceName parent) throws IOException {
    ResourceName name = parent.addElement(new Elements.CreateBlockingThreadIdStatisticController());
    return (BlockingThreadIdStatisticController) ResourceControllerUtils.getResourceController(parent, name);
  }

  /**
   * Blocked-called thread id statistic over parent as given.
   */
  public static BlockedCalledThreadIdStatisticController asBlockedCalledThreadIdStatistic(final ResourceName parent) throws IOException {
    ResourceName name = parent.addElement(new Elements.CreateBlockedCalledThreadIdStatisticController());
    return (BlockedCalledThreadIdStatisticController) ResourceControllerUtils.getResourceController(parent, name);
  }

  /**
   * Blocking-called thread id statistic over parent as given.
   */
  public static BlockingCalledThreadIdStatisticController asBlockingCalledThreadIdStatistic(final ResourceName parent) throws IOException {
    ResourceName name = parent.addElement(new Elements.CreateBlockingCalledThreadIdStatisticController());
    return (BlockingCalledThreadIdStatisticController) ResourceControllerUtils.getResourceController(parent, name);
  }

  /**
   * Blocked thread name statistic over parent as given.
   */
  public static BlockedThreadNameStatisticController asBlockedThreadNameStatistic(final ResourceName parent) throws IOException {
    ResourceName name = parent.addElement(new Elements.CreateBlockedThreadNameStatisticController());
    return (BlockedThreadNameStatisticController) ResourceControllerUtils.getResourceController(parent, name);
  }

  /**
   * Blocking thread name statistic over parent as given.
   */
  public static BlockingThreadNameStatisticController asBlockingThreadNameStatistic(final ResourceName parent) throws IOException {
    ResourceName name = parent.addElement(new Elements.CreateBlockingThreadNameStatisticController());
    return (BlockingThreadNameStatisticController) ResourceControllerUtils.getResourceController(parent, name);
  }

  /**
   * Blocked-called thread name statistic over parent as given.
   */
  public static BlockedCalledThreadNameStatisticController asBlockedCalledThreadNameStatistic(final ResourceName parent) throws IOException {
    ResourceName name = parent.addElement(new Elements.CreateBlockedCalledThreadNameStatisticController());
    return (BlockedCalledThreadNameStatisticController) ResourceControllerUtils.getResourceController(parent, name);
  }

  /**
   * Blocking-called thread name statistic over parent as given; as everywhere here, the cast must
   * match the creator element appended before it.
   */
  public static BlockingCalledThreadNameStatisticController asBlockingCalledThreadNameStatistic(final ResourceName parent) throws IOException {
    ResourceName name = parent.addElement(new Elements.CreateBlockingCalledThreadNameStatisticController());
    return (BlockingCalledThreadNameStatisticController) ResourceControllerUtils.getResourceController(parent, name);
  }

}
