/*
 * Implements ResourceStatistics with every count fixed at zero: each getter returns 0 and no state
 * is kept, so callers always see empty statistics.
 */
package com.sap.jvm.profiling.controller.impl.resource;

import com.sap.jvm.profiling.resource.ResourceStatistics;

public class ResourceStatisticsImpl implements ResourceStatistics {

	public int getNrOfClassLoaders() {
		return 0;
	}

	public int getNrOfClasses() {
		return 0;
	}

	public long getNrOfEvents() {
		return 0;
	}

	public int getNrOfMethods() {
		return 0;
	}

	public int getNrOfSnapshots() {
		return 0;
	}

	public int getNrOfStackTraces() {
		return 0;
	}

}
