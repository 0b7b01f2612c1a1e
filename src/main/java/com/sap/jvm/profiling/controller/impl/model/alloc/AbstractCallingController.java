/*
 * Serves as the shared base for allocation controllers that view profiling data from the calling
 * side, turning each view or filter request into one call on CallingUtils or ValueSetUtils. Every
 * method starts from this controller's own resource name, and many also pass a selected calling or
 * called name chosen by an IncludeType, so the helper builds the new resource from both. Filter
 * and inlining methods return a controller typed as the subclass parameter T, while the as- and
 * get- methods return statistic, tree or histogram controllers over the same data.
 */
package com.sap.jvm.profiling.controller.impl.model.alloc;

import com.sap.jvm.profiling.controller.ResourceController;
import com.sap.jvm.profiling.controller.impl.model.AbstractTypedController;
import com.sap.jvm.profiling.controller.model.IncludeType;
import com.sap.jvm.profiling.controller.model.alloc.ArrayLengthHistogramController;
import com.sap.jvm.profiling.controller.model.alloc.CalledMethodStatisticController;
import com.sap.jvm.profiling.controller.model.alloc.CalledMethodTreeController;
import com.sap.jvm.profiling.controller.model.alloc.CallingAllocationController;
import com.sap.jvm.profiling.controller.model.alloc.CallingClassStatisticController;
import com.sap.jvm.profiling.controller.model.alloc.CallingMethodStatisticController;
import com.sap.jvm.profiling.controller.model.alloc.CallingMethodTreeController;
import com.sap.jvm.profiling.controller.model.alloc.CallingThreadNameStatisticController;
import com.sap.jvm.profiling.presentation.typed.TypedColumnBasedModel;
import com.sap.jvm.profiling.resource.ProgressReporter;
import com.sap.jvm.profiling.resource.ResourceName;
import com.sap.jvm.profiling.snapshot.filter.ClassFilter;
import com.sap.jvm.profiling.snapshot.filter.MethodFilter;

import java.io.IOException;

/**
 * Implementation of {@link CallingAllocationController}
 */

public abstract class AbstractCallingController<T extends ResourceController<M>, M extends TypedColumnBasedModel> extends AbstractTypedController<M> implements CallingAllocationController<M, T> {

	/**
	 * Hands the resource name and progress reporter to AbstractTypedController; any IOException
	 * raised there aborts construction.
	 */
	protected AbstractCallingController(ResourceName name, ProgressReporter progressReporter) throws IOException {
		super(name, progressReporter);
	}
	
	/**
	 * Delegates to CallingUtils with the given method filters; the cast to T is unchecked, so a
	 * result of another controller type would only fail with a ClassCastException where the caller
	 * uses it as T.
	 */
	public T addFilterInliner(MethodFilter[] methodFilters) throws IOException {
		return (T) CallingUtils.addFilterInliner(getResourceName(), methodFilters);
	}

	public CallingMethodStatisticController asCallingMethodStatistic() throws IOException {
		return CallingUtils.asCallingMethodStatistic(getResourceName());
	}

	public ResourceController<?> asCallingMethodStatisticByClass() throws IOException {
		return CallingUtils.asCallingMethodStatisticByClass(getResourceName());
	}

	public ResourceController<?> asCallingMethodStatisticByClassLoader() throws IOException {
		return CallingUtils.asCallingMethodStatisticByClassLoader(getResourceName());
	}

	public ResourceController<?> asCallingMethodStatisticByPackage() throws IOException {
		return CallingUtils.asCallingMethodStatisticByPackage(getResourceName());
	}
	
	public ResourceController<?> asCallingMethodStatisticByPackageTree() throws IOException {
		return CallingUtils.asCallingMethodStatisticByPackageTree(getResourceName());
	}

	public ResourceController<?> asThreadIdStatistic() throws IOException {
		return CallingUtils.asThreadIdStatistic(getResourceName());
	}
	
	public CallingThreadNameStatisticController asThreadNameStatistic() throws IOException {
		return CallingUtils.asThreadNameStatistic(getResourceName());
	}

	/**
	 * The argument order differs from the get- methods below: resource name first, then the
	 * calling name selected for the include type, then null, then the reporter.
	 */
	public void createSnapshot(IncludeType type, ProgressReporter progressReporter) throws IOException {
		CallingUtils.createSnapshot(getResourceName(), getSelectedCallingName(type), null, progressReporter);
	}
	
	
	/**
	 * Like the other filter methods and removeInlining, returns the controller CallingUtils builds
	 * from this resource, typed as T through an unchecked cast.
	 */
	@SuppressWarnings("unchecked")
	public T filterByAllocatedClass(ClassFilter[] classfilter) throws IOException {
		return (T) CallingUtils.filterByAllocatedClass(getResourceName(), classfilter);
	}
	
	@SuppressWarnings("unchecked")
	public T filterByMethod(MethodFilter[] methodfilter) throws IOException {
		return (T) CallingUtils.filterByMethod(getResourceName(), methodfilter);
	}
	
	@SuppressWarnings("unchecked")
	public T filterHeapAllocations() throws IOException {
		return (T) CallingUtils.filterHeapAllocations(getResourceName());
	}
	
	@SuppressWarnings("unchecked")
	public T filterStackAllocations() throws IOException {
		return (T) CallingUtils.filterStackAllocations(getResourceName());		
	}

	/**
	 * Called-side views use getSelectedCalledName, while the calling-side views below use
	 * getSelectedCallingName; both pass the selected name before the resource name.
	 */
	public CalledMethodStatisticController getSelectedCalledMethodStatistic(IncludeType type) throws IOException {
		return CallingUtils.getCalledMethodStatistic(getSelectedCalledName(type), getResourceName());
	}

	public CalledMethodTreeController getSelectedCalledMethodTree(IncludeType type) throws IOException {
		return CallingUtils.getCalledMethodTree(getSelectedCalledName(type), getResourceName());
	}

	public ResourceController<?> getSelectedCallingArrayLengthStatistic(IncludeType type) throws IOException {
		return CallingUtils.getCallingArrayLengthStatistic(getSelectedCallingName(type), getResourceName());
	}
	
	/**
	 * Takes no include type and always selects the TOTAL calling name, then builds the histogram
	 * through ValueSetUtils rather than CallingUtils.
	 */
	public ArrayLengthHistogramController getCallingArrayLengthHistogram() throws IOException {
		return ValueSetUtils.getArrayLengthHistogramController(getSelectedCallingName(IncludeType.TOTAL), getResourceName());
	}
	
	/**
	 * Returns false for every subclass that does not override it.
	 */
	public boolean canGetArrayLengthStatistic() {
		return false;
	}

	public CallingClassStatisticController getSelectedCallingClassStatistic(IncludeType type) throws IOException {
		return CallingUtils.getClassStatistic(getSelectedCallingName(type), getResourceName());
	}

	public CallingMethodStatisticController getSelectedCallingMethodStatistic(IncludeType type) throws IOException {
		return CallingUtils.getCallingMethodStatistic(getSelectedCallingName(type), getResourceName());
	}

	public CallingMethodTreeController getSelectedCallingMethodTree(IncludeType type) throws IOException {
		return CallingUtils.getCallingMethodTree(getSelectedCallingName(type), getResourceName());
	}
	
	/**
	 * The slot index is forwarded unchanged as the last argument, after the selected calling name
	 * and the resource name.
	 */
	public ResourceController<?> getSelectedCallingThreadAnnotationStatistic(int slot, IncludeType type) throws IOException {
		return CallingUtils.getThreadAnnotationStatistic(getSelectedCallingName(type), getResourceName(), slot);
	}
	
	public ResourceController<?> getSelectedCallingThreadIdStatistic(IncludeType type) throws IOException {
		return CallingUtils.getThreadIdStatistic(getSelectedCallingName(type), getResourceName());
	}
	
	public CallingThreadNameStatisticController getSelectedCallingThreadNameStatistic(IncludeType type) throws IOException {
		return CallingUtils.getThreadNameStatistic(getSelectedCallingName(type), getResourceName());
	}

	/**
	 * Builds the result from this resource alone, with no include type or filters passed.
	 */
	@SuppressWarnings("unchecked")
	public T removeInlining() throws IOException {
		return (T) CallingUtils.removedInliners(getResourceName());
	}

	/**
	 * Answers from the profiling session's capabilities, reached through the resource name, so the
	 * result depends on the session and not on this controller's filters or selection.
	 */
	public boolean hasHeartBeat() {
		return getResourceName().getSession().getCapabilities().hasHeartBeatTrace();
	}
}
