/*
 * Base for controllers whose resource is in the calling view, with no isCalled split. Each
 * getSelected... method derives a name from the current selection and passes it, with the resource
 * name, to a CallingUtils factory. Each as... method passes only the resource name. The
 * compiled-versus-interpreted views switch the calling name back to the called view before
 * computing values. Methods returning the subclass's controller type T do so by an unchecked cast.
 */
package com.sap.jvm.profiling.controller.impl.model.tbs;

import com.sap.jvm.profiling.controller.ResourceController;
import com.sap.jvm.profiling.controller.impl.model.AbstractTypedController;
import com.sap.jvm.profiling.controller.model.IncludeType;
import com.sap.jvm.profiling.controller.model.tbs.CalledMethodStatisticController;
import com.sap.jvm.profiling.controller.model.tbs.CalledMethodTreeController;
import com.sap.jvm.profiling.controller.model.tbs.CallingMethodStatisticController;
import com.sap.jvm.profiling.controller.model.tbs.CallingMethodTreeController;
import com.sap.jvm.profiling.controller.model.tbs.CallingPerformanceController;
import com.sap.jvm.profiling.controller.model.tbs.CallingThreadNameStatisticController;
import com.sap.jvm.profiling.controller.model.tbs.CompiledVsInterpretedController;
import com.sap.jvm.profiling.controller.model.tbs.DetailedCompiledVsInterpretedController;
import com.sap.jvm.profiling.presentation.typed.TypedColumnBasedModel;
import com.sap.jvm.profiling.resource.ProgressReporter;
import com.sap.jvm.profiling.resource.ResourceName;
import com.sap.jvm.profiling.snapshot.elements.SwitchToCalled;
import com.sap.jvm.profiling.snapshot.filter.MethodFilter;

import java.io.IOException;

public abstract class AbstractCallingController<T extends ResourceController<M>, M extends TypedColumnBasedModel>
    extends AbstractTypedController<M> implements CallingPerformanceController<M, T> {
  protected AbstractCallingController(ResourceName name, ProgressReporter reporter) throws IOException {
    super(name, reporter);
  }

  /**
   * Name handed to CallingUtils when a snapshot is created; subclasses can override it to label
   * their snapshots.
   */
  protected String getSnapshotName() {
    return "Snapshot";
  }

  /**
   * The cast to T is unchecked because of erasure, so a wrong controller type is only detected
   * where the caller uses the result.
   */
  @Override
  @SuppressWarnings("unchecked")
  public T addFilterInliner(MethodFilter[] filters) throws IOException {
    return (T) CallingUtils.addFilterInliner(getResourceName(), filters);
  }

  /**
   * These conversions take only the resource name, so any current selection has no effect on them.
   */
  @Override
  public CallingMethodStatisticController asCallingMethodStatistic() throws IOException {
    return CallingUtils.asCallingMethodStatistic(getResourceName());
  }

  @Override
  public ResourceController<?> asCallingMethodStatisticByClass() throws IOException {
    return CallingUtils.asCallingMethodStatisticByClass(getResourceName());
  }

  @Override
  public ResourceController<?> asCallingMethodStatisticByClassLoader() throws IOException {
    return CallingUtils.asCallingMethodStatisticByClassLoader(getResourceName());
  }

  @Override
  public ResourceController<?> asCallingMethodStatisticByPackage() throws IOException {
    return CallingUtils.asCallingMethodStatisticByPackage(getResourceName());
  }

  @Override
  public ResourceController<?> asCallingMethodStatisticByPackageTree() throws IOException {
    return CallingUtils.asCallingMethodStatisticByPackageTree(getResourceName());
  }

  @Override
  public ResourceController<?> asThreadIdStatistic() throws IOException {
    return CallingUtils.asThreadIdStatistic(getResourceName());
  }

  @Override
  public CallingThreadNameStatisticController asThreadNameStatistic() throws IOException {
    return CallingUtils.asThreadNameStatistic(getResourceName());
  }

  /**
   * Unlike the called controller, this passes both the calling-side selection name and the
   * snapshot name from getSnapshotName.
   */
  @Override
  public void createSnapshot(IncludeType type, ProgressReporter reporter) throws IOException {
    CallingUtils.createSnapshot(getResourceName(), getSelectedCallingName(type), getSnapshotName(), reporter);
  }

  @Override
  @SuppressWarnings("unchecked")
  public T filterByMethod(MethodFilter[] filters) throws IOException {
    return (T) CallingUtils.filterByMethod(getResourceName(), filters);
  }

  /**
   * Called statistics still use the called-side selection name, so the same selection can be
   * opened in either view.
   */
  @Override
  public CalledMethodStatisticController getSelectedCalledMethodStatistic(IncludeType type) throws IOException {
    return CallingUtils.getCalledMethodStatistic(getSelectedCalledName(type), getResourceName());
  }

  @Override
  public CalledMethodTreeController getSelectedCalledMethodTree(IncludeType type) throws IOException {
    return CallingUtils.getCalledMethodTree(getSelectedCalledName(type),
        getResourceName());
  }

  /**
   * Calling statistics and trees use the calling-side selection name for the given IncludeType.
   */
  @Override
  public CallingMethodStatisticController getSelectedCallingMethodStatistic(IncludeType type) throws IOException {
    return CallingUtils.getCallingMethodStatistic(getSelectedCallingName(type), getResourceName());
  }

  @Override
  public CallingMethodTreeController getSelectedCallingMethodTree(IncludeType type) throws IOException {
    return CallingUtils.getCallingMethodTree(getSelectedCallingName(type),
        getResourceName());
  }

  /**
   * Thread statistics here are computed from the calling-side selection name; slot is passed
   * through unchanged.
   */
  @Override
  public ResourceController<?> getSelectedCallingThreadAnnotationStatistic(int slot, IncludeType type)
      throws IOException {
    return CallingUtils.getThreadAnnotationStatistic(getSelectedCallingName(type),
        getResourceName(), slot);
  }

  @Override
  public ResourceController<?> getSelectedCallingThreadIdStatistic(IncludeType type) throws IOException {
    return CallingUtils.getThreadIdStatistic(getSelectedCallingName(type), getResourceName());
  }

  @Override
  public CallingThreadNameStatisticController getSelectedCallingThreadNameStatistic(IncludeType type)
      throws IOException {
    return CallingUtils.getThreadNameStatistic(getSelectedCallingName(type), getResourceName());
  }

  /**
   * Like the other methods typed T, this relies on an unchecked cast of the CallingUtils result.
   */
  @Override
  @SuppressWarnings("unchecked")
  public T removeInlining() throws IOException {
    return (T) CallingUtils.removedInliners(getResourceName());
  }

  /**
   * Starts from the calling name for IncludeType.TOTAL, narrowed to the selection when
   * useSelection is set, and appends SwitchToCalled. ValueSetUtils therefore receives a
   * called-view name, as it does from the called controller.
   */
  @Override
  public CompiledVsInterpretedController getCompiledVsInterpretedController(boolean useSelection)
      throws IOException {
    return ValueSetUtils.getCompiledVsInterpretedController(getCallingName(IncludeType.TOTAL, useSelection)
        .addElement(new SwitchToCalled()), getResourceName(), useSelection);
  }
  
  /**
   * Uses the same name derivation as the method above: calling name for TOTAL plus SwitchToCalled.
   */
  @Override
  public DetailedCompiledVsInterpretedController getDetailedCompiledVsInterpretedController(boolean useSelection)
      throws IOException {
    return ValueSetUtils.getDetailedCompiledVsInterpretedController(getCallingName(IncludeType.TOTAL, useSelection)
        .addElement(new SwitchToCalled()), getResourceName(), useSelection);
  }

  /**
   * Reads only a capability of the session, not the selection.
   */
  @Override
  public boolean hasHeartBeat() {
    return getResourceName().getSession().getCapabilities().hasHeartBeatTrace();
  }
}
