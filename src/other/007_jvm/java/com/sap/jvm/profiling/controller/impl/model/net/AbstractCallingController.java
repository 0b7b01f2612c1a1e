/*
 * Maps a typed network controller in the calling direction onto its drill-down controllers, each
 * built by a static factory in CallingUtils. The factories receive this controller's resource name
 * and, for selection-based getters, a name for the current selection. There is no direction flag
 * and no assertion, so every method is open to any subclass. Most selection getters use
 * getSelectedCallingName; the two called-method views use getSelectedCalledName. Transform methods
 * return a new controller cast unchecked to T.
 */
package com.sap.jvm.profiling.controller.impl.model.net;

import com.sap.jvm.profiling.controller.ResourceController;
import com.sap.jvm.profiling.controller.impl.model.AbstractTypedController;
import com.sap.jvm.profiling.controller.model.IncludeType;
import com.sap.jvm.profiling.controller.model.net.CalledMethodStatisticController;
import com.sap.jvm.profiling.controller.model.net.CalledMethodTreeController;
import com.sap.jvm.profiling.controller.model.net.CallingDetailedSocketStatisticController;
import com.sap.jvm.profiling.controller.model.net.CallingHostStatisticController;
import com.sap.jvm.profiling.controller.model.net.CallingMethodStatisticController;
import com.sap.jvm.profiling.controller.model.net.CallingMethodTreeController;
import com.sap.jvm.profiling.controller.model.net.CallingNetworkController;
import com.sap.jvm.profiling.controller.model.net.CallingOpenSocketStatisticController;
import com.sap.jvm.profiling.controller.model.net.CallingServiceStatisticController;
import com.sap.jvm.profiling.controller.model.net.CallingSocketStatisticController;
import com.sap.jvm.profiling.controller.model.net.CallingThreadAnnotationStatisticController;
import com.sap.jvm.profiling.controller.model.net.CallingThreadIdStatisticController;
import com.sap.jvm.profiling.controller.model.net.CallingThreadNameStatisticController;
import com.sap.jvm.profiling.presentation.typed.TypedColumnBasedModel;
import com.sap.jvm.profiling.resource.ProgressReporter;
import com.sap.jvm.profiling.resource.ResourceName;
import com.sap.jvm.profiling.snapshot.filter.MethodFilter;

import java.io.IOException;

/**
 * M is bounded by a column-based typed model, a narrower bound than the called-side class, which
 * accepts any TypedModel.
 */
public abstract class AbstractCallingController<T extends ResourceController, M extends TypedColumnBasedModel>
    extends AbstractTypedController<M> implements
    CallingNetworkController<T> {

  /**
   * Only forwards to the base class, since this class keeps no state of its own.
   */
  protected AbstractCallingController(final ResourceName baseName, ProgressReporter reporter) throws IOException {
    super(baseName, reporter);
  }


  @SuppressWarnings("unchecked")
  @Override
  public T addFilterInliner(final MethodFilter[] filters) throws IOException {
    // Inliner and filter transforms work on the whole resource name and ignore any selection. The
    // cast to T is unchecked, so a mismatch shows only where the caller uses the concrete type.
    return (T) CallingUtils.addFilterInliner(getResourceName(), filters);
  }

  @SuppressWarnings("unchecked")
  @Override
  public T addJdkNetworkInliner() throws IOException {
    return (T) CallingUtils.addJdkNetworkInliner(getResourceName());
  }

  @SuppressWarnings("unchecked")
  @Override
  public T removeJdkNetworkInlining() throws IOException {
    return (T) CallingUtils.removeJdkNetworkInlining(getResourceName());
  }

  @Override
  public CallingMethodStatisticController asCallingMethodStatistic()
      throws IOException {
    return CallingUtils.asCallingMethodStatistic(getResourceName());
  }

  /**
   * The by-class, by-class-loader, by-package, package-tree and thread-id conversions declare only
   * ResourceController. Of the conversions, only asCallingMethodStatistic and
   * asThreadNameStatistic return a specific controller type.
   */
  @Override
  public ResourceController asCallingMethodStatisticByClass()
      throws IOException {
    return CallingUtils.asCallingMethodStatisticByClass(getResourceName());
  }

  @Override
  public ResourceController asCallingMethodStatisticByClassLoader()
      throws IOException {
    return CallingUtils.asCallingMethodStatisticByClassLoader(getResourceName());
  }

  @Override
  public ResourceController asCallingMethodStatisticByPackage()
      throws IOException {
    return CallingUtils.asCallingMethodStatisticByPackage(getResourceName());
  }

  @Override
  public ResourceController asCallingMethodStatisticByPackageTree()
      throws IOException {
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

  @Override
  public void createSnapshot(final IncludeType includeType, ProgressReporter reporter) throws IOException {
    // Arguments go in the order: resource name, calling selection, then null. This matches the
    // called-side snapshot except for the direction of the selection name.
    CallingUtils.createSnapshot(getResourceName(), getSelectedCallingName(includeType), null, reporter);
  }

  @SuppressWarnings("unchecked")
  @Override
  public T filterByMethod(MethodFilter[] filters) throws IOException {
    return (T) CallingUtils.filterByMethod(getResourceName(), filters);
  }

  @Override
  public CalledMethodStatisticController getSelectedCalledMethodStatistic(
      IncludeType includeType) throws IOException {
    // These two called-direction views still go through CallingUtils, but they take their
    // selection from getSelectedCalledName.
    return CallingUtils.getCalledMethodStatistic(getSelectedCalledName(includeType), getResourceName());
  }

  @Override
  public CalledMethodTreeController getSelectedCalledMethodTree(
      IncludeType includeType) throws IOException {
    return CallingUtils.getCalledMethodTree(getSelectedCalledName(includeType), getResourceName());
  }

  @Override
  public CallingSocketStatisticController getSelectedCallingSocketStatistic(
      IncludeType includeType) throws IOException {
    // The socket getters here forward the caller's include type, whereas the called-side socket
    // getters always fix TOTAL.
    return CallingUtils.getCallingSocketStatistic(getSelectedCallingName(includeType), getResourceName());
  }

  @Override
  public CallingOpenSocketStatisticController getSelectedCallingOpenSocketStatistic(
      IncludeType includeType) throws IOException {
    return CallingUtils.getCallingOpenSocketStatistic(getSelectedCallingName(includeType), getResourceName());
  }

  @Override
  public CallingDetailedSocketStatisticController getSelectedCallingDetailedSocketStatistic(
      IncludeType includeType) throws IOException {
    return CallingUtils.getCallingDetailedSocketStatistic(getSelectedCallingName(includeType), getResourceName());
  }

  @Override
  public CallingMethodStatisticController getSelectedCallingMethodStatistic(
      IncludeType includeType) throws IOException {
    return CallingUtils.getCallingMethodStatistic(getSelectedCallingName(includeType), getResourceName());
  }

  @Override
  public CallingMethodTreeController getSelectedCallingMethodTree(
      IncludeType includeType) throws IOException {
    return CallingUtils.getCallingMethodTree(getSelectedCallingName(includeType), getResourceName());
  }

  @Override
  public CallingThreadAnnotationStatisticController getSelectedCallingThreadAnnotationStatistic(
      int slot, IncludeType includeType) throws IOException {
    // slot is passed after the two names, and no range check is made here.
    return CallingUtils.getThreadAnnotationStatistic(getSelectedCallingName(includeType), getResourceName(), slot);
  }

  @Override
  public CallingThreadIdStatisticController getSelectedCallingThreadIdStatistic(
      IncludeType includeType) throws IOException {
    return CallingUtils.getThreadIdStatistic(getSelectedCallingName(includeType), getResourceName());
  }

  @Override
  public CallingThreadNameStatisticController getSelectedCallingThreadNameStatistic(
      IncludeType includeType) throws IOException {
    return CallingUtils.getThreadNameStatistic(getSelectedCallingName(includeType), getResourceName());
  }

  @Override
  public CallingServiceStatisticController getSelectedCallingServiceStatistic(
      IncludeType includeType) throws IOException {
    // Service and host statistics also use the calling selection and forward the include type.
    return CallingUtils.getServiceStatistic(getSelectedCallingName(includeType), getResourceName());
  }

  @Override
  public CallingHostStatisticController getSelectedCallingHostStatistic(IncludeType includeType)
      throws IOException {
    return CallingUtils.getHostStatistic(getSelectedCallingName(includeType), getResourceName());
  }

  @SuppressWarnings("unchecked")
  @Override
  public T removeInlining() throws IOException {
    // Drops inlining across the whole resource, independent of the current selection, and casts
    // the result unchecked to T.
    return (T) CallingUtils.removedInliners(getResourceName());
  }

}
