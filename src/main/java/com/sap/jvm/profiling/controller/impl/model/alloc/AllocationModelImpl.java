/*
 * Keeps the running counters of an allocation trace and turns them into allocation snapshots.
 * Enable responses store the trace configuration; the method-parameter variants also store
 * parameter specs and start a fresh list of methods to trace. Allocation events and
 * method-parameter entry and exit events add both to lifetime totals and to counters kept since
 * the last snapshot. Snapshot markers and explicit snapshot requests create a snapshot only while
 * a configuration is held, and then restart the since-last-snapshot counters; resetCollectionState
 * clears everything, the configuration included.
 */
package com.sap.jvm.profiling.controller.impl.model.alloc;

import com.sap.jvm.profiling.controller.impl.ControllerImpl;
import com.sap.jvm.profiling.controller.impl.model.AbstractModelImpl;
import com.sap.jvm.profiling.controller.impl.trace.AllocationTraceImpl;
import com.sap.jvm.profiling.controller.impl.trace.ProfilingTraceImpl;
import com.sap.jvm.profiling.controller.model.alloc.AllocationModel;
import com.sap.jvm.profiling.controller.model.alloc.AllocationSnapshotController;
import com.sap.jvm.profiling.controller.trace.AllocationTraceSpec;
import com.sap.jvm.profiling.core.Bookmark;
import com.sap.jvm.profiling.core.ProfilingTraceType;
import com.sap.jvm.profiling.core.Response;
import com.sap.jvm.profiling.core.ThreadFilter;
import com.sap.jvm.profiling.core.event.SnapshotMarkerHandler;
import com.sap.jvm.profiling.core.response.SnapshotMarkerResponse;
import com.sap.jvm.profiling.i18n.I18n;
import com.sap.jvm.profiling.memory.command.AllocationTraceConfiguration;
import com.sap.jvm.profiling.memory.command.AllocationTraceType;
import com.sap.jvm.profiling.memory.event.AllocationEvent;
import com.sap.jvm.profiling.memory.event.AllocationEventHandler;
import com.sap.jvm.profiling.memory.response.DisableAllocationMptTraceResponse;
import com.sap.jvm.profiling.memory.response.DisableAllocationTraceResponse;
import com.sap.jvm.profiling.memory.response.EnableAdaptiveAllocationMptTraceResponse;
import com.sap.jvm.profiling.memory.response.EnableAdaptiveAllocationTraceResponse;
import com.sap.jvm.profiling.memory.response.EnableAllocationMptTraceResponse;
import com.sap.jvm.profiling.memory.response.EnableAllocationTraceResponse;
import com.sap.jvm.profiling.method.event.MethodParameterApplyErrorEvent;
import com.sap.jvm.profiling.method.event.MethodParameterEntryEvent;
import com.sap.jvm.profiling.method.event.MethodParameterEventHandler;
import com.sap.jvm.profiling.method.event.MethodParameterExitEvent;
import com.sap.jvm.profiling.method.event.MethodParameterMethodToTraceEvent;
import com.sap.jvm.profiling.method.event.MethodParameterNearMissEvent;
import com.sap.jvm.profiling.method.event.MethodToTraceHandler;
import com.sap.jvm.profiling.method.parameters.Parameter;
import com.sap.jvm.profiling.method.response.DisableMethodParameterTraceResponse;
import com.sap.jvm.profiling.method.response.EnableMethodParameterTraceResponse;
import com.sap.jvm.profiling.method.response.MethodParameterSpec;
import com.sap.jvm.profiling.resource.ProgressReporter;
import com.sap.jvm.profiling.resource.ResourceManager;
import com.sap.jvm.profiling.resource.ResourceName;
import com.sap.jvm.profiling.snapshot.Snapshot;
import com.sap.jvm.profiling.snapshot.SnapshotEndTag;
import com.sap.jvm.profiling.snapshot.SnapshotFactory;
import com.sap.jvm.profiling.snapshot.alloc.AllocationSnapshot;
import com.sap.jvm.profiling.snapshot.alloc.Elements.AllocationSnapshotElement;
import com.sap.jvm.profiling.snapshot.elements.GenericSnapshotElement;
import com.sap.jvm.tracing.Trace;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public final class AllocationModelImpl extends AbstractModelImpl<AllocationSnapshot> 
  implements AllocationEventHandler, AllocationModel, MethodParameterEventHandler, SnapshotMarkerHandler, MethodToTraceHandler {
    
  /**
   * Returned by getDefaultSnapshotName for snapshots created without an explicit name.
   */
  public static final String DEFAULT_SNAPSHOT_NAME = I18n._s("Allocation Snapshot");
  
  /**
   * Totals since collection started; cleared only by resetCollectionState, and used for non-delta
   * snapshots.
   */
  private long nrOfAllocations;
  private long nrOfAllocatedBytes;
  private long nrOfInvocations;
  private List<MethodParameterSpec> specs;
  private List<MethodParameterMethodToTraceEvent> methodsToTrace;
  /**
   * Counters since the last snapshot; resetStateAfterSnapshotCreation zeroes them, and delta
   * snapshots report them.
   */
  private long nrOfAllocationsSinceLastSnapshotCreation;
  private long nrOfAllocatedBytesSinceLastSnapshotCreation;
  private long nrOfInvocationsSinceLastSnapshotCreation;
  /**
   * Entry events not yet matched by an exit event; it can go negative if exits arrive without
   * entries.
   */
  private long nrOfExitEventsPending;
  /**
   * Value of nrOfExitEventsPending when the last snapshot was taken; it is added to the delta
   * invocation count so calls still open at that snapshot are counted again in the next delta.
   */
  private long nrOfExitEventsPendingInLastSnapshot;
  /**
   * Non-null means tracing is active; snapshot requests and markers are ignored while it is null.
   */
  private AllocationTraceConfiguration allocTraceConfig;
  
  public AllocationModelImpl(ControllerImpl controller) {
    super(ProfilingTraceType.ALLOCATION_TRACE, controller);
  }
  
  @Override
  public long getNrOfAllocations() {
    return nrOfAllocations;
  }

  @Override
  public long getNrOfAllocatedBytes() {
    return nrOfAllocatedBytes;
  }

  @Override
  public AllocationTraceConfiguration getConfig() {  
    return allocTraceConfig;
  }

  /**
   * The configuration is stored only on success, so a failed enable leaves the model inactive.
   */
  public void handle(EnableAllocationTraceResponse response) {
    handleEnableResponse(response);    
    if (response.isSuccess()) {
      allocTraceConfig = response.getConfiguration();
    }
  }  
  
  public void handle(EnableAdaptiveAllocationTraceResponse response) {
    handleEnableResponse(response);    
    if (response.isSuccess()) {
      allocTraceConfig = response.getConfiguration();
    }
  }  
  
  public void handle(DisableAllocationTraceResponse response) {
    handleDisableResponse(response);
  }

  /**
   * Besides the configuration, the method-parameter variant stores the parameter specs and
   * replaces methodsToTrace with an empty list, which enables collection in
   * handle(MethodParameterMethodToTraceEvent).
   */
  public void handle(EnableAllocationMptTraceResponse response) {
    handleEnableResponse(response);    
    if (response.isSuccess()) {
      allocTraceConfig = response.getConfiguration();
      specs = response.getParameterSpecs();
      methodsToTrace = new ArrayList<MethodParameterMethodToTraceEvent>();
    }
  }
    
  public void handle(EnableAdaptiveAllocationMptTraceResponse response) {
    handleEnableResponse(response);    
    if (response.isSuccess()) {
      allocTraceConfig = response.getConfiguration();
      specs = response.getParameterSpecs();
      methodsToTrace = new ArrayList<MethodParameterMethodToTraceEvent>();
    }
  }

  public void handle(DisableAllocationMptTraceResponse response) {
    handleDisableResponse(response);
  }
  
  /**
   * An event can stand for several allocations of the same size: size 24 with count 3 adds 3
   * allocations and 72 bytes to both the totals and the delta counters. The new totals are copied
   * into the trace object, which createTrace always builds as an AllocationTraceImpl.
   */
  public void handle(AllocationEvent event) {
    nrOfAllocations += event.getNrOfAllocations();
    nrOfAllocatedBytes += event.getSize() * event.getNrOfAllocations();
    ((AllocationTraceImpl) trace).setNrOfAllocatedBytes(nrOfAllocatedBytes);    
    ((AllocationTraceImpl) trace).setNrOfAllocations(nrOfAllocations);
    nrOfAllocationsSinceLastSnapshotCreation += event.getNrOfAllocations();
    nrOfAllocatedBytesSinceLastSnapshotCreation += event.getSize() * event.getNrOfAllocations();
  }
  
  /**
   * Returns true only when tracing is active and the marker targets all traces or the allocation
   * trace; then a non-stopping snapshot is created with the marker's name, delta flag and
   * timestamp, and the delta counters restart.
   */
  public boolean handle(SnapshotMarkerResponse event) {
    boolean consumed = false;
    
    if (allocTraceConfig != null) {
      ProfilingTraceType type = event.getTraceType();
      if (type == ProfilingTraceType.ALL_TRACES || type == ProfilingTraceType.ALLOCATION_TRACE) {
        createSnapshotInternal(event.getName(), event.isDelta(), event.getCreationTimeStamp(), false);
        consumed = true;
        resetStateAfterSnapshotCreation();
      }
    }
    return consumed;
  }
  
  public void handle(EnableMethodParameterTraceResponse response) {
    // nothing to do here
  }
    
  public void handle(DisableMethodParameterTraceResponse response) {
    // nothing to do here
  }
  
  /**
   * Each entry counts as one invocation and opens one pending exit.
   */
  public void handle(MethodParameterEntryEvent event) {
    nrOfInvocations++;
    nrOfInvocationsSinceLastSnapshotCreation++;
    nrOfExitEventsPending++;
  }
  
  /**
   * Only the pending count changes; invocation counters stay as they are.
   */
  public void handle(MethodParameterExitEvent event) {
    nrOfExitEventsPending--;
  }
  
  /**
   * Events are dropped unless a method-parameter enable response has created the list.
   */
  public void handle(MethodParameterMethodToTraceEvent event) {
    if (methodsToTrace != null)
      methodsToTrace.add(event);
  }
  
  public void handle(MethodParameterApplyErrorEvent event) {}
  public void handle(MethodParameterNearMissEvent event) {}
  
  /**
   * With this returning false, getReturnValuesForEntryEvent is not meant to be reached, which its
   * assert enforces.
   */
  public boolean providesReturnValuesInEntryEvents() {return false;}
  public ArrayList<Parameter> getReturnValuesForEntryEvent(MethodParameterEntryEvent event) {assert false; return null;}

  @Override
  public AllocationSnapshotController getSnapshotController(AllocationSnapshot snapshot) {
    // The snapshot's resource name plus a CreateAllocationSnapshotController element is the name
    // AllocationSnapshotControllerResourceHandler accepts, so the manager resolves it into an
    // AllocationSnapshotControllerImpl.
    ResourceName name = snapshot.asResourceName().addElement(new Elements.CreateAllocationSnapshotController());
    ResourceManager manager = name.getResourceManager();
    AllocationSnapshotController result = null;
    ProgressReporter reporter = new ProgressReporter();
    try {
      result = (AllocationSnapshotController) manager.get(name, reporter);
    } catch (IOException e) {
      Trace.error(e);
    }
    
    reporter.finish();
    return result;
  }
  
  /**
   * Synchronized so snapshot creation and its counter resets happen as one step. With stop set,
   * the configuration is dropped afterwards, so later requests and markers do nothing until the
   * next successful enable.
   */
  @Override
  public synchronized void createSnapshotInternal(boolean delta, long endCollectionTimeStamp, boolean stop) {
    // tracing is stopped or disabled  
    if (allocTraceConfig == null) {
      return;
    }
    
    super.createSnapshotInternal(delta, endCollectionTimeStamp, stop);
    
    if (stop) {
      allocTraceConfig = null;
    }
    
    resetStateAfterSnapshotCreation();
  }

  @Override
  protected String getDefaultSnapshotName() {
    return DEFAULT_SNAPSHOT_NAME;
  }
  
  /**
   * Takes the configuration from whichever of the four enable response types arrived; any other
   * type fails the assert.
   */
  @Override
  protected ProfilingTraceImpl createTrace(Response response) {
    AllocationTraceSpec spec;
    
    AllocationTraceConfiguration config = null;
    
    if (response instanceof EnableAllocationTraceResponse) {
      config = ((EnableAllocationTraceResponse) response).getConfiguration();        
    }
    else
    if (response instanceof EnableAdaptiveAllocationTraceResponse) {
      config = ((EnableAdaptiveAllocationTraceResponse) response).getConfiguration();        
    }    
    else 
    if (response instanceof EnableAllocationMptTraceResponse) {
      config = ((EnableAllocationMptTraceResponse) response).getConfiguration();        
    }
    else 
    if (response instanceof EnableAdaptiveAllocationMptTraceResponse) {
      config = ((EnableAdaptiveAllocationMptTraceResponse) response).getConfiguration();        
    }   
    else {
      assert(false);
    }

    spec = createSpecification(config);    

    // The returned AllocationTraceImpl is the object handle(AllocationEvent) casts and updates.
    return new AllocationTraceImpl("Allocation Trace", spec, controller.getProfilingSession());  
  }

  @Override
  protected Snapshot createSnapshot(int snapshotId, String name, Bookmark startBookmark, Bookmark endBookmark, long startTimestamp, long endTimestamp, boolean isVirtual, boolean isDelta, Snapshot parentSnapshot) {
    // The factory is fetched once from the profiling session and reused for later snapshots.
    if (snapshotFactory == null) {
      snapshotFactory = SnapshotFactory.get(controller.getProfilingSession());
    }
    
    AllocationSnapshotElement snapshotElement = new AllocationSnapshotElement(snapshotId);
    // The snapshot's resource name is its AllocationSnapshotElement followed by a SnapshotEndTag.
    ResourceName resourceName = controller.getProfilingSession().getResourceManager().createResourceName(snapshotElement);
    resourceName = resourceName.addElement(new SnapshotEndTag());
    // Delta snapshots get the since-last-snapshot counts, others the totals. Example: 10 entries
    // in total, 4 since the last snapshot, and 3 exits still pending when it was taken give an
    // invocation count of 4 + 3 = 7 for a delta snapshot and 10 for a full one.
    return snapshotFactory.createAllocationSnapshot(
        snapshotId,
        resourceName,
        name, 
        startBookmark,
        endBookmark,
        allocTraceConfig,
        isDelta ? nrOfAllocationsSinceLastSnapshotCreation : nrOfAllocations,
        isDelta ? nrOfAllocatedBytesSinceLastSnapshotCreation : nrOfAllocatedBytes, 
        isDelta ? nrOfInvocationsSinceLastSnapshotCreation + nrOfExitEventsPendingInLastSnapshot : nrOfInvocations,
        specs,
        methodsToTrace, 
        startTimestamp,
        endTimestamp,
        isVirtual,
        (AllocationSnapshot) parentSnapshot
    );
  }
  
  /**
   * Full reset: all counters, timestamps, method-parameter state and the configuration, which also
   * makes the model inactive.
   */
  @Override
  protected void resetCollectionState() {    
    nrOfAllocations = 0L;
    nrOfAllocatedBytes = 0L;
    nrOfAllocatedBytesSinceLastSnapshotCreation = 0L;
    nrOfAllocationsSinceLastSnapshotCreation = 0L;
    nrOfInvocations = 0L;
    nrOfInvocationsSinceLastSnapshotCreation = 0L;
    nrOfExitEventsPending = 0L;
    nrOfExitEventsPendingInLastSnapshot = 0L;
    startTimeStamp = 0L;
    // -1 marks that no snapshot has ended yet.
    lastSnapshotEndTimeStamp = -1L;
    methodsToTrace = null;
    specs = null;
    allocTraceConfig = null;
  }
  
  /**
   * Only delta counters restart; lifetime totals and the pending exit count carry on, and the
   * pending count is saved for the next delta.
   */
  private void resetStateAfterSnapshotCreation() {
    nrOfAllocationsSinceLastSnapshotCreation = 0L;
    nrOfAllocatedBytesSinceLastSnapshotCreation = 0L;
    nrOfInvocationsSinceLastSnapshotCreation = 0L;
    nrOfExitEventsPendingInLastSnapshot = nrOfExitEventsPending;
  }
  
  /**
   * Maps the configuration onto a trace spec. Adaptive and object ids both depend on the single
   * trace type, so at most one of them is set.
   */
  private AllocationTraceSpec createSpecification(AllocationTraceConfiguration config) {
    AllocationTraceSpec spec = new AllocationTraceSpec();
    spec.setIsAdaptive(config.getType() == AllocationTraceType.ADAPTIVE);
    spec.setIncludeLineNrs(config.isIncludingLineNrs());
    spec.setIncludeIds(config.getType() == AllocationTraceType.WITH_OBJECT_IDS);
    
    ThreadFilter threadFilter = config.getAllocatedObjectThreadFilter();
    spec.setThreadFilter(threadFilter);
    
    spec.setClassFilter(config.getAllocatedObjectClassFilter());
    
    return spec;
  }

  @Override
  protected GenericSnapshotElement createSnapshotElement(int id) {
    return new AllocationSnapshotElement(id);
  }

  /**
   * Builds a snapshot from an existing resource name through the factory, without any counters
   * from this model.
   */
  @Override
  protected Snapshot createSnapshot(SnapshotFactory factory, int id, ResourceName resourceName, String name, Snapshot parent, boolean isVirtual, ProgressReporter reporter) throws IOException {
    return factory.createAllocationSnapshot(id, resourceName, name, (AllocationSnapshot) parent, isVirtual, reporter);
  }
}
