/*
 * Declares how a called-side synchronization view navigates to related views of blocked and
 * blocking data. The targets are method statistics and trees, grouped statistics, thread id, name
 * and annotation tables, monitor, reentrant-lock and event tables, and time series. The
 * getSelected methods may take an IncludeType, a MethodFilter array or an annotation slot, while
 * every as method takes no argument. Filtering and inlining return the implementing interface's
 * own type through R. Every method declared here throws IOException.
 */
package com.sap.jvm.profiling.controller.model.sync;

import com.sap.jvm.profiling.controller.ResourceController;
import com.sap.jvm.profiling.controller.model.IncludeType;
import com.sap.jvm.profiling.presentation.typed.TypedModel;
import com.sap.jvm.profiling.resource.ProgressReporter;
import com.sap.jvm.profiling.snapshot.filter.MethodFilter;

import java.io.IOException;

/**
 * T is the model the view serves, and R must be a ResourceController of that T.
 * BlockingCalledMethodTreeController binds T to TypedTreeModel and R to itself, so filterByMethod
 * called on it returns a BlockingCalledMethodTreeController.
 */
public interface CalledSynchronizationController<T extends TypedModel, R extends ResourceController<T>>
        extends
            SynchronizationController<T, R> {

    /**
     * Switches from this called view to the opposite, calling direction for blocked data; the
     * caller supplies the IncludeType.
     */
    public BlockedCallingMethodTreeController getSelectedBlockedCallingMethodTree(IncludeType includeType)
            throws IOException;

    public BlockingCallingMethodStatisticController getSelectedBlockingCallingMethodStatistic(IncludeType includeType)
            throws IOException;

    public BlockingCallingMethodTreeController getSelectedBlockingCallingMethodTree(IncludeType includeType)
            throws IOException;

    /**
     * The blocking thread id and name getters take no IncludeType, unlike their blocked-called and
     * blocking-called counterparts.
     */
    public BlockingThreadIdStatisticController getSelectedBlockingThreadIdStatistic() throws IOException;

    public BlockingThreadNameStatisticController getSelectedBlockingThreadNameStatistic() throws IOException;

    public BlockedCallingMethodStatisticController getSelectedBlockedCallingMethodStatistic(IncludeType includeType)
            throws IOException;

    public BlockedCalledMethodStatisticController getSelectedBlockedCalledMethodStatistic(IncludeType includeType)
            throws IOException;

    public BlockedCalledMethodTreeController getSelectedBlockedCalledMethodTree(IncludeType includeType)
            throws IOException;

    public BlockedCalledThreadIdStatisticController getSelectedBlockedCalledThreadIdStatistic(IncludeType includeType)
            throws IOException;

    public BlockedCalledThreadNameStatisticController getSelectedBlockedCalledThreadNameStatistic(IncludeType includeType)
            throws IOException;

    /**
     * Filter getters take a MethodFilter array before the IncludeType, the same array type that
     * filterByMethod and addFilterInliner accept.
     */
    public BlockedCalledFilterStatisticController getSelectedBlockedCalledFilterStatistic(MethodFilter[] filters,
            IncludeType includeType) throws IOException;

    public BlockedCalledFilterTreeController getSelectedBlockedCalledFilterTree(MethodFilter[] filters,
            IncludeType includeType) throws IOException;

    /**
     * The int slot comes before the IncludeType here; the plain blocked and blocking annotation
     * getters further down take the slot alone.
     */
    public BlockedCalledThreadAnnotationStatisticController getSelectedBlockedCalledThreadAnnotationStatistic(int slot,
            IncludeType includeType) throws IOException;

    /**
     * These take no arguments and return blocked called-method data in another shape: flat, by
     * class, by class loader, by package, or as a package tree.
     */
    public BlockedCalledMethodStatisticController asBlockedCalledMethodStatistic() throws IOException;

    public BlockedCalledMethodStatisticByClassController asBlockedCalledMethodStatisticByClass() throws IOException;

    public BlockedCalledMethodStatisticByClassLoaderController asBlockedCalledMethodStatisticByClassLoader()
            throws IOException;

    public BlockedCalledMethodStatisticByPackageController asBlockedCalledMethodStatisticByPackage() throws IOException;

    public BlockedCalledMethodStatisticByPackageTreeController asBlockedCalledMethodStatisticByPackageTree()
            throws IOException;

    /**
     * Monitor, reentrant-lock and event tables come in blocked and blocking pairs, and each is
     * fetched with no argument.
     */
    public BlockedMonitorStatisticController getSelectedBlockedMonitorStatistic() throws IOException;

    public BlockingMonitorStatisticController getSelectedBlockingMonitorStatistic() throws IOException;

    public BlockedReentrantLockStatisticController getSelectedBlockedReentrantLockStatistic() throws IOException;

    public BlockingReentrantLockStatisticController getSelectedBlockingReentrantLockStatistic() throws IOException;

    public BlockedEventStatisticController getSelectedBlockedEventStatistic() throws IOException;

    public BlockingEventStatisticController getSelectedBlockingEventStatistic() throws IOException;

    /**
     * Four time-series getters cover blocked and blocking data, each in a plain and a called
     * variant.
     */
    public BlockedTimeSeriesController getSelectedBlockedTimeSeries() throws IOException;

    public BlockedCalledTimeSeriesController getSelectedBlockedCalledTimeSeries() throws IOException;

    public BlockingTimeSeriesController getSelectedBlockingTimeSeries() throws IOException;

    public BlockingCalledTimeSeriesController getSelectedBlockingCalledTimeSeries() throws IOException;

    public BlockedThreadIdStatisticController getSelectedBlockedThreadIdStatistic() throws IOException;

    public BlockedThreadNameStatisticController getSelectedBlockedThreadNameStatistic() throws IOException;

    public BlockedThreadAnnotationStatisticController getSelectedBlockedThreadAnnotationStatistic(int slot)
            throws IOException;

    public BlockingThreadAnnotationStatisticController getSelectedBlockingThreadAnnotationStatistic(int slot)
            throws IOException;

    public BlockingCalledMethodStatisticController getSelectedBlockingCalledMethodStatistic(IncludeType includeType)
            throws IOException;

    public BlockingCalledMethodTreeController getSelectedBlockingCalledMethodTree(IncludeType includeType)
            throws IOException;

    /**
     * These mirror the blocked as methods above for blocking called-method data.
     */
    public BlockingCalledMethodStatisticController asBlockingCalledMethodStatistic() throws IOException;

    public BlockingCalledMethodStatisticByClassController asBlockingCalledMethodStatisticByClass() throws IOException;

    public BlockingCalledMethodStatisticByClassLoaderController asBlockingCalledMethodStatisticByClassLoader()
            throws IOException;

    public BlockingCalledMethodStatisticByPackageController asBlockingCalledMethodStatisticByPackage()
            throws IOException;

    public BlockingCalledMethodStatisticByPackageTreeController asBlockingCalledMethodStatisticByPackageTree()
            throws IOException;

    public BlockingCalledFilterStatisticController getSelectedBlockingCalledFilterStatistic(MethodFilter[] filters,
            IncludeType includeType) throws IOException;

    public BlockingCalledFilterTreeController getSelectedBlockingCalledFilterTree(MethodFilter[] filters,
            IncludeType includeType) throws IOException;

    public BlockingCalledThreadIdStatisticController getSelectedBlockingCalledThreadIdStatistic(IncludeType includeType)
            throws IOException;

    public BlockingCalledThreadNameStatisticController getSelectedBlockingCalledThreadNameStatistic(
            IncludeType includeType) throws IOException;

    public BlockingCalledThreadAnnotationStatisticController getSelectedBlockingCalledThreadAnnotationStatistic(
            int slot, IncludeType includeType) throws IOException;

    /**
     * Returns R, so a chained call keeps the caller's concrete controller type.
     */
    public R filterByMethod(MethodFilter[] filters) throws IOException;

    public R addFilterInliner(MethodFilter[] filters) throws IOException;

    public R removeInlining() throws IOException;

    /**
     * Returns nothing, so only an IOException reports failure to the caller; the final modifiers
     * do not bind implementations.
     */
    public void createSnapshot(final IncludeType includeType, final ProgressReporter progressReporter)
            throws IOException;
    
    /**
     * These argument-free methods cover thread id and name tables in blocked, blocked-called,
     * blocking and blocking-called variants.
     */
    public BlockedThreadIdStatisticController asBlockedThreadIdStatistic() throws IOException;
    
    public BlockedCalledThreadIdStatisticController asBlockedCalledThreadIdStatistic() throws IOException;
    
    public BlockedThreadNameStatisticController asBlockedThreadNameStatistic() throws IOException;
    
    public BlockedCalledThreadNameStatisticController asBlockedCalledThreadNameStatistic() throws IOException;
    
    public BlockingThreadIdStatisticController asBlockingThreadIdStatistic() throws IOException;
    
    public BlockingCalledThreadIdStatisticController asBlockingCalledThreadIdStatistic() throws IOException;
    
    public BlockingThreadNameStatisticController asBlockingThreadNameStatistic() throws IOException;
    
    public BlockingCalledThreadNameStatisticController asBlockingCalledThreadNameStatistic() throws IOException;

}
