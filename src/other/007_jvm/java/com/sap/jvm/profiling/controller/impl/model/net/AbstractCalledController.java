/*
 * Turns a typed network profiling controller into the many drill-down controllers of the called
 * view, each built by a static factory in CalledUtils. Selection-based getters pass two names: the
 * selection name from getSelectedCalledName or getSelectedCallingName, and this controller's own
 * getResourceName(). The as* conversions and the filter and inliner transforms pass only the
 * controller's own name. A flag fixed at construction splits the getters into two families checked
 * by assertions: the plain ones require it false and the Called ones require it true. The method,
 * filter and snapshot operations carry no assertion.
 */
package com.sap.jvm.profiling.controller.impl.model.net;

import com.sap.jvm.profiling.controller.ResourceController;
import com.sap.jvm.profiling.controller.impl.model.AbstractTypedController;
import com.sap.jvm.profiling.controller.model.IncludeType;
import com.sap.jvm.profiling.controller.model.net.CalledDetailedSocketStatisticController;
import com.sap.jvm.profiling.controller.model.net.CalledFilterStatisticController;
import com.sap.jvm.profiling.controller.model.net.CalledFilterTreeController;
import com.sap.jvm.profiling.controller.model.net.CalledHostStatisticController;
import com.sap.jvm.profiling.controller.model.net.CalledMethodStatisticByClassController;
import com.sap.jvm.profiling.controller.model.net.CalledMethodStatisticByClassLoaderController;
import com.sap.jvm.profiling.controller.model.net.CalledMethodStatisticByPackageController;
import com.sap.jvm.profiling.controller.model.net.CalledMethodStatisticByPackageTreeController;
import com.sap.jvm.profiling.controller.model.net.CalledMethodStatisticController;
import com.sap.jvm.profiling.controller.model.net.CalledMethodTreeController;
import com.sap.jvm.profiling.controller.model.net.CalledNetworkController;
import com.sap.jvm.profiling.controller.model.net.CalledOpenSocketStatisticController;
import com.sap.jvm.profiling.controller.model.net.CalledServiceStatisticController;
import com.sap.jvm.profiling.controller.model.net.CalledSocketStatisticController;
import com.sap.jvm.profiling.controller.model.net.CalledThreadAnnotationStatisticController;
import com.sap.jvm.profiling.controller.model.net.CalledThreadIdStatisticController;
import com.sap.jvm.profiling.controller.model.net.CalledThreadNameStatisticController;
import com.sap.jvm.profiling.controller.model.net.CalledTimeSeriesController;
import com.sap.jvm.profiling.controller.model.net.CallingMethodStatisticController;
import com.sap.jvm.profiling.controller.model.net.CallingMethodTreeController;
import com.sap.jvm.profiling.controller.model.net.DetailedSocketStatisticController;
import com.sap.jvm.profiling.controller.model.net.HostStatisticController;
import com.sap.jvm.profiling.controller.model.net.OpenSocketStatisticController;
import com.sap.jvm.profiling.controller.model.net.ServiceStatisticController;
import com.sap.jvm.profiling.controller.model.net.SocketLatencyStatisticController;
import com.sap.jvm.profiling.controller.model.net.SocketStatisticController;
import com.sap.jvm.profiling.controller.model.net.ThreadAnnotationStatisticController;
import com.sap.jvm.profiling.controller.model.net.ThreadIdStatisticController;
import com.sap.jvm.profiling.controller.model.net.ThreadNameStatisticController;
import com.sap.jvm.profiling.controller.model.net.TimeSeriesController;
import com.sap.jvm.profiling.presentation.typed.TypedModel;
import com.sap.jvm.profiling.resource.ProgressReporter;
import com.sap.jvm.profiling.resource.ResourceName;
import com.sap.jvm.profiling.snapshot.filter.MethodFilter;

import java.io.IOException;

/**
 * T is the controller type that the transform methods return. Their results are cast unchecked to
 * T, so a subclass's T has to match what the CalledUtils transforms produce, or the mismatch
 * surfaces at the caller.
 */
public abstract class AbstractCalledController<T extends ResourceController, M extends TypedModel>
    extends AbstractTypedController<M> implements CalledNetworkController<T> {
  /**
   * Chooses which getter family this controller serves. It is read only inside assert statements,
   * so the checks run only when the JVM has assertions enabled, for example with -ea.
   */
  private final boolean isCalled;
  
  /**
   * The flag is assigned after super returns, so base-class constructor code would still see its
   * default false.
   */
  protected AbstractCalledController(final ResourceName baseName, final ProgressReporter controllerReporter, boolean isCalled) throws IOException {
    super(baseName, controllerReporter);
    this.isCalled = isCalled;
  }

  @Override
  public ServiceStatisticController getSelectedServiceStatistic() throws IOException {
    // The plain service statistic belongs to the non-called family and always uses the TOTAL
    // selection, so it takes no include type.
    assert !isCalled;
    return CalledUtils.getServiceStatistic(getSelectedCalledName(IncludeType.TOTAL), getResourceName());
  }


  @Override
  public CalledServiceStatisticController getSelectedCalledServiceStatistic(IncludeType includeType)
      throws IOException {
    // The Called variant takes the include type from the caller instead, and requires the flag to
    // be true.
    assert isCalled;
    return CalledUtils.getCalledServiceStatistic(getSelectedCalledName(includeType), getResourceName());
  }

  @Override
  public HostStatisticController getSelectedHostStatistic() throws IOException {
    assert !isCalled;
    // As with services, the plain host getter fixes TOTAL, while its Called counterpart forwards
    // the caller's include type.
    return CalledUtils.getHostStatistic(getSelectedCalledName(IncludeType.TOTAL), getResourceName());
  }

  @Override
  public CalledHostStatisticController getSelectedCalledHostStatistic(IncludeType includeType)
      throws IOException {
    assert isCalled;
    return CalledUtils.getCalledHostStatistic(getSelectedCalledName(includeType), getResourceName());
  }

  @Override
  public SocketStatisticController getSelectedSocketStatistic() throws IOException {
    // Every socket getter in this class, plain or Called, fixes IncludeType.TOTAL rather than
    // accepting an include type.
    assert !isCalled;
    return CalledUtils.getSocketStatistic(getSelectedCalledName(IncludeType.TOTAL), getResourceName());
  }

  @Override
  public OpenSocketStatisticController getSelectedOpenSocketStatistic() throws IOException {
    assert !isCalled;
    return CalledUtils.getOpenSocketStatistic(getSelectedCalledName(IncludeType.TOTAL), getResourceName());
  }

  @Override
  public SocketLatencyStatisticController getSelectedSocketLatencyStatistic() throws IOException {
    assert !isCalled;
    return CalledUtils.getSocketLatencyStatistic(getSelectedCalledName(IncludeType.TOTAL), getResourceName());
  }

  @Override
  public CalledSocketStatisticController getSelectedCalledSocketStatistic() throws IOException {
    assert isCalled;
    return CalledUtils.getCalledSocketStatistic(getSelectedCalledName(IncludeType.TOTAL), getResourceName());
  }

  @Override
  public CalledOpenSocketStatisticController getSelectedCalledOpenSocketStatistic() throws IOException {
    assert isCalled;
    return CalledUtils.getCalledOpenSocketStatistic(getSelectedCalledName(IncludeType.TOTAL), getResourceName());
  }

  @Override
  public CalledDetailedSocketStatisticController getSelectedCalledDetailedSocketStatistic() throws IOException {
    assert isCalled;
    return CalledUtils.getCalledDetailedSocketStatistic(getSelectedCalledName(IncludeType.TOTAL), getResourceName());
  }

  @Override
  public CalledMethodStatisticController asCalledMethodStatistic() throws IOException {
    // The method-statistic conversions view the whole resource rather than a selection, so they
    // pass only getResourceName() and have no flag check.
    return CalledUtils.asCalledMethodStatistic(getResourceName());
  }

  @Override
  public CalledMethodStatisticByClassController asCalledMethodStatisticByClass() throws IOException {
    return CalledUtils.asCalledMethodStatisticByClass(getResourceName());
  }

  @Override
  public CalledMethodStatisticByClassLoaderController asCalledMethodStatisticByClassLoader()
      throws IOException {
    return CalledUtils.asCalledMethodStatisticByClassLoader(getResourceName());
  }

  @Override
  public CalledMethodStatisticByPackageController asCalledMethodStatisticByPackage()
      throws IOException {
    return CalledUtils.asCalledMethodStatisticByPackage(getResourceName());
  }

  @Override
  public CalledMethodStatisticByPackageTreeController asCalledMethodStatisticByPackageTree()
      throws IOException {
    return CalledUtils.asCalledMethodStatisticByPackageTree(getResourceName());
  }

  @Override
  public ThreadIdStatisticController asThreadIdStatistic() throws IOException {
    // The thread-id and thread-name conversions are limited to the non-called family;
    // asCalledThreadIdStatistic and asCalledThreadNameStatistic further down are their Called
    // counterparts.
    assert !isCalled;
    return CalledUtils.asThreadIdStatistic(getResourceName());
  }

  @Override
  public ThreadNameStatisticController asThreadNameStatistic() throws IOException {
    assert !isCalled;
    return CalledUtils.asThreadNameStatistic(getResourceName());
  }

  @Override
  @SuppressWarnings("unchecked")
  public T removeInlining() throws IOException {
    // The cast to T is unchecked, so if the types disagree, the error shows only where the caller
    // uses the result as its concrete type.
    return (T) CalledUtils.removedInliners(getResourceName());
  }

  @Override
  @SuppressWarnings("unchecked")
  public T filterByMethod(MethodFilter[] filters) throws IOException {
    // Filter and inliner transforms act on this controller's whole resource name and ignore the
    // current selection.
    return (T) CalledUtils.filterByMethod(getResourceName(), filters);
  }
  
  @SuppressWarnings("unchecked")
  @Override
  public T addFilterInliner(final MethodFilter[] filters) throws IOException {
    return (T) CalledUtils.addFilterInliner(getResourceName(), filters);
  }

  @SuppressWarnings("unchecked")
  @Override
  public T addJdkNetworkInliner() throws IOException {
    return (T) CalledUtils.addJdkNetworkInliner(getResourceName());
  }

  @SuppressWarnings("unchecked")
  @Override
  public T removeJdkNetworkInlining() throws IOException {
    return (T) CalledUtils.removeJdkNetworkInlining(getResourceName());
  }

  @Override
  public CalledThreadAnnotationStatisticController getSelectedCalledThreadAnnotationStatistic(
      int slot, IncludeType includeType) throws IOException {
    // slot is forwarded unchanged after the selection and resource names, and no range check is
    // made here.
    assert isCalled;
    return CalledUtils.getCalledThreadAnnotationStatistic(getSelectedCalledName(includeType),
        getResourceName(), slot);
  }

  @Override
  public CalledThreadIdStatisticController getSelectedCalledThreadIdStatistic(
      IncludeType includeType) throws IOException {
    assert isCalled;
    return  CalledUtils.getCalledThreadIdStatistic(getSelectedCalledName(includeType), getResourceName());
  }

  @Override
  public CalledThreadNameStatisticController getSelectedCalledThreadNameStatistic(
      IncludeType includeType) throws IOException {
    assert isCalled;
    return CalledUtils.getCalledThreadNameStatistic(getSelectedCalledName(includeType), getResourceName());
  }

  @Override
  public ThreadAnnotationStatisticController getSelectedThreadAnnotationStatistic(int slot,
      IncludeType includeType) throws IOException {
    // The plain thread getters mirror the Called ones above but assert the opposite flag value;
    // both forward the include type.
    assert !isCalled;
    return CalledUtils.getThreadAnnotationStatistic(getSelectedCalledName(includeType), getResourceName(), slot);
  }

  @Override
  public ThreadIdStatisticController getSelectedThreadIdStatistic(IncludeType includeType)
      throws IOException {
    assert !isCalled;
    return CalledUtils.getThreadIdStatistic(getSelectedCalledName(includeType), getResourceName());
  }

  @Override
  public ThreadNameStatisticController getSelectedThreadNameStatistic(IncludeType includeType)
      throws IOException {
    assert !isCalled;
    return CalledUtils.getThreadNameStatistic(getSelectedCalledName(includeType), getResourceName());
  }

  @Override
  public CalledThreadIdStatisticController asCalledThreadIdStatistic()
      throws IOException {
    assert isCalled;
    return CalledUtils.asCalledThreadIdStatistic(getResourceName());
  }

  @Override
  public CalledThreadNameStatisticController asCalledThreadNameStatistic()
      throws IOException {
    assert isCalled;
    return CalledUtils.asCalledThreadNameStatistic(getResourceName());
  }

  /**
   * The filter statistic and tree, the called and calling method statistic and tree, and snapshot
   * creation have no assertion, so both families may use them.
   */
  @Override
  public CalledFilterStatisticController getSelectedCalledFilterStatistic(final MethodFilter[] filters, IncludeType includeType) throws IOException {
    return CalledUtils.getCalledFilterStatistic(getSelectedCalledName(includeType), getResourceName(), filters);
  }

  @Override
  public CalledFilterTreeController getSelectedCalledFilterTree(final MethodFilter[] filters, IncludeType includeType) throws IOException {
    return CalledUtils.getCalledFilterTree(getSelectedCalledName(includeType), getResourceName(), filters);
  }

  @Override
  public CalledMethodStatisticController getSelectedCalledMethodStatistic(
      IncludeType includeType) throws IOException {
    return CalledUtils.getCalledMethodStatistic(getSelectedCalledName(includeType), getResourceName());
  }

  @Override
  public CallingMethodStatisticController getSelectedCallingMethodStatistic(
      IncludeType includeType) throws IOException {
    // Calling-direction views take their selection from getSelectedCallingName; every other
    // selection getter here uses getSelectedCalledName.
    return CalledUtils.getCallingMethodStatistic(getSelectedCallingName(includeType), getResourceName());
  }

  @Override
  public CalledMethodTreeController getSelectedCalledMethodTree(
      IncludeType includeType) throws IOException {
    return CalledUtils.getCalledMethodTree(getSelectedCalledName(includeType), getResourceName());
  }

  @Override
  public void createSnapshot(final IncludeType includeType, ProgressReporter reporter) throws IOException {
    // Argument order is the reverse of the getters: the resource name first, then the selection,
    // with null as the third argument.
    CalledUtils.createSnapshot(getResourceName(), getSelectedCalledName(includeType), null, reporter);
  }

  @Override
  public CallingMethodTreeController getSelectedCallingMethodTree(
      IncludeType includeType) throws IOException {
    return CalledUtils.getCallingMethodTree(getSelectedCallingName(includeType), getResourceName());
  }

  @Override
  public DetailedSocketStatisticController getSelectedDetailedSocketStatistic() throws IOException {
    assert !isCalled;
    return CalledUtils.getDetailedSocketStatistic(getSelectedCalledName(IncludeType.TOTAL), getResourceName());
  }

  @Override
  public TimeSeriesController getSelectedTimeSeriesController(IncludeType includeType)
      throws IOException {
    // Time series follow the same split. This plain getter asserts the flag is false and the
    // Called one below asserts it is true, and both forward the include type.
    assert !isCalled;
    return CalledUtils.getTimeSeries(getSelectedCalledName(includeType), getResourceName());
  }

  @Override
  public CalledTimeSeriesController getSelectedCalledTimeSeriesController(
      IncludeType includeType) throws IOException {
    assert isCalled;
    return CalledUtils.getCalledTimeSeries(getSelectedCalledName(includeType), getResourceName());
  }

}
