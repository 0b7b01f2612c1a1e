/*
 * Declares what a called-side network view can do. An implementation, parameterised with its own
 * type T, can produce other called, calling, thread, socket, tree and time-series views, narrow
 * itself with method filters or inliners, and write a snapshot. The filter and inliner operations
 * return T, so a view keeps its own kind and calls can be chained. Derived views that take an
 * IncludeType are selected by that value, while the rest take no argument. Every operation may
 * fail with an IOException.
 */
package com.sap.jvm.profiling.controller.model.net;

import com.sap.jvm.profiling.controller.ResourceController;
import com.sap.jvm.profiling.controller.model.IncludeType;
import com.sap.jvm.profiling.resource.ProgressReporter;
import com.sap.jvm.profiling.snapshot.filter.MethodFilter;

import java.io.IOException;

/**
 * T is bounded by ResourceController. In each implementing interface shown, T is that interface
 * itself; for example, HostStatisticController extends
 * CalledNetworkController<HostStatisticController>.
 */
public interface CalledNetworkController<T extends ResourceController> extends
		NetworkController<T> {

	ServiceStatisticController getSelectedServiceStatistic() throws IOException;

	/**
	 * The plain service, host and socket getters take no argument, while the called service and
	 * host getters need an IncludeType.
	 */
	CalledServiceStatisticController getSelectedCalledServiceStatistic(
			IncludeType includeType) throws IOException;

	HostStatisticController getSelectedHostStatistic() throws IOException;

	CalledHostStatisticController getSelectedCalledHostStatistic(
			IncludeType includeType) throws IOException;

	SocketStatisticController getSelectedSocketStatistic() throws IOException;

	OpenSocketStatisticController getSelectedOpenSocketStatistic()
			throws IOException;

	SocketLatencyStatisticController getSelectedSocketLatencyStatistic()
			throws IOException;

	CalledSocketStatisticController getSelectedCalledSocketStatistic()
			throws IOException;

	CalledOpenSocketStatisticController getSelectedCalledOpenSocketStatistic()
			throws IOException;

	CalledDetailedSocketStatisticController getSelectedCalledDetailedSocketStatistic()
			throws IOException;

	/**
	 * The as methods take no argument and turn the receiver into a differently typed view, with
	 * each return type stated exactly.
	 */
	CalledMethodStatisticController asCalledMethodStatistic()
			throws IOException;

	CalledMethodStatisticByClassController asCalledMethodStatisticByClass()
			throws IOException;

	CalledMethodStatisticByClassLoaderController asCalledMethodStatisticByClassLoader()
			throws IOException;

	CalledMethodStatisticByPackageController asCalledMethodStatisticByPackage()
			throws IOException;

	CalledMethodStatisticByPackageTreeController asCalledMethodStatisticByPackageTree()
			throws IOException;

	ThreadIdStatisticController asThreadIdStatistic() throws IOException;

	ThreadNameStatisticController asThreadNameStatistic() throws IOException;

	/**
	 * filterByMethod, addFilterInliner and both removal methods return T, not void, so the result
	 * is the same kind of view as the receiver.
	 */
	T filterByMethod(MethodFilter[] filters) throws IOException;

	T addFilterInliner(MethodFilter[] filters) throws IOException;

	T removeInlining() throws IOException;

	T addJdkNetworkInliner() throws IOException;

	T removeJdkNetworkInlining() throws IOException;

	ThreadIdStatisticController getSelectedThreadIdStatistic(
			IncludeType includeType) throws IOException;

	ThreadNameStatisticController getSelectedThreadNameStatistic(
			IncludeType includeType) throws IOException;

	/**
	 * Takes an int dimension alongside the IncludeType. The controller it returns exposes getSlot,
	 * getKey and getDescription.
	 */
	ThreadAnnotationStatisticController getSelectedThreadAnnotationStatistic(
			int dimension, IncludeType includeType) throws IOException;

	CalledThreadIdStatisticController getSelectedCalledThreadIdStatistic(
			IncludeType includeType) throws IOException;

	CalledThreadNameStatisticController getSelectedCalledThreadNameStatistic(
			IncludeType includeType) throws IOException;

	CalledThreadAnnotationStatisticController getSelectedCalledThreadAnnotationStatistic(
			int dimension, IncludeType includeType) throws IOException;

	CalledThreadIdStatisticController asCalledThreadIdStatistic()
			throws IOException;

	CalledThreadNameStatisticController asCalledThreadNameStatistic()
			throws IOException;

	/**
	 * CallingNetworkController declares this method with the same signature, so a type that
	 * implements both interfaces needs only one body for it.
	 */
	CalledMethodTreeController getSelectedCalledMethodTree(
			IncludeType includeType) throws IOException;

	CalledFilterStatisticController getSelectedCalledFilterStatistic(
			MethodFilter[] filters, IncludeType includeType) throws IOException;

	CalledFilterTreeController getSelectedCalledFilterTree(
			MethodFilter[] filters, IncludeType includeType) throws IOException;

	CalledMethodStatisticController getSelectedCalledMethodStatistic(
			IncludeType includeType) throws IOException;

	CallingMethodTreeController getSelectedCallingMethodTree(
			IncludeType includeType) throws IOException;

	CallingMethodStatisticController getSelectedCallingMethodStatistic(
			IncludeType includeType) throws IOException;

	/**
	 * Returns nothing, so its outcome shows only through effects or an IOException. The
	 * ProgressReporter is passed in together with the IncludeType.
	 */
	void createSnapshot(IncludeType includeType, ProgressReporter reporter)
			throws IOException;

	DetailedSocketStatisticController getSelectedDetailedSocketStatistic()
			throws IOException;

	TimeSeriesController getSelectedTimeSeriesController(
			IncludeType includeType) throws IOException;

	CalledTimeSeriesController getSelectedCalledTimeSeriesController(
			IncludeType includeType) throws IOException;
}
