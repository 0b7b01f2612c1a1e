/*
 * Turns GC history file dump events into snapshots and hands out controllers for the stored
 * snapshots. A dump event is passed to the inherited createSnapshotInternal with the dump file's
 * name and the dump time. The createSnapshot override builds the snapshot's resource name and
 * reserves a sequence-numbered unique id in the controller's properties before asking the snapshot
 * factory for the snapshot. getSnapshotController resolves the controller for a stored snapshot
 * through the resource manager. Enable responses go to the inherited handling, and there is no
 * collection state to reset.
 */
package com.sap.jvm.profiling.controller.impl.model.gc;

import com.sap.jvm.profiling.controller.impl.ControllerImpl;
import com.sap.jvm.profiling.controller.impl.model.AbstractModelImpl;
import com.sap.jvm.profiling.controller.impl.trace.GcHistoryFileDumpTraceImpl;
import com.sap.jvm.profiling.controller.impl.trace.ProfilingTraceImpl;
import com.sap.jvm.profiling.controller.model.gc.GcHistoryFileDumpModel;
import com.sap.jvm.profiling.controller.model.gc.GcHistoryFileDumpSnapshotController;
import com.sap.jvm.profiling.core.Bookmark;
import com.sap.jvm.profiling.core.ProfilingTraceType;
import com.sap.jvm.profiling.core.Response;
import com.sap.jvm.profiling.core.event.SnapshotMarkerHandler;
import com.sap.jvm.profiling.core.response.SnapshotMarkerResponse;
import com.sap.jvm.profiling.i18n.I18n;
import com.sap.jvm.profiling.memory.event.GcHistoryFileDumpEvent;
import com.sap.jvm.profiling.memory.event.GcHistoryFileDumpEventHandler;
import com.sap.jvm.profiling.memory.response.GcHistoryFileDumpResponse;
import com.sap.jvm.profiling.resource.ProgressReporter;
import com.sap.jvm.profiling.resource.ResourceManager;
import com.sap.jvm.profiling.resource.ResourceName;
import com.sap.jvm.profiling.snapshot.GcHistoryFile.GcHistoryFileDumpSnapshot;
import com.sap.jvm.profiling.snapshot.Snapshot;
import com.sap.jvm.profiling.snapshot.SnapshotEndTag;
import com.sap.jvm.profiling.snapshot.SnapshotFactory;
import com.sap.jvm.profiling.snapshot.elements.GenericSnapshotElement;
import com.sap.jvm.tracing.Trace;

import java.io.IOException;
import java.util.Properties;

public class GcHistoryFileDumpModelImpl extends AbstractModelImpl<GcHistoryFileDumpSnapshot> implements GcHistoryFileDumpEventHandler,
    GcHistoryFileDumpModel, SnapshotMarkerHandler {

  /**
   * Passed through I18n._s and returned by getDefaultSnapshotName.
   */
  public static final String DEFAULT_SNAPSHOT_NAME = I18n._s("GcHistoryFile");

  public GcHistoryFileDumpModelImpl(ControllerImpl controller) {
    super(ProfilingTraceType.GC_HISTORY_FILE_DUMP, controller);
  }


  @Override
  public boolean handle(SnapshotMarkerResponse response) {
    return false;
  }

  @Override
  public void handle(GcHistoryFileDumpEvent event) {
    // The dump file's name becomes the snapshot name, and the dump time is passed on with it.
    createSnapshotInternal(event.getDumpFile().getFileName(), false, event.getDumpTime(), true);
  }


  @Override
  protected ProfilingTraceImpl createTrace(Response response) {
    return new GcHistoryFileDumpTraceImpl("XXX", this.controller.getProfilingSession());
  }


  @Override
  protected String getDefaultSnapshotName() {
    return DEFAULT_SNAPSHOT_NAME;
  }


  @Override
  protected void resetCollectionState() {
    // Nothing to do here
  }

  @Override
  protected Snapshot createSnapshot(int snapshotId, String name, Bookmark start, Bookmark end, long startTimestamp,
      long endTime, boolean shortTerm, boolean cleanSnapshot, Snapshot parentSnapshot) {
    // Create snapshot
    if (snapshotFactory == null) {
      // The factory is fetched from the session only once and kept in the inherited field for
      // later snapshots.
      snapshotFactory = SnapshotFactory.get(controller.getProfilingSession());
    }

    com.sap.jvm.profiling.snapshot.GcHistoryFile.Elements.GcHistoryFileSnapshotElement snapshotElement = new com.sap.jvm.profiling.snapshot.GcHistoryFile.Elements.GcHistoryFileSnapshotElement(snapshotId);
    ResourceName resourceName = controller.getProfilingSession().getResourceManager().createResourceName(snapshotElement);
    // The snapshot's name is the snapshot element for this id followed by SnapshotEndTag.
    resourceName = resourceName.addElement(new SnapshotEndTag());

    // Find sequence number
    String uniqueId = "GCH" + '_' + this.controller.getId() + '_';
    // Finds the lowest unused sequence number for this controller: for controller id 7 with keys
    // GCH_7_0 and GCH_7_1 already present, the loop stops at 2.
    int lfn = 0;
    Properties properties = this.controller.getProperties();
    while (properties.get(uniqueId + lfn) != null) {
      lfn++;
    }
    // Storing the key reserves the number, so the next snapshot moves past it; the empty value
    // only has to be non-null for the loop to see it. The reserved key, e.g. GCH_7_2, is the
    // unique id handed to the factory.
    properties.put(uniqueId + lfn, "");

    // Create snapshot
    Snapshot snapshot = snapshotFactory.createGcHistorySnapshot(snapshotId, resourceName, name, start, end, startTimestamp, endTime,
        (GcHistoryFileDumpSnapshot) parentSnapshot, shortTerm, uniqueId + lfn);

    return snapshot;
  }

  @Override
  protected GenericSnapshotElement createSnapshotElement(int snapshotId) {
    return new com.sap.jvm.profiling.snapshot.GcHistoryFile.Elements.GcHistoryFileSnapshotElement(snapshotId);
  }

  @Override
  protected Snapshot createSnapshot(SnapshotFactory factory, int id, ResourceName snapshotName, String traceName, Snapshot parent,
      boolean allEventsFound, ProgressReporter progressReporter) throws IOException {
    throw new UnsupportedOperationException();
  }


  @Override
  public void handle(GcHistoryFileDumpResponse response) {
    // Enable responses for this trace type use the shared handling in the superclass.
    handleEnableResponse(response);
  }

  @Override
  public GcHistoryFileDumpSnapshotController getSnapshotController(GcHistoryFileDumpSnapshot gcHistoryFileDumpSnapshot) {
    ResourceName baseName = gcHistoryFileDumpSnapshot.asResourceName();
    // Appending this element gives the name that
    // GcHistoryFileDumpSnapshotControllerResourceHandler claims; it strips the element again to
    // find the snapshot.
    final ResourceName snapshotControllerName = baseName.addElement(new Elements.CreateGcHistoryFileDumpSnapshotController());
    final ResourceManager manager = snapshotControllerName.getResourceManager();
    GcHistoryFileDumpSnapshotController result = null;
    ProgressReporter reporter = new ProgressReporter();
    try {
      // The result is cast, so a resource of any other type raises ClassCastException.
      result = (GcHistoryFileDumpSnapshotController) manager.get(snapshotControllerName, reporter);
    } catch (IOException e) {
      // An IOException is only logged, and the method then returns null, so callers must cope with
      // a null controller.
      Trace.error(e);
    }
    // Reached whether or not an IOException occurred, so the reporter is finished on both paths.
    reporter.finish();

    return result;
  }

}
