/*
 * Base for controllers over a called performance resource. Each getSelected... method derives a
 * name from the current selection via getSelectedCalledName or getSelectedCallingName and hands
 * it, with this controller's resource name, to a CalledUtils factory. Each as... method passes
 * only the resource name and so covers all the data. The isCalled flag, fixed at construction,
 * splits some statistics into two families guarded by assertions. Filter and inliner methods
 * return a result cast to the subclass's controller type R, and the value-set methods go through
 * ValueSetUtils.
 */
package com.sap.jvm.profiling.controller.impl.model.tbs;

import com.sap.jvm.profiling.controller.ResourceController;
import com.sap.jvm.profiling.controller.impl.model.AbstractTypedController;
import com.sap.jvm.profiling.controller.model.IncludeType;
import com.sap.jvm.profiling.controller.model.tbs.CalledFilterStatisticController;
import com.sap.jvm.profiling.controller.model.tbs.CalledFilterTreeController;
import com.sap.jvm.profiling.controller.model.tbs.CalledMethodStatisticByClassController;
import com.sap.jvm.profiling.controller.model.tbs.CalledMethodStatisticByClassLoaderController;
import com.sap.jvm.profiling.controller.model.tbs.CalledMethodStatisticByPackageController;
import com.sap.jvm.profiling.controller.model.tbs.CalledMethodStatisticByPackageTreeController;
import com.sap.jvm.profiling.controller.model.tbs.CalledMethodStatisticController;
import com.sap.jvm.profiling.controller.model.tbs.CalledMethodTreeController;
import com.sap.jvm.profiling.controller.model.tbs.CalledPerformanceController;
import com.sap.jvm.profiling.controller.model.tbs.CalledThreadAnnotationStatisticController;
import com.sap.jvm.profiling.controller.model.tbs.CalledThreadIdStatisticController;
import com.sap.jvm.profiling.controller.model.tbs.CalledThreadNameStatisticController;
import com.sap.jvm.profiling.controller.model.tbs.CalledTimeSeriesController;
import com.sap.jvm.profiling.controller.model.tbs.CallingMethodStatisticController;
import com.sap.jvm.profiling.controller.model.tbs.CallingMethodTreeController;
import com.sap.jvm.profiling.controller.model.tbs.CompiledVsInterpretedController;
import com.sap.jvm.profiling.controller.model.tbs.DetailedCompiledVsInterpretedController;
import com.sap.jvm.profiling.controller.model.tbs.MethodInvocationStatisticController;
import com.sap.jvm.profiling.controller.model.tbs.MethodParameterStatisticController;
import com.sap.jvm.profiling.controller.model.tbs.NativeVsNonNativeController;
import com.sap.jvm.profiling.controller.model.tbs.ParameterValueStatisticController;
import com.sap.jvm.profiling.controller.model.tbs.ThreadAnnotationStatisticController;
import com.sap.jvm.profiling.controller.model.tbs.ThreadIdStatisticController;
import com.sap.jvm.profiling.controller.model.tbs.ThreadNameStatisticController;
import com.sap.jvm.profiling.controller.model.tbs.TimeSeriesController;
import com.sap.jvm.profiling.presentation.typed.TypedModel;
import com.sap.jvm.profiling.resource.ProgressReporter;
import com.sap.jvm.profiling.resource.ResourceName;
import com.sap.jvm.profiling.snapshot.filter.MethodFilter;

import java.io.IOException;

public abstract class AbstractCalledController<R extends ResourceController<T>, T extends TypedModel>
  extends AbstractTypedController<T> implements CalledPerformanceController<T, R> {

  /**
   * Chooses which statistic family this controller serves: methods asserting isCalled belong to
   * one family and methods asserting !isCalled to the other. The asserts fire only with assertions
   * enabled (-ea), so without them a call from the wrong family runs anyway.
   */
  private final boolean isCalled;

  protected AbstractCalledController(ResourceName name, ProgressReporter reporter, boolean isCalled) throws IOException {
    super(name, reporter);
    this.isCalled = isCalled;
  }

  /**
   * The IncludeType picks which selected name is used. The new controller is built from that name,
   * with this controller's resource name passed alongside it.
   */
  @Override
  public CalledMethodStatisticController getSelectedCalledMethodStatistic(IncludeType type) throws IOException {
    return CalledUtils.getCalledMethodStatistic(getSelectedCalledName(type), getResourceName());
  }

  @Override
  public CalledMethodTreeController getSelectedCalledMethodTree(IncludeType type) throws IOException {
    return CalledUtils.getCalledMethodTree(getSelectedCalledName(type), getResourceName());
  }

  /**
   * Uses the calling-side selection name, unlike the called statistics around it.
   */
  @Override
  public CallingMethodTreeController getSelectedCallingMethodTree(IncludeType type) throws IOException {
    return CalledUtils.getCallingMethodTree(getSelectedCallingName(type), getResourceName());
  }

  /**
   * Declared final so subclasses cannot replace it, and valid only when the controller was
   * constructed with isCalled false.
   */
  @Override
  public final ThreadAnnotationStatisticController getSelectedThreadAnnotationStatistic(int slot, IncludeType type)
      throws IOException {
    assert !isCalled;
    return CalledUtils.getThreadAnnotationStatistic(getSelectedCalledName(type), getResourceName(), slot);
  }

  @Override
  public ThreadIdStatisticController getSelectedThreadIdStatistic(IncludeType type) throws IOException {
    assert !isCalled;
    return CalledUtils.getThreadIdStatistic(getSelectedCalledName(type), getResourceName());
  }

  @Override
  public ThreadNameStatisticController getSelectedThreadNameStatistic(IncludeType type) throws IOException {
    assert !isCalled;
    return CalledUtils.getThreadNameStatistic(getSelectedCalledName(type), getResourceName());
  }

  @Override
  public CalledFilterStatisticController getSelectedCalledFilterStatistic(MethodFilter[] filters, IncludeType type)
      throws IOException {
    return CalledUtils.getCalledFilterStatistic(getSelectedCalledName(type), getResourceName(), filters);
  }

  @Override
  public CalledFilterTreeController getSelectedCalledFilterTree(MethodFilter[] filters, IncludeType type)
      throws IOException {
    return CalledUtils.getCalledFilterTree(getSelectedCalledName(type), getResourceName(), filters);
  }

  /**
   * Called counterpart of the thread-annotation statistic above; it requires isCalled true where
   * that one requires false.
   */
  @Override
  public CalledThreadAnnotationStatisticController getSelectedCalledThreadAnnotationStatistic(int slot, IncludeType type)
      throws IOException {
    assert isCalled;
    return CalledUtils.getCalledThreadAnnotationStatistic(getSelectedCalledName(type), getResourceName(), slot);
  }

  /**
   * Like the other called thread statistics, this requires isCalled true, while the plain thread
   * ID and name statistics above require false.
   */
  @Override
  public CalledThreadIdStatisticController getSelectedCalledThreadIdStatistic(IncludeType type)
      throws IOException {
    assert isCalled;
    return CalledUtils.getCalledThreadIdStatistic(getSelectedCalledName(type), getResourceName());
  }

  @Override
  public CalledThreadNameStatisticController getSelectedCalledThreadNameStatistic(IncludeType type)
      throws IOException {
    assert isCalled;
    return CalledUtils.getCalledThreadNameStatistic(getSelectedCalledName(type), getResourceName());
  }

  /**
   * Calling-side counterpart of getSelectedCalledMethodStatistic; it uses the calling selection
   * name.
   */
  @Override
  public CallingMethodStatisticController getSelectedCallingMethodStatistic(IncludeType type) throws IOException {
    return CalledUtils.getCallingMethodStatistic(getSelectedCallingName(type), getResourceName());
  }

  /**
   * The as... conversions ignore any selection and show the whole resource under a different
   * grouping.
   */
  @Override
  public CalledMethodStatisticByClassController asCalledMethodStatisticByClass() throws IOException {
    return CalledUtils.asCalledMethodStatisticByClass(getResourceName());
  }

  @Override
  public CalledMethodStatisticByClassLoaderController asCalledMethodStatisticByClassLoader() throws IOException {
    return CalledUtils.asCalledMethodStatisticByClassLoader(getResourceName());
  }

  @Override
  public CalledMethodStatisticByPackageController asCalledMethodStatisticByPackage() throws IOException {
    return CalledUtils.asCalledMethodStatisticByPackage(getResourceName());
  }

  @Override
  public CalledMethodStatisticByPackageTreeController asCalledMethodStatisticByPackageTree() throws IOException {
    return CalledUtils.asCalledMethodStatisticByPackageTree(getResourceName());
  }

  @Override
  public CalledMethodStatisticController asCalledMethodStatistic() throws IOException {
    return CalledUtils.asCalledMethodStatistic(getResourceName());
  }

  /**
   * Thread ID and thread name views each come in a plain and a called form, and the assertion
   * pairs each form with the matching value of isCalled.
   */
  @Override
  public ThreadIdStatisticController asThreadIdStatistic() throws IOException {
    assert !isCalled;
    return CalledUtils.asThreadIdStatistic(getResourceName());
  }

  @Override
  public CalledThreadIdStatisticController asCalledThreadIdStatistic() throws IOException {
    assert isCalled;
    return CalledUtils.asCalledThreadIdStatistic(getResourceName());
  }

  @Override
  public ThreadNameStatisticController asThreadNameStatistic() throws IOException {
    assert !isCalled;
    return CalledUtils.asThreadNameStatistic(getResourceName());
  }

  @Override
  public CalledThreadNameStatisticController asCalledThreadNameStatistic() throws IOException {
    assert isCalled;
    return CalledUtils.asCalledThreadNameStatistic(getResourceName());
  }

  /**
   * Method-parameter statistics need isCalled false, while the parameter-value and invocation
   * statistics below need it true.
   */
  @Override
  public MethodParameterStatisticController getSelectedMethodParameterStatistic(IncludeType type) throws IOException {
    assert !isCalled;
    return CalledUtils.getMethodParameterStatistic(getSelectedCalledName(type), getResourceName());
  }
  
  @Override
  public ParameterValueStatisticController getSelectedParameterValueStatistic(IncludeType type) throws IOException {
    assert isCalled;
    return CalledUtils.getParameterValueStatistic(getSelectedCalledName(type), getResourceName());
  }
  
  @Override
  public MethodInvocationStatisticController getSelectedMethodInvocationStatistic(IncludeType type) throws IOException {
    assert isCalled;
    return CalledUtils.getMethodInvocationStatistic(getSelectedCalledName(type), getResourceName());
  }
  
  /**
   * The cast to R is unchecked because of erasure. If CalledUtils returns another controller type,
   * the ClassCastException surfaces where the caller uses the result, not here.
   */
  @Override
  @SuppressWarnings("unchecked")
  public R filterByMethod(MethodFilter[] filters) throws IOException {
    return (R) CalledUtils.filterByMethod(getResourceName(), filters);
  }

  @Override
  @SuppressWarnings("unchecked")
  public R removeInlining() throws IOException {
    return (R) CalledUtils.removedInliners(getResourceName());
  }

  @Override
  @SuppressWarnings("unchecked")
  public R addFilterInliner(MethodFilter[] filters) throws IOException {
    return (R) CalledUtils.addFilterInliner(getResourceName(), filters);
  }
  
  /**
   * Passes null where the calling controller passes a snapshot name. The selection for the given
   * IncludeType decides what goes into the snapshot.
   */
  @Override
  public void createSnapshot(IncludeType type, ProgressReporter reporter) throws IOException {
    CalledUtils.createSnapshot(getResourceName(), getSelectedCalledName(type), null, reporter);
  }

  /**
   * Always uses IncludeType.TOTAL. useSelection tells getCalledName whether to narrow the name to
   * the selection, and the same flag is also passed on to ValueSetUtils.
   */
  @Override
  public NativeVsNonNativeController getNativeVsNonNativeController(boolean useSelection)
      throws IOException {
    return ValueSetUtils.getNativeVsNonNativeController(getCalledName(IncludeType.TOTAL, useSelection), getResourceName(), useSelection);
  }

  @Override
  public CompiledVsInterpretedController getCompiledVsInterpretedController(boolean useSelection)
      throws IOException {
    return ValueSetUtils.getCompiledVsInterpretedController(getCalledName(IncludeType.TOTAL, useSelection), getResourceName(), useSelection);
  }

  @Override
  public DetailedCompiledVsInterpretedController getDetailedCompiledVsInterpretedController(boolean useSelection)
      throws IOException {
    return ValueSetUtils.getDetailedCompiledVsInterpretedController(getCalledName(IncludeType.TOTAL, useSelection), getResourceName(), useSelection);
  }

  /**
   * Time series follow the same split: the called series needs isCalled true, and the plain one
   * below needs it false.
   */
  @Override
  public CalledTimeSeriesController getSelectedCalledTimeSeriesController(IncludeType type) throws IOException {
    assert isCalled;
    return CalledUtils.getCalledTimeSeries(getSelectedCalledName(type), getResourceName());
  }
  
  @Override
  public TimeSeriesController getSelectedTimeSeriesController(IncludeType type) throws IOException {
    assert !isCalled;
    return CalledUtils.getTimeSeries(getSelectedCalledName(type), getResourceName());
  }
  
  /**
   * Depends only on the session's capabilities, not on the selection or on isCalled.
   */
  @Override
  public boolean hasHeartBeat() {
    return getResourceName().getSession().getCapabilities().hasHeartBeatTrace();
  }

}
