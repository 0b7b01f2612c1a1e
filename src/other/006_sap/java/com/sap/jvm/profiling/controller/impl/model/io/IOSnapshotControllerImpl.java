/*
 * Resolves controllers for the views of one I/O snapshot: files, open files, called methods and
 * trees, threads, filters and time series. Its own resource name is the snapshot's name plus the
 * I/O snapshot controller element. Each getter passes its view's creation element to
 * getResourceControllerImpl, always with inlining on, so every view is computed over a name where
 * JDK I/O classes are inlined. The result is cast to the getter's expected type.
 */
package com.sap.jvm.profiling.controller.impl.model.io;

import com.sap.jvm.profiling.controller.ResourceController;
import com.sap.jvm.profiling.controller.impl.model.AbstractSnapshotController;
import com.sap.jvm.profiling.controller.impl.model.ResourceControllerUtils;
import com.sap.jvm.profiling.controller.model.io.CalledFilterStatisticController;
import com.sap.jvm.profiling.controller.model.io.CalledFilterTreeController;
import com.sap.jvm.profiling.controller.model.io.IOSnapshotController;
import com.sap.jvm.profiling.controller.model.io.ThreadAnnotationStatisticController;
import com.sap.jvm.profiling.controller.model.io.ThreadNameStatisticController;
import com.sap.jvm.profiling.controller.model.io.TimeSeriesController;
import com.sap.jvm.profiling.resource.ResourceName;
import com.sap.jvm.profiling.resource.ResourceNameElement;
import com.sap.jvm.profiling.snapshot.elements.InlineByPredefinedFilter;
import com.sap.jvm.profiling.snapshot.filter.MethodFilter;
import com.sap.jvm.profiling.snapshot.io.IOSnapshot;

import java.io.IOException;

/**
 * <p>
 * Resource controller for snapshots of traces containing I/O profiling tree information.
 * 
 */
public final class IOSnapshotControllerImpl extends AbstractSnapshotController<IOSnapshot> implements IOSnapshotController {

  /** <p> The snapshot</p> */
  private final IOSnapshot snapshot;

  /**
   * <p>
   * Creates a new <code>IOSnapshotControllerImpl</code>.
   * 
   * @param snapshot the I/O snapshot for which the controller should be created
   */
  IOSnapshotControllerImpl(final IOSnapshot snapshot) {
    // Appending the creation element here gives the same name IOModelImpl.getSnapshotController
    // asks the resource manager for.
    super(snapshot.asResourceName().addElement(new Elements.CreateIOSnapshotController()));
    this.snapshot = snapshot;
  }

  /**
   * The controller holds no resources of its own; it keeps only the snapshot and its name.
   */
  @Override
  public void close() {
    // nothing to do
  }

  @Override
  public IOSnapshot getSnapshot() {
    return this.snapshot;
  }

  @Override
  public FileStatisticControllerImpl getFileStatisticController() throws IOException {
    // Every getter passes true, so each view sits behind the JDK I/O inline filter.
    return (FileStatisticControllerImpl) this.getResourceControllerImpl(new Elements.CreateFileStatisticController(),
        true);
  }

  @Override
  public OpenFileStatisticControllerImpl getOpenFileStatisticController() throws IOException {
    // The open-file element also receives this controller's full resource name.
    return (OpenFileStatisticControllerImpl) this.getResourceControllerImpl(
        new Elements.CreateOpenFileStatisticController(this.getResourceName()), true);
  }

  @Override
  public CalledMethodStatisticControllerImpl getCalledMethodStatisticController() throws IOException {
    return (CalledMethodStatisticControllerImpl) this.getResourceControllerImpl(
        new Elements.CreateCalledMethodStatisticController(), true);
  }

  @Override
  public CalledMethodTreeControllerImpl getCalledMethodTreeController() throws IOException {
    return (CalledMethodTreeControllerImpl) this.getResourceControllerImpl(
        new Elements.CreateCalledMethodTreeController(), true);
  }

  @Override
  public ThreadIdStatisticControllerImpl getThreadIdStatisticController() throws IOException {
    return (ThreadIdStatisticControllerImpl) this.getResourceControllerImpl(
        new Elements.CreateThreadIdStatisticController(), true);
  }

  @Override
  public ThreadNameStatisticController getThreadNameStatisticController() throws IOException {
    return (ThreadNameStatisticControllerImpl) this.getResourceControllerImpl(
        new Elements.CreateThreadNameStatisticController(), true);
  }

  @Override
  public ThreadAnnotationStatisticController getThreadAnnotationStatisticController(int annotationSlot)
      throws IOException {
    // The annotation slot is stored in the creation element, so each slot yields a separate
    // resource name.
    return (ThreadAnnotationStatisticControllerImpl) this.getResourceControllerImpl(
        new Elements.CreateThreadAnnotationStatisticController(annotationSlot), true);
  }

  @Override
  public CalledFilterStatisticController getCalledFilterStatisticController(MethodFilter[] methodFilters)
      throws IOException {
    // The method filters are carried inside the element, so different filter arrays resolve to
    // different names.
    return (CalledFilterStatisticControllerImpl) this.getResourceControllerImpl(
        new Elements.CreateCalledFilterStatisticController(methodFilters), true);
  }

  @Override
  public CalledFilterTreeController getCalledFilterTreeController(MethodFilter[] methodFilters) throws IOException {
    return (CalledFilterTreeControllerImpl) this.getResourceControllerImpl(new Elements.CreateCalledFilterTreeController(
        methodFilters), true);
  }

  @Override
  public TimeSeriesController getTimeSeriesController() throws IOException {
    // This cast targets the interface type, while the other getters cast to an implementation
    // class.
    return (TimeSeriesController) this.getResourceControllerImpl(
        new Elements.CreateTimeSeriesController(), true);
  }

  /**
   * <p>
   * Gets a new resource controller by replacing the last element of the resource name with the given element.
   * 
   * @param toAdd the element which should be added
   * @param inlineJdkIoClasses signals whether JDK I/O classes should be inlined or not
   * @throws IOException
   */
  private ResourceController getResourceControllerImpl(final ResourceNameElement toAdd, final boolean inlineJdkIoClasses)
      throws IOException {
    final ResourceName parent = this.getResourceName();

    // The last element is dropped first. For a name like [snapshot element, end tag, I/O
    // controller element] this gives [snapshot element, end tag], and then the inline filter and
    // the requested element are appended.
    ResourceName tmpName = parent.stripLastElement();

    if (inlineJdkIoClasses) {
      final InlineByPredefinedFilter inlineJdkIoClasses2 = new InlineByPredefinedFilter(
          InlineByPredefinedFilter.PredefinedFilter.JDK_IO_CLASSES, this.getController().getProfilingSession());
      // The inline filter is set not to show its creation context before it becomes part of the
      // name.
      inlineJdkIoClasses2.setShowCreationContext(false);
      tmpName = tmpName.addElement(inlineJdkIoClasses2);
    }

    tmpName = tmpName.addElement(toAdd);
    // The new name is resolved with this controller's own name as the parent argument, matching
    // how CallingUtils resolves its names.
    return ResourceControllerUtils.getResourceController(parent, tmpName);
  }

}
