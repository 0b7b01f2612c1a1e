/*
 * Entry point for synchronization snapshot views. It is a SnapshotController over
 * SynchronizationSnapshot with TypedModel, and each getter hands out a separate controller for one
 * view of that snapshot. Most views come in Blocked and Blocking pairs, and there are Waiting
 * views by thread id and by thread name. Every getter declares IOException, so obtaining any view
 * can fail and callers must handle that.
 */
package com.sap.jvm.profiling.controller.model.sync;

import com.sap.jvm.profiling.controller.model.SnapshotController;
import com.sap.jvm.profiling.presentation.typed.TypedModel;
import com.sap.jvm.profiling.snapshot.filter.MethodFilter;
import com.sap.jvm.profiling.snapshot.sync.SynchronizationSnapshot;

import java.io.IOException;

public interface SynchronizationSnapshotController extends
		SnapshotController<SynchronizationSnapshot, TypedModel> {

	BlockedThreadIdStatisticController getBlockedThreadIdStatisticController()
			throws IOException;

	BlockingThreadIdStatisticController getBlockingThreadIdStatisticController()
			throws IOException;

	BlockedThreadNameStatisticController getBlockedThreadNameStatisticController()
			throws IOException;

	BlockingThreadNameStatisticController getBlockingThreadNameStatisticController()
			throws IOException;

	WaitingThreadIdStatisticController getWaitingThreadIdStatisticController()
			throws IOException;

	WaitingThreadNameStatisticController getWaitingThreadNameStatisticController()
			throws IOException;

	/**
	 * Unlike the other getters, this one takes an int slot, so a separate view can be requested
	 * per slot; which slots are valid is decided by the implementation.
	 */
	BlockedThreadAnnotationStatisticController getBlockedThreadAnnotationStatisticController(
			int slot) throws IOException;

	BlockedCalledMethodStatisticController getBlockedCalledMethodStatisticController()
			throws IOException;

	BlockingCalledMethodStatisticController getBlockingCalledMethodStatisticController()
			throws IOException;

	BlockedCalledMethodTreeController getBlockedCalledMethodTreeController()
			throws IOException;

	BlockingCalledMethodTreeController getBlockingCalledMethodTreeController()
			throws IOException;

	BlockedCalledThreadIdStatisticController getBlockedCalledThreadIdStatisticController()
			throws IOException;

	BlockedCalledThreadNameStatisticController getBlockedCalledThreadNameStatisticController()
			throws IOException;

	/**
	 * Takes a MethodFilter array that shapes the returned statistic; the tree getter below takes
	 * the same kind of array, so one set of filters can back both views.
	 */
	BlockedCalledFilterStatisticController getBlockedCalledFilterStatisticController(
			MethodFilter[] filters) throws IOException;

	BlockedCalledFilterTreeController getBlockedCalledFilterTreeController(
			MethodFilter[] filters) throws IOException;

	BlockedMonitorStatisticController getBlockedMonitorStatisticController()
			throws IOException;

	BlockingMonitorStatisticController getBlockingMonitorStatisticController()
			throws IOException;

	BlockedReentrantLockStatisticController getBlockedReentrantLockStatisticController()
			throws IOException;

	BlockingReentrantLockStatisticController getBlockingReentrantLockStatisticController()
			throws IOException;
	
	/**
	 * Blocked and blocking time series are obtained through separate getters, like the statistic
	 * pairs above.
	 */
	BlockedTimeSeriesController getBlockedTimeSeriesController() throws IOException;
	
	BlockingTimeSeriesController getBlockingTimeSeriesController()
			throws IOException;


}
