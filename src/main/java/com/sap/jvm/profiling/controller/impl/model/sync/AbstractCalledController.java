/*
 * Serves blocked and blocking statistics, trees and time series for one profiling resource by
 * handing each request to a static CalledUtils helper. Every method passes getResourceName().
 * Views tied to the current selection also pass a name from getSelectedCalledName or
 * getSelectedCallingName, built from an IncludeType, and methods that take no IncludeType use
 * IncludeType.TOTAL. The isCalled flag is fixed at construction and splits the thread-keyed and
 * time-series views into a Called family and a plain family, and assert statements reject calls to
 * the wrong family. Filtering and inlining return a new controller, cast to the subclass's own
 * type T.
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
 * T is the controller type that filterByMethod, addFilterInliner and removeInlining return, so a
 * subclass gets its own type back from those calls; M is the typed model shared with
 * AbstractTypedController and the CalledSynchronizationController contract.
 */
public abstract class AbstractCalledController<T extends ResourceController<M>, M extends TypedModel> extends AbstractTypedController<M> implements CalledSynchronizationController<M, T> {

    /**
     * Selects which family of thread and time-series views this instance serves: true for the
     * BlockedCalled and BlockingCalled variants, false for the plain thread-id, thread-name and
     * time-series variants. It is final and is read only in assert statements. With assertions
     * disabled, which is the JVM default without -ea, a call to the wrong family still goes
     * through to CalledUtils.
     */
    private final boolean isCalled;

    /**
     * Subclasses fix isCalled here; the super call runs first and may throw IOException, in which
     * case the flag is never set and no instance exists.
     */
    protected AbstractCalledController(final ResourceName name, final ProgressReporter progressReporter, final boolean isCalled) throws IOException {
        super(name, progressReporter);
        this.isCalled = isCalled;
    }

    /**
     * The selection name for this method comes from getSelectedCallingName, not
     * getSelectedCalledName; the four Calling methods in this class are the only ones that use it,
     * and every other selection-based method uses the called name.
     */
    @Override
    public BlockedCallingMethodTreeController getSelectedBlockedCallingMethodTree(IncludeType includeType) throws IOException {
        return CalledUtils.getBlockedCallingMethodTree(getSelectedCallingName(includeType), getResourceName());
    }

    @Override
    public BlockingCallingMethodStatisticController getSelectedBlockingCallingMethodStatistic(IncludeType includeType) throws IOException {
        return CalledUtils.getBlockingCallingMethodStatistic(getSelectedCallingName(includeType), getResourceName());
    }

    @Override
    public BlockingCallingMethodTreeController getSelectedBlockingCallingMethodTree(IncludeType type) throws IOException {
        return CalledUtils.getBlockingCallingMethodTree(getSelectedCallingName(type), getResourceName());
    }

    /**
     * Valid only on a non-called instance. No IncludeType is accepted, so the selection is always
     * taken with IncludeType.TOTAL; the Called counterpart takes a type instead.
     */
    @Override
    public BlockingThreadIdStatisticController getSelectedBlockingThreadIdStatistic() throws IOException {
        assert !isCalled;
        return CalledUtils.getBlockingThreadIdStatistic(getSelectedCalledName(IncludeType.TOTAL), getResourceName());
    }

    @Override
    public BlockingThreadNameStatisticController getSelectedBlockingThreadNameStatistic() throws IOException {
        assert !isCalled;
        return CalledUtils.getBlockingThreadNameStatistic(getSelectedCalledName(IncludeType.TOTAL), getResourceName());
    }

    /**
     * Unlike the thread and time-series views, the method-level blocked statistics and trees carry
     * no isCalled assertion, so both families may call them with any IncludeType.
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
     * The Called counterpart of the thread-id view is asserted for isCalled instances, and unlike
     * the plain getSelectedBlockedThreadIdStatistic it uses the caller's IncludeType instead of
     * TOTAL.
     */
    @Override
    public BlockedCalledThreadIdStatisticController getSelectedBlockedCalledThreadIdStatistic(IncludeType type) throws IOException {
        assert isCalled;
        return CalledUtils.getBlockedCalledThreadIdStatistic(getSelectedCalledName(type), getResourceName());
    }

    @Override
    public BlockedCalledThreadNameStatisticController getSelectedBlockedCalledThreadNameStatistic(IncludeType type) throws IOException {
        assert isCalled;
        return CalledUtils.getBlockedCalledThreadNameStatistic(getSelectedCalledName(type), getResourceName());
    }

    /**
     * The filter array is passed to CalledUtils as the last argument, after the resource name and
     * not before it as in filterByMethod's parameter order. The reference is forwarded as is, so
     * how empty or null filters behave is decided by CalledUtils.
     */
    @Override
    public BlockedCalledFilterStatisticController getSelectedBlockedCalledFilterStatistic(final MethodFilter[] filter, final IncludeType includeType) throws IOException {
        return CalledUtils.getBlockedCalledFilterStatistic(getSelectedCalledName(includeType), getResourceName(), filter);
    }

    @Override
    public BlockedCalledFilterTreeController getSelectedBlockedCalledFilterTree(final MethodFilter[] filter, final IncludeType includeType) throws IOException {
        return CalledUtils.getBlockedCalledFilterTree(getSelectedCalledName(includeType), getResourceName(), filter);
    }

    /**
     * slot is forwarded as the last argument with no range check here, so any validation of its
     * value is up to CalledUtils.
     */
    @Override
    public BlockedCalledThreadAnnotationStatisticController getSelectedBlockedCalledThreadAnnotationStatistic(int slot, IncludeType type) throws IOException {
        assert isCalled;
        return CalledUtils.getBlockedCalledThreadAnnotationStatistic(getSelectedCalledName(type), getResourceName(), slot);
    }

    /**
     * The as methods take no selection name, so their arguments to CalledUtils are the same
     * whatever is currently selected. Compare getSelectedBlockedCalledMethodStatistic, which
     * narrows the request by getSelectedCalledName(type).
     */
    @Override
    public BlockedCalledMethodStatisticController asBlockedCalledMethodStatistic() throws IOException {
        return CalledUtils.asBlockedCalledMethodStatistic(getResourceName());
    }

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
     * The monitor, reentrant-lock and event getters take no IncludeType and have no isCalled
     * assertion, so either family gets them for the TOTAL selection.
     */
    @Override
    public BlockedMonitorStatisticController getSelectedBlockedMonitorStatistic() throws IOException {
        return CalledUtils.getBlockedMonitorStatistic(getSelectedCalledName(IncludeType.TOTAL), getResourceName());
    }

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

    @Override
    public BlockingEventStatisticController getSelectedBlockingEventStatistic() throws IOException {
        return CalledUtils.getBlockingEventStatistic(getSelectedCalledName(IncludeType.TOTAL), getResourceName());
    }

    /**
     * The four time-series getters split on isCalled: the plain blocked and blocking series
     * require a non-called instance, and the two Called series require a called one. All four
     * resolve the selection with IncludeType.TOTAL.
     */
    @Override
    public BlockedTimeSeriesController getSelectedBlockedTimeSeries() throws IOException {
        assert !isCalled;
        return CalledUtils.getBlockedTimeSeries(getSelectedCalledName(IncludeType.TOTAL), getResourceName());
    }

    @Override
    public BlockedCalledTimeSeriesController getSelectedBlockedCalledTimeSeries() throws IOException {
        // With assertions enabled, calling this on a non-called instance throws AssertionError
        // before any CalledUtils work is done.
        assert isCalled;
        return CalledUtils.getBlockedCalledTimeSeries(getSelectedCalledName(IncludeType.TOTAL), getResourceName());
    }

    @Override
    public BlockingTimeSeriesController getSelectedBlockingTimeSeries() throws IOException {
        assert !isCalled;
        return CalledUtils.getBlockingTimeSeries(getSelectedCalledName(IncludeType.TOTAL), getResourceName());
    }

    @Override
    public BlockingCalledTimeSeriesController getSelectedBlockingCalledTimeSeries() throws IOException {
        assert isCalled;
        return CalledUtils.getBlockingCalledTimeSeries(getSelectedCalledName(IncludeType.TOTAL), getResourceName());
    }

    /**
     * The answer comes from the capabilities of the resource's session, so it depends neither on
     * isCalled nor on the current selection.
     */
    @Override
    public boolean hasHeartBeat() {
        return getResourceName().getSession().getCapabilities().hasHeartBeatTrace();
    }

    /**
     * Unlike getSelectedBlockingThreadIdStatistic, the blocked thread-id, thread-name and
     * thread-annotation getters here carry no isCalled assertion, so both families may call them.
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
     * The selection is fixed to IncludeType.TOTAL, and slot is passed after the resource name.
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
     * The blocking method statistic and tree mirror the blocked ones: there is no isCalled check,
     * and the selection is resolved with the given type.
     */
    @Override
    public BlockingCalledMethodStatisticController getSelectedBlockingCalledMethodStatistic(final IncludeType type) throws IOException {
        return CalledUtils.getBlockingCalledMethodStatistic(getSelectedCalledName(type), getResourceName());
    }

    @Override
    public BlockingCalledMethodTreeController getSelectedBlockingCalledMethodTree(IncludeType type) throws IOException {
        return CalledUtils.getBlockingCalledMethodTree(getSelectedCalledName(type), getResourceName());
    }

    /**
     * Whole-resource blocking views: only the resource name is passed, with no selection and no
     * assertion.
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
     * The arguments are ordered as in the blocked filter variants: selection name, resource name,
     * then the filter array forwarded unchanged.
     */
    @Override
    public BlockingCalledFilterStatisticController getSelectedBlockingCalledFilterStatistic(MethodFilter[] filter, IncludeType includeType) throws IOException {
        return CalledUtils.getBlockingCalledFilterStatistic(getSelectedCalledName(includeType), getResourceName(), filter);
    }

    @Override
    public BlockingCalledFilterTreeController getSelectedBlockingCalledFilterTree(MethodFilter[] filter, IncludeType includeType) throws IOException {
        return CalledUtils.getBlockingCalledFilterTree(getSelectedCalledName(includeType), getResourceName(), filter);
    }

    /**
     * The blocking Called thread getters require isCalled, like their blocked counterparts, and
     * resolve the selection with the given type.
     */
    @Override
    public BlockingCalledThreadAnnotationStatisticController getSelectedBlockingCalledThreadAnnotationStatistic(int slot, IncludeType type) throws IOException {
        assert isCalled;
        return CalledUtils.getBlockingCalledThreadAnnotationStatistic(getSelectedCalledName(type), getResourceName(), slot);
    }

    @Override
    public BlockingCalledThreadIdStatisticController getSelectedBlockingCalledThreadIdStatistic(IncludeType type) throws IOException {
        assert isCalled;
        return CalledUtils.getBlockingCalledThreadIdStatistic(getSelectedCalledName(type), getResourceName());
    }

    @Override
    public BlockingCalledThreadNameStatisticController getSelectedBlockingCalledThreadNameStatistic(IncludeType type) throws IOException {
        assert isCalled;
        return CalledUtils.getBlockingCalledThreadNameStatistic(getSelectedCalledName(type), getResourceName());
    }

    /**
     * The result of CalledUtils.filterByMethod is cast to T without a check of T itself. Because
     * of erasure, the cast only checks against ResourceController, so a controller of another
     * subtype fails later with a ClassCastException where the caller uses it as T.
     */
    @Override
    @SuppressWarnings("unchecked")
    public T filterByMethod(final MethodFilter[] filter) throws IOException {
        return (T) CalledUtils.filterByMethod(getResourceName(), filter);
    }

    /**
     * The filter array is forwarded after the resource name, and the result is returned under the
     * same unchecked cast to T as in filterByMethod.
     */
    @Override
    @SuppressWarnings("unchecked")
    public T addFilterInliner(final MethodFilter[] filter) throws IOException {
        return (T) CalledUtils.addFilterInliner(getResourceName(), filter);
    }

    /**
     * Delegates to CalledUtils.removedInliners with only the resource name, so the current
     * selection has no effect. The result goes through the same unchecked cast to T.
     */
    @Override
    @SuppressWarnings("unchecked")
    public T removeInlining() throws IOException {
        return (T) CalledUtils.removedInliners(getResourceName());
    }

    /**
     * The snapshot is built from the selection resolved with the given type, and the third
     * argument is passed as null. Progress goes to the progressReporter given to this call.
     */
    @Override
    public void createSnapshot(final IncludeType type, final ProgressReporter progressReporter) throws IOException {
        CalledUtils.createSnapshot(getResourceName(), getSelectedCalledName(type), null, progressReporter);
    }

    /**
     * The as thread-id and thread-name views split on isCalled in the same way as the selected
     * ones: plain variants require a non-called instance, and Called variants require a called
     * one.
     */
    @Override
    public BlockedThreadIdStatisticController asBlockedThreadIdStatistic() throws IOException {
        assert !isCalled;
        return CalledUtils.asBlockedThreadIdStatistic(getResourceName());
    }

    @Override
    public BlockingThreadIdStatisticController asBlockingThreadIdStatistic() throws IOException {
        assert !isCalled;
        return CalledUtils.asBlockingThreadIdStatistic(getResourceName());
    }

    /**
     * Whole-resource view for the Called family. It is asserted for isCalled and, like every as
     * method, passes no selection name.
     */
    @Override
    public BlockedCalledThreadIdStatisticController asBlockedCalledThreadIdStatistic() throws IOException {
        assert isCalled;
        return CalledUtils.asBlockedCalledThreadIdStatistic(getResourceName());
    }

    @Override
    public BlockingCalledThreadIdStatisticController asBlockingCalledThreadIdStatistic() throws IOException {
        assert isCalled;
        return CalledUtils.asBlockingCalledThreadIdStatistic(getResourceName());
    }

    /**
     * Plain thread-name view of the whole resource. It is valid only on a non-called instance,
     * mirroring asBlockedThreadIdStatistic.
     */
    @Override
    public BlockedThreadNameStatisticController asBlockedThreadNameStatistic() throws IOException {
        assert !isCalled;
        return CalledUtils.asBlockedThreadNameStatistic(getResourceName());
    }

    @Override
    public BlockingThreadNameStatisticController asBlockingThreadNameStatistic() throws IOException {
        assert !isCalled;
        return CalledUtils.asBlockingThreadNameStatistic(getResourceName());
    }

    @Override
    public BlockedCalledThreadNameStatisticController asBlockedCalledThreadNameStatistic() throws IOException {
        assert isCalled;
        return CalledUtils.asBlockedCalledThreadNameStatistic(getResourceName());
    }

    /**
     * The last of the Called thread views. With assertions disabled, a non-called instance still
     * reaches CalledUtils here, because isCalled is not checked anywhere else.
     */
    @Override
    public BlockingCalledThreadNameStatisticController asBlockingCalledThreadNameStatistic() throws IOException {
        assert isCalled;
        return CalledUtils.asBlockingCalledThreadNameStatistic(getResourceName());
    }
}
