/*
 * Hands out typed controllers for blocked and blocking call statistics, method trees and
 * snapshots, working entirely on resource names. Three paths are used. Many methods forward their
 * arguments unchanged to CalledUtils. The as-methods extend the given parent name with one
 * Elements creation element and resolve that name against the same parent through
 * ResourceControllerUtils. The thread id, name and annotation getters first map baseName to a
 * blocked or blocking calling name via SynchronizationUtils, extend that name, and resolve it
 * against a separate parent; the class has no fields, so each result depends only on the
 * arguments.
 */
package com.sap.jvm.profiling.controller.impl.model.sync;

import com.sap.jvm.profiling.controller.ResourceController;
import com.sap.jvm.profiling.controller.impl.model.ResourceControllerUtils;
import com.sap.jvm.profiling.controller.model.sync.BlockedCalledMethodStatisticController;
import com.sap.jvm.profiling.controller.model.sync.BlockedCalledMethodTreeController;
import com.sap.jvm.profiling.controller.model.sync.BlockedCallingMethodStatisticByClassController;
import com.sap.jvm.profiling.controller.model.sync.BlockedCallingMethodStatisticByClassLoaderController;
import com.sap.jvm.profiling.controller.model.sync.BlockedCallingMethodStatisticByPackageController;
import com.sap.jvm.profiling.controller.model.sync.BlockedCallingMethodStatisticByPackageTreeController;
import com.sap.jvm.profiling.controller.model.sync.BlockedCallingMethodStatisticController;
import com.sap.jvm.profiling.controller.model.sync.BlockedCallingMethodTreeController;
import com.sap.jvm.profiling.controller.model.sync.BlockedCallingThreadAnnotationStatisticController;
import com.sap.jvm.profiling.controller.model.sync.BlockedCallingThreadIdStatisticController;
import com.sap.jvm.profiling.controller.model.sync.BlockedCallingThreadNameStatisticController;
import com.sap.jvm.profiling.controller.model.sync.BlockedEventStatisticController;
import com.sap.jvm.profiling.controller.model.sync.BlockedMonitorStatisticController;
import com.sap.jvm.profiling.controller.model.sync.BlockedReentrantLockStatisticController;
import com.sap.jvm.profiling.controller.model.sync.BlockingCalledMethodStatisticController;
import com.sap.jvm.profiling.controller.model.sync.BlockingCalledMethodTreeController;
import com.sap.jvm.profiling.controller.model.sync.BlockingCallingMethodStatisticByClassController;
import com.sap.jvm.profiling.controller.model.sync.BlockingCallingMethodStatisticByClassLoaderController;
import com.sap.jvm.profiling.controller.model.sync.BlockingCallingMethodStatisticByPackageController;
import com.sap.jvm.profiling.controller.model.sync.BlockingCallingMethodStatisticByPackageTreeController;
import com.sap.jvm.profiling.controller.model.sync.BlockingCallingMethodStatisticController;
import com.sap.jvm.profiling.controller.model.sync.BlockingCallingMethodTreeController;
import com.sap.jvm.profiling.controller.model.sync.BlockingCallingThreadAnnotationStatisticController;
import com.sap.jvm.profiling.controller.model.sync.BlockingCallingThreadIdStatisticController;
import com.sap.jvm.profiling.controller.model.sync.BlockingCallingThreadNameStatisticController;
import com.sap.jvm.profiling.controller.model.sync.BlockingEventStatisticController;
import com.sap.jvm.profiling.controller.model.sync.BlockingMonitorStatisticController;
import com.sap.jvm.profiling.controller.model.sync.BlockingReentrantLockStatisticController;
import com.sap.jvm.profiling.resource.ProgressReporter;
import com.sap.jvm.profiling.resource.ResourceName;
import com.sap.jvm.profiling.snapshot.filter.MethodFilter;

import java.io.IOException;

/**
 * This is an utility class for synchronization calling analysis.
 */
@SuppressWarnings("deprecation")
public final class CallingUtils {
  /**
   * Forwards both arguments to CalledUtils unchanged, so the calling side uses the same
   * inliner-filter handling as the called side; the returned controller and any IOException come
   * straight from CalledUtils.
   */
  public static ResourceController<?> addFilterInliner(ResourceName parent, MethodFilter[] methodFilter)
    throws IOException {
    return CalledUtils.addFilterInliner(parent, methodFilter);
  }

  /**
   * Pure delegation with the same parent; nothing is added to the name here, so the resource
   * CalledUtils resolves is exactly the one it would resolve if called directly.
   */
  public static ResourceController<?> removedInliners(ResourceName parent) throws IOException {
    return CalledUtils.removedInliners(parent);
  }

  /**
   * The filter array is handed on as is, with no copy or check here, so an empty or null array
   * gets whatever treatment CalledUtils gives it.
   */
  public static ResourceController<?> filterByMethod(ResourceName parent, MethodFilter[] methods)
    throws IOException {
    return CalledUtils.filterByMethod(parent, methods);
  }

  /**
   * Returned as produced by CalledUtils; no calling-name prefix is applied in this class, unlike
   * the thread getters further down that derive their name from baseName themselves.
   */
  public static BlockedCallingMethodTreeController getBlockedCallingMethodTree(ResourceName baseName,
    ResourceName parent) throws IOException {
    return CalledUtils.getBlockedCallingMethodTree(baseName, parent);
  }

  public static BlockedCallingMethodStatisticController getBlockedCallingMethodStatistic(
    ResourceName baseName, ResourceName parent) throws IOException {
    return CalledUtils.getBlockedCallingMethodStatistic(baseName, parent);
  }

  public static BlockingCallingMethodStatisticController getBlockingCallingMethodStatistic(
    ResourceName baseName, ResourceName parent) throws IOException {
    return CalledUtils.getBlockingCallingMethodStatistic(baseName, parent);
  }

  public static BlockingCallingMethodTreeController getBlockingCallingMethodTree(ResourceName baseName,
    ResourceName parent) throws IOException {
    return CalledUtils.getBlockingCallingMethodTree(baseName, parent);
  }

  public static BlockedCalledMethodStatisticController getBlockedCalledMethodStatistic(
    ResourceName baseName, ResourceName parent) throws IOException {
    return CalledUtils.getBlockedCalledMethodStatistic(baseName, parent);
  }

  public static BlockedCalledMethodTreeController getBlockedCalledMethodTree(ResourceName baseName,
    ResourceName parent) throws IOException {
    return CalledUtils.getBlockedCalledMethodTree(baseName, parent);
  }

  /**
   * The name is built from parent itself, not from a base name, and parent is also the resolution
   * context, so the controller sits directly below the resource it is asked on.
   */
  public static BlockedCallingMethodStatisticController asBlockedCallingMethodStatistic(
      ResourceName parent) throws IOException {
    // The creation element picks which controller kind the name denotes; using the wrong element
    // here would make the cast below fail.
    ResourceName name =
      parent.addElement(new Elements.CreateBlockedCallingMethodStatisticController());
    // The cast relies on the resolved controller being of the declared type; if
    // ResourceControllerUtils returns another kind, a ClassCastException is thrown at this point.
    return (BlockedCallingMethodStatisticController) ResourceControllerUtils.getResourceController(
      parent,
      name);
  }

  /**
   * Same pattern as asBlockedCallingMethodStatistic, differing only in the by-class creation
   * element appended to parent.
   */
  public static BlockedCallingMethodStatisticByClassController asBlockedCallingMethodStatisticByClass(
      ResourceName parent) throws IOException {
    ResourceName name =
      parent.addElement(new Elements.CreateBlockedCallingMethodStatisticByClassController());
    return (BlockedCallingMethodStatisticByClassController) ResourceControllerUtils
      .getResourceController(parent, name);
  }

  /**
   * Appends the by-class-loader creation element to parent and resolves it with parent as context;
   * the cast follows the same rule as above.
   */
  public static BlockedCallingMethodStatisticByClassLoaderController asBlockedCallingMethodStatisticByClassLoader(
      ResourceName parent) throws IOException {
    ResourceName name =
      parent.addElement(new Elements.CreateBlockedCallingMethodStatisticByClassLoaderController());
    return (BlockedCallingMethodStatisticByClassLoaderController) ResourceControllerUtils
      .getResourceController(parent, name);
  }

  /**
   * Appends the by-package creation element; the flat package view and the package tree below are
   * separate names, so each resolves to its own controller.
   */
  public static BlockedCallingMethodStatisticByPackageController asBlockedCallingMethodStatisticByPackage(
      ResourceName parent) throws IOException {
    ResourceName name =
      parent.addElement(new Elements.CreateBlockedCallingMethodStatisticByPackageController());
    return (BlockedCallingMethodStatisticByPackageController) ResourceControllerUtils
      .getResourceController(parent, name);
  }

  /**
   * Uses the package-tree creation element, distinct from the flat by-package one above, so the
   * two requests yield different resource names.
   */
  public static BlockedCallingMethodStatisticByPackageTreeController asBlockedCallingMethodStatisticByPackageTree(
      ResourceName parent) throws IOException {
    ResourceName name =
      parent.addElement(new Elements.CreateBlockedCallingMethodStatisticByPackageTreeController());
    return (BlockedCallingMethodStatisticByPackageTreeController) ResourceControllerUtils
      .getResourceController(parent, name);
  }

  /**
   * Monitor, reentrant lock and event statistics, blocked and blocking alike, are all forwarded to
   * CalledUtils with baseName and parent in the same order; none of them append an element in this
   * class.
   */
  public static BlockedMonitorStatisticController getBlockedMonitorStatistic(ResourceName baseName,
    ResourceName parent) throws IOException {
    return CalledUtils.getBlockedMonitorStatistic(baseName, parent);
  }

  public static BlockingMonitorStatisticController getBlockingMonitorStatistic(ResourceName baseName,
    ResourceName parent) throws IOException {
    return CalledUtils.getBlockingMonitorStatistic(baseName, parent);
  }

  public static BlockedReentrantLockStatisticController getBlockedReentrantLockStatistic(
    ResourceName baseName, ResourceName parent) throws IOException {
    return CalledUtils.getBlockedReentrantLockStatistic(baseName, parent);
  }

  public static BlockingReentrantLockStatisticController getBlockingReentrantLockStatistic(
    ResourceName baseName, ResourceName parent) throws IOException {
    return CalledUtils.getBlockingReentrantLockStatistic(baseName, parent);
  }

  public static BlockedEventStatisticController getBlockedEventStatistic(ResourceName baseName,
    ResourceName parent) throws IOException {
    return CalledUtils.getBlockedEventStatistic(baseName, parent);
  }

  public static BlockingEventStatisticController getBlockingEventStatistic(ResourceName baseName,
    ResourceName parent) throws IOException {
    return CalledUtils.getBlockingEventStatistic(baseName, parent);
  }

  /**
   * Blocking called-method statistic and tree are forwarded like their blocked counterparts; only
   * the CalledUtils method called differs.
   */
  public static BlockingCalledMethodStatisticController getBlockingCalledMethodStatistic(
    ResourceName baseName, ResourceName parent) throws IOException {
    return CalledUtils.getBlockingCalledMethodStatistic(baseName, parent);
  }

  public static BlockingCalledMethodTreeController getBlockingCalledMethodTree(ResourceName baseName,
    ResourceName parent) throws IOException {
    return CalledUtils.getBlockingCalledMethodTree(baseName, parent);
  }

  /**
   * Blocking counterpart of asBlockedCallingMethodStatistic: one blocking creation element is
   * appended to parent, and the name is resolved with parent as context.
   */
  public static BlockingCallingMethodStatisticController asBlockingCallingMethodStatistic(
      ResourceName parent) throws IOException {
    ResourceName name =
      parent.addElement(new Elements.CreateBlockingCallingMethodStatisticController());
    return (BlockingCallingMethodStatisticController) ResourceControllerUtils.getResourceController(
      parent,
      name);
  }

  /**
   * Appends the blocking by-class creation element to parent; the result is cast to the blocking
   * by-class controller type.
   */
  public static BlockingCallingMethodStatisticByClassController asBlockingCallingMethodStatisticByClass(
      ResourceName parent) throws IOException {
    ResourceName name =
      parent.addElement(new Elements.CreateBlockingCallingMethodStatisticByClassController());
    return (BlockingCallingMethodStatisticByClassController) ResourceControllerUtils
      .getResourceController(parent, name);
  }

  /**
   * Same pattern with the blocking by-class-loader creation element.
   */
  public static BlockingCallingMethodStatisticByClassLoaderController asBlockingCallingMethodStatisticByClassLoader(
      ResourceName parent) throws IOException {
    ResourceName name =
      parent.addElement(new Elements.CreateBlockingCallingMethodStatisticByClassLoaderController());
    return (BlockingCallingMethodStatisticByClassLoaderController) ResourceControllerUtils
      .getResourceController(parent, name);
  }

  /**
   * Same pattern with the blocking by-package creation element; its name is separate from the
   * blocking package tree below.
   */
  public static BlockingCallingMethodStatisticByPackageController asBlockingCallingMethodStatisticByPackage(
      ResourceName parent) throws IOException {
    ResourceName name =
      parent.addElement(new Elements.CreateBlockingCallingMethodStatisticByPackageController());
    return (BlockingCallingMethodStatisticByPackageController) ResourceControllerUtils
      .getResourceController(parent, name);
  }

  /**
   * Uses the blocking package-tree creation element, so it resolves a different name from the flat
   * blocking by-package method above.
   */
  public static BlockingCallingMethodStatisticByPackageTreeController asBlockingCallingMethodStatisticByPackageTree(
      ResourceName parent) throws IOException {
    ResourceName name =
      parent.addElement(new Elements.CreateBlockingCallingMethodStatisticByPackageTreeController());
    return (BlockingCallingMethodStatisticByPackageTreeController) ResourceControllerUtils
      .getResourceController(parent, name);
  }

  /**
   * Builds the name from baseName, not parent: SynchronizationUtils turns baseName into the
   * blocked calling name, one annotation element carrying slot is appended, and the result is
   * resolved with parent as context. Slot is passed on without a range check, so its valid values
   * are whatever the element and controller accept.
   */
  public static BlockedCallingThreadAnnotationStatisticController getBlockedCallingThreadAnnotationStatistic(
      ResourceName baseName, ResourceName parent, int slot) throws IOException {
    // The prefix must come from getBlockedCallingName; using getBlockingCallingName here would
    // place the annotation element under the blocking calling name instead.
    ResourceName tmpName = SynchronizationUtils.getBlockedCallingName(baseName);

    ResourceName name =
      tmpName.addElement(new Elements.CreateBlockedCallingThreadAnnotationStatisticController(slot));
    return (BlockedCallingThreadAnnotationStatisticController) ResourceControllerUtils
      .getResourceController(parent, name);
  }

  /**
   * Same derivation as the annotation getter but with the thread-id creation element and no slot;
   * baseName supplies the name and parent only the resolution context.
   */
  public static BlockedCallingThreadIdStatisticController getBlockedCallingThreadIdStatistic(
    ResourceName baseName, ResourceName parent) throws IOException {
    ResourceName tmpName = SynchronizationUtils.getBlockedCallingName(baseName);

    ResourceName name =
      tmpName.addElement(new Elements.CreateBlockedCallingThreadIdStatisticController());
    return (BlockedCallingThreadIdStatisticController) ResourceControllerUtils.getResourceController(
      parent,
      name);
  }

  /**
   * Thread-name variant of the blocked calling getters: blocked calling name from baseName, plus
   * the thread-name creation element, resolved against parent.
   */
  public static BlockedCallingThreadNameStatisticController getBlockedCallingThreadNameStatistic(
    ResourceName baseName, ResourceName parent) throws IOException {
    ResourceName tmpName = SynchronizationUtils.getBlockedCallingName(baseName);

    ResourceName name =
      tmpName.addElement(new Elements.CreateBlockedCallingThreadNameStatisticController());
    return (BlockedCallingThreadNameStatisticController) ResourceControllerUtils.getResourceController(
      parent,
      name);
  }

  /**
   * Blocking mirror of getBlockedCallingThreadAnnotationStatistic: the prefix comes from
   * getBlockingCallingName, and slot is forwarded into the creation element unchanged.
   */
  public static BlockingCallingThreadAnnotationStatisticController getBlockingCallingThreadAnnotationStatistic(
      ResourceName baseName, ResourceName parent, int slot) throws IOException {
    ResourceName tmpName = SynchronizationUtils.getBlockingCallingName(baseName);

    ResourceName name =
      tmpName.addElement(new Elements.CreateBlockingCallingThreadAnnotationStatisticController(slot));
    return (BlockingCallingThreadAnnotationStatisticController) ResourceControllerUtils
      .getResourceController(parent, name);
  }

  /**
   * Builds the blocking calling name from baseName, appends the thread-id creation element and
   * resolves against parent; the cast expects the blocking thread-id controller type.
   */
  public static BlockingCallingThreadIdStatisticController getBlockingCallingThreadIdStatistic(
    ResourceName baseName, ResourceName parent) throws IOException {
    ResourceName tmpName = SynchronizationUtils.getBlockingCallingName(baseName);

    ResourceName name =
      tmpName.addElement(new Elements.CreateBlockingCallingThreadIdStatisticController());
    return (BlockingCallingThreadIdStatisticController) ResourceControllerUtils.getResourceController(
      parent,
      name);
  }

  /**
   * Same as the blocking thread-id getter, with the thread-name creation element instead.
   */
  public static BlockingCallingThreadNameStatisticController getBlockingCallingThreadNameStatistic(
    ResourceName baseName, ResourceName parent) throws IOException {
    ResourceName tmpName = SynchronizationUtils.getBlockingCallingName(baseName);

    ResourceName name =
      tmpName.addElement(new Elements.CreateBlockingCallingThreadNameStatisticController());
    return (BlockingCallingThreadNameStatisticController) ResourceControllerUtils
      .getResourceController(parent, name);
  }

  /**
   * Argument order is parent first, then baseName, the reverse of the getters in this class; both
   * go to CalledUtils in this same order together with name and progressReporter.
   */
  public static void createSnapshot(ResourceName parent, ResourceName baseName, String name,
    ProgressReporter progressReporter) throws IOException {
    CalledUtils.createSnapshot(parent, baseName, name, progressReporter);
  }

  /**
   * Uses the same thread-id creation element as getBlockedCallingThreadIdStatistic but skips the
   * SynchronizationUtils prefix. Given parent P, the name is P plus the element; the getter with
   * baseName B instead uses the blocked calling name of B plus the element, resolved against its
   * own parent argument.
   */
  public static BlockedCallingThreadIdStatisticController asBlockedCallingThreadIdStatistic(
      ResourceName parent) throws IOException {
    ResourceName name =
      parent.addElement(new Elements.CreateBlockedCallingThreadIdStatisticController());
    return (BlockedCallingThreadIdStatisticController) ResourceControllerUtils.getResourceController(
      parent,
      name);
  }

  /**
   * Blocking thread-id element appended straight to parent, with no blocking calling-name prefix;
   * parent is also the resolution context.
   */
  public static BlockingCallingThreadIdStatisticController asBlockingCallingThreadIdStatistic(
      ResourceName parent) throws IOException {
    ResourceName name =
      parent.addElement(new Elements.CreateBlockingCallingThreadIdStatisticController());
    return (BlockingCallingThreadIdStatisticController) ResourceControllerUtils.getResourceController(
      parent,
      name);
  }

  /**
   * Blocked thread-name element appended straight to parent, unlike
   * getBlockedCallingThreadNameStatistic, which prefixes the blocked calling name derived from
   * baseName.
   */
  public static BlockedCallingThreadNameStatisticController asBlockedCallingThreadNameStatistic(
      ResourceName parent) throws IOException {
    ResourceName name =
      parent.addElement(new Elements.CreateBlockedCallingThreadNameStatisticController());
    return (BlockedCallingThreadNameStatisticController) ResourceControllerUtils.getResourceController(
      parent,
      name);
  }

  /**
   * Blocking thread-name element on parent directly; the cast throws ClassCastException if the
   * resolved controller is of another type.
   */
  public static BlockingCallingThreadNameStatisticController asBlockingCallingThreadNameStatistic(
      ResourceName parent) throws IOException {
    ResourceName name =
      parent.addElement(new Elements.CreateBlockingCallingThreadNameStatisticController());
    return (BlockingCallingThreadNameStatisticController) ResourceControllerUtils.getResourceController(
      parent,
      name);
  }

}
