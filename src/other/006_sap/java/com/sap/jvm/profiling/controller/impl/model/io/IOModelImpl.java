/*
 * Turns file I/O trace events into statistics and I/O snapshots. A successful enable response
 * stores the trace configuration, and while it is stored, snapshots can be created. Read and write
 * events add bytes and durations both to running totals and to counters kept since the last
 * snapshot, and push the totals to the trace. A snapshot uses the since-last counters when it is a
 * delta and the totals otherwise. Snapshot marker responses for this trace type or for all traces
 * also trigger snapshots. Resetting the collection state clears every counter and the
 * configuration.
 */
package com.sap.jvm.profiling.controller.impl.model.io;

import com.sap.jvm.profiling.controller.impl.ControllerImpl;
import com.sap.jvm.profiling.controller.impl.model.AbstractModelImpl;
import com.sap.jvm.profiling.controller.impl.trace.IOTraceImpl;
import com.sap.jvm.profiling.controller.impl.trace.ProfilingTraceImpl;
import com.sap.jvm.profiling.controller.model.io.IOModel;
import com.sap.jvm.profiling.controller.model.io.IOSnapshotController;
import com.sap.jvm.profiling.controller.trace.IOTraceSpec;
import com.sap.jvm.profiling.core.Bookmark;
import com.sap.jvm.profiling.core.ProfilingTraceType;
import com.sap.jvm.profiling.core.Response;
import com.sap.jvm.profiling.core.event.SnapshotMarkerHandler;
import com.sap.jvm.profiling.core.response.SnapshotMarkerResponse;
import com.sap.jvm.profiling.i18n.I18n;
import com.sap.jvm.profiling.io.command.IOTraceConfiguration;
import com.sap.jvm.profiling.io.event.FileCloseEvent;
import com.sap.jvm.profiling.io.event.FileNotFoundEvent;
import com.sap.jvm.profiling.io.event.FileOpenEvent;
import com.sap.jvm.profiling.io.event.FileReadEvent;
import com.sap.jvm.profiling.io.event.FileWriteEvent;
import com.sap.jvm.profiling.io.event.IOEventHandler;
import com.sap.jvm.profiling.io.response.DisableIOTraceResponse;
import com.sap.jvm.profiling.io.response.EnableIOTraceResponse;
import com.sap.jvm.profiling.resource.ProgressReporter;
import com.sap.jvm.profiling.resource.ResourceManager;
import com.sap.jvm.profiling.resource.ResourceName;
import com.sap.jvm.profiling.snapshot.Snapshot;
import com.sap.jvm.profiling.snapshot.SnapshotEndTag;
import com.sap.jvm.profiling.snapshot.SnapshotFactory;
import com.sap.jvm.profiling.snapshot.elements.GenericSnapshotElement;
import com.sap.jvm.profiling.snapshot.io.Elements.IOSnapshotElement;
import com.sap.jvm.profiling.snapshot.io.IOSnapshot;
import com.sap.jvm.tracing.Trace;

import java.io.IOException;

/**
 * <p>
 * The I/O model implementation
 *
 */
public final class IOModelImpl extends AbstractModelImpl<IOSnapshot> implements IOEventHandler, IOModel,
    SnapshotMarkerHandler {

  /**
   * <p>
   * The default name for an I/O snapshot.
   */
  public static final String DEFAULT_SNAPSHOT_NAME = I18n.___2("File I/O Snapshot");

  /** <p>The total number of bytes that have been read */
  private long nrOfReadBytes;

  /** <p>The total number of bytes that have been written */
  private long nrOfWrittenBytes;

  /** <p>The time which was spend in read */
  private long readDuration;

  /** <p>The time which was spend in write */
  private long writeDuration;

  /** <p>The number of bytes read since last snapshot creation */
  private long nrOfReadBytesSinceLastSnapshotCreation;
  /** <p>The number of bytes written since last snapshot creation */
  private long nrOfWrittenBytesSinceLastSnapshotCreation;

  /** <p>The duration of reads since last snapshot creation */
  private long readDurationSinceLastSnapshotCreation;

  /** <p>The duration of writes since last snapshot creation */
  private long writeDurationSinceLastSnapshotCreation;

  /** <p>The I/O trace configuration */
  private IOTraceConfiguration ioTraceConfig;

  /**
   * <p>
   * Creates a new <code>IOModelImpl</code> instance.
   * 
   * @param controller a reference to the {@link ControllerImpl} of the profiling session
   */
  public IOModelImpl(final ControllerImpl controller) {
    // The model registers under the I/O trace type, so marker responses of that type, or of all
    // traces, reach handle(SnapshotMarkerResponse).
    super(ProfilingTraceType.IO_TRACE, controller);
  }

  @Override
  public void handle(final EnableIOTraceResponse response) {
    // The base handling runs for every response, but the configuration is kept only on success, so
    // a failed enable leaves snapshot creation and marker handling switched off.
    handleEnableResponse(response);
    if (response.isSuccess()) {
      this.ioTraceConfig = response.getConfiguration();
    }
  }

  @Override
  public void handle(final DisableIOTraceResponse response) {
    handleDisableResponse(response);
  }

  @Override
  public void handle(final FileOpenEvent event) {
    // nothing to do
  }

  @Override
  public void handle(final FileNotFoundEvent event) {
    // nothing to do
  }

  @Override
  public void handle(final FileReadEvent event) {
    // A read adds only to the read side; the written-bytes and write-duration arguments are zero
    // so those sums stay unchanged.
    this.updateStatistics(event.getNrOfReadBytes(), 0, event.getDuration(), 0);
  }

  @Override
  public void handle(final FileWriteEvent event) {
    // A write is the mirror image of a read: only the written bytes and the write duration grow.
    this.updateStatistics(0, event.getNrOfWrittenBytes(), 0, event.getDuration());
  }

  @Override
  public void handle(final FileCloseEvent event) {
    // nothing to do
  }

  @Override
  protected String getDefaultSnapshotName() {
    return DEFAULT_SNAPSHOT_NAME;
  }

  @Override
  protected ProfilingTraceImpl createTrace(final Response response) {
    // Only an enable response carries a configuration; the assert marks any other response type as
    // unexpected when assertions are enabled.
    IOTraceConfiguration configuration = null;
    if (response instanceof EnableIOTraceResponse) {
      configuration = ((EnableIOTraceResponse) response).getConfiguration();
    } else {
      assert false;
    }
    // The specification is built from the configuration taken from the response, not from the
    // stored field, which may not be set yet when the trace is created.
    final IOTraceSpec specification = this.createSpecification(configuration);
    return new IOTraceImpl("File I/O Trace", specification, this.controller.getProfilingSession());
  }

  @Override
  protected Snapshot createSnapshot(final int id, final String name, final Bookmark startBookmark,
      final Bookmark endBookmark, final long startTimeStamp, final long endTimeStamp, final boolean isVirtualSnapshot,
      final boolean isDeltaSnapshot, final Snapshot virtualSnapshotParent) {
    // The factory is looked up once per model and then reused from the inherited field.
    if (this.snapshotFactory == null) {
      this.snapshotFactory = SnapshotFactory.get(this.controller.getProfilingSession());
    }

    // create the resource name
    final IOSnapshotElement snapshotElement = new IOSnapshotElement(id);
    // The name is the snapshot element for this id followed by an end tag, the same element type
    // that createSnapshotElement produces.
    ResourceName resourceName = this.controller.getProfilingSession().getResourceManager()
        .createResourceName(snapshotElement);
    resourceName = resourceName.addElement(new SnapshotEndTag());

    // Delta snapshots take the since-last counters and full ones the totals: read 100 bytes, take
    // a snapshot (counters reset), read 50 more, and a delta snapshot reports 50 while a full one
    // reports 150.
    return this.snapshotFactory.createIOSnapshot(id, resourceName, name, startBookmark, endBookmark,
        this.ioTraceConfig, isDeltaSnapshot ? this.nrOfReadBytesSinceLastSnapshotCreation : this.nrOfReadBytes,
        isDeltaSnapshot ? this.nrOfWrittenBytesSinceLastSnapshotCreation : this.nrOfWrittenBytes,
        isDeltaSnapshot ? this.readDurationSinceLastSnapshotCreation : this.readDuration,
        isDeltaSnapshot ? this.writeDurationSinceLastSnapshotCreation : this.writeDuration, startTimeStamp,
        endTimeStamp, isVirtualSnapshot, (IOSnapshot) virtualSnapshotParent);
  }

  @Override
  protected void resetCollectionState() {
    // Everything is zeroed, including the inherited timestamps, and clearing the configuration
    // disables snapshots until the next successful enable.
    this.nrOfReadBytes = 0;
    this.nrOfReadBytesSinceLastSnapshotCreation = 0;
    this.nrOfWrittenBytes = 0;
    this.nrOfWrittenBytesSinceLastSnapshotCreation = 0;
    this.readDuration = 0;
    this.readDurationSinceLastSnapshotCreation = 0;
    this.writeDuration = 0;
    this.writeDurationSinceLastSnapshotCreation = 0;
    this.startTimeStamp = 0;
    this.lastSnapshotEndTimeStamp = -1;
    this.ioTraceConfig = null;
  }

  /**
   * <p>
   * Resets those attributes which are used to collect statistics for the next snapshot.
   */
  private void resetStateAfterSnapshotCreation() {
    // Only the since-last counters are cleared; the totals keep growing so full snapshots still
    // cover the whole trace.
    this.nrOfReadBytesSinceLastSnapshotCreation = 0;
    this.nrOfWrittenBytesSinceLastSnapshotCreation = 0;
    this.readDurationSinceLastSnapshotCreation = 0;
    this.writeDurationSinceLastSnapshotCreation = 0;
  }

  /**
   * <p>
   * Creates an {@link IOTraceSpec} from an {@link IOTraceConfiguration}.
   * 
   * @param configuration an I/O trace configuration
   * @return an I/O trace specification
   */
  private IOTraceSpec createSpecification(final IOTraceConfiguration configuration) {
    // The configuration must be non-null because its thread filter is read directly; the thread
    // filter is the only setting copied.
    final IOTraceSpec result = new IOTraceSpec();
    result.setThreadFilter(configuration.getThreadFilter());

    return result;
  }

  /**
   * <p>
   * Updates the statistics used by the I/O trace.
   * 
   * @param readBytesToAdd number of bytes which have been read
   * @param writtenBytesToAdd number of bytes which have been written
   * @param readDurationToAdd time spend in a read
   * @param writeDurationToAdd time spend in a write
   */
  private void updateStatistics(final int readBytesToAdd, final long writtenBytesToAdd, final long readDurationToAdd,
      final long writeDurationToAdd) {
    // Totals are updated first so the trace sees the new sums right away.
    this.nrOfReadBytes = this.nrOfReadBytes + readBytesToAdd;
    this.nrOfWrittenBytes = this.nrOfWrittenBytes + writtenBytesToAdd;
    this.readDuration = this.readDuration + readDurationToAdd;
    this.writeDuration = this.writeDuration + writeDurationToAdd;

    ((IOTraceImpl) this.trace).setNrOfReadBytes(this.nrOfReadBytes);
    ((IOTraceImpl) this.trace).setNrOfWrittenBytes(this.nrOfWrittenBytes);

    // The since-last counters grow by the same amounts as the totals; they differ only because
    // they are cleared after each snapshot.
    this.nrOfReadBytesSinceLastSnapshotCreation = this.nrOfReadBytesSinceLastSnapshotCreation + readBytesToAdd;
    this.nrOfWrittenBytesSinceLastSnapshotCreation = this.nrOfWrittenBytesSinceLastSnapshotCreation + writtenBytesToAdd;
    this.readDurationSinceLastSnapshotCreation = this.readDurationSinceLastSnapshotCreation + readDurationToAdd;
    this.writeDurationSinceLastSnapshotCreation = this.writeDurationSinceLastSnapshotCreation + writeDurationToAdd;
  }

  @Override
  protected GenericSnapshotElement createSnapshotElement(final int snapshotId) {
    // Same element type as the one used to name snapshots in createSnapshot, keyed by the snapshot
    // id.
    return new IOSnapshotElement(snapshotId);
  }

  /**
   * Unlike the overload above, this one has the factory rebuild a snapshot from a file path; the
   * parent must be an IOSnapshot or the cast fails.
   */
  @Override
  protected Snapshot createSnapshot(final SnapshotFactory factory, final int id, final ResourceName resourceName,
      final String filePath, final Snapshot parent, final boolean isVirtual, final ProgressReporter reporter)
      throws IOException {
    // create the snapshot
    return factory.createIOSnapshot(id, resourceName, filePath, (IOSnapshot) parent, isVirtual, reporter);
  }

  @Override
  public synchronized void createSnapshotInternal(final boolean isDeltaSnapshot, final long timeStamp,
      final boolean finalize) {
    // Without a stored configuration the trace is not enabled, or was already finalized, so
    // nothing is created and the counters are left as they are.
    if (this.ioTraceConfig == null) {
      return;
    }
    super.createSnapshotInternal(isDeltaSnapshot, timeStamp, finalize);
    // A finalizing snapshot clears the configuration, so any later call returns early at the check
    // above.
    if (finalize) {
      this.ioTraceConfig = null;
    }

    // The counters restart after every created snapshot, so the next delta covers only events
    // after this one.
    this.resetStateAfterSnapshotCreation();
  }

  @Override
  public boolean handle(final SnapshotMarkerResponse event) {
    // Returns true only when the configuration is set and the marker targets this trace or all
    // traces; otherwise the marker is left for other handlers.
    boolean result = false;
    if (this.ioTraceConfig != null) {
      final ProfilingTraceType traceType = event.getTraceType();
      if ((traceType == ProfilingTraceType.ALL_TRACES) || (traceType == ProfilingTraceType.IO_TRACE)) {
        this.createSnapshotInternal(event.getName(), event.isDelta(), event.getCreationTimeStamp(), false);
        result = true;

        this.resetStateAfterSnapshotCreation();
      }
    }

    return result;
  }

  @Override
  public IOSnapshotController getSnapshotController(final IOSnapshot snapshot) {
    // The name is the snapshot's name plus the controller creation element, the same name
    // IOSnapshotControllerImpl gives itself.
    final ResourceName resourceName = snapshot.asResourceName().addElement(new Elements.CreateIOSnapshotController());
    final ResourceManager manager = resourceName.getResourceManager();
    IOSnapshotController result = null;
    final ProgressReporter reporter = new ProgressReporter();
    try {
      // On an IOException the error is logged and null is returned; the reporter is finished in
      // both cases.
      result = (IOSnapshotController) manager.get(resourceName, reporter);
    } catch (final IOException e) {
      Trace.error("Unexpected exception", e);
    }
    reporter.finish();

    return result;
  }

}
