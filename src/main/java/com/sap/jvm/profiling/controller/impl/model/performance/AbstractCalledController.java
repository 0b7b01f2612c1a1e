/*
 * Shared base for performance controllers over called (callee-side) data. Each view method takes
 * this controller's resource name and, for views of the current selection, a name obtained from
 * getSelectedCalledName or getSelectedCallingName under an IncludeType. It then delegates to
 * CalledUtils or ValueSetUtils, which build the controller it returns. The isCalled flag, fixed in
 * the constructor, decides which thread, parameter and invocation views a subclass may ask for,
 * checked only by assertions. Transformations that return T rely on an unchecked cast of the
 * delegate's result.
 */
package com.sap.jvm.profiling.controller.impl.model.performance;

import com.sap.jvm.profiling.controller.ResourceController;
import com.sap.jvm.profiling.controller.impl.model.AbstractTypedController;
import com.sap.jvm.profiling.controller.model.IncludeType;
import com.sap.jvm.profiling.controller.model.performance.CalledFilterStatisticController;
import com.sap.jvm.profiling.controller.model.performance.CalledFilterTreeController;
import com.sap.jvm.profiling.controller.model.performance.CalledMethodStatisticByClassController;
import com.sap.jvm.profiling.controller.model.performance.CalledMethodStatisticByClassLoaderController;
import com.sap.jvm.profiling.controller.model.performance.CalledMethodStatisticByPackageController;
import com.sap.jvm.profiling.controller.model.performance.CalledMethodStatisticByPackageTreeController;
import com.sap.jvm.profiling.controller.model.performance.CalledMethodStatisticController;
import com.sap.jvm.profiling.controller.model.performance.CalledMethodTreeController;
import com.sap.jvm.profiling.controller.model.performance.CalledPerformanceController;
import com.sap.jvm.profiling.controller.model.performance.CalledThreadAnnotationStatisticController;
import com.sap.jvm.profiling.controller.model.performance.CalledThreadIdStatisticController;
import com.sap.jvm.profiling.controller.model.performance.CalledThreadNameStatisticController;
import com.sap.jvm.profiling.controller.model.performance.CallingMethodStatisticController;
import com.sap.jvm.profiling.controller.model.performance.CallingMethodTreeController;
import com.sap.jvm.profiling.controller.model.performance.CompiledVsInterpretedController;
import com.sap.jvm.profiling.controller.model.performance.DetailedCompiledVsInterpretedController;
import com.sap.jvm.profiling.controller.model.performance.MethodInvocationStatisticController;
import com.sap.jvm.profiling.controller.model.performance.MethodParameterStatisticController;
import com.sap.jvm.profiling.controller.model.performance.NativeVsNonNativeController;
import com.sap.jvm.profiling.controller.model.performance.ParameterValuesStatisticController;
import com.sap.jvm.profiling.controller.model.performance.ThreadAnnotationStatisticController;
import com.sap.jvm.profiling.controller.model.performance.ThreadIdStatisticController;
import com.sap.jvm.profiling.controller.model.performance.ThreadNameStatisticController;
import com.sap.jvm.profiling.presentation.typed.TypedColumnBasedModel;
import com.sap.jvm.profiling.resource.ProgressReporter;
import com.sap.jvm.profiling.resource.ResourceName;
import com.sap.jvm.profiling.snapshot.filter.MethodFilter;

import java.io.IOException;

/**
 * An abstract class for a controller capable on dealing with called information, i.e., method calls.
 */
public abstract class AbstractCalledController<T extends ResourceController, M extends TypedColumnBasedModel> extends AbstractTypedController<M> implements
    CalledPerformanceController<T> {

  /**
   * Chooses between two families of views. The plain thread annotation, thread id, thread name and
   * method parameter views assert that this is false. The called thread views, parameter values
   * and method invocation views assert that it is true. Assertions run only when enabled at JVM
   * start, so without them a call from the other family reaches CalledUtils unchecked.
   */
  private final boolean isCalled;

  /**
   * The superclass constructor runs first and may throw IOException, in which case no instance is
   * created.
   */
  protected AbstractCalledController(ResourceName resourceName, ProgressReporter pm, boolean isCalled) throws IOException {
    super(resourceName, pm);
    this.isCalled = isCalled;
  }

  /**
   * Selected views follow one pattern. The selection under the given IncludeType yields a name,
   * which is passed together with this controller's own resource name to CalledUtils to build the
   * returned controller.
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
   * Calling-side views read the selection through getSelectedCallingName rather than
   * getSelectedCalledName, even in this called controller.
   */
  @Override
  public CallingMethodTreeController getSelectedCallingMethodTree(IncludeType type) throws IOException {
    return CalledUtils.getCallingMethodTree(getSelectedCallingName(type), getResourceName());
  }

  /**
   * Declared final, unlike its siblings, so subclasses cannot override it. The slot is forwarded
   * unchanged to pick which thread annotation slot the statistic uses.
   */
  @Override
  public final ThreadAnnotationStatisticController getSelectedThreadAnnotationStatistic(int slot, IncludeType type) throws IOException {
    assert (!isCalled);
    return CalledUtils.getThreadAnnotationStatistic(getSelectedCalledName(type), getResourceName(), slot);
  }

  @Override
  public ThreadIdStatisticController getSelectedThreadIdStatistic(IncludeType type) throws IOException {
    assert (!isCalled);
    return CalledUtils.getThreadIdStatistic(getSelectedCalledName(type), getResourceName());
  }

  @Override
  public ThreadNameStatisticController getSelectedThreadNameStatistic(IncludeType type) throws IOException {
    assert (!isCalled);
    return CalledUtils.getThreadNameStatistic(getSelectedCalledName(type), getResourceName());
  }

  /**
   * The method filter array is passed on as given. This method neither copies nor checks it.
   */
  @Override
  public CalledFilterStatisticController getSelectedCalledFilterStatistic(MethodFilter[] methodFilters, IncludeType type) throws IOException {
    return CalledUtils.getCalledFilterStatistic(getSelectedCalledName(type), getResourceName(), methodFilters);
  }

  @Override
  public CalledFilterTreeController getSelectedCalledFilterTree(MethodFilter[] methodFilters, IncludeType type) throws IOException {
    return CalledUtils.getCalledFilterTree(getSelectedCalledName(type), getResourceName(), methodFilters);
  }

  /**
   * Called counterpart of the thread annotation view, allowed only when isCalled is true, with the
   * slot forwarded unchanged.
   */
  @Override
  public CalledThreadAnnotationStatisticController getSelectedCalledThreadAnnotationStatistic(int slot, IncludeType type) throws IOException {
    assert (isCalled);
    return CalledUtils.getCalledThreadAnnotationStatistic(getSelectedCalledName(type), getResourceName(), slot);
  }

  @Override
  public CalledThreadIdStatisticController getSelectedCalledThreadIdStatistic(IncludeType type) throws IOException {
    assert (isCalled);
    return CalledUtils.getCalledThreadIdStatistic(getSelectedCalledName(type), getResourceName());
  }

  @Override
  public CalledThreadNameStatisticController getSelectedCalledThreadNameStatistic(IncludeType type) throws IOException {
    assert (isCalled);
    return CalledUtils.getCalledThreadNameStatistic(getSelectedCalledName(type), getResourceName());
  }

  @Override
  public CallingMethodStatisticController getSelectedCallingMethodStatistic(IncludeType type) throws IOException {
    return CalledUtils.getCallingMethodStatistic(getSelectedCallingName(type), getResourceName());
  }

  /**
   * The as... methods ignore the selection and pass only getResourceName, so they work on the
   * whole resource rather than on the selected entries.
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
   * Same flag rule as the selected thread id view: only the plain variant is allowed when isCalled
   * is false, and the called variant below only when it is true.
   */
  @Override
  public ThreadIdStatisticController asThreadIdStatistic() throws IOException {
    assert (!isCalled);
    return CalledUtils.asThreadIdStatistic(getResourceName());
  }

  @Override
  public CalledThreadIdStatisticController asCalledThreadIdStatistic() throws IOException {
    assert (isCalled);
    return CalledUtils.asCalledThreadIdStatistic(getResourceName());
  }

  @Override
  public ThreadNameStatisticController asThreadNameStatistic() throws IOException {
    assert (!isCalled);
    return CalledUtils.asThreadNameStatistic(getResourceName());
  }

  @Override
  public CalledThreadNameStatisticController asCalledThreadNameStatistic() throws IOException {
    assert (isCalled);
    return CalledUtils.asCalledThreadNameStatistic(getResourceName());
  }

  /**
   * Method parameter statistics belong to the not-called family, while the parameter values view
   * after it belongs to the called family.
   */
  @Override
  public MethodParameterStatisticController getSelectedMethodParameterStatistic(IncludeType type) throws IOException {
    assert (!isCalled);
    return CalledUtils.getMethodParameterStatistic(getSelectedCalledName(type), getResourceName());
  }

  @Override
  public ParameterValuesStatisticController getSelectedParameterValuesStatistic(IncludeType type) throws IOException {
    assert (isCalled);
    return CalledUtils.getParameterValuesStatistic(getSelectedCalledName(type), getResourceName());
  }

  @Override
  public MethodInvocationStatisticController getSelectedMethodInvocationStatistic(IncludeType type) throws IOException {
    assert (isCalled);
    return CalledUtils.getMethodInvocationStatistic(getSelectedCalledName(type), getResourceName());
  }

  /**
   * The cast to T is unchecked. Because T is erased, a wrong type from CalledUtils raises
   * ClassCastException only where the caller uses the result as its concrete type, not inside this
   * method.
   */
  @SuppressWarnings("unchecked")
  @Override
  public T filterByMethod(MethodFilter[] methodFilters) throws IOException {
    return (T)CalledUtils.filterByMethod(getResourceName(), methodFilters);
  }

  @SuppressWarnings("unchecked")
  @Override
  public T removeInlining() throws IOException {
    // Builds a controller of type T from the resource name alone, with the same unchecked cast
    // rule as filterByMethod.
    return (T)CalledUtils.removedInliners(getResourceName());
  }

  @SuppressWarnings("unchecked")
  @Override
  public T addFilterInliner(MethodFilter[] methodFilters) throws IOException {
    return (T)CalledUtils.addFilterInliner(getResourceName(), methodFilters);
  }

  /**
   * The third argument is null here, whereas AbstractCallingController passes its
   * getSnapshotName() text in the same position. The progress reporter is handed straight to
   * CalledUtils.
   */
  @Override
  public void createSnapshot(IncludeType type, ProgressReporter pm) throws IOException {
    CalledUtils.createSnapshot(getResourceName(), getSelectedCalledName(type), null, pm);
  }

  /**
   * The value-set views always read the selection under IncludeType.TOTAL, whatever inclusion the
   * caller uses elsewhere, and pass useSelectionAsContext through unchanged.
   */
  @Override
  public NativeVsNonNativeController getNativeVsNonNativeController(boolean useSelectionAsContext) throws IOException {
    return ValueSetUtils.getNativeVsNonNativeController(getSelectedCalledName(IncludeType.TOTAL), getResourceName(), useSelectionAsContext);
  }

  @Override
  public CompiledVsInterpretedController getCompiledVsInterpretedController(boolean useSelectionAsContext) throws IOException {
    return ValueSetUtils.getCompiledVsInterpretedController(getSelectedCalledName(IncludeType.TOTAL), getResourceName(), useSelectionAsContext);
  }

  /**
   * The selected called name goes to ValueSetUtils as it is. AbstractCallingController appends a
   * SwitchToCalled element before this same call.
   */
  @Override
  public DetailedCompiledVsInterpretedController getDetailedCompiledVsInterpretedController(boolean useSelectionAsContext) throws IOException {
    return ValueSetUtils.getDetailedCompiledVsInterpretedController(getSelectedCalledName(IncludeType.TOTAL), getResourceName(), useSelectionAsContext);
  }
}
