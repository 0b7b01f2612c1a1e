/*
 * Static helpers that derive a new resource name from an allocation-trace resource name and fetch
 * the controller for it through ResourceControllerUtils. Each helper appends to the given name
 * either a data transform (inlining, removing inliners, filtering by allocated class or by method)
 * followed by the name's own last element, or a Create…Controller element that picks a statistic
 * or tree view, and then casts the result to the matching controller interface. The as… helpers
 * pass the input name as the first lookup argument, and the get… helpers pass a separate parent
 * name. createSnapshot instead hands the parent, with inliners removed, to the session's snapshot
 * manager.
 */
package com.sap.jvm.profiling.controller.impl.model.allocationtrace;

import com.sap.jvm.profiling.controller.ResourceController;
import com.sap.jvm.profiling.controller.impl.model.ResourceControllerUtils;
import com.sap.jvm.profiling.controller.impl.model.allocationtrace.elements.CreateArrayLengthStatisticController;
import com.sap.jvm.profiling.controller.impl.model.allocationtrace.elements.CreateCalledArrayLengthStatisticController;
import com.sap.jvm.profiling.controller.impl.model.allocationtrace.elements.CreateCalledClassStatisticController;
import com.sap.jvm.profiling.controller.impl.model.allocationtrace.elements.CreateCalledFilterStatisticController;
import com.sap.jvm.profiling.controller.impl.model.allocationtrace.elements.CreateCalledFilterTreeController;
import com.sap.jvm.profiling.controller.impl.model.allocationtrace.elements.CreateCalledMethodStatisticByClassController;
import com.sap.jvm.profiling.controller.impl.model.allocationtrace.elements.CreateCalledMethodStatisticByClassLoaderController;
import com.sap.jvm.profiling.controller.impl.model.allocationtrace.elements.CreateCalledMethodStatisticByPackageController;
import com.sap.jvm.profiling.controller.impl.model.allocationtrace.elements.CreateCalledMethodStatisticByPackageTreeController;
import com.sap.jvm.profiling.controller.impl.model.allocationtrace.elements.CreateCalledMethodStatisticController;
import com.sap.jvm.profiling.controller.impl.model.allocationtrace.elements.CreateCalledMethodTreeController;
import com.sap.jvm.profiling.controller.impl.model.allocationtrace.elements.CreateCalledThreadAnnotationStatisticController;
import com.sap.jvm.profiling.controller.impl.model.allocationtrace.elements.CreateCalledThreadIdStatisticController;
import com.sap.jvm.profiling.controller.impl.model.allocationtrace.elements.CreateCalledThreadNameStatisticController;
import com.sap.jvm.profiling.controller.impl.model.allocationtrace.elements.CreateCallingMethodStatisticController;
import com.sap.jvm.profiling.controller.impl.model.allocationtrace.elements.CreateCallingMethodTreeController;
import com.sap.jvm.profiling.controller.impl.model.allocationtrace.elements.CreateClassStatisticController;
import com.sap.jvm.profiling.controller.impl.model.allocationtrace.elements.CreateMethodInvocationStatisticController;
import com.sap.jvm.profiling.controller.impl.model.allocationtrace.elements.CreateMethodParameterStatisticController;
import com.sap.jvm.profiling.controller.impl.model.allocationtrace.elements.CreateParameterValuesStatisticController;
import com.sap.jvm.profiling.controller.impl.model.allocationtrace.elements.CreateThreadAnnotationStatisticController;
import com.sap.jvm.profiling.controller.impl.model.allocationtrace.elements.CreateThreadIdStatisticController;
import com.sap.jvm.profiling.controller.impl.model.allocationtrace.elements.CreateThreadNameStatisticController;
import com.sap.jvm.profiling.controller.model.allocationtrace.ArrayLengthStatisticController;
import com.sap.jvm.profiling.controller.model.allocationtrace.CalledArrayLengthStatisticController;
import com.sap.jvm.profiling.controller.model.allocationtrace.CalledClassStatisticController;
import com.sap.jvm.profiling.controller.model.allocationtrace.CalledFilterStatisticController;
import com.sap.jvm.profiling.controller.model.allocationtrace.CalledFilterTreeController;
import com.sap.jvm.profiling.controller.model.allocationtrace.CalledMethodStatisticByClassController;
import com.sap.jvm.profiling.controller.model.allocationtrace.CalledMethodStatisticByClassLoaderController;
import com.sap.jvm.profiling.controller.model.allocationtrace.CalledMethodStatisticByPackageController;
import com.sap.jvm.profiling.controller.model.allocationtrace.CalledMethodStatisticByPackageTreeController;
import com.sap.jvm.profiling.controller.model.allocationtrace.CalledMethodStatisticController;
import com.sap.jvm.profiling.controller.model.allocationtrace.CalledMethodTreeController;
import com.sap.jvm.profiling.controller.model.allocationtrace.CalledThreadAnnotationStatisticController;
import com.sap.jvm.profiling.controller.model.allocationtrace.CalledThreadIdStatisticController;
import com.sap.jvm.profiling.controller.model.allocationtrace.CalledThreadNameStatisticController;
import com.sap.jvm.profiling.controller.model.allocationtrace.CallingMethodStatisticController;
import com.sap.jvm.profiling.controller.model.allocationtrace.CallingMethodTreeController;
import com.sap.jvm.profiling.controller.model.allocationtrace.ClassStatisticController;
import com.sap.jvm.profiling.controller.model.allocationtrace.MethodInvocationStatisticController;
import com.sap.jvm.profiling.controller.model.allocationtrace.MethodParameterStatisticController;
import com.sap.jvm.profiling.controller.model.allocationtrace.ParameterValuesStatisticController;
import com.sap.jvm.profiling.controller.model.allocationtrace.ThreadAnnotationStatisticController;
import com.sap.jvm.profiling.controller.model.allocationtrace.ThreadIdStatisticController;
import com.sap.jvm.profiling.controller.model.allocationtrace.ThreadNameStatisticController;
import com.sap.jvm.profiling.resource.ProgressReporter;
import com.sap.jvm.profiling.resource.ResourceName;
import com.sap.jvm.profiling.snapshot.SnapshotResourceManager;
import com.sap.jvm.profiling.snapshot.SnapshotResourceManagerFactory;
import com.sap.jvm.profiling.snapshot.allocationtrace.elements.FilterAllocatedObjectByFilter;
import com.sap.jvm.profiling.snapshot.elements.FilterMethodsByFilter;
import com.sap.jvm.profiling.snapshot.elements.InlineByFilter;
import com.sap.jvm.profiling.snapshot.elements.RemoveInliners;
import com.sap.jvm.profiling.snapshot.filter.ClassFilter;
import com.sap.jvm.profiling.snapshot.filter.MethodFilter;

import java.io.IOException;

/**
 * Holds no fields, and each method builds its result only from its arguments, so the helpers can
 * be called in any order.
 */
public final class CalledUtils {
  /**
   * Inserts an InlineByFilter for the given method filters in front of the view that n ends with.
   * If n ends in view V, the new name is n, InlineByFilter, V, so the same view is rebuilt over
   * the inlined data. The lookup gets n as its first argument, and an IOException from it
   * propagates to the caller.
   */
  public static ResourceController addFilterInliner(ResourceName n, MethodFilter[] filter) throws IOException {
    ResourceName atn = n.addElement(new InlineByFilter(filter));
    // Re-appending n's last element puts the original view on top of the transform. Without it the
    // name would end at the inliner element rather than at the view n ended with.
    atn = atn.addElement(n.getLastElement());
    return ResourceControllerUtils.getResourceController(n, atn);
  }

  /**
   * Follows the same pattern as addFilterInliner but uses RemoveInliners, which takes no filter
   * argument. For example, n ending in V becomes n, RemoveInliners, V.
   */
  public static ResourceController removedInliners(ResourceName n) throws IOException {
    ResourceName atn = n.addElement(new RemoveInliners());
    atn = atn.addElement(n.getLastElement());
    return ResourceControllerUtils.getResourceController(n, atn);
  }

  /**
   * Appends the called-method statistic element to n and casts whatever controller the lookup
   * returns. A controller of another type makes the cast throw ClassCastException.
   * getCalledMethodStatistic appends the same element but looks it up against a separate parent
   * instead of n.
   */
  public static CalledMethodStatisticController asCalledMethodStatistic(ResourceName n) throws IOException {
    ResourceName atn = n.addElement(new CreateCalledMethodStatisticController());
    return (CalledMethodStatisticController) ResourceControllerUtils.getResourceController(n, atn);
  }

  /**
   * Builds n plus the by-class view element, with n as the lookup's first argument. The returned
   * controller must implement CalledMethodStatisticByClassController or the cast fails.
   */
  public static CalledMethodStatisticByClassController asCalledMethodStatisticByClass(ResourceName n) throws IOException {
    ResourceName atn = n.addElement(new CreateCalledMethodStatisticByClassController());
    return (CalledMethodStatisticByClassController) ResourceControllerUtils.getResourceController(n, atn);
  }

  /**
   * Same scheme as the by-class helper, using the by-class-loader element and its controller type.
   */
  public static CalledMethodStatisticByClassLoaderController asCalledMethodStatisticByClassLoader(ResourceName n) throws IOException {
    ResourceName atn = n.addElement(new CreateCalledMethodStatisticByClassLoaderController());
    return (CalledMethodStatisticByClassLoaderController) ResourceControllerUtils.getResourceController(n, atn);
  }

  /**
   * Same scheme, using the by-package element; the package-tree variant below uses a separate
   * element and controller type.
   */
  public static CalledMethodStatisticByPackageController asCalledMethodStatisticByPackage(ResourceName n) throws IOException {
    ResourceName atn = n.addElement(new CreateCalledMethodStatisticByPackageController());
    return (CalledMethodStatisticByPackageController) ResourceControllerUtils.getResourceController(n, atn);
  }

  /**
   * Builds n plus the package-tree element and casts the result to the package-tree controller.
   */
  public static CalledMethodStatisticByPackageTreeController asCalledMethodStatisticByPackageTree(ResourceName n) throws IOException {
    ResourceName atn = n.addElement(new CreateCalledMethodStatisticByPackageTreeController());
    return (CalledMethodStatisticByPackageTreeController) ResourceControllerUtils.getResourceController(n, atn);
  }

  /**
   * Appends the same CreateThreadIdStatisticController as getThreadIdStatistic. The two differ
   * only in whether n or a separate parent is passed to the lookup.
   */
  public static ThreadIdStatisticController asThreadIdStatistic(ResourceName n) throws IOException {
    ResourceName atn = n.addElement(new CreateThreadIdStatisticController());
    return (ThreadIdStatisticController) ResourceControllerUtils.getResourceController(n, atn);
  }

  /**
   * Called-side counterpart of asThreadIdStatistic, with its own element and controller type.
   */
  public static CalledThreadIdStatisticController asCalledThreadIdStatistic(ResourceName n) throws IOException {
    ResourceName atn = n.addElement(new CreateCalledThreadIdStatisticController());
    return (CalledThreadIdStatisticController) ResourceControllerUtils.getResourceController(n, atn);
  }

  /**
   * Builds n plus the thread-name statistic element and looks it up against n itself.
   */
  public static ThreadNameStatisticController asThreadNameStatistic(ResourceName n) throws IOException {
    ResourceName atn = n.addElement(new CreateThreadNameStatisticController());
    return (ThreadNameStatisticController) ResourceControllerUtils.getResourceController(n, atn);
  }

  /**
   * Called-side counterpart of asThreadNameStatistic.
   */
  public static CalledThreadNameStatisticController asCalledThreadNameStatistic(ResourceName n) throws IOException {
    ResourceName atn = n.addElement(new CreateCalledThreadNameStatisticController());
    return (CalledThreadNameStatisticController) ResourceControllerUtils.getResourceController(n, atn);
  }

  /**
   * Restricts the data to objects whose allocated class matches the given class filters, then
   * re-appends n's last element so the same view is rebuilt over the filtered data. For example, n
   * ending in V becomes n, FilterAllocatedObjectByFilter, V.
   */
  public static ResourceController filterByAllocatedClass(ResourceName n, ClassFilter[] filter) throws IOException {
    ResourceName atn = n.addElement(new FilterAllocatedObjectByFilter(filter));
    atn = atn.addElement(n.getLastElement());
    return ResourceControllerUtils.getResourceController(n, atn);
  }

  /**
   * Method-filter counterpart of filterByAllocatedClass, inserting FilterMethodsByFilter before
   * n's last element.
   */
  public static ResourceController filterByMethod(ResourceName n, MethodFilter[] filter) throws IOException {
    ResourceName atn = n.addElement(new FilterMethodsByFilter(filter));
    atn = atn.addElement(n.getLastElement());
    return ResourceControllerUtils.getResourceController(n, atn);
  }

  /**
   * The get… helpers build the name from n but pass parent as the first lookup argument, so the
   * derived name and the name it is looked up against can differ. The cast throws
   * ClassCastException if the lookup yields another controller type.
   */
  public static ArrayLengthStatisticController getArrayLengthStatistic(ResourceName n, ResourceName parent) throws IOException {
    ResourceName atn = n.addElement(new CreateArrayLengthStatisticController());
    return (ArrayLengthStatisticController) ResourceControllerUtils.getResourceController(parent, atn);
  }

  /**
   * Called-side counterpart of getArrayLengthStatistic, with n extended and parent used for the
   * lookup.
   */
  public static CalledArrayLengthStatisticController getCalledArrayLengthStatistic(ResourceName n, ResourceName parent) throws IOException {
    ResourceName atn = n.addElement(new CreateCalledArrayLengthStatisticController());
    return (CalledArrayLengthStatisticController) ResourceControllerUtils.getResourceController(parent, atn);
  }

  /**
   * Appends the class statistic element to n and looks it up against parent.
   */
  public static ClassStatisticController getClassStatistic(ResourceName n, ResourceName parent) throws IOException {
    ResourceName atn = n.addElement(new CreateClassStatisticController());
    return (ClassStatisticController) ResourceControllerUtils.getResourceController(parent, atn);
  }

  /**
   * Called-side class statistic, built the same way as getClassStatistic.
   */
  public static CalledClassStatisticController getCalledClassStatistic(ResourceName n, ResourceName parent) throws IOException {
    ResourceName atn = n.addElement(new CreateCalledClassStatisticController());
    return (CalledClassStatisticController) ResourceControllerUtils.getResourceController(parent, atn);
  }

  /**
   * The method filters go to the element's constructor as passed, so they become part of the
   * derived name. Two calls that differ only in their filters yield different names.
   */
  public static CalledFilterStatisticController getCalledFilterStatistic(ResourceName n, ResourceName parent, MethodFilter[] filter) throws IOException {
    ResourceName atn = n.addElement(new CreateCalledFilterStatisticController(filter));
    return (CalledFilterStatisticController) ResourceControllerUtils.getResourceController(parent, atn);
  }

  /**
   * Tree counterpart of getCalledFilterStatistic, also carrying the given method filters in the
   * appended element.
   */
  public static CalledFilterTreeController getCalledFilterTree(ResourceName n, ResourceName parent, MethodFilter[] filter) throws IOException {
    ResourceName atn = n.addElement(new CreateCalledFilterTreeController(filter));
    return (CalledFilterTreeController) ResourceControllerUtils.getResourceController(parent, atn);
  }

  /**
   * Appends the same element as asCalledMethodStatistic but looks it up against parent rather than
   * n.
   */
  public static CalledMethodStatisticController getCalledMethodStatistic(ResourceName n, ResourceName parent) throws IOException {
    ResourceName atn = n.addElement(new CreateCalledMethodStatisticController());
    return (CalledMethodStatisticController) ResourceControllerUtils.getResourceController(parent, atn);
  }

  /**
   * Appends the called-method tree element to n and casts the parent-based lookup result.
   */
  public static CalledMethodTreeController getCalledMethodTree(ResourceName n, ResourceName parent) throws IOException {
    ResourceName atn = n.addElement(new CreateCalledMethodTreeController());
    return (CalledMethodTreeController) ResourceControllerUtils.getResourceController(parent, atn);
  }

  /**
   * The slot is handed to the element unchanged, and no range check is made here.
   */
  public static ThreadAnnotationStatisticController getThreadAnnotationStatistic(ResourceName n, ResourceName parent, int slot) throws IOException {
    ResourceName atn = n.addElement(new CreateThreadAnnotationStatisticController(slot));
    return (ThreadAnnotationStatisticController) ResourceControllerUtils.getResourceController(parent, atn);
  }

  /**
   * Called-side counterpart of getThreadAnnotationStatistic, passing the slot through the same
   * way.
   */
  public static CalledThreadAnnotationStatisticController getCalledThreadAnnotationStatistic(ResourceName n, ResourceName parent, int slot) throws IOException {
    ResourceName atn = n.addElement(new CreateCalledThreadAnnotationStatisticController(slot));
    return (CalledThreadAnnotationStatisticController) ResourceControllerUtils.getResourceController(parent, atn);
  }

  /**
   * Parent-based variant of asThreadIdStatistic, using the same element.
   */
  public static ThreadIdStatisticController getThreadIdStatistic(ResourceName n, ResourceName parent) throws IOException {
    ResourceName atn = n.addElement(new CreateThreadIdStatisticController());
    return (ThreadIdStatisticController) ResourceControllerUtils.getResourceController(parent, atn);
  }

  /**
   * Parent-based variant of asCalledThreadIdStatistic.
   */
  public static CalledThreadIdStatisticController getCalledThreadIdStatistic(ResourceName n, ResourceName parent) throws IOException {
    ResourceName atn = n.addElement(new CreateCalledThreadIdStatisticController());
    return (CalledThreadIdStatisticController) ResourceControllerUtils.getResourceController(parent, atn);
  }

  /**
   * Parent-based variant of asThreadNameStatistic.
   */
  public static ThreadNameStatisticController getThreadNameStatistic(ResourceName n, ResourceName parent) throws IOException {
    ResourceName atn = n.addElement(new CreateThreadNameStatisticController());
    return (ThreadNameStatisticController) ResourceControllerUtils.getResourceController(parent, atn);
  }

  /**
   * Parent-based variant of asCalledThreadNameStatistic.
   */
  public static CalledThreadNameStatisticController getCalledThreadNameStatistic(ResourceName n, ResourceName parent) throws IOException {
    ResourceName atn = n.addElement(new CreateCalledThreadNameStatisticController());
    return (CalledThreadNameStatisticController) ResourceControllerUtils.getResourceController(parent, atn);
  }

  /**
   * Appends the method-parameter statistic element to n and looks it up against parent.
   */
  public static MethodParameterStatisticController getMethodParameterStatistic(ResourceName n, ResourceName parent) throws IOException {
    ResourceName atn = n.addElement(new CreateMethodParameterStatisticController());
    return (MethodParameterStatisticController) ResourceControllerUtils.getResourceController(parent, atn);
  }

  /**
   * Appends the parameter-values statistic element, built the same way as the other get… helpers.
   */
  public static ParameterValuesStatisticController getParameterValuesStatistic(ResourceName n, ResourceName parent) throws IOException {
    ResourceName atn = n.addElement(new CreateParameterValuesStatisticController());
    return (ParameterValuesStatisticController) ResourceControllerUtils.getResourceController(parent, atn);
  }

  /**
   * Appends the method-invocation statistic element and casts the parent-based lookup result.
   */
  public static MethodInvocationStatisticController getMethodInvocationStatistic(ResourceName n, ResourceName parent) throws IOException {
    ResourceName atn = n.addElement(new CreateMethodInvocationStatisticController());
    return (MethodInvocationStatisticController) ResourceControllerUtils.getResourceController(parent, atn);
  }

  /**
   * Calling-side method statistic, built from n and looked up against parent.
   */
  public static CallingMethodStatisticController getCallingMethodStatistic(ResourceName n, ResourceName parent) throws IOException {
    ResourceName atn = n.addElement(new CreateCallingMethodStatisticController());
    return (CallingMethodStatisticController) ResourceControllerUtils.getResourceController(parent, atn);
  }

  /**
   * Calling-side method tree, the tree counterpart of getCallingMethodStatistic.
   */
  public static CallingMethodTreeController getCallingMethodTree(ResourceName n, ResourceName parent) throws IOException {
    ResourceName atn = n.addElement(new CreateCallingMethodTreeController());
    return (CallingMethodTreeController) ResourceControllerUtils.getResourceController(parent, atn);
  }
  
  /**
   * Fetches the snapshot manager for parent's session and asks it to create an allocation snapshot
   * into out. The string flag and the progress reporter are forwarded unchanged, and the method
   * returns nothing, so the snapshot is identified only by out.
   */
  public static void createSnapshot(ResourceName out, ResourceName parent, String showCallgraphFromAllocation, ProgressReporter progressReporter) throws IOException {
    SnapshotResourceManager manager = SnapshotResourceManagerFactory.get(parent.getSession());
    // The source passed on is parent with RemoveInliners appended, not parent as it stands.
    manager.createAllocationSnapshot(showCallgraphFromAllocation, parent.addElement(new RemoveInliners()), out, progressReporter);
  } 
}
