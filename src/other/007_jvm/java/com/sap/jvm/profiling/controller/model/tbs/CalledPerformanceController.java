package com.sap.jvm.profiling.controller.model.tbs;

import com.sap.jvm.profiling.controller.ResourceController;
import com.sap.jvm.profiling.controller.model.IncludeType;
import com.sap.jvm.profiling.resource.ProgressReporter;
import com.sap.jvm.profiling.snapshot.filter.MethodFilter;

import java.io.IOException;

/**
 * Performance controller built on the current selection. It inherits isAnySelected from
 * PerformanceController. Each implementing interface passes itself as T, as the tbs
 * ParameterValuesStatisticController does. Because of this, filterByMethod, addFilterInliner and
 * removeInlining return the caller's own controller type, and calls can be chained without casts.
 */
public interface CalledPerformanceController<T extends ResourceController> extends PerformanceController<T> {

    /**
     * Returns a {@code CalledMethodStatisticController} for the selected methods.
     * 
     * @param includeType
     *            {@code SUBTREE} for subtree or {@code METHOD} for single method
     * @return a {@code CalledMethodStatisticController} for the selected methods
     * @throws IOException
     *             if an error occurs while retrieving the data
     */
    CalledMethodStatisticController getSelectedCalledMethodStatistic(IncludeType includeType) throws IOException;

    /**
     * Returns a {@code CalledMethodTreeController} for the selected methods.
     * 
     * @param includeType
     *            {@code SUBTREE} for subtree or {@code METHOD} for single method
     * @return a {@code CalledMethodTreeController} for the selected methods
     * @throws IOException
     *             if an error occurs while retrieving the data
     */
    CalledMethodTreeController getSelectedCalledMethodTree(IncludeType includeType) throws IOException;

    /**
     * Returns a {@code CalledThreadIdStatisticController} for the thread ids of the selected methods.
     * 
     * @param includeType
     *            {@code SUBTREE} for subtree or {@code METHOD} for single method
     * @return a {@code CalledThreadIdStatisticController} for the thread ids of the selected methods
     * @throws IOException
     *             if an error occurs while retrieving the data
     */
    CalledThreadIdStatisticController getSelectedCalledThreadIdStatistic(IncludeType includeType) throws IOException;

    /**
     * Returns a {@code CalledThreadNameStatisticController} for the thread names of the selected methods.
     * 
     * @param includeType
     *            {@code SUBTREE} for subtree or {@code METHOD} for single method
     * @return a {@code CalledThreadNameStatisticController} for the thread names of the selected methods
     * @throws IOException
     *             if an error occurs while retrieving the data
     */
    CalledThreadNameStatisticController getSelectedCalledThreadNameStatistic(IncludeType includeType) throws IOException;

    /**
     * Returns a {@code CalledThreadAnnotationStatisticController} for the thread annotations of the selected methods.
     * 
     * @param annotationIndex
     *            the annotation index
     * @param includeType
     *            {@code SUBTREE} for subtree or {@code METHOD} for single method
     * @return a {@code CalledThreadAnnotationStatisticController} for the thread annotations of the selected methods
     * @throws IOException
     *             if an error occurs while retrieving the data
     */
    CalledThreadAnnotationStatisticController getSelectedCalledThreadAnnotationStatistic(int annotationIndex, IncludeType includeType) throws IOException;

    /**
     * Returns a {@code CalledFilterStatisticController} for the selected Method Filter.
     * 
     * @param filters
     *            methods filters
     * @param includeType
     *            {@code SUBTREE} for subtree or {@code METHOD} for single method
     * @return a {@code CalledFilterStatisticController} for the selected Method Filter
     * @throws IOException
     *             if an error occurs while retrieving the data
     */
    CalledFilterStatisticController getSelectedCalledFilterStatistic(MethodFilter[] filters, IncludeType includeType) throws IOException;

    /**
     * Returns a {@code CalledFilterTreeController} for the selected Method Filter.
     * 
     * @param filters
     *            method filters 
     * @param includeType
     *            {@code SUBTREE} for subtree or {@code METHOD} for single method
     * @return a {@code CalledFilterTreeController} for the selected Method Filter
     * @throws IOException
     *             if an error occurs while retrieving the data
     */
    CalledFilterTreeController getSelectedCalledFilterTree(MethodFilter[] filters, IncludeType includeType) throws IOException;

    /**
     * Returns a {@code CallingMethodStatisticController} for the calling methods of the selected methods.
     * 
     * @param includeType
     *            {@code SUBTREE} for subtree or {@code METHOD} for single method
     * @return a {@code CallingMethodStatisticController} for calling method statistic of the selected methods
     * @throws IOException
     *             if an error occurs while retrieving the data
     */
    CallingMethodStatisticController getSelectedCallingMethodStatistic(IncludeType includeType) throws IOException;
    
    /**
     * Returns a {@code CallingMethodTreeController} for the calling methods of the selected methods.
     * 
     * @param includeType
     *            {@code SUBTREE} for subtree or {@code METHOD} for single method
     * @return a {@code CallingMethodTreeController} for calling method tree of the selected methods
     * @throws IOException
     *             if an error occurs while retrieving the data
     */
    CallingMethodTreeController getSelectedCallingMethodTree(IncludeType includeType) throws IOException;

    /**
     * Returns a {@code ThreadIdStatisticController} for the thread ids of the selected methods.
     * 
     * @param includeType
     *            {@code SUBTREE} for subtree or {@code METHOD} for single method
     * @return a {@code ThreadIdStatisticController} for the thread ids of the selected methods
     * @throws IOException
     *             if an error occurs while retrieving the data
     */
    ThreadIdStatisticController getSelectedThreadIdStatistic(IncludeType includeType) throws IOException;

    /**
     * Returns a {@code ThreadNameStatisticController} for the thread names of the selected methods.
     * 
     * @param includeType
     *            {@code SUBTREE} for subtree or {@code METHOD} for single method
     * @return a {@code ThreadNameStatisticController} for the thread names of the selected methods
     * @throws IOException
     *             if an error occurs while retrieving the data
     */
    ThreadNameStatisticController getSelectedThreadNameStatistic(IncludeType includeType) throws IOException;

    /**
     * Returns a {@code ThreadAnnotationStatisticController} for the thread annotations of the selected methods.
     * 
     * @param annotationIndex
     *            the annotation index
     * @param includeType
     *            {@code SUBTREE} for subtree or {@code METHOD} for single method
     * @return a {@code ThreadAnnotationStatisticController} for the thread annotations of the selected methods
     * @throws IOException
     *             if an error occurs while retrieving the data
     */
    ThreadAnnotationStatisticController getSelectedThreadAnnotationStatistic(int annotationIndex, IncludeType includeType) throws IOException;

    /**
     * Returns a {@code CalledMethodStatisticByClassController} for the selected methods.
     * 
     * @return a {@code CalledMethodStatisticByClassController} for the selected methods
     * @throws IOException
     *             if an error occurs while retrieving the data
     */
    CalledMethodStatisticByClassController asCalledMethodStatisticByClass() throws IOException;

    /**
     * Returns a {@code CalledMethodStatisticByClassLoaderController} for the selected methods.
     * 
     * @return a {@code CalledMethodStatisticByClassLoaderController} for the selected methods
     * @throws IOException
     *             if an error occurs while retrieving the data
     */
    CalledMethodStatisticByClassLoaderController asCalledMethodStatisticByClassLoader() throws IOException;

    /**
     * Returns a {@code CalledMethodStatisticByPackageController} for the selected methods.
     * 
     * @return a {@code CalledMethodStatisticByPackageController} for the selected methods
     * @throws IOException
     *             if an error occurs while retrieving the data
     */
    CalledMethodStatisticByPackageController asCalledMethodStatisticByPackage() throws IOException;

    /**
     * Returns a {@code CalledMethodStatisticByPackageTreeController} for the selected methods.
     * 
     * @return a {@code CalledMethodStatisticByPackageTreeController} for the selected methods
     * @throws IOException
     *             if an error occurs while retrieving the data
     */
    CalledMethodStatisticByPackageTreeController asCalledMethodStatisticByPackageTree() throws IOException;

    /**
     * Returns a {@code CalledThreadIdStatisticController} for the CalledMethodStatistic with an empty method filter.
     * 
     * @return a {@code CalledThreadIdStatisticController} for the CalledMethodStatistic with an empty method filter
     * @throws IOException
     *             if an error occurs while retrieving the data
     */
    CalledThreadIdStatisticController asCalledThreadIdStatistic() throws IOException;

    /**
     * Returns a {@code ThreadNameStatisticController} for the CalledMethodStatistic with an empty method filter.
     * 
     * @return a {@code ThreadNameStatisticController} for the CalledMethodStatistic with an empty method filter
     * @throws IOException
     *             if an error occurs while retrieving the data
     */
    ThreadNameStatisticController asThreadNameStatistic() throws IOException;

    /**
     * Returns a {@code CalledThreadNameStatisticController} for the CalledMethodStatistic with an empty method filter.
     * 
     * @return a {@code CalledThreadNameStatisticController} for the CalledMethodStatistic with an empty method filter
     * @throws IOException
     *             if an error occurs while retrieving the data
     */
    CalledThreadNameStatisticController asCalledThreadNameStatistic() throws IOException;

    /**
     * Returns a {@code ThreadIdStatisticController} for the CalledMethodStatistic with an empty method filter.
     * 
     * @return a {@code ThreadIdStatisticController} for the CalledMethodStatistic with an empty method filter
     * @throws IOException
     *             if an error occurs while retrieving the data
     */
    ThreadIdStatisticController asThreadIdStatistic() throws IOException;

    /**
     * Returns a {@code CalledMethodStatisticController} for the CalledMethodStatistic with an empty method filter.
     * 
     * @return a {@code CalledMethodStatisticController} for the CalledMethodStatistic with an empty method filter
     * @throws IOException
     *             if an error occurs while retrieving the data
     */
    CalledMethodStatisticController asCalledMethodStatistic() throws IOException;

    /**
     * Filters the currently selected method.
     * 
     * @param filters
     *            the filters (e.g. a list of all calling methods to filter by)
     * @throws IOException
     *             if an error occurs while retrieving the data
     */
    T filterByMethod(MethodFilter[] filters) throws IOException;

    /**
     * Adds the currently selected methods to a list of inliners.
     * 
     * @param filters
     *            the filters (e.g. a list of all calling methods to filter by)
     * @throws IOException
     *             if an error occurs while retrieving the data
     */
    T addFilterInliner(MethodFilter[] filters) throws IOException;

    /**
     * Removes specific inlining for the currently selected method.
     * 
     * @throws IOException
     *             if an error occurs while retrieving the data
     */
    T removeInlining() throws IOException;

    /**
     * Returns a {@code MethodParameterStatisticController} for the method parameters of the selected methods.
     * 
     * @param includeType
     *            {@code SUBTREE} for subtree or {@code METHOD} for single method
     * @return a {@code MethodParameterStatisticController} for the method parameters of the selected methods
     * @throws IOException
     *             if an error occurs while retrieving the data
     */
    MethodParameterStatisticController getSelectedMethodParameterStatistic(IncludeType includeType) throws IOException;

    /**
     * Returns a {@code ParameterValuesStatisticController} for the values of the selected method parameters.
     * 
     * @param includeType
     *            {@code SUBTREE} for subtree or {@code METHOD} for single method
     * @return a {@code ParameterValuesStatisticController} for the values of the selected method parameters
     * @throws IOException
     *             if an error occurs while retrieving the data
     */
    ParameterValuesStatisticController getSelectedParameterValuesStatistic(IncludeType includeType) throws IOException;

    /**
     * Returns a {@code MethodInvocationStatisticController} for the invocations of the selected method parameters.
     * 
     * @param includeType
     *            {@code SUBTREE} for subtree or {@code METHOD} for single method
     * @return a {@code MethodInvocationStatisticController} for the invocations of the selected method parameters
     * @throws IOException
     *             if an error occurs while retrieving the data
     */
    MethodInvocationStatisticController getSelectedMethodInvocationStatistic(IncludeType includeType) throws IOException;

    /**
     * Returns a {@code NativeVsNonNativeController} for the selected methods.
     * 
     * @return a {@code NativeVsNonNativeController} for the selected methods
     * @throws IOException
     *             if an error occurs while retrieving the data
     */
    NativeVsNonNativeController getNativeVsNonNativeController(boolean includeType) throws IOException;

    /**
     * Returns a {@code CompiledVsInterpretedController} for the selected methods.
     * 
     * @return a {@code CompiledVsInterpretedController} for the selected methods
     * @throws IOException
     *             if an error occurs while retrieving the data
     */
    CompiledVsInterpretedController getCompiledVsInterpretedController(boolean includeType) throws IOException;

    /**
     * Returns a {@code DetailedCompiledVsInterpretedController} for the selected methods.
     * 
     * @return a {@code DetailedCompiledVsInterpretedController} for the selected methods
     * @throws IOException
     *             if an error occurs while retrieving the data
     */
    DetailedCompiledVsInterpretedController getDetailedCompiledVsInterpretedController(boolean includeType) throws IOException;

    /**
     * Creates a snapshot from this controller.
     * 
     * @param includeType
     *            {@code SUBTREE} for subtree or {@code METHOD} for single method
     * @param progressReporter
     *            a {@code ProgressReporter}
     * @throws IOException
     *             if an error occurs while retrieving the data
     */
    void createSnapshot(IncludeType includeType, ProgressReporter progressReporter) throws IOException;
}
