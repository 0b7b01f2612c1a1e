/*
 * Supplies the calling-side operations shared by the synchronization controllers. Every method
 * forwards to a static CallingUtils helper, passing this controller's resource name. The as...
 * conversions, the filter and inlining operations and createSnapshot's siblings that take no
 * selection read only getResourceName, so the current selection has no effect on them. The
 * getSelected... methods first derive a name from the current selection with
 * getSelectedCallingName or getSelectedCalledName and pass it before the resource name.
 * hasHeartBeat instead reads the session capabilities. Subclasses fix T to their own controller
 * interface and M to their model type.
 */
package com.sap.jvm.profiling.controller.impl.model.sync;

import com.sap.jvm.profiling.controller.ResourceController;
import com.sap.jvm.profiling.controller.impl.model.AbstractTypedController;
import com.sap.jvm.profiling.controller.model.IncludeType;
import com.sap.jvm.profiling.controller.model.sync.BlockedCalledMethodStatisticController;
import com.sap.jvm.profiling.controller.model.sync.BlockedCalledMethodTreeController;
import com.sap.jvm.profiling.controller.model.sync.BlockedCallingMethodStatisticByClassController;
import com.sap.jvm.profiling.controller.model.sync.BlockedCallingMethodStatisticByClassLoaderController;
import com.sap.jvm.profiling.controller.model.sync.BlockedCallingMethodStatisticByPackageController;
import com.sap.jvm.profiling.controller.model.sync.BlockedCallingMethodStatisticByPackageTreeController;
import com.sap.jvm.profiling.controller.model.sync.BlockedCallingMethodStatisticController;
import com.sap.jvm.profiling.controller.model.sync.BlockedCallingMethodTreeController;
import com.sap.jvm.profiling.controller.model.sync.BlockedCallingThreadAnnotationStatisticController;
import com.sap.jvm.profiling.controller.model.sync.BlockedCallingThreadIdStatisticController;
import com.sap.jvm.profiling.controller.model.sync.BlockedCallingThreadNameStatisticController;
import com.sap.jvm.profiling.controller.model.sync.BlockedEventStatisticController;
import com.sap.jvm.profiling.controller.model.sync.BlockedMonitorStatisticController;
import com.sap.jvm.profiling.controller.model.sync.BlockedReentrantLockStatisticController;
import com.sap.jvm.profiling.controller.model.sync.BlockingCalledMethodStatisticController;
import com.sap.jvm.profiling.controller.model.sync.BlockingCalledMethodTreeController;
import com.sap.jvm.profiling.controller.model.sync.BlockingCallingMethodStatisticByClassController;
import com.sap.jvm.profiling.controller.model.sync.BlockingCallingMethodStatisticByClassLoaderController;
import com.sap.jvm.profiling.controller.model.sync.BlockingCallingMethodStatisticByPackageController;
import com.sap.jvm.profiling.controller.model.sync.BlockingCallingMethodStatisticByPackageTreeController;
import com.sap.jvm.profiling.controller.model.sync.BlockingCallingMethodStatisticController;
import com.sap.jvm.profiling.controller.model.sync.BlockingCallingMethodTreeController;
import com.sap.jvm.profiling.controller.model.sync.BlockingCallingThreadAnnotationStatisticController;
import com.sap.jvm.profiling.controller.model.sync.BlockingCallingThreadIdStatisticController;
import com.sap.jvm.profiling.controller.model.sync.BlockingCallingThreadNameStatisticController;
import com.sap.jvm.profiling.controller.model.sync.BlockingEventStatisticController;
import com.sap.jvm.profiling.controller.model.sync.BlockingMonitorStatisticController;
import com.sap.jvm.profiling.controller.model.sync.BlockingReentrantLockStatisticController;
import com.sap.jvm.profiling.controller.model.sync.CallingSynchronizationController;
import com.sap.jvm.profiling.presentation.typed.TypedColumnBasedModel;
import com.sap.jvm.profiling.resource.ProgressReporter;
import com.sap.jvm.profiling.resource.ResourceName;
import com.sap.jvm.profiling.snapshot.filter.MethodFilter;

import java.io.IOException;

/**
 * T is the controller type returned by filterByMethod, addFilterInliner and removeInlining, so a
 * chain of these calls keeps the caller's concrete view type. M is the column-based model handled
 * by AbstractTypedController.
 */
public abstract class AbstractCallingController<T extends ResourceController<M>, M extends TypedColumnBasedModel> extends
        AbstractTypedController<M> implements CallingSynchronizationController<M, T> {

    /**
     * The resource name and reporter go unchanged to AbstractTypedController. An IOException
     * thrown there propagates out of the constructor, so no instance is created.
     */
    protected AbstractCallingController(ResourceName resourceName, ProgressReporter reporter) throws IOException {
        super(resourceName, reporter);
    }

    /**
     * The controller comes from CallingUtils, built from the resource name and the given filters.
     * The cast to T is unchecked under erasure, so a result of another controller type fails with
     * ClassCastException only where the caller uses it as its concrete type.
     */
    @Override
    public T addFilterInliner(MethodFilter[] filters) throws IOException {
        return (T) CallingUtils.addFilterInliner(getResourceName(), filters);
    }

    /**
     * Like every as... method in this class, the result depends only on the resource name and not
     * on anything selected in the model.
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
    public BlockedCallingMethodStatisticByPackageController asBlockedCallingMethodStatisticByPackage()
            throws IOException {
        return CallingUtils.asBlockedCallingMethodStatisticByPackage(getResourceName());
    }

    @Override
    public BlockedCallingMethodStatisticByPackageTreeController asBlockedCallingMethodStatisticByPackageTree()
            throws IOException {
        return CallingUtils.asBlockedCallingMethodStatisticByPackageTree(getResourceName());
    }

    /**
     * The snapshot is taken from the calling-side name for includeType. It reports to the reporter
     * given in this call, not the one given to the constructor, and always passes null as the
     * third argument.
     */
    @Override
    public void createSnapshot(IncludeType includeType, ProgressReporter reporter) throws IOException {
        CallingUtils.createSnapshot(getResourceName(), getSelectedCallingName(includeType), null, reporter);
    }

    /**
     * This has the same unchecked cast to T as addFilterInliner. The selection plays no part, only
     * the resource name and the filters.
     */
    @Override
    public T filterByMethod(MethodFilter[] filters) throws IOException {
        return (T) CallingUtils.filterByMethod(getResourceName(), filters);
    }
    
    /**
     * The called-side views use getSelectedCalledName and the calling-side views use
     * getSelectedCallingName. In every getSelected... helper, the derived selection name comes
     * first and the controller's own resource name second. includeType picks which derived name is
     * used, for example IncludeType.TOTAL.
     */
    @Override
    public BlockedCalledMethodStatisticController getSelectedBlockedCalledMethodStatistic(IncludeType includeType) throws IOException {
        return CallingUtils.getBlockedCalledMethodStatistic(getSelectedCalledName(includeType), getResourceName());
    }
    
    @Override
    public BlockedCalledMethodTreeController getSelectedBlockedCalledMethodTree(IncludeType includeType) throws IOException {
        return CallingUtils.getBlockedCalledMethodTree(getSelectedCalledName(includeType), getResourceName());
    }

    /**
     * The calling-side name is used here, so the view starts from the selection as seen from its
     * callers rather than its callees.
     */
    @Override
    public BlockedCallingMethodStatisticController getSelectedBlockedCallingMethodStatistic(IncludeType includeType) throws IOException {
        return CallingUtils.getBlockedCallingMethodStatistic(getSelectedCallingName(includeType), getResourceName());
    }

    @Override
    public BlockedCallingMethodTreeController getSelectedBlockedCallingMethodTree(IncludeType includeType) throws IOException {
        return CallingUtils.getBlockedCallingMethodTree(getSelectedCallingName(includeType), getResourceName());
    }
    
    /**
     * The blocking variants mirror the blocked ones above, using the same called or calling name
     * choice for each view.
     */
    @Override
    public BlockingCalledMethodStatisticController getSelectedBlockingCalledMethodStatistic(IncludeType includeType) throws IOException {
        return CallingUtils.getBlockingCalledMethodStatistic(getSelectedCalledName(includeType), getResourceName());
    }

    @Override
    public BlockingCalledMethodTreeController getSelectedBlockingCalledMethodTree(IncludeType includeType) throws IOException {
        return CallingUtils.getBlockingCalledMethodTree(getSelectedCalledName(includeType), getResourceName());
    }

    @Override
    public BlockingCallingMethodStatisticController getSelectedBlockingCallingMethodStatistic(IncludeType includeType) throws IOException {
        return CallingUtils.getBlockingCallingMethodStatistic(getSelectedCallingName(includeType), getResourceName());
    }

    @Override
    public BlockingCallingMethodTreeController getSelectedBlockingCallingMethodTree(IncludeType includeType) throws IOException {
        return CallingUtils.getBlockingCallingMethodTree(getSelectedCallingName(includeType), getResourceName());
    }
    
    /**
     * This is the blocking counterpart of asBlockedCallingMethodStatistic. Like it, it takes no
     * selection.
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
     * slot is forwarded unchanged as the last argument to CallingUtils. Its range is not checked
     * in this class.
     */
    @Override
    public BlockedCallingThreadAnnotationStatisticController getSelectedBlockedCallingThreadAnnotationStatistic(int slot, IncludeType includeType) throws IOException {
        return CallingUtils.getBlockedCallingThreadAnnotationStatistic(getSelectedCallingName(includeType), getResourceName(), slot);
    }
    
    /**
     * The thread id and thread name views both start from the calling-side name for includeType.
     */
    @Override
    public BlockedCallingThreadIdStatisticController getSelectedBlockedCallingThreadIdStatistic(IncludeType includeType) throws IOException {
        return CallingUtils.getBlockedCallingThreadIdStatistic(getSelectedCallingName(includeType), getResourceName());
    }
    
    @Override
    public BlockedCallingThreadNameStatisticController getSelectedBlockedCallingThreadNameStatistic(IncludeType includeType) throws IOException {
        return CallingUtils.getBlockedCallingThreadNameStatistic(getSelectedCallingName(includeType), getResourceName());
    }
    
    /**
     * This mirrors the blocked annotation view: the same slot is passed last and the calling-side
     * name comes first.
     */
    @Override
    public BlockingCallingThreadAnnotationStatisticController getSelectedBlockingCallingThreadAnnotationStatistic(int slot, IncludeType includeType) throws IOException {
        return CallingUtils.getBlockingCallingThreadAnnotationStatistic(getSelectedCallingName(includeType), getResourceName(), slot);
    }

    @Override
    public BlockingCallingThreadIdStatisticController getSelectedBlockingCallingThreadIdStatistic(IncludeType includeType) throws IOException {
        return CallingUtils.getBlockingCallingThreadIdStatistic(getSelectedCallingName(includeType), getResourceName());
    }

    @Override
    public BlockingCallingThreadNameStatisticController getSelectedBlockingCallingThreadNameStatistic(IncludeType includeType) throws IOException {
        return CallingUtils.getBlockingCallingThreadNameStatistic(getSelectedCallingName(includeType), getResourceName());
    }

    /**
     * Like addFilterInliner, the result depends only on the resource name and is cast to T without
     * a check.
     */
    @Override
    public T removeInlining() throws IOException {
        return (T) CallingUtils.removedInliners(getResourceName());
    }
    
    /**
     * These thread id and thread name conversions read only the resource name, unlike the
     * getSelected... thread views above, which need a selection.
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
     * The monitor, reentrant lock and event statistics take no IncludeType. Each one is fixed to
     * getSelectedCalledName(IncludeType.TOTAL), so it always uses the called-side total selection,
     * even where other views use a different include type.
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
     * Same fixed called-side total name as the monitor views, here for reentrant locks.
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
     * Same fixed called-side total name, here for event statistics.
     */
    @Override
    public BlockedEventStatisticController getSelectedBlockedEventStatistic() throws IOException {
        return CallingUtils.getBlockedEventStatistic(getSelectedCalledName(IncludeType.TOTAL), getResourceName());
    }
    
    @Override
    public BlockingEventStatisticController getSelectedBlockingEventStatistic() throws IOException {
        return CallingUtils.getBlockingEventStatistic(getSelectedCalledName(IncludeType.TOTAL), getResourceName());
    }
    
    /**
     * The answer comes from the session capabilities reached through the resource name, not from
     * this controller's selection. The method declares no IOException and makes no CallingUtils
     * call.
     */
    @Override
    public boolean hasHeartBeat() {
        return getResourceName().getSession().getCapabilities().hasHeartBeatTrace();
    }

}
