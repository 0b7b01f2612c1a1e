/*
 * Tracks heap dump events for a profiling session and turns each finished dump into a snapshot.
 * HprofDumpStart is kept in lastStart, and write and addon events update the size figures on the
 * trace's properties. HprofDumpEnd combines lastStart with the end event into new properties and
 * creates the snapshot. When allocation tracing records object IDs, it also creates an allocation
 * snapshot attached to the dump. The properties field is shared state: the end or enable response
 * sets it, and createSnapshot later reads it.
 */
package com.sap.jvm.profiling.controller.impl.model.hprof;

import com.sap.jvm.profiling.controller.ResourceController;
import com.sap.jvm.profiling.controller.impl.ControllerImpl;
import com.sap.jvm.profiling.controller.impl.model.AbstractModelImpl;
import com.sap.jvm.profiling.controller.impl.trace.HprofDumpTraceImpl;
import com.sap.jvm.profiling.controller.impl.trace.ProfilingTraceImpl;
import com.sap.jvm.profiling.controller.model.alloc.AllocationModel;
import com.sap.jvm.profiling.controller.model.hprof.HprofDumpModel;
import com.sap.jvm.profiling.controller.model.hprof.HprofDumpSnapshotController;
import com.sap.jvm.profiling.core.Bookmark;
import com.sap.jvm.profiling.core.ProfilingTraceType;
import com.sap.jvm.profiling.core.Response;
import com.sap.jvm.profiling.core.event.SnapshotMarkerHandler;
import com.sap.jvm.profiling.core.response.SnapshotMarkerResponse;
import com.sap.jvm.profiling.i18n.I18n;
import com.sap.jvm.profiling.memory.command.AllocationTraceConfiguration;
import com.sap.jvm.profiling.memory.command.AllocationTraceType;
import com.sap.jvm.profiling.memory.event.HprofDumpEnd;
import com.sap.jvm.profiling.memory.event.HprofDumpEventHandler;
import com.sap.jvm.profiling.memory.event.HprofDumpSeek;
import com.sap.jvm.profiling.memory.event.HprofDumpStart;
import com.sap.jvm.profiling.memory.event.HprofDumpWrite;
import com.sap.jvm.profiling.memory.event.HprofDumpWriteAddon;
import com.sap.jvm.profiling.memory.response.HprofDumpResponse;
import com.sap.jvm.profiling.resource.ProgressReporter;
import com.sap.jvm.profiling.resource.ResourceManager;
import com.sap.jvm.profiling.resource.ResourceName;
import com.sap.jvm.profiling.snapshot.Snapshot;
import com.sap.jvm.profiling.snapshot.SnapshotEndTag;
import com.sap.jvm.profiling.snapshot.SnapshotFactory;
import com.sap.jvm.profiling.snapshot.elements.GenericSnapshotElement;
import com.sap.jvm.profiling.snapshot.hprof.Elements.HprofDumpSnapshotElement;
import com.sap.jvm.profiling.snapshot.hprof.HprofDumpProperties;
import com.sap.jvm.profiling.snapshot.hprof.HprofDumpSnapshot;
import com.sap.jvm.tracing.Trace;

import java.io.IOException;

public final class HprofDumpModelImpl extends AbstractModelImpl<HprofDumpSnapshot> implements
    HprofDumpEventHandler, HprofDumpModel, SnapshotMarkerHandler {
  
  /**
   * Localised once when the class loads; returned as the default name for snapshots of this model.
   */
  public static final String DEFAULT_SNAPSHOT_NAME = I18n._s("Heap Dump");
  
  /**
   * Replaced on each HprofDumpEnd, and on an enable response while a trace exists; createSnapshot
   * passes the current value to the factory.
   */
  private HprofDumpProperties properties;
  /**
   * Set by each HprofDumpStart and read at HprofDumpEnd, so a dump's end is always paired with the
   * most recent start.
   */
  private HprofDumpStart lastStart;

  public HprofDumpModelImpl(ControllerImpl controller) {
    super(ProfilingTraceType.HPROF_DUMP, controller);
  }
  
  /**
   * Appends the controller element to the snapshot's resource name and asks the resource manager
   * for it. HprofDumpSnapshotControllerResourceHandler serves such names by finding the snapshot
   * in this model's store. An IOException is traced and null is returned, so callers must check
   * for null. The reporter is finished whether or not the lookup succeeded.
   */
  public HprofDumpSnapshotController getSnapshotController(HprofDumpSnapshot snapshot) {
    ResourceName name = snapshot.asResourceName().addElement(new Elements.CreateHprofDumpSnapshotController());
    ResourceManager manager = name.getResourceManager();
    
    HprofDumpSnapshotController result = null;
    
    ProgressReporter reporter = new ProgressReporter();
    try {
      result = (HprofDumpSnapshotController) manager.get(name, reporter);
    } catch (IOException e) {
      Trace.error(e);
    }
    reporter.finish();
    return result;
  }

  @Override
  protected String getDefaultSnapshotName() {
    return DEFAULT_SNAPSHOT_NAME;
  }

  @Override
  protected ProfilingTraceImpl createTrace(Response response) {
    // Properties come from the enable response, and the force-GC request flag read from them is
    // also passed to the trace.
    HprofDumpProperties props = new HprofDumpProperties ((HprofDumpResponse) response);
    return new HprofDumpTraceImpl("Heap Dump", props, props.forceGcRequested(), controller.getProfilingSession());
  }

  @Override
  protected void resetCollectionState() {
  }

  @Override
  protected GenericSnapshotElement createSnapshotElement(int id) {
    return new HprofDumpSnapshotElement(id);
  }

  @Override
  protected Snapshot createSnapshot(int snapshotId, String name, Bookmark start, 
                                    Bookmark end,long startTime, long endTime, 
                                    boolean isInternal, boolean isDelta, Snapshot parent) {
    // The factory is created lazily on first use and then reused for later snapshots.
    if(snapshotFactory == null) {
      snapshotFactory = SnapshotFactory.get(controller.getProfilingSession());
    }

    HprofDumpSnapshotElement snapshotElement = new HprofDumpSnapshotElement(snapshotId);
    // The snapshot's resource name is the snapshot element followed by a SnapshotEndTag.
    ResourceName resourceName = controller.getProfilingSession().getResourceManager().createResourceName(snapshotElement);
    resourceName = resourceName.addElement(new SnapshotEndTag());
    return snapshotFactory.createHprofDumpSnapshot(snapshotId, resourceName, name, start, end, properties, startTime, endTime, isInternal);
  }

  @Override
  protected Snapshot createSnapshot(SnapshotFactory snapshotFactory, int snapshotId,
      ResourceName resourceName, String name, Snapshot relatedSnapshot, 
      boolean internal, ProgressReporter reporter) throws IOException {
    throw new UnsupportedOperationException();
  }

  public boolean handle(SnapshotMarkerResponse event) {
    // Do nothing
    return false;
  }
  
  /**
   * handleEnableResponse runs first; the trace may still be null afterwards, and then no
   * properties are stored.
   */
  public void handle(HprofDumpResponse hprofDumpResponse) {
    handleEnableResponse(hprofDumpResponse);
    // For case that trace is not started
    if (trace != null) {
      properties = new HprofDumpProperties(hprofDumpResponse);
      ((HprofDumpTraceImpl)trace).setProperties(properties);
    }
  }
  
  @Override
  public void handle(HprofDumpStart hprofDumpStart) {
    lastStart = hprofDumpStart;
  }

  /**
   * Relies on handle(HprofDumpStart) having run for this dump, since lastStart supplies the name
   * and start data.
   */
  @Override
  public void handle(HprofDumpEnd hprofDumpEnd) {
    properties = new HprofDumpProperties(lastStart, hprofDumpEnd);
    ((HprofDumpTraceImpl)trace).setProperties(properties);
    // The snapshot gets the name from the start event and the end event's end time.
    Snapshot snp = createSnapshotInternal(lastStart.getName(), false, hprofDumpEnd.getEndTime(), true);
    AllocationModel allocModel = controller.getModelController().getAllocationModel();
    // The allocation snapshot is only created when a dump snapshot was made and allocation tracing
    // is configured WITH_OBJECT_IDS.
    if (snp != null && allocModel != null) {
      AllocationTraceConfiguration config = allocModel.getConfig();
      if (config != null && config.getType() == AllocationTraceType.WITH_OBJECT_IDS) {
        String name = I18n._ss("Name for an associated allocation snapshot for a hprof dump", "Associated Allocations");
        // The dump's snapshot controller name becomes the parent of the associated allocation
        // snapshot; if the lookup fails, the allocation snapshot is skipped.
        ResourceController<?> snpController = this.getSnapshotController((HprofDumpSnapshot)snp);
        if (snpController != null) {
          allocModel.createSnapshotWithParent(snpController.getResourceName(), name, hprofDumpEnd.getEndTime(), false);
        }
      }
    }
  }

  @Override
  public void handle(HprofDumpSeek hprofDumpSeek) {
    // Nothing to do
  }

  @Override
  public void handle(HprofDumpWrite hprofDumpWrite) {
    // Both figures are running totals from the event, so each write overwrites the values rather
    // than adding to them.
    long size = hprofDumpWrite.getWrittenBytes();
    long nrOfObjects = hprofDumpWrite.getDumpedObjects();
      
    ((HprofDumpTraceImpl)trace).getProperties().setSize(size);
    ((HprofDumpTraceImpl)trace).getProperties().setNrOfObjects(nrOfObjects);
  }

  @Override
  public void handle(HprofDumpWriteAddon hprofDumpWriteAddon) {
    // Like the main size, the addon size is a running total that replaces the previous value.
    long addonSize = hprofDumpWriteAddon.getWrittenBytes();
    
    ((HprofDumpTraceImpl)trace).getProperties().setAddonSize(addonSize);
  }
}
