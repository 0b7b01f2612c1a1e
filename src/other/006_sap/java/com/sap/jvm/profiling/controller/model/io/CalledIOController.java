/*
 * Operations shared by views over called I/O data, through which each view can derive other views
 * of the same data. The getSelected methods return file, thread, method and time series views,
 * most of them scoped by an IncludeType. The as methods take no arguments and regroup the data.
 * filterByMethod, the inliner methods and removeInlining return type T, so calls can be chained.
 * Every method may throw IOException.
 */
package com.sap.jvm.profiling.controller.model.io;

import com.sap.jvm.profiling.controller.ResourceController;
import com.sap.jvm.profiling.controller.model.IncludeType;
import com.sap.jvm.profiling.resource.ProgressReporter;
import com.sap.jvm.profiling.snapshot.filter.MethodFilter;

import java.io.IOException;

/**
 * T is the concrete view type, so filter and inlining calls hand back the caller's own interface,
 * e.g. CalledMethodTreeController.
 */
public interface CalledIOController<T extends ResourceController> extends IOController<T> {

    FileStatisticController getSelectedFileStatistic() throws IOException;

    OpenFileStatisticController getSelectedOpenFileStatistic() throws IOException;

    CalledFileStatisticController getSelectedCalledFileStatistic() throws IOException;

    CalledOpenFileStatisticController getSelectedCalledOpenFileStatistic() throws IOException;

    CalledDetailedFileStatisticController getSelectedCalledDetailedFileStatistic() throws IOException;

    /**
     * The as methods regroup the data by method, class, class loader, package or package tree,
     * without any IncludeType argument.
     */
    CalledMethodStatisticController asCalledMethodStatistic() throws IOException;

    CalledMethodStatisticByClassController asCalledMethodStatisticByClass() throws IOException;

    CalledMethodStatisticByClassLoaderController asCalledMethodStatisticByClassLoader() throws IOException;

    CalledMethodStatisticByPackageController asCalledMethodStatisticByPackage() throws IOException;

    CalledMethodStatisticByPackageTreeController asCalledMethodStatisticByPackageTree() throws IOException;

    /**
     * Plain thread id and thread name views; the called variants come further down as
     * asCalledThreadIdStatistic and asCalledThreadNameStatistic.
     */
    ThreadIdStatisticController asThreadIdStatistic() throws IOException;

    ThreadNameStatisticController asThreadNameStatistic() throws IOException;

    /**
     * Returns a T narrowed by the given method filters, so the view type stays the same.
     */
    T filterByMethod(MethodFilter[] methodFilters) throws IOException;

    /**
     * Adds an inliner built from the given filters and returns the resulting T.
     */
    T addFilterInliner(MethodFilter[] methodFilters) throws IOException;

    T removeInlining() throws IOException;

    /**
     * Pairs with removeJdkIoInlining below, both returning T.
     */
    T addJdkIoInliner() throws IOException;

    T removeJdkIoInlining() throws IOException;

    ThreadIdStatisticController  getSelectedThreadIdStatistic(IncludeType includeType) throws IOException;

    ThreadNameStatisticController getSelectedThreadNameStatistic(IncludeType includeType) throws IOException;

    /**
     * The slot selects the thread annotation; the returned controller exposes getSlot, getKey and
     * getDescription.
     */
    ThreadAnnotationStatisticController getSelectedThreadAnnotationStatistic(int slot, IncludeType includeType) throws IOException;

    CalledThreadIdStatisticController getSelectedCalledThreadIdStatistic(IncludeType includeType) throws IOException;

    CalledThreadNameStatisticController getSelectedCalledThreadNameStatistic(IncludeType includeType) throws IOException;

    CalledThreadAnnotationStatisticController getSelectedCalledThreadAnnotationStatistic(int slot, IncludeType includeType) throws IOException;

    CalledThreadIdStatisticController asCalledThreadIdStatistic() throws IOException;

    CalledThreadNameStatisticController asCalledThreadNameStatistic() throws IOException;

    CalledMethodTreeController getSelectedCalledMethodTree(IncludeType includeType) throws IOException;

    /**
     * Both filter views take method filters plus an IncludeType; this one returns a table, the
     * next a tree.
     */
    CalledFilterStatisticController getSelectedCalledFilterStatistic(MethodFilter[] methodFilters, IncludeType includeType) throws IOException;

    CalledFilterTreeController getSelectedCalledFilterTree(MethodFilter[] methodFilters, IncludeType includeType) throws IOException;

    CalledMethodStatisticController getSelectedCalledMethodStatistic(IncludeType includeType) throws IOException;

    CallingMethodTreeController getSelectedCallingMethodTree(IncludeType includeType) throws IOException;

    CallingMethodStatisticController getSelectedCallingMethodStatistic(IncludeType includeType) throws IOException;

    /**
     * Creates a snapshot for the given IncludeType and reports progress as it goes; it returns no
     * view.
     */
    void createSnapshot(final IncludeType includeType, final ProgressReporter progressReporter) throws IOException;

    DetailedFileStatisticController getSelectedDetailedFileStatistic() throws IOException;

    /**
     * Two time series, each scoped by IncludeType: a CalledTimeSeriesController here and a plain
     * TimeSeriesController next.
     */
    CalledTimeSeriesController getCalledTimeSeriesController(IncludeType includeType) throws IOException;

    TimeSeriesController getTimeSeriesController(IncludeType includeType) throws IOException;

}
