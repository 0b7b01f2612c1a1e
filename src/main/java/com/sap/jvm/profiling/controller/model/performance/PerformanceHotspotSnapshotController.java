package com.sap.jvm.profiling.controller.model.performance;

import com.sap.jvm.profiling.controller.model.SnapshotController;
import com.sap.jvm.profiling.presentation.typed.TypedModel;
import com.sap.jvm.profiling.snapshot.filter.MethodFilter;
import com.sap.jvm.profiling.snapshot.performance.PerformanceHotspotSnapshot;

import java.io.IOException;

/**
 * Controller for a {@link PerformanceHotspotSnapshot} snapshot.
 * <p>
 * Creating sub-controllers for the various resource types can be done by simply
 * calling the corresponding getter.
 * <p>
 * Note that a call to a getter breaks the chain from this controller to the
 * sub-controller. Thus, such a chain cannot be used in an undo/redo chain.
 * 
 *
 * 
 * 
 * 
 * 
 * 
 * 
 */
public interface PerformanceHotspotSnapshotController extends SnapshotController<PerformanceHotspotSnapshot, TypedModel> {

    /**
     * Returns a controller for a called method snapshot.
     * 
     * @return a non-null controller
     * @throws IOException
     */
    public CalledMethodStatisticController getCalledMethodStatisticController() throws IOException;

    /**
     * Returns a controller for a called method tree snapshot.
     * 
     * @return a non-null controller.
     * @throws IOException
     */
    public CalledMethodTreeController getCalledMethodTreeController() throws IOException;

    /**
     * Returns a controller for a filtered snapshot restricted to the given
     * filter.
     * <p>
     * Note that filtered controllers have further properties, e.g.&nbsp;a
     * parameter statistic.
     * 
     * @param filters
     *            the filtering {@link MethodFilter}. Inside the array, all
     *            elements must be fullfilled (AND connected).
     * @return a (new) not null controller
     * @throws IOException
     */
    public CalledFilterStatisticController getCalledFilterStatisticController(MethodFilter[] filters) throws IOException;

    /**
     * Returns a controller for a filtered tree restricted to the given filter.
     * <p>
     * Note that filtered controllers have further properties, e.g.&nbsp;a
     * parameter statistic.
     * 
     * @param filters
     *            the filtering {@link MethodFilter}. Inside the array, all
     *            elements must be fullfilled (AND connected).
     * @return a (new) not null controller
     * @throws IOException
     */
    public CalledFilterTreeController getCalledFilterTreeController(MethodFilter[] filters) throws IOException;

    /**
     * Returns a controller for the thread id statistic resource.
     * 
     * @return a non-null controller
     * @throws IOException
     */
    public ThreadIdStatisticController getThreadIdStatisticController() throws IOException;

    /**
     * Returns a controller for the thread name statistic resource.
     * 
     * @return a non-null controller
     * @throws IOException
     */
    public ThreadNameStatisticController getThreadNameStatisticController() throws IOException;

    /**
     * Returns a controller for the given thread attribute statistic. The given
     * slot must denote a valid slot, otherwise this method will throw an
     * {@link IllegalArgumentException}. For a definition of what a valid slot
     * looks like, see {@link Snapshot#getArgumentKey(int)} and
     * {@link Snapshot#getSlotAllocator()}. Also note that, consequently,
     * presence of the slot is checked against the snapshot root!
     * 
     * @param slot
     *            the slot to create the controller for
     * 
     * @return a non-null controller
     * @throws IOException
     * @throws IllegalArgumentException
     *             if the slot is not valid
     */
    public ThreadAnnotationStatisticController getThreadAnnotationStatisticController(int slot) throws IOException;

    /**
     * Returns a controller for the parameter statistic. Only a single parameter
     * may be requested at a time, the parameter to be queried for must be
     * selected via {@link RequestedMethodParameter#getAllAvailable(String)}. If
     * the method does not exist or does not contain the parameter, then null is
     * returned.
     * <p>
     * Note that the result of this method is no (essential) value set resource
     * but a restricted controller.
     * 
     * @return a non-null controller iff there is any method and parameter
     *         foreseen by {@link RequestedMethodParameter}
     * @throws IOException
     */
    public MethodParameterStatisticController getMethodParameterStatisticController() throws IOException;

    /**
     * Returns a controller with the compiled vs interpreted information.
     * 
     * @return a non-null controller
     * @throws IOException
     */
    public CompiledVsInterpretedController getCompiledVsInterpretedController() throws IOException;
}
