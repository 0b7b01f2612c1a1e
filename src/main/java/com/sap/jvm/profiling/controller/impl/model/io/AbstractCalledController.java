/*
 * Implements the shared operations of the called-side IO controllers by turning each request into
 * a derived resource name and handing it to CalledUtils, which returns the controller for the
 * requested view. Every method starts from getResourceName(). The selection-based ones also pass
 * the name from the inherited getSelectedCalledName or getSelectedCallingName for the given
 * IncludeType. Subclasses shape that selection by overriding protected name methods such as
 * getSelectedCalledNameTotal. The isCalled flag is fixed at construction and splits the methods
 * into two groups that the asserts keep apart: plain statistics for non-called controllers and
 * Called* statistics for called ones.
 */
package com.sap.jvm.profiling.controller.impl.model.io;

import com.sap.jvm.profiling.controller.ResourceController;
import com.sap.jvm.profiling.controller.impl.model.AbstractTypedController;
import com.sap.jvm.profiling.controller.model.IncludeType;
import com.sap.jvm.profiling.controller.model.io.CalledDetailedFileStatisticController;
import com.sap.jvm.profiling.controller.model.io.CalledFileStatisticController;
import com.sap.jvm.profiling.controller.model.io.CalledFilterStatisticController;
import com.sap.jvm.profiling.controller.model.io.CalledFilterTreeController;
import com.sap.jvm.profiling.controller.model.io.CalledIOController;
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
import com.sap.jvm.profiling.presentation.typed.TypedModel;
import com.sap.jvm.profiling.resource.ProgressReporter;
import com.sap.jvm.profiling.resource.ResourceName;
import com.sap.jvm.profiling.snapshot.filter.MethodFilter;

import java.io.IOException;

/**
 * Abstract base class for called IO controller implementations.
 *
 * @param <R>
 *          the specific result type
 * @param <M>
 *          the model type
 */
public abstract class AbstractCalledController<R extends ResourceController<M>, M extends TypedModel>
    extends AbstractTypedController<M> implements CalledIOController<M, R> {

  /**
   * Tells which group of statistics this controller may produce. It is read only by assert
   * statements, so with assertions disabled (the JVM default without -ea) a call from the wrong
   * group still goes through to CalledUtils.
   */
  private final boolean isCalled;

  /**
   * Only for implementation purposes.
   *
   * @param name
   *          the name of the resource to control
   * @param reporter
   *          the progress reporter
   * @param isCalled
   *          whether is a called controller
   * @throws IOException
   *           signals I/O problems
   */
  protected AbstractCalledController(final ResourceName name, final ProgressReporter reporter, final boolean isCalled)
      throws IOException {
    // Hands name and reporter to AbstractTypedController, which supplies the getResourceName()
    // that every method here builds on.
    super(name, reporter);
    this.isCalled = isCalled;
  }

  @Override
  public CalledMethodStatisticController asCalledMethodStatistic() throws IOException {
    // The as* methods pass only this controller's resource name, so no selection from the model
    // takes part, unlike the getSelected* methods further down.
    return CalledUtils.asCalledMethodStatistic(this.getResourceName());
  }

  @Override
  public CalledMethodStatisticByClassController asCalledMethodStatisticByClass() throws IOException {
    return CalledUtils.asCalledMethodStatisticByClass(this.getResourceName());
  }

  @Override
  public CalledMethodStatisticByClassLoaderController asCalledMethodStatisticByClassLoader() throws IOException {
    return CalledUtils.asCalledMethodStatisticByClassLoader(this.getResourceName());
  }

  @Override
  public CalledMethodStatisticByPackageController asCalledMethodStatisticByPackage() throws IOException {
    return CalledUtils.asCalledMethodStatisticByPackage(this.getResourceName());
  }

  @Override
  public CalledMethodStatisticByPackageTreeController asCalledMethodStatisticByPackageTree() throws IOException {
    return CalledUtils.asCalledMethodStatisticByPackageTree(this.getResourceName());
  }

  @Override
  public R removeInlining() throws IOException {
    // Unchecked cast, since CalledUtils cannot know this class's R. Because R is erased at run
    // time, a wrong controller type is not caught here; it surfaces as a ClassCastException where
    // the caller uses the result as its concrete type.
    return (R) CalledUtils.removedInliners(this.getResourceName());
  }

  @Override
  public R filterByMethod(final MethodFilter[] filters) throws IOException {
    // Same unchecked cast as removeInlining. The filters reach CalledUtils exactly as given, with
    // no null or empty check in this method.
    return (R) CalledUtils.filterByMethod(this.getResourceName(), filters);
  }

  @Override
  public R addFilterInliner(final MethodFilter[] filters) throws IOException {
    return (R) CalledUtils.addFilterInliner(this.getResourceName(), filters);
  }

  @Override
  public R addJdkIoInliner() throws IOException {
    return (R) CalledUtils.addJdkIoInliner(this.getResourceName());
  }

  @Override
  public R removeJdkIoInlining() throws IOException {
    return (R) CalledUtils.removeJdkIoInlining(this.getResourceName());
  }

  @Override
  public CalledFilterStatisticController getSelectedCalledFilterStatistic(final MethodFilter[] filters,
      final IncludeType type) throws IOException {
    // The selected called name for the given type scopes the statistic, the plain resource name is
    // passed alongside it, and the filters go through unchanged.
    return CalledUtils.getCalledFilterStatistic(this.getSelectedCalledName(type), this.getResourceName(), filters);
  }

  @Override
  public CalledFilterTreeController getSelectedCalledFilterTree(final MethodFilter[] filters, final IncludeType type)
      throws IOException {
    return CalledUtils.getCalledFilterTree(this.getSelectedCalledName(type), this.getResourceName(), filters);
  }

  @Override
  public CalledMethodStatisticController getSelectedCalledMethodStatistic(final IncludeType type) throws IOException {
    return CalledUtils.getCalledMethodStatistic(this.getSelectedCalledName(type), this.getResourceName());
  }

  @Override
  public CallingMethodStatisticController getSelectedCallingMethodStatistic(final IncludeType type)
      throws IOException {
    // Calling views use getSelectedCallingName instead. In the file statistic subclasses it is the
    // called name with UseTopOfStackAsCalledRoots and then SwitchToCalling appended.
    return CalledUtils.getCallingMethodStatistic(this.getSelectedCallingName(type), this.getResourceName());
  }

  @Override
  public CalledMethodTreeController getSelectedCalledMethodTree(final IncludeType type) throws IOException {
    return CalledUtils.getCalledMethodTree(this.getSelectedCalledName(type), this.getResourceName());
  }

  @Override
  public CallingMethodTreeController getSelectedCallingMethodTree(final IncludeType type) throws IOException {
    return CalledUtils.getCallingMethodTree(this.getSelectedCallingName(type), this.getResourceName());
  }

  @Override
  public void createSnapshot(final IncludeType type, final ProgressReporter reporter) throws IOException {
    // Returns nothing, unlike the get* methods. CalledUtils receives the selected called name and
    // the reporter passed to this call, not the one given at construction.
    CalledUtils.createSnapshot(this.getResourceName(), this.getSelectedCalledName(type), null, reporter);
  }

  @Override
  public TimeSeriesController getTimeSeriesController(final IncludeType type) throws IOException {
    // Valid only on a non-called controller; the called counterpart is
    // getCalledTimeSeriesController. With assertions on, calling the wrong one throws
    // AssertionError before CalledUtils is reached.
    assert !this.isCalled;
    return CalledUtils.getTimeSeries(this.getSelectedCalledName(type), this.getResourceName());
  }

  @Override
  public CalledTimeSeriesController getCalledTimeSeriesController(final IncludeType type) throws IOException {
    assert this.isCalled;
    return CalledUtils.getCalledTimeSeries(this.getSelectedCalledName(type), this.getResourceName());
  }

  @Override
  public FileStatisticController getSelectedFileStatistic() throws IOException {
    assert !this.isCalled;
    // There is no IncludeType parameter, so the file statistics always scope by the TOTAL
    // selection.
    return CalledUtils.getFileStatistic(this.getSelectedCalledName(IncludeType.TOTAL), this.getResourceName());
  }

  @Override
  public OpenFileStatisticController getSelectedOpenFileStatistic() throws IOException {
    assert !this.isCalled;
    return CalledUtils.getOpenFileStatistic(this.getSelectedCalledName(IncludeType.TOTAL), this.getResourceName());
  }

  @Override
  public DetailedFileStatisticController getSelectedDetailedFileStatistic() throws IOException {
    assert !this.isCalled;
    return CalledUtils.getDetailedFileStatistic(this.getSelectedCalledName(IncludeType.TOTAL), this.getResourceName());
  }

  @Override
  public CalledFileStatisticController getSelectedCalledFileStatistic() throws IOException {
    // Called variant of the file statistic. Each concrete subclass in this package passes true for
    // isCalled, so this group is the one they may use.
    assert this.isCalled;
    return CalledUtils.getCalledFileStatistic(this.getSelectedCalledName(IncludeType.TOTAL), this.getResourceName());
  }

  @Override
  public CalledOpenFileStatisticController getSelectedCalledOpenFileStatistic() throws IOException {
    assert this.isCalled;
    return CalledUtils.getCalledOpenFileStatistic(this.getSelectedCalledName(IncludeType.TOTAL), this.getResourceName());
  }

  @Override
  public CalledDetailedFileStatisticController getSelectedCalledDetailedFileStatistic() throws IOException {
    assert this.isCalled;
    return CalledUtils.getCalledDetailedFileStatistic(this.getSelectedCalledName(IncludeType.TOTAL), this.getResourceName());
  }

  @Override
  public ThreadAnnotationStatisticController getSelectedThreadAnnotationStatistic(final int slot,
      final IncludeType type) throws IOException {
    assert !this.isCalled;
    // slot is forwarded to CalledUtils without any range check here.
    return CalledUtils.getThreadAnnotationStatistic(this.getSelectedCalledName(type), this.getResourceName(), slot);
  }

  @Override
  public ThreadIdStatisticController getSelectedThreadIdStatistic(final IncludeType type) throws IOException {
    assert !this.isCalled;
    return CalledUtils.getThreadIdStatistic(this.getSelectedCalledName(type), this.getResourceName());
  }

  @Override
  public ThreadNameStatisticController getSelectedThreadNameStatistic(final IncludeType type) throws IOException {
    assert !this.isCalled;
    return CalledUtils.getThreadNameStatistic(this.getSelectedCalledName(type), this.getResourceName());
  }

  @Override
  public CalledThreadAnnotationStatisticController getSelectedCalledThreadAnnotationStatistic(final int slot,
      final IncludeType type) throws IOException {
    assert this.isCalled;
    // Called counterpart of the thread annotation statistic; slot again goes through unchecked.
    return CalledUtils.getCalledThreadAnnotationStatistic(this.getSelectedCalledName(type), this.getResourceName(),
        slot);
  }

  @Override
  public CalledThreadIdStatisticController getSelectedCalledThreadIdStatistic(final IncludeType type)
      throws IOException {
    assert this.isCalled;
    return CalledUtils.getCalledThreadIdStatistic(this.getSelectedCalledName(type), this.getResourceName());
  }

  @Override
  public CalledThreadNameStatisticController getSelectedCalledThreadNameStatistic(final IncludeType type)
      throws IOException {
    assert this.isCalled;
    return CalledUtils.getCalledThreadNameStatistic(this.getSelectedCalledName(type), this.getResourceName());
  }

  @Override
  public ThreadIdStatisticController asThreadIdStatistic() throws IOException {
    assert !this.isCalled;
    // Requires a non-called controller; the called version is asCalledThreadIdStatistic.
    return CalledUtils.asThreadIdStatistic(this.getResourceName());
  }

  @Override
  public ThreadNameStatisticController asThreadNameStatistic() throws IOException {
    assert !this.isCalled;
    return CalledUtils.asThreadNameStatistic(this.getResourceName());
  }

  @Override
  public CalledThreadIdStatisticController asCalledThreadIdStatistic() throws IOException {
    assert this.isCalled;
    return CalledUtils.asCalledThreadIdStatistic(this.getResourceName());
  }

  @Override
  public CalledThreadNameStatisticController asCalledThreadNameStatistic() throws IOException {
    assert this.isCalled;
    return CalledUtils.asCalledThreadNameStatistic(this.getResourceName());
  }

  @Override
  public boolean hasHeartBeat() {
    // Answers from the session capabilities reached through the resource name, without deriving
    // any new resource, and unlike the other methods it declares no IOException.
    return this.getResourceName().getSession().getCapabilities().hasHeartBeatTrace();
  }
}
