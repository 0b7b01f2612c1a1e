package com.sap.jvm.profiling.controller.model.tbs;

import com.sap.jvm.profiling.controller.model.SnapshotController;
import com.sap.jvm.profiling.presentation.typed.TypedModel;
import com.sap.jvm.profiling.snapshot.filter.MethodFilter;
import com.sap.jvm.profiling.snapshot.tbs.PerformanceHotspotSnapshot;

import java.io.IOException;

/**
 * Core interface for all performance hotspot controllers.
 * 
 */
public interface PerformanceHotspotSnapshotController extends
    SnapshotController<PerformanceHotspotSnapshot, TypedModel> {

	/**
	 * Returns the called method statistic controller.
	 * 
	 * @return the called method statistic controller
	 * @throws IOException if data cannot be loaded
	 */
	public abstract CalledMethodStatisticController getCalledMethodStatisticController()
	    throws IOException;

	/**
	 * Returns the called method tree controller.
	 * 
	 * @return the called method tree controller
	 * @throws IOException if data cannot be loaded
	 */
	public abstract CalledMethodTreeController getCalledMethodTreeController()
	    throws IOException;

	/**
	 * Returns the called filter statistic controller.
	 * 
	 * @param filters the method filters to use
	 * @return the called filter statistic controller
	 * @throws IOException if data cannot be loaded
	 */
	public abstract CalledFilterStatisticController getCalledFilterStatisticController(MethodFilter[] filters)
	    throws IOException;

	/**
	 * Returns the called filter tree controller.
	 * 
	 * @param filters the method filters to use
	 * @return the called filter tree controller
	 * @throws IOException if data cannot be loaded
	 */
	public abstract CalledFilterTreeController getCalledFilterTreeController(MethodFilter[] filters)
	    throws IOException;

	/**
	 * Returns the thread id statistic controller.
	 * 
	 * @return the thread id statistic controller
	 * @throws IOException if data cannot be loaded
	 */
	public abstract ThreadIdStatisticController getThreadIdStatisticController()
	    throws IOException;

	/**
	 * Returns the thread name statistic controller.
	 * 
	 * @return the thread name statistic controller
	 * @throws IOException if data cannot be loaded
	 */
	public abstract ThreadNameStatisticController getThreadNameStatisticController()
	    throws IOException;

	/**
	 * Returns the thread annotation statistic controller.
	 * 
	 * @param slot the slot to process
	 * @return the thread annotation statistic controller
	 * @throws IOException if data cannot be loaded
	 */
	public abstract ThreadAnnotationStatisticController getThreadAnnotationStatisticController(int slot)
	    throws IOException;

	/**
	 * Returns the method parameter statistic controller.
	 * 
	 * @return the method parameter statistic controller
	 * @throws IOException if data cannot be loaded
	 */
	public abstract MethodParameterStatisticController getMethodParameterStatisticController()
	    throws IOException;

	/**
	 * Returns the compile vs. interpreter statistic controller.
	 * 
	 * @return the compile vs. interpreter statistic controller
	 * @throws IOException if data cannot be loaded
	 */
	public abstract CompiledVsInterpretedController getCompiledVsInterpretedController()
	    throws IOException;

	/**
	 * Returns the time series controller.
	 * 
	 * @return the time series controller
	 * @throws IOException if data cannot be loaded
	 */
	public abstract TimeSeriesController getTimeSeriesController()
	    throws IOException;
}
