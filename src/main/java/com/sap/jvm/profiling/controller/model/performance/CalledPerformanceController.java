package com.sap.jvm.profiling.controller.model.performance;

import com.sap.jvm.profiling.controller.ResourceController;
import com.sap.jvm.profiling.controller.model.IncludeType;
import com.sap.jvm.profiling.resource.ProgressReporter;
import com.sap.jvm.profiling.snapshot.filter.MethodFilter;

import java.io.IOException;

/**
 * Base controller for drilling down into performance data. Is implemented by
 * all controllers which expose a method profiling result.
 * <p>
 * Note that controllers implementing this interface may not show the full
 * snapshot. E.g.&nbsp;the snapshot the top-level controller of a model i.e.
 * {@link PerformanceHotspotModel#getSnapshotController(com.sap.jvm.profiling.snapshot.performance.PerformanceHotspotSnapshot)}
 * returns only a subset of the full top-level controller.
 * <p>
 * Instances of this class are usually acquired by calling getters of
 * {@link PerformanceHotspotSnapshotController} or
 * {@link TableResourceController} or {@link TreeResourceController}.
 * 
 * 
 * 
 * 
 * 
 * 
 * 
 */
public interface CalledPerformanceController<T extends ResourceController> extends PerformanceController<T> {

    /**
     * Returns a controller for the called method statistic resource below this
     * one. For table-based resources, this obviously only works if a row is
     * selected.
     * 
     * @param skipPatternType
     *            determines which methods are considered to be skipped and are
     *            cut off from the result tree
     * @return a controller for the resource if found and supported
     * @throws IOException
     */
    public CalledMethodStatisticController getSelectedCalledMethodStatistic(IncludeType skipPatternType) throws IOException;

    /**
     * Returns a controller for the called method tree resource below this one.
     * For table-based resources, this obviously only works if a row is
     * selected.
     * 
     * @param skipPatternType
     *            determines which methods are considered to be skipped and are
     *            cut off from the result tree
     * @return a controller for the resource if found and supported
     * @throws IOException
     */
    public CalledMethodTreeController getSelectedCalledMethodTree(IncludeType skipPatternType) throws IOException;

    /**
     * Returns a controller for the called thread statistic resource below this.
     * For table-based resources, this obviously only works if a row is
     * selected.
     * 
     * @param skipPatternType
     *            determines which methods are considered to be skipped and are
     *            cut off from the result tree
     * @return a controller for the resource if found and supported
     * @throws IOException
     */
    public CalledThreadIdStatisticController getSelectedCalledThreadIdStatistic(IncludeType skipPatternType) throws IOException;

    /**
     * 
     * Returns a controller for the called thread name statistic resource below
     * this. For table-based resources, this obviously only works if a row is
     * selected.
     * 
     * @param skipPatternType
     *            determines which methods are considered to be skipped and are
     *            cut off from the result tree
     * @return a controller for the resource if found and supported
     * @throws IOException
     */
    public CalledThreadNameStatisticController getSelectedCalledThreadNameStatistic(IncludeType skipPatternType)
            throws IOException;

    /**
     * 
     * Returns a controller for the called thread attribute statistic resource
     * below this. For table-based resources, this obviously only works if a row
     * is selected.
     * 
     * @param slot
     *            the slot for which to create the new controller
     * @param skipPatternType
     *            determines which methods are considered to be skipped and are
     *            cut off from the result tree
     * 
     * @return a controller for the resource if found and supported
     * @throws IOException
     */
    public CalledThreadAnnotationStatisticController getSelectedCalledThreadAnnotationStatistic(int slot,
            IncludeType skipPatternType) throws IOException;

    /**
     * Returns a controller for the called filter resource below this.
     * 
     * @param filters
     *            determines which methods are considered to be part of the
     *            filter
     * 
     * @param skipPatternType
     *            determines which methods are considered to be skipped and are
     *            cut off from the result tree
     * @return a controller for the resource if found and supported
     * @throws IOException
     */
    public CalledFilterStatisticController getSelectedCalledFilterStatistic(MethodFilter[] filters, IncludeType skipPatternType)
            throws IOException;

    /**
     * Returns a controller for the called filter tree resource below this.
     * 
     * @param filters
     *            determines which methods are considered to be part of the
     *            filter
     * 
     * @param skipPatternType
     *            determines which methods are considered to be skipped and are
     *            cut off from the result tree
     * @return a controller for the resource if found and supported
     * @throws IOException
     */
    public CalledFilterTreeController getSelectedCalledFilterTree(MethodFilter[] filters, IncludeType skipPatternType)
            throws IOException;

    /**
     * Returns a controller for the calling method statistic resource below
     * this. For table-based resources, this obviously only works if a row is
     * selected.
     * 
     * @param excludeType
     *            determines which methods are considered to be part of the
     *            current method and must be skipped (i.e. it is asked for the
     *            calling method for the last non-skipped method)
     * @return a controller for the resource if found and supported
     * @throws IOException
     */
    public CallingMethodStatisticController getSelectedCallingMethodStatistic(IncludeType excludeType) throws IOException;

    /**
     * Returns a controller for the calling method tree resource below this.
     * 
     * @param excludeType
     *            determines which methods are considered to be part of the
     *            current method and must be skipped (i.e. it is asked for the
     *            calling method for the last non-skipped method)
     * @return a controller for the resource if found and supported
     * @throws IOException
     */
    public CallingMethodTreeController getSelectedCallingMethodTree(IncludeType excludeType) throws IOException;

    /**
     * Returns a controller for the thread id statistic resource below this.
     * 
     * @param excludeType
     *            determines which methods are considered to be part of the
     *            current method and must be skipped (i.e. it is asked for the
     *            calling method for the last non-skipped method)
     * 
     * @return a controller for the resource if found and supported
     * @throws IOException
     */
    public ThreadIdStatisticController getSelectedThreadIdStatistic(IncludeType excludeType) throws IOException;

    /**
     * Returns a controller for the thread name statistic resource below this.
     * 
     * @param excludeType
     *            determines which methods are considered to be part of the
     *            current method and must be skipped (i.e. it is asked for the
     *            calling method for the last non-skipped method)
     * 
     * @return a controller for the resource if found and supported
     * @throws IOException
     */
    public ThreadNameStatisticController getSelectedThreadNameStatistic(IncludeType excludeType) throws IOException;

    /**
     * Returns a controller for the thread attribute statistic resource below
     * this.
     * 
     * @param slot
     *            the slot for which to create the new controller
     * @param excludeType
     *            determines which methods are considered to be part of the
     *            current method and must be skipped (i.e. it is asked for the
     *            calling method for the last non-skipped method)
     * 
     * @return a controller for the resource if found and supported
     * @throws IOException
     */
    public ThreadAnnotationStatisticController getSelectedThreadAnnotationStatistic(int slot, IncludeType excludeType)
            throws IOException;

    /**
     * Casts this controller to a called method by class statistic controller.
     * <p>
     * If the controller cannot be cast this method does return null.
     * 
     * @return a called method by class statistic controller or null
     * @throws IOException
     */
    public CalledMethodStatisticByClassController asCalledMethodStatisticByClass() throws IOException;

    /**
     * Casts this controller to a called method by class-loader statistic
     * controller.
     * <p>
     * If the controller cannot be cast this method does return null.
     * 
     * @return a called method by class-loader statistic controller or null
     * @throws IOException
     */
    public CalledMethodStatisticByClassLoaderController asCalledMethodStatisticByClassLoader() throws IOException;

    /**
     * Casts this controller to a called method by package statistic controller.
     * <p>
     * If the controller cannot be cast this method does return null.
     * 
     * @return a called method by package statistic controller or null
     * @throws IOException
     */
    public CalledMethodStatisticByPackageController asCalledMethodStatisticByPackage() throws IOException;

    /**
     * Casts this controller to a called method by package tree controller.
     * <p>
     * If the controller cannot be cast this method does return null.
     * 
     * @return a called method by package tree controller or null
     * @throws IOException
     */
    public CalledMethodStatisticByPackageTreeController asCalledMethodStatisticByPackageTree() throws IOException;

    /**
     * Casts this controller to a called thread statistic controller.
     * <p>
     * If the controller cannot be cast, this method does return null.
     * 
     * @return a called thread statistic controller or null
     * @throws IOException
     */
    public CalledThreadIdStatisticController asCalledThreadIdStatistic() throws IOException;

    /**
     * Casts this controller to a thread name statistic controller.
     * <p>
     * If the controller cannot be cast, this method does return null.
     * 
     * @return a thread name statistic controller or null
     * @throws IOException
     */
    public ThreadNameStatisticController asThreadNameStatistic() throws IOException;

    /**
     * Casts this controller to a called thread name statistic controller.
     * <p>
     * If the controller cannot be cast, this method does return null.
     * 
     * @return a called thread name statistic controller or null
     * @throws IOException
     */

    public CalledThreadNameStatisticController asCalledThreadNameStatistic() throws IOException;

    /**
     * Casts this controller to a thread statistic controller.
     * <p>
     * If the controller cannot be cast, this method does return null.
     * 
     * @return a thread statistic controller or null
     * @throws IOException
     */
    public ThreadIdStatisticController asThreadIdStatistic() throws IOException;

    /**
     * Casts this controller to a called method statistic controller.
     * <p>
     * Note that a try will be made to cast this controller, this does not
     * automatically imply that such a request will be answered with a full
     * controller, for example the controller returned by
     * {@link PerformanceHotspotSnapshotController} does support the conversion,
     * but the controller it returns will only show a small part of the full
     * called method result.
     * <p>
     * If the controller cannot be cast without loosing information this method
     * does return null.
     * 
     * @return a called method controller or null
     * @throws IOException
     */
    public CalledMethodStatisticController asCalledMethodStatistic() throws IOException;

    /**
     * 
     * Returns a controller that restricts the profiling result to the given
     * {@link MethodFilter}s.
     * <p>
     * Note that the use of this changes the profiling result irreversa, i.e.
     * unfiltering is not possible.
     * <p>
     * If already a filter controller is used, then the new filter is AND
     * connected with the existing filter. If this is not intended, the existing
     * one can be removed by calling {@link #removeInlining()}.
     * <p>
     * Note that this does only succeed for a method-related snapshot, for all
     * others this call returns null.
     * 
     * @param filters
     *            are the {@link MethodFilter}s async parts. Inside this array,
     *            the filters are AND connected.
     * 
     * @return the controller for a result without profiling data where it does
     *         not match the provided {@link MethodFilter}s, or null if such a
     *         filter cannot be applied.
     * @throws IOException
     */
    public T filterByMethod(MethodFilter[] filters) throws IOException;

    /**
     * Adds the given {@link MethodFilter}s to an already existing filter.
     * <p>
     * If already a filter controller is used, then the new filters are AND
     * connected with the existing filter. If this is not intended, the existing
     * one can be removed by calling {@link #removeInlining()}.
     * <p>
     * Note that the use of this changes the profiling result irreversa, i.e.
     * unfiltering is not possible.
     * <p>
     * Note, this only works for previously inlined controllers.
     * 
     * @param filters
     *            to filter for
     * @return the new controller or null, if not possible
     * @throws IOException
     */
    public T addFilterInliner(MethodFilter[] filters) throws IOException;

    /**
     * Removes all inlining induced by calls to
     * {@link #filterByMethod(MethodFilter[])}.
     * <p>
     * Note that this can only succeed if such a filter was set as otherwise the
     * filter must be created manually, which is not possible without knowledge
     * about the previous controller.
     * <p>
     * Note, this only works for previously inlined controllers.
     * 
     * @return a controller with all filters removed, null if not possible
     * @throws IOException
     */
    public T removeInlining() throws IOException;

    /**
     * Returns a controller for the parameter statistic below this one.
     * <p>
     * The method is only available if there is already some method selected,
     * thus it is only present in filtered controllers, which are in general
     * obtained via {@link #filterByMethod(MethodFilter[])}.
     * <p>
     * 
     * @param parameter
     *            the {@link IncludeType} to apply
     * @return a controller for the parameter-by-parameter statistic or null, if
     *         the parameter is invalid or not available
     * @throws IOException
     */
    public MethodParameterStatisticController getSelectedMethodParameterStatistic(IncludeType parameter) throws IOException;

    /**
     * Returns a controller for the parameter values' parameter statistic below
     * this one.
     * <p>
     * The method is only available if there is already some method with
     * parameter values selected, thus it is only present in filtered
     * controllers.
     * <p>
     * 
     * @param parameter
     *            the {@link IncludeType} to apply
     * @return a controller for the parameter-by-parameter statistic or null, if
     *         the parameter is invalid or not available
     * @throws IOException
     */
    public ParameterValuesStatisticController getSelectedParameterValuesStatistic(IncludeType parameter) throws IOException;

    /**
     * Returns a resource controller that gives a by method invocation
     * statistic.
     * <p>
     * This method assumes that there is a method selected.
     * 
     * @param skipPatternType
     *            the skip pattern type to apply
     * @return a controller that gives a by method invocation statistic
     * @throws IOException
     * 
     */
    public MethodInvocationStatisticController getSelectedMethodInvocationStatistic(IncludeType skipPatternType)
            throws IOException;

    /**
     * Returns a resource controller that gives a statistic Native vs Non-Native
     * methods.
     * 
     * @param onlyForSelected
     *            true iff only the selected subtree should be taken into
     *            account
     * @return a resource controller
     * @throws IOException
     * 
     */
    public NativeVsNonNativeController getNativeVsNonNativeController(boolean onlyForSelected) throws IOException;

    /**
     * Returns a resource controller that gives a statistic compiled vs
     * interpreted method statistic in percent.
     * 
     * @param onlyForSelected
     *            true iff only the selected subtree should be taken into
     *            account
     * @return a resource controller
     * @throws IOException
     * 
     */
    public CompiledVsInterpretedController getCompiledVsInterpretedController(boolean onlyForSelected) throws IOException;

    /**
     * Returns a resource controller that gives a statistic compiled vs
     * interpreted method statistic in number of method calls.
     * <p>
     * This controller distinguishes between c1 and c2 in the same style as
     * HotSpot logs do.
     * 
     * @param onlyForSelected
     *            true iff only the selected subtree should be taken into
     *            account
     * @return a resource controller
     * @throws IOException
     * 
     */
    public DetailedCompiledVsInterpretedController getDetailedCompiledVsInterpretedController(boolean onlyForSelected)
            throws IOException;

    /**
     * Creates a {@link SnapshotController} for the selection.
     * 
     * @param excludeType
     *            {@link IncludeType} determining which methods to hide
     * @param observer
     *            the observer to receive status updates
     * @throws IOException
     */
    void createSnapshot(IncludeType excludeType, ProgressReporter observer) throws IOException;
}
