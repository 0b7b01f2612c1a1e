/*
 * Declares the calling-side counterpart of the network navigation contract. An implementation of
 * type T produces calling views by service, host, socket, thread and annotation, can switch to
 * called or calling method views, narrows itself with filters and inliners that return T, and
 * writes snapshots. Every operation may throw IOException.
 */
package com.sap.jvm.profiling.controller.model.net;

import com.sap.jvm.profiling.controller.ResourceController;
import com.sap.jvm.profiling.controller.model.IncludeType;
import com.sap.jvm.profiling.resource.ProgressReporter;
import com.sap.jvm.profiling.snapshot.filter.MethodFilter;

import java.io.IOException;

public interface CallingNetworkController<T extends ResourceController> extends
		NetworkController<T> {

	CallingServiceStatisticController getSelectedCallingServiceStatistic(IncludeType includeType) throws IOException;

	CallingHostStatisticController getSelectedCallingHostStatistic(IncludeType includeType) throws IOException;

	CallingSocketStatisticController getSelectedCallingSocketStatistic(IncludeType includeType) throws IOException;

	CallingOpenSocketStatisticController getSelectedCallingOpenSocketStatistic(IncludeType includeType) throws IOException;

	CallingDetailedSocketStatisticController getSelectedCallingDetailedSocketStatistic(IncludeType includeType) throws IOException;

	CallingThreadIdStatisticController getSelectedCallingThreadIdStatistic(IncludeType includeType) throws IOException;

	CallingThreadNameStatisticController getSelectedCallingThreadNameStatistic(IncludeType includeType) throws IOException;

	/**
	 * Takes an int dimension as well as the IncludeType. The resulting controller exposes getSlot,
	 * getKey and getDescription.
	 */
	CallingThreadAnnotationStatisticController getSelectedCallingThreadAnnotationStatistic(int dimension, IncludeType includeType) throws IOException;

	CalledMethodStatisticController getSelectedCalledMethodStatistic(IncludeType includeType) throws IOException;

	CalledMethodTreeController getSelectedCalledMethodTree(IncludeType includeType) throws IOException;

	CallingMethodStatisticController getSelectedCallingMethodStatistic(IncludeType includeType) throws IOException;

	CallingMethodTreeController getSelectedCallingMethodTree(IncludeType includeType) throws IOException;

	CallingMethodStatisticController asCallingMethodStatistic() throws IOException;

	/**
	 * asCallingMethodStatisticByClass, ByClassLoader, ByPackage, ByPackageTree and
	 * asThreadIdStatistic return only ResourceController, so callers must check or cast the
	 * result. asCallingMethodStatistic and asThreadNameStatistic return specific types.
	 */
	ResourceController asCallingMethodStatisticByClass() throws IOException;
	
	ResourceController asCallingMethodStatisticByClassLoader() throws IOException;
	
	ResourceController asCallingMethodStatisticByPackage() throws IOException;

	ResourceController asCallingMethodStatisticByPackageTree() throws IOException;
	
	ResourceController asThreadIdStatistic() throws IOException;

	CallingThreadNameStatisticController asThreadNameStatistic() throws IOException;
	
	T filterByMethod(MethodFilter[] filters) throws IOException;
	
	/**
	 * The parameter is named differently from the one in CalledNetworkController, but the
	 * signature matches, so one implementation can satisfy both interfaces.
	 */
	T addFilterInliner(MethodFilter[] methodFilters) throws IOException;

	T removeInlining() throws IOException;
	
	T addJdkNetworkInliner() throws IOException;
	
	T removeJdkNetworkInlining() throws IOException;

	void createSnapshot(IncludeType includeType, ProgressReporter reporter)
			throws IOException;
}
