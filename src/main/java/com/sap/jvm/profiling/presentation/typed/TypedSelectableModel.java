/*
 * Declares the queries a typed view answers about its current selection, each returning the
 * selected items of one kind as an array. The kinds include classes, arrays, methods, packages,
 * threads, filter entries, files, sockets, network endpoints, monitors, locks and GC ids.
 * TypedTableModel and TypedTreeModel both extend it, so a caller can read a selection from a table
 * or from a tree through the same calls. The interface keeps no state and requires no order of
 * calls.
 */
package com.sap.jvm.profiling.presentation.typed;

import com.sap.jvm.profiling.core.type.ArrayClassObject;
import com.sap.jvm.profiling.core.type.ClassLoaderObject;
import com.sap.jvm.profiling.core.type.ClassObject;
import com.sap.jvm.profiling.core.type.MethodLocation;
import com.sap.jvm.profiling.core.type.MethodObject;
import com.sap.jvm.profiling.core.type.PackageName;
import com.sap.jvm.profiling.core.type.UTF8String;
import com.sap.jvm.profiling.method.parameters.Parameter;
import com.sap.jvm.profiling.presentation.typed.entries.NrOfMethods;
import com.sap.jvm.profiling.snapshot.filter.MethodFilter;
import com.sap.jvm.profiling.snapshot.filter.ProfilingFilterStoreEntry;
import com.sap.jvm.profiling.snapshot.framecombiner.CombinedEntity;
import com.sap.jvm.profiling.snapshot.framecombiner.FilterEntity;
import com.sap.jvm.profiling.snapshot.net.NetworkConnection;
import com.sap.jvm.profiling.snapshot.net.NetworkHost;
import com.sap.jvm.profiling.snapshot.net.NetworkService;
import com.sap.jvm.profiling.snapshot.resource.SynchronizationEventId;
import com.sap.jvm.profiling.core.type.MonitorObject;
import com.sap.jvm.profiling.snapshot.sync.ReentrantLockObject;
import com.sap.jvm.profiling.snapshot.tbs.elements.RunningType;
import com.sap.jvm.util.pair.IntPair;

public interface TypedSelectableModel {
	ClassObject[] getSelectedClasses();

	ArrayClassObject[] getSelectedArrays();

	/**
	 * Returns plain ints rather than ArrayClassObject values. The interface does not say whether
	 * these line up index by index with getSelectedArrays.
	 */
	int[] getSelectedArrayLengths();

	boolean onlyArraysSelected();

	ProfilingFilterStoreEntry[] getSelectedFilterEntries();

	FilterEntity[] getSelectedFilterEntities();

	CombinedEntity[] getSelectedEntities();

	ClassLoaderObject[] getSelectedClassLoaders();

	MethodObject[] getSelectedMethods();

	PackageName[] getSelectedPackages();

	long[] getSelectedThreadIds();

	NrOfMethods[] getSelectedNrOfMethods();

	/**
	 * Each inner array holds the method locations of one selection, so a selection is returned as
	 * a sequence of locations rather than as single nodes.
	 */
	MethodLocation[][] getSelectedMethodPaths();

	/**
	 * Same two-level shape as getSelectedMethodPaths, but built from filter entities.
	 */
	FilterEntity[][] getSelectedFilterEntityPaths();

	MethodFilter[] getSelectedMethodFilters();

	RunningType[] getSelectedRunningTypes();

	IntPair[] getSelectedIntPairs();

	UTF8String[] getSelectedThreadNames();

	/**
	 * Unlike most queries here, the file id and socket id queries take a removeSubentries flag.
	 * This lets one model return the same selection either with or without its sub-entries.
	 */
	long[] getSelectedFileIds(boolean removeSubentries);

	long[] getSelectedSocketIds(boolean removeSubentries);

	NetworkConnection[] getSelectedSocketConnections();

	NetworkService[] getSelectedNetworkServices();

	NetworkHost[] getSelectedNetworkHosts();

	long[] getSelectedFileDescriptors();

	UTF8String[] getSelectedFileNames();

	String[] getSelectedParameterSpecs();

	Parameter[] getSelectedParameterValues();

	long[] getSelectedMethodInvocationIds();

	String[] getSelectedThreadAnnotations();

	MonitorObject[] getSelectedMonitors();

	ReentrantLockObject[] getSelectedReentrantLocks();

	SynchronizationEventId[] getSelectedSynchronizationEvents();

	long[] getSelectedNetworkLatencyIds();

	long[] getSelectedGcIds();

}
