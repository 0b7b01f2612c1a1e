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
 */
public interface CallingPerformanceController<T extends ResourceController> extends PerformanceController<T> {

    /**
     * Returns a controller for the calling method tree resource below this one.
     * For table-based resources, this obviously only works if a row is
     * selected.
     * 
     * @param skipPatternType
     *            determines which methods are considered to be skipped and are
     *            cut off from the result tree
     * 
     * @return a controller for the resource if found and supported
     * @throws IOException
     */
    public CallingMethodTreeController getSelectedCallingMethodTree(IncludeType skipPatternType) throws IOException;

    /**
     * Returns a controller for the calling thread id statistic resource below
     * this one. For table-based resources, this obviously only works if a row
     * is selected.
     * 
     * @param skipPatternType
     *            determines which methods are considered to be skipped and are
     *            cut off from the result tree
     * @return a controller for the resource if found and supported
     * @throws IOException
     */
    public ResourceController getSelectedCallingThreadIdStatistic(IncludeType skipPatternType) throws IOException;

    /**
     * Returns a controller for the calling thread name statistic resource below
     * this one. For table-based resources, this obviously only works if a row
     * is selected.
     * 
     * @param skipPatternType
     *            determines which methods are considered to be skipped and are
     *            cut off from the result tree
     * 
     * @return a controller for the resource if found and supported
     * @throws IOException
     */
    public CallingThreadNameStatisticController getSelectedCallingThreadNameStatistic(IncludeType skipPatternType)
            throws IOException;

    /**
     * Returns a controller for the calling thread annotation statistic resource
     * below this one. For table-based resources, this obviously only works if a
     * row is selected.
     * <p>
     * The controller returned is a {@link ResourceController}, since it is not
     * clear if it is a {@link ValueSetResourceController} or not.
     * 
     * @param slot
     *            the slot for which to create the new controller
     * @param skipPatternType
     *            determines which methods are considered to be skipped and are
     *            cut off from the result tree
     * @return a controller for the resource if found and supported
     * @throws IOException
     */
    public ResourceController getSelectedCallingThreadAnnotationStatistic(int slot, IncludeType skipPatternType)
            throws IOException;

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
     * Returns a controller for the calling method statistic below this one. For
     * table-based resources, this obviously only works if a row is selected.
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
     * Casts this controller to a calling method statistic controller.
     * <p>
     * If the controller cannot be cast this method will return null.
     * 
     * @return a calling method statistic controller or null
     * @throws IOException
     */
    public CallingMethodStatisticController asCallingMethodStatistic() throws IOException;

    /**
     * Casts this controller to a calling method statistic by class controller.
     * <p>
     * If the controller cannot be cast this method will return null.
     * <p>
     * The controller returned is a {@link ResourceController}, since it is not
     * clear if it is a {@link ValueSetResourceController} or not.
     * 
     * @return a calling method statistic by class controller or null
     * @throws IOException
     */
    public ResourceController asCallingMethodStatisticByClass() throws IOException;

    /**
     * Casts this controller to a calling method by class-loader statistic
     * controller.
     * <p>
     * If the controller cannot be cast this method will return null.
     * <p>
     * The controller returned is a {@link ResourceController}, since it is not
     * clear if it is a {@link ValueSetResourceController} or not.
     * 
     * @return a calling method statistic by class-loader controller or null
     * @throws IOException
     */
    public ResourceController asCallingMethodStatisticByClassLoader() throws IOException;

    /**
     * Casts this controller to a calling method by package statistic
     * controller. If the controller cannot be cast this method will return
     * null.
     * <p>
     * The controller returned is a {@link ResourceController}, since it is not
     * clear if it is a {@link ValueSetResourceController} or not.
     * 
     * @return a calling method statistic by package controller or null
     * @throws IOException
     */
    public ResourceController asCallingMethodStatisticByPackage() throws IOException;

    /**
     * Casts this controller to a calling method package tree controller. If the
     * controller cannot be cast this method will return null.
     * <p>
     * The controller returned is a {@link ResourceController}, since it is not
     * clear if it is a {@link ValueSetResourceController} or not.
     * 
     * @return a calling method package tree controller or null
     * @throws IOException
     */
    public ResourceController asCallingMethodStatisticByPackageTree() throws IOException;

    /**
     * Casts this controller to a thread id statistic controller If the
     * controller cannot be cast this method will return null.
     * <p>
     * The controller returned is a {@link ResourceController}, since it is not
     * clear if it is a {@link ValueSetResourceController} or not.
     * 
     * @return a thread id statistic controller or null
     * @throws IOException
     */
    public ResourceController asThreadIdStatistic() throws IOException;

    /**
     * Casts this controller to a thread name statistic controller If the
     * controller cannot be cast this method will return null.
     * 
     * @return a thread name statistic controller or null
     * @throws IOException
     */
    public CallingThreadNameStatisticController asThreadNameStatistic() throws IOException;

    /**
     * Returns a filtered controller, see
     * {@link CalledPerformanceController#filterByMethod(MethodFilter[])} for
     * details.
     * 
     * @param filters
     *            to filter for
     * @return the new controller or null, if not possible
     * @throws IOException
     */
    public T filterByMethod(MethodFilter[] filters) throws IOException;

    /**
     * 
     * Adds the given filters while inlining the current controller. See
     * {@link CalledPerformanceController#addFilterInliner(MethodFilter[])} for
     * details.
     * <p>
     * The returned controller is of type {@link ResourceController} as it is
     * not clear in advance if a {@link ValueSetResourceController} may be
     * returned.
     * 
     * @param filters
     *            to filter for
     * @return the new controller or null, if not possible
     * @throws IOException
     */
    public T addFilterInliner(MethodFilter[] filters) throws IOException;

    /**
     * 
     * Removes the inlining of a possible filter call, see
     * {@link CalledPerformanceController#removeInlining()} for details.
     * 
     * @return a controller with all filters removed, null if not possible
     * @throws IOException
     */
    public T removeInlining() throws IOException;

    /**
     * Returns a resource controller that gives the compiled vs interpreted
     * information in percent.
     * 
     * @param onlyForSelected
     *            true iff only the selected subtree should be taken into
     *            account
     * @return the compiled vs interpreted controller or null, if it is not
     *         present
     * @throws IOException
     * 
     */
    public CompiledVsInterpretedController getCompiledVsInterpretedController(boolean onlyForSelected) throws IOException;

    /**
     * Returns a resource controller that gives the compiled vs interpreted
     * information in number of method invocations.
     * 
     * @param onlyForSelected
     *            true iff only the selected subtree should be taken into
     *            account
     * @return the compiled vs interpreted controller or null, if it is not
     *         present
     * @throws IOException
     * 
     */
    public DetailedCompiledVsInterpretedController getDetailedCompiledVsInterpretedController(boolean onlyForSelected)
            throws IOException;

    /**
     * Creates a {@link SnapshotController} with current selected method as root
     * context. For {@linkplain TreeResourceController} the selected tree node
     * is used as root context. The {@link SnapshotController} depends on the
     * given {@link IncludeType}.
     * 
     * @param skipPatternType
     *            the skip pattern type to apply
     * @param observer
     *            the observer to receive status updates
     * @throws IOException
     */
    void createSnapshot(IncludeType skipPatternType, ProgressReporter observer) throws IOException;
}
