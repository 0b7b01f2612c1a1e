/*
 * Base for allocation controllers that derive further views and filtered controllers from their
 * own resource name. Most methods hand getResourceName(), and for the selected views the name from
 * the inherited getSelectedCalledName or getSelectedCallingName for the chosen IncludeType, to
 * CalledUtils or ValueSetUtils, which build the result. The isCalled flag fixed at construction
 * splits the views into two families: plain statistics assert it is false, and the Called variants
 * assert it is true. Filtering and inlining methods return the controller type T through an
 * unchecked cast.
 */
package com.sap.jvm.profiling.controller.impl.model.alloc;

import com.sap.jvm.profiling.controller.ResourceController;
import com.sap.jvm.profiling.controller.impl.model.AbstractTypedController;
import com.sap.jvm.profiling.controller.model.IncludeType;
import com.sap.jvm.profiling.controller.model.alloc.ArrayLengthHistogramController;
import com.sap.jvm.profiling.controller.model.alloc.ArrayLengthStatisticController;
import com.sap.jvm.profiling.controller.model.alloc.CalledAllocationController;
import com.sap.jvm.profiling.controller.model.alloc.CalledArrayLengthStatisticController;
import com.sap.jvm.profiling.controller.model.alloc.CalledClassStatisticController;
import com.sap.jvm.profiling.controller.model.alloc.CalledFilterStatisticController;
import com.sap.jvm.profiling.controller.model.alloc.CalledFilterTreeController;
import com.sap.jvm.profiling.controller.model.alloc.CalledJRubyMethodTreeController;
import com.sap.jvm.profiling.controller.model.alloc.CalledMethodStatisticByClassController;
import com.sap.jvm.profiling.controller.model.alloc.CalledMethodStatisticByClassLoaderController;
import com.sap.jvm.profiling.controller.model.alloc.CalledMethodStatisticByPackageController;
import com.sap.jvm.profiling.controller.model.alloc.CalledMethodStatisticByPackageTreeController;
import com.sap.jvm.profiling.controller.model.alloc.CalledMethodStatisticController;
import com.sap.jvm.profiling.controller.model.alloc.CalledMethodTreeController;
import com.sap.jvm.profiling.controller.model.alloc.CalledThreadAnnotationStatisticController;
import com.sap.jvm.profiling.controller.model.alloc.CalledThreadIdStatisticController;
import com.sap.jvm.profiling.controller.model.alloc.CalledThreadNameStatisticController;
import com.sap.jvm.profiling.controller.model.alloc.CalledTimeSeriesController;
import com.sap.jvm.profiling.controller.model.alloc.CallingMethodStatisticController;
import com.sap.jvm.profiling.controller.model.alloc.CallingMethodTreeController;
import com.sap.jvm.profiling.controller.model.alloc.ClassStatisticController;
import com.sap.jvm.profiling.controller.model.alloc.MethodInvocationStatisticController;
import com.sap.jvm.profiling.controller.model.alloc.MethodParameterStatisticController;
import com.sap.jvm.profiling.controller.model.alloc.ParameterValueStatisticController;
import com.sap.jvm.profiling.controller.model.alloc.ThreadAnnotationStatisticController;
import com.sap.jvm.profiling.controller.model.alloc.ThreadIdStatisticController;
import com.sap.jvm.profiling.controller.model.alloc.ThreadNameStatisticController;
import com.sap.jvm.profiling.controller.model.alloc.TimeSeriesController;
import com.sap.jvm.profiling.presentation.typed.TypedModel;
import com.sap.jvm.profiling.resource.ProgressReporter;
import com.sap.jvm.profiling.resource.ResourceName;
import com.sap.jvm.profiling.snapshot.filter.ClassFilter;
import com.sap.jvm.profiling.snapshot.filter.MethodFilter;

import java.io.IOException;

public abstract class AbstractCalledController<T extends ResourceController<M>,M extends TypedModel>
      				extends AbstractTypedController<M> implements CalledAllocationController<M, T> {

	/**
	 * The flag is set once per instance. The checks on it are Java asserts, so they only fire with
	 * assertions enabled; otherwise a call from the wrong family is not stopped here.
	 */
	private final boolean isCalled;

	protected AbstractCalledController(
			ResourceName name, ProgressReporter reporter, boolean isCalled) throws IOException {
		super(name, reporter);
		this.isCalled = isCalled;
	}

	@Override 
	public T addFilterInliner(MethodFilter [] filters) throws IOException {
		// The cast to T is unchecked and erased, so a result of another kind surfaces as
		// ClassCastException where the caller uses it, not inside this method.
		return (T) CalledUtils.addFilterInliner(getResourceName(), filters);
	}

	@Override 
	public CalledMethodStatisticController asCalledMethodStatistic() throws IOException {
		// The asCalledMethodStatistic family here carries no isCalled assertion and is available
		// to both kinds of controller.
		return CalledUtils.asCalledMethodStatistic(getResourceName());
	}

	@Override 
	public CalledMethodStatisticByClassController asCalledMethodStatisticByClass() throws IOException {
		return CalledUtils.asCalledMethodStatisticByClass(getResourceName());
	}

	@Override 
	public CalledMethodStatisticByClassLoaderController asCalledMethodStatisticByClassLoader() throws IOException {
		return CalledUtils.asCalledMethodStatisticByClassLoader(getResourceName());
	}

	@Override 
	public CalledMethodStatisticByPackageController asCalledMethodStatisticByPackage() throws IOException {
		return CalledUtils.asCalledMethodStatisticByPackage(getResourceName());
	}

	@Override 
	public CalledMethodStatisticByPackageTreeController asCalledMethodStatisticByPackageTree() throws IOException {
		return CalledUtils.asCalledMethodStatisticByPackageTree(getResourceName());
	}

	@Override 
	public ThreadIdStatisticController asThreadIdStatistic() throws IOException {
		// asThreadIdStatistic and asThreadNameStatistic form the non-called pair; the asCalled
		// variants below form the called pair, with the opposite assertion.
		assert !isCalled;
		return CalledUtils.asThreadIdStatistic(getResourceName());
	}

	@Override 
	public CalledThreadIdStatisticController asCalledThreadIdStatistic() throws IOException {
		assert isCalled;
		return CalledUtils.asCalledThreadIdStatistic(getResourceName());
	}

	@Override 
	public ThreadNameStatisticController asThreadNameStatistic() throws IOException {
		assert !isCalled;
		return CalledUtils.asThreadNameStatistic(getResourceName());
	}

	@Override 
	public CalledThreadNameStatisticController asCalledThreadNameStatistic() throws IOException {
		assert isCalled;
		return CalledUtils.asCalledThreadNameStatistic(getResourceName());
	}

	@Override 
	public T filterByAllocatedClass(ClassFilter[] filters) throws IOException {
		// Returns a controller of the same type T for the narrowed data, with the same unchecked
		// cast as addFilterInliner.
		return (T) CalledUtils.filterByAllocatedClass(getResourceName(), filters);
	}

	@Override 
	public T filterByMethod(MethodFilter[] filters) throws IOException {
		return (T) CalledUtils.filterByMethod(getResourceName(), filters);
	}

	@Override 
	public T filterHeapAllocations() throws IOException {
		return (T) CalledUtils.filterHeapAllocations(getResourceName());
	}

	@Override 
	public T filterStackAllocations() throws IOException {
		return (T) CalledUtils.filterStackAllocations(getResourceName());
	}

	@Override 
	public ArrayLengthStatisticController getSelectedArrayLengthStatistic(IncludeType type) throws IOException {
		// canGetArrayLengthStatistic returns false in this class, so with assertions enabled this
		// and the called variant fail unless a subclass overrides it to return true.
		assert canGetArrayLengthStatistic();
		assert !isCalled;
		return CalledUtils.getArrayLengthStatistic(getSelectedCalledName(type), getResourceName());
	}

	@Override 
	public CalledArrayLengthStatisticController getSelectedCalledArrayLengthStatistic(IncludeType type) throws IOException {
		assert canGetArrayLengthStatistic();
		assert isCalled;
		return CalledUtils.getCalledArrayLengthStatistic(getSelectedCalledName(type), getResourceName());
	}

	@Override 
	public CalledClassStatisticController getSelectedCalledClassStatistic(IncludeType type) throws IOException {
		// The called class statistic requires isCalled, while getSelectedClassStatistic further
		// down requires the opposite.
		assert isCalled;
		return CalledUtils.getCalledClassStatistic(getSelectedCalledName(type), getResourceName());
	}

	@Override 
	public CalledFilterStatisticController getSelectedCalledFilterStatistic(
			                                            MethodFilter[] filters, IncludeType type) throws IOException {
		// The filter statistic, filter tree, method statistic, method tree and JRuby tree views
		// have no isCalled assertion and serve both kinds.
		return CalledUtils.getCalledFilterStatistic(getSelectedCalledName(type), getResourceName(), filters);
	}

	@Override 
	public CalledFilterTreeController getSelectedCalledFilterTree(
			                                          MethodFilter[] filters, IncludeType type) throws IOException {
		return CalledUtils.getCalledFilterTree(getSelectedCalledName(type), getResourceName(), filters);
	}

	@Override 
	public CalledMethodStatisticController getSelectedCalledMethodStatistic(IncludeType type) throws IOException {
		return CalledUtils.getCalledMethodStatistic(getSelectedCalledName(type), getResourceName());
	}

	@Override 
	public CalledMethodTreeController getSelectedCalledMethodTree(IncludeType type) throws IOException {
		return CalledUtils.getCalledMethodTree(getSelectedCalledName(type), getResourceName());
	}

	@Override 
	public CalledJRubyMethodTreeController getSelectedCalledJRubyMethodTree(IncludeType type) throws IOException {
		return CalledUtils.getCalledJRubyMethodTree(getSelectedCalledName(type), getResourceName());
	}

	@Override 
	public CalledThreadAnnotationStatisticController getSelectedCalledThreadAnnotationStatistic(
			                                                         int slot, IncludeType type) throws IOException {
		assert isCalled;
		// slot is passed through unchanged to CalledUtils together with the selected called name.
		return CalledUtils.getCalledThreadAnnotationStatistic(getSelectedCalledName(type), getResourceName(), slot);
	}

	@Override 
	public CalledThreadIdStatisticController getSelectedCalledThreadIdStatistic(IncludeType type) throws IOException {
		assert isCalled;
		return CalledUtils.getCalledThreadIdStatistic(getSelectedCalledName(type), getResourceName());
	}

	@Override 
	public CalledThreadNameStatisticController getSelectedCalledThreadNameStatistic(IncludeType type) throws IOException {
		assert isCalled;
		return CalledUtils.getCalledThreadNameStatistic(getSelectedCalledName(type), getResourceName());
	}

	@Override 
	public CallingMethodStatisticController getSelectedCallingMethodStatistic(IncludeType type) throws IOException {
		// The calling views take getSelectedCallingName instead of getSelectedCalledName; every
		// other selected view uses the called name.
		return CalledUtils.getCallingMethodStatistic(getSelectedCallingName(type), getResourceName());
	}

	@Override 
	public CallingMethodTreeController getSelectedCallingMethodTree(IncludeType type) throws IOException {
		return CalledUtils.getCallingMethodTree(getSelectedCallingName(type), getResourceName());
	}

	@Override 
	public ClassStatisticController getSelectedClassStatistic(IncludeType type) throws IOException {
		assert !isCalled;
		return CalledUtils.getClassStatistic(getSelectedCalledName(type), getResourceName());
	}

	@Override 
	public ThreadAnnotationStatisticController getSelectedThreadAnnotationStatistic(
			                                                           int slot, IncludeType type) throws IOException {
		// The thread annotation, thread id, thread name and method parameter statistics below are
		// the non-called counterparts of the Called views above.
		assert !isCalled;
		return CalledUtils.getThreadAnnotationStatistic(getSelectedCalledName(type), getResourceName(), slot);
	}

	@Override 
	public ThreadIdStatisticController getSelectedThreadIdStatistic(IncludeType type) throws IOException {
		assert !isCalled;
		return CalledUtils.getThreadIdStatistic(getSelectedCalledName(type), getResourceName());
	}

	@Override 
	public ThreadNameStatisticController getSelectedThreadNameStatistic(IncludeType type) throws IOException {
		assert !isCalled;
		return CalledUtils.getThreadNameStatistic(getSelectedCalledName(type), getResourceName());
	}

	@Override 
	public MethodParameterStatisticController getSelectedMethodParameterStatistic(IncludeType type) throws IOException {
		assert !isCalled;
		return CalledUtils.getMethodParameterStatistic(getSelectedCalledName(type), getResourceName());
	}

	@Override 
	public ParameterValueStatisticController getSelectedParameterValueStatistic(IncludeType type) throws IOException {
		// ParameterValue and MethodInvocation statistics require isCalled, unlike MethodParameter
		// just above, which requires it false.
		assert isCalled;
		return CalledUtils.getParameterValueStatistic(getSelectedCalledName(type), getResourceName());
	}

	@Override 
	public MethodInvocationStatisticController getSelectedMethodInvocationStatistic(IncludeType type) throws IOException {
		assert isCalled;
		return CalledUtils.getMethodInvocationStatistic(getSelectedCalledName(type), getResourceName());
	}

	@Override 
	public CalledTimeSeriesController getSelectedCalledTimeSeriesController(IncludeType type) throws IOException {
		assert isCalled;
		return CalledUtils.getCalledTimeSeries(getSelectedCalledName(type), getResourceName());
	}

	@Override 
	public TimeSeriesController getSelectedTimeSeriesController(IncludeType type) throws IOException {
		assert !isCalled;
		return CalledUtils.getTimeSeries(getSelectedCalledName(type), getResourceName());
	}
	
	@Override 
	public boolean hasHeartBeat() {
		// Depends only on the session's capabilities, not on isCalled or on any selection.
		return getResourceName().getSession().getCapabilities().hasHeartBeatTrace();
	}

	@Override 
	public T removeInlining() throws IOException {
		// Result goes through the same unchecked cast to T as the filter methods.
		return (T) CalledUtils.removedInliners(getResourceName());
	}

	@Override 
	public void createSnapshot(IncludeType type, ProgressReporter reporter) throws IOException {
		// The snapshot is built from this name and the called selection for type; the third
		// argument is passed as null, and the caller's reporter is handed through.
		CalledUtils.createSnapshot(getResourceName(), getSelectedCalledName(type), null, reporter);
	}

	@Override 
	public boolean canGetArrayLengthStatistic() {
		// The base answer is false; subclasses that support array length statistics must override
		// it, or the two getters above fail their assertion.
		return false;
	}

	@Override 
	public ArrayLengthHistogramController getArrayLengthHistogram() throws IOException {
		assert !isCalled;
		// The histogram always uses the IncludeType.TOTAL selection. Both histogram getters call
		// the same ValueSetUtils method and differ only in the isCalled value they assert.
		return ValueSetUtils.getArrayLengthHistogramController(
										getSelectedCalledName(IncludeType.TOTAL), getResourceName());
	}

	@Override 
	public ArrayLengthHistogramController getCalledArrayLengthHistogram() throws IOException {
		assert isCalled;
		return ValueSetUtils.getArrayLengthHistogramController(
								getSelectedCalledName(IncludeType.TOTAL), getResourceName());
	}
}
