/*
 * Base for allocation-trace controllers that turn the resource this controller names into derived
 * controllers: filtered, inliner-adjusted or regrouped views and statistics. Every method forwards
 * getResourceName() to a static helper in CalledUtils or ValueSetUtils and returns what it builds;
 * the selected views also pass the name that getSelectedCalledName or getSelectedCallingName
 * returns for the given IncludeType. The isCalled flag, fixed at construction, splits the API into
 * two families: methods asserting isCalled serve the called variant, those asserting !isCalled
 * serve the other, and the rest serve both. Assertions only run when the JVM enables them, so
 * otherwise a wrong-family call still reaches the helper.
 */
package com.sap.jvm.profiling.controller.impl.model.allocationtrace;

import com.sap.jvm.profiling.controller.ResourceController;
import com.sap.jvm.profiling.controller.impl.model.AbstractTypedController;
import com.sap.jvm.profiling.controller.model.IncludeType;
import com.sap.jvm.profiling.controller.model.allocationtrace.ArrayLengthHistogramController;
import com.sap.jvm.profiling.controller.model.allocationtrace.ArrayLengthStatisticController;
import com.sap.jvm.profiling.controller.model.allocationtrace.CalledAllocationController;
import com.sap.jvm.profiling.controller.model.allocationtrace.CalledArrayLengthStatisticController;
import com.sap.jvm.profiling.controller.model.allocationtrace.CalledClassStatisticController;
import com.sap.jvm.profiling.controller.model.allocationtrace.CalledFilterStatisticController;
import com.sap.jvm.profiling.controller.model.allocationtrace.CalledFilterTreeController;
import com.sap.jvm.profiling.controller.model.allocationtrace.CalledMethodStatisticByClassController;
import com.sap.jvm.profiling.controller.model.allocationtrace.CalledMethodStatisticByClassLoaderController;
import com.sap.jvm.profiling.controller.model.allocationtrace.CalledMethodStatisticByPackageController;
import com.sap.jvm.profiling.controller.model.allocationtrace.CalledMethodStatisticByPackageTreeController;
import com.sap.jvm.profiling.controller.model.allocationtrace.CalledMethodStatisticController;
import com.sap.jvm.profiling.controller.model.allocationtrace.CalledMethodTreeController;
import com.sap.jvm.profiling.controller.model.allocationtrace.CalledThreadAnnotationStatisticController;
import com.sap.jvm.profiling.controller.model.allocationtrace.CalledThreadIdStatisticController;
import com.sap.jvm.profiling.controller.model.allocationtrace.CalledThreadNameStatisticController;
import com.sap.jvm.profiling.controller.model.allocationtrace.CallingMethodStatisticController;
import com.sap.jvm.profiling.controller.model.allocationtrace.CallingMethodTreeController;
import com.sap.jvm.profiling.controller.model.allocationtrace.ClassStatisticController;
import com.sap.jvm.profiling.controller.model.allocationtrace.MethodInvocationStatisticController;
import com.sap.jvm.profiling.controller.model.allocationtrace.MethodParameterStatisticController;
import com.sap.jvm.profiling.controller.model.allocationtrace.ParameterValuesStatisticController;
import com.sap.jvm.profiling.controller.model.allocationtrace.ThreadAnnotationStatisticController;
import com.sap.jvm.profiling.controller.model.allocationtrace.ThreadIdStatisticController;
import com.sap.jvm.profiling.controller.model.allocationtrace.ThreadNameStatisticController;
import com.sap.jvm.profiling.presentation.typed.TypedColumnBasedModel;
import com.sap.jvm.profiling.resource.ProgressReporter;
import com.sap.jvm.profiling.resource.ResourceName;
import com.sap.jvm.profiling.snapshot.filter.ClassFilter;
import com.sap.jvm.profiling.snapshot.filter.MethodFilter;

import java.io.IOException;

public abstract class AbstractCalledController
<T extends ResourceController, M extends TypedColumnBasedModel>
extends AbstractTypedController<M>
implements CalledAllocationController<T> {
	/**
	 * Chosen once by the subclass; decides which of the two method families the assertions below
	 * accept.
	 */
	private final boolean isCalled;

	/**
	 * Passes name and reporter to AbstractTypedController and fixes the variant, which cannot
	 * change later.
	 */
	protected AbstractCalledController(ResourceName name, ProgressReporter reporter, boolean isCalled)
	throws IOException {
		super(name, reporter);
		this.isCalled = isCalled;
	}

	@Override
	public T addFilterInliner(final MethodFilter [] filters)
	throws IOException {
		// Unchecked cast: the helper's result is returned as T with no type check here;
		// filterByAllocatedClass, filterByMethod and removeInlining cast the same way.
		return (T) CalledUtils.addFilterInliner(getResourceName(), filters);
	}

	@Override
	public CalledMethodStatisticController asCalledMethodStatistic()
	throws IOException {
		// The as... regroupings work on the whole resource and take no IncludeType, so no selected
		// name is passed.
		return CalledUtils.asCalledMethodStatistic(getResourceName());
	}

	@Override
	public CalledMethodStatisticByClassController asCalledMethodStatisticByClass()
	throws IOException {
		return CalledUtils.asCalledMethodStatisticByClass(getResourceName());
	}

	@Override
	public CalledMethodStatisticByClassLoaderController asCalledMethodStatisticByClassLoader()
	throws IOException {
		return CalledUtils.asCalledMethodStatisticByClassLoader(getResourceName());
	}

	@Override
	public CalledMethodStatisticByPackageController asCalledMethodStatisticByPackage()
	throws IOException {
		return CalledUtils.asCalledMethodStatisticByPackage(getResourceName());
	}

	@Override
	public CalledMethodStatisticByPackageTreeController asCalledMethodStatisticByPackageTree()
	throws IOException {
		return CalledUtils.asCalledMethodStatisticByPackageTree(getResourceName());
	}

	@Override
	public ThreadIdStatisticController asThreadIdStatistic() throws IOException {
		// Belongs to the non-called family; the called variant offers asCalledThreadIdStatistic
		// instead.
		assert !isCalled;
		return CalledUtils.asThreadIdStatistic(getResourceName());
	}

	@Override
	public CalledThreadIdStatisticController asCalledThreadIdStatistic() throws IOException {
		// Called counterpart of asThreadIdStatistic; the isCalled assertion makes the two mutually
		// exclusive.
		assert isCalled;
		return CalledUtils.asCalledThreadIdStatistic(getResourceName());
	}

	@Override
	public ThreadNameStatisticController asThreadNameStatistic() throws IOException {
		assert !isCalled;
		return CalledUtils.asThreadNameStatistic(getResourceName());
	}

	@Override
	public CalledThreadNameStatisticController asCalledThreadNameStatistic()
	throws IOException {
		assert isCalled;
		return CalledUtils.asCalledThreadNameStatistic(getResourceName());
	}

	@Override
	public T filterByAllocatedClass(final ClassFilter [] filter)
	throws IOException {
		// Filters receive only the resource name and the ClassFilter array, not any IncludeType,
		// so they do not depend on a selection.
		return (T) CalledUtils.filterByAllocatedClass(getResourceName(), filter);
	}

	@Override
	public T filterByMethod(final MethodFilter [] filter) throws IOException {
		return (T) CalledUtils.filterByMethod(getResourceName(), filter);
	}

	@Override
	public ArrayLengthStatisticController getSelectedArrayLengthStatistic(final IncludeType type)
	throws IOException {
		// Both assertions must hold. canGetArrayLengthStatistic returns false in this class, so
		// with assertions enabled this fails unless a subclass overrides it to return true.
		assert canGetArrayLengthStatistic();
		assert !isCalled;
		// The array-length statistic uses the called name even on the non-called variant.
		return CalledUtils.getArrayLengthStatistic(
				getSelectedCalledName(type), getResourceName());
	}

	@Override
	public CalledArrayLengthStatisticController getSelectedCalledArrayLengthStatistic(
			final IncludeType type)
	throws IOException {
		assert canGetArrayLengthStatistic();
		// Same precondition as the non-called version, but only for the called variant.
		assert isCalled;
		return CalledUtils.getCalledArrayLengthStatistic(
				getSelectedCalledName(type), getResourceName());
	}

	@Override
	public CalledClassStatisticController getSelectedCalledClassStatistic(final IncludeType type)
	throws IOException {
		assert isCalled;
		return CalledUtils.getCalledClassStatistic(
				getSelectedCalledName(type), getResourceName());
	}

	@Override
	public CalledFilterStatisticController getSelectedCalledFilterStatistic(
			final MethodFilter [] filter, final IncludeType type)
	throws IOException {
		// Filter statistic and filter tree accept both variants; the MethodFilter array is handed
		// to the helper unchanged.
		return CalledUtils.getCalledFilterStatistic(
				getSelectedCalledName(type), getResourceName(), filter);
	}

	@Override
	public CalledFilterTreeController getSelectedCalledFilterTree(
			final MethodFilter [] filter, final IncludeType type)
	throws IOException {
		// Tree form of the filter statistic, with the same arguments in the same order: selected
		// name, resource name, filters.
		return CalledUtils.getCalledFilterTree(
				getSelectedCalledName(type), getResourceName(), filter);
	}

	@Override
	public CalledMethodStatisticController getSelectedCalledMethodStatistic(final IncludeType type)
	throws IOException {
		return CalledUtils.getCalledMethodStatistic(
				getSelectedCalledName(type), getResourceName());
	}

	@Override
	public CalledMethodTreeController getSelectedCalledMethodTree(final IncludeType type)
	throws IOException {
		return CalledUtils.getCalledMethodTree(
				getSelectedCalledName(type), getResourceName());
	}

	@Override
	public CalledThreadAnnotationStatisticController getSelectedCalledThreadAnnotationStatistic(
			final int position, final IncludeType type)
	throws IOException {
		assert isCalled;
		// position is forwarded to the helper unchanged; no range check happens here.
		return CalledUtils.getCalledThreadAnnotationStatistic(
				getSelectedCalledName(type), getResourceName(), position);
	}

	@Override
	public CalledThreadIdStatisticController getSelectedCalledThreadIdStatistic(
			final IncludeType type)
	throws IOException {
		assert isCalled;
		// The assertion is the only guard; with assertions disabled this runs for either variant.
		return CalledUtils.getCalledThreadIdStatistic(
				getSelectedCalledName(type), getResourceName());
	}

	@Override
	public CalledThreadNameStatisticController getSelectedCalledThreadNameStatistic(
			final IncludeType type)
	throws IOException {
		assert isCalled;
		return CalledUtils.getCalledThreadNameStatistic(
				getSelectedCalledName(type), getResourceName());
	}

	@Override
	public CallingMethodStatisticController getSelectedCallingMethodStatistic(
			final IncludeType type)
	throws IOException {
		// Calling views use getSelectedCallingName rather than getSelectedCalledName, even in this
		// called-side base class.
		return CalledUtils.getCallingMethodStatistic(
				getSelectedCallingName(type), getResourceName());
	}

	@Override
	public CallingMethodTreeController getSelectedCallingMethodTree(final IncludeType type)
	throws IOException {
		return CalledUtils.getCallingMethodTree(
				getSelectedCallingName(type), getResourceName());
	}

	@Override
	public ClassStatisticController getSelectedClassStatistic(final IncludeType type)
	throws IOException {
		// Non-called family: the class, thread annotation, thread id, thread name and method
		// parameter statistics and the plain array-length histogram all assert !isCalled.
		assert !isCalled;
		return CalledUtils.getClassStatistic(
				getSelectedCalledName(type), getResourceName());
	}

	@Override
	public ThreadAnnotationStatisticController getSelectedThreadAnnotationStatistic(
			final int position, final IncludeType type)
	throws IOException {
		assert !isCalled;
		return CalledUtils.getThreadAnnotationStatistic(
				getSelectedCalledName(type), getResourceName(), position);
	}

	@Override
	public ThreadIdStatisticController getSelectedThreadIdStatistic(final IncludeType type)
	throws IOException {
		assert !isCalled;
		return CalledUtils.getThreadIdStatistic(
				getSelectedCalledName(type), getResourceName());
	}

	@Override
	public ThreadNameStatisticController getSelectedThreadNameStatistic(final IncludeType type)
	throws IOException {
		assert !isCalled;
		return CalledUtils.getThreadNameStatistic(
				getSelectedCalledName(type), getResourceName());
	}

	@Override
	public MethodParameterStatisticController getSelectedMethodParameterStatistic(final IncludeType type)
	throws IOException {
		assert !isCalled;
		return CalledUtils.getMethodParameterStatistic(
				getSelectedCalledName(type), getResourceName());
	}

	@Override
	public ParameterValuesStatisticController getSelectedParameterValuesStatistic(final IncludeType type)
	throws IOException {
		// Parameter values and method invocation statistics are asserted for the called variant
		// only.
		assert isCalled;
		return CalledUtils.getParameterValuesStatistic(
				getSelectedCalledName(type), getResourceName());
	}

	@Override
	public MethodInvocationStatisticController getSelectedMethodInvocationStatistic(final IncludeType type)
	throws IOException {
		assert isCalled;
		return CalledUtils.getMethodInvocationStatistic(
				getSelectedCalledName(type), getResourceName());
	}

	@Override
	public T removeInlining() throws IOException {
		return (T) CalledUtils.removedInliners(getResourceName());
	}

	@Override
	public void createSnapshot(IncludeType include, ProgressReporter reporter) throws IOException {
		// Builds the snapshot from the called name for include, passes null as the third helper
		// argument and forwards the reporter for progress.
		CalledUtils.createSnapshot(getResourceName(), getSelectedCalledName(include), null, reporter);
	}

	@Override
	public boolean canGetArrayLengthStatistic() {
		// Default that disables array-length statistics; both getSelected... array-length methods
		// assert this is true, so subclasses offering them must override it.
		return false;
	}


	@Override
	public ArrayLengthHistogramController getArrayLengthHistogram()
	throws IOException {
		assert !isCalled;
		// Always uses the TOTAL selection, regardless of which IncludeType other calls used.
		return ValueSetUtils.getArrayLengthHistogramController(getSelectedCalledName(IncludeType.TOTAL), getResourceName());
	}

	@Override
	public ArrayLengthHistogramController getCalledArrayLengthHistogram()
	throws IOException {
		assert isCalled;
		// Called counterpart of getArrayLengthHistogram, with the same TOTAL selection and the
		// same ValueSetUtils helper.
		return ValueSetUtils.getArrayLengthHistogramController(getSelectedCalledName(IncludeType.TOTAL), getResourceName());
	}

}
