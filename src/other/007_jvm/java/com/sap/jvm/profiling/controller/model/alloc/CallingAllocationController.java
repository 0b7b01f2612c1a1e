package com.sap.jvm.profiling.controller.model.alloc;

import com.sap.jvm.profiling.controller.ResourceController;
import com.sap.jvm.profiling.controller.model.IncludeType;
import com.sap.jvm.profiling.resource.ProgressReporter;
import com.sap.jvm.profiling.snapshot.filter.ClassFilter;
import com.sap.jvm.profiling.snapshot.filter.MethodFilter;

import java.io.IOException;

/**
 * Allocation controller for Calling related allocation models
 *
 */
public interface CallingAllocationController<T extends ResourceController> extends AllocationController<T> {
	
	/**
	 * This method returns an {@link CallingClassStatisticController} for allocated classes, 
	 * called by the currently selected calling- method trace
	 * <p>
	 * If no data selection could not be selected, select all of them
	 *
	 */
	public CallingClassStatisticController getSelectedCallingClassStatistic(IncludeType includeType) throws IOException;

	/**
	 * This method returns an {@link ArrayLengthHistogramController} for allocated arrays, 
	 * called by the currently selected calling- method trace
	 * <p>
	 * If no data selection could not be selected, select all of them
	 *
	 */
	public ArrayLengthHistogramController getCallingArrayLengthHistogram() throws IOException;
	
	/**
	 * This method returns an {@link ResourceController} for allocated arrays, 
	 * called by the currently selected calling- method trace
	 * <p>
	 * If no data selection could not be selected, select all of them
	 *
	 */
	public ResourceController getSelectedCallingArrayLengthStatistic(IncludeType includeType) throws IOException;

	/**
	 * This method returns an {@link ResourceController} for allocated threads, 
	 * called by the currently selected calling- method trace
	 * <p>
	 * If no data selection could not be selected, select all of them
	 *
	 */
	public ResourceController getSelectedCallingThreadIdStatistic(IncludeType includeType) throws IOException;

	/**
	 * This method returns an {@link CallingThreadNameStatisticController} for allocated threads, 
	 * called by the currently selected calling- method trace
	 * <p>
	 * If no data selection could not be selected, select all of them
	 *
	 */
	public CallingThreadNameStatisticController getSelectedCallingThreadNameStatistic(IncludeType includeType) throws IOException;

	/**
	 * This method returns an {@link ResourceController} for allocated thread annotations, 
	 * called by the currently selected calling- method trace
	 * <p>
	 * If no data selection could not be selected, select all of them
	 *
	 */
	public ResourceController getSelectedCallingThreadAnnotationStatistic(int index, IncludeType includeType) throws IOException;

	/**
	 * This method returns an {@link CalledMethodStatisticController} that represents the called-by method statistic
	 * <p>
	 * If no data selection could not be selected, select all of them
	 *
	 */
	public CalledMethodStatisticController getSelectedCalledMethodStatistic(IncludeType includeType) throws IOException;

	/**
	 * This method returns an {@link CalledMethodTreeController} that represents the called by method tree for the currently 
	 * selected calling-method trace
	 * <p>
	 * If no data selection could not be selected, select all of them
	 *
	 */
	public CalledMethodTreeController getSelectedCalledMethodTree(IncludeType includeType) throws IOException;
	
	/**
	 * This method returns an {@link CallingMethodStatisticController} for the currently selected calling method trace
	 * <p>
	 * If no data selection could not be selected, select all of them
	 *
	 */
	public CallingMethodStatisticController getSelectedCallingMethodStatistic(IncludeType includeType) throws IOException;

	/**
	 * This method returns an {@link CallingMethodTreeController} for the currently 
	 * selected calling method trace
	 * <p>
	 * If no data selection could not be selected, select all of them
	 *
	 */
	public CallingMethodTreeController getSelectedCallingMethodTree(IncludeType includeType) throws IOException;
	
	
	/**
	 * returns the statistic for all calling methods
	 * 
	 * @return returns the calling method statistic controller
	 * @throws IOException
	 */
	public CallingMethodStatisticController asCallingMethodStatistic() throws IOException;
	
	/**
	 * Calling method statistic grouped by class. Unlike the called-side methods, it is returned
	 * only as ResourceController.
	 */
	public ResourceController asCallingMethodStatisticByClass() throws IOException;
	
	/**
	 * Calling method statistic grouped by class loader, also typed only as ResourceController.
	 */
	public ResourceController asCallingMethodStatisticByClassLoader() throws IOException;
	
	
	/**
	 * @return  |  the calling method statistic by package
	 * @throws IOException 
	 */
	public ResourceController asCallingMethodStatisticByPackage() throws IOException;
	
	/**
	 * Package tree form of the calling method statistic; asCallingMethodStatisticByPackage above
	 * is the flat grouping.
	 */
	public ResourceController asCallingMethodStatisticByPackageTree() throws IOException;
	
	/**
	 * Thread id statistic typed only as ResourceController, while asThreadNameStatistic below
	 * returns a CallingThreadNameStatisticController.
	 */
	public ResourceController asThreadIdStatistic() throws IOException;
	
	/**
	 * Returns the calling-side thread name controller, not the ThreadNameStatisticController that
	 * CalledAllocationController.asThreadNameStatistic returns.
	 */
	public CallingThreadNameStatisticController asThreadNameStatistic() throws IOException;
	
	
	/**
	 * @param classFilters   |  the class filters for the search
	 * @return               |  the ressource controller with the filter applied
	 */
	public T filterByAllocatedClass(ClassFilter[] classFilters) throws IOException;
	
	/**
	 * filters parent method tree by method 
	 * 
	 * @param   filters |  the filters to apply to the tree
	 * @return  |  the new calling method tree controller
	 */
	public T filterByMethod(MethodFilter[] filters) throws IOException;

	/**
	 * creates an inline of the tree branches with the provided method filters
	 * 
	 * @param filters  |  some method filters
	 */
	public T addFilterInliner(MethodFilter[] filters) throws IOException;

	/**
	 * removes a possible inlining of this controller 
	 */
	public T removeInlining() throws IOException;
	
	/**
	 * triggers the creates of a snapshot in the model for the snapshot this 
	 * controller works on
	 * 
	 * @param type  |  the main trace type that should be set up in the new
	 *              |  snapshot
	 * 
	 * @param monitor   | may be null
	 * @throws IOException 
	 */
	public void createSnapshot(IncludeType type, ProgressReporter monitor) throws IOException;
}
