/*
 * Declares the controller for a NetworkSnapshot: a SnapshotController over TypedModel that hands
 * out the individual table, tree and time-series controllers for that snapshot. Each of its twelve
 * getters is declared to throw IOException, so any caller must be ready for a failed fetch even
 * when asking only for a plain table.
 */
package com.sap.jvm.profiling.controller.model.net;

import com.sap.jvm.profiling.controller.model.SnapshotController;
import com.sap.jvm.profiling.presentation.typed.TypedModel;
import com.sap.jvm.profiling.snapshot.filter.MethodFilter;
import com.sap.jvm.profiling.snapshot.net.NetworkSnapshot;

import java.io.IOException;

public interface NetworkSnapshotController extends
		SnapshotController<NetworkSnapshot, TypedModel> {

	public ServiceStatisticController getServiceStatisticController() throws IOException;

	public HostStatisticController getHostStatisticController() throws IOException;

	public SocketStatisticController getSocketStatisticController() throws IOException;

	public OpenSocketStatisticController getOpenSocketStatisticController() throws IOException;

	public CalledMethodStatisticController getCalledMethodStatisticController() throws IOException;

	public CalledMethodTreeController getCalledMethodTreeController() throws IOException;

	public ThreadIdStatisticController getThreadIdStatisticController() throws IOException;

	public ThreadNameStatisticController getThreadNameStatisticController() throws IOException;

	/**
	 * Takes an int slot as its only input; the returned controller exposes a slot of its own
	 * through getSlot.
	 */
	public ThreadAnnotationStatisticController getThreadAnnotationStatisticController(final int slot) throws IOException;

	/**
	 * Takes an array of MethodFilter, which it shares with getCalledFilterTreeController; one
	 * yields a table controller and the other a tree controller.
	 */
	public CalledFilterStatisticController getCalledFilterStatisticController(final MethodFilter[] filters) throws IOException;

	public CalledFilterTreeController getCalledFilterTreeController(final MethodFilter[] filters) throws IOException;

	public TimeSeriesController getTimeSeriesController() throws IOException;

}
