/*
 * Provides the shared behaviour of controllers over calling-side allocation data. Each operation
 * hands the controller's resource name to CallingUtils, or to ValueSetUtils for the histogram, and
 * returns the controller or snapshot built for the derived resource. Filtering, inlining and
 * statistic views take only the current resource name as input. The selected-view methods first
 * map an IncludeType to a name through getSelectedCallingName or getSelectedCalledName, then pass
 * that name together with the current resource name.
 */
package com.sap.jvm.profiling.controller.impl.model.alloc;

import com.sap.jvm.profiling.controller.ResourceController;
import com.sap.jvm.profiling.controller.impl.model.AbstractTypedController;
import com.sap.jvm.profiling.controller.model.IncludeType;
import com.sap.jvm.profiling.controller.model.alloc.ArrayLengthHistogramController;
import com.sap.jvm.profiling.controller.model.alloc.CalledMethodStatisticController;
import com.sap.jvm.profiling.controller.model.alloc.CalledMethodTreeController;
import com.sap.jvm.profiling.controller.model.alloc.CallingAllocationController;
import com.sap.jvm.profiling.controller.model.alloc.CallingClassStatisticController;
import com.sap.jvm.profiling.controller.model.alloc.CallingMethodStatisticController;
import com.sap.jvm.profiling.controller.model.alloc.CallingMethodTreeController;
import com.sap.jvm.profiling.controller.model.alloc.CallingThreadNameStatisticController;
import com.sap.jvm.profiling.presentation.typed.TypedColumnBasedModel;
import com.sap.jvm.profiling.resource.ProgressReporter;
import com.sap.jvm.profiling.resource.ResourceName;
import com.sap.jvm.profiling.snapshot.filter.ClassFilter;
import com.sap.jvm.profiling.snapshot.filter.MethodFilter;

import java.io.IOException;

/**
 * T is the controller type that filtering and inlining operations return, and M is the column
 * model type handed to the typed base class.
 */
public abstract class AbstractCallingController<T extends ResourceController, M extends TypedColumnBasedModel>
  extends AbstractTypedController<M> implements CallingAllocationController<T> {
  
  /**
   * Passes the name and reporter straight to the typed base. The class has no fields, so every
   * method below works only from getResourceName() and its arguments.
   */
  protected AbstractCallingController(ResourceName name, ProgressReporter reporter) throws IOException {
    super(name, reporter);
  }

  @Override
  public T addFilterInliner(MethodFilter[] filters) throws IOException {
    // The cast to T is not checked at run time because T is erased; the same pattern holds for
    // every method here that returns T.
    return (T)CallingUtils.addFilterInliner(getResourceName(), filters);
  }
  
  @Override
  public CallingMethodStatisticController asCallingMethodStatistic() throws IOException {
    return CallingUtils.asCallingMethodStatistic(getResourceName());
  }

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
  
  @Override
  public boolean canGetArrayLengthStatistic() {
    // Always reports false at this level, although getSelectedCallingArrayLengthStatistic and
    // getCallingArrayLengthHistogram are still implemented below.
    return false;
  }

  @Override
  public void createSnapshot(IncludeType type, com.sap.jvm.profiling.resource.ProgressReporter reporter) throws IOException {
    // Only the calling-side name for the chosen IncludeType is passed on, and the third argument
    // is left null here.
    CallingUtils.createSnapshot(getResourceName(), getSelectedCallingName(type), null, reporter);
  }

  @Override
  public T filterByAllocatedClass(ClassFilter[] filters) throws IOException {
    return (T) CallingUtils.filterByAllocatedClass(getResourceName(), filters);
  }

  @Override
  public T filterByMethod(MethodFilter[] filters) throws IOException {
    return (T) CallingUtils.filterByMethod(getResourceName(), filters);
  }

  @Override
  public T filterHeapAllocations() throws IOException {
    return (T)CallingUtils.filterHeapAllocations(getResourceName());
  }

  @Override
  public T filterStackAllocations() throws IOException {
    return (T)CallingUtils.filterStackAllocations(getResourceName());
  }

  @Override
  public CalledMethodStatisticController getSelectedCalledMethodStatistic(IncludeType type) throws IOException {
    // Called-method views resolve their name with getSelectedCalledName, while the calling views
    // below use getSelectedCallingName. In both, the selected name comes first and the current
    // resource name second.
    return CallingUtils.getCalledMethodStatistic(getSelectedCalledName(type), getResourceName());
  }

  @Override
  public CalledMethodTreeController getSelectedCalledMethodTree(IncludeType type) throws IOException {
    return CallingUtils.getCalledMethodTree(getSelectedCalledName(type), getResourceName());
  }

  @Override
  public ResourceController getSelectedCallingArrayLengthStatistic(IncludeType type) throws IOException {
    return CallingUtils.getCallingArrayLengthStatistic(getSelectedCallingName(type), getResourceName());
  }
  
  @Override
  public ArrayLengthHistogramController getCallingArrayLengthHistogram() throws IOException {
    // Takes no IncludeType and always uses the TOTAL selection of the calling name, with the
    // argument order of the other selected views.
    return ValueSetUtils.getArrayLengthHistogramController(getSelectedCallingName(IncludeType.TOTAL), getResourceName());
  }

  @Override
  public CallingClassStatisticController getSelectedCallingClassStatistic(IncludeType type) throws IOException {
    return CallingUtils.getClassStatistic(getSelectedCallingName(type), getResourceName());
  }

  @Override
  public CallingMethodStatisticController getSelectedCallingMethodStatistic(IncludeType type) throws IOException {
    return CallingUtils.getCallingMethodStatistic(getSelectedCallingName(type), getResourceName());
  }

  @Override
  public CallingMethodTreeController getSelectedCallingMethodTree(IncludeType type) throws IOException {
    return CallingUtils.getCallingMethodTree(getSelectedCallingName(type), getResourceName());
  }

  @Override
  public ResourceController getSelectedCallingThreadAnnotationStatistic(int slot, IncludeType type) throws IOException {
    // The slot index is passed through unchanged as the last argument, after the selected name and
    // the resource name.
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
  public T removeInlining() throws IOException {
    // Delegates to CallingUtils.removedInliners for the current resource and casts the result to T
    // like the filter methods.
    return (T) CallingUtils.removedInliners(getResourceName());
  }
  
  @Override
  public boolean hasHeartBeat() {
    // Depends only on the session's capabilities, not on this controller's resource, so
    // controllers of the same session give the same answer.
    return getResourceName().getSession().getCapabilities().hasHeartBeatTrace();
  }
}
