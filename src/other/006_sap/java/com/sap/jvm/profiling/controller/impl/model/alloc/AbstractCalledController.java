/*
 * Base for allocation-analysis controllers that derive further views and filtered controllers from
 * their own resource name. Most methods pass getResourceName() to a static helper in CalledUtils
 * or ValueSetUtils, often together with the name chosen by getSelectedCalledName or
 * getSelectedCallingName for an IncludeType, and return the controller that helper builds. The
 * isCalled flag is fixed at construction and splits many methods into a called group and a plain
 * group. Each method in those groups asserts its side, so with assertions enabled a call on the
 * wrong kind of controller fails with AssertionError, and without them the method simply
 * delegates.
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

/**
 * Controller which have sub-controllers.
 * 
 * @param <T>
 *            the type of the sub-controllers
 * @param <M>
 *            the type of the model.
 */
public abstract class AbstractCalledController<T extends ResourceController<M>, M extends TypedModel> extends
		AbstractTypedController<M> implements CalledAllocationController<T> {

	/** is the model "called" */
	private final boolean isCalled;
	
	/**
	 * constructor.
	 * 
	 * @param resourceName
	 *            the name of the controller
	 */
	protected AbstractCalledController(final ResourceName resourceName, final ProgressReporter reporter, final boolean isCalled)
			throws IOException {
		super(resourceName, reporter);
		// The flag is final, so each instance stays on one side of the called/plain split for its
		// whole lifetime.
		this.isCalled = isCalled;
	}

	public T addFilterInliner(final MethodFilter[] filters) throws IOException {
		// The helper's result is cast to T without a check; because of erasure, a helper result of
		// another type surfaces as a ClassCastException at the caller, not here.
		return (T) CalledUtils.addFilterInliner(getResourceName(), filters);
	}

	/**
	 * This view and the next three have no isCalled assertion and serve both kinds of controller;
	 * they take only the resource name, with no IncludeType choice.
	 */
	public CalledMethodStatisticController asCalledMethodStatistic() throws IOException {
		return CalledUtils.asCalledMethodStatistic(getResourceName());
	}

	public CalledMethodStatisticByClassController asCalledMethodStatisticByClass() throws IOException {
		return CalledUtils.asCalledMethodStatisticByClass(getResourceName());
	}

	public CalledMethodStatisticByClassLoaderController asCalledMethodStatisticByClassLoader() throws IOException {
		return CalledUtils.asCalledMethodStatisticByClassLoader(getResourceName());
	}

	public CalledMethodStatisticByPackageController asCalledMethodStatisticByPackage() throws IOException {
		return CalledUtils.asCalledMethodStatisticByPackage(getResourceName());
	}

	public CalledMethodStatisticByPackageTreeController asCalledMethodStatisticByPackageTree() throws IOException {
		return CalledUtils.asCalledMethodStatisticByPackageTree(getResourceName());
	}
	
	public ThreadIdStatisticController asThreadIdStatistic() throws IOException {
		// Plain controllers only; asCalledThreadIdStatistic below is the called counterpart, and
		// the two thread-name views pair up the same way.
		assert !this.isCalled;
		return CalledUtils.asThreadIdStatistic(getResourceName());
	}
	
	public CalledThreadIdStatisticController asCalledThreadIdStatistic() throws IOException {
		assert this.isCalled;
		return CalledUtils.asCalledThreadIdStatistic(getResourceName());
	}
	
	public ThreadNameStatisticController asThreadNameStatistic() throws IOException {
		assert !this.isCalled;
		return CalledUtils.asThreadNameStatistic(getResourceName());
	}
	
	public CalledThreadNameStatisticController asCalledThreadNameStatistic() throws IOException {
		assert this.isCalled;
		return CalledUtils.asCalledThreadNameStatistic(getResourceName());
	}
	
	/**
	 * Each filter builds a new controller from this controller's name and returns it cast to T,
	 * leaving this controller unchanged.
	 */
	public T filterByAllocatedClass(final ClassFilter[] filters) throws IOException {
		return (T) CalledUtils.filterByAllocatedClass(getResourceName(), filters);
	}

	public T filterByMethod(final MethodFilter[] filters) throws IOException {
		return (T) CalledUtils.filterByMethod(getResourceName(), filters);
	}

	/**
	 * The heap and stack filters take no arguments; the helper that is called is the whole choice.
	 */
	public T filterHeapAllocations() throws IOException {
		return (T) CalledUtils.filterHeapAllocations(getResourceName());
	}

	public T filterStackAllocations() throws IOException {
		return (T) CalledUtils.filterStackAllocations(getResourceName());
	}

	public ArrayLengthStatisticController getSelectedArrayLengthStatistic(final IncludeType type) throws IOException {
		// Both assertions must hold: a subclass must have made canGetArrayLengthStatistic return
		// true, and this must be a plain controller. With the default below and assertions
		// enabled, every call fails here.
		assert this.canGetArrayLengthStatistic();
		assert !this.isCalled;
		// The selected name for the type comes first and the controller's own name second; each
		// getSelected helper call below keeps this order, with filters or slot appended last.
		return CalledUtils.getArrayLengthStatistic(getSelectedCalledName(type), getResourceName());
	}
	
	public CalledArrayLengthStatisticController getSelectedCalledArrayLengthStatistic(final IncludeType type) throws IOException {
		assert this.canGetArrayLengthStatistic();
		assert this.isCalled;
		// Called counterpart of the method above, with the same override requirement for
		// canGetArrayLengthStatistic.
		return CalledUtils.getCalledArrayLengthStatistic(getSelectedCalledName(type), getResourceName());
	}

	public CalledClassStatisticController getSelectedCalledClassStatistic(final IncludeType type) throws IOException {
		assert this.isCalled;
		return CalledUtils.getCalledClassStatistic(getSelectedCalledName(type), getResourceName());
	}

	/**
	 * The filter statistic and tree, the method statistic and tree, and the JRuby tree carry no
	 * assertion, so either kind of controller can request them.
	 */
	public CalledFilterStatisticController getSelectedCalledFilterStatistic(final MethodFilter[] filters,
			final IncludeType type) throws IOException {
		return CalledUtils.getCalledFilterStatistic(getSelectedCalledName(type), getResourceName(), filters);
	}

	public CalledFilterTreeController getSelectedCalledFilterTree(final MethodFilter[] filters, final IncludeType type)
			throws IOException {
		return CalledUtils.getCalledFilterTree(getSelectedCalledName(type), getResourceName(), filters);
	}

	public CalledMethodStatisticController getSelectedCalledMethodStatistic(final IncludeType type) throws IOException {
		return CalledUtils.getCalledMethodStatistic(getSelectedCalledName(type), getResourceName());
	}

	public CalledMethodTreeController getSelectedCalledMethodTree(final IncludeType type) throws IOException {
		return CalledUtils.getCalledMethodTree(getSelectedCalledName(type), getResourceName());
	}
	
	public CalledJRubyMethodTreeController getSelectedCalledJRubyMethodTree(final IncludeType type) throws IOException {
		return CalledUtils.getCalledJRubyMethodTree(getSelectedCalledName(type), getResourceName());
	}

	public CalledThreadAnnotationStatisticController getSelectedCalledThreadAnnotationStatistic(final int slot,
			final IncludeType type) throws IOException {
		assert this.isCalled;
		// slot is passed through unchanged; the helper decides which slot values are valid.
		return CalledUtils.getCalledThreadAnnotationStatistic(getSelectedCalledName(type), getResourceName(), slot);
	}
	
	public CalledThreadIdStatisticController getSelectedCalledThreadIdStatistic(final IncludeType type) throws
			IOException {
		assert this.isCalled;
		return CalledUtils.getCalledThreadIdStatistic(getSelectedCalledName(type), getResourceName());
	}
	
	public CalledThreadNameStatisticController getSelectedCalledThreadNameStatistic(final IncludeType type) throws
			IOException {
		assert this.isCalled;
		return CalledUtils.getCalledThreadNameStatistic(getSelectedCalledName(type), getResourceName());
	}
	
	public CallingMethodStatisticController getSelectedCallingMethodStatistic(final IncludeType type) throws IOException {
		// The two calling-method views are the only ones that select by getSelectedCallingName
		// instead of getSelectedCalledName.
		return CalledUtils.getCallingMethodStatistic(getSelectedCallingName(type), getResourceName());
	}

	public CallingMethodTreeController getSelectedCallingMethodTree(final IncludeType type) throws IOException {
		return CalledUtils.getCallingMethodTree(getSelectedCallingName(type), getResourceName());
	}

	public ClassStatisticController getSelectedClassStatistic(final IncludeType type) throws IOException {
		assert !isCalled;
		return CalledUtils.getClassStatistic(getSelectedCalledName(type), getResourceName());
	}
	
	public ThreadAnnotationStatisticController getSelectedThreadAnnotationStatistic(final int slot,
			final IncludeType type) throws IOException {
		assert !this.isCalled;
		return CalledUtils.getThreadAnnotationStatistic(getSelectedCalledName(type), getResourceName(), slot);
	}
	
	public ThreadIdStatisticController getSelectedThreadIdStatistic(final IncludeType type) throws IOException {
		assert !this.isCalled;
		return CalledUtils.getThreadIdStatistic(getSelectedCalledName(type), getResourceName());
	}
	
	public ThreadNameStatisticController getSelectedThreadNameStatistic(final IncludeType type) throws IOException {
		assert !this.isCalled;
		return CalledUtils.getThreadNameStatistic(getSelectedCalledName(type), getResourceName());
	}

	public MethodParameterStatisticController getSelectedMethodParameterStatistic(IncludeType type) throws
			IOException {
		assert !this.isCalled;
		// Method parameter statistics are plain-only, while parameter value statistics below are
		// called-only.
		return CalledUtils.getMethodParameterStatistic(getSelectedCalledName(type), getResourceName());
	}

	public ParameterValueStatisticController getSelectedParameterValueStatistic(IncludeType type) throws IOException {
		assert this.isCalled;
		return CalledUtils.getParameterValueStatistic(getSelectedCalledName(type), getResourceName());
	}

	public MethodInvocationStatisticController getSelectedMethodInvocationStatistic(final IncludeType type) throws
			IOException {
		// Method invocation statistics exist only for called controllers.
		assert this.isCalled;
		return CalledUtils.getMethodInvocationStatistic(getSelectedCalledName(type), getResourceName());
	}
	
	public CalledTimeSeriesController getSelectedCalledTimeSeriesController(final IncludeType type) throws IOException {
		assert this.isCalled;
		// The time-series pair follows the same split: this one for called controllers, the next
		// for plain ones.
		return CalledUtils.getCalledTimeSeries(getSelectedCalledName(type), getResourceName());
	}
	
	public TimeSeriesController getSelectedTimeSeriesController(final IncludeType type) throws IOException {
		assert !this.isCalled;
		return CalledUtils.getTimeSeries(getSelectedCalledName(type), getResourceName());		
	}
	
	public boolean hasHeartBeat() {
		// The answer comes from the capabilities of the session behind the resource name, not from
		// this controller's model.
		return getResourceName().getSession().getCapabilities().hasHeartBeatTrace();
	}
	
	public T removeInlining() throws IOException {
		// Like the filters, the controller without inliners is a new one derived from this name
		// and cast to T.
		return (T) CalledUtils.removedInliners(getResourceName());
	}

	public void createSnapshot(final IncludeType type, final ProgressReporter reporter) throws IOException {
		// The snapshot is built from the selected called name for the type, with null as the third
		// argument and progress reported to reporter.
		CalledUtils.createSnapshot(getResourceName(), getSelectedCalledName(type), null, reporter);
	}

	// default implementation
	public boolean canGetArrayLengthStatistic() {
		// Returning false means the two getSelected array-length statistic methods fail their
		// assertion unless a subclass overrides this.
		return false;
	}
	
	public ArrayLengthHistogramController getArrayLengthHistogram() throws IOException {
		assert !this.isCalled;
		// Both histogram methods always select with IncludeType.TOTAL, go through ValueSetUtils
		// rather than CalledUtils, and differ only in which isCalled value they assert.
		return ValueSetUtils.getArrayLengthHistogramController(getSelectedCalledName(IncludeType.TOTAL), getResourceName());
	}
	
	public ArrayLengthHistogramController getCalledArrayLengthHistogram() throws IOException {
		assert this.isCalled;
		return ValueSetUtils.getArrayLengthHistogramController(getSelectedCalledName(IncludeType.TOTAL), getResourceName());
	}

	
}
