/*
 * Operations shared by views over calling I/O data, in parallel with CalledIOController. Each
 * getSelected method takes an IncludeType and returns a calling or called statistic or tree. The
 * as methods regroup the data without arguments. filterByMethod, the inliner methods and
 * removeInlining return the view type T, so calls chain. Every method may throw IOException.
 */
package com.sap.jvm.profiling.controller.model.io;

import com.sap.jvm.profiling.controller.ResourceController;
import com.sap.jvm.profiling.controller.model.IncludeType;
import com.sap.jvm.profiling.resource.ProgressReporter;
import com.sap.jvm.profiling.snapshot.filter.MethodFilter;

import java.io.IOException;

public interface CallingIOController<T extends ResourceController> extends IOController<T>{
   
    CallingFileStatisticController getSelectedCallingFileStatistic(IncludeType includeType) throws IOException;

    CallingOpenFileStatisticController getSelectedCallingOpenFileStatistic(IncludeType includeType) throws IOException;

    CallingDetailedFileStatisticController  getSelectedCallingDetailedFileStatistic(IncludeType includeType) throws IOException;

    CallingThreadIdStatisticController getSelectedCallingThreadIdStatistic(IncludeType includeType) throws IOException;

    CallingThreadNameStatisticController getSelectedCallingThreadNameStatistic(IncludeType includeType) throws IOException;

    /**
     * The slot selects the thread annotation, as in the called variant; the result exposes
     * getSlot, getKey and getDescription.
     */
    CallingThreadAnnotationStatisticController getSelectedCallingThreadAnnotationStatistic(int slot, IncludeType includeType) throws IOException;

    /**
     * Called statistics and trees can also be reached from a calling view, scoped by IncludeType.
     */
    CalledMethodStatisticController getSelectedCalledMethodStatistic(IncludeType includeType) throws IOException;

    CalledMethodTreeController getSelectedCalledMethodTree(IncludeType includeType) throws IOException;

    CallingMethodStatisticController getSelectedCallingMethodStatistic(IncludeType includeType) throws IOException;

    CallingMethodTreeController getSelectedCallingMethodTree(IncludeType includeType) throws IOException;

    CallingMethodStatisticController asCallingMethodStatistic() throws IOException;

    /**
     * These four regroupings return only ResourceController, so callers must cast to reach table
     * or tree methods.
     */
    ResourceController asCallingMethodStatisticByClass()  throws IOException;

    ResourceController asCallingMethodStatisticByClassLoader()  throws IOException;

    ResourceController asCallingMethodStatisticByPackage()  throws IOException;

    ResourceController asCallingMethodStatisticByPackageTree() throws IOException;

    /**
     * Also typed ResourceController, while asThreadNameStatistic returns the calling thread name
     * controller.
     */
    ResourceController asThreadIdStatistic() throws IOException;

    CallingThreadNameStatisticController asThreadNameStatistic() throws IOException;

    T filterByMethod(MethodFilter[] methodFilters) throws IOException;

    T addFilterInliner(MethodFilter[] methodFilters) throws IOException;

    T removeInlining() throws IOException;

    T addJdkIoInliner() throws IOException;

    T removeJdkIoInlining() throws IOException;

    /**
     * Creates a snapshot for the IncludeType and reports progress to the reporter; it returns no
     * view.
     */
    void createSnapshot(IncludeType includeType, ProgressReporter progressReporter) throws IOException;
}
