/*
 * Shared base for performance controllers over calling (caller-side) data. Each view method joins
 * this controller's resource name with, for selected views, a name taken from the current
 * selection, and delegates to CallingUtils or ValueSetUtils to build the controller it returns.
 * Unlike AbstractCalledController, it has no called/calling flag and no assertions, so every view
 * is available to every subclass. Its value-set views first append a SwitchToCalled element to the
 * selected called name.
 */
package com.sap.jvm.profiling.controller.impl.model.performance;

import com.sap.jvm.profiling.controller.ResourceController;
import com.sap.jvm.profiling.controller.impl.model.AbstractTypedController;
import com.sap.jvm.profiling.controller.model.IncludeType;
import com.sap.jvm.profiling.controller.model.performance.CalledMethodStatisticController;
import com.sap.jvm.profiling.controller.model.performance.CalledMethodTreeController;
import com.sap.jvm.profiling.controller.model.performance.CallingMethodStatisticController;
import com.sap.jvm.profiling.controller.model.performance.CallingMethodTreeController;
import com.sap.jvm.profiling.controller.model.performance.CallingPerformanceController;
import com.sap.jvm.profiling.controller.model.performance.CallingThreadNameStatisticController;
import com.sap.jvm.profiling.controller.model.performance.CompiledVsInterpretedController;
import com.sap.jvm.profiling.controller.model.performance.DetailedCompiledVsInterpretedController;
import com.sap.jvm.profiling.presentation.typed.TypedColumnBasedModel;
import com.sap.jvm.profiling.resource.ProgressReporter;
import com.sap.jvm.profiling.resource.ResourceName;
import com.sap.jvm.profiling.snapshot.elements.SwitchToCalled;
import com.sap.jvm.profiling.snapshot.filter.MethodFilter;

import java.io.IOException;

/**
 * An abstract class for a controller capable on dealing with calling information, i.e., method calls.
 */
public abstract class AbstractCallingController<T extends ResourceController, M extends TypedColumnBasedModel> extends AbstractTypedController<M> implements
    CallingPerformanceController<T> {

  protected AbstractCallingController(ResourceName resourceName, ProgressReporter pm) throws IOException {
    super(resourceName, pm);
  }

  /**
   * Used by createSnapshot as the snapshot's name. A subclass can override this protected method
   * to supply a different name.
   */
  protected String getSnapshotName() {
    return "Snapshot";
  }

  /**
   * The cast to T is unchecked. CallingUtils must return a controller of the subclass's type, or a
   * ClassCastException surfaces where the caller uses the result as that type.
   */
  @SuppressWarnings("unchecked")
  @Override
  public T filterByMethod(MethodFilter[] filterList) throws IOException {
    return (T)CallingUtils.filterByMethod(getResourceName(), filterList);
  }

  @SuppressWarnings("unchecked")
  @Override
  public T removeInlining() throws IOException {
    return (T)CallingUtils.removedInliners(getResourceName());
  }

  @SuppressWarnings("unchecked")
  @Override
  public T addFilterInliner(MethodFilter[] filters) throws IOException {
    return (T)CallingUtils.addFilterInliner(getResourceName(), filters);
  }

  @Override
  public CallingMethodStatisticController asCallingMethodStatistic() throws IOException {
    return CallingUtils.asCallingMethodStatistic(getResourceName());
  }

  /**
   * Several as... views return only ResourceController, so a caller needing a more specific type
   * must cast the result itself.
   */
  @Override
  public ResourceController asCallingMethodStatisticByClass() throws IOException {
    return CallingUtils.asCallingMethodStatisticByClass(getResourceName());
  }

  @Override
  public ResourceController asCallingMethodStatisticByClassLoader() throws IOException {
    return CallingUtils.asCallingMethodStatisticByClassLoader(getResourceName());
  }

  @Override
  public ResourceController asCallingMethodStatisticByPackage() throws IOException {
    return CallingUtils.asCallingMethodStatisticByPackage(getResourceName());
  }

  @Override
  public ResourceController asCallingMethodStatisticByPackageTree() throws IOException {
    return CallingUtils.asCallingMethodStatisticByPackageTree(getResourceName());
  }

  @Override
  public ResourceController asThreadIdStatistic() throws IOException {
    return CallingUtils.asThreadIdStatistic(getResourceName());
  }

  @Override
  public CallingThreadNameStatisticController asThreadNameStatistic() throws IOException {
    return CallingUtils.asThreadNameStatistic(getResourceName());
  }

  /**
   * The name passed on comes from the calling side of the selection under the given IncludeType,
   * together with getSnapshotName().
   */
  @Override
  public void createSnapshot(IncludeType type, ProgressReporter pm) throws IOException {
    CallingUtils.createSnapshot(getResourceName(), getSelectedCallingName(type), getSnapshotName(), pm);
  }

  /**
   * Called-side views read getSelectedCalledName and calling-side views read
   * getSelectedCallingName, and both pair it with this controller's own resource name.
   */
  @Override
  public CalledMethodStatisticController getSelectedCalledMethodStatistic(IncludeType type) throws IOException {
    return CallingUtils.getCalledMethodStatistic(getSelectedCalledName(type),getResourceName());
  }

  @Override
  public CalledMethodTreeController getSelectedCalledMethodTree(IncludeType type) throws IOException {
    return CallingUtils.getCalledMethodTree(getSelectedCalledName(type), getResourceName());
  }

  @Override
  public CallingMethodStatisticController getSelectedCallingMethodStatistic(IncludeType type) throws IOException {
    return CallingUtils.getCallingMethodStatistic(getSelectedCallingName(type), getResourceName());
  }

  @Override
  public CallingMethodTreeController getSelectedCallingMethodTree(IncludeType type) throws IOException {
    return CallingUtils.getCallingMethodTree(getSelectedCallingName(type), getResourceName());
  }

  /**
   * The slot is forwarded unchanged to CallingUtils to choose the thread annotation slot.
   */
  @Override
  public ResourceController getSelectedCallingThreadAnnotationStatistic(int slot, IncludeType type) throws IOException {
    return CallingUtils.getThreadAnnotationStatistic(getSelectedCallingName(type), getResourceName(), slot);
  }

  @Override
  public ResourceController getSelectedCallingThreadIdStatistic(IncludeType type) throws IOException {
    return CallingUtils.getThreadIdStatistic(getSelectedCallingName(type), getResourceName());
  }

  @Override
  public CallingThreadNameStatisticController getSelectedCallingThreadNameStatistic(IncludeType type) throws IOException {
    return CallingUtils.getThreadNameStatistic(getSelectedCallingName(type), getResourceName());
  }

  @Override
  public CompiledVsInterpretedController getCompiledVsInterpretedController(boolean useSelectionAsContext) throws IOException {
    // Always reads the selection under IncludeType.TOTAL and appends a SwitchToCalled element to
    // the returned name before passing it on. The name must be non-null or this line throws
    // NullPointerException.
    final ResourceName selectedName = getSelectedCalledName(IncludeType.TOTAL).addElement(new SwitchToCalled());
    return ValueSetUtils.getCompiledVsInterpretedController(selectedName, getResourceName(), useSelectionAsContext);
  }

  @Override
  public DetailedCompiledVsInterpretedController getDetailedCompiledVsInterpretedController(boolean useSelectionAsContext) throws IOException {
    // Repeats the SwitchToCalled step of the compiled-versus-interpreted view, so both value-set
    // views receive the same kind of name.
    final ResourceName selectedName = getSelectedCalledName(IncludeType.TOTAL).addElement(new SwitchToCalled());
    return ValueSetUtils.getDetailedCompiledVsInterpretedController(selectedName, getResourceName(), useSelectionAsContext);
  }

}
