package com.sap.jvm.profiling.controller.impl.model.io;

import com.sap.jvm.profiling.controller.ResourceController;
import com.sap.jvm.profiling.controller.impl.model.ResourceControllerUtils;
import com.sap.jvm.profiling.controller.model.io.CalledMethodStatisticController;
import com.sap.jvm.profiling.controller.model.io.CalledMethodTreeController;
import com.sap.jvm.profiling.controller.model.io.CallingDetailedFileStatisticController;
import com.sap.jvm.profiling.controller.model.io.CallingFileStatisticController;
import com.sap.jvm.profiling.controller.model.io.CallingMethodStatisticByClassController;
import com.sap.jvm.profiling.controller.model.io.CallingMethodStatisticByClassLoaderController;
import com.sap.jvm.profiling.controller.model.io.CallingMethodStatisticByPackageController;
import com.sap.jvm.profiling.controller.model.io.CallingMethodStatisticByPackageTreeController;
import com.sap.jvm.profiling.controller.model.io.CallingMethodStatisticController;
import com.sap.jvm.profiling.controller.model.io.CallingMethodTreeController;
import com.sap.jvm.profiling.controller.model.io.CallingOpenFileStatisticController;
import com.sap.jvm.profiling.controller.model.io.CallingThreadAnnotationStatisticController;
import com.sap.jvm.profiling.controller.model.io.CallingThreadIdStatisticController;
import com.sap.jvm.profiling.controller.model.io.CallingThreadNameStatisticController;
import com.sap.jvm.profiling.resource.ProgressReporter;
import com.sap.jvm.profiling.resource.ResourceName;
import com.sap.jvm.profiling.snapshot.elements.InlineByPredefinedFilter;
import com.sap.jvm.profiling.snapshot.elements.RemovePredefinedInliners;
import com.sap.jvm.profiling.snapshot.elements.UndoLastStackExtractorStep;
import com.sap.jvm.profiling.snapshot.elements.UseNonFilteredAsCallingRoots;
import com.sap.jvm.profiling.snapshot.filter.MethodFilter;
import com.sap.jvm.profiling.snapshot.resource.InlineFilterExtractor;
import com.sap.jvm.profiling.snapshot.rootfinder.CallingRootFinderElement;

import java.io.IOException;

/**
 * <p>
 * Utility class providing useful methods for file I/O calling context tree profiling model implementations.
 */
public final class CallingUtils {

  /**
   * <p>
   * Delegates to {@link CalledUtils#addFilterInliner(ResourceName, MethodFilter[])}
   */
  public static ResourceController addFilterInliner(ResourceName parent, MethodFilter[] methodFilters) throws IOException {
    // There is no calling-specific behaviour here; filter inlining is the same as for called
    // models.
    return CalledUtils.addFilterInliner(parent, methodFilters);
  }

  /**
   * <p>
   * Delegates to {@link CalledUtils#removedInliners(ResourceName)}.
   */
  public static ResourceController removedInliners(ResourceName parent) throws IOException {
    return CalledUtils.removedInliners(parent);
  }

  /**
   * <p>
   * Adds a JDK I/O inliner to a snapshot resource name. The receiving resource controller is returned.
   *
   * @param parent the resource which represents the snapshot
   * @throws IOException
   * @throws NullPointerException if one of the input parameters is <code>null</code>
   */
  public static ResourceController addJdkIoInliner(ResourceName parent) throws IOException {
    // The inline filter goes right after parent, then the optional root finder, then parent's last
    // element again. The new name therefore ends with the same element type as parent, with JDK
    // I/O inlining placed ahead of it. The same filter instance feeds both the inliner and the
    // root finder, so the calling roots are exactly the methods that filter leaves un-inlined.
    final InlineByPredefinedFilter jdkIoInlineFilter = new InlineByPredefinedFilter(
        InlineByPredefinedFilter.PredefinedFilter.JDK_IO_CLASSES, parent.getSession());
    ResourceName resource = parent.addElement(jdkIoInlineFilter);

    // Only a calling method tree needs calling roots. For any other statistic the root finder is
    // left out and the name is just parent, inliner and last element.
    final boolean useNonFilteredAsCallingMethodsRoots = parent
        .endsWithType(new Elements.CreateCallingMethodTreeController());
    if (useNonFilteredAsCallingMethodsRoots) {
      resource = resource.addElement(new UseNonFilteredAsCallingRoots(jdkIoInlineFilter.getFilter()));
    }

    resource = resource.addElement(parent.getLastElement());
    return ResourceControllerUtils.getResourceController(parent, resource);
  }

  /**
   * <p>
   * Removes the predefined inlining from a snapshot resource name. The receiving resource controller is returned.
   *
   * @param parent the resource which represents the snapshot
   * @throws NullPointerException if one of the input parameters is <code>null</code>.
   */
  public static ResourceController removeJdkIoInlining(ResourceName parent) throws IOException {
    // This is the counterpart of addJdkIoInliner. RemovePredefinedInliners comes first, then the
    // optional undo step, then parent's last element again, so the result ends like parent.
    ResourceName resource = parent.addElement(new RemovePredefinedInliners());

    // UndoLastStackExtractorStep is added only when parent ends with a calling method tree. That
    // is the same condition under which addJdkIoInliner inserts UseNonFilteredAsCallingRoots, so
    // other statistics get no undo step.
    final boolean removeLastRootFinderElement = parent.endsWithType(new Elements.CreateCallingMethodTreeController());
    if (removeLastRootFinderElement) {
      resource = resource.addElement(new UndoLastStackExtractorStep());
    }

    resource = resource.addElement(parent.getLastElement());
    return ResourceControllerUtils.getResourceController(parent, resource);
  }

  /**
   * <p>
   * Returns the root finder element for a snapshot resource name. In case of predefined filter based inlining the
   * methods not matched by the inline filter become the roots of the calling tree. Otherwise, <code>null</code> is
   * returned.
   *
   * @param baseName the resource which represents the snapshot.
   */
  public static CallingRootFinderElement getRootFinder(ResourceName baseName) {
    // This returns null when baseName carries no predefined inline filter. Callers such as
    // getCallingMethodTree pass the result to addNonNullElement, so an absent filter simply adds
    // no element.
    MethodFilter jdkIoClassPredicate = InlineFilterExtractor.getPredefinedInlineFilter(baseName);
    return jdkIoClassPredicate == null ? null : new UseNonFilteredAsCallingRoots(jdkIoClassPredicate);
  }

  /**
   * <p>
   * Adds a method based statistic element to the snapshot resource name. The receiving
   * {@link CallingMethodStatisticController} is returned.
   *
   * @param parent the resource which represents the snapshot
   * @throws IOException
   * @throws NullPointerException if one of the input parameters is <code>null</code>.
   */
  public static CallingMethodStatisticController asCallingMethodStatistic(ResourceName parent) throws IOException {
    // The as* methods extend parent itself and resolve against it. The get* methods below extend
    // baseName and resolve against a separate snapshot name.
    final ResourceName resource = parent.addElement(new Elements.CreateCallingMethodStatisticController());

    // The cast throws ClassCastException if the controller resolved for this name is not a
    // CallingMethodStatisticController.
    return (CallingMethodStatisticController) ResourceControllerUtils.getResourceController(parent, resource);
  }

  /**
   * <p>
   * Adds a class based statistic to the snapshot resource name. The receiving
   * {@link CallingMethodStatisticByClassController} is returned.
   *
   * @param parent the resource which represents the snapshot
   * @throws IOException
   * @throws NullPointerException if one of the input parameters is <code>null</code>.
   */
  public static CallingMethodStatisticByClassController asCallingMethodStatisticByClass(ResourceName parent) throws IOException {
    final ResourceName resource = parent.addElement(new Elements.CreateCallingMethodStatisticByClassController());

    return (CallingMethodStatisticByClassController) ResourceControllerUtils.getResourceController(parent, resource);
  }

  /**
   * <p>
   * Adds a class loader based statistic to the snapshot resource name. The receiving
   * {@link CallingMethodStatisticByClassLoaderController} is returned.
   *
   * @param parent the resource which represents the snapshot
   * @throws IOException
   * @throws NullPointerException if one of the input parameters is <code>null</code>.
   */
  public static CallingMethodStatisticByClassLoaderController asCallingMethodStatisticByClassLoader(ResourceName parent)
      throws IOException {
    final ResourceName resource = parent.addElement(new Elements.CreateCallingMethodStatisticByClassLoaderController());

    return (CallingMethodStatisticByClassLoaderController) ResourceControllerUtils.getResourceController(parent,
        resource);
  }

  /**
   * <p>
   * Adds a package based statistic to the snapshot resource name. The receiving
   * {@link CallingMethodStatisticByPackageController} is returned.
   *
   * @param parent the resource which represents the snapshot
   * @throws IOException
   * @throws NullPointerException if one of the input parameters is <code>null</code>.
   */
  public static CallingMethodStatisticByPackageController asCallingMethodStatisticByPackage(ResourceName parent)
      throws IOException {
    final ResourceName resource = parent.addElement(new Elements.CreateCallingMethodStatisticByPackageController());

    return (CallingMethodStatisticByPackageController) ResourceControllerUtils.getResourceController(parent, resource);
  }

  /**
   * <p>
   * Adds a package tree statistic to the snapshot resource name. The receiving
   * {@link CallingMethodStatisticByPackageTreeController} is returned.
   *
   * @param parent the resource which represents the snapshot
   * @throws NullPointerException if one of the input parameters is <code>null</code>.
   */
  public static CallingMethodStatisticByPackageTreeController asCallingMethodStatisticByPackageTree(ResourceName parent)
      throws IOException {
    final ResourceName resource = parent.addElement(new Elements.CreateCallingMethodStatisticByPackageTreeController());

    return (CallingMethodStatisticByPackageTreeController) ResourceControllerUtils.getResourceController(parent,
        resource);
  }

  /**
   * <p>
   * Returns the resource controller for a {@link CallingThreadAnnotationStatisticController}.
   *
   * @param baseName the base resource
   * @param parent the snapshot resource
   * @param slot the thread annotation slot
   */
  public static CallingThreadAnnotationStatisticController getThreadAnnotationStatistic(ResourceName baseName,
      ResourceName parent, int slot) throws IOException {
    // The name is built on baseName but resolved against parent. The two may differ, and the
    // controller is looked up for the name derived from baseName, not from parent.
    final ResourceName name = baseName.addElement(new Elements.CreateCallingThreadAnnotationStatisticController(slot));
    return (CallingThreadAnnotationStatisticController) ResourceControllerUtils.getResourceController(parent, name);
  }

  /**
   * <p>
   * Returns the resource controller for a {@link CallingThreadNameStatisticController}.
   *
   * @param parent the resource which represents the snapshot
   */
  public static CallingThreadNameStatisticController asThreadNameStatistic(ResourceName parent) throws IOException {
    final ResourceName resource = parent.addElement(new Elements.CreateCallingThreadNameStatisticController());
    return (CallingThreadNameStatisticController) ResourceControllerUtils.getResourceController(parent, resource);
  }

  /**
   * <p>
   * Returns the resource controller for a {@link CallingThreadIdStatisticController}.
   *
   * @param parent the resource which represents the snapshot
   */
  public static CallingThreadIdStatisticController asThreadIdStatistic(ResourceName parent) throws IOException {
    final ResourceName resource = parent.addElement(new Elements.CreateCallingThreadIdStatisticController());
    return (CallingThreadIdStatisticController) ResourceControllerUtils.getResourceController(parent, resource);
  }

  /**
   * <p>
   * Adds a filter element to the snapshot resource name. The resource controller representing the snapshot is
   * returned.
   *
   * @param parent the resource which represents the snapshot
   * @throws NullPointerException if one of the input parameters is <code>null</code>.
   */
  public static ResourceController filterByMethod(ResourceName parent, MethodFilter[] methodFilters) throws IOException {
    // Filtering is shared with the called models, so the call delegates unchanged.
    return CalledUtils.filterByMethod(parent, methodFilters);
  }

  /**
   * <p>
   * Returns the resource controller for a {@link CalledMethodStatisticController}.
   *
   * @param parent the resource which represents the snapshot
   */
  public static CalledMethodStatisticController getCalledMethodStatistic(ResourceName baseName, ResourceName parent)
      throws IOException {
    return CalledUtils.getCalledMethodStatistic(baseName, parent);
  }

  /**
   * <p>
   * Returns the resource controller for a {@link CalledMethodTreeController}.
   *
   * @param parent the resource which represents the snapshot
   */
  public static CalledMethodTreeController getCalledMethodTree(ResourceName baseName, ResourceName parent) throws IOException {

    // This builds a called tree from baseName without adding the calling root finder that
    // getCallingMethodTree inserts.
    final ResourceName name = baseName.addElement(new Elements.CreateCalledMethodTreeController());

    return (CalledMethodTreeController) ResourceControllerUtils.getResourceController(parent, name);
  }

  /**
   * <p>
   * Returns the resource controller for a {@link CallingThreadIdStatisticController}.
   *
   * @param parent the resource which represents the snapshot
   */
  public static CallingThreadIdStatisticController getThreadIdStatistic(ResourceName baseName, ResourceName parent)
      throws IOException {

    final ResourceName name = baseName.addElement(new Elements.CreateCallingThreadIdStatisticController());

    return (CallingThreadIdStatisticController) ResourceControllerUtils.getResourceController(parent, name);

  }

  /**
   * <p>
   * Returns the resource controller for a {@link CallingThreadNameStatisticController}.
   *
   * @param parent the resource which represents the snapshot
   */
  public static CallingThreadNameStatisticController getThreadNameStatistic(ResourceName baseName, ResourceName parent)
      throws IOException {

    final ResourceName name = baseName.addElement(new Elements.CreateCallingThreadNameStatisticController());

    return (CallingThreadNameStatisticController) ResourceControllerUtils.getResourceController(parent, name);
  }

  /**
   * <p>
   * Gets a {@link CallingFileStatisticController} for a snapshot resource name.
   *
   * @param baseName the base resource name
   * @param snapshot the snapshot resource name
   */
  public static CallingFileStatisticController getCallingFileStatistic(ResourceName baseName, ResourceName snapshot)
      throws IOException {

    ResourceName resourceName = baseName.addElement(new Elements.CreateCallingFileStatisticController());
    return (CallingFileStatisticController) ResourceControllerUtils.getResourceController(snapshot, resourceName);
  }

  /**
   * <p>
   * Gets a {@link CallingOpenFileStatisticController} for a snapshot resource name.
   *
   * @param baseName the base resource name
   * @param snapshot the snapshot resource name
   */
  public static CallingOpenFileStatisticController getCallingOpenFileStatistic(ResourceName baseName, ResourceName snapshot)
      throws IOException {

    // Unlike the other file statistics, the creation element also receives baseName itself as an
    // argument, in addition to being appended to it.
    ResourceName resourceName = baseName.addElement(new Elements.CreateCallingOpenFileStatisticController(baseName));

    return (CallingOpenFileStatisticController) ResourceControllerUtils.getResourceController(snapshot, resourceName);
  }

  /**
   * <p>
   * Gets a {@link CallingDetailedFileStatisticController} for a snapshot resource name.
   *
   * @param baseName the base resource name
   * @param snapshot the snapshot resource name
   */
  public static CallingDetailedFileStatisticController getCallingDetailedFileStatistic(ResourceName baseName,
      ResourceName snapshot) throws IOException {

    ResourceName resourceName = baseName.addElement(new Elements.CreateCallingDetailedFileStatisticController());
    return (CallingDetailedFileStatisticController) ResourceControllerUtils.getResourceController(snapshot,
        resourceName);
  }

  /**
   * <p>
   * Gets a {@link CallingMethodStatisticController} for a snapshot resource name.
   *
   * @param baseName the base resource name
   * @param snapshot the snapshot resource name
   */
  public static CallingMethodStatisticController getCallingMethodStatistic(ResourceName baseName, ResourceName snapshot)
      throws IOException {

    final ResourceName resourceName = baseName.addElement(new Elements.CreateCallingMethodStatisticController());
    return (CallingMethodStatisticController) ResourceControllerUtils.getResourceController(snapshot, resourceName);
  }

  /**
   * <p>
   * Gets a {@link CallingMethodTreeController} for a snapshot resource name.
   *
   * @param baseName the base resource name
   * @param snapshot the snapshot resource name
   */
  public static CallingMethodTreeController getCallingMethodTree(ResourceName baseName, ResourceName snapshot)
      throws IOException {
    // The root finder has to sit before the tree creation element so the tree is built on its
    // roots. If baseName has no predefined inline filter, the name is just baseName plus the tree
    // element.
    ResourceName resourceName = baseName.addNonNullElement(getRootFinder(baseName));
    resourceName = resourceName.addElement(new Elements.CreateCallingMethodTreeController());

    return (CallingMethodTreeController) ResourceControllerUtils.getResourceController(snapshot, resourceName);
  }

  /**
   * <p>
   * Forwards the call to {@link CalledUtils#createSnapshot}.
   */
  public static void createSnapshot(final ResourceName parent, final ResourceName resource, String snapshotName,
      ProgressReporter reporter) throws IOException {
    // Snapshot creation does not differ between called and calling models.
    CalledUtils.createSnapshot(parent, resource, snapshotName, reporter);
  }

}
