/*
 * Builds follow-on I/O controllers, statistics and snapshots for a called-side view. Apart from
 * hasHeartBeat, each public method is a thin delegate to a static CalledUtils method.
 * Selection-based methods pass two names: the name of the current selection, from
 * getSelectedCalledName or getSelectedCallingName for an IncludeType, and getResourceName().
 * Whole-view conversions and filters pass only getResourceName(). The isCalled flag, fixed at
 * construction, splits the selection methods into two families guarded by assertions: Called*
 * statistics require it to be true, and plain file, thread and time-series statistics require it
 * to be false.
 */
package com.sap.jvm.profiling.controller.impl.model.io;

import com.sap.jvm.profiling.controller.ResourceController;
import com.sap.jvm.profiling.controller.impl.model.AbstractTypedController;
import com.sap.jvm.profiling.controller.model.IncludeType;
import com.sap.jvm.profiling.controller.model.io.CalledDetailedFileStatisticController;
import com.sap.jvm.profiling.controller.model.io.CalledFileStatisticController;
import com.sap.jvm.profiling.controller.model.io.CalledFilterStatisticController;
import com.sap.jvm.profiling.controller.model.io.CalledFilterTreeController;
import com.sap.jvm.profiling.controller.model.io.CalledIOController;
import com.sap.jvm.profiling.controller.model.io.CalledMethodStatisticByClassController;
import com.sap.jvm.profiling.controller.model.io.CalledMethodStatisticByClassLoaderController;
import com.sap.jvm.profiling.controller.model.io.CalledMethodStatisticByPackageController;
import com.sap.jvm.profiling.controller.model.io.CalledMethodStatisticByPackageTreeController;
import com.sap.jvm.profiling.controller.model.io.CalledMethodStatisticController;
import com.sap.jvm.profiling.controller.model.io.CalledMethodTreeController;
import com.sap.jvm.profiling.controller.model.io.CalledOpenFileStatisticController;
import com.sap.jvm.profiling.controller.model.io.CalledThreadAnnotationStatisticController;
import com.sap.jvm.profiling.controller.model.io.CalledThreadIdStatisticController;
import com.sap.jvm.profiling.controller.model.io.CalledThreadNameStatisticController;
import com.sap.jvm.profiling.controller.model.io.CalledTimeSeriesController;
import com.sap.jvm.profiling.controller.model.io.CallingMethodStatisticController;
import com.sap.jvm.profiling.controller.model.io.CallingMethodTreeController;
import com.sap.jvm.profiling.controller.model.io.DetailedFileStatisticController;
import com.sap.jvm.profiling.controller.model.io.FileStatisticController;
import com.sap.jvm.profiling.controller.model.io.OpenFileStatisticController;
import com.sap.jvm.profiling.controller.model.io.ThreadAnnotationStatisticController;
import com.sap.jvm.profiling.controller.model.io.ThreadIdStatisticController;
import com.sap.jvm.profiling.controller.model.io.ThreadNameStatisticController;
import com.sap.jvm.profiling.controller.model.io.TimeSeriesController;
import com.sap.jvm.profiling.presentation.typed.TypedModel;
import com.sap.jvm.profiling.resource.ProgressReporter;
import com.sap.jvm.profiling.resource.ResourceName;
import com.sap.jvm.profiling.snapshot.filter.MethodFilter;

import java.io.IOException;

/**
 * T is the controller type that the inlining and filter transformations hand back to the subclass,
 * and M is the model type passed up to AbstractTypedController.
 */
public abstract class AbstractCalledController<T extends ResourceController, M extends TypedModel>
		extends AbstractTypedController<M> implements CalledIOController<T> {

	/**
	 * Chooses which family of methods a caller may use for the lifetime of the controller. The
	 * assert statements that check it only run when assertions are enabled with -ea; otherwise a
	 * call from the wrong family goes straight on to CalledUtils.
	 */
	private final boolean isCalled;

	protected AbstractCalledController(ResourceName name, ProgressReporter reporter, boolean isCalled) throws IOException {
		super(name, reporter);
		this.isCalled = isCalled;
	}

	/**
	 * The selection is always taken with IncludeType.TOTAL, unlike the thread and method variants
	 * further down, which take includeType from the caller. It may only be called on a controller
	 * whose isCalled is false.
	 */
	public FileStatisticController getSelectedFileStatistic() throws IOException {
		assert !isCalled;
		return CalledUtils.getFileStatistic(getSelectedCalledName(IncludeType.TOTAL), getResourceName());
	}

	public OpenFileStatisticController getSelectedOpenFileStatistic() throws IOException {
		assert !isCalled;
		return CalledUtils.getOpenFileStatistic(getSelectedCalledName(IncludeType.TOTAL), getResourceName());
	}

	/**
	 * The called-side file statistics also fix the selection to IncludeType.TOTAL, but they
	 * require isCalled to be true.
	 */
	public CalledFileStatisticController getSelectedCalledFileStatistic() throws IOException {
		assert isCalled;
		return CalledUtils.getCalledFileStatistic(getSelectedCalledName(IncludeType.TOTAL), getResourceName());
	}

	public CalledOpenFileStatisticController getSelectedCalledOpenFileStatistic() throws IOException {
		assert isCalled;
		return CalledUtils.getCalledOpenFileStatistic(getSelectedCalledName(IncludeType.TOTAL), getResourceName());
	}

	public CalledDetailedFileStatisticController getSelectedCalledDetailedFileStatistic() throws IOException {
		assert isCalled;
		return CalledUtils.getCalledDetailedFileStatistic(getSelectedCalledName(IncludeType.TOTAL), getResourceName());
	}

	/**
	 * Converts the whole view rather than the selection, because only getResourceName() is passed.
	 * These conversions have no isCalled assertion, so controllers of both kinds offer them.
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

	/**
	 * Whole-view thread statistics are for non-called controllers only; asCalledThreadIdStatistic
	 * and asCalledThreadNameStatistic are the called counterparts.
	 */
	public ThreadIdStatisticController asThreadIdStatistic() throws IOException {
		assert !isCalled;
		return CalledUtils.asThreadIdStatistic(getResourceName());
	}

	public ThreadNameStatisticController asThreadNameStatistic() throws IOException {
		assert !isCalled;
		return CalledUtils.asThreadNameStatistic(getResourceName());
	}

	/**
	 * The cast to T is unchecked because of erasure, so nothing here verifies that CalledUtils
	 * returned a T. A mismatch surfaces as a ClassCastException where the caller uses the result.
	 * The same holds for the four transformations that follow.
	 */
	@SuppressWarnings("unchecked")
	public T removeInlining() throws IOException {
		return (T)CalledUtils.removedInliners(getResourceName());
	}

	@SuppressWarnings("unchecked")
	public T filterByMethod(MethodFilter[] filters) throws IOException {
		return (T)CalledUtils.filterByMethod(getResourceName(), filters);
	}

	@SuppressWarnings("unchecked")
	public T addFilterInliner(MethodFilter[] filterMethods) throws IOException {
		return (T)CalledUtils.addFilterInliner(getResourceName(), filterMethods);
	}

	@SuppressWarnings("unchecked")
	public T addJdkIoInliner() throws IOException {
		return (T)CalledUtils.addJdkIoInliner(getResourceName());
	}

	@SuppressWarnings("unchecked")
	public T removeJdkIoInlining() throws IOException {
		return (T)CalledUtils.removeJdkIoInlining(getResourceName());
	}
	
	/**
	 * The caller's includeType selects which name is built, so the result can differ from the
	 * TOTAL-based file statistics above. The annotation slot is forwarded to CalledUtils
	 * unchanged.
	 */
	public CalledThreadAnnotationStatisticController getSelectedCalledThreadAnnotationStatistic(int annotationSlot, IncludeType includeType) throws IOException {
		assert isCalled;
		return CalledUtils.getCalledThreadAnnotationStatistic(getSelectedCalledName(includeType), getResourceName(), annotationSlot);
	}
	
	public CalledThreadIdStatisticController getSelectedCalledThreadIdStatistic(IncludeType includeType) throws IOException {
		assert isCalled;
		return CalledUtils.getCalledThreadIdStatistic(getSelectedCalledName(includeType), getResourceName());
	}
	
	public CalledThreadNameStatisticController getSelectedCalledThreadNameStatistic(IncludeType includeType) throws IOException {
		assert isCalled;
		return CalledUtils.getCalledThreadNameStatistic(getSelectedCalledName(includeType), getResourceName());
	}
	
	/**
	 * These three methods mirror the three above: they take the same arguments, assert the
	 * opposite isCalled value and return the plain controller types.
	 */
	public ThreadAnnotationStatisticController getSelectedThreadAnnotationStatistic(int annotationSlot, IncludeType includeType) throws IOException {
		assert !isCalled;
		return CalledUtils.getThreadAnnotationStatistic(getSelectedCalledName(includeType), getResourceName(), annotationSlot);
	}
	
	public ThreadIdStatisticController getSelectedThreadIdStatistic(IncludeType includeType) throws IOException {
		assert !isCalled;
		return CalledUtils.getThreadIdStatistic(getSelectedCalledName(includeType), getResourceName());
	}
	
	public ThreadNameStatisticController getSelectedThreadNameStatistic(IncludeType includeType) throws IOException {
		assert !isCalled;
		return CalledUtils.getThreadNameStatistic(getSelectedCalledName(includeType), getResourceName());
	}
	
	public CalledThreadIdStatisticController asCalledThreadIdStatistic() throws IOException {
		assert isCalled;
		return CalledUtils.asCalledThreadIdStatistic(getResourceName());
	}
	
	public CalledThreadNameStatisticController asCalledThreadNameStatistic() throws IOException {
		assert isCalled;
		return CalledUtils.asCalledThreadNameStatistic(getResourceName());
	}
	
	/**
	 * Filter and method statistics carry no isCalled assertion, so they are available in both
	 * modes.
	 */
	public CalledFilterStatisticController getSelectedCalledFilterStatistic(MethodFilter[] filters, IncludeType includeType) throws IOException {
		return CalledUtils.getCalledFilterStatistic(getSelectedCalledName(includeType), getResourceName(), filters);
	}
	
	public CalledFilterTreeController getSelectedCalledFilterTree(MethodFilter[] filters, IncludeType includeType) throws IOException {
		return CalledUtils.getCalledFilterTree(getSelectedCalledName(includeType), getResourceName(), filters);
	}
	
	public CalledMethodStatisticController getSelectedCalledMethodStatistic(IncludeType includeType) throws IOException {
		return CalledUtils.getCalledMethodStatistic(getSelectedCalledName(includeType), getResourceName());
	}
	
	/**
	 * Unlike its neighbours, this method uses getSelectedCallingName, so the statistic is built
	 * from the calling-side name of the selection.
	 */
	public CallingMethodStatisticController getSelectedCallingMethodStatistic(IncludeType includeType) throws IOException {
		return CalledUtils.getCallingMethodStatistic(getSelectedCallingName(includeType), getResourceName());
	}
	
	public CalledMethodTreeController getSelectedCalledMethodTree(IncludeType includeType) throws IOException {
		return CalledUtils.getCalledMethodTree(getSelectedCalledName(includeType), getResourceName());
	}
	
	/**
	 * Produces no controller. The snapshot is built from the called name of the selection for
	 * includeType and reports progress to the reporter given here, not to the one given to the
	 * constructor.
	 */
	public void createSnapshot(IncludeType includeType, ProgressReporter reporter) throws IOException {
		CalledUtils.createSnapshot(getResourceName(), getSelectedCalledName(includeType), null, reporter);
	}
	
	/**
	 * Also built from the calling-side name, like getSelectedCallingMethodStatistic.
	 */
	public CallingMethodTreeController getSelectedCallingMethodTree(IncludeType includeType) throws IOException {
		return CalledUtils.getCallingMethodTree(getSelectedCallingName(includeType), getResourceName());
	}
	
	/**
	 * Fixed to IncludeType.TOTAL and only for non-called controllers, like the other plain file
	 * statistics.
	 */
	public DetailedFileStatisticController getSelectedDetailedFileStatistic() throws IOException {
		assert !isCalled;
		return CalledUtils.getDetailedFileStatistic(getSelectedCalledName(IncludeType.TOTAL), getResourceName());
	}
	
	/**
	 * This method and getTimeSeriesController below form a pair split by isCalled; both take
	 * includeType from the caller.
	 */
	public CalledTimeSeriesController getCalledTimeSeriesController(IncludeType includeType) throws IOException {
		assert isCalled;
		return CalledUtils.getCalledTimeSeries(getSelectedCalledName(includeType), getResourceName());
	}
	
	public TimeSeriesController getTimeSeriesController(IncludeType includeType) throws IOException {
		assert !isCalled;
		return CalledUtils.getTimeSeries(getSelectedCalledName(includeType), getResourceName());
	}
	
	/**
	 * Answers from the session's capabilities, reached through the resource name, without calling
	 * CalledUtils and without declaring an IOException.
	 */
	public boolean hasHeartBeat() {
		return getResourceName().getSession().getCapabilities().hasHeartBeatTrace();
	}
}
