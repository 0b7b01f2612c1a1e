package com.sap.jvm.profiling.controller.model.alloc;

import com.sap.jvm.profiling.controller.model.SnapshotController;
import com.sap.jvm.profiling.snapshot.alloc.AllocationSnapshot;
import com.sap.jvm.profiling.snapshot.filter.MethodFilter;

import java.io.IOException;

/**
 * Controller over one AllocationSnapshot. It hands out statistic and tree views by method, class,
 * thread id, thread name, thread annotation and method parameter. The filter variants take
 * MethodFilter arrays and keep methods matching one or more criteria. Every getter declares
 * IOException.
 */
public interface AllocationSnapshotController extends SnapshotController<AllocationSnapshot> {
	
	/**
	 * returns the called method tree controller (tree of all
	 * methods) for the allocation snapshot
	 * 
	 * @return  |  called method tree controller
	 * @throws IOException 
	 */
	CalledMethodTreeController getCalledMethodTreeController() throws IOException;
	
	/**
	 * @return |  returns a {@link ClassStatisticController} of the statistic for allocated classes.
	 * @throws IOException 
	 */
	public ClassStatisticController getClassStatisticController() throws IOException;

	/**
	 * This method returns a {@link CalledMethodStatisticController} that represents the called-by method statistic
	 * <p>
	 * The data elements are displayed as all the methods that allocated the according data element within the 
	 * next (called) methods underneath the selected method.
	 * 
	 * @return called-by method statistic
	 * @throws IOException 
	 */
	CalledMethodStatisticController getCalledMethodStatisticController() throws IOException;
	
	/**
	 * @param filters  |     array of filter criteria for the calls
	 * @return         |     returns a {@link CalledFilterStatisticController} that represents the called by method statistic
	 *                 |     restricted to methods that match one or more of the filter criteria.
	 * @throws IOException 
	 */
	CalledFilterStatisticController getCalledFilterStatisticController(MethodFilter[] filters) throws IOException;
	
	/**
	 * @param filters  |     array of filter criteria for the calls
	 * @return         |     returns a {@link CalledFilterTreeController} that represents the called by method statistic
	 *                 |     restricted to methods that match one or more of the filter criteria.
	 * @throws IOException 
	 */
	CalledFilterTreeController getCalledFilterTreeController(MethodFilter[] filters) throws IOException;
	
	/**
	 * @return |  returns a {@link ThreadIdStatisticController} of the statistic for allocation thread IDs.
	 * @throws IOException 
	 */
	public ThreadIdStatisticController getThreadIdStatisticController() throws IOException;

	/**
	 * @return |  returns a {@link ThreadNameStatisticController} of the statistic for allocation thread names.
	 * @throws IOException 
	 */
	public ThreadNameStatisticController getThreadNameStatisticController() throws IOException;
	
	/**
     * @param index    |  the index of the thread annotation to get the statistic for
	 * @return         |  returns a {@link ThreadAnnotationStatisticController} of the statistic for a thread annotation.
	 * @throws IOException 
	 */
	public ThreadAnnotationStatisticController getThreadAnnotationStatisticController(int index) throws IOException;
	
	/**
	 * @return |  returns a {@link MethodParameterStatisticController} of the statistic for a method parameter.
	 * @throws IOException 
	 */
	MethodParameterStatisticController getMethodParameterStatisticController() throws IOException;
	
	/**
	 * Time series controller for this allocation snapshot; like the other views it declares
	 * IOException.
	 */
	TimeSeriesController getTimeSeriesController() throws IOException;
	
}
