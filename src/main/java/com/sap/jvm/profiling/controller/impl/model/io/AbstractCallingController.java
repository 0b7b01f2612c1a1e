/*
 * Implements the shared operations of the calling-side IO controllers. Each method derives a
 * resource name and passes it to CallingUtils, which returns the controller for the requested
 * view. Caller, file and thread statistics are scoped by the inherited getSelectedCallingName for
 * the given IncludeType, while the called method statistic and tree use getSelectedCalledName.
 * There is no called/non-called flag, so every method is open to every subclass. The model type is
 * narrowed to TypedColumnBasedModel.
 */
package com.sap.jvm.profiling.controller.impl.model.io;

import com.sap.jvm.profiling.controller.ResourceController;
import com.sap.jvm.profiling.controller.impl.model.AbstractTypedController;
import com.sap.jvm.profiling.controller.model.IncludeType;
import com.sap.jvm.profiling.controller.model.io.CalledMethodStatisticController;
import com.sap.jvm.profiling.controller.model.io.CalledMethodTreeController;
import com.sap.jvm.profiling.controller.model.io.CallingDetailedFileStatisticController;
import com.sap.jvm.profiling.controller.model.io.CallingFileStatisticController;
import com.sap.jvm.profiling.controller.model.io.CallingIOController;
import com.sap.jvm.profiling.controller.model.io.CallingMethodStatisticController;
import com.sap.jvm.profiling.controller.model.io.CallingMethodTreeController;
import com.sap.jvm.profiling.controller.model.io.CallingOpenFileStatisticController;
import com.sap.jvm.profiling.controller.model.io.CallingThreadAnnotationStatisticController;
import com.sap.jvm.profiling.controller.model.io.CallingThreadIdStatisticController;
import com.sap.jvm.profiling.controller.model.io.CallingThreadNameStatisticController;
import com.sap.jvm.profiling.presentation.typed.TypedColumnBasedModel;
import com.sap.jvm.profiling.resource.ProgressReporter;
import com.sap.jvm.profiling.resource.ResourceName;
import com.sap.jvm.profiling.snapshot.filter.MethodFilter;

import java.io.IOException;

/**
 * Abstract base class for calling IO controller implementations.
 * 
 * @param <R>
 *          the specific result type
 * @param <M>
 *          the model type
 */
public abstract class AbstractCallingController<R extends ResourceController<M>, M extends TypedColumnBasedModel>
    extends AbstractTypedController<M> implements CallingIOController<M, R> {

  /**
   * Constructor for implementation purposes.
   * 
   * @param name
   *          the name of the resource to control
   * @param reporter
   *          the progress reporter
   * @throws IOException
   *           signals I/O problems
   */
  protected AbstractCallingController(final ResourceName name, final ProgressReporter reporter) throws IOException {
    // Adds no state; everything the methods need comes from the resource name the superclass
    // keeps.
    super(name, reporter);
  }

  @Override
  public CallingMethodStatisticController asCallingMethodStatistic() throws IOException {
    // Returns the CallingUtils result with its specific type, whereas the next five conversions
    // are widened to ResourceController<M>.
    return CallingUtils.asCallingMethodStatistic(this.getResourceName());
  }

  @Override
  public ResourceController<M> asCallingMethodStatisticByClass() throws IOException {
    // The two-step cast goes through the raw ResourceController type because Java rejects a direct
    // cast between differently parameterized types. The result is unchecked, so nothing verifies
    // at run time that the model really is an M.
    return (ResourceController<M>) (ResourceController) CallingUtils.asCallingMethodStatisticByClass(this.getResourceName());
  }

  @Override
  public ResourceController<M> asCallingMethodStatisticByClassLoader() throws IOException {
    return (ResourceController<M>) (ResourceController) CallingUtils.asCallingMethodStatisticByClassLoader(this.getResourceName());
  }

  @Override
  public ResourceController<M> asCallingMethodStatisticByPackage() throws IOException {
    return (ResourceController<M>) (ResourceController) CallingUtils.asCallingMethodStatisticByPackage(this.getResourceName());
  }

  @Override
  public ResourceController<M> asCallingMethodStatisticByPackageTree() throws IOException {
    return (ResourceController<M>) (ResourceController) CallingUtils.asCallingMethodStatisticByPackageTree(this.getResourceName());
  }

  @Override
  public ResourceController<M> asThreadIdStatistic() throws IOException {
    // Same raw-type cast as the by-class view; asThreadNameStatistic below keeps its specific
    // CallingThreadNameStatisticController return type instead.
    return (ResourceController<M>) (ResourceController) CallingUtils.asThreadIdStatistic(this.getResourceName());
  }

  @Override
  public CallingThreadNameStatisticController asThreadNameStatistic() throws IOException {
    return CallingUtils.asThreadNameStatistic(this.getResourceName());
  }

  @Override
  public R removeInlining() throws IOException {
    // Unchecked cast to R, as in the called base class. Since R is erased, a mismatch shows only
    // where the caller uses the result.
    return (R) CallingUtils.removedInliners(this.getResourceName());
  }

  @Override
  public R addFilterInliner(final MethodFilter[] filters) throws IOException {
    return (R) CallingUtils.addFilterInliner(this.getResourceName(), filters);
  }

  @Override
  public R addJdkIoInliner() throws IOException {
    return (R) CallingUtils.addJdkIoInliner(this.getResourceName());
  }

  @Override
  public R removeJdkIoInlining() throws IOException {
    return (R) CallingUtils.removeJdkIoInlining(this.getResourceName());
  }

  @Override
  public R filterByMethod(final MethodFilter[] filters) throws IOException {
    return (R) CallingUtils.filterByMethod(this.getResourceName(), filters);
  }

  @Override
  public CalledMethodStatisticController getSelectedCalledMethodStatistic(final IncludeType type) throws IOException {
    // The called-side views take the selected called name, not the calling one.
    return CallingUtils.getCalledMethodStatistic(this.getSelectedCalledName(type), this.getResourceName());
  }

  @Override
  public CalledMethodTreeController getSelectedCalledMethodTree(final IncludeType type) throws IOException {
    return CallingUtils.getCalledMethodTree(this.getSelectedCalledName(type), this.getResourceName());
  }

  @Override
  public CallingMethodStatisticController getSelectedCallingMethodStatistic(final IncludeType type)
      throws IOException {
    return CallingUtils.getCallingMethodStatistic(this.getSelectedCallingName(type), this.getResourceName());
  }

  @Override
  public CallingMethodTreeController getSelectedCallingMethodTree(final IncludeType type) throws IOException {
    return CallingUtils.getCallingMethodTree(this.getSelectedCallingName(type), this.getResourceName());
  }

  @Override
  public CallingFileStatisticController getSelectedCallingFileStatistic(final IncludeType type) throws IOException {
    // On this side the file statistics take an IncludeType and the selected calling name, while
    // the called base class fixes TOTAL and uses the called name.
    return CallingUtils.getCallingFileStatistic(this.getSelectedCallingName(type), this.getResourceName());
  }

  @Override
  public CallingOpenFileStatisticController getSelectedCallingOpenFileStatistic(final IncludeType type)
      throws IOException {
    return CallingUtils.getCallingOpenFileStatistic(this.getSelectedCallingName(type), this.getResourceName());
  }

  @Override
  public CallingDetailedFileStatisticController getSelectedCallingDetailedFileStatistic(final IncludeType type)
      throws IOException {
    return CallingUtils.getCallingDetailedFileStatistic(this.getSelectedCallingName(type), this.getResourceName());
  }

  @Override
  public CallingThreadAnnotationStatisticController getSelectedCallingThreadAnnotationStatistic(final int slot,
      final IncludeType type) throws IOException {
    // slot goes through without checks, and the selection comes from the calling name.
    return CallingUtils.getThreadAnnotationStatistic(this.getSelectedCallingName(type), this.getResourceName(), slot);
  }

  @Override
  public CallingThreadIdStatisticController getSelectedCallingThreadIdStatistic(final IncludeType type)
      throws IOException {
    return CallingUtils.getThreadIdStatistic(this.getSelectedCallingName(type), this.getResourceName());
  }

  @Override
  public CallingThreadNameStatisticController getSelectedCallingThreadNameStatistic(final IncludeType type)
      throws IOException {
    return CallingUtils.getThreadNameStatistic(this.getSelectedCallingName(type), this.getResourceName());
  }

  @Override
  public boolean hasHeartBeat() {
    // Answers from the session capabilities without deriving a resource.
    return this.getResourceName().getSession().getCapabilities().hasHeartBeatTrace();
  }

  @Override
  public void createSnapshot(final IncludeType type, final ProgressReporter reporter) throws IOException {
    // The snapshot is taken from the selected calling name, where the called base class uses the
    // called name. Progress goes to the reporter passed to this call.
    CallingUtils.createSnapshot(this.getResourceName(), this.getSelectedCallingName(type), null, reporter);
  }
}
