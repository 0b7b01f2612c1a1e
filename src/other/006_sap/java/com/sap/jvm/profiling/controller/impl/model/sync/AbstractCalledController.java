/*
 * Builds the controllers for the blocked and blocking views of synchronization data, each one
 * derived from the resource this controller stands for. Every public method except hasHeartBeat
 * hands off to CalledUtils. Each passes getResourceName() and, for views based on a selection, the
 * name returned by getSelectedCalledName or getSelectedCallingName for the requested IncludeType.
 * The methods named as... pass only the resource name, so they cover the whole resource instead of
 * the current selection. The isCalled flag is fixed at construction and is checked through assert
 * statements. The Blocking thread-id and thread-name statistics and the plain time series assert
 * that it is false, while the Called thread, annotation and time-series views assert that it is
 * true.
 */
package com.sap.jvm.profiling.controller.impl.model.sync;

import com.sap.jvm.profiling.controller.ResourceController;
import com.sap.jvm.profiling.controller.impl.model.AbstractTypedController;
import com.sap.jvm.profiling.controller.model.IncludeType;
import com.sap.jvm.profiling.controller.model.sync.BlockedCalledFilterStatisticController;
import com.sap.jvm.profiling.controller.model.sync.BlockedCalledFilterTreeController;
import com.sap.jvm.profiling.controller.model.sync.BlockedCalledMethodStatisticByClassController;
import com.sap.jvm.profiling.controller.model.sync.BlockedCalledMethodStatisticByClassLoaderController;
import com.sap.jvm.profiling.controller.model.sync.BlockedCalledMethodStatisticByPackageController;
import com.sap.jvm.profiling.controller.model.sync.BlockedCalledMethodStatisticByPackageTreeController;
import com.sap.jvm.profiling.controller.model.sync.BlockedCalledMethodStatisticController;
import com.sap.jvm.profiling.controller.model.sync.BlockedCalledMethodTreeController;
import com.sap.jvm.profiling.controller.model.sync.BlockedCalledThreadAnnotationStatisticController;
import com.sap.jvm.profiling.controller.model.sync.BlockedCalledThreadIdStatisticController;
import com.sap.jvm.profiling.controller.model.sync.BlockedCalledThreadNameStatisticController;
import com.sap.jvm.profiling.controller.model.sync.BlockedCalledTimeSeriesController;
import com.sap.jvm.profiling.controller.model.sync.BlockedCallingMethodStatisticController;
import com.sap.jvm.profiling.controller.model.sync.BlockedCallingMethodTreeController;
import com.sap.jvm.profiling.controller.model.sync.BlockedEventStatisticController;
import com.sap.jvm.profiling.controller.model.sync.BlockedMonitorStatisticController;
import com.sap.jvm.profiling.controller.model.sync.BlockedReentrantLockStatisticController;
import com.sap.jvm.profiling.controller.model.sync.BlockedThreadAnnotationStatisticController;
import com.sap.jvm.profiling.controller.model.sync.BlockedThreadIdStatisticController;
import com.sap.jvm.profiling.controller.model.sync.BlockedThreadNameStatisticController;
import com.sap.jvm.profiling.controller.model.sync.BlockedTimeSeriesController;
import com.sap.jvm.profiling.controller.model.sync.BlockingCalledFilterStatisticController;
import com.sap.jvm.profiling.controller.model.sync.BlockingCalledFilterTreeController;
import com.sap.jvm.profiling.controller.model.sync.BlockingCalledMethodStatisticByClassController;
import com.sap.jvm.profiling.controller.model.sync.BlockingCalledMethodStatisticByClassLoaderController;
import com.sap.jvm.profiling.controller.model.sync.BlockingCalledMethodStatisticByPackageController;
import com.sap.jvm.profiling.controller.model.sync.BlockingCalledMethodStatisticByPackageTreeController;
import com.sap.jvm.profiling.controller.model.sync.BlockingCalledMethodStatisticController;
import com.sap.jvm.profiling.controller.model.sync.BlockingCalledMethodTreeController;
import com.sap.jvm.profiling.controller.model.sync.BlockingCalledThreadAnnotationStatisticController;
import com.sap.jvm.profiling.controller.model.sync.BlockingCalledThreadIdStatisticController;
import com.sap.jvm.profiling.controller.model.sync.BlockingCalledThreadNameStatisticController;
import com.sap.jvm.profiling.controller.model.sync.BlockingCalledTimeSeriesController;
import com.sap.jvm.profiling.controller.model.sync.BlockingCallingMethodStatisticController;
import com.sap.jvm.profiling.controller.model.sync.BlockingCallingMethodTreeController;
import com.sap.jvm.profiling.controller.model.sync.BlockingEventStatisticController;
import com.sap.jvm.profiling.controller.model.sync.BlockingMonitorStatisticController;
import com.sap.jvm.profiling.controller.model.sync.BlockingReentrantLockStatisticController;
import com.sap.jvm.profiling.controller.model.sync.BlockingThreadAnnotationStatisticController;
import com.sap.jvm.profiling.controller.model.sync.BlockingThreadIdStatisticController;
import com.sap.jvm.profiling.controller.model.sync.BlockingThreadNameStatisticController;
import com.sap.jvm.profiling.controller.model.sync.BlockingTimeSeriesController;
import com.sap.jvm.profiling.controller.model.sync.CalledSynchronizationController;
import com.sap.jvm.profiling.presentation.typed.TypedModel;
import com.sap.jvm.profiling.resource.ProgressReporter;
import com.sap.jvm.profiling.resource.ResourceName;
import com.sap.jvm.profiling.snapshot.filter.MethodFilter;

import java.io.IOException;

/**
 * T is the controller type returned by the filtering and inlining methods, and M is the typed
 * model handed to AbstractTypedController. The getSelectedCalledName and getSelectedCallingName
 * lookups used throughout are reached through the supertypes, so subclasses decide what the
 * current selection is.
 */
public abstract class AbstractCalledController<T extends ResourceController, M extends TypedModel>
		extends AbstractTypedController<M> implements CalledSynchronizationController<T> {

	/**
	 * Decides which family of thread and time-series views may be requested. It is checked only by
	 * assert statements, so when assertions are disabled, which is the JVM default, a call from
	 * the other family still runs.
	 */
	private final boolean isCalled;
	
	/**
	 * The flag is stored after the superclass constructor has run and cannot change later. If the
	 * superclass constructor throws an IOException, it propagates and no instance is created.
	 */
	protected AbstractCalledController(ResourceName name, ProgressReporter reporter, boolean isCalled) throws IOException {
		super(name, reporter);
		this.isCalled = isCalled;
	}
	
	/**
	 * The selection is resolved on the calling side here, through getSelectedCallingName, unlike
	 * the Called views further down, which use getSelectedCalledName. The IncludeType chooses
	 * which variant of the selection name is used.
	 */
	public BlockedCallingMethodTreeController getSelectedBlockedCallingMethodTree(IncludeType type) throws IOException {
		return CalledUtils.getBlockedCallingMethodTree(getSelectedCallingName(type), getResourceName());
	}
	
	/**
	 * Blocking counterpart of the calling-side tree above, built from the same calling-side
	 * selection name for the given type.
	 */
	public BlockingCallingMethodStatisticController getSelectedBlockingCallingMethodStatistic(IncludeType type) throws IOException {
		return CalledUtils.getBlockingCallingMethodStatistic(getSelectedCallingName(type), getResourceName());
	}
	
	public BlockingCallingMethodTreeController getSelectedBlockingCallingMethodTree(IncludeType type) throws IOException {
		return CalledUtils.getBlockingCallingMethodTree(getSelectedCallingName(type), getResourceName());
	}
	
	/**
	 * The include type is fixed to IncludeType.TOTAL, so the caller cannot choose it, and the
	 * assert requires a controller built with isCalled false.
	 */
	public BlockingThreadIdStatisticController getSelectedBlockingThreadIdStatistic() throws IOException {
		assert !isCalled;
		return CalledUtils.getBlockingThreadIdStatistic(getSelectedCalledName(IncludeType.TOTAL), getResourceName());
	}
	
	public BlockingThreadNameStatisticController getSelectedBlockingThreadNameStatistic() throws IOException {
		assert !isCalled;
		return CalledUtils.getBlockingThreadNameStatistic(getSelectedCalledName(IncludeType.TOTAL), getResourceName());
	}
	
	/**
	 * Uses the called-side selection name for the given type, and has no assert, so it is offered
	 * however isCalled was set.
	 */
	public BlockedCalledMethodStatisticController getSelectedBlockedCalledMethodStatistic(IncludeType type) throws IOException {
		return CalledUtils.getBlockedCalledMethodStatistic(getSelectedCalledName(type), getResourceName());
	}
	
	/**
	 * One of the four calling-side views; all of them take their selection from
	 * getSelectedCallingName rather than from the called side.
	 */
	public BlockedCallingMethodStatisticController getSelectedBlockedCallingMethodStatistic(IncludeType type) throws IOException {
		return CalledUtils.getBlockedCallingMethodStatistic(getSelectedCallingName(type), getResourceName());
	}

	/**
	 * Tree form of the called-method statistic just above, resolved from the same selection name,
	 * so both agree on what is selected for a given type.
	 */
	public BlockedCalledMethodTreeController getSelectedBlockedCalledMethodTree(IncludeType type) throws IOException {
		return CalledUtils.getBlockedCalledMethodTree(getSelectedCalledName(type), getResourceName());
	}
	
	/**
	 * Meaningful only on a controller built with isCalled true, as the assert states. The include
	 * type is chosen by the caller, not fixed to TOTAL.
	 */
	public BlockedCalledThreadIdStatisticController getSelectedBlockedCalledThreadIdStatistic(IncludeType type) throws IOException {
		assert isCalled;
		return CalledUtils.getBlockedCalledThreadIdStatistic(getSelectedCalledName(type), getResourceName());
	}

	public BlockedCalledThreadNameStatisticController getSelectedBlockedCalledThreadNameStatistic(IncludeType type) throws IOException {
		assert isCalled;
		return CalledUtils.getBlockedCalledThreadNameStatistic(getSelectedCalledName(type), getResourceName());
	}

	/**
	 * The filters array is passed on unchanged as the last argument, after the selection and
	 * resource names, so CalledUtils decides how null or empty arrays are handled.
	 */
	public BlockedCalledFilterStatisticController getSelectedBlockedCalledFilterStatistic(MethodFilter[] filters, IncludeType type) throws IOException {
		return CalledUtils.getBlockedCalledFilterStatistic(getSelectedCalledName(type), getResourceName(), filters);
	}

	/**
	 * Tree form of the filter statistic above, with the same argument order and no check on the
	 * filters here.
	 */
	public BlockedCalledFilterTreeController getSelectedBlockedCalledFilterTree(MethodFilter[] filters, IncludeType type) throws IOException {
		return CalledUtils.getBlockedCalledFilterTree(getSelectedCalledName(type), getResourceName(), filters);
	}
	
	/**
	 * slot selects which thread annotation to group by and is forwarded as the last argument
	 * without any range check here.
	 */
	public BlockedCalledThreadAnnotationStatisticController getSelectedBlockedCalledThreadAnnotationStatistic(int slot, IncludeType type) throws IOException {
		assert isCalled;
		return CalledUtils.getBlockedCalledThreadAnnotationStatistic(getSelectedCalledName(type), getResourceName(), slot);
	}

	/**
	 * Builds the view over the whole resource: no selection name is computed, so no IncludeType is
	 * involved.
	 */
	public BlockedCalledMethodStatisticController asBlockedCalledMethodStatistic() throws IOException{
		return CalledUtils.asBlockedCalledMethodStatistic(getResourceName());
	}

	public BlockedCalledMethodStatisticByClassController asBlockedCalledMethodStatisticByClass() throws IOException {
		return CalledUtils.asBlockedCalledMethodStatisticByClass(getResourceName());
	}

	public BlockedCalledMethodStatisticByClassLoaderController asBlockedCalledMethodStatisticByClassLoader() throws IOException {
		return CalledUtils.asBlockedCalledMethodStatisticByClassLoader(getResourceName());
	}

	public BlockedCalledMethodStatisticByPackageController asBlockedCalledMethodStatisticByPackage() throws IOException {
		return CalledUtils.asBlockedCalledMethodStatisticByPackage(getResourceName());
	}

	public BlockedCalledMethodStatisticByPackageTreeController asBlockedCalledMethodStatisticByPackageTree() throws IOException {
		return CalledUtils.asBlockedCalledMethodStatisticByPackageTree(getResourceName());
	}
	
	/**
	 * The monitor, reentrant-lock and event statistics that follow all fix IncludeType.TOTAL and
	 * carry no assert, so either kind of controller can produce them.
	 */
	public BlockedMonitorStatisticController getSelectedBlockedMonitorStatistic() throws IOException {
		return CalledUtils.getBlockedMonitorStatistic(getSelectedCalledName(IncludeType.TOTAL), getResourceName());
	}

	public BlockingMonitorStatisticController getSelectedBlockingMonitorStatistic() throws IOException {
		return CalledUtils.getBlockingMonitorStatistic(getSelectedCalledName(IncludeType.TOTAL), getResourceName());
	}

	public BlockedReentrantLockStatisticController getSelectedBlockedReentrantLockStatistic() throws IOException {
		return CalledUtils.getBlockedReentrantLockStatistic(getSelectedCalledName(IncludeType.TOTAL), getResourceName());
	}

	public BlockingReentrantLockStatisticController getSelectedBlockingReentrantLockStatistic() throws IOException {
		return CalledUtils.getBlockingReentrantLockStatistic(getSelectedCalledName(IncludeType.TOTAL), getResourceName());
	}

	public BlockedEventStatisticController getSelectedBlockedEventStatistic() throws IOException {
		return CalledUtils.getBlockedEventStatistic(getSelectedCalledName(IncludeType.TOTAL), getResourceName());
	}

	public BlockingEventStatisticController getSelectedBlockingEventStatistic() throws IOException {
		return CalledUtils.getBlockingEventStatistic(getSelectedCalledName(IncludeType.TOTAL), getResourceName());
	}

	/**
	 * The plain time series requires isCalled false, while the Called time series just below
	 * requires it true. The two pairs divide the time-series views between the two kinds of
	 * controller.
	 */
	public BlockedTimeSeriesController getSelectedBlockedTimeSeries() throws IOException {
		assert !isCalled;
		return CalledUtils.getBlockedTimeSeries(getSelectedCalledName(IncludeType.TOTAL), getResourceName());
	}

	/**
	 * Like every time-series getter here, it takes no IncludeType and uses the TOTAL selection.
	 */
	public BlockedCalledTimeSeriesController getSelectedBlockedCalledTimeSeries() throws IOException {
		assert isCalled;
		return CalledUtils.getBlockedCalledTimeSeries(getSelectedCalledName(IncludeType.TOTAL), getResourceName());
	}

	public BlockingTimeSeriesController getSelectedBlockingTimeSeries() throws IOException {
		assert !isCalled;
		return CalledUtils.getBlockingTimeSeries(getSelectedCalledName(IncludeType.TOTAL), getResourceName());
	}

	public BlockingCalledTimeSeriesController getSelectedBlockingCalledTimeSeries() throws IOException {
		assert isCalled;
		return CalledUtils.getBlockingCalledTimeSeries(getSelectedCalledName(IncludeType.TOTAL), getResourceName());
	}

	/**
	 * Reads a capability of the profiling session that owns this resource rather than anything in
	 * the resource itself. It builds no controller and does not call CalledUtils.
	 */
	public boolean hasHeartBeat() {
		return getResourceName().getSession().getCapabilities().hasHeartBeatTrace();
	}

	/**
	 * Carries no assert on isCalled and fixes IncludeType.TOTAL, so the caller has no choice of
	 * include type.
	 */
	public BlockedThreadIdStatisticController getSelectedBlockedThreadIdStatistic() throws IOException {
		return CalledUtils.getBlockedThreadIdStatistic(getSelectedCalledName(IncludeType.TOTAL), getResourceName());
	}

	public BlockedThreadNameStatisticController getSelectedBlockedThreadNameStatistic() throws IOException {
		return CalledUtils.getBlockedThreadNameStatistic(getSelectedCalledName(IncludeType.TOTAL), getResourceName());
	}

	
	/**
	 * slot is forwarded unchanged and the include type is fixed to TOTAL, unlike the Called
	 * annotation variants, which take the type as a parameter.
	 */
	public BlockedThreadAnnotationStatisticController getSelectedBlockedThreadAnnotationStatistic(int slot) throws IOException {
		return CalledUtils.getBlockedThreadAnnotationStatistic(getSelectedCalledName(IncludeType.TOTAL), getResourceName(), slot);
	}

	public BlockingThreadAnnotationStatisticController getSelectedBlockingThreadAnnotationStatistic(int slot) throws IOException {
		return CalledUtils.getBlockingThreadAnnotationStatistic(getSelectedCalledName(IncludeType.TOTAL), getResourceName(), slot);
	}

	/**
	 * Blocking counterpart of the Blocked called-method statistic, resolved from the same
	 * called-side selection name for the given type.
	 */
	public BlockingCalledMethodStatisticController getSelectedBlockingCalledMethodStatistic(IncludeType type) throws IOException {
	    return CalledUtils.getBlockingCalledMethodStatistic(getSelectedCalledName(type), getResourceName());
	}
	
    public BlockingCalledMethodTreeController getSelectedBlockingCalledMethodTree(IncludeType type) throws IOException {
        return CalledUtils.getBlockingCalledMethodTree(getSelectedCalledName(type), getResourceName());
    }
	
	/**
	 * Like the other as... methods, works on the whole resource and needs no selection.
	 */
	public BlockingCalledMethodStatisticController asBlockingCalledMethodStatistic() throws IOException {
	    return CalledUtils.asBlockingCalledMethodStatistic(getResourceName());
	}

    public BlockingCalledMethodStatisticByClassController asBlockingCalledMethodStatisticByClass() throws IOException {
        return CalledUtils.asBlockingCalledMethodStatisticByClass(getResourceName());
    }

    public BlockingCalledMethodStatisticByClassLoaderController asBlockingCalledMethodStatisticByClassLoader() throws IOException {
        return CalledUtils.asBlockingCalledMethodStatisticByClassLoader(getResourceName());
    }

    public BlockingCalledMethodStatisticByPackageController asBlockingCalledMethodStatisticByPackage() throws IOException {
        return CalledUtils.asBlockingCalledMethodStatisticByPackage(getResourceName());
    }
    
    public BlockingCalledMethodStatisticByPackageTreeController asBlockingCalledMethodStatisticByPackageTree() throws IOException {
        return CalledUtils.asBlockingCalledMethodStatisticByPackageTree(getResourceName());
    }
	 
	/**
	 * The filters go last in the argument list, after the selection and resource names, matching
	 * the Blocked filter views.
	 */
	public BlockingCalledFilterStatisticController getSelectedBlockingCalledFilterStatistic(MethodFilter[] filters, IncludeType type) throws IOException {
	    return CalledUtils.getBlockingCalledFilterStatistic(getSelectedCalledName(type), getResourceName(), filters);
	}
    
	public BlockingCalledFilterTreeController getSelectedBlockingCalledFilterTree(MethodFilter[] filters,IncludeType type) throws IOException {
	    return CalledUtils.getBlockingCalledFilterTree(getSelectedCalledName(type), getResourceName(), filters);
	}
	
	/**
	 * Requires isCalled true, and forwards slot and type without any checks.
	 */
	public BlockingCalledThreadAnnotationStatisticController getSelectedBlockingCalledThreadAnnotationStatistic(int slot,IncludeType type)
	        throws IOException { 
	    assert isCalled;
	    return CalledUtils.getBlockingCalledThreadAnnotationStatistic(getSelectedCalledName(type), getResourceName(), slot);
	}


	/**
	 * Requires isCalled true; Blocking counterpart of the Called thread-id statistic on the
	 * Blocked side.
	 */
	public BlockingCalledThreadIdStatisticController getSelectedBlockingCalledThreadIdStatistic(IncludeType type) throws IOException {
        assert isCalled;
        return CalledUtils.getBlockingCalledThreadIdStatistic(getSelectedCalledName(type), getResourceName());
    }

	public BlockingCalledThreadNameStatisticController getSelectedBlockingCalledThreadNameStatistic(IncludeType type) throws IOException {
        assert isCalled;
        return CalledUtils.getBlockingCalledThreadNameStatistic(getSelectedCalledName(type), getResourceName());
    }
	
	/**
	 * The result from CalledUtils is cast to T without a runtime check of T. If the returned
	 * controller does not match the subclass's T, the ClassCastException appears where the caller
	 * assigns it to a concrete type, not here.
	 */
	@SuppressWarnings("unchecked")
	public T filterByMethod(MethodFilter[] filters) throws IOException {
		return (T) CalledUtils.filterByMethod(getResourceName(), filters);
	}

	/**
	 * Uses the same unchecked cast as filterByMethod, but hands the filters to the inliner call
	 * instead of the filter call.
	 */
	@SuppressWarnings("unchecked")
	public T addFilterInliner(MethodFilter[] filters) throws IOException {
		return (T) CalledUtils.addFilterInliner(getResourceName(), filters);
	}

	/**
	 * Passes only the resource name, with no filters and no selection, and casts the result to T
	 * in the same unchecked way.
	 */
	@SuppressWarnings("unchecked")
	public T removeInlining() throws IOException {
		return (T) CalledUtils.removedInliners(getResourceName());
	}
	
	/**
	 * Writes nothing back into this controller. It passes the selection for the given type, null
	 * in the third position and the given reporter, so progress goes to that reporter rather than
	 * the one given at construction.
	 */
	public void createSnapshot(IncludeType type, ProgressReporter reporter) throws IOException {
		CalledUtils.createSnapshot(getResourceName(), getSelectedCalledName(type), null, reporter);
	}


	/**
	 * The as... thread-id and thread-name views below come in pairs: the plain ones assert
	 * isCalled false and the Called ones assert isCalled true.
	 */
	public BlockedThreadIdStatisticController asBlockedThreadIdStatistic() throws IOException {
		assert !isCalled;
		return CalledUtils.asBlockedThreadIdStatistic(getResourceName());
	}

	public BlockingThreadIdStatisticController asBlockingThreadIdStatistic() throws IOException {
		assert !isCalled;
		return CalledUtils.asBlockingThreadIdStatistic(getResourceName());
	}

	public BlockedCalledThreadIdStatisticController asBlockedCalledThreadIdStatistic() throws IOException {
		assert isCalled;
		return CalledUtils.asBlockedCalledThreadIdStatistic(getResourceName());
	}

	public BlockingCalledThreadIdStatisticController asBlockingCalledThreadIdStatistic() throws IOException {
		assert isCalled;
		return CalledUtils.asBlockingCalledThreadIdStatistic(getResourceName());
	}

	public BlockedThreadNameStatisticController asBlockedThreadNameStatistic() throws IOException {
		assert !isCalled;
		return CalledUtils.asBlockedThreadNameStatistic(getResourceName());
	}

	public BlockingThreadNameStatisticController asBlockingThreadNameStatistic() throws IOException {
		assert !isCalled;
		return CalledUtils.asBlockingThreadNameStatistic(getResourceName());
	}

	public BlockedCalledThreadNameStatisticController asBlockedCalledThreadNameStatistic() throws IOException {
		assert isCalled;
		return CalledUtils.asBlockedCalledThreadNameStatistic(getResourceName());
	}

	public BlockingCalledThreadNameStatisticController asBlockingCalledThreadNameStatistic() throws IOException {
		assert isCalled;
		return CalledUtils.asBlockingCalledThreadNameStatistic(getResourceName());
	}
}
