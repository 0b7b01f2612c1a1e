/*
 * Base class for calling-side allocation controllers that forwards each view, filter and snapshot
 * request to CallingUtils (ValueSetUtils for the histogram) with this controller's resource name.
 * Views built from a selection also pass the name that the inherited getSelectedCallingName yields
 * for the IncludeType, or getSelectedCalledName for the called-method statistic and tree. Unlike
 * the called-side base, it keeps no flag and makes no assertions, so every view is available on
 * every instance. Filter and inlining methods cast the helper's result unchecked to T.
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
 * T is the controller type that the filter and inlining methods hand back, and M is a column-based
 * typed model. Several views below return plain ResourceController rather than a dedicated
 * controller interface.
 */
public abstract class AbstractCallingController<T extends ResourceController, M extends TypedColumnBasedModel>
		extends AbstractTypedController<M>
		implements
			CallingAllocationController<T> {

	protected AbstractCallingController(final ResourceName name,
			final ProgressReporter reporter) throws IOException {
		// Takes only a name and a reporter; no view family is fixed, unlike the called-side base.
		super(name, reporter);
	}

	@Override
	public T addFilterInliner(final MethodFilter[] filter) throws IOException {
		// The cast to T is unchecked, so a result of another type fails only where the caller uses
		// it as T.
		return (T) CallingUtils.addFilterInliner(this.getResourceName(), filter);
	}

	@Override
	public CallingMethodStatisticController asCallingMethodStatistic()
			throws IOException {
		return CallingUtils.asCallingMethodStatistic(this.getResourceName());
	}

	@Override
	public ResourceController asCallingMethodStatisticByClass()
			throws IOException {
		// The regrouping conversions take only the resource name, so no IncludeType selection
		// applies.
		return CallingUtils.asCallingMethodStatisticByClass(this.getResourceName());
	}

	@Override
	public ResourceController asCallingMethodStatisticByClassLoader()
			throws IOException {
		return CallingUtils.asCallingMethodStatisticByClassLoader(this
				.getResourceName());
	}

	@Override
	public ResourceController asCallingMethodStatisticByPackage()
			throws IOException {
		return CallingUtils.asCallingMethodStatisticByPackage(this.getResourceName());
	}

	@Override
	public ResourceController asCallingMethodStatisticByPackageTree()
			throws IOException {
		return CallingUtils.asCallingMethodStatisticByPackageTree(this
				.getResourceName());
	}

	@Override
	public ResourceController asThreadIdStatistic() throws IOException {
		return CallingUtils.asThreadIdStatistic(this.getResourceName());
	}

	@Override
	public CallingThreadNameStatisticController asThreadNameStatistic()
			throws IOException {
		return CallingUtils.asThreadNameStatistic(this.getResourceName());
	}

	@Override
	public void createSnapshot(final IncludeType type,
			final ProgressReporter reporter) throws IOException {
		// Unlike the called-side base, the snapshot is taken from the calling selection for type.
		// null goes as the third argument, and reporter is passed through.
		CallingUtils.createSnapshot(this.getResourceName(),
				this.getSelectedCallingName(type), null, reporter);

	}

	@Override
	public T filterByAllocatedClass(final ClassFilter[] filter)
			throws IOException {
		return (T) CallingUtils.filterByAllocatedClass(this.getResourceName(), filter);
	}

	@Override
	public T filterByMethod(final MethodFilter[] filter) throws IOException {
		// Both filter methods pass the filter array with the resource name and return the result
		// cast to T, keeping the caller on the same controller type.
		return (T) CallingUtils.filterByMethod(this.getResourceName(), filter);
	}

	@Override
	public CalledMethodStatisticController getSelectedCalledMethodStatistic(
			final IncludeType type) throws IOException {
		// The called-method statistic and tree use the called selection name even on this
		// calling-side controller; all other getSelected... methods here use the calling name.
		return CallingUtils.getCalledMethodStatistic(
				this.getSelectedCalledName(type), this.getResourceName());
	}

	@Override
	public CalledMethodTreeController getSelectedCalledMethodTree(
			final IncludeType type) throws IOException {
		return CallingUtils.getCalledMethodTree(this.getSelectedCalledName(type),
				this.getResourceName());
	}

	@Override
	public ResourceController getSelectedCallingArrayLengthStatistic(
			final IncludeType type) throws IOException {
		return CallingUtils.getCallingArrayLengthStatistic(
				this.getSelectedCallingName(type), this.getResourceName());
	}

	@Override
	public boolean canGetArrayLengthStatistic() {
		// Defaults to false; no method in this class checks it before serving array-length views.
		return false;
	}

	@Override
	public ArrayLengthHistogramController getCallingArrayLengthHistogram()
			throws IOException {
		// Always uses the TOTAL calling selection, so this histogram takes no IncludeType.
		return ValueSetUtils.getArrayLengthHistogramController(
				this.getSelectedCallingName(IncludeType.TOTAL),
				this.getResourceName());
	}

	@Override
	public CallingClassStatisticController getSelectedCallingClassStatistic(
			final IncludeType type) throws IOException {
		return CallingUtils.getClassStatistic(this.getSelectedCallingName(type),
				this.getResourceName());
	}

	@Override
	public CallingMethodStatisticController getSelectedCallingMethodStatistic(
			final IncludeType type) throws IOException {
		return CallingUtils.getCallingMethodStatistic(
				this.getSelectedCallingName(type), this.getResourceName());
	}

	@Override
	public CallingMethodTreeController getSelectedCallingMethodTree(
			final IncludeType type) throws IOException {
		return CallingUtils.getCallingMethodTree(this.getSelectedCallingName(type),
				this.getResourceName());
	}

	@Override
	public ResourceController getSelectedCallingThreadAnnotationStatistic(
			final int hashCode, final IncludeType type) throws IOException {
		// hashCode is forwarded unchanged as the third argument, after the calling selection name
		// and the resource name.
		return CallingUtils.getThreadAnnotationStatistic(
				this.getSelectedCallingName(type), this.getResourceName(),
				hashCode);
	}

	@Override
	public ResourceController getSelectedCallingThreadIdStatistic(
			final IncludeType type) throws IOException {
		return CallingUtils.getThreadIdStatistic(this.getSelectedCallingName(type),
				this.getResourceName());
	}

	@Override
	public CallingThreadNameStatisticController getSelectedCallingThreadNameStatistic(
			final IncludeType type) throws IOException {
		return CallingUtils.getThreadNameStatistic(
				this.getSelectedCallingName(type), this.getResourceName());
	}

	@Override
	public T removeInlining() throws IOException {
		// Uses only the resource name; the result is cast to T, as in addFilterInliner.
		return (T) CallingUtils.removedInliners(this.getResourceName());
	}

}
