/*
 * Model for GC history file dumps. Each GcHistoryFileDumpEvent is turned into a snapshot through
 * the inherited createSnapshotInternal. The createSnapshot override here builds a
 * GcHistoryFileDumpSnapshot named by a fresh GcHistoryFileSnapshotElement and reserves a key of
 * the form GCH_<controller id>_<n> in the controller's Properties for it. Snapshot markers are not
 * acted on, enable responses go to the inherited handler, and getSnapshotController resolves a
 * per-snapshot controller through the resource manager.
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
import com.sap.jvm.profiling.snapshot.GcHistoryFile.Elements.GcHistoryFileSnapshotElement;
import com.sap.jvm.profiling.snapshot.GcHistoryFile.GcHistoryFileDumpSnapshot;
import com.sap.jvm.profiling.snapshot.Snapshot;
import com.sap.jvm.profiling.snapshot.SnapshotEndTag;
import com.sap.jvm.profiling.snapshot.SnapshotFactory;
import com.sap.jvm.profiling.snapshot.elements.GenericSnapshotElement;
import com.sap.jvm.tracing.Trace;

import java.io.IOException;
import java.util.Properties;

public class GcHistoryFileDumpModelImpl extends AbstractModelImpl<GcHistoryFileDumpSnapshot> implements
    GcHistoryFileDumpEventHandler, GcHistoryFileDumpModel, SnapshotMarkerHandler {

  public GcHistoryFileDumpModelImpl(final ControllerImpl controller) {
    super(ProfilingTraceType.GC_HISTORY_FILE_DUMP, controller);
  }

  @Override
  public boolean handle(final SnapshotMarkerResponse event) {
    return false;
  }

  @Override
  public void handle(final GcHistoryFileDumpEvent event) {
    // Uses the dump file's name and the event's dump time; the two flags are fixed at false and
    // true for every dump event.
    createSnapshotInternal(event.getDumpFile().getFileName(), false, event.getDumpTime(), true);
  }

  @Override
  protected ProfilingTraceImpl createTrace(final Response response) {
    // The trace gets a fixed label whatever the response holds.
    return new GcHistoryFileDumpTraceImpl("XXX", this.controller.getProfilingSession());
  }

  public final static String DEFAULT_SNAPSHOT_NAME = I18n.___2("GcHistoryFile");
  @Override
  protected String getDefaultSnapshotName() {
    return DEFAULT_SNAPSHOT_NAME;
  }

  @Override
  protected void resetCollectionState() {
    // nothing to do
  }

  @Override
  protected Snapshot createSnapshot(final int snapshotId, final String name, final Bookmark startBookmark, final Bookmark endBookmark, final long startTimestamp, final long endTimestamp, final boolean isVirtual, final boolean isDelta, final Snapshot parentSnapshot) {
    // The factory is fetched lazily on first use and reused for later snapshots of this model.
    if (this.snapshotFactory == null) {
      this.snapshotFactory = SnapshotFactory.get(this.controller.getProfilingSession());
    }

    final GcHistoryFileSnapshotElement snapshotElement = new GcHistoryFileSnapshotElement(snapshotId);
    ResourceName resourceName = this.controller.getProfilingSession().getResourceManager().createResourceName(snapshotElement);
    resourceName = resourceName.addElement(new SnapshotEndTag());

    // Worked example: with controller id 3 and keys GCH_3_0 and GCH_3_1 already present, the loop
    // stops at 2, and GCH_3_2 is stored and passed to the factory. Each call thus takes the lowest
    // index not yet present.
    String prefix = "GCH_" + this.controller.getId() + "_";

    int lfn = 0;
    final Properties props = this.controller.getProperties();
    while (props.get(prefix + lfn) != null) {
      lfn++;
    }
    // Storing the key marks the index as taken for later calls; the empty string only serves as a
    // non-null value for the lookup above.
    props.put(prefix + lfn, "");

    // parentSnapshot is cast, so a non-null parent of another snapshot type throws
    // ClassCastException.
    return this.snapshotFactory.createGcHistorySnapshot(snapshotId, resourceName, name, startBookmark, endBookmark,
        startTimestamp, endTimestamp, (GcHistoryFileDumpSnapshot)parentSnapshot, isVirtual, prefix + lfn);

  }

  @Override
  protected GenericSnapshotElement createSnapshotElement(final int id) {
    return new GcHistoryFileSnapshotElement(id);
  }

  @Override
  protected Snapshot createSnapshot(final SnapshotFactory factory, final int id, final ResourceName resourceName, final String name, final Snapshot parent,
      final boolean isVirtual, final ProgressReporter reporter) throws IOException {
    // This factory-based overload is not supported by this model and always throws.
    throw new UnsupportedOperationException();
  }
  
  @Override
  public void handle(final GcHistoryFileDumpResponse response) {
    // Enable responses are handed to the inherited handler unchanged.
    handleEnableResponse(response);
  }
  
  @Override
  public GcHistoryFileDumpSnapshotController getSnapshotController(final GcHistoryFileDumpSnapshot snapshot) {
    ResourceName name = snapshot.asResourceName();
    // The appended element is what GcHistoryFileDumpSnapshotControllerResourceHandler.canHandle
    // matches, so the manager routes this name to that handler.
    name = name.addElement(new Elements.CreateGcHistoryFileDumpSnapshotController());
    final ResourceManager manager = name.getResourceManager();
    
    GcHistoryFileDumpSnapshotController result = null;
    final ProgressReporter reporter = new ProgressReporter();
    try {
      result = (GcHistoryFileDumpSnapshotController)manager.get(name, reporter);
    } catch (final IOException e) {
      // An IOException is logged and swallowed, leaving the result null, so callers must cope with
      // a null controller.
      Trace.error("Unexpected exception", e);
    }
    // The reporter is finished after success and after a caught IOException alike.
    reporter.finish();

    return result;
  }
  
}
