/*
 * Provides the shared base for synchronization controllers that answer blocked and blocking
 * queries over one profiling resource. Each method forwards to a static CalledUtils factory and
 * passes the resource name from getResourceName(). Methods named getSelected... also pass the name
 * that getSelectedCalledName or getSelectedCallingName returns for an IncludeType, while methods
 * named as... pass only the resource name. The isCalled flag, fixed in the constructor, splits the
 * thread id, thread name, thread annotation and time series views into a called family and a plain
 * family. Assert statements reject calls from the wrong family when assertions are enabled, and
 * the flag is the only state this class keeps.
 */
package com.sap.jvm.profiling.controller.impl.model.sync;

import com.sap.jvm.profiling.controller.ResourceController;
import com.sap.jvm.profiling.controller.impl.model.AbstractTypedController;
import com.sap.jvm.profiling.controller.model.IncludeType;
import com.sap.jvm.profiling.controller.model.sync.BlockedCalledFilterStatisticController;
import com.sap.jvm.profiling.controller.model.sync.BlockedCalledFilterTreeController;
import com.sap.jvm.profiling.controller.model.sync.BlockedCalledMethodStatisticByClassController;
import com.sap.jvm.profiling.controller.model.sync.BlockedCalledMethodStatisticByClassLoaderController;
import com.sap.jvm.profiling.controller.model.sync.BlockedCalledMethodStatisticByPackageController;
import com.sap.jvm.profiling.controller.model.sync.BlockedCalledMethodStatisticByPackageTreeController;
import com.sap.jvm.profiling.controller.model.sync.BlockedCalledMethodStatisticController;
import com.sap.jvm.profiling.controller.model.sync.BlockedCalledMethodTreeController;
import com.sap.jvm.profiling.controller.model.sync.BlockedCalledThreadAnnotationStatisticController;
import com.sap.jvm.profiling.controller.model.sync.BlockedCalledThreadIdStatisticController;
import com.sap.jvm.profiling.controller.model.sync.BlockedCalledThreadNameStatisticController;
import com.sap.jvm.profiling.controller.model.sync.BlockedCalledTimeSeriesController;
import com.sap.jvm.profiling.controller.model.sync.BlockedCallingMethodStatisticController;
import com.sap.jvm.profiling.controller.model.sync.BlockedCallingMethodTreeController;
import com.sap.jvm.profiling.controller.model.sync.BlockedEventStatisticController;
import com.sap.jvm.profiling.controller.model.sync.BlockedMonitorStatisticController;
import com.sap.jvm.profiling.controller.model.sync.BlockedReentrantLockStatisticController;
import com.sap.jvm.profiling.controller.model.sync.BlockedThreadAnnotationStatisticController;
import com.sap.jvm.profiling.controller.model.sync.BlockedThreadIdStatisticController;
import com.sap.jvm.profiling.controller.model.sync.BlockedThreadNameStatisticController;
import com.sap.jvm.profiling.controller.model.sync.BlockedTimeSeriesController;
import com.sap.jvm.profiling.controller.model.sync.BlockingCalledFilterStatisticController;
import com.sap.jvm.profiling.controller.model.sync.BlockingCalledFilterTreeController;
import com.sap.jvm.profiling.controller.model.sync.BlockingCalledMethodStatisticByClassController;
import com.sap.jvm.profiling.controller.model.sync.BlockingCalledMethodStatisticByClassLoaderController;
import com.sap.jvm.profiling.controller.model.sync.BlockingCalledMethodStatisticByPackageController;
import com.sap.jvm.profiling.controller.model.sync.BlockingCalledMethodStatisticByPackageTreeController;
import com.sap.jvm.profiling.controller.model.sync.BlockingCalledMethodStatisticController;
import com.sap.jvm.profiling.controller.model.sync.BlockingCalledMethodTreeController;
import com.sap.jvm.profiling.controller.model.sync.BlockingCalledThreadAnnotationStatisticController;
import com.sap.jvm.profiling.controller.model.sync.BlockingCalledThreadIdStatisticController;
import com.sap.jvm.profiling.controller.model.sync.BlockingCalledThreadNameStatisticController;
import com.sap.jvm.profiling.controller.model.sync.BlockingCalledTimeSeriesController;
import com.sap.jvm.profiling.controller.model.sync.BlockingCallingMethodStatisticController;
import com.sap.jvm.profiling.controller.model.sync.BlockingCallingMethodTreeController;
import com.sap.jvm.profiling.controller.model.sync.BlockingEventStatisticController;
import com.sap.jvm.profiling.controller.model.sync.BlockingMonitorStatisticController;
import com.sap.jvm.profiling.controller.model.sync.BlockingReentrantLockStatisticController;
import com.sap.jvm.profiling.controller.model.sync.BlockingThreadAnnotationStatisticController;
import com.sap.jvm.profiling.controller.model.sync.BlockingThreadIdStatisticController;
import com.sap.jvm.profiling.controller.model.sync.BlockingThreadNameStatisticController;
import com.sap.jvm.profiling.controller.model.sync.BlockingTimeSeriesController;
import com.sap.jvm.profiling.controller.model.sync.CalledSynchronizationController;
import com.sap.jvm.profiling.presentation.typed.TypedModel;
import com.sap.jvm.profiling.resource.ProgressReporter;
import com.sap.jvm.profiling.resource.ResourceName;
import com.sap.jvm.profiling.snapshot.filter.MethodFilter;

import java.io.IOException;

/**
 * T is the controller type returned by the filter and inlining operations, and M is the typed
 * model handled by the superclass. A subclass picks isCalled once through the constructor, and
 * nothing here changes it afterwards.
 */
public abstract class AbstractCalledController<T extends ResourceController, M extends TypedModel> extends AbstractTypedController<M> implements CalledSynchronizationController<T> {
    
    /**
     * True admits the ...Called... thread and time series variants, and false admits the plain
     * Blocked/Blocking ones. It is checked only by assert, so with assertions disabled (the JVM
     * default without -ea) a call from the wrong family runs anyway and reaches CalledUtils.
     */
    private final boolean isCalled;
    
    /**
     * The name and reporter go to the superclass constructor before the flag is stored. The
     * declared IOException can only come from that super call, since storing a boolean cannot
     * throw.
     */
    protected AbstractCalledController(ResourceName name, ProgressReporter reporter, boolean isCalled) throws IOException {
        super(name, reporter);
        this.isCalled = isCalled;
    }
    
    /**
     * The calling-side views take their selection from getSelectedCallingName, not
     * getSelectedCalledName, so the type argument picks among calling entries. These methods,
     * together with getSelectedBlockedCallingMethodStatistic further down, carry no assert and
     * work for either value of isCalled.
     */
    @Override
    public BlockedCallingMethodTreeController getSelectedBlockedCallingMethodTree(IncludeType type) throws IOException {
        return CalledUtils.getBlockedCallingMethodTree(getSelectedCallingName(type), getResourceName());
    }

    /**
     * This is the same calling-side selection as the tree view above, but it asks CalledUtils for
     * a blocking statistic instead of a blocked tree.
     */
    @Override
    public BlockingCallingMethodStatisticController getSelectedBlockingCallingMethodStatistic(IncludeType type) throws IOException {
        return CalledUtils.getBlockingCallingMethodStatistic(getSelectedCallingName(type), getResourceName());
    }

    @Override
    public BlockingCallingMethodTreeController getSelectedBlockingCallingMethodTree(IncludeType type) throws IOException {
        return CalledUtils.getBlockingCallingMethodTree(getSelectedCallingName(type), getResourceName());
    }

    /**
     * This is valid only when isCalled is false. The method takes no include type, so the
     * selection is always made with IncludeType.TOTAL, and a caller has no way to ask for another
     * include type here.
     */
    @Override
    public BlockingThreadIdStatisticController getSelectedBlockingThreadIdStatistic() throws IOException {
        assert(!isCalled);
        return CalledUtils.getBlockingThreadIdStatistic(getSelectedCalledName(IncludeType.TOTAL), getResourceName());
    }

    /**
     * This is the thread name counterpart of the thread id view above, with the same !isCalled
     * assert and the same fixed TOTAL selection.
     */
    @Override
    public BlockingThreadNameStatisticController getSelectedBlockingThreadNameStatistic() throws IOException {
        assert(!isCalled);
        return CalledUtils.getBlockingThreadNameStatistic(getSelectedCalledName(IncludeType.TOTAL), getResourceName());
    }

    /**
     * The blocked called method statistic and tree views carry no assert, so they serve both
     * families. They forward the caller's type to the selection instead of fixing it to TOTAL.
     */
    @Override
    public BlockedCalledMethodStatisticController getSelectedBlockedCalledMethodStatistic(IncludeType type) throws IOException {
        return CalledUtils.getBlockedCalledMethodStatistic(getSelectedCalledName(type), getResourceName());
    }

    @Override
    public BlockedCallingMethodStatisticController getSelectedBlockedCallingMethodStatistic(IncludeType type) throws IOException {
        return CalledUtils.getBlockedCallingMethodStatistic(getSelectedCallingName(type), getResourceName());
    }

    @Override
    public BlockedCalledMethodTreeController getSelectedBlockedCalledMethodTree(IncludeType type) throws IOException {
        return CalledUtils.getBlockedCalledMethodTree(getSelectedCalledName(type), getResourceName());
    }

    /**
     * This called-family thread id view asserts isCalled, the mirror image of
     * getSelectedBlockingThreadIdStatistic, which asserts the opposite. Unlike that method, it
     * forwards the caller's type to the selection.
     */
    @Override
    public BlockedCalledThreadIdStatisticController getSelectedBlockedCalledThreadIdStatistic(IncludeType type) throws IOException {
        assert(isCalled);
        return CalledUtils.getBlockedCalledThreadIdStatistic(getSelectedCalledName(type), getResourceName());
    }

    @Override
    public BlockedCalledThreadNameStatisticController getSelectedBlockedCalledThreadNameStatistic(IncludeType type) throws IOException {
        assert(isCalled);
        return CalledUtils.getBlockedCalledThreadNameStatistic(getSelectedCalledName(type), getResourceName());
    }

    /**
     * The filters array is passed on as given, after the selection and the resource name. This
     * class neither copies nor checks it.
     */
    @Override
    public BlockedCalledFilterStatisticController getSelectedBlockedCalledFilterStatistic(MethodFilter[] filters, IncludeType type) throws IOException {
        return CalledUtils.getBlockedCalledFilterStatistic(getSelectedCalledName(type), getResourceName(), filters);
    }

    /**
     * This tree variant uses the same argument order as the filter statistic above, so a change to
     * one should be matched in the other.
     */
    @Override
    public BlockedCalledFilterTreeController getSelectedBlockedCalledFilterTree(MethodFilter[] filters, IncludeType type) throws IOException {
        return CalledUtils.getBlockedCalledFilterTree(getSelectedCalledName(type), getResourceName(), filters);
    }
    
    /**
     * The slot is forwarded unchanged as the last argument, and no range check on it is made here.
     * Like the other called thread views, this one asserts isCalled and passes the caller's type
     * on to the selection.
     */
    @Override
    public BlockedCalledThreadAnnotationStatisticController getSelectedBlockedCalledThreadAnnotationStatistic(int slot, IncludeType type) throws IOException {
        assert(isCalled);
        return CalledUtils.getBlockedCalledThreadAnnotationStatistic(getSelectedCalledName(type), getResourceName(), slot); 
    }

    /**
     * The as... conversions ignore any selection and build the view from the resource name alone.
     * None of the five blocked called method conversions asserts on isCalled.
     */
    @Override
    public BlockedCalledMethodStatisticController asBlockedCalledMethodStatistic() throws IOException {
        return CalledUtils.asBlockedCalledMethodStatistic(getResourceName());
    }

    /**
     * This is the per-class grouping of the same resource, taken without any selection.
     */
    @Override
    public BlockedCalledMethodStatisticByClassController asBlockedCalledMethodStatisticByClass() throws IOException {
        return CalledUtils.asBlockedCalledMethodStatisticByClass(getResourceName());
    }

    @Override
    public BlockedCalledMethodStatisticByClassLoaderController asBlockedCalledMethodStatisticByClassLoader() throws IOException {
        return CalledUtils.asBlockedCalledMethodStatisticByClassLoader(getResourceName());
    }

    @Override
    public BlockedCalledMethodStatisticByPackageController asBlockedCalledMethodStatisticByPackage() throws IOException {
        return CalledUtils.asBlockedCalledMethodStatisticByPackage(getResourceName());
    }

    @Override
    public BlockedCalledMethodStatisticByPackageTreeController asBlockedCalledMethodStatisticByPackageTree() throws IOException {
        return CalledUtils.asBlockedCalledMethodStatisticByPackageTree(getResourceName());
    }

    /**
     * Monitor, reentrant lock and event statistics, blocked and blocking alike, always select with
     * IncludeType.TOTAL and carry no assert, so both families reach them.
     */
    @Override
    public BlockedMonitorStatisticController getSelectedBlockedMonitorStatistic() throws IOException {
        return CalledUtils.getBlockedMonitorStatistic(getSelectedCalledName(IncludeType.TOTAL), getResourceName());
    }

    /**
     * This is the blocking counterpart of the blocked monitor view, built with the identical TOTAL
     * selection.
     */
    @Override
    public BlockingMonitorStatisticController getSelectedBlockingMonitorStatistic() throws IOException {
        return CalledUtils.getBlockingMonitorStatistic(getSelectedCalledName(IncludeType.TOTAL), getResourceName());
    }

    @Override
    public BlockedReentrantLockStatisticController getSelectedBlockedReentrantLockStatistic() throws IOException {
        return CalledUtils.getBlockedReentrantLockStatistic(getSelectedCalledName(IncludeType.TOTAL), getResourceName());
    }

    @Override
    public BlockingReentrantLockStatisticController getSelectedBlockingReentrantLockStatistic() throws IOException {
        return CalledUtils.getBlockingReentrantLockStatistic(getSelectedCalledName(IncludeType.TOTAL), getResourceName());
    }

    @Override
    public BlockedEventStatisticController getSelectedBlockedEventStatistic() throws IOException {
        return CalledUtils.getBlockedEventStatistic(getSelectedCalledName(IncludeType.TOTAL), getResourceName());
    }

    /**
     * This is the last of the six lock-kind statistics. Like the others, it forwards the TOTAL
     * selection and the resource name only.
     */
    @Override
    public BlockingEventStatisticController getSelectedBlockingEventStatistic() throws IOException {
        return CalledUtils.getBlockingEventStatistic(getSelectedCalledName(IncludeType.TOTAL), getResourceName());
    }

    /**
     * The four time series methods split by family. The plain blocked and blocking series assert
     * !isCalled, and the called series assert isCalled. All four select with TOTAL.
     */
    @Override
    public BlockedTimeSeriesController getSelectedBlockedTimeSeries() throws IOException {
        assert(!isCalled);
        return CalledUtils.getBlockedTimeSeries(getSelectedCalledName(IncludeType.TOTAL), getResourceName());
    }

    @Override
    public BlockedCalledTimeSeriesController getSelectedBlockedCalledTimeSeries() throws IOException {
        assert(isCalled);
        return CalledUtils.getBlockedCalledTimeSeries(getSelectedCalledName(IncludeType.TOTAL), getResourceName());
    }

    @Override
    public BlockingTimeSeriesController getSelectedBlockingTimeSeries() throws IOException {
        assert(!isCalled);
        return CalledUtils.getBlockingTimeSeries(getSelectedCalledName(IncludeType.TOTAL), getResourceName());
    }

    /**
     * This is the called blocking series. A controller built with isCalled false trips the assert
     * here when assertions are on.
     */
    @Override
    public BlockingCalledTimeSeriesController getSelectedBlockingCalledTimeSeries() throws IOException {
        assert(isCalled);
        return CalledUtils.getBlockingCalledTimeSeries(getSelectedCalledName(IncludeType.TOTAL), getResourceName());
    }

    /**
     * Unlike getSelectedBlockingThreadIdStatistic and getSelectedBlockingThreadNameStatistic, this
     * blocked thread id view carries no assert. The thread name view and both annotation views
     * right below it are the same, so they run with either flag value.
     */
    @Override
    public BlockedThreadIdStatisticController getSelectedBlockedThreadIdStatistic() throws IOException {
        return CalledUtils.getBlockedThreadIdStatistic(getSelectedCalledName(IncludeType.TOTAL), getResourceName());
    }

    @Override
    public BlockedThreadNameStatisticController getSelectedBlockedThreadNameStatistic() throws IOException {
        return CalledUtils.getBlockedThreadNameStatistic(getSelectedCalledName(IncludeType.TOTAL), getResourceName());
    }

    /**
     * The slot goes last, after the TOTAL selection and the resource name, and it is not checked
     * here.
     */
    @Override
    public BlockedThreadAnnotationStatisticController getSelectedBlockedThreadAnnotationStatistic(int slot) throws IOException {
        return CalledUtils.getBlockedThreadAnnotationStatistic(getSelectedCalledName(IncludeType.TOTAL), getResourceName(), slot);
    }

    @Override
    public BlockingThreadAnnotationStatisticController getSelectedBlockingThreadAnnotationStatistic(int slot) throws IOException {
        return CalledUtils.getBlockingThreadAnnotationStatistic(getSelectedCalledName(IncludeType.TOTAL), getResourceName(), slot);
    }

    /**
     * These are the blocking counterparts of the blocked called method views above. They use the
     * same selection by type and likewise make no isCalled check.
     */
    @Override
    public BlockingCalledMethodStatisticController getSelectedBlockingCalledMethodStatistic(IncludeType type) throws IOException {
        return CalledUtils.getBlockingCalledMethodStatistic(getSelectedCalledName(type), getResourceName());
    }

    @Override
    public BlockingCalledMethodTreeController getSelectedBlockingCalledMethodTree(IncludeType type) throws IOException {
        return CalledUtils.getBlockingCalledMethodTree(getSelectedCalledName(type), getResourceName());
    }

    /**
     * This mirrors the blocked as... conversions: it is built from the resource name alone, with
     * no selection and no assert.
     */
    @Override
    public BlockingCalledMethodStatisticController asBlockingCalledMethodStatistic() throws IOException {
        return CalledUtils.asBlockingCalledMethodStatistic(getResourceName());
    }

    @Override
    public BlockingCalledMethodStatisticByClassController asBlockingCalledMethodStatisticByClass() throws IOException {
        return CalledUtils.asBlockingCalledMethodStatisticByClass(getResourceName());
    }

    @Override
    public BlockingCalledMethodStatisticByClassLoaderController asBlockingCalledMethodStatisticByClassLoader() throws IOException {
        return CalledUtils.asBlockingCalledMethodStatisticByClassLoader(getResourceName());
    }

    @Override
    public BlockingCalledMethodStatisticByPackageController asBlockingCalledMethodStatisticByPackage() throws IOException {
        return CalledUtils.asBlockingCalledMethodStatisticByPackage(getResourceName());
    }

    @Override
    public BlockingCalledMethodStatisticByPackageTreeController asBlockingCalledMethodStatisticByPackageTree() throws IOException {
        return CalledUtils.asBlockingCalledMethodStatisticByPackageTree(getResourceName());
    }

    /**
     * The argument order matches the blocked filter views: the selection comes first, the resource
     * name second and the filters last.
     */
    @Override
    public BlockingCalledFilterStatisticController getSelectedBlockingCalledFilterStatistic(MethodFilter[] filters, IncludeType type) throws IOException {
        return CalledUtils.getBlockingCalledFilterStatistic(getSelectedCalledName(type), getResourceName(), filters);
    }

    @Override
    public BlockingCalledFilterTreeController getSelectedBlockingCalledFilterTree(MethodFilter[] filters, IncludeType type) throws IOException {
        return CalledUtils.getBlockingCalledFilterTree(getSelectedCalledName(type), getResourceName(), filters);
    }

    /**
     * This asserts isCalled like the blocked called annotation view. Both the slot and the type
     * are passed on unchanged.
     */
    @Override
    public BlockingCalledThreadAnnotationStatisticController getSelectedBlockingCalledThreadAnnotationStatistic(int slot, IncludeType type) throws IOException {
        assert(isCalled);
        return CalledUtils.getBlockingCalledThreadAnnotationStatistic(getSelectedCalledName(type), getResourceName(), slot); 
    }

    /**
     * This is the called blocking thread id view. It is valid only when isCalled is true, the
     * reverse of getSelectedBlockingThreadIdStatistic.
     */
    @Override
    public BlockingCalledThreadIdStatisticController getSelectedBlockingCalledThreadIdStatistic(IncludeType type) throws IOException {
        assert(isCalled);
        return CalledUtils.getBlockingCalledThreadIdStatistic(getSelectedCalledName(type), getResourceName());
    }

    @Override
    public BlockingCalledThreadNameStatisticController getSelectedBlockingCalledThreadNameStatistic(IncludeType type) throws IOException {
        assert(isCalled);
        return CalledUtils.getBlockingCalledThreadNameStatistic(getSelectedCalledName(type), getResourceName());
    }
    
    /**
     * The cast to T is unchecked. After erasure, no runtime check against the actual T happens
     * here, so a result of another controller type is not caught in this method but where the
     * caller uses it as T.
     */
    @Override
    public T filterByMethod(MethodFilter[] filters) throws IOException {
        return (T) CalledUtils.filterByMethod(getResourceName(), filters);
    }

    /**
     * This works like filterByMethod, using the resource name and the filters without any
     * selection, and carries the same unchecked cast to T.
     */
    @Override
    public T addFilterInliner(MethodFilter[] filters) throws IOException {
        return (T) CalledUtils.addFilterInliner(getResourceName(), filters);
    }

    /**
     * This delegates to CalledUtils.removedInliners, the counterpart of addFilterInliner that
     * takes only the resource name.
     */
    @Override
    public T removeInlining() throws IOException {
        return (T) CalledUtils.removedInliners(getResourceName());
    }
    
    /**
     * Unlike the view getters, this returns nothing. It hands the resource name, the selection for
     * type, null as the third argument and the reporter given to this call, not the one passed to
     * the constructor, to CalledUtils.createSnapshot.
     */
    @Override
    public void createSnapshot(IncludeType type, ProgressReporter reporter) throws IOException {
        CalledUtils.createSnapshot(getResourceName(), getSelectedCalledName(type), null, reporter);
    }
    
    /**
     * The eight thread id and thread name conversions follow the same split as the getters. The
     * plain blocked and blocking versions assert !isCalled, the ...Called... versions assert
     * isCalled, and all of them use only the resource name.
     */
    @Override
    public BlockedThreadIdStatisticController asBlockedThreadIdStatistic() throws IOException {
        assert(!isCalled);
        return CalledUtils.asBlockedThreadIdStatistic(getResourceName());
    }

    @Override
    public BlockingThreadIdStatisticController asBlockingThreadIdStatistic() throws IOException {
        assert(!isCalled);
        return CalledUtils.asBlockingThreadIdStatistic(getResourceName());
    }

    /**
     * This is the called-family conversion. It needs isCalled true when assertions are enabled.
     */
    @Override
    public BlockedCalledThreadIdStatisticController asBlockedCalledThreadIdStatistic() throws IOException {
        assert(isCalled);
        return CalledUtils.asBlockedCalledThreadIdStatistic(getResourceName());
    }

    @Override
    public BlockingCalledThreadIdStatisticController asBlockingCalledThreadIdStatistic() throws IOException {
        assert(isCalled);
        return CalledUtils.asBlockingCalledThreadIdStatistic(getResourceName());
    }

    /**
     * This is the plain thread name conversion, valid only for controllers built with isCalled
     * false.
     */
    @Override
    public BlockedThreadNameStatisticController asBlockedThreadNameStatistic() throws IOException {
        assert(!isCalled);
        return CalledUtils.asBlockedThreadNameStatistic(getResourceName());
    }

    @Override
    public BlockingThreadNameStatisticController asBlockingThreadNameStatistic() throws IOException {
        assert(!isCalled);
        return CalledUtils.asBlockingThreadNameStatistic(getResourceName());
    }

    /**
     * This is the called thread name conversion, the reverse of asBlockedThreadNameStatistic in
     * its assert.
     */
    @Override
    public BlockedCalledThreadNameStatisticController asBlockedCalledThreadNameStatistic() throws IOException {
        assert(isCalled);
        return CalledUtils.asBlockedCalledThreadNameStatistic(getResourceName());
    }

    @Override
    public BlockingCalledThreadNameStatisticController asBlockingCalledThreadNameStatistic() throws IOException {
        assert(isCalled);
        return CalledUtils.asBlockingCalledThreadNameStatistic(getResourceName());
    }

}
