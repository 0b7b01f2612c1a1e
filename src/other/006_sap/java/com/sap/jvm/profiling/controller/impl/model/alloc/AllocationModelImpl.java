/*
 * Tracks an allocation trace for the profiling controller. Enable and disable responses start and
 * stop it, allocation and method-parameter events update running counters, and snapshot requests
 * turn those counters into AllocationSnapshot objects. Two sets of counters are kept: totals since
 * the trace began, and deltas since the last snapshot, which delta snapshots use. The stored trace
 * configuration acts as a gate, since snapshot markers and createSnapshotInternal do nothing while
 * it is null. A final snapshot or resetCollectionState clears it again. After each snapshot the
 * delta counters are zeroed and the pending-exit count is carried over.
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

public final class AllocationModelImpl
       extends AbstractModelImpl<AllocationSnapshot>
    implements AllocationEventHandler, AllocationModel, MethodParameterEventHandler, SnapshotMarkerHandler, MethodToTraceHandler {

  /**
   * Localized default name, returned by getDefaultSnapshotName.
   */
  public static final String DEFAULT_SNAPSHOT_NAME = I18n.___2("Allocation Snapshot");

  /**
   * sum of allocations since the beginning of the trace
   */
  private long nrOfAllocations;
  
  /**
   * sum of all allocation sizes since the beginning of the trace
   */
  private long nrOfAllocatedBytes;
  
  /**
   * sum of call invocations since the beginning of the trace
   */
  private long nrOfInvocations;
  
  /**
   * parameter specs sent with the EnableAllocationMptTraceResponse
   */
  private List <MethodParameterSpec> specs;
  
  /**
   * list of marked methods that were observed so far
   */
  private List<MethodParameterMethodToTraceEvent> methodsToTrace;
  
  /**
   * Sum of allocations since the last snapshot creation
   */
  private long nrOfAllocationsSinceLastSnapshotCreation;
  
  /**
   * sum of all allocation sizes since the last snapshot creation
   */
  private long nrOfAllocatedBytesSinceLastSnapshotCreation;
  
  /**
   * sum of call invocations since the last snapshot creation
   */
  private long nrOfInvocationsSinceLastSnapshotCreation;
  
  /**
   * All entry events without a matching exit event
   */
  private long nrOfExitEventsPending;
  
  /**
   * All entry events without a matching exit event at the time stamp of the 
   * last snapshot creation
   */
  private long nrOfExitEventsPendingInLastSnapshot;
  
  /**
   * saved trace configuration sent with the EnableAllocationTraceResponse
   */
  private AllocationTraceConfiguration allocTraceConfig;
  
  /**
   * Registers the model for ALLOCATION_TRACE with the owning controller. Counters start at zero
   * and the configuration at null until an enable response succeeds.
   */
  public AllocationModelImpl(ControllerImpl controller) {
	  super(ProfilingTraceType.ALLOCATION_TRACE, controller);
  }
    
  public long getNrOfAllocations () {
      return this.nrOfAllocations;
    }
  
    public long getNrOfAllocatedBytes () {
      return this.nrOfAllocatedBytes;
    }
    
    /**
     * Returns null before a successful enable response, after a final snapshot and after
     * resetCollectionState.
     */
    public AllocationTraceConfiguration getConfig() {
      return this.allocTraceConfig;
    }

    @Override
    public void handle(EnableAllocationTraceResponse r) {
      // The base handler runs before the configuration is saved, whatever the outcome. On failure
      // the stored configuration is left as it was.
      handleEnableResponse(r);
    	if (r.isSuccess()) {
          this.allocTraceConfig = r.getConfiguration();
        }
    }

    @Override
    public void handle(EnableAdaptiveAllocationTraceResponse r) {
      handleEnableResponse(r);
    	if (r.isSuccess()) {
          this.allocTraceConfig = r.getConfiguration();
        }
    }

    @Override
    public void handle(DisableAllocationTraceResponse r) {
	  handleDisableResponse(r);
    }

    public void handle(EnableAllocationMptTraceResponse r) {
    	this.handleEnableResponse(r);
    	if (r.isSuccess()) {
          this.allocTraceConfig = r.getConfiguration();
          // The MPT variants also keep the parameter specs and start a new, empty methodsToTrace
          // list. This turns on collection of method-to-trace events and drops marked methods from
          // any earlier run.
          this.specs = r.getParameterSpecs();
          this.methodsToTrace = new ArrayList<MethodParameterMethodToTraceEvent>();    		
    	}
    }

    @Override
    public void handle(EnableAdaptiveAllocationMptTraceResponse r) {
    	this.handleEnableResponse(r);
        if (r.isSuccess()) {
          this.allocTraceConfig = r.getConfiguration();
          this.specs = r.getParameterSpecs();
          this.methodsToTrace = new ArrayList<MethodParameterMethodToTraceEvent>();      
        }
    }

    @Override
    public void handle(DisableAllocationMptTraceResponse r) {
      handleDisableResponse(r);
    }

	@Override
    public void handle(AllocationEvent e) {
	  // One event may stand for several allocations of one size, so bytes grow by size times
	  // count. For example, size 24 with 3 allocations adds 3 to the allocation total and 72 to
	  // the byte total. The new totals are then pushed to the AllocationTraceImpl so the trace
	  // object mirrors them.
	  this.nrOfAllocations += e.getNrOfAllocations();
      this.nrOfAllocatedBytes += ((e.getSize()) * e.getNrOfAllocations());
      ((AllocationTraceImpl)this.trace).setNrOfAllocatedBytes(this.nrOfAllocatedBytes);
      ((AllocationTraceImpl)this.trace).setNrOfAllocations(this.nrOfAllocations);
      // The same amounts go into the delta counters, which resetStateAfterSnapshotCreation zeroes
      // after each snapshot.
      this.nrOfAllocationsSinceLastSnapshotCreation += e.getNrOfAllocations();
      this.nrOfAllocatedBytesSinceLastSnapshotCreation += ((e.getSize()) * e.getNrOfAllocations());
	}
	
	@Override
    public boolean handle(SnapshotMarkerResponse r) {
	  // Returns true only when this model made a snapshot for the marker. That requires a stored
	  // configuration and a marker aimed at all traces or at the allocation trace.
	  boolean consumed = false;
	  if (this.allocTraceConfig != null) {
	    ProfilingTraceType traceType = r.getTraceType();
		if (traceType == ProfilingTraceType.ALL_TRACES ||
			traceType == ProfilingTraceType.ALLOCATION_TRACE) {
		    // Uses the marker's name, delta flag and creation time stamp and never marks the
		    // snapshot final, so the configuration stays in place. The delta counters are reset
		    // right after.
		    createSnapshotInternal(r.getName(), r.isDelta(), r.getCreationTimeStamp(), false);
		    consumed = true;
		    //reset
		    this.resetStateAfterSnapshotCreation();
		  }
		}
	  return consumed;
	}

	/**
	 * Plain method-parameter enable and disable responses are ignored; this model reacts only to
	 * the allocation MPT responses above.
	 */
	@Override
    public void handle(EnableMethodParameterTraceResponse r) {
    }

	@Override
    public void handle(DisableMethodParameterTraceResponse r) {
    }

	@Override
    public void handle(MethodParameterEntryEvent mpee) {
      // Each entry counts as one invocation in both the total and the delta, and opens a pending
      // exit that the matching exit event closes.
      ++this.nrOfInvocations;
      ++this.nrOfInvocationsSinceLastSnapshotCreation;
      ++this.nrOfExitEventsPending;
    }

	@Override
    public void handle(MethodParameterExitEvent mpe) {
      // Only the pending count changes, because the invocation was already counted at entry.
      --this.nrOfExitEventsPending;
    }

	@Override
    public void handle(MethodParameterMethodToTraceEvent mpmtte) {
      // Events are kept only after an MPT enable response has created the list; before that they
      // are dropped.
      if (this.methodsToTrace != null) {
        this.methodsToTrace.add(mpmtte);
      }
    }
	
	@Override
    public void handle(MethodParameterApplyErrorEvent event) {
	}

	@Override
    public void handle(MethodParameterNearMissEvent event) {
	}

	@Override
    public boolean providesReturnValuesInEntryEvents() {
      // Since entry events are declared to carry no return values, getReturnValuesForEntryEvent
      // below asserts and returns null.
      return false;
    }

	@Override
    public ArrayList<Parameter> getReturnValuesForEntryEvent(MethodParameterEntryEvent mpe) {
      assert false;
      return null;
    }
	
	public AllocationSnapshotController getSnapshotController(AllocationSnapshot s) {
	  // Appends a CreateAllocationSnapshotController element to the snapshot's resource name and
	  // lets that name's ResourceManager resolve the controller.
	  ResourceName resource = s.asResourceName().addElement(new Elements.CreateAllocationSnapshotController());
	  ResourceManager manager = resource.getResourceManager();
	  AllocationSnapshotController controller = null;
	  ProgressReporter reporter = new ProgressReporter();
	  try {
        @SuppressWarnings ("unchecked")
        AllocationSnapshotController c = (AllocationSnapshotController)manager.get(resource,reporter);
        controller = c;
      } catch (IOException ioe) {
        // An IOException is logged and the method goes on to return null, so callers must be ready
        // for a null controller.
        Trace.error("Unexpected exception", ioe);
      }
	  // The reporter is finished on both the success path and the IOException path.
	  reporter.finish();
      return controller;
	}
	
	
	@Override
	public synchronized void createSnapshotInternal(boolean isDelta, long endCollectionTimeStamp, boolean finalSnapshot) {
	   // Without a stored configuration no allocation trace is active, and nothing is created or
	   // reset.
	   if (this.allocTraceConfig == null) {
	        return;
	      }
	    super.createSnapshotInternal(isDelta, endCollectionTimeStamp, finalSnapshot);
	    // A final snapshot clears the configuration, so later snapshot markers and calls here are
	    // ignored until a new enable response arrives.
	    if (finalSnapshot) {
	      	this.allocTraceConfig = null;  
	    }
	    resetStateAfterSnapshotCreation();
	}
	@Override
	protected String getDefaultSnapshotName() {
		return DEFAULT_SNAPSHOT_NAME;
	}

	@Override
	protected ProfilingTraceImpl createTrace(Response r) {
		// Takes the configuration from whichever of the four allocation enable responses arrived;
		// no other response type is expected here.
		AllocationTraceConfiguration c = null;
	    if (r instanceof EnableAllocationTraceResponse) {
	      c = ((EnableAllocationTraceResponse)r).getConfiguration();
	    }
	    else if (r instanceof EnableAdaptiveAllocationTraceResponse) {
	      c = ((EnableAdaptiveAllocationTraceResponse)r).getConfiguration();
	    }
	    else if (r instanceof EnableAllocationMptTraceResponse) {
	      c = ((EnableAllocationMptTraceResponse)r).getConfiguration();
	    }
	    else if (r instanceof EnableAdaptiveAllocationMptTraceResponse) {
	      c = ((EnableAdaptiveAllocationMptTraceResponse)r).getConfiguration();
	    }
	    else {
	      assert false;
	    }
	    AllocationTraceSpec spec = createSpecification(c);
	    return new AllocationTraceImpl ("Allocation Trace", spec, controller.getProfilingSession());
	}

	@Override
	protected Snapshot createSnapshot(
		int snapshotId, 
		String name, 
		Bookmark startBookmark,
		Bookmark endBookmark,
		long startTimeStamp,
		long endTimeStamp, 
		boolean isVirtual,
		boolean isDelta,
		Snapshot parentSnapshot) {
		// The factory is fetched on first use for this session and then reused.
		if (this.snapshotFactory == null) {
	        this.snapshotFactory = SnapshotFactory.get(controller.getProfilingSession());
	      }
	      
	      AllocationSnapshotElement element = 
	        new AllocationSnapshotElement(snapshotId);
	      // The resource name is the allocation snapshot element for this id, followed by a
	      // SnapshotEndTag.
	      ResourceName resourceName = 
	        this.controller.getProfilingSession().getResourceManager().createResourceName(element);
	      resourceName = resourceName.addElement(new SnapshotEndTag());
	    
	      // For a delta snapshot the invocation count adds the exits still pending at the last
	      // snapshot. For example, 5 entries and 3 exits before the last snapshot leave 2 pending,
	      // and 4 entries after it give 4 + 2 = 6 invocations.
	      AllocationSnapshot result = 
	        this.snapshotFactory.createAllocationSnapshot(snapshotId,
	                                                      resourceName, 
	                                                      name, 
	                                                      startBookmark,
	                                                      endBookmark,
	                                                      this.allocTraceConfig,
	                                                      isDelta ? this.nrOfAllocationsSinceLastSnapshotCreation : this.nrOfAllocations, 
	                                                      isDelta ? this.nrOfAllocatedBytesSinceLastSnapshotCreation : this.nrOfAllocatedBytes, 
	                                                      isDelta ? this.nrOfInvocationsSinceLastSnapshotCreation + this.nrOfExitEventsPendingInLastSnapshot : this.nrOfInvocations,
	                                                      this.specs,
	                                                      this.methodsToTrace,
	                                                      startTimeStamp, 
	                                                      endTimeStamp,
	                                                      isVirtual,
	                                                      (AllocationSnapshot)parentSnapshot);
	      return result;
	}

	@Override
	protected void resetCollectionState() {
		// Clears both counter sets, the inherited time stamps, the MPT specs and marked methods,
		// and the configuration. The model then ignores snapshot requests as it does before any
		// enable response.
		this.nrOfAllocations = 0;
	    this.nrOfAllocatedBytes = 0;
	    this.nrOfAllocatedBytesSinceLastSnapshotCreation = 0;
	    this.nrOfAllocationsSinceLastSnapshotCreation = 0;
	    this.nrOfInvocations = 0;
	    this.nrOfInvocationsSinceLastSnapshotCreation = 0;
	    this.nrOfExitEventsPending = 0;
	    this.nrOfExitEventsPendingInLastSnapshot = 0;
	    this.startTimeStamp = 0;
	    this.lastSnapshotEndTimeStamp = -1;
	    this.methodsToTrace = null;
	    this.specs = null;
	    
	    this.allocTraceConfig = null;
	}
	
	/**
	 * Zeroes the three delta counters and records how many entries still lack an exit, so the next
	 * delta snapshot counts those open calls again.
	 */
	private void resetStateAfterSnapshotCreation() {
		this.nrOfAllocationsSinceLastSnapshotCreation = 0;
	    this.nrOfAllocatedBytesSinceLastSnapshotCreation = 0;
	    this.nrOfInvocationsSinceLastSnapshotCreation = 0;
	    this.nrOfExitEventsPendingInLastSnapshot = this.nrOfExitEventsPending;
	}
	
	private AllocationTraceSpec createSpecification(AllocationTraceConfiguration c) {
		AllocationTraceSpec spec = new AllocationTraceSpec();
	    // A single configuration type drives both flags, so one configuration never sets both
	    // adaptive tracing and object ids.
	    spec.setIsAdaptive(c.getType() == AllocationTraceType.ADAPTIVE);
	    spec.setIncludeLineNrs(c.isIncludingLineNrs());
	    spec.setIncludeIds(c.getType() == AllocationTraceType.WITH_OBJECT_IDS);
		ThreadFilter threadFilter = c.getAllocatedObjectThreadFilter();
		spec.setThreadFilter(threadFilter);
		spec.setClassFilter(c.getAllocatedObjectClassFilter());	  
		return spec;
	}

	@Override
	protected GenericSnapshotElement createSnapshotElement(int id) {
		return new AllocationSnapshotElement(id);
	}

	@Override
	protected Snapshot createSnapshot(SnapshotFactory factory, int id,
			ResourceName resourceName, String name, Snapshot parent,
			boolean isVirtual, ProgressReporter pr) throws IOException {
		// Builds the snapshot through the factory variant that takes a parent and a progress
		// reporter, without the counters and configuration that the other createSnapshot overload
		// passes.
		return factory.createAllocationSnapshot(id, resourceName, name, (AllocationSnapshot)parent, isVirtual, pr);
	}
}
