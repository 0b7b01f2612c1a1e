/*
 * Base class for allocation-profile controllers that turns each view, filter or snapshot request
 * into a call on CalledUtils (ValueSetUtils for the array-length histograms). Each call passes
 * this controller's resource name and, for the getSelected... views, the name that the inherited
 * getSelectedCalledName or getSelectedCallingName yields for the given IncludeType. The isCalled
 * flag, fixed at construction, splits the views into two families. Called-prefixed thread, class
 * and time-series views, plus parameter-values and method-invocation statistics, assert it is
 * true; the plain thread, class, time-series and method-parameter views assert it is false; the
 * method, filter and calling views accept either. The class holds no view results itself, and
 * filter and inlining results are cast unchecked to T.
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
import com.sap.jvm.profiling.controller.model.alloc.ParameterValuesStatisticController;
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

/**
 * T is the controller type that the filter and inlining methods hand back, and M is the typed
 * model this controller presents.
 */
public abstract class AbstractCalledController<T extends ResourceController<M>, M extends TypedModel>
		extends AbstractTypedController<M>
		implements
			CalledAllocationController<T> {

	/**
	 * Selects which family of views this instance may serve. It is checked only by assert
	 * statements, so with assertions disabled, which is the JVM default, a call from the wrong
	 * family still reaches CalledUtils.
	 */
	private final boolean isCalled;

	/**
	 * The resource name and reporter go to AbstractTypedController. isCalled cannot change
	 * afterwards, so an instance serves one view family for its whole life.
	 */
	protected AbstractCalledController(final ResourceName name,
			final ProgressReporter reporter, final boolean isCalled)
			throws IOException {
		super(name, reporter);
		this.isCalled = isCalled;
	}

	@Override
	public T addFilterInliner(final MethodFilter[] filter) throws IOException {
		// The cast to T is unchecked because of erasure. If CalledUtils returns some other
		// controller type, nothing fails here; the error shows up only where the caller uses the
		// result as T.
		return (T) CalledUtils.addFilterInliner(this.getResourceName(), filter);
	}

	@Override
	public CalledMethodStatisticController asCalledMethodStatistic()
			throws IOException {
		// The as... conversions pass only the resource name, so they regroup the whole resource
		// and do not depend on any IncludeType selection.
		return CalledUtils.asCalledMethodStatistic(this.getResourceName());
	}

	@Override
	public CalledMethodStatisticByClassController asCalledMethodStatisticByClass()
			throws IOException {
		return CalledUtils.asCalledMethodStatisticByClass(this
				.getResourceName());
	}

	@Override
	public CalledMethodStatisticByClassLoaderController asCalledMethodStatisticByClassLoader()
			throws IOException {
		return CalledUtils.asCalledMethodStatisticByClassLoader(this
				.getResourceName());
	}

	@Override
	public CalledMethodStatisticByPackageController asCalledMethodStatisticByPackage()
			throws IOException {
		return CalledUtils.asCalledMethodStatisticByPackage(this
				.getResourceName());
	}

	@Override
	public CalledMethodStatisticByPackageTreeController asCalledMethodStatisticByPackageTree()
			throws IOException {
		return CalledUtils.asCalledMethodStatisticByPackageTree(this
				.getResourceName());
	}

	@Override
	public ThreadIdStatisticController asThreadIdStatistic() throws IOException {
		// Belongs to the non-called family; the assertion trips when the instance was built with
		// isCalled true.
		assert (!this.isCalled);
		return CalledUtils.asThreadIdStatistic(this.getResourceName());
	}

	@Override
	public CalledThreadIdStatisticController asCalledThreadIdStatistic()
			throws IOException {
		// Counterpart of asThreadIdStatistic. With assertions on, the opposite asserts make
		// exactly one of the pair legal for a given instance.
		assert (this.isCalled);
		return CalledUtils.asCalledThreadIdStatistic(this.getResourceName());
	}

	@Override
	public ThreadNameStatisticController asThreadNameStatistic()
			throws IOException {
		// Same split as the thread-id pair: the plain thread-name view requires isCalled false,
		// and asCalledThreadNameStatistic requires it true.
		assert (!this.isCalled);
		return CalledUtils.asThreadNameStatistic(this.getResourceName());
	}

	@Override
	public CalledThreadNameStatisticController asCalledThreadNameStatistic()
			throws IOException {
		assert (this.isCalled);
		return CalledUtils.asCalledThreadNameStatistic(this.getResourceName());
	}

	@Override
	public T filterByAllocatedClass(final ClassFilter[] filter)
			throws IOException {
		// As with addFilterInliner, the result is cast unchecked to T, so filtering keeps the
		// caller on the same controller type.
		return (T) CalledUtils.filterByAllocatedClass(this.getResourceName(), filter);
	}

	@Override
	public T filterByMethod(final MethodFilter[] filter) throws IOException {
		return (T) CalledUtils.filterByMethod(this.getResourceName(), filter);
	}

	@Override
	public ArrayLengthStatisticController getSelectedArrayLengthStatistic(
			final IncludeType type) throws IOException {
		// Both assertions must hold. Because canGetArrayLengthStatistic returns false in this
		// class, only a subclass that overrides it to return true can pass them with assertions
		// enabled.
		assert (this.canGetArrayLengthStatistic());
		assert (!this.isCalled);
		// The selected called name comes first and the resource name second, the argument order
		// every selection getter in this class uses with CalledUtils.
		return CalledUtils.getArrayLengthStatistic(
				this.getSelectedCalledName(type), this.getResourceName());
	}

	@Override
	public CalledArrayLengthStatisticController getSelectedCalledArrayLengthStatistic(
			final IncludeType type) throws IOException {
		assert (this.canGetArrayLengthStatistic());
		assert (this.isCalled);
		return CalledUtils.getCalledArrayLengthStatistic(
				this.getSelectedCalledName(type), this.getResourceName());
	}

	@Override
	public CalledClassStatisticController getSelectedCalledClassStatistic(
			final IncludeType type) throws IOException {
		assert (this.isCalled);
		return CalledUtils.getCalledClassStatistic(
				this.getSelectedCalledName(type), this.getResourceName());
	}

	@Override
	public CalledFilterStatisticController getSelectedCalledFilterStatistic(
			final MethodFilter[] filter, final IncludeType type)
			throws IOException {
		// The filter statistic and filter tree have no isCalled assertion, so both families may
		// ask for them. The filter array is passed on unchanged as the third argument.
		return CalledUtils.getCalledFilterStatistic(
				this.getSelectedCalledName(type), this.getResourceName(), filter);
	}

	@Override
	public CalledFilterTreeController getSelectedCalledFilterTree(
			final MethodFilter[] filter, final IncludeType type)
			throws IOException {
		return CalledUtils.getCalledFilterTree(
				this.getSelectedCalledName(type), this.getResourceName(), filter);
	}

	@Override
	public CalledMethodStatisticController getSelectedCalledMethodStatistic(
			final IncludeType type) throws IOException {
		// The called method statistic and tree, including the JRuby tree below, are open to both
		// families and depend only on the called selection for type.
		return CalledUtils.getCalledMethodStatistic(
				this.getSelectedCalledName(type), this.getResourceName());
	}

	@Override
	public CalledMethodTreeController getSelectedCalledMethodTree(
			final IncludeType type) throws IOException {
		return CalledUtils.getCalledMethodTree(this.getSelectedCalledName(type),
				this.getResourceName());
	}

	@Override
	public CalledJRubyMethodTreeController getSelectedCalledJRubyMethodTree(
			final IncludeType type) throws IOException {
		return CalledUtils.getCalledJRubyMethodTree(
				this.getSelectedCalledName(type), this.getResourceName());
	}

	@Override
	public CalledThreadAnnotationStatisticController getSelectedCalledThreadAnnotationStatistic(
			final int hashCode, final IncludeType type) throws IOException {
		assert (this.isCalled);
		// hashCode is forwarded unchanged as the third argument. The only difference from
		// getSelectedThreadAnnotationStatistic is which isCalled value the assertion demands.
		return CalledUtils.getCalledThreadAnnotationStatistic(
				this.getSelectedCalledName(type), this.getResourceName(),
				hashCode);
	}

	@Override
	public CalledThreadIdStatisticController getSelectedCalledThreadIdStatistic(
			final IncludeType type) throws IOException {
		assert (this.isCalled);
		return CalledUtils.getCalledThreadIdStatistic(
				this.getSelectedCalledName(type), this.getResourceName());
	}

	@Override
	public CalledThreadNameStatisticController getSelectedCalledThreadNameStatistic(
			final IncludeType type) throws IOException {
		assert (this.isCalled);
		return CalledUtils.getCalledThreadNameStatistic(
				this.getSelectedCalledName(type), this.getResourceName());
	}

	@Override
	public CallingMethodStatisticController getSelectedCallingMethodStatistic(
			final IncludeType type) throws IOException {
		// The calling views use the calling selection name instead of the called one and carry no
		// isCalled assertion.
		return CalledUtils.getCallingMethodStatistic(
				this.getSelectedCallingName(type), this.getResourceName());
	}

	@Override
	public CallingMethodTreeController getSelectedCallingMethodTree(
			final IncludeType type) throws IOException {
		return CalledUtils.getCallingMethodTree(
				this.getSelectedCallingName(type), this.getResourceName());
	}

	@Override
	public ClassStatisticController getSelectedClassStatistic(
			final IncludeType type) throws IOException {
		// The plain class statistic is limited to non-called instances;
		// getSelectedCalledClassStatistic covers called ones with the same arguments.
		assert (!this.isCalled);
		return CalledUtils.getClassStatistic(this.getSelectedCalledName(type),
				this.getResourceName());
	}

	@Override
	public ThreadAnnotationStatisticController getSelectedThreadAnnotationStatistic(
			final int hashCode, final IncludeType type) throws IOException {
		assert (!this.isCalled);
		return CalledUtils.getThreadAnnotationStatistic(
				this.getSelectedCalledName(type), this.getResourceName(),
				hashCode);
	}

	@Override
	public ThreadIdStatisticController getSelectedThreadIdStatistic(
			final IncludeType type) throws IOException {
		assert (!this.isCalled);
		return CalledUtils.getThreadIdStatistic(
				this.getSelectedCalledName(type), this.getResourceName());
	}

	@Override
	public ThreadNameStatisticController getSelectedThreadNameStatistic(
			final IncludeType type) throws IOException {
		assert (!this.isCalled);
		return CalledUtils.getThreadNameStatistic(
				this.getSelectedCalledName(type), this.getResourceName());
	}

	@Override
	public MethodParameterStatisticController getSelectedMethodParameterStatistic(
			final IncludeType type) throws IOException {
		assert (!this.isCalled);
		return CalledUtils.getMethodParameterStatistic(
				this.getSelectedCalledName(type), this.getResourceName());
	}

	@Override
	public ParameterValuesStatisticController getSelectedParameterValuesStatistic(
			final IncludeType type) throws IOException {
		// Parameter values belong to the called family, whereas
		// getSelectedMethodParameterStatistic asserts the opposite flag.
		assert (this.isCalled);
		return CalledUtils.getParameterValuesStatistic(
				this.getSelectedCalledName(type), this.getResourceName());
	}

	@Override
	public MethodInvocationStatisticController getSelectedMethodInvocationStatistic(
			final IncludeType type) throws IOException {
		assert (this.isCalled);
		return CalledUtils.getMethodInvocationStatistic(
				this.getSelectedCalledName(type), this.getResourceName());
	}

	@Override
	public CalledTimeSeriesController getSelectedCalledTimeSeriesController(
			final IncludeType type) throws IOException {
		// Time series come in two forms: the called one here requires isCalled true, and
		// getSelectedTimeSeriesController requires it false.
		assert (this.isCalled);
		return CalledUtils.getCalledTimeSeries(
				this.getSelectedCalledName(type), this.getResourceName());
	}

	@Override
	public TimeSeriesController getSelectedTimeSeriesController(
			final IncludeType type) throws IOException {
		assert (!this.isCalled);
		return CalledUtils.getTimeSeries(this.getSelectedCalledName(type),
				this.getResourceName());
	}

	@Override
	public T removeInlining() throws IOException {
		// Passes only the resource name, so no selection is involved. The result is cast to T, as
		// in addFilterInliner.
		return (T) CalledUtils.removedInliners(this.getResourceName());
	}

	@Override
	public void createSnapshot(final IncludeType type,
			final ProgressReporter reporter) throws IOException {
		// The snapshot is taken from the called selection for type whatever isCalled is. null goes
		// as the third argument, and reporter is passed through.
		CalledUtils.createSnapshot(this.getResourceName(),
				this.getSelectedCalledName(type), null, reporter);
	}

	@Override
	public boolean canGetArrayLengthStatistic() {
		// The default for any subclass that does not override it. The two array-length statistic
		// getters assert that it returns true.
		return false;
	}

	@Override
	public ArrayLengthHistogramController getArrayLengthHistogram()
			throws IOException {
		assert (!this.isCalled);
		// The histogram always uses the TOTAL called selection, so it takes no IncludeType. It
		// makes the same call as getCalledArrayLengthHistogram; only the isCalled assertion
		// differs.
		return ValueSetUtils.getArrayLengthHistogramController(
				this.getSelectedCalledName(IncludeType.TOTAL),
				this.getResourceName());
	}

	@Override
	public ArrayLengthHistogramController getCalledArrayLengthHistogram()
			throws IOException {
		assert (this.isCalled);
		return ValueSetUtils.getArrayLengthHistogramController(
				this.getSelectedCalledName(IncludeType.TOTAL),
				this.getResourceName());
	}

}
