/*
 * Declares how a calling-side synchronization view navigates to related views of blocked and
 * blocking data. The targets are calling and called method statistics and trees, grouped calling
 * statistics, thread id, name and annotation tables, and monitor, reentrant-lock and event tables.
 * Getters take an IncludeType, an annotation slot or nothing, while filtering and inlining return
 * the implementing type through R. Every method declared here throws IOException.
 */
package com.sap.jvm.profiling.controller.model.sync;

import com.sap.jvm.profiling.controller.ResourceController;
import com.sap.jvm.profiling.controller.model.IncludeType;
import com.sap.jvm.profiling.presentation.typed.TypedModel;
import com.sap.jvm.profiling.resource.ProgressReporter;
import com.sap.jvm.profiling.snapshot.filter.MethodFilter;

import java.io.IOException;

/**
 * BlockingCallingMethodTreeController binds T to TypedTreeModel and R to itself, so removeInlining
 * called on it returns a BlockingCallingMethodTreeController.
 */
public interface CallingSynchronizationController<T extends TypedModel, R extends ResourceController<T>>
        extends
            SynchronizationController<T, R> {

    /**
     * These switch from this calling view to the called direction for blocked data, with a
     * caller-chosen IncludeType.
     */
    public BlockedCalledMethodStatisticController getSelectedBlockedCalledMethodStatistic(IncludeType includeType)
            throws IOException;

    public BlockedCalledMethodTreeController getSelectedBlockedCalledMethodTree(IncludeType includeType)
            throws IOException;

    public BlockedCallingMethodStatisticController getSelectedBlockedCallingMethodStatistic(IncludeType includeType)
            throws IOException;

    public BlockedCallingMethodTreeController getSelectedBlockedCallingMethodTree(IncludeType includeType)
            throws IOException;

    /**
     * These take no arguments and return blocked calling-method data flat, by class, by class
     * loader, by package, or as a package tree.
     */
    public BlockedCallingMethodStatisticController asBlockedCallingMethodStatistic() throws IOException;

    public BlockedCallingMethodStatisticByClassController asBlockedCallingMethodStatisticByClass() throws IOException;

    public BlockedCallingMethodStatisticByClassLoaderController asBlockedCallingMethodStatisticByClassLoader()
            throws IOException;

    public BlockedCallingMethodStatisticByPackageController asBlockedCallingMethodStatisticByPackage()
            throws IOException;

    public BlockedCallingMethodStatisticByPackageTreeController asBlockedCallingMethodStatisticByPackageTree()
            throws IOException;

    /**
     * These are the called-direction getters for blocking data.
     */
    public BlockingCalledMethodStatisticController getSelectedBlockingCalledMethodStatistic(IncludeType includeType)
            throws IOException;

    public BlockingCalledMethodTreeController getSelectedBlockingCalledMethodTree(IncludeType includeType)
            throws IOException;

    public BlockingCallingMethodStatisticController getSelectedBlockingCallingMethodStatistic(IncludeType includeType)
            throws IOException;

    public BlockingCallingMethodTreeController getSelectedBlockingCallingMethodTree(IncludeType includeType)
            throws IOException;

    /**
     * These mirror the blocked as methods above for blocking calling-method data.
     */
    public BlockingCallingMethodStatisticController asBlockingCallingMethodStatistic() throws IOException;

    public BlockingCallingMethodStatisticByClassController asBlockingCallingMethodStatisticByClass() throws IOException;

    public BlockingCallingMethodStatisticByClassLoaderController asBlockingCallingMethodStatisticByClassLoader()
            throws IOException;

    public BlockingCallingMethodStatisticByPackageController asBlockingCallingMethodStatisticByPackage()
            throws IOException;

    public BlockingCallingMethodStatisticByPackageTreeController asBlockingCallingMethodStatisticByPackageTree()
            throws IOException;

    /**
     * All calling-side thread id, name and annotation getters take an IncludeType; the annotation
     * ones take a slot first.
     */
    public BlockedCallingThreadIdStatisticController getSelectedBlockedCallingThreadIdStatistic(IncludeType includeType)
            throws IOException;

    public BlockedCallingThreadNameStatisticController getSelectedBlockedCallingThreadNameStatistic(
            IncludeType includeType) throws IOException;

    public BlockedCallingThreadAnnotationStatisticController getSelectedBlockedCallingThreadAnnotationStatistic(
            int slot, IncludeType includeType) throws IOException;

    public BlockingCallingThreadIdStatisticController getSelectedBlockingCallingThreadIdStatistic(
            IncludeType includeType) throws IOException;

    public BlockingCallingThreadNameStatisticController getSelectedBlockingCallingThreadNameStatistic(
            IncludeType includeType) throws IOException;

    public BlockingCallingThreadAnnotationStatisticController getSelectedBlockingCallingThreadAnnotationStatistic(
            int slot, IncludeType includeType) throws IOException;

    /**
     * Returns R, so a chained call keeps the caller's concrete controller type.
     */
    public R filterByMethod(MethodFilter[] filters) throws IOException;

    public R addFilterInliner(MethodFilter[] filters) throws IOException;

    public R removeInlining() throws IOException;

    /**
     * Returns nothing, so only an IOException reports failure to the caller.
     */
    public void createSnapshot(final IncludeType includeType, final ProgressReporter progressReporter)
            throws IOException;

    /**
     * These argument-free methods cover thread id and name tables for blocked and blocking calling
     * data.
     */
    public BlockedCallingThreadIdStatisticController asBlockedCallingThreadIdStatistic() throws IOException;

    public BlockingCallingThreadIdStatisticController asBlockingCallingThreadIdStatistic() throws IOException;

    public BlockedCallingThreadNameStatisticController asBlockedCallingThreadNameStatistic() throws IOException;

    public BlockingCallingThreadNameStatisticController asBlockingCallingThreadNameStatistic() throws IOException;

    /**
     * Monitor, reentrant-lock and event tables are fetched with no argument, in blocked and
     * blocking pairs.
     */
    public BlockedMonitorStatisticController getSelectedBlockedMonitorStatistic() throws IOException;

    public BlockingMonitorStatisticController getSelectedBlockingMonitorStatistic() throws IOException;

    public BlockedReentrantLockStatisticController getSelectedBlockedReentrantLockStatistic() throws IOException;

    public BlockingReentrantLockStatisticController getSelectedBlockingReentrantLockStatistic() throws IOException;

    public BlockedEventStatisticController getSelectedBlockedEventStatistic() throws IOException;

    public BlockingEventStatisticController getSelectedBlockingEventStatistic() throws IOException;
}
