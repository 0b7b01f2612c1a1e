package com.sap.jvm.profiling.controller.model.tbs;

import com.sap.jvm.profiling.controller.model.SnapshotController;
import com.sap.jvm.profiling.snapshot.filter.MethodFilter;
import com.sap.jvm.profiling.snapshot.tbs.PerformanceHotspotSnapshot;

import java.io.IOException;

/**
 * Entry point into a PerformanceHotspotSnapshot. Its getters take no selection and no IncludeType,
 * because they start from the whole snapshot. The selection-based follow-ups live on the returned
 * controllers. Unimported return types resolve to this package, so they are the same tbs types
 * that CalledPerformanceController returns. The filter getters take MethodFilter arrays.
 * getThreadAnnotationStatisticController takes an annotation index.
 * getCompiledVsInterpretedController takes no argument here, while the CalledPerformanceController
 * method of the same name takes a boolean. Every getter may throw IOException while the snapshot
 * data is read.
 */
public interface PerformanceHotspotSnapshotController extends SnapshotController<PerformanceHotspotSnapshot> {

    /**
     * Returns a {@code CalledMethodStatisticController} for the called method statistic of the {@code PerformanceHotspotSnapshot}.
     * 
     * @return a {@code CalledMethodStatisticController} for the called method statistic of the {@code PerformanceHotspotSnapshot}
     * @throws IOException
     *             if an error occurs while retrieving the data
     */
    CalledMethodStatisticController getCalledMethodStatisticController() throws IOException;

    /**
     * Returns a {@code CalledMethodTreeController} for the called method tree statistic of the {@code PerformanceHotspotSnapshot}.
     * 
     * @return a {@code CalledMethodTreeController} for the called method tree statistic of the {@code PerformanceHotspotSnapshot}
     * @throws IOException
     *             if an error occurs while retrieving the data
     */
    CalledMethodTreeController getCalledMethodTreeController() throws IOException;

    /**
     * Returns a {@code CalledFilterStatisticController} for the called method statistic of the {@code PerformanceHotspotSnapshot}.
     * 
     * @param filters
     *            method filters
     * @return a {@code CalledFilterStatisticController} for the called method statistic of the {@code PerformanceHotspotSnapshot}
     * @throws IOException
     *             if an error occurs while retrieving the data
     */
    CalledFilterStatisticController getCalledFilterStatisticController(MethodFilter[] filters) throws IOException;

    /**
     * Returns a {@code CalledFilterTreeController} for the called method statistic of the {@code PerformanceHotspotSnapshot}.
     * 
     * @param filters
     *            method filters
     * @return a {@code CalledFilterTreeController} for the called method statistic of the {@code PerformanceHotspotSnapshot}
     * @throws IOException
     *             if an error occurs while retrieving the data
     */
    CalledFilterTreeController getCalledFilterTreeController(MethodFilter[] filters) throws IOException;

    /**
     * Returns a {@code ThreadIdStatisticController} for the thread ids of the {@code PerformanceHotspotSnapshot}.
     * 
     * @return a {@code ThreadIdStatisticController} for the thread ids of the {@code PerformanceHotspotSnapshot}
     * @throws IOException
     *             if an error occurs while retrieving the data
     */
    ThreadIdStatisticController getThreadIdStatisticController() throws IOException;

    /**
     * Returns a {@code ThreadNameStatisticController} for the thread names of the {@code PerformanceHotspotSnapshot}.
     * 
     * @return a {@code ThreadNameStatisticController} for the thread names of the {@code PerformanceHotspotSnapshot}
     * @throws IOException
     *             if an error occurs while retrieving the data
     */
    ThreadNameStatisticController getThreadNameStatisticController() throws IOException;

    /**
     * Returns a {@code ThreadAnnotationStatisticController} for the thread annotations of the {@code PerformanceHotspotSnapshot}.
     * 
     * @param annotationIndex
     *            the annotation index
     * @return a {@code ThreadAnnotationStatisticController} for the thread annotations of the {@code PerformanceHotspotSnapshot}
     * @throws IOException
     *             if an error occurs while retrieving the data
     */
    ThreadAnnotationStatisticController getThreadAnnotationStatisticController(int annotationIndex) throws IOException;

    /**
     * Returns a {@code MethodParameterStatisticController} for the method parameters of the {@code PerformanceHotspotSnapshot}.
     * 
     * @return a {@code MethodParameterStatisticController} for the method parameters of the {@code PerformanceHotspotSnapshot}
     * @throws IOException
     *             if an error occurs while retrieving the data
     */
    MethodParameterStatisticController getMethodParameterStatisticController() throws IOException;

    /**
     * Returns a {@code CompiledVsInterpretedController} for the compiled vs interpreted statistic of the {@code PerformanceHotspotSnapshot}.
     * 
     * @return a {@code CompiledVsInterpretedController} for the compiled vs interpreted statistic of the {@code PerformanceHotspotSnapshot}
     * @throws IOException
     *             if an error occurs while retrieving the data
     */
    CompiledVsInterpretedController getCompiledVsInterpretedController() throws IOException;
}
