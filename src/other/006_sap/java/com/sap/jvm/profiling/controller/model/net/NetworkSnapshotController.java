/*
 * Entry point from one NetworkSnapshot into its views. Each getter yields a called-side statistic,
 * tree or time-series controller, and further views are reached from it through
 * CalledNetworkController navigation. All getters may throw IOException.
 */
package com.sap.jvm.profiling.controller.model.net;

import com.sap.jvm.profiling.controller.model.SnapshotController;
import com.sap.jvm.profiling.snapshot.filter.MethodFilter;
import com.sap.jvm.profiling.snapshot.net.NetworkSnapshot;

import java.io.IOException;

public interface NetworkSnapshotController extends
		SnapshotController<NetworkSnapshot> {

	ServiceStatisticController getServiceStatisticController()
			throws IOException;

	HostStatisticController getHostStatisticController() throws IOException;

	SocketStatisticController getSocketStatisticController() throws IOException;

	OpenSocketStatisticController getOpenSocketStatisticController()
			throws IOException;

	CalledMethodStatisticController getCalledMethodStatisticController()
			throws IOException;

	CalledMethodTreeController getCalledMethodTreeController() throws IOException;

	ThreadIdStatisticController getThreadIdStatisticController() throws IOException;

	ThreadNameStatisticController getThreadNameStatisticController() throws IOException;

	/**
	 * The int dimension is passed in unchanged, and the returned controller exposes getSlot,
	 * getKey and getDescription.
	 */
	ThreadAnnotationStatisticController getThreadAnnotationStatisticController(int dimension) throws IOException;

	/**
	 * Takes an array of MethodFilter, like the getSelectedCalledFilter methods on
	 * CalledNetworkController, but no IncludeType.
	 */
	CalledFilterStatisticController getCalledFilterStatisticController(
			MethodFilter[] filter) throws IOException;

	CalledFilterTreeController getCalledFilterTreeController(
			MethodFilter[] filter) throws IOException;

	TimeSeriesController getTimeSeriesController() throws IOException;
}
