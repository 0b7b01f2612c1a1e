/*
 * Builds the shared behaviour of a called-view performance controller. Each query turns either the
 * current selection or the whole resource into a new controller by delegating to CalledUtils or
 * ValueSetUtils. Selection-based methods first obtain a name from getSelectedCalledName or
 * getSelectedCallingName for the requested IncludeType, then pass it along with getResourceName to
 * the helper. Whole-resource views pass only the resource name. The isCalled flag is fixed at
 * construction and splits the thread and parameter statistics into two assertion-guarded families.
 * filterByMethod, removeInlining and addFilterInliner return a controller cast to the subclass
 * type T.
 */
package com.sap.jvm.profiling.controller.impl.model.tbs;

import com.sap.jvm.profiling.controller.ResourceController;
import com.sap.jvm.profiling.controller.impl.model.AbstractTypedController;
import com.sap.jvm.profiling.controller.model.IncludeType;
import com.sap.jvm.profiling.controller.model.tbs.CalledFilterStatisticController;
import com.sap.jvm.profiling.controller.model.tbs.CalledFilterTreeController;
import com.sap.jvm.profiling.controller.model.tbs.CalledMethodStatisticByClassController;
import com.sap.jvm.profiling.controller.model.tbs.CalledMethodStatisticByClassLoaderController;
import com.sap.jvm.profiling.controller.model.tbs.CalledMethodStatisticByPackageController;
import com.sap.jvm.profiling.controller.model.tbs.CalledMethodStatisticByPackageTreeController;
import com.sap.jvm.profiling.controller.model.tbs.CalledMethodStatisticController;
import com.sap.jvm.profiling.controller.model.tbs.CalledMethodTreeController;
import com.sap.jvm.profiling.controller.model.tbs.CalledPerformanceController;
import com.sap.jvm.profiling.controller.model.tbs.CalledThreadAnnotationStatisticController;
import com.sap.jvm.profiling.controller.model.tbs.CalledThreadIdStatisticController;
import com.sap.jvm.profiling.controller.model.tbs.CalledThreadNameStatisticController;
import com.sap.jvm.profiling.controller.model.tbs.CallingMethodStatisticController;
import com.sap.jvm.profiling.controller.model.tbs.CallingMethodTreeController;
import com.sap.jvm.profiling.controller.model.tbs.CompiledVsInterpretedController;
import com.sap.jvm.profiling.controller.model.tbs.DetailedCompiledVsInterpretedController;
import com.sap.jvm.profiling.controller.model.tbs.MethodInvocationStatisticController;
import com.sap.jvm.profiling.controller.model.tbs.MethodParameterStatisticController;
import com.sap.jvm.profiling.controller.model.tbs.NativeVsNonNativeController;
import com.sap.jvm.profiling.controller.model.tbs.ParameterValuesStatisticController;
import com.sap.jvm.profiling.controller.model.tbs.ThreadAnnotationStatisticController;
import com.sap.jvm.profiling.controller.model.tbs.ThreadIdStatisticController;
import com.sap.jvm.profiling.controller.model.tbs.ThreadNameStatisticController;
import com.sap.jvm.profiling.presentation.typed.TypedColumnBasedModel;
import com.sap.jvm.profiling.resource.ProgressReporter;
import com.sap.jvm.profiling.resource.ResourceName;
import com.sap.jvm.profiling.snapshot.filter.MethodFilter;

import java.io.IOException;

/**
 * T is the controller type returned by the transforming methods, and M is the typed column model
 * passed on to AbstractTypedController.
 */
abstract public class AbstractCalledController<T extends ResourceController, M extends TypedColumnBasedModel> extends AbstractTypedController<M> implements CalledPerformanceController<T> {
	/**
	 * True admits the Called* thread statistics and the parameter-value and invocation statistics;
	 * false admits the plain thread statistics and the method-parameter statistic. Only assert
	 * statements read this flag. With assertions disabled, the JVM default, a call from the wrong
	 * family is not stopped here and goes straight to CalledUtils.
	 */
	private final boolean isCalled;
	
	/**
	 * The calledReverse argument becomes isCalled and cannot change afterwards, so an instance
	 * serves one statistic family for its whole life.
	 */
	protected AbstractCalledController(ResourceName resourceName, ProgressReporter reporter, boolean calledReverse) throws IOException {
		super(resourceName, reporter);
		isCalled = calledReverse;
	}
	
	/**
	 * The called name is resolved from the selection on every call, so the result reflects the
	 * selection at call time rather than at construction.
	 */
	@Override
	public CalledMethodStatisticController getSelectedCalledMethodStatistic(IncludeType type) throws IOException {
		return CalledUtils.getCalledMethodStatistic(getSelectedCalledName(type), getResourceName());
	}
	
	@Override
	public CalledMethodTreeController getSelectedCalledMethodTree(IncludeType type) throws IOException {
		return CalledUtils.getCalledMethodTree(getSelectedCalledName(type), getResourceName());
	}
	
	/**
	 * Uses the calling-side name, unlike the called-method statistic and tree.
	 * getSelectedCallingMethodStatistic does the same.
	 */
	@Override
	public CallingMethodTreeController getSelectedCallingMethodTree(IncludeType type) throws IOException {
		return CalledUtils.getCallingMethodTree(getSelectedCallingName(type), getResourceName());
	}
	
	/**
	 * Declared final, unlike its siblings, so subclasses cannot replace it. It is valid only when
	 * isCalled is false; getSelectedCalledThreadAnnotationStatistic is the counterpart when it is
	 * true. The key is forwarded unchanged.
	 */
	@Override
	final public ThreadAnnotationStatisticController getSelectedThreadAnnotationStatistic(int key, IncludeType type) throws IOException {
		assert !isCalled;
		return CalledUtils.getThreadAnnotationStatistic(getSelectedCalledName(type), getResourceName(), key);
	}
	
	/**
	 * Together with getSelectedThreadNameStatistic, this serves the isCalled-false family and
	 * still builds on the called name.
	 */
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
	public CalledFilterStatisticController getSelectedCalledFilterStatistic(MethodFilter[] filter, IncludeType type) throws IOException {
		return CalledUtils.getCalledFilterStatistic(getSelectedCalledName(type), getResourceName(), filter);
	}
	
	@Override
	public CalledFilterTreeController getSelectedCalledFilterTree(MethodFilter[] filter, IncludeType type) throws IOException {
		return CalledUtils.getCalledFilterTree(getSelectedCalledName(type), getResourceName(), filter);
	}
	
	/**
	 * Counterpart of getSelectedThreadAnnotationStatistic for instances built with calledReverse
	 * true; the Id and Name variants below pair up the same way.
	 */
	@Override
	public CalledThreadAnnotationStatisticController getSelectedCalledThreadAnnotationStatistic(int key, IncludeType type) throws IOException {
		assert isCalled;
		return CalledUtils.getCalledThreadAnnotationStatistic(getSelectedCalledName(type), getResourceName(), key);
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
		return CalledUtils.getCallingMethodStatistic(getSelectedCallingName(type), getResourceName());
	}
	
	/**
	 * The as* methods ignore any selection and build their view from the whole resource returned
	 * by getResourceName.
	 */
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
	public CalledMethodStatisticController asCalledMethodStatistic() throws IOException {
		return CalledUtils.asCalledMethodStatistic(getResourceName());
	}
	
	/**
	 * The thread-id and thread-name views come in pairs: the plain form asserts isCalled is false,
	 * and the Called form asserts it is true.
	 */
	@Override
	public ThreadIdStatisticController asThreadIdStatistic() throws IOException {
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
	
	/**
	 * The method-parameter statistic belongs to the isCalled-false family. The parameter-values
	 * and invocation statistics below need isCalled true.
	 */
	@Override
	public MethodParameterStatisticController getSelectedMethodParameterStatistic(IncludeType type) throws IOException {
		assert !isCalled;
		return CalledUtils.getMethodParameterStatistic(getSelectedCalledName(type), getResourceName());
	}
	
	@Override
	public ParameterValuesStatisticController getSelectedParameterValuesStatistic(IncludeType type) throws IOException {
		assert isCalled;
		return CalledUtils.getParameterValuesStatistic(getSelectedCalledName(type), getResourceName());
	}

	@Override
	public MethodInvocationStatisticController getSelectedMethodInvocationStatistic(IncludeType type) throws IOException {
		assert isCalled;
		return CalledUtils.getMethodInvocationStatistic(getSelectedCalledName(type), getResourceName());
	}
	
	/**
	 * The cast to T is unchecked. After erasure it checks at most against the ResourceController
	 * bound, so a helper result of another controller type fails with ClassCastException only
	 * where the caller uses it as T.
	 */
	@Override
	@SuppressWarnings("unchecked")
	public T filterByMethod(MethodFilter[] filter) throws IOException {
		return (T) CalledUtils.filterByMethod(getResourceName(), filter);
	}	
	
	@Override
	@SuppressWarnings("unchecked")
	public T removeInlining() throws IOException {
		// The helper takes only the resource name, so the current selection plays no part in the
		// returned controller.
		return (T) CalledUtils.removedInliners(getResourceName());
	}
	
	@Override
	@SuppressWarnings("unchecked")
	public T addFilterInliner(MethodFilter[] filterInline) throws IOException {
		return (T) CalledUtils.addFilterInliner(getResourceName(), filterInline);
	}

	/**
	 * Passes null as the snapshot name, whereas AbstractCallingController passes
	 * getSnapshotName(); the reporter is forwarded unchanged.
	 */
	@Override
	public void createSnapshot(IncludeType type, ProgressReporter reporter) throws IOException {
		CalledUtils.createSnapshot(getResourceName(), getSelectedCalledName(type), null, reporter);
	}
	
	/**
	 * Always uses the TOTAL selection, whatever IncludeType the other queries receive, and
	 * forwards ignoreOSThreadState unchanged. The two compiled-versus-interpreted methods below
	 * follow the same pattern.
	 */
	@Override
	public NativeVsNonNativeController getNativeVsNonNativeController(boolean ignoreOSThreadState) throws IOException {
		return ValueSetUtils.getNativeVsNonNativeController(getSelectedCalledName(IncludeType.TOTAL), getResourceName(), ignoreOSThreadState);
	}

	@Override
	public CompiledVsInterpretedController getCompiledVsInterpretedController(boolean ignoreOSThreadState) throws IOException {
		return ValueSetUtils.getCompiledVsInterpretedController(getSelectedCalledName(IncludeType.TOTAL), getResourceName(), ignoreOSThreadState);
	}
	
	@Override
	public DetailedCompiledVsInterpretedController getDetailedCompiledVsInterpretedController(boolean ignoreOSThreadState) throws IOException {
		return ValueSetUtils.getDetailedCompiledVsInterpretedController(getSelectedCalledName(IncludeType.TOTAL), getResourceName(), ignoreOSThreadState);
	}
}
