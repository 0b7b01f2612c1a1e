/*
 * Declares the navigation and transformation operations of a called-network view on top of the
 * network operations. Factory methods derive new controllers from the current selection, or
 * reshape the whole view into method, class, loader, package and thread statistics, and many of
 * them take an IncludeType. The filter and inlining methods return T, the concrete controller
 * type, so a reshaped view keeps its own interface. Every operation may throw IOException.
 */
package com.sap.jvm.profiling.controller.model.net;

import com.sap.jvm.profiling.controller.ResourceController;
import com.sap.jvm.profiling.controller.model.IncludeType;
import com.sap.jvm.profiling.resource.ProgressReporter;
import com.sap.jvm.profiling.snapshot.filter.MethodFilter;

import java.io.IOException;

public interface CalledNetworkController<T extends ResourceController> extends NetworkController<T> {

    ServiceStatisticController getSelectedServiceStatistic() throws IOException;

    /**
     * Unlike the plain service statistic above, this form takes an IncludeType.
     */
    CalledServiceStatisticController getSelectedCalledServiceStatistic(IncludeType type) throws IOException;

    HostStatisticController getSelectedHostStatistic() throws IOException;

    CalledHostStatisticController getSelectedCalledHostStatistic(IncludeType type) throws IOException;

    SocketStatisticController getSelectedSocketStatistic() throws IOException;

    OpenSocketStatisticController getSelectedOpenSocketStatistic() throws IOException;

    SocketLatencyStatisticController getSelectedSocketLatencyStatistic() throws IOException;

    CalledSocketStatisticController getSelectedCalledSocketStatistic() throws IOException;

    CalledOpenSocketStatisticController getSelectedCalledOpenSocketStatistic() throws IOException;

    CalledDetailedSocketStatisticController getSelectedCalledDetailedSocketStatistic() throws IOException;

    /**
     * The as methods that follow take no argument, and each returns a different called method
     * statistic controller.
     */
    CalledMethodStatisticController asCalledMethodStatistic() throws IOException;

    CalledMethodStatisticByClassController asCalledMethodStatisticByClass() throws IOException;

    CalledMethodStatisticByClassLoaderController asCalledMethodStatisticByClassLoader() throws IOException;

    CalledMethodStatisticByPackageController asCalledMethodStatisticByPackage() throws IOException;

    CalledMethodStatisticByPackageTreeController asCalledMethodStatisticByPackageTree() throws IOException;

    ThreadIdStatisticController asThreadIdStatistic() throws IOException;

    ThreadNameStatisticController asThreadNameStatistic() throws IOException;

    /**
     * Takes an array of MethodFilter values and returns a controller of the same type T.
     */
    T filterByMethod(MethodFilter[] filter) throws IOException;

    /**
     * Adds an inliner built from the given method filters, and the result is again of type T.
     */
    T addFilterInliner(MethodFilter[] methodFilter) throws IOException;

    /**
     * Returns a T with inlining removed; a separate method removes only the JDK network inlining.
     */
    T removeInlining() throws IOException;

    T addJdkNetworkInliner() throws IOException;

    T removeJdkNetworkInlining() throws IOException;

    /**
     * The thread statistics here take an IncludeType, unlike the no-argument as forms above.
     */
    ThreadIdStatisticController getSelectedThreadIdStatistic(IncludeType type) throws IOException;

    ThreadNameStatisticController getSelectedThreadNameStatistic(IncludeType type) throws IOException;

    /**
     * Combines an annotation slot number with an IncludeType.
     */
    ThreadAnnotationStatisticController getSelectedThreadAnnotationStatistic(int slot, IncludeType type) throws IOException;

    CalledThreadIdStatisticController getSelectedCalledThreadIdStatistic(IncludeType type) throws IOException;

    CalledThreadNameStatisticController getSelectedCalledThreadNameStatistic(IncludeType type) throws IOException;

    CalledThreadAnnotationStatisticController getSelectedCalledThreadAnnotationStatistic(int slot, IncludeType type) throws IOException;

    CalledThreadIdStatisticController asCalledThreadIdStatistic() throws IOException;

    CalledThreadNameStatisticController asCalledThreadNameStatistic() throws IOException;

    CalledMethodTreeController getSelectedCalledMethodTree(IncludeType type) throws IOException;

    /**
     * The filter-based statistic and tree both take a MethodFilter array plus an IncludeType.
     */
    CalledFilterStatisticController getSelectedCalledFilterStatistic(MethodFilter[] filter, IncludeType type) throws IOException;

    CalledFilterTreeController getSelectedCalledFilterTree(MethodFilter[] filter, IncludeType type) throws IOException;

    CalledMethodStatisticController getSelectedCalledMethodStatistic(IncludeType type) throws IOException;

    CallingMethodTreeController getSelectedCallingMethodTree(IncludeType type) throws IOException;

    CallingMethodStatisticController getSelectedCallingMethodStatistic(IncludeType type) throws IOException;

    /**
     * Builds a snapshot for the given IncludeType, reporting progress through the
     * ProgressReporter.
     */
    void createSnapshot(IncludeType type, ProgressReporter progressReporter) throws IOException;

    DetailedSocketStatisticController getSelectedDetailedSocketStatistic() throws IOException;

    TimeSeriesController getSelectedTimeSeriesController(IncludeType type) throws IOException;

    /**
     * Takes its IncludeType under the name dispatch.
     */
    CalledTimeSeriesController getSelectedCalledTimeSeriesController(IncludeType dispatch) throws IOException;
}
