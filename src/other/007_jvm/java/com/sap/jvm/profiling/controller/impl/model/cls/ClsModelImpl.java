/*
 * Collects class statistic dumps from trace events and turns each one into a snapshot. A
 * ClassStatisticDumpStart clears the collected state and opens a dump. While the dump is open, the
 * first young, old and perm generation statistic events are kept. A ClassStatisticDumpEnd creates
 * a snapshot through createSnapshotInternal and clears the state again; createSnapshot hands the
 * three kept statistics, any of which may be null, to the session's SnapshotFactory. The enable,
 * disable and dump response handlers do nothing, except that ClassStatisticDumpResponse goes to
 * handleEnableResponse.
 */
package com.sap.jvm.profiling.controller.impl.model.cls;

import com.sap.jvm.profiling.controller.impl.ControllerImpl;
import com.sap.jvm.profiling.controller.impl.model.AbstractModelImpl;
import com.sap.jvm.profiling.controller.impl.model.cls.Elements.CreateClassStatisticDumpSnapshotController;
import com.sap.jvm.profiling.controller.impl.trace.DumpClassStatisticTraceImpl;
import com.sap.jvm.profiling.controller.impl.trace.ProfilingTraceImpl;
import com.sap.jvm.profiling.controller.model.cls.ClsModel;
import com.sap.jvm.profiling.controller.model.cls.ClsSnapshotController;
import com.sap.jvm.profiling.core.Bookmark;
import com.sap.jvm.profiling.core.ProfilingTraceType;
import com.sap.jvm.profiling.core.Response;
import com.sap.jvm.profiling.core.event.SnapshotMarkerHandler;
import com.sap.jvm.profiling.core.response.SnapshotMarkerResponse;
import com.sap.jvm.profiling.i18n.I18n;
import com.sap.jvm.profiling.memory.event.BasicClassStatistic;
import com.sap.jvm.profiling.memory.event.ClassStatisticDumpEnd;
import com.sap.jvm.profiling.memory.event.ClassStatisticDumpStart;
import com.sap.jvm.profiling.memory.event.ClassStatisticEventHandler;
import com.sap.jvm.profiling.memory.event.OldGenClassStatistic;
import com.sap.jvm.profiling.memory.event.PermGenClassStatistic;
import com.sap.jvm.profiling.memory.event.YoungGenClassStatistic;
import com.sap.jvm.profiling.memory.response.ClassStatisticDumpResponse;
import com.sap.jvm.profiling.memory.response.DisableOldGenClassStatisticResponse;
import com.sap.jvm.profiling.memory.response.DisablePermGenClassStatisticResponse;
import com.sap.jvm.profiling.memory.response.DisableYoungGenClassStatisticResponse;
import com.sap.jvm.profiling.memory.response.DumpClassStatisticEndResponse;
import com.sap.jvm.profiling.memory.response.DumpClassStatisticStartResponse;
import com.sap.jvm.profiling.memory.response.EnableOldGenClassStatisticResponse;
import com.sap.jvm.profiling.memory.response.EnablePermGenClassStatisticResponse;
import com.sap.jvm.profiling.memory.response.EnableYoungGenClassStatisticResponse;
import com.sap.jvm.profiling.resource.ProgressReporter;
import com.sap.jvm.profiling.resource.ResourceManager;
import com.sap.jvm.profiling.resource.ResourceName;
import com.sap.jvm.profiling.snapshot.Snapshot;
import com.sap.jvm.profiling.snapshot.SnapshotEndTag;
import com.sap.jvm.profiling.snapshot.SnapshotFactory;
import com.sap.jvm.profiling.snapshot.cls.ClsSnapshot;
import com.sap.jvm.profiling.snapshot.cls.Elements.ClsSnapshotElement;
import com.sap.jvm.tracing.Trace;

import java.io.IOException;

public class ClsModelImpl extends
    AbstractModelImpl<ClsSnapshot> implements
    ClassStatisticEventHandler, ClsModel, SnapshotMarkerHandler
{
  /**
   * Definition of the class statistic data.
   *
   */
  private OldGenClassStatistic     currentOldGenClassStatistic;
  /**
   * Each current statistic holds the first event of its generation seen since the last
   * ClassStatisticDumpStart, or null if none arrived; the reset nulls all three.
   */
  private PermGenClassStatistic    currentPermGenClassStatistic;
  private YoungGenClassStatistic   currentYoungGenClassStatistic;

  /**
   * True only between a ClassStatisticDumpStart and the reset done by ClassStatisticDumpEnd.
   * Generation statistics arriving outside that window are dropped, although their GC number is
   * still recorded.
   */
  public boolean classStatisticIsRunning;
  /**
   * Reset to -1 and then taken from the first statistic event that reaches getGcNumber. Any value
   * of zero or below counts as unset.
   */
  public long      gcNumber;

  /**
   * Localized name handed out by getDefaultSnapshotName.
   */
  public static final String DEFAULT_SNAPSHOT_NAME = I18n.___2("Class Statistic");

  /**
   * Construct profiler model.
   *
   * @param controller
   *          Profiler controller connected to this model
   */
  public ClsModelImpl(final ControllerImpl controller)
  {
    super(ProfilingTraceType.CLASS_STATISTICS_TRACE, controller);

    // Starts the model with no dump running, gcNumber at -1 and all three statistics null.
    resetStateAfterSnapshotCreation();
  }
  private boolean isAClassStatisticStillActive()
  {
    /* Check if a class statistic dump is currently running */
    return classStatisticIsRunning;
  }

  /**
   * Snapshot markers leave the dump state untouched and always return false.
   */
  public boolean handle(final SnapshotMarkerResponse event) {
    return false;
  }

  @Override
  protected ProfilingTraceImpl createTrace(Response response) {
    // Each call creates a new DumpClassStatisticTraceImpl bound to the controller's profiling
    // session.
    return new DumpClassStatisticTraceImpl("Dump Class Statisitcs", controller.getProfilingSession());
  }

  @Override
  protected String getDefaultSnapshotName() {
    return DEFAULT_SNAPSHOT_NAME;
  }

  /**
   * Dump state is cleared by resetStateAfterSnapshotCreation at dump start and end instead of
   * here.
   */
  @Override
  protected void resetCollectionState() {
  }

  public ClsSnapshotController getSnapshotController(final ClsSnapshot snapshot)
  {
    // This is the same name that ClsSnapshotControllerImpl builds in its constructor: the
    // snapshot's resource name plus the snapshot-controller element.
    final ResourceName name = snapshot.asResourceName().
        addElement(new CreateClassStatisticDumpSnapshotController());
    final ResourceManager manager = name.getResourceManager();
    ClsSnapshotController result = null;
    final ProgressReporter reporter = new ProgressReporter();
    try
    {
      // On IOException the error is logged and result stays null, so callers must expect a null
      // controller.
      result = (ClsSnapshotController) manager.get(name, reporter);
    } catch (IOException e)
    {
      Trace.error("Unexpected exception", e); //$NON-NLS-1$
    }
    // The reporter is finished on both the success path and the IOException path.
    reporter.finish();
    return result;
  }

  /**
   * Fetched lazily on the first createSnapshot call and reused for later snapshots.
   */
  private SnapshotFactory snapshotFactory;

  @Override
  protected Snapshot createSnapshot(int snapshotId, String name,
      Bookmark startBookmark, Bookmark endBookmark, long startTimestamp,
      long endTimestamp, boolean isVirtual, boolean isDelta,
      Snapshot parentSnapshot) {
    if (snapshotFactory==null) {
      snapshotFactory=SnapshotFactory.get(controller.getProfilingSession());
    }

    // The snapshot's resource name is the element for this id followed by SnapshotEndTag. Any of
    // the three statistics passed below is null if its generation's event did not arrive during
    // the dump.
    ClsSnapshotElement snapshotElement = new ClsSnapshotElement(snapshotId);
    ResourceName resourceName = controller.getProfilingSession()
        .getResourceManager().createResourceName(snapshotElement);
    resourceName = resourceName.addElement(new SnapshotEndTag());


    // Now all the class statistics are collected.
    return snapshotFactory.createClassStatisticSnapshot(snapshotId,resourceName,
        name, startBookmark, endBookmark,
        startTimestamp, endTimestamp,
        isVirtual,
        (ClsSnapshot) parentSnapshot,
        this.currentYoungGenClassStatistic,
        this.currentOldGenClassStatistic,
        this.currentPermGenClassStatistic);
  }

  /**
   * Called from the constructor, on dump start and after each dump end, so a finished dump leaves
   * no statistics behind for the next one.
   */
  private void resetStateAfterSnapshotCreation() {
    classStatisticIsRunning = false;
    gcNumber = -1;
    this.currentOldGenClassStatistic     = null;
    this.currentPermGenClassStatistic    = null;
    this.currentYoungGenClassStatistic   = null;
  }

  /**
   * Example: after a reset gcNumber is -1, so an event with GC number 7 sets it to 7. A later
   * event with GC number 8 only logs a warning, and gcNumber stays 7 until the next reset.
   */
  private void getGcNumber(BasicClassStatistic ev) {
    if (gcNumber <= 0) {
      gcNumber = ev.getGCNr();
    } else {
      if (gcNumber != ev.getGCNr()) {
        Trace.warn("Got GC number :" + ev.getGCNr() + " but expected:" + gcNumber + "\n");
      }
    }
  }

  /**
   * Handle class statistics events. This method will be called when the TTD-file
   * contains a OldGenClassStatistic object.
   *
   * @param event
   *          the tracer event
   */
  public void handle(OldGenClassStatistic event) {
    // The GC number is recorded before the running check, so events outside a dump still set it.
    getGcNumber(event);
    if (classStatisticIsRunning) {
      // The first old-generation event of a dump wins; a second one is logged and discarded.
      if (this.currentOldGenClassStatistic==null) {
        this.currentOldGenClassStatistic = event;
      } else {
        Trace.warn("Got a second instance of "+event.getPacketName()+ " during one class srtatistic snapshot.");
      }
    }
  }

  /**
   * Handle class statistics events. This method will be called when the TTD-file
   * contains a PermGenClassStatistic object.
   *
   * @param event
   *          the tracer event
   */
  public void handle(PermGenClassStatistic event) {
    getGcNumber(event);
    if (classStatisticIsRunning) {
      // Same first-wins rule as for the old generation.
      if (this.currentPermGenClassStatistic==null) {
        this.currentPermGenClassStatistic = event;
      } else {
        Trace.warn("Got a second instance of "+event.getPacketName()+ " during one class srtatistic snapshot.");
      }
    }
  }

  /**
   * Handle class statistics events. This method will be called when the TTD-file
   * contains a YoungGenClassStatistic object.
   *
   * @param event
   *          the tracer event
   */
  public void handle(YoungGenClassStatistic event) {
    getGcNumber(event);
    if (classStatisticIsRunning) {
      // Same first-wins rule; a duplicate young-generation event is only logged.
      if (this.currentYoungGenClassStatistic==null) {
        this.currentYoungGenClassStatistic = event;
      } else {
        Trace.warn("Got a second instance of "+event.getPacketName()+ " during one class srtatistic snapshot.");
      }
    }
  }

  /**
   * Handle class statistics events. This method will be called when the TTD-file
   * contains a ClassStatisticDumpEnd object.
   *
   * @param event
   *          the tracer event
   */
  public void handle(ClassStatisticDumpEnd event) {
    // The assertion is checked only when assertions are enabled. Without them, an end that arrives
    // with no open dump still creates a snapshot, and all three statistics are null because they
    // are only stored while a dump runs.
    assert isAClassStatisticStillActive();
    createSnapshotInternal(event.getName(), false, event.getEndTime(), true);
    // The reset must come after snapshot creation, because createSnapshot reads the three current
    // statistic fields that the reset nulls.
    resetStateAfterSnapshotCreation();
  }

  /**
   * Handle class statistics events. This method will be called when the TTD-file
   * contains a ClassStatisticDumpStart object.
   *
   * @param event
   *          the tracer event
   */
  public void handle(ClassStatisticDumpStart event) {
    // Resetting first drops statistics and the GC number left by an unfinished dump, for example
    // when two starts arrive in a row.
    resetStateAfterSnapshotCreation();
    classStatisticIsRunning = true;
  }

  public void handle(ClassStatisticDumpResponse event) {
    // Passed on to the inherited handleEnableResponse.
    handleEnableResponse(event);
  }

  /**
   * The enable and disable responses for each generation, and the dump start and end responses,
   * change no state in this model.
   */
  public void handle(EnableOldGenClassStatisticResponse response) {
  }

  public void handle(DisableOldGenClassStatisticResponse response) {
  }

  public void handle(EnableYoungGenClassStatisticResponse response) {
  }

  public void handle(DisableYoungGenClassStatisticResponse response) {
  }

  public void handle(EnablePermGenClassStatisticResponse response) {
  }

  public void handle(DisablePermGenClassStatisticResponse response) {
  }

  public void handle(DumpClassStatisticEndResponse event) {
  }

  public void handle(DumpClassStatisticStartResponse event) {
  }
}
