/*
 * Gives controllers of caller-side synchronization data a shared set of navigation methods, each
 * of which derives a new resource and returns its controller by delegating to CallingUtils. The
 * current resource is identified only by getResourceName(). Methods named as... pass that name
 * alone and re-present the whole resource in another view. Methods named getSelected... also pass
 * a name for the current selection, built by getSelectedCallingName or getSelectedCalledName from
 * an IncludeType. Filter and inlining methods return the subclass's own controller type T through
 * unchecked casts, and the class keeps no fields of its own beyond what AbstractTypedController
 * holds.
 */
package com.sap.jvm.profiling.controller.impl.model.sync;

import com.sap.jvm.profiling.controller.ResourceController;
import com.sap.jvm.profiling.controller.impl.model.AbstractTypedController;
import com.sap.jvm.profiling.controller.model.IncludeType;
import com.sap.jvm.profiling.controller.model.sync.BlockedCalledMethodStatisticController;
import com.sap.jvm.profiling.controller.model.sync.BlockedCalledMethodTreeController;
import com.sap.jvm.profiling.controller.model.sync.BlockedCallingMethodStatisticByClassController;
import com.sap.jvm.profiling.controller.model.sync.BlockedCallingMethodStatisticByClassLoaderController;
import com.sap.jvm.profiling.controller.model.sync.BlockedCallingMethodStatisticByPackageController;
import com.sap.jvm.profiling.controller.model.sync.BlockedCallingMethodStatisticByPackageTreeController;
import com.sap.jvm.profiling.controller.model.sync.BlockedCallingMethodStatisticController;
import com.sap.jvm.profiling.controller.model.sync.BlockedCallingMethodTreeController;
import com.sap.jvm.profiling.controller.model.sync.BlockedCallingThreadAnnotationStatisticController;
import com.sap.jvm.profiling.controller.model.sync.BlockedCallingThreadIdStatisticController;
import com.sap.jvm.profiling.controller.model.sync.BlockedCallingThreadNameStatisticController;
import com.sap.jvm.profiling.controller.model.sync.BlockedEventStatisticController;
import com.sap.jvm.profiling.controller.model.sync.BlockedMonitorStatisticController;
import com.sap.jvm.profiling.controller.model.sync.BlockedReentrantLockStatisticController;
import com.sap.jvm.profiling.controller.model.sync.BlockingCalledMethodStatisticController;
import com.sap.jvm.profiling.controller.model.sync.BlockingCalledMethodTreeController;
import com.sap.jvm.profiling.controller.model.sync.BlockingCallingMethodStatisticByClassController;
import com.sap.jvm.profiling.controller.model.sync.BlockingCallingMethodStatisticByClassLoaderController;
import com.sap.jvm.profiling.controller.model.sync.BlockingCallingMethodStatisticByPackageController;
import com.sap.jvm.profiling.controller.model.sync.BlockingCallingMethodStatisticByPackageTreeController;
import com.sap.jvm.profiling.controller.model.sync.BlockingCallingMethodStatisticController;
import com.sap.jvm.profiling.controller.model.sync.BlockingCallingMethodTreeController;
import com.sap.jvm.profiling.controller.model.sync.BlockingCallingThreadAnnotationStatisticController;
import com.sap.jvm.profiling.controller.model.sync.BlockingCallingThreadIdStatisticController;
import com.sap.jvm.profiling.controller.model.sync.BlockingCallingThreadNameStatisticController;
import com.sap.jvm.profiling.controller.model.sync.BlockingEventStatisticController;
import com.sap.jvm.profiling.controller.model.sync.BlockingMonitorStatisticController;
import com.sap.jvm.profiling.controller.model.sync.BlockingReentrantLockStatisticController;
import com.sap.jvm.profiling.controller.model.sync.CallingSynchronizationController;
import com.sap.jvm.profiling.presentation.typed.TypedColumnBasedModel;
import com.sap.jvm.profiling.resource.ProgressReporter;
import com.sap.jvm.profiling.resource.ResourceName;
import com.sap.jvm.profiling.snapshot.filter.MethodFilter;

import java.io.IOException;

/**
 * Default implementation of {@link CallingSynchronizationController}.
 */
public abstract class AbstractCallingController<T extends ResourceController, M extends TypedColumnBasedModel> extends
		AbstractTypedController<M> implements CallingSynchronizationController<T> {

	/**
	 * There are no fields to set up here, so construction only hands the resource name and
	 * progress reporter to AbstractTypedController, and any IOException from there reaches the
	 * caller.
	 */
	protected AbstractCallingController(final ResourceName name, final ProgressReporter reporter) throws IOException {
		super(name, reporter);
	}

	/**
	 * Returns a new instance of a connected {@link ResourceController} that adds inliners described by the given filters.
	 *
	 * @param filters
	 *            Filters that describe the inliners to be added.
	 * @return The controller for the new resource.
	 * @throws IOException
	 *             If an IO error occurs.
	 */
	public T addFilterInliner(final MethodFilter[] filters) throws IOException {
		// The new controller is derived only from whatever resource this controller currently
		// names. The cast to T is unchecked under erasure, so a result of another controller type
		// is not caught here but only where the caller uses it as T.
		return (T) CallingUtils.addFilterInliner(getResourceName(), filters);
	}

	/**
	 * The as... methods differ only in the CallingUtils factory they call. Each passes just the
	 * current resource name, so none of them takes this controller's selection into account.
	 */
	public BlockedCallingMethodStatisticController asBlockedCallingMethodStatistic() throws IOException {
		return CallingUtils.asBlockedCallingMethodStatistic(getResourceName());
	}

	public BlockedCallingMethodStatisticByClassController asBlockedCallingMethodStatisticByClass() throws IOException {
		return CallingUtils.asBlockedCallingMethodStatisticByClass(getResourceName());
	}

	public BlockedCallingMethodStatisticByClassLoaderController asBlockedCallingMethodStatisticByClassLoader() throws IOException {
		return CallingUtils.asBlockedCallingMethodStatisticByClassLoader(getResourceName());
	}

	public BlockedCallingMethodStatisticByPackageController asBlockedCallingMethodStatisticByPackage() throws IOException {
		return CallingUtils.asBlockedCallingMethodStatisticByPackage(getResourceName());
	}

	public BlockedCallingMethodStatisticByPackageTreeController asBlockedCallingMethodStatisticByPackageTree() throws IOException {
		return CallingUtils.asBlockedCallingMethodStatisticByPackageTree(getResourceName());
	}

	/**
	 * The selection is taken through the calling-side name. The reporter given to this call is
	 * forwarded, not the one given at construction, and the third argument is passed as null.
	 */
	public void createSnapshot(final IncludeType type, final ProgressReporter reporter) throws IOException {
		CallingUtils.createSnapshot(getResourceName(), getSelectedCallingName(type), null, reporter);
	}

	/**
	 * Returns a new instance of a connected {@link ResourceController} that filters by the given method filters.
	 *
	 * @param filters
	 *            The method filters.
	 * @return The controller for the new resource.
	 * @throws IOException
	 *             If an IO error occurs.
	 */
	public T filterByMethod(final MethodFilter[] filters) throws IOException {
		// As in addFilterInliner, the filter array is forwarded as given and the result is cast to
		// T without a check.
		return (T) CallingUtils.filterByMethod(getResourceName(), filters);
	}

	/**
	 * The argument order differs from the as... methods: the selection name comes first and the
	 * current resource name second. Views on the called side use getSelectedCalledName, and views
	 * on the calling side use getSelectedCallingName, each with the given IncludeType.
	 */
	public BlockedCalledMethodStatisticController getSelectedBlockedCalledMethodStatistic(final IncludeType type)
			throws IOException {
		return CallingUtils.getBlockedCalledMethodStatistic(getSelectedCalledName(type), getResourceName());
	}

	public BlockedCalledMethodTreeController getSelectedBlockedCalledMethodTree(final IncludeType type) throws IOException {
		return CallingUtils.getBlockedCalledMethodTree(getSelectedCalledName(type), getResourceName());
	}

	/**
	 * On the calling side the selection comes from getSelectedCallingName(type). The same
	 * IncludeType therefore goes through a different name builder here than in
	 * getSelectedBlockedCalledMethodStatistic.
	 */
	public BlockedCallingMethodStatisticController getSelectedBlockedCallingMethodStatistic(final IncludeType type)
			throws IOException {
		return CallingUtils.getBlockedCallingMethodStatistic(getSelectedCallingName(type), getResourceName());
	}

	public BlockedCallingMethodTreeController getSelectedBlockedCallingMethodTree(final IncludeType type) throws IOException {
		return CallingUtils.getBlockedCallingMethodTree(getSelectedCallingName(type), getResourceName());
	}

	/**
	 * These are the blocking counterparts of the four blocked getters above, built the same way
	 * through the blocking factories of CallingUtils.
	 */
	public BlockingCalledMethodStatisticController getSelectedBlockingCalledMethodStatistic(final IncludeType type)
			throws IOException {
		return CallingUtils.getBlockingCalledMethodStatistic(getSelectedCalledName(type), getResourceName());
	}

	public BlockingCalledMethodTreeController getSelectedBlockingCalledMethodTree(final IncludeType type) throws IOException {
		return CallingUtils.getBlockingCalledMethodTree(getSelectedCalledName(type), getResourceName());
	}

	public BlockingCallingMethodStatisticController getSelectedBlockingCallingMethodStatistic(final IncludeType type)
			throws IOException {
		return CallingUtils.getBlockingCallingMethodStatistic(getSelectedCallingName(type), getResourceName());
	}

	public BlockingCallingMethodTreeController getSelectedBlockingCallingMethodTree(final IncludeType type) throws IOException {
		return CallingUtils.getBlockingCallingMethodTree(getSelectedCallingName(type), getResourceName());
	}

	/**
	 * Returns a controller presenting the current resource as a blocking calling method statistic.
	 *
	 * @return The controller for the new resource.
	 * @throws IOException
	 *             If an IO error occurs.
	 */
	public BlockingCallingMethodStatisticController asBlockingCallingMethodStatistic() throws IOException {
		return CallingUtils.asBlockingCallingMethodStatistic(getResourceName());
	}

	/**
	 * These are the blocking counterparts of the blocked grouping views. Like those, they pass
	 * only the resource name and ignore the selection.
	 */
	public BlockingCallingMethodStatisticByClassController asBlockingCallingMethodStatisticByClass() throws IOException {
		return CallingUtils.asBlockingCallingMethodStatisticByClass(getResourceName());
	}

	public BlockingCallingMethodStatisticByClassLoaderController asBlockingCallingMethodStatisticByClassLoader()
			throws IOException {
		return CallingUtils.asBlockingCallingMethodStatisticByClassLoader(getResourceName());
	}

	public BlockingCallingMethodStatisticByPackageController asBlockingCallingMethodStatisticByPackage() throws IOException {
		return CallingUtils.asBlockingCallingMethodStatisticByPackage(getResourceName());
	}

	public BlockingCallingMethodStatisticByPackageTreeController asBlockingCallingMethodStatisticByPackageTree()
			throws IOException {
		return CallingUtils.asBlockingCallingMethodStatisticByPackageTree(getResourceName());
	}

	/**
	 * The annotation slot goes last, after both names. It is not range-checked here, so the values
	 * that work are whatever CallingUtils and the session accept.
	 */
	public BlockedCallingThreadAnnotationStatisticController getSelectedBlockedCallingThreadAnnotationStatistic(
			final int slot, final IncludeType type) throws IOException {
		return CallingUtils.getBlockedCallingThreadAnnotationStatistic(getSelectedCallingName(type), getResourceName(), slot);
	}

	public BlockedCallingThreadIdStatisticController getSelectedBlockedCallingThreadIdStatistic(final IncludeType type)
			throws IOException {
		return CallingUtils.getBlockedCallingThreadIdStatistic(getSelectedCallingName(type), getResourceName());
	}

	public BlockedCallingThreadNameStatisticController getSelectedBlockedCallingThreadNameStatistic(final IncludeType type)
			throws IOException {
		return CallingUtils.getBlockedCallingThreadNameStatistic(getSelectedCallingName(type), getResourceName());
	}

	/**
	 * This mirrors the blocked annotation getter above, with the same argument order of selection
	 * name, resource name and slot.
	 */
	public BlockingCallingThreadAnnotationStatisticController getSelectedBlockingCallingThreadAnnotationStatistic(final int slot,
			final IncludeType type) throws IOException {
		return CallingUtils.getBlockingCallingThreadAnnotationStatistic(getSelectedCallingName(type), getResourceName(), slot);
	}

	public BlockingCallingThreadIdStatisticController getSelectedBlockingCallingThreadIdStatistic(final IncludeType type)
			throws IOException {
		return CallingUtils.getBlockingCallingThreadIdStatistic(getSelectedCallingName(type), getResourceName());
	}

	public BlockingCallingThreadNameStatisticController getSelectedBlockingCallingThreadNameStatistic(final IncludeType type)
			throws IOException {
		return CallingUtils.getBlockingCallingThreadNameStatistic(getSelectedCallingName(type), getResourceName());
	}

	/**
	 * Returns a new instance of a connected {@link ResourceController} for the snapshot, with all inliners removed.
	 *
	 * @return The controller for the new resource.
	 * @throws IOException
	 *             If an IO error occurs.
	 */
	public T removeInlining() throws IOException {
		// This delegates to CallingUtils.removedInliners, whose name differs from this method's.
		// As with the filter methods, the result is cast to T unchecked.
		return (T) CallingUtils.removedInliners(getResourceName());
	}

	/**
	 * The thread id and thread name views come as blocked and blocking pairs, and all four use
	 * only the current resource name.
	 */
	public BlockedCallingThreadIdStatisticController asBlockedCallingThreadIdStatistic() throws IOException {
		return CallingUtils.asBlockedCallingThreadIdStatistic(getResourceName());
	}

	public BlockingCallingThreadIdStatisticController asBlockingCallingThreadIdStatistic() throws IOException {
		return CallingUtils.asBlockingCallingThreadIdStatistic(getResourceName());
	}

	public BlockedCallingThreadNameStatisticController asBlockedCallingThreadNameStatistic() throws IOException {
		return CallingUtils.asBlockedCallingThreadNameStatistic(getResourceName());
	}

	public BlockingCallingThreadNameStatisticController asBlockingCallingThreadNameStatistic() throws IOException {
		return CallingUtils.asBlockingCallingThreadNameStatistic(getResourceName());
	}

	/**
	 * The monitor, reentrant lock and event statistics take no IncludeType. Each of these six
	 * getters fixes IncludeType.TOTAL and builds its selection on the called side.
	 */
	public BlockedMonitorStatisticController getSelectedBlockedMonitorStatistic() throws IOException {
		return CallingUtils.getBlockedMonitorStatistic(getSelectedCalledName(IncludeType.TOTAL), getResourceName());
	}

	public BlockingMonitorStatisticController getSelectedBlockingMonitorStatistic() throws IOException {
		return CallingUtils.getBlockingMonitorStatistic(getSelectedCalledName(IncludeType.TOTAL), getResourceName());
	}

	public BlockedReentrantLockStatisticController getSelectedBlockedReentrantLockStatistic() throws IOException {
		return CallingUtils.getBlockedReentrantLockStatistic(getSelectedCalledName(IncludeType.TOTAL), getResourceName());
	}

	public BlockingReentrantLockStatisticController getSelectedBlockingReentrantLockStatistic() throws IOException {
		return CallingUtils.getBlockingReentrantLockStatistic(getSelectedCalledName(IncludeType.TOTAL), getResourceName());
	}

	public BlockedEventStatisticController getSelectedBlockedEventStatistic() throws IOException {
		return CallingUtils.getBlockedEventStatistic(getSelectedCalledName(IncludeType.TOTAL), getResourceName());
	}

	public BlockingEventStatisticController getSelectedBlockingEventStatistic() throws IOException {
		return CallingUtils.getBlockingEventStatistic(getSelectedCalledName(IncludeType.TOTAL), getResourceName());
	}

	/**
	 * This reads the session's capabilities through the resource name. It needs no selection and,
	 * unlike the other methods here, declares no IOException.
	 */
	public boolean hasHeartBeat() {
		return getResourceName().getSession().getCapabilities().hasHeartBeatTrace();
	}

}
