/*
 * Supplies one shared implementation of the synchronization calling-view operations, for
 * controllers whose typed column model is M and whose derived views are of type T. Every method
 * forwards to a static CallingUtils call and always passes this controller's resource name from
 * getResourceName(), so each derived controller is built from the same underlying resource. The
 * as... methods convert the whole resource into another view. The getSelected... methods first
 * turn an IncludeType into a selection name through getSelectedCallingName or
 * getSelectedCalledName, then pass that name as the first argument. No fields are declared here,
 * so any state lives in the superclass.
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
 * T is the type returned by the filtering and inlining operations, so a chain of filterByMethod,
 * addFilterInliner and removeInlining keeps the concrete controller type. M is the column model
 * type handed on to AbstractTypedController.
 */
public abstract class AbstractCallingController<T extends ResourceController, M extends TypedColumnBasedModel> extends AbstractTypedController<M> implements CallingSynchronizationController<T> {

	/**
	 * Passes the resource name and progress reporter straight to the superclass; any IOException
	 * comes from that constructor, since nothing else runs here.
	 */
	protected AbstractCallingController(final ResourceName name, final ProgressReporter reporter) throws IOException {
		super(name, reporter);
	}

	/**
	 * Returns the controller that CallingUtils builds from this resource with the given filters
	 * added as inliners. The (T) cast is unchecked because T erases to ResourceController, so if
	 * the returned object is not a T, the ClassCastException appears where the caller uses the
	 * result, not here.
	 */
	public T addFilterInliner(MethodFilter[] filters) throws IOException {
		return (T) CallingUtils.addFilterInliner(getResourceName(), filters);
	}

	/**
	 * The asBlocked... methods take no selection and pass only the resource name, so the view
	 * covers the whole resource rather than a selected entry.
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
	 * Builds a snapshot of the entries selected for the given IncludeType, resolved on the calling
	 * side. The reporter used is the one passed to this method, not the one given to the
	 * constructor, and the third CallingUtils argument is always null from here.
	 */
	public void createSnapshot(final IncludeType type, final ProgressReporter reporter) throws IOException {
		CallingUtils.createSnapshot(getResourceName(), getSelectedCallingName(type), null, reporter);
	}

	/**
	 * Like addFilterInliner, returns a T through an unchecked cast, here taken from the
	 * method-filtered view of the resource.
	 */
	public T filterByMethod(final MethodFilter[] filters) throws IOException {
		return (T) CallingUtils.filterByMethod(getResourceName(), filters);
	}

	/**
	 * The Called getters resolve the selection with getSelectedCalledName, while the Calling
	 * getters use getSelectedCallingName. Every getSelected method in this class passes the
	 * selection name first and the resource name second, so keep that order when adding new ones.
	 */
	public BlockedCalledMethodStatisticController getSelectedBlockedCalledMethodStatistic(final IncludeType type) throws IOException {
		return CallingUtils.getBlockedCalledMethodStatistic(getSelectedCalledName(type), getResourceName());
	}

	public BlockedCalledMethodTreeController getSelectedBlockedCalledMethodTree(final IncludeType type) throws IOException {
		return CallingUtils.getBlockedCalledMethodTree(getSelectedCalledName(type), getResourceName());
	}

	/**
	 * Same pattern as the called statistic, but the IncludeType is resolved on the calling side.
	 * Swapping getSelectedCallingName for getSelectedCalledName here would change which entries
	 * the view is built from.
	 */
	public BlockedCallingMethodStatisticController getSelectedBlockedCallingMethodStatistic(final IncludeType type) throws IOException {
		return CallingUtils.getBlockedCallingMethodStatistic(getSelectedCallingName(type), getResourceName());
	}

	public BlockedCallingMethodTreeController getSelectedBlockedCallingMethodTree(final IncludeType type) throws IOException {
		return CallingUtils.getBlockedCallingMethodTree(getSelectedCallingName(type), getResourceName());
	}

	/**
	 * Blocking counterpart of the blocked called statistic: same selection rule, different
	 * CallingUtils factory.
	 */
	public BlockingCalledMethodStatisticController getSelectedBlockingCalledMethodStatistic(final IncludeType type) throws IOException {
		return CallingUtils.getBlockingCalledMethodStatistic(getSelectedCalledName(type), getResourceName());
	}

	public BlockingCalledMethodTreeController getSelectedBlockingCalledMethodTree(final IncludeType type) throws IOException {
		return CallingUtils.getBlockingCalledMethodTree(getSelectedCalledName(type), getResourceName());
	}

	public BlockingCallingMethodStatisticController getSelectedBlockingCallingMethodStatistic(final IncludeType type) throws IOException {
		return CallingUtils.getBlockingCallingMethodStatistic(getSelectedCallingName(type), getResourceName());
	}

	public BlockingCallingMethodTreeController getSelectedBlockingCallingMethodTree(final IncludeType type) throws IOException {
		return CallingUtils.getBlockingCallingMethodTree(getSelectedCallingName(type), getResourceName());
	}

	/**
	 * The whole-resource Blocking views mirror the Blocked as... methods one for one, including
	 * the ByClass, ByClassLoader, ByPackage and ByPackageTree groupings below.
	 */
	public BlockingCallingMethodStatisticController asBlockingCallingMethodStatistic() throws IOException {
		return CallingUtils.asBlockingCallingMethodStatistic(getResourceName());
	}

	public BlockingCallingMethodStatisticByClassController asBlockingCallingMethodStatisticByClass() throws IOException {
		return CallingUtils.asBlockingCallingMethodStatisticByClass(getResourceName());
	}

	public BlockingCallingMethodStatisticByClassLoaderController asBlockingCallingMethodStatisticByClassLoader() throws IOException {
		return CallingUtils.asBlockingCallingMethodStatisticByClassLoader(getResourceName());
	}

	public BlockingCallingMethodStatisticByPackageController asBlockingCallingMethodStatisticByPackage() throws IOException {
		return CallingUtils.asBlockingCallingMethodStatisticByPackage(getResourceName());
	}

	public BlockingCallingMethodStatisticByPackageTreeController asBlockingCallingMethodStatisticByPackageTree() throws IOException {
		return CallingUtils.asBlockingCallingMethodStatisticByPackageTree(getResourceName());
	}

	/**
	 * The slot is passed after the resource name as a third argument. It is not checked here, so
	 * any range rule for it is enforced, if at all, inside CallingUtils.
	 */
	public BlockedCallingThreadAnnotationStatisticController getSelectedBlockedCallingThreadAnnotationStatistic(final int slot, final IncludeType type) throws IOException {
		return CallingUtils.getBlockedCallingThreadAnnotationStatistic(getSelectedCallingName(type), getResourceName(), slot);
	}

	public BlockedCallingThreadIdStatisticController getSelectedBlockedCallingThreadIdStatistic(final IncludeType type) throws IOException {
		return CallingUtils.getBlockedCallingThreadIdStatistic(getSelectedCallingName(type), getResourceName());
	}

	public BlockedCallingThreadNameStatisticController getSelectedBlockedCallingThreadNameStatistic(final IncludeType type) throws IOException {
		return CallingUtils.getBlockedCallingThreadNameStatistic(getSelectedCallingName(type), getResourceName());
	}

	/**
	 * Blocking annotation statistic with the same argument order as the blocked one: calling-side
	 * selection, resource name, then slot.
	 */
	public BlockingCallingThreadAnnotationStatisticController getSelectedBlockingCallingThreadAnnotationStatistic(final int slot, final IncludeType type) throws IOException {
		return CallingUtils.getBlockingCallingThreadAnnotationStatistic(getSelectedCallingName(type), getResourceName(), slot);
	}

	public BlockingCallingThreadIdStatisticController getSelectedBlockingCallingThreadIdStatistic(final IncludeType type) throws IOException {
		return CallingUtils.getBlockingCallingThreadIdStatistic(getSelectedCallingName(type), getResourceName());
	}

	public BlockingCallingThreadNameStatisticController getSelectedBlockingCallingThreadNameStatistic(final IncludeType type) throws IOException {
		return CallingUtils.getBlockingCallingThreadNameStatistic(getSelectedCallingName(type), getResourceName());
	}

	/**
	 * Returns a T from CallingUtils.removedInliners through the same unchecked cast as the other
	 * T-returning methods.
	 */
	public T removeInlining() throws IOException {
		return (T) CallingUtils.removedInliners(getResourceName());
	}

	/**
	 * Whole-resource thread id and thread name views take no IncludeType, unlike the getSelected
	 * thread statistics above.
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
	 * The monitor, reentrant lock and event statistics take no IncludeType. Each always resolves
	 * the called-side selection with IncludeType.TOTAL, so callers cannot narrow them to another
	 * include type.
	 */
	public BlockedMonitorStatisticController getSelectedBlockedMonitorStatistic() throws IOException {
		return CallingUtils.getBlockedMonitorStatistic(getSelectedCalledName(IncludeType.TOTAL), getResourceName());
	}
	
	public BlockingMonitorStatisticController getSelectedBlockingMonitorStatistic() throws IOException {
		return CallingUtils.getBlockingMonitorStatistic(getSelectedCalledName(IncludeType.TOTAL), getResourceName());
	}
	
	/**
	 * Reentrant lock statistics share the monitor statistics' fixed TOTAL called-side selection;
	 * only the CallingUtils factory differs.
	 */
	public BlockedReentrantLockStatisticController getSelectedBlockedReentrantLockStatistic() throws IOException {
		return CallingUtils.getBlockedReentrantLockStatistic(getSelectedCalledName(IncludeType.TOTAL), getResourceName());
	}
	
	public BlockingReentrantLockStatisticController getSelectedBlockingReentrantLockStatistic() throws IOException {
		return CallingUtils.getBlockingReentrantLockStatistic(getSelectedCalledName(IncludeType.TOTAL), getResourceName());
	}

	/**
	 * Event statistics follow the same fixed TOTAL called-side selection as monitors and reentrant
	 * locks, so all six of these getters read the same selection.
	 */
	public BlockedEventStatisticController getSelectedBlockedEventStatistic() throws IOException {
		return CallingUtils.getBlockedEventStatistic(getSelectedCalledName(IncludeType.TOTAL), getResourceName());
	}
	
	public BlockingEventStatisticController getSelectedBlockingEventStatistic() throws IOException {
		return CallingUtils.getBlockingEventStatistic(getSelectedCalledName(IncludeType.TOTAL), getResourceName());
	}

}
