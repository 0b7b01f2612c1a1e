/*
 * Connects a synchronization view of calling methods to the other blocked and blocking views
 * reachable from it, by handing every operation to static helpers in CallingUtils. Each method
 * passes the current resource name. Methods that act on the selection also pass a name built from
 * it through getSelectedCallingName or getSelectedCalledName for the requested include type. The
 * as-methods reinterpret the whole current resource as another view, while the getSelected-methods
 * first narrow it to what is selected. No fields are declared here, so every result depends only
 * on the arguments and the inherited resource name and selection accessors.
 */
package com.sap.jvm.profiling.controller.impl.model.synchronization;

import com.sap.jvm.profiling.controller.ResourceController;
import com.sap.jvm.profiling.controller.impl.model.AbstractTypedController;
import com.sap.jvm.profiling.controller.model.IncludeType;
import com.sap.jvm.profiling.controller.model.synchronization.BlockedCalledMethodStatisticController;
import com.sap.jvm.profiling.controller.model.synchronization.BlockedCalledMethodTreeController;
import com.sap.jvm.profiling.controller.model.synchronization.BlockedCallingMethodStatisticByClassController;
import com.sap.jvm.profiling.controller.model.synchronization.BlockedCallingMethodStatisticByClassLoaderController;
import com.sap.jvm.profiling.controller.model.synchronization.BlockedCallingMethodStatisticByPackageController;
import com.sap.jvm.profiling.controller.model.synchronization.BlockedCallingMethodStatisticByPackageTreeController;
import com.sap.jvm.profiling.controller.model.synchronization.BlockedCallingMethodStatisticController;
import com.sap.jvm.profiling.controller.model.synchronization.BlockedCallingMethodTreeController;
import com.sap.jvm.profiling.controller.model.synchronization.BlockedCallingThreadAnnotationStatisticController;
import com.sap.jvm.profiling.controller.model.synchronization.BlockedCallingThreadIdStatisticController;
import com.sap.jvm.profiling.controller.model.synchronization.BlockedCallingThreadNameStatisticController;
import com.sap.jvm.profiling.controller.model.synchronization.BlockedEventStatisticController;
import com.sap.jvm.profiling.controller.model.synchronization.BlockedMonitorStatisticController;
import com.sap.jvm.profiling.controller.model.synchronization.BlockedReentrantLockStatisticController;
import com.sap.jvm.profiling.controller.model.synchronization.BlockingCalledMethodStatisticController;
import com.sap.jvm.profiling.controller.model.synchronization.BlockingCalledMethodTreeController;
import com.sap.jvm.profiling.controller.model.synchronization.BlockingCallingMethodStatisticByClassController;
import com.sap.jvm.profiling.controller.model.synchronization.BlockingCallingMethodStatisticByClassLoaderController;
import com.sap.jvm.profiling.controller.model.synchronization.BlockingCallingMethodStatisticByPackageController;
import com.sap.jvm.profiling.controller.model.synchronization.BlockingCallingMethodStatisticByPackageTreeController;
import com.sap.jvm.profiling.controller.model.synchronization.BlockingCallingMethodStatisticController;
import com.sap.jvm.profiling.controller.model.synchronization.BlockingCallingMethodTreeController;
import com.sap.jvm.profiling.controller.model.synchronization.BlockingCallingThreadAnnotationStatisticController;
import com.sap.jvm.profiling.controller.model.synchronization.BlockingCallingThreadIdStatisticController;
import com.sap.jvm.profiling.controller.model.synchronization.BlockingCallingThreadNameStatisticController;
import com.sap.jvm.profiling.controller.model.synchronization.BlockingEventStatisticController;
import com.sap.jvm.profiling.controller.model.synchronization.BlockingMonitorStatisticController;
import com.sap.jvm.profiling.controller.model.synchronization.BlockingReentrantLockStatisticController;
import com.sap.jvm.profiling.controller.model.synchronization.CallingSynchronizationController;
import com.sap.jvm.profiling.presentation.typed.TypedColumnBasedModel;
import com.sap.jvm.profiling.resource.ProgressReporter;
import com.sap.jvm.profiling.resource.ResourceName;
import com.sap.jvm.profiling.snapshot.filter.MethodFilter;

import java.io.IOException;

/**
 * Abstract superclass for views which describe the calling methods of the selected
 * synchronization items.
 * 
 * 
 * @param <T> type of the created controller using the selected filters 
 * @param <M> type of the created model 
 */

public abstract class AbstractCallingController<T extends ResourceController, M extends TypedColumnBasedModel>
    extends AbstractTypedController<M> implements CallingSynchronizationController<T>{

  /**
   * Adds no setup of its own; the name and reporter go unchanged to the superclass, and any
   * IOException raised there propagates to whoever constructs the concrete subclass.
   */
  protected AbstractCallingController(final ResourceName name, final ProgressReporter reporter) throws IOException {
    super(name, reporter);  
  }
  
  /**
   * Asks CallingUtils for a controller over the whole current resource with the given filters
   * added as inliners. The cast to T is unchecked: T erases to ResourceController, so if the
   * helper returns another concrete controller type, the mismatch only surfaces where the caller
   * uses the result as T.
   */
  @Override
  public T addFilterInliner(final MethodFilter[] filters) throws IOException {
    return (T)CallingUtils.addFilterInliner(getResourceName(), filters);
  }

  /**
   * Reinterprets the whole current resource, not only the selection, as a blocked calling-method
   * statistic; the next four methods do the same grouped by class, class loader, package and
   * package tree.
   */
  @Override
  public BlockedCallingMethodStatisticController asBlockedCallingMethodStatistic() throws IOException {
    return CallingUtils.asBlockedCallingMethodStatistic(getResourceName());
  }

  @Override
  public BlockedCallingMethodStatisticByClassController asBlockedCallingMethodStatisticByClass() throws IOException {
    return CallingUtils.asBlockedCallingMethodStatisticByClass(getResourceName());
  }

  @Override
  public BlockedCallingMethodStatisticByClassLoaderController asBlockedCallingMethodStatisticByClassLoader()
      throws IOException {
    return CallingUtils.asBlockedCallingMethodStatisticByClassLoader(getResourceName());
  }

  @Override
  public BlockedCallingMethodStatisticByPackageController asBlockedCallingMethodStatisticByPackage() throws IOException {
    return CallingUtils.asBlockedCallingMethodStatisticByPackage(getResourceName());
  }

  @Override
  public BlockedCallingMethodStatisticByPackageTreeController asBlockedCallingMethodStatisticByPackageTree()
      throws IOException {
    return CallingUtils.asBlockedCallingMethodStatisticByPackageTree(getResourceName());
  }

  /**
   * Snapshots the calling-side name of the selection for the given include type, not the whole
   * resource; the third argument is always null here, and progress goes to the reporter passed to
   * this call.
   */
  @Override
  public void createSnapshot(final IncludeType type, final ProgressReporter reporter) throws IOException {
    CallingUtils.createSnapshot(getResourceName(), getSelectedCallingName(type), null, reporter);
  }

  /**
   * Filters the whole current resource by the given method filters; the result goes through the
   * same unchecked cast to T as addFilterInliner.
   */
  @Override
  public T filterByMethod(final MethodFilter[] filters) throws IOException {
    return (T)CallingUtils.filterByMethod(getResourceName(), filters);
  }
  
  /**
   * Called-method views start from getSelectedCalledName(type), while the calling-method views
   * below start from getSelectedCallingName(type). Every getSelected helper takes the selected
   * name first and the current resource name second, and the include type chooses which variant of
   * the selection the name is built from.
   */
  @Override
  public BlockedCalledMethodStatisticController getSelectedBlockedCalledMethodStatistic(final IncludeType type) 
      throws IOException {
    return CallingUtils.getBlockedCalledMethodStatistic(getSelectedCalledName(type), getResourceName());
  }
  
  /**
   * Same called-side selection as the statistic above, handed to the tree helper instead of the
   * flat statistic helper.
   */
  @Override
  public BlockedCalledMethodTreeController getSelectedBlockedCalledMethodTree(final IncludeType type) 
      throws IOException {
    return CallingUtils.getBlockedCalledMethodTree(getSelectedCalledName(type), getResourceName());
  }
  
  /**
   * Calling-side counterpart of the called-method statistic, built from
   * getSelectedCallingName(type) instead.
   */
  @Override
  public BlockedCallingMethodStatisticController getSelectedBlockedCallingMethodStatistic(final IncludeType type) 
      throws IOException {
    return CallingUtils.getBlockedCallingMethodStatistic(getSelectedCallingName(type), getResourceName());
  }

  /**
   * Tree form of the same calling-side selection.
   */
  @Override
  public BlockedCallingMethodTreeController getSelectedBlockedCallingMethodTree(final IncludeType type) 
      throws IOException {
    return CallingUtils.getBlockedCallingMethodTree(getSelectedCallingName(type), getResourceName());
  }

  /**
   * The blocking variants mirror the four blocked ones above one to one, with the same selection
   * names and argument order; they differ only in the CallingUtils helper they call.
   */
  @Override
  public BlockingCalledMethodStatisticController getSelectedBlockingCalledMethodStatistic(final IncludeType type) 
      throws IOException {
    return CallingUtils.getBlockingCalledMethodStatistic(getSelectedCalledName(type), getResourceName());
  }

  @Override
  public BlockingCalledMethodTreeController getSelectedBlockingCalledMethodTree(final IncludeType type) 
      throws IOException {
    return CallingUtils.getBlockingCalledMethodTree(getSelectedCalledName(type), getResourceName());
  }

  @Override
  public BlockingCallingMethodStatisticController getSelectedBlockingCallingMethodStatistic(final IncludeType type) 
      throws IOException {
    return CallingUtils.getBlockingCallingMethodStatistic(getSelectedCallingName(type), getResourceName());
  }

  @Override
  public BlockingCallingMethodTreeController getSelectedBlockingCallingMethodTree(final IncludeType type) 
      throws IOException {
    return CallingUtils.getBlockingCallingMethodTree(getSelectedCallingName(type), getResourceName());
  }
  
  /**
   * Like asBlockedCallingMethodStatistic, this ignores the selection and reinterprets the whole
   * current resource, here as a blocking calling-method statistic; the next four methods add the
   * class, class loader, package and package tree groupings.
   */
  @Override
  public BlockingCallingMethodStatisticController asBlockingCallingMethodStatistic() throws IOException {
    return CallingUtils.asBlockingCallingMethodStatistic(getResourceName());
  }

  @Override
  public BlockingCallingMethodStatisticByClassController asBlockingCallingMethodStatisticByClass()
      throws IOException {
    return CallingUtils.asBlockingCallingMethodStatisticByClass(getResourceName());
  }

  @Override
  public BlockingCallingMethodStatisticByClassLoaderController asBlockingCallingMethodStatisticByClassLoader()
      throws IOException {
    return CallingUtils.asBlockingCallingMethodStatisticByClassLoader(getResourceName());
  }

  @Override
  public BlockingCallingMethodStatisticByPackageController asBlockingCallingMethodStatisticByPackage() 
      throws IOException {
    return CallingUtils.asBlockingCallingMethodStatisticByPackage(getResourceName());
  }

  @Override
  public BlockingCallingMethodStatisticByPackageTreeController asBlockingCallingMethodStatisticByPackageTree()
      throws IOException {
    return CallingUtils.asBlockingCallingMethodStatisticByPackageTree(getResourceName());
  }
  
  /**
   * The slot is forwarded unchanged as a third argument, after the calling-side selection name and
   * the resource name; nothing here checks its range.
   */
  @Override
  public BlockedCallingThreadAnnotationStatisticController getSelectedBlockedCallingThreadAnnotationStatistic(
      final int slot, final IncludeType type) throws IOException {
    return CallingUtils.getBlockedCallingThreadAnnotationStatistic(getSelectedCallingName(type), getResourceName(),
        slot);
  }

  /**
   * Groups the calling-side selection by thread id; the thread name variant below uses the same
   * selection.
   */
  @Override
  public BlockedCallingThreadIdStatisticController getSelectedBlockedCallingThreadIdStatistic(final IncludeType type) 
      throws IOException {
    return CallingUtils.getBlockedCallingThreadIdStatistic(getSelectedCallingName(type), getResourceName());
  }

  @Override
  public BlockedCallingThreadNameStatisticController getSelectedBlockedCallingThreadNameStatistic(
      final IncludeType type) throws IOException {
    return CallingUtils.getBlockedCallingThreadNameStatistic(getSelectedCallingName(type), getResourceName());
  }

  /**
   * Blocking counterpart of the blocked annotation statistic, with the slot again passed last and
   * unchecked.
   */
  @Override
  public BlockingCallingThreadAnnotationStatisticController getSelectedBlockingCallingThreadAnnotationStatistic(
      final int slot, final IncludeType type) throws IOException {
    return CallingUtils.getBlockingCallingThreadAnnotationStatistic(getSelectedCallingName(type), getResourceName(), 
        slot);
  }

  /**
   * The blocking thread id and thread name statistics follow the blocked ones, again built from
   * the calling-side selection for the given include type.
   */
  @Override
  public BlockingCallingThreadIdStatisticController getSelectedBlockingCallingThreadIdStatistic(final IncludeType type)
      throws IOException {
    return CallingUtils.getBlockingCallingThreadIdStatistic(getSelectedCallingName(type), getResourceName());
  }

  @Override
  public BlockingCallingThreadNameStatisticController getSelectedBlockingCallingThreadNameStatistic(
      final IncludeType type) throws IOException {
    return CallingUtils.getBlockingCallingThreadNameStatistic(getSelectedCallingName(type), getResourceName());
  }
  
  /**
   * Drops the inliners from the whole current resource via CallingUtils.removedInliners; the
   * result is cast to T unchecked, as in addFilterInliner and filterByMethod.
   */
  @Override
  public T removeInlining() throws IOException {
    return (T)CallingUtils.removedInliners(getResourceName());
  }
  
  /**
   * Thread id and thread name reinterpretations of the whole resource, in blocked and blocking
   * form; unlike the getSelected thread statistics, they take no include type because no selection
   * is involved.
   */
  @Override
  public BlockedCallingThreadIdStatisticController asBlockedCallingThreadIdStatistic() throws IOException {
    return CallingUtils.asBlockedCallingThreadIdStatistic(getResourceName());
  }
  
  @Override
  public BlockingCallingThreadIdStatisticController asBlockingCallingThreadIdStatistic() throws IOException {
    return CallingUtils.asBlockingCallingThreadIdStatistic(getResourceName());
  }
  
  @Override
  public BlockedCallingThreadNameStatisticController asBlockedCallingThreadNameStatistic() throws IOException {
    return CallingUtils.asBlockedCallingThreadNameStatistic(getResourceName());
   }
    
  @Override
  public BlockingCallingThreadNameStatisticController asBlockingCallingThreadNameStatistic() throws IOException {
    return CallingUtils.asBlockingCallingThreadNameStatistic(getResourceName());
   }

  /**
   * Monitor, reentrant-lock and event statistics take no include type: each of the six methods
   * from here on uses getSelectedCalledName(IncludeType.TOTAL), so they are always based on the
   * called-side total variant of the selection.
   */
  @Override
  public BlockedMonitorStatisticController getSelectedBlockedMonitorStatistic() throws IOException {
    return CallingUtils.getBlockedMonitorStatistic(getSelectedCalledName(IncludeType.TOTAL), getResourceName());
  }

  @Override
  public BlockingMonitorStatisticController getSelectedBlockingMonitorStatistic() throws IOException {
    return CallingUtils.getBlockingMonitorStatistic(getSelectedCalledName(IncludeType.TOTAL), getResourceName());
  }

  /**
   * Reentrant-lock statistics use the same fixed TOTAL called-side selection as the monitor
   * statistics above.
   */
  @Override
  public BlockedReentrantLockStatisticController getSelectedBlockedReentrantLockStatistic() throws IOException {
    return CallingUtils.getBlockedReentrantLockStatistic(getSelectedCalledName(IncludeType.TOTAL), getResourceName());
  }

  @Override
  public BlockingReentrantLockStatisticController getSelectedBlockingReentrantLockStatistic() throws IOException {
    return CallingUtils.getBlockingReentrantLockStatistic(getSelectedCalledName(IncludeType.TOTAL), getResourceName());
  }

  /**
   * Event statistics complete the fixed-TOTAL group in blocked and blocking form.
   */
  @Override
  public BlockedEventStatisticController getSelectedBlockedEventStatistic() throws IOException {
    return CallingUtils.getBlockedEventStatistic(getSelectedCalledName(IncludeType.TOTAL), getResourceName());
  }
    
  @Override
  public BlockingEventStatisticController getSelectedBlockingEventStatistic() throws IOException {
    return CallingUtils.getBlockingEventStatistic(getSelectedCalledName(IncludeType.TOTAL), getResourceName());
  }
}
