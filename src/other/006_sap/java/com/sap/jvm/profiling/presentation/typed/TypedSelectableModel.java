/*
 * Exposes a model's current selection as typed values: classes, arrays, class loaders, methods,
 * packages, threads, filter entries, file, socket and network objects, parameters, monitors,
 * locks, synchronization events, and GC and latency ids. Every query except onlyArraysSelected
 * returns an array. Plain identifiers such as thread, file, socket, invocation and GC ids come as
 * long arrays rather than objects.
 */
package com.sap.jvm.profiling.presentation.typed;

import com.sap.jvm.profiling.core.type.ArrayClassObject;
import com.sap.jvm.profiling.core.type.ClassLoaderObject;
import com.sap.jvm.profiling.core.type.ClassObject;
import com.sap.jvm.profiling.core.type.MethodLocation;
import com.sap.jvm.profiling.core.type.MethodObject;
import com.sap.jvm.profiling.core.type.MonitorObject;
import com.sap.jvm.profiling.core.type.PackageName;
import com.sap.jvm.profiling.core.type.UTF8String;
import com.sap.jvm.profiling.method.parameters.Parameter;
import com.sap.jvm.profiling.snapshot.filter.MethodFilter;
import com.sap.jvm.profiling.snapshot.filter.ProfilingFilterStoreEntry;
import com.sap.jvm.profiling.snapshot.framecombiner.CombinedEntity;
import com.sap.jvm.profiling.snapshot.framecombiner.FilterEntity;
import com.sap.jvm.profiling.snapshot.net.NetworkConnection;
import com.sap.jvm.profiling.snapshot.net.NetworkHost;
import com.sap.jvm.profiling.snapshot.net.NetworkService;
import com.sap.jvm.profiling.snapshot.resource.SynchronizationEventId;
import com.sap.jvm.profiling.snapshot.sync.ReentrantLockObject;
import com.sap.jvm.profiling.snapshot.tbs.elements.RunningType;
import com.sap.jvm.util.pair.IntPair;

public interface TypedSelectableModel {
    public ClassObject[] getSelectedClasses();
    
    public ArrayClassObject[] getSelectedArrays();
    
    public int[] getSelectedArrayLengths();
    
    public boolean onlyArraysSelected();
    
    public ProfilingFilterStoreEntry[] getSelectedFilterEntries();
    
    public FilterEntity[] getSelectedFilterEntities();
    
    public CombinedEntity[] getSelectedEntities();
    
    public ClassLoaderObject[] getSelectedClassLoaders();
    
    public MethodObject[] getSelectedMethods();

    public PackageName[] getSelectedPackages();
    
    /**
     * Threads can be selected both as long ids here and as UTF8String names through
     * getSelectedThreadNames.
     */
    public long[] getSelectedThreadIds();
    
    /**
     * Each element is itself an array of MethodLocation, so one selection can carry several
     * multi-frame paths.
     */
    public MethodLocation[][] getSelectedMethodPaths();
    
    /**
     * Follows the same nested shape as getSelectedMethodPaths, with FilterEntity elements in place
     * of method locations.
     */
    public FilterEntity[][] getSelectedFilterEntityPaths();
    
    public MethodFilter[] getSelectedMethodFilters();
    
    public RunningType[] getSelectedRunningTypes();

    public IntPair[] getSelectedIntPairs();

    public UTF8String[] getSelectedThreadNames();
    
    /**
     * Takes the same associateStreamId flag as getSelectedSocketIds, so file and socket id queries
     * accept the same option.
     */
    public long[] getSelectedFileIds(boolean associateStreamId);
    
    public long[] getSelectedSocketIds(boolean associateStreamId);
    
    public NetworkConnection[] getSelectedSocketConnections();
    
    public NetworkService[] getSelectedNetworkServices();
    
    public NetworkHost[] getSelectedNetworkHosts();
    
    public long[] getSelectedFileDescriptors();
    
    public UTF8String[] getSelectedFileNames();
    
    public String[] getSelectedParameterSpecs();
    
    /**
     * Parameters can be read either as String specs through getSelectedParameterSpecs or as
     * Parameter values here.
     */
    public Parameter[] getSelectedParameterValues();
    
    public long[] getSelectedMethodInvocationIds();
    
	public String[] getSelectedThreadAnnotations();

    public MonitorObject[] getSelectedMonitors();
    
    public ReentrantLockObject[] getSelectedReentrantLocks();
    
    public SynchronizationEventId[] getSelectedSynchronizationEvents();
    
    public long[] getSelectedNetworkLatencyIds();
    
    /**
     * GC ids, like network latency ids, are returned as plain long values.
     */
    public long[] getSelectedGcIds();
}
