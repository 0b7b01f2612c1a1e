/*
 * Base for calling-side allocation-trace controllers that derive new controllers from the resource
 * this one names. Each method forwards getResourceName() to a static helper in CallingUtils or
 * ValueSetUtils; selected views also pass the name from getSelectedCallingName or
 * getSelectedCalledName for the given IncludeType. Unlike the called-side base, it has no variant
 * flag and asserts nothing, so every method is open to every subclass.
 */
package com.sap.jvm.profiling.controller.impl.model.allocationtrace;

import com.sap.jvm.profiling.controller.ResourceController;
import com.sap.jvm.profiling.controller.impl.model.AbstractTypedController;
import com.sap.jvm.profiling.controller.model.IncludeType;
import com.sap.jvm.profiling.controller.model.allocationtrace.ArrayLengthHistogramController;
import com.sap.jvm.profiling.controller.model.allocationtrace.CalledMethodStatisticController;
import com.sap.jvm.profiling.controller.model.allocationtrace.CalledMethodTreeController;
import com.sap.jvm.profiling.controller.model.allocationtrace.CallingAllocationController;
import com.sap.jvm.profiling.controller.model.allocationtrace.CallingClassStatisticController;
import com.sap.jvm.profiling.controller.model.allocationtrace.CallingMethodStatisticController;
import com.sap.jvm.profiling.controller.model.allocationtrace.CallingMethodTreeController;
import com.sap.jvm.profiling.controller.model.allocationtrace.CallingThreadNameStatisticController;
import com.sap.jvm.profiling.presentation.typed.TypedColumnBasedModel;
import com.sap.jvm.profiling.resource.ProgressReporter;
import com.sap.jvm.profiling.resource.ResourceName;
import com.sap.jvm.profiling.snapshot.filter.ClassFilter;
import com.sap.jvm.profiling.snapshot.filter.MethodFilter;

import java.io.IOException;

public abstract class AbstractCallingController
<T extends ResourceController, M extends TypedColumnBasedModel>
extends AbstractTypedController<M>
implements CallingAllocationController<T> {

	/**
	 * Only passes name and reporter to AbstractTypedController; the class keeps no state of its
	 * own.
	 */
	protected AbstractCallingController(ResourceName name, ProgressReporter reporter)
	throws IOException {
		super(name, reporter);
	}

	@Override
	public T addFilterInliner(MethodFilter[] filters) throws IOException {
		// Unchecked cast to T; filterByAllocatedClass, filterByMethod and removeInlining cast the
		// same way.
		return (T) CallingUtils.addFilterInliner(getResourceName(), filters);
	}

	@Override
	public CallingMethodStatisticController asCallingMethodStatistic() throws IOException {
		return CallingUtils.asCallingMethodStatistic(getResourceName());
	}

	@Override
	public ResourceController asCallingMethodStatisticByClass() throws IOException {
		// The by-class, by-class-loader, by-package and package-tree regroupings return a plain
		// ResourceController rather than a specific controller type.
		return CallingUtils.asCallingMethodStatisticByClass(getResourceName());
	}

	@Override
	public ResourceController asCallingMethodStatisticByClassLoader() throws IOException {
		return CallingUtils.asCallingMethodStatisticByClassLoader(getResourceName());
	}

	@Override
	public ResourceController asCallingMethodStatisticByPackage() throws IOException {
		return CallingUtils.asCallingMethodStatisticByPackage(getResourceName());
	}

	@Override
	public ResourceController asCallingMethodStatisticByPackageTree() throws IOException {
		return CallingUtils.asCallingMethodStatisticByPackageTree(getResourceName());
	}

	@Override
	public ResourceController asThreadIdStatistic() throws IOException {
		// Whole-resource views take no IncludeType, so no selected name is passed.
		return CallingUtils.asThreadIdStatistic(getResourceName());
	}

	@Override
	public CallingThreadNameStatisticController asThreadNameStatistic() throws IOException {
		return CallingUtils.asThreadNameStatistic(getResourceName());
	}

	@Override
	public void createSnapshot(IncludeType include, ProgressReporter reporter) throws IOException {
		// The snapshot is built from the calling name for include, with null as the third helper
		// argument and the reporter forwarded.
		CallingUtils.createSnapshot(getResourceName(), getSelectedCallingName(include), null, reporter);
	}

	@Override
	public T filterByAllocatedClass(ClassFilter[] filters) throws IOException {
		// Filters take only the resource name and the filter array, with no selection.
		return (T) CallingUtils.filterByAllocatedClass(getResourceName(), filters);
	}

	@Override
	public T filterByMethod(MethodFilter[] filters) throws IOException {
		return (T) CallingUtils.filterByMethod(getResourceName(), filters);
	}

	@Override
	public CalledMethodStatisticController getSelectedCalledMethodStatistic(IncludeType type)
	throws IOException {
		// Both called views use getSelectedCalledName, while every other selected view here uses
		// getSelectedCallingName.
		return CallingUtils.getCalledMethodStatistic(getSelectedCalledName(type), getResourceName());
	}

	@Override
	public CalledMethodTreeController getSelectedCalledMethodTree(IncludeType type)
	throws IOException {
		return CallingUtils.getCalledMethodTree(getSelectedCalledName(type), getResourceName());
	}

	@Override
	public ResourceController getSelectedCallingArrayLengthStatistic(IncludeType type) throws IOException {
		// Unlike the called-side base, this array-length statistic is not guarded by an assertion
		// on canGetArrayLengthStatistic.
		return CallingUtils.getCallingArrayLengthStatistic(getSelectedCallingName(type), getResourceName());
	}

	@Override
	public ArrayLengthHistogramController getCallingArrayLengthHistogram()
	throws IOException {
		// Always uses the TOTAL selection of the calling name, independent of other IncludeType
		// choices.
		return ValueSetUtils.getArrayLengthHistogramController(
				getSelectedCallingName(IncludeType.TOTAL), getResourceName());
	}

	@Override
	public CallingClassStatisticController getSelectedCallingClassStatistic(IncludeType type)
	throws IOException {
		return CallingUtils.getClassStatistic(getSelectedCallingName(type), getResourceName());
	}

	@Override
	public CallingMethodStatisticController getSelectedCallingMethodStatistic(IncludeType type)
	throws IOException {
		return CallingUtils.getCallingMethodStatistic(getSelectedCallingName(type), getResourceName());
	}

	@Override
	public CallingMethodTreeController getSelectedCallingMethodTree(IncludeType type)
	throws IOException {
		return CallingUtils.getCallingMethodTree(getSelectedCallingName(type), getResourceName());
	}

	@Override
	public ResourceController getSelectedCallingThreadAnnotationStatistic(
			int position, IncludeType type)
	throws IOException {
		// position goes to the helper unchanged; no range check happens here.
		return CallingUtils.getThreadAnnotationStatistic(
				getSelectedCallingName(type), getResourceName(), position);
	}

	@Override
	public ResourceController getSelectedCallingThreadIdStatistic(IncludeType type) throws IOException {
		return CallingUtils.getThreadIdStatistic(getSelectedCallingName(type), getResourceName());
	}

	@Override
	public CallingThreadNameStatisticController getSelectedCallingThreadNameStatistic(IncludeType type) throws IOException {
		return CallingUtils.getThreadNameStatistic(getSelectedCallingName(type), getResourceName());
	}

	@Override
	public T removeInlining() throws IOException {
		return (T) CallingUtils.removedInliners(getResourceName());
	}

	@Override
	public boolean canGetArrayLengthStatistic() {
		// Returns false; nothing in this class consults it, so overriding it only affects outside
		// callers.
		return false;
	}

}
