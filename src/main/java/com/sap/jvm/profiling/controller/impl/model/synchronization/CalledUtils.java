/*
 * Builds resource names for the synchronization views (blocked and blocking threads, monitors,
 * reentrant locks, events and call trees) and resolves them to typed controllers. Most methods
 * follow one path. SynchronizationUtils turns a base name into a blocked or blocking, calling or
 * called name. An element that creates a controller is added to that name.
 * ResourceControllerUtils.getResourceController then resolves the name against a parent, and the
 * result is cast to the expected controller interface. The as* methods skip the
 * SynchronizationUtils step and add the element directly to the parent name. The class holds no
 * fields, so no state is shared between calls, and each method passes on the IOException from the
 * lookup or from the snapshot manager.
 */
package com.sap.jvm.profiling.controller.impl.model.synchronization;

import com.sap.jvm.profiling.controller.ResourceController;
import com.sap.jvm.profiling.controller.impl.model.ResourceControllerUtils;
import com.sap.jvm.profiling.controller.impl.model.synchronization.elements.CreateBlockedCalledFilterStatisticController;
import com.sap.jvm.profiling.controller.impl.model.synchronization.elements.CreateBlockedCalledFilterTreeController;
import com.sap.jvm.profiling.controller.impl.model.synchronization.elements.CreateBlockedCalledMethodStatisticByClassController;
import com.sap.jvm.profiling.controller.impl.model.synchronization.elements.CreateBlockedCalledMethodStatisticByClassLoaderController;
import com.sap.jvm.profiling.controller.impl.model.synchronization.elements.CreateBlockedCalledMethodStatisticByPackageController;
import com.sap.jvm.profiling.controller.impl.model.synchronization.elements.CreateBlockedCalledMethodStatisticByPackageTreeController;
import com.sap.jvm.profiling.controller.impl.model.synchronization.elements.CreateBlockedCalledMethodStatisticController;
import com.sap.jvm.profiling.controller.impl.model.synchronization.elements.CreateBlockedCalledMethodTreeController;
import com.sap.jvm.profiling.controller.impl.model.synchronization.elements.CreateBlockedCalledThreadAnnotationStatisticController;
import com.sap.jvm.profiling.controller.impl.model.synchronization.elements.CreateBlockedCalledThreadIdStatisticController;
import com.sap.jvm.profiling.controller.impl.model.synchronization.elements.CreateBlockedCalledThreadNameStatisticController;
import com.sap.jvm.profiling.controller.impl.model.synchronization.elements.CreateBlockedCallingMethodStatisticController;
import com.sap.jvm.profiling.controller.impl.model.synchronization.elements.CreateBlockedCallingMethodTreeController;
import com.sap.jvm.profiling.controller.impl.model.synchronization.elements.CreateBlockedEventStatisticController;
import com.sap.jvm.profiling.controller.impl.model.synchronization.elements.CreateBlockedMonitorStatisticController;
import com.sap.jvm.profiling.controller.impl.model.synchronization.elements.CreateBlockedReentrantLockStatisticController;
import com.sap.jvm.profiling.controller.impl.model.synchronization.elements.CreateBlockedThreadAnnotationStatisticController;
import com.sap.jvm.profiling.controller.impl.model.synchronization.elements.CreateBlockedThreadIdStatisticController;
import com.sap.jvm.profiling.controller.impl.model.synchronization.elements.CreateBlockedThreadNameStatisticController;
import com.sap.jvm.profiling.controller.impl.model.synchronization.elements.CreateBlockingCalledFilterStatisticController;
import com.sap.jvm.profiling.controller.impl.model.synchronization.elements.CreateBlockingCalledFilterTreeController;
import com.sap.jvm.profiling.controller.impl.model.synchronization.elements.CreateBlockingCalledMethodStatisticByClassController;
import com.sap.jvm.profiling.controller.impl.model.synchronization.elements.CreateBlockingCalledMethodStatisticByClassLoaderController;
import com.sap.jvm.profiling.controller.impl.model.synchronization.elements.CreateBlockingCalledMethodStatisticByPackageController;
import com.sap.jvm.profiling.controller.impl.model.synchronization.elements.CreateBlockingCalledMethodStatisticByPackageTreeController;
import com.sap.jvm.profiling.controller.impl.model.synchronization.elements.CreateBlockingCalledMethodStatisticController;
import com.sap.jvm.profiling.controller.impl.model.synchronization.elements.CreateBlockingCalledMethodTreeController;
import com.sap.jvm.profiling.controller.impl.model.synchronization.elements.CreateBlockingCalledThreadAnnotationStatisticController;
import com.sap.jvm.profiling.controller.impl.model.synchronization.elements.CreateBlockingCalledThreadIdStatisticController;
import com.sap.jvm.profiling.controller.impl.model.synchronization.elements.CreateBlockingCalledThreadNameStatisticController;
import com.sap.jvm.profiling.controller.impl.model.synchronization.elements.CreateBlockingCallingMethodStatisticController;
import com.sap.jvm.profiling.controller.impl.model.synchronization.elements.CreateBlockingCallingMethodTreeController;
import com.sap.jvm.profiling.controller.impl.model.synchronization.elements.CreateBlockingEventStatisticController;
import com.sap.jvm.profiling.controller.impl.model.synchronization.elements.CreateBlockingMonitorStatisticController;
import com.sap.jvm.profiling.controller.impl.model.synchronization.elements.CreateBlockingReentrantLockStatisticController;
import com.sap.jvm.profiling.controller.impl.model.synchronization.elements.CreateBlockingThreadAnnotationStatisticController;
import com.sap.jvm.profiling.controller.impl.model.synchronization.elements.CreateBlockingThreadIdStatisticController;
import com.sap.jvm.profiling.controller.impl.model.synchronization.elements.CreateBlockingThreadNameStatisticController;
import com.sap.jvm.profiling.controller.model.synchronization.BlockedCalledFilterStatisticController;
import com.sap.jvm.profiling.controller.model.synchronization.BlockedCalledFilterTreeController;
import com.sap.jvm.profiling.controller.model.synchronization.BlockedCalledMethodStatisticByClassController;
import com.sap.jvm.profiling.controller.model.synchronization.BlockedCalledMethodStatisticByClassLoaderController;
import com.sap.jvm.profiling.controller.model.synchronization.BlockedCalledMethodStatisticByPackageController;
import com.sap.jvm.profiling.controller.model.synchronization.BlockedCalledMethodStatisticByPackageTreeController;
import com.sap.jvm.profiling.controller.model.synchronization.BlockedCalledMethodStatisticController;
import com.sap.jvm.profiling.controller.model.synchronization.BlockedCalledMethodTreeController;
import com.sap.jvm.profiling.controller.model.synchronization.BlockedCalledThreadAnnotationStatisticController;
import com.sap.jvm.profiling.controller.model.synchronization.BlockedCalledThreadIdStatisticController;
import com.sap.jvm.profiling.controller.model.synchronization.BlockedCalledThreadNameStatisticController;
import com.sap.jvm.profiling.controller.model.synchronization.BlockedCallingMethodStatisticController;
import com.sap.jvm.profiling.controller.model.synchronization.BlockedCallingMethodTreeController;
import com.sap.jvm.profiling.controller.model.synchronization.BlockedEventStatisticController;
import com.sap.jvm.profiling.controller.model.synchronization.BlockedMonitorStatisticController;
import com.sap.jvm.profiling.controller.model.synchronization.BlockedReentrantLockStatisticController;
import com.sap.jvm.profiling.controller.model.synchronization.BlockedThreadAnnotationStatisticController;
import com.sap.jvm.profiling.controller.model.synchronization.BlockedThreadIdStatisticController;
import com.sap.jvm.profiling.controller.model.synchronization.BlockedThreadNameStatisticController;
import com.sap.jvm.profiling.controller.model.synchronization.BlockingCalledFilterStatisticController;
import com.sap.jvm.profiling.controller.model.synchronization.BlockingCalledFilterTreeController;
import com.sap.jvm.profiling.controller.model.synchronization.BlockingCalledMethodStatisticByClassController;
import com.sap.jvm.profiling.controller.model.synchronization.BlockingCalledMethodStatisticByClassLoaderController;
import com.sap.jvm.profiling.controller.model.synchronization.BlockingCalledMethodStatisticByPackageController;
import com.sap.jvm.profiling.controller.model.synchronization.BlockingCalledMethodStatisticByPackageTreeController;
import com.sap.jvm.profiling.controller.model.synchronization.BlockingCalledMethodStatisticController;
import com.sap.jvm.profiling.controller.model.synchronization.BlockingCalledMethodTreeController;
import com.sap.jvm.profiling.controller.model.synchronization.BlockingCalledThreadAnnotationStatisticController;
import com.sap.jvm.profiling.controller.model.synchronization.BlockingCalledThreadIdStatisticController;
import com.sap.jvm.profiling.controller.model.synchronization.BlockingCalledThreadNameStatisticController;
import com.sap.jvm.profiling.controller.model.synchronization.BlockingCallingMethodStatisticController;
import com.sap.jvm.profiling.controller.model.synchronization.BlockingCallingMethodTreeController;
import com.sap.jvm.profiling.controller.model.synchronization.BlockingEventStatisticController;
import com.sap.jvm.profiling.controller.model.synchronization.BlockingMonitorStatisticController;
import com.sap.jvm.profiling.controller.model.synchronization.BlockingReentrantLockStatisticController;
import com.sap.jvm.profiling.controller.model.synchronization.BlockingThreadAnnotationStatisticController;
import com.sap.jvm.profiling.controller.model.synchronization.BlockingThreadIdStatisticController;
import com.sap.jvm.profiling.controller.model.synchronization.BlockingThreadNameStatisticController;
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
 * Static helpers only; each method builds one ResourceName and either resolves it or hands it to
 * the snapshot manager.
 */
public final class CalledUtils {

  /**
   * Adds an InlineByFilter element built from filters to parent, then adds parent's own last
   * element again. If parent ends with element E, the elements added are InlineByFilter(filters)
   * and then E. The result still ends with the same element parent did, with the inlining step in
   * front of it. The controller is resolved against parent and returned uncast, as a plain
   * ResourceController.
   */
  public static ResourceController addFilterInliner(final ResourceName parent, final MethodFilter[] filters) throws IOException {
    ResourceName name = parent.addElement(new InlineByFilter(filters));
    // Without re-adding the last element, the name would end with the transform element rather
    // than with the element parent ended with.
    name = name.addElement(parent.getLastElement());
    return ResourceControllerUtils.getResourceController(parent, name);
  }

  
  /**
   * Same two-step construction as addFilterInliner, but the transform is RemoveInliners, which
   * takes no filters. If parent ends with E, the added elements are RemoveInliners and then E.
   */
  public static ResourceController removedInliners(final ResourceName parent) throws IOException {
    ResourceName name = parent.addElement(new RemoveInliners());
    name = name.addElement(parent.getLastElement());
    return ResourceControllerUtils.getResourceController(parent, name);
  }

  
  /**
   * Same construction again with a FilterMethodsByFilter element carrying filters. If parent ends
   * with E, the added elements are FilterMethodsByFilter(filters) and then E, and the result is
   * resolved against parent.
   */
  public static ResourceController filterByMethod(final ResourceName parent, final MethodFilter[] filters) throws IOException {
    ResourceName name = parent.addElement(new FilterMethodsByFilter(filters));
    name = name.addElement(parent.getLastElement());
    return ResourceControllerUtils.getResourceController(parent, name);
  }

  /**
   * The requested name is derived from baseName, not from parent; parent only serves as the
   * context passed to getResourceController. The cast throws ClassCastException if the resolved
   * controller is not a BlockedCallingMethodTreeController.
   */
  public static BlockedCallingMethodTreeController getBlockedCallingMethodTree(final ResourceName baseName, 
      final ResourceName parent) throws IOException { 
    // Calling names are used only by the blocked and blocking calling-method tree and statistic
    // getters; every other getter in this class starts from a called name.
    ResourceName tmpName = SynchronizationUtils.getBlockedCallingName(baseName);
    ResourceName name = tmpName.addElement(new CreateBlockedCallingMethodTreeController());
    return (BlockedCallingMethodTreeController) ResourceControllerUtils.getResourceController(parent, name);
  }
  
  /**
   * Same blocked calling name as the tree getter, but the added element requests the flat
   * statistic instead of the tree.
   */
  public static BlockedCallingMethodStatisticController getBlockedCallingMethodStatistic(final ResourceName baseName, 
      final ResourceName parent) throws IOException { 
    ResourceName tmpName = SynchronizationUtils.getBlockedCallingName(baseName);
    ResourceName name = tmpName.addElement(new CreateBlockedCallingMethodStatisticController());
    return (BlockedCallingMethodStatisticController) ResourceControllerUtils.getResourceController(parent, name);
  }
  

  /**
   * Blocking counterpart of the calling-method statistic, so the name comes from
   * getBlockingCallingName rather than getBlockedCallingName.
   */
  public static BlockingCallingMethodStatisticController getBlockingCallingMethodStatistic(
      final ResourceName baseName, final ResourceName parent) throws IOException { 
    ResourceName tmpName = SynchronizationUtils.getBlockingCallingName(baseName);
    ResourceName name = tmpName.addElement(new CreateBlockingCallingMethodStatisticController());
    return (BlockingCallingMethodStatisticController) ResourceControllerUtils.getResourceController(parent, name);
  }
  
  /**
   * Blocking calling-method tree: the blocking calling name from baseName plus the tree-creating
   * element, resolved against parent.
   */
  public static BlockingCallingMethodTreeController getBlockingCallingMethodTree(
      final ResourceName baseName, final ResourceName parent) throws IOException { 
    ResourceName tmpName = SynchronizationUtils.getBlockingCallingName(baseName);
    ResourceName name = tmpName.addElement(new CreateBlockingCallingMethodTreeController());
    return (BlockingCallingMethodTreeController) ResourceControllerUtils.getResourceController(parent, name);
  }
  
  
  /**
   * The thread-id statistic is built on the blocking called name, not the calling name, like all
   * other thread statistics here.
   */
  public static BlockingThreadIdStatisticController getBlockingThreadIdStatistic(
      final ResourceName baseName, final ResourceName parent) throws IOException { 
    ResourceName tmpName = SynchronizationUtils.getBlockingCalledName(baseName);
    ResourceName name = tmpName.addElement(new CreateBlockingThreadIdStatisticController());
    return (BlockingThreadIdStatisticController) ResourceControllerUtils.getResourceController(parent, name);
  }
  
  
  /**
   * Same path as getBlockingThreadIdStatistic, with the element requesting a statistic grouped by
   * thread name instead of thread id.
   */
  public static BlockingThreadNameStatisticController getBlockingThreadNameStatistic(
      final ResourceName baseName, final ResourceName parent) throws IOException { 
    ResourceName tmpName = SynchronizationUtils.getBlockingCalledName(baseName);
    ResourceName name = tmpName.addElement(new CreateBlockingThreadNameStatisticController());
    return (BlockingThreadNameStatisticController) ResourceControllerUtils.getResourceController(parent, name);
  }
  
  
  /**
   * Blocked called-method statistic: getBlockedCalledName(baseName), plus the create element,
   * resolved against parent and cast.
   */
  public static BlockedCalledMethodStatisticController getBlockedCalledMethodStatistic(
      final ResourceName baseName, final ResourceName parent) throws IOException { 
    ResourceName tmpName = SynchronizationUtils.getBlockedCalledName(baseName);
    ResourceName name = tmpName.addElement(new CreateBlockedCalledMethodStatisticController());
    return (BlockedCalledMethodStatisticController) ResourceControllerUtils.getResourceController(parent, name);
  }
  
  /**
   * Tree form of the blocked called-method view. It is derived from the same blocked called name
   * as the statistic above, so both views describe the same base data.
   */
  public static BlockedCalledMethodTreeController getBlockedCalledMethodTree(
      final ResourceName baseName, final ResourceName parent) throws IOException { 
    ResourceName tmpName = SynchronizationUtils.getBlockedCalledName(baseName);
    ResourceName name = tmpName.addElement(new CreateBlockedCalledMethodTreeController());
    return (BlockedCalledMethodTreeController) ResourceControllerUtils.getResourceController(parent, name);
  }
  
  /**
   * Blocked called name plus a thread-id statistic element. This differs from
   * getBlockedThreadIdStatistic only in the element type, since both start from
   * getBlockedCalledName.
   */
  public static BlockedCalledThreadIdStatisticController getBlockedCalledThreadIdStatistic(
      final ResourceName baseName, final ResourceName parent) throws IOException { 
    ResourceName tmpName = SynchronizationUtils.getBlockedCalledName(baseName);
    ResourceName name = tmpName.addElement(new CreateBlockedCalledThreadIdStatisticController());
    return (BlockedCalledThreadIdStatisticController) ResourceControllerUtils.getResourceController(parent, name);
  }
  
  /**
   * Thread-name variant of getBlockedCalledThreadIdStatistic, on the same blocked called name.
   */
  public static BlockedCalledThreadNameStatisticController getBlockedCalledThreadNameStatistic(
      final ResourceName baseName, final ResourceName parent) throws IOException { 
    ResourceName tmpName = SynchronizationUtils.getBlockedCalledName(baseName);
    ResourceName name = tmpName.addElement(new CreateBlockedCalledThreadNameStatisticController());
    return (BlockedCalledThreadNameStatisticController) ResourceControllerUtils.getResourceController(parent, name);
  }

  /**
   * The filters array is given to the create element's constructor, so the filter set becomes part
   * of the requested name and not a later step. No null or empty check is made here.
   */
  public static BlockedCalledFilterStatisticController getBlockedCalledFilterStatistic(final ResourceName baseName,
      final ResourceName parent, final MethodFilter[] filters) throws IOException {
    ResourceName tmpName = SynchronizationUtils.getBlockedCalledName(baseName);
    ResourceName name = tmpName.addElement(new CreateBlockedCalledFilterStatisticController(filters));
    return (BlockedCalledFilterStatisticController) ResourceControllerUtils.getResourceController(parent, name);
  }

  /**
   * Tree form of the filter view. The same filters go into CreateBlockedCalledFilterTreeController
   * on the blocked called name.
   */
  public static BlockedCalledFilterTreeController getBlockedCalledFilterTree(final ResourceName baseName,
      final ResourceName parent, final MethodFilter[] filters) throws IOException {
    ResourceName tmpName = SynchronizationUtils.getBlockedCalledName(baseName);
    ResourceName name = tmpName.addElement(new CreateBlockedCalledFilterTreeController(filters));
    return (BlockedCalledFilterTreeController) ResourceControllerUtils.getResourceController(parent, name);
  }  
    
  /**
   * slot is passed unchecked into the element constructor; any range rule for it lives in that
   * element or in the controller it yields.
   */
  public static BlockedCalledThreadAnnotationStatisticController getBlockedCalledThreadAnnotationStatistic(
      final ResourceName baseName, final ResourceName parent, final int slot) throws IOException {
    ResourceName tmpName = SynchronizationUtils.getBlockedCalledName(baseName);
    ResourceName name = tmpName.addElement(new CreateBlockedCalledThreadAnnotationStatisticController(slot));
    return (BlockedCalledThreadAnnotationStatisticController) ResourceControllerUtils.getResourceController(parent, name);
  }
  
  
  /**
   * Unlike the get* methods, no blocked or called name is derived: the element is added directly
   * to parent, and parent is also the lookup context. Whatever parent names is used as it stands.
   */
  public static BlockedCalledMethodStatisticController asBlockedCalledMethodStatistic(final ResourceName parent) throws IOException { 
    ResourceName name = parent.addElement(new CreateBlockedCalledMethodStatisticController());
    return (BlockedCalledMethodStatisticController) ResourceControllerUtils.getResourceController(parent, name);
  }
  
  /**
   * as* variant that groups the blocked called-method statistic by class; it is built directly on
   * parent.
   */
  public static BlockedCalledMethodStatisticByClassController asBlockedCalledMethodStatisticByClass(final ResourceName parent) throws IOException { 
    ResourceName name = parent.addElement(new CreateBlockedCalledMethodStatisticByClassController());
    return (BlockedCalledMethodStatisticByClassController) ResourceControllerUtils.getResourceController(parent, name);
  }
  
  /**
   * Groups the blocked called-method statistic by class loader; the element is added directly to
   * parent.
   */
  public static BlockedCalledMethodStatisticByClassLoaderController asBlockedCalledMethodStatisticByClassLoader(final ResourceName parent) throws IOException { 
    ResourceName name = parent.addElement(new CreateBlockedCalledMethodStatisticByClassLoaderController());
    return (BlockedCalledMethodStatisticByClassLoaderController) ResourceControllerUtils.getResourceController(parent, name);
  }
  
  /**
   * Groups the blocked called-method statistic by package; the element is added directly to
   * parent.
   */
  public static BlockedCalledMethodStatisticByPackageController asBlockedCalledMethodStatisticByPackage(final ResourceName parent) throws IOException { 
    ResourceName name = parent.addElement(new CreateBlockedCalledMethodStatisticByPackageController());
    return (BlockedCalledMethodStatisticByPackageController) ResourceControllerUtils.getResourceController(parent, name);
  }
  
  /**
   * Package-tree grouping of the blocked called-method statistic, built directly on parent like
   * the other as* methods.
   */
  public static BlockedCalledMethodStatisticByPackageTreeController asBlockedCalledMethodStatisticByPackageTree(final ResourceName parent) throws IOException { 
    ResourceName name = parent.addElement(new CreateBlockedCalledMethodStatisticByPackageTreeController());
    return (BlockedCalledMethodStatisticByPackageTreeController) ResourceControllerUtils.getResourceController(parent, name);
  }
  

  /**
   * The monitor statistic for blocked threads is built on the blocked called name.
   */
  public static BlockedMonitorStatisticController getBlockedMonitorStatistic(
      final ResourceName baseName, final ResourceName parent) throws IOException { 
    ResourceName tmpName = SynchronizationUtils.getBlockedCalledName(baseName);
    ResourceName name = tmpName.addElement(new CreateBlockedMonitorStatisticController());
    return (BlockedMonitorStatisticController) ResourceControllerUtils.getResourceController(parent, name);
  }
  
  /**
   * Blocking counterpart of the monitor statistic; the only difference from
   * getBlockedMonitorStatistic is getBlockingCalledName.
   */
  public static BlockingMonitorStatisticController getBlockingMonitorStatistic(
      final ResourceName baseName, final ResourceName parent) throws IOException { 
    ResourceName tmpName = SynchronizationUtils.getBlockingCalledName(baseName);
    ResourceName name = tmpName.addElement(new CreateBlockingMonitorStatisticController());
    return (BlockingMonitorStatisticController) ResourceControllerUtils.getResourceController(parent, name);
  }
  
  /**
   * Reentrant-lock statistic on the blocked called name. It parallels the monitor statistic but
   * uses a separate create element.
   */
  public static BlockedReentrantLockStatisticController getBlockedReentrantLockStatistic(
      final ResourceName baseName, final ResourceName parent) throws IOException { 
    ResourceName tmpName = SynchronizationUtils.getBlockedCalledName(baseName);
    ResourceName name = tmpName.addElement(new CreateBlockedReentrantLockStatisticController());
    return (BlockedReentrantLockStatisticController) ResourceControllerUtils.getResourceController(parent, name);
  }
  
  /**
   * Reentrant-lock statistic for the blocking side, on the blocking called name.
   */
  public static BlockingReentrantLockStatisticController getBlockingReentrantLockStatistic(
      final ResourceName baseName, final ResourceName parent) throws IOException { 
    ResourceName tmpName = SynchronizationUtils.getBlockingCalledName(baseName);
    ResourceName name = tmpName.addElement(new CreateBlockingReentrantLockStatisticController());
    return (BlockingReentrantLockStatisticController) ResourceControllerUtils.getResourceController(parent, name);
  }
  
  
  /**
   * Event statistic for the blocked side. baseName supplies the data name and parent the lookup
   * context, as in the other get* methods.
   */
  public static BlockedEventStatisticController getBlockedEventStatistic(final ResourceName baseName,
      final ResourceName parent) throws IOException {
    ResourceName tmpName = SynchronizationUtils.getBlockedCalledName(baseName);
    ResourceName name = tmpName.addElement(new CreateBlockedEventStatisticController());
    return (BlockedEventStatisticController) ResourceControllerUtils.getResourceController(parent, name);
  }
  
  /**
   * Blocking event statistic, on getBlockingCalledName(baseName).
   */
  public static BlockingEventStatisticController getBlockingEventStatistic(final ResourceName baseName,
      final ResourceName parent) throws IOException {
    ResourceName tmpName = SynchronizationUtils.getBlockingCalledName(baseName);
    ResourceName name = tmpName.addElement(new CreateBlockingEventStatisticController());
    return (BlockingEventStatisticController) ResourceControllerUtils.getResourceController(parent, name);
  }

  
  /**
   * Thread-id statistic for blocked threads. asBlockedThreadIdStatistic adds the same element
   * type, but directly to parent and without the called-name step.
   */
  public static BlockedThreadIdStatisticController getBlockedThreadIdStatistic(final ResourceName baseName,
      final ResourceName parent) throws IOException {
    ResourceName tmpName = SynchronizationUtils.getBlockedCalledName(baseName);
    ResourceName name = tmpName.addElement(new CreateBlockedThreadIdStatisticController());
    return (BlockedThreadIdStatisticController) ResourceControllerUtils.getResourceController(parent, name);
  }
  
  
  /**
   * Thread-name statistic for blocked threads, on the blocked called name.
   */
  public static BlockedThreadNameStatisticController getBlockedThreadNameStatistic(final ResourceName baseName,
      final ResourceName parent) throws IOException {
    ResourceName tmpName = SynchronizationUtils.getBlockedCalledName(baseName);
    ResourceName name = tmpName.addElement(new CreateBlockedThreadNameStatisticController());
    return (BlockedThreadNameStatisticController) ResourceControllerUtils.getResourceController(parent, name);
  }
  
  
  /**
   * slot goes unchecked into CreateBlockedThreadAnnotationStatisticController, as in the
   * called-annotation getter.
   */
  public static BlockedThreadAnnotationStatisticController getBlockedThreadAnnotationStatistic(
      final ResourceName baseName, final ResourceName parent, final int slot) throws IOException {
    ResourceName tmpName = SynchronizationUtils.getBlockedCalledName(baseName);
    ResourceName name = tmpName.addElement(new CreateBlockedThreadAnnotationStatisticController(slot));
    return (BlockedThreadAnnotationStatisticController) ResourceControllerUtils.getResourceController(parent, name);
  }
  
  
  /**
   * Blocking side of the thread-annotation statistic; slot is handled the same way as in
   * getBlockedThreadAnnotationStatistic.
   */
  public static BlockingThreadAnnotationStatisticController getBlockingThreadAnnotationStatistic(
      final ResourceName baseName, final ResourceName parent, final int slot) throws IOException {
    ResourceName tmpName = SynchronizationUtils.getBlockingCalledName(baseName);
    ResourceName name = tmpName.addElement(new CreateBlockingThreadAnnotationStatisticController(slot));
    return (BlockingThreadAnnotationStatisticController) ResourceControllerUtils.getResourceController(parent, name);
  }
  
  
  /**
   * Blocking called-method statistic, on the blocking called name.
   */
  public static BlockingCalledMethodStatisticController getBlockingCalledMethodStatistic(
      final ResourceName baseName, final ResourceName parent) throws IOException { 
    ResourceName tmpName = SynchronizationUtils.getBlockingCalledName(baseName);
    ResourceName name = tmpName.addElement(new CreateBlockingCalledMethodStatisticController());
    return (BlockingCalledMethodStatisticController) ResourceControllerUtils.getResourceController(parent, name);
  }
  
  /**
   * Tree form of the blocking called-method view, on the same blocking called name as the
   * statistic above.
   */
  public static BlockingCalledMethodTreeController getBlockingCalledMethodTree(
      final ResourceName baseName, final ResourceName parent) throws IOException { 
    ResourceName tmpName = SynchronizationUtils.getBlockingCalledName(baseName);
    ResourceName name = tmpName.addElement(new CreateBlockingCalledMethodTreeController());
    return (BlockingCalledMethodTreeController) ResourceControllerUtils.getResourceController(parent, name);
  }
  
  
  /**
   * Built directly on parent with no blocking-called step, so the result depends only on what
   * parent already names.
   */
  public static BlockingCalledMethodStatisticController asBlockingCalledMethodStatistic(final ResourceName parent) throws IOException { 
    ResourceName name = parent.addElement(new CreateBlockingCalledMethodStatisticController());
    return (BlockingCalledMethodStatisticController) ResourceControllerUtils.getResourceController(parent, name);
  }
  
  
  /**
   * Groups the blocking called-method statistic by class, directly on parent.
   */
  public static BlockingCalledMethodStatisticByClassController asBlockingCalledMethodStatisticByClass(final ResourceName parent) throws IOException { 
    ResourceName name = parent.addElement(new CreateBlockingCalledMethodStatisticByClassController());
    return (BlockingCalledMethodStatisticByClassController) ResourceControllerUtils.getResourceController(parent, name);
  }
  
  
  /**
   * Groups the blocking called-method statistic by class loader, directly on parent.
   */
  public static BlockingCalledMethodStatisticByClassLoaderController asBlockingCalledMethodStatisticByClassLoader(final ResourceName parent) throws IOException { 
    ResourceName name = parent.addElement(new CreateBlockingCalledMethodStatisticByClassLoaderController());
    return (BlockingCalledMethodStatisticByClassLoaderController) ResourceControllerUtils.getResourceController(parent, name);
  }
  
  
  /**
   * Groups the blocking called-method statistic by package, directly on parent.
   */
  public static BlockingCalledMethodStatisticByPackageController asBlockingCalledMethodStatisticByPackage(final ResourceName parent) throws IOException { 
    ResourceName name = parent.addElement(new CreateBlockingCalledMethodStatisticByPackageController());
    return (BlockingCalledMethodStatisticByPackageController) ResourceControllerUtils.getResourceController(parent, name);
  }
  
  
  /**
   * Package-tree grouping for the blocking side, directly on parent.
   */
  public static BlockingCalledMethodStatisticByPackageTreeController asBlockingCalledMethodStatisticByPackageTree(final ResourceName parent) throws IOException { 
    ResourceName name = parent.addElement(new CreateBlockingCalledMethodStatisticByPackageTreeController());
    return (BlockingCalledMethodStatisticByPackageTreeController) ResourceControllerUtils.getResourceController(parent, name);
  }
  
  
  /**
   * As in the blocked filter statistic, the filters array is given unchecked to the element
   * constructor and so becomes part of the name.
   */
  public static BlockingCalledFilterStatisticController getBlockingCalledFilterStatistic(final ResourceName baseName,
      final ResourceName parent, final MethodFilter[] filters) throws IOException {
    ResourceName tmpName = SynchronizationUtils.getBlockingCalledName(baseName);
    ResourceName name = tmpName.addElement(new CreateBlockingCalledFilterStatisticController(filters));
    return (BlockingCalledFilterStatisticController) ResourceControllerUtils.getResourceController(parent, name);
  }

  
  /**
   * Tree form of the blocking filter view, with filters carried in
   * CreateBlockingCalledFilterTreeController.
   */
  public static BlockingCalledFilterTreeController getBlockingCalledFilterTree(final ResourceName baseName,
      final ResourceName parent, final MethodFilter[] filters) throws IOException {
    ResourceName tmpName = SynchronizationUtils.getBlockingCalledName(baseName);
    ResourceName name = tmpName.addElement(new CreateBlockingCalledFilterTreeController(filters));
    return (BlockingCalledFilterTreeController) ResourceControllerUtils.getResourceController(parent, name);
  }  
  
  
  /**
   * Thread-id statistic over the blocking called name. It uses a different element type from
   * getBlockingThreadIdStatistic, although both start from the same derived name.
   */
  public static BlockingCalledThreadIdStatisticController getBlockingCalledThreadIdStatistic(
      final ResourceName baseName, final ResourceName parent) throws IOException {
    ResourceName tmpName = SynchronizationUtils.getBlockingCalledName(baseName);
    ResourceName name = tmpName.addElement(new CreateBlockingCalledThreadIdStatisticController());
    return (BlockingCalledThreadIdStatisticController) ResourceControllerUtils.getResourceController(parent, name);
  }
  
  
  /**
   * Thread-name statistic over the blocking called name.
   */
  public static BlockingCalledThreadNameStatisticController getBlockingCalledThreadNameStatistic(
      final ResourceName baseName, final ResourceName parent) throws IOException {
    ResourceName tmpName = SynchronizationUtils.getBlockingCalledName(baseName);
    ResourceName name = tmpName.addElement(new CreateBlockingCalledThreadNameStatisticController());
    return (BlockingCalledThreadNameStatisticController) ResourceControllerUtils.getResourceController(parent, name);
  }
  
  
  /**
   * slot is forwarded unchecked into CreateBlockingCalledThreadAnnotationStatisticController.
   */
  public static BlockingCalledThreadAnnotationStatisticController getBlockingCalledThreadAnnotationStatistic(
      final ResourceName baseName, final ResourceName parent, final int slot) throws IOException {
    ResourceName tmpName = SynchronizationUtils.getBlockingCalledName(baseName);
    ResourceName name = tmpName.addElement(new CreateBlockingCalledThreadAnnotationStatisticController(slot));
    return (BlockingCalledThreadAnnotationStatisticController) ResourceControllerUtils.getResourceController(parent, name);
  }

  
  /**
   * The parameter order is parent first, then baseName, which is the reverse of the get* methods;
   * swapping them still compiles because both are ResourceName. Nothing is returned; the result
   * goes through the snapshot manager, with reporter passed along for progress.
   */
  public static void createSnapshot(final ResourceName parent, final ResourceName baseName, final String name, 
      final ProgressReporter reporter) throws IOException {
    // The manager is chosen by baseName's session, so the snapshot belongs to the session that
    // baseName refers to, whatever session parent refers to.
    SnapshotResourceManager manager = SnapshotResourceManagerFactory.get(baseName.getSession());
    // RemoveInliners is added to baseName, not to parent, and unlike removedInliners the last
    // element is not added again. The name handed over therefore ends with the RemoveInliners
    // element itself.
    manager.createSynchronizationSnapshot(name, baseName.addElement(new RemoveInliners()), parent, reporter);
  }
  
  /**
   * Adds the blocked thread-id statistic element directly to parent and resolves it there; no
   * called name is derived.
   */
  public static BlockedThreadIdStatisticController asBlockedThreadIdStatistic(final ResourceName parent) throws IOException { 
    ResourceName name = parent.addElement(new CreateBlockedThreadIdStatisticController());
    return (BlockedThreadIdStatisticController) ResourceControllerUtils.getResourceController(parent, name);
  }
  
  /**
   * Blocking thread-id statistic built directly on parent. Compare getBlockingThreadIdStatistic,
   * which first derives the blocking called name from a separate baseName.
   */
  public static BlockingThreadIdStatisticController asBlockingThreadIdStatistic(final ResourceName parent) throws IOException { 
    ResourceName name = parent.addElement(new CreateBlockingThreadIdStatisticController());
    return (BlockingThreadIdStatisticController) ResourceControllerUtils.getResourceController(parent, name);
  }
  
  /**
   * Called thread-id statistic for the blocked side, added directly to parent.
   */
  public static BlockedCalledThreadIdStatisticController asBlockedCalledThreadIdStatistic(final ResourceName parent) throws IOException { 
    ResourceName name = parent.addElement(new CreateBlockedCalledThreadIdStatisticController());
    return (BlockedCalledThreadIdStatisticController) ResourceControllerUtils.getResourceController(parent, name);
  }
  
  /**
   * Called thread-id statistic for the blocking side, added directly to parent.
   */
  public static BlockingCalledThreadIdStatisticController asBlockingCalledThreadIdStatistic(final ResourceName parent) throws IOException { 
    ResourceName name = parent.addElement(new CreateBlockingCalledThreadIdStatisticController());
    return (BlockingCalledThreadIdStatisticController) ResourceControllerUtils.getResourceController(parent, name);
  }
  
  /**
   * Blocked thread-name statistic built directly on parent, resolved and cast like the other as*
   * methods.
   */
  public static BlockedThreadNameStatisticController asBlockedThreadNameStatistic(final ResourceName parent) throws IOException { 
    ResourceName name = parent.addElement(new CreateBlockedThreadNameStatisticController());
    return (BlockedThreadNameStatisticController) ResourceControllerUtils.getResourceController(parent, name);
  }
  
  /**
   * Blocking thread-name statistic built directly on parent.
   */
  public static BlockingThreadNameStatisticController asBlockingThreadNameStatistic(final ResourceName parent) throws IOException { 
    ResourceName name = parent.addElement(new CreateBlockingThreadNameStatisticController());
    return (BlockingThreadNameStatisticController) ResourceControllerUtils.getResourceController(parent, name);
  }
  
  /**
   * Called thread-name statistic for the blocked side, added directly to parent.
   */
  public static BlockedCalledThreadNameStatisticController asBlockedCalledThreadNameStatistic(final ResourceName parent) throws IOException { 
    ResourceName name = parent.addElement(new CreateBlockedCalledThreadNameStatisticController());
    return (BlockedCalledThreadNameStatisticController) ResourceControllerUtils.getResourceController(parent, name);
  }
  
  /**
   * Called thread-name statistic for the blocking side, added directly to parent; the cast fails
   * with ClassCastException if the resolved controller has another type.
   */
  public static BlockingCalledThreadNameStatisticController asBlockingCalledThreadNameStatistic(final ResourceName parent) throws IOException { 
    ResourceName name = parent.addElement(new CreateBlockingCalledThreadNameStatisticController());
    return (BlockingCalledThreadNameStatisticController) ResourceControllerUtils.getResourceController(parent, name);
  }

}
