/*
 * Read-only counts of profiling resources: class loaders, classes, methods, stack traces, events
 * and snapshots.
 */
package com.sap.jvm.profiling.resource;

public interface ResourceStatistics {

	public int getNrOfClassLoaders();

	public int getNrOfClasses();

	public int getNrOfMethods();

	public int getNrOfStackTraces();

	public long getNrOfEvents();

	public int getNrOfSnapshots();

}
