package com.sap.jvm.profiling.controller.model.alloc;

import com.sap.jvm.profiling.controller.ResourceController;
import com.sap.jvm.profiling.controller.model.IncludeType;
import com.sap.jvm.profiling.resource.ProgressReporter;
import com.sap.jvm.profiling.snapshot.filter.ClassFilter;
import com.sap.jvm.profiling.snapshot.filter.MethodFilter;

import java.io.IOException;

/**
 * Allocation controller for Called related allocation models
 *
 */
public interface CalledAllocationController<T extends ResourceController> extends AllocationController<T> {
	
	/**
	 * This method returns an {@link ClassStatisticController} for all allocated classes.
	 * <p>
	 * The elements of resource views are all classes allocated within the snapshot
	 * <p>
	 * If no elements could not be selected, select all of them
	 *
	 */
	public ClassStatisticController getSelectedClassStatistic(IncludeType includeType) throws IOException;

	/**
	 * This method returns an {@link ArrayLengthStatisticController} for allocated arrays.
	 * <p>
	 * The elements of resource views are all array allocations within the snapshot
	 * <p>
	 * If no arrays could not be selected, select all of them
	 *
	 */
	public ArrayLengthStatisticController getSelectedArrayLengthStatistic(IncludeType includeType) throws IOException;

	/**
	 * This method returns an {@link ThreadIdStatisticController} for allocated threads.
	 * <p>
	 * The elements of resource views are all thread ids of allocation within the snapshot
	 * <p>
	 * If no elements could not be selected, select all of them
	 *
	 */
	public ThreadIdStatisticController getSelectedThreadIdStatistic(IncludeType includeType) throws IOException;

	/**
	 * This method returns an {@link ThreadNameStatisticController} for allocated thread names.
	 * <p>
	 * The elements of resource views are all thread names of allocation within the snapshot
	 * <p>
	 * If no elements could not be selected, select all of them
	 *
	 */
	public ThreadNameStatisticController getSelectedThreadNameStatistic(IncludeType includeType) throws IOException;

	/**
	 * This method returns an {@link ThreadAnnotationStatisticController} for allocated thread annotations.
	 * <p>
	 * The elements of resource views are all thread annotations of allocation within the snapshot
	 * <p>
	 * If no elements could not be selected, select all of them
	 *
	 */
	public ThreadAnnotationStatisticController getSelectedThreadAnnotationStatistic(int index, IncludeType includeType) throws IOException;

	/**
	 * This method returns an {@link CalledClassStatisticController} for allocated classes, called by the selected data selection
	 * <p>
	 * The elements of resource views are all classes allocated within the snapshot
	 * and called (in the data selection) from the selected data selection
	 * <p>
	 * If no elements could not be selected, select all of them
	 *
	 */
	public CalledClassStatisticController getSelectedCalledClassStatistic(IncludeType includeType) throws IOException;

	/**
	 * This method returns an {@link CalledArrayLengthStatisticController} for allocated array types, called by the selected data selection
	 * <p>
	 * The elements of resource views are all array allocations within the snapshot
	 * and called (in the data selection) from the selected data selection
	 * <p>
	 * If no elements could not be selected, select all of them
	 *
	 */
	public CalledArrayLengthStatisticController getSelectedCalledArrayLengthStatistic(IncludeType includeType) throws IOException;

	/**
	 * This method returns an {@link CalledThreadIdStatisticController} for allocated thread ids, called by the selected data selection
	 * <p>
	 * The elements of resource views are all thread ids of allocation within the snapshot
	 * and called (in the data selection) from the selected data selection
	 * <p>
	 * If no elements could not be selected, select all of them
	 *
	 */
	public CalledThreadIdStatisticController getSelectedCalledThreadIdStatistic(IncludeType includeType) throws IOException;

	/**
	 * This method returns an {@link CalledThreadNameStatisticController} for allocated thread names, called by the selected data selection
	 * <p>
	 * The elements of resource views are all thread names of allocation within the snapshot
	 * and called (in the data selection) from the selected data selection
	 * <p>
	 * If no elements could not be selected, select all of them
	 *
	 */
	public CalledThreadNameStatisticController getSelectedCalledThreadNameStatistic(IncludeType includeType) throws IOException;

	/**
	 * This method returns an {@link CalledThreadAnnotationStatisticController} for allocated thread annotations, called by the selected data selection
	 * <p>
	 * The elements of resource views are all thread annotations of allocation within the snapshot
	 * and called (in the data selection) from the selected data selection
	 * <p>
	 * If no elements could not be selected, select all of them
	 *
	 */
	public CalledThreadAnnotationStatisticController getSelectedCalledThreadAnnotationStatistic(int index, IncludeType includeType) throws IOException;

	/**
	 * This method returns an {@link CalledMethodStatisticController} that represents the called-by method statistic
	 * <p>
	 * The data elements are displayed as all the methods that allocated the according data element within the 
	 * next (called) methods underneath the selected data selection.
	 * <p>
	 * If no data selection could not be selected, select all of them
	 *
	 */
	public CalledMethodStatisticController getSelectedCalledMethodStatistic(IncludeType includeType) throws IOException;

	/**
	 * This method returns an {@link CalledMethodTreeController} that represents the called-by method statistic for the selected data selection
	 * <p>
	 * The data elements are displayed as all the methods that allocated the according data element within the 
	 * next (called) methods underneath the selected data selection.
	 * 
	 *
	 */
	public CalledMethodTreeController getSelectedCalledMethodTree(IncludeType includeType) throws IOException;
	
	/**
	 * This method returns an {@link CalledJRubyMethodTreeController} that represents the called-by method statistic for the selected data selection
	 * and filtering only methods from JRuby compiler. Additionally classes and allocation cost are mapped to JRuby concepts for easier mapping concept of JRuby
	 * to Java Implementation.
	 * <p>
	 * The data elements are displayed as all the methods that allocated the according data element within the 
	 * next (called) methods underneath the selected data selection.
	 * 
	 *
	 */
	public CalledJRubyMethodTreeController getSelectedCalledJRubyMethodTree(IncludeType includeType) throws IOException;


	/**
	 * This method returns an {@link CalledFilterStatisticController} that represents the filtered called-by method statistic, 
	 * for the selected data selection
	 * <p>
	 * The data elements are displayed as all the methods that allocated the according data element within the 
	 * next (called) methods underneath the selected data selection, which match any filter criterion.
	 * <p>
	 * If no data selection could not be selected, select all of them
	 * 
	 * @param filters for the creation of the statistic
	 * @return calledby method statistic
	 * @throws IOException
	 */
	public CalledFilterStatisticController getSelectedCalledFilterStatistic(MethodFilter[] filters, IncludeType includeType) throws IOException;

	/**
	 * This method returns an {@link CalledFilterTreeController} that represents the filtered called-by method tree, for the selected data selection
	 * <p>
	 * The data elements are displayed as all the methods that allocated the according data element within the 
	 * next (called) methods underneath the selected data selection, which match any filter criterion.
	 * 
	 * @param filters for the creation of the statistic
	 * @return calledby method statistic
	 * @throws IOException
	 */
	public CalledFilterTreeController getSelectedCalledFilterTree(MethodFilter[] filters, IncludeType includeType) throws IOException;
	
	/**
	 * This method returns an {@link CallingMethodStatisticController} for a calling statistic 
	 * <p>
	 * The elements of resource views are all methods that allocated within the data selection
	 * that call methods that have allocated within the currently 
	 * selected data selection the data element is allocated in.
	 * <p>
	 * If no data selection could not be selected, select all of them
	 *
	 */
	public CallingMethodStatisticController getSelectedCallingMethodStatistic(IncludeType includeType) throws IOException;

	/**
	 * This method returns an {@link CallingMethodTreeController} for a calling statistic 
	 * <p>
	 * The elements of resource views are all methods that allocated within the snapshot
	 * in a tree structure that call methods that have allocated within the currently 
	 * selected data selection.
	 * <p>
	 * If no data selection could not be selected, select all of them
	 *
	 */
	public CallingMethodTreeController getSelectedCallingMethodTree(IncludeType includeType) throws IOException;

	/**
	 * This method returns an {@link MethodParameterStatisticController} for a method parameter statistic 
	 * <p>
	 * The elements of resource views are all methods parameter that allocated within the data selection
	 * selected data selection.
	 * <p>
	 * If no data selection could not be selected, select all of them
	 * 
	 *
	 */
	public MethodParameterStatisticController getSelectedMethodParameterStatistic(IncludeType includeType) throws IOException;
	
	/**
	 * This method returns an {@link ParameterValuesStatisticController} for a method parameter values statistic 
	 * <p>
	 * The elements of resource views are all methods parameter values that allocated within the data selection
	 * selected data selection.
	 * <p>
	 * If no data selection could not be selected, select all of them
	 *
	 */
	public ParameterValuesStatisticController getSelectedParameterValuesStatistic(IncludeType includeType) throws IOException;

	
	/**
	 * This method returns an {@link MethodInvocationStatisticController} for a method invocation statistic 
	 * <p>
	 * The elements of resource views are all methods invocation that allocated within the data selection
	 * selected data selection.
	 * <p>
	 * If no data selection could not be selected, select all of them
	 *
	 */
	public MethodInvocationStatisticController
			getSelectedMethodInvocationStatistic(IncludeType includeType) throws IOException;

	/**
	 * This method returns an {@link ArrayLengthHistogramController} for the all array allocations
	 * 
	 *
	 */
	public ArrayLengthHistogramController getArrayLengthHistogram() throws IOException;

	/**
	 * This method returns an {@link ArrayLengthHistogramController} for the array allocations in the selected data selection.  
	 * <p>
	 * If no data selection could not be selected, select all of them
	 * 
	 *
	 */
	public ArrayLengthHistogramController getCalledArrayLengthHistogram() throws IOException;
	
	/**
	 * This method returns {@link CalledTimeSeriesController} for the selected data selection.
	 * <p>
	 * If no data selection could not be selected, select all of them
	 * 
	 * @return time series for the selected data selection
	 * @throws IOException
	 */
	public CalledTimeSeriesController getSelectedCalledTimeSeriesController(IncludeType includeType) throws IOException;
	
	
	/**
	 * This method returns an {@link TimeSeriesController} for the complete snapshot 
	 * 
	 * @return time series for the snapshot
	 * @throws IOException
	 */
	public TimeSeriesController getSelectedTimeSeriesController(IncludeType includeType) throws IOException;
	
	
	/**
	 * The as... methods take no IncludeType, unlike the getSelected... methods above. Those take
	 * an IncludeType, plus an annotation index for thread annotations, and by their docs fall back
	 * to all elements when nothing is selected. This one returns the called-by method statistic.
	 * getSelectedCalledMethodStatistic returns the same controller type restricted to the current
	 * data selection.
	 */
	public CalledMethodStatisticController asCalledMethodStatistic() throws IOException;
	
	
	/**
	 * Called method statistic grouped by class. The following variants group the same data by
	 * class loader, by package, and as a package tree.
	 */
	public CalledMethodStatisticByClassController asCalledMethodStatisticByClass() throws IOException;
	
	
	/**
	 * Same statistic, grouped by class loader instead of by class.
	 */
	public CalledMethodStatisticByClassLoaderController asCalledMethodStatisticByClassLoader() throws IOException;
	
	/**
	 * creates a called method statistic which is grouped by packages
	 * 
	 * @return |  returns the called method statistic controller by package
	 * 
	 * @throws IOException 
	 */
	public CalledMethodStatisticByPackageController asCalledMethodStatisticByPackage() throws IOException;
	
	/**
	 * creates a called method statistic as package tree
	 */
	public CalledMethodStatisticByPackageTreeController asCalledMethodStatisticByPackageTree() throws IOException;
	
	
	/**
	 * @return |  the simple selection thread id statistic controller
	 */
	public ThreadIdStatisticController asThreadIdStatistic() throws IOException;
	
	/**
	 * the selected created by thread ids...
	 */
	public CalledThreadIdStatisticController asCalledThreadIdStatistic() throws IOException;
	
	/**
	 * Thread name statistic without the called-by restriction. asCalledThreadNameStatistic below
	 * is its called-by counterpart, as with the asThreadIdStatistic and asCalledThreadIdStatistic
	 * pair above.
	 */
	public ThreadNameStatisticController asThreadNameStatistic() throws IOException;
	
	/**
	 * The filter and inliner methods after this one return T, the implementing controller's own
	 * type. ParameterValuesStatisticController binds T to itself, so its filterByMethod returns
	 * another ParameterValuesStatisticController. createSnapshot returns nothing and accepts a
	 * null monitor.
	 */
	public CalledThreadNameStatisticController asCalledThreadNameStatistic() throws IOException;
	
	
	/**
	 * filter alloc methods by allocated class
	 */
	public T filterByAllocatedClass(ClassFilter[] classFilters) throws IOException;
	
	/**
	 * filter alloc methods by methods
	 */
	public T filterByMethod(MethodFilter[] filters) throws IOException;

	/**
	 * call the tree inliner
	 * @throws IOException 
	 */
	public T addFilterInliner(MethodFilter[] filters) throws IOException;

	/**
	 * removes the tree inliner's marks
	 * 
	 * @throws IOException 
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
