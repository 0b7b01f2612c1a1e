/*
 * Builds class-statistic snapshots from a stream of memory events. A dump-start event opens a
 * collection window, and the young, old and perm generation statistics that arrive during it are
 * held in fields. The dump-end event then hands them to the inherited createSnapshotInternal, and
 * the nine-argument createSnapshot here passes them, with the maximum generation sizes taken from
 * the dump response, to the snapshot factory. State is cleared both when a dump starts and after
 * each snapshot, so statistics are kept only between a start and its end. Built snapshots are
 * later reached as resources through getSnapshotController.
 */
package com.sap.jvm.profiling.controller.impl.model.cls;

import com.sap.jvm.profiling.controller.impl.ControllerImpl;
import com.sap.jvm.profiling.controller.impl.model.AbstractModelImpl;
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
import com.sap.jvm.profiling.snapshot.elements.GenericSnapshotElement;
import com.sap.jvm.tracing.Trace;

import java.io.IOException;

public class ClsModelImpl extends AbstractModelImpl<ClsSnapshot> 
                          implements ClassStatisticEventHandler, 
                                     ClsModel,
                                     SnapshotMarkerHandler {
  
  /**
   * Per-generation statistic of the dump in progress; null until the first one arrives after a
   * dump start, and cleared again after each snapshot.
   */
  private OldGenClassStatistic currentOldGenClassStatistic;
  private PermGenClassStatistic currentPermGenClassStatistic;
  private YoungGenClassStatistic currentYoungGenClassStatistic;
  /**
   * True between a ClassStatisticDumpStart and the next ClassStatisticDumpEnd; generation
   * statistics that arrive while it is false are not stored.
   */
  public boolean classStatisticIsRunning;
  
  /**
   * GC number shared by the generation statistics of one dump; -1 after a reset, and any value of
   * zero or below is replaced by the next statistic's number.
   */
  public long gcNumber;
  /**
   * Maximum generation sizes from the last ClassStatisticDumpResponse;
   * resetStateAfterSnapshotCreation does not clear them, so they carry over to later snapshots
   * until another response arrives.
   */
  public long sizeOfYoungGen;
  public long sizeOfOldGen;
  public long sizeOfPermGen;
  
  public static final String DEFAULT_SNAPSHOT_NAME = 
      I18n._s("Class Statistic");

  public ClsModelImpl(ControllerImpl controller) {
    super(ProfilingTraceType.CLASS_STATISTIC_TRACE, controller);
    // Starts with no dump active and no statistics held.
    resetStateAfterSnapshotCreation();
  }
  
  private boolean isAClassStatisticStillActive() {
    return classStatisticIsRunning;
  }
 
  /**
   * Returns false for every snapshot marker; this model takes nothing from markers.
   */
  public boolean handle(SnapshotMarkerResponse event) {
    return false;
  }
  
  @Override
  protected ProfilingTraceImpl createTrace(Response response) {
    // The cast assumes a class-statistic dump response; any other Response type throws
    // ClassCastException here.
    ClassStatisticDumpResponse classStatResponse = (ClassStatisticDumpResponse)response;
    // The trace records whether a forced GC was requested with the dump.
    return new DumpClassStatisticTraceImpl("Dump Class Statisitcs", classStatResponse.forceGcRequested(), 
        controller.getProfilingSession());
  }
  
  @Override
  protected String getDefaultSnapshotName() {
    return DEFAULT_SNAPSHOT_NAME;
  }
  
  @Override
  protected void resetCollectionState() {
  }

  @Override
  public ClsSnapshotController getSnapshotController(ClsSnapshot snapshot) {
    // The controller's name is the snapshot's resource name with the snapshot-controller element
    // appended, which is the ending ClsSnapshotControllerResourceHandler recognises.
    ResourceName name = 
        snapshot.asResourceName().addElement(new Elements.CreateClassStatisticDumpSnapshotController());
    ResourceManager manager = name.getResourceManager();
    ClsSnapshotController result = null;
    ProgressReporter reporter = new ProgressReporter();
    try {
      // An IOException is only logged, leaving result null, so callers must cope with a null
      // controller.
      result = (ClsSnapshotController)manager.get(name, reporter);
    } catch (IOException e) {
      Trace.error(e);
    }
    // The reporter is finished whether or not the lookup succeeded.
    reporter.finish();
    return result;
  }
  
  @Override
  protected Snapshot createSnapshot(int snapshotId, String name, Bookmark startBookmark, Bookmark endBookmark,
	      long startTimestamp, long endTimestamp, boolean isVirtual,
	      boolean isDelta, Snapshot parentSnapshot) {
	// The factory is created on first use and reused afterwards.
	if (snapshotFactory == null) {
      snapshotFactory = SnapshotFactory.get(controller.getProfilingSession());
    }
    ClsSnapshotElement snapshotElement = new ClsSnapshotElement(snapshotId);
    ResourceName resourceName = 
        controller.getProfilingSession().getResourceManager().createResourceName(snapshotElement);
    // The snapshot's resource name is its snapshot element followed by an end tag.
    resourceName = resourceName.addElement(new SnapshotEndTag());
    // Any generation statistic that never arrived during the dump is passed as null.
    return snapshotFactory.createClassStatisticSnapshot(snapshotId, 
                                                        resourceName, 
                                                        name, 
                                                        startBookmark, 
                                                        endBookmark, 
                                                        startTimestamp, 
                                                        endTimestamp, 
                                                        isVirtual, 
                                                        (ClsSnapshot)parentSnapshot, 
                                                        currentYoungGenClassStatistic, 
                                                        currentOldGenClassStatistic, 
                                                        currentPermGenClassStatistic, 
                                                        sizeOfYoungGen, 
                                                        sizeOfOldGen, 
                                                        sizeOfPermGen);
  }
  
  /**
   * Only the running flag, the GC number and the held statistics are cleared; the generation sizes
   * are kept.
   */
  private void resetStateAfterSnapshotCreation() {
    classStatisticIsRunning = false;
    
    gcNumber = -1;
    
    currentOldGenClassStatistic = null;
    currentPermGenClassStatistic = null;
    currentYoungGenClassStatistic = null;
  }
  
  /**
   * Adopts the first positive GC number of a dump; for example, with gcNumber at -1 an event with
   * GC 12 sets it to 12, and a later event with GC 13 only logs a warning and leaves 12.
   */
  private void getGcNumber(BasicClassStatistic ev) {
    if (gcNumber <= 0) {
      gcNumber = ev.getGCNr();
    }  
    else
    if (gcNumber != ev.getGCNr()) {
      Trace.warn(() -> "Got GC number :" + ev.getGCNr() + " but expected:" + gcNumber);
    }
  }
  
  public void handle(OldGenClassStatistic event) {
	  // The GC number is taken even when no dump is running, so a stray statistic can set it; the
	  // next dump start resets it to -1.
	  getGcNumber(event);
	  if (classStatisticIsRunning) {
	      // Only the first old-generation statistic of a dump is kept; later ones are logged and
	      // dropped.
	      if (null == currentOldGenClassStatistic) {
	        currentOldGenClassStatistic = event;
	      } else {
	        Trace.warn(() -> "Got a second instance of " + event.getPacketName() + " during one class srtatistic snapshot.");
	      }      
	    }
  }

  public void handle(PermGenClassStatistic event) {
	  getGcNumber(event);
	  if (classStatisticIsRunning) {
	      // As with the old generation, the first perm statistic per dump wins.
	      if (null == currentPermGenClassStatistic) {
	        currentPermGenClassStatistic = event;
	      } else {
	        Trace.warn(() -> "Got a second instance of " + event.getPacketName() + " during one class srtatistic snapshot.");
	      }
	    }
  }
  

  public void handle(YoungGenClassStatistic event) {
      	  getGcNumber(event);
	  if (classStatisticIsRunning) {
	      // As with the old generation, the first young statistic per dump wins.
	      if (null == currentYoungGenClassStatistic) {
	        currentYoungGenClassStatistic = event;
	      } else {
	        Trace.warn(() -> "Got a second instance of " + event.getPacketName() + " during one class srtatistic snapshot.");
	      }
	    }
  }

  public void handle(ClassStatisticDumpEnd event) {
    // With assertions enabled, an end without a preceding start fails here; without them a
    // snapshot is still built from whatever was collected.
    assert (isAClassStatisticStillActive());
    // The reset follows snapshot creation so the held statistics and GC number are still present
    // while the snapshot is built.
    createSnapshotInternal(event.getName(), false, event.getEndTime(), true);
    resetStateAfterSnapshotCreation();
  }
  
  public void handle(ClassStatisticDumpStart event) {
    // Resetting first discards statistics left from an unfinished dump before the new window
    // opens.
    resetStateAfterSnapshotCreation();
    classStatisticIsRunning = true;
  }

  public void handle(ClassStatisticDumpResponse event) {
	  // Inherited enable handling runs first; then the maximum generation sizes are recorded for
	  // later snapshots.
	  handleEnableResponse(event);
	  sizeOfYoungGen = event.getMaxYoungGenSize();
	  sizeOfOldGen = event.getMaxOldGenSize();
	  sizeOfPermGen = event.getMaxPermGenSize();
	
  }

  /**
   * The enable, disable, start and end acknowledgements need no action in this model.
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
  
  @Override
  protected GenericSnapshotElement createSnapshotElement(int id) {
    return new ClsSnapshotElement(id);
  }

  @Override
  protected Snapshot createSnapshot(SnapshotFactory factory, int id, ResourceName resourceName, String name,
      Snapshot parent, boolean isVirtual, ProgressReporter reporter) throws IOException {
    // This factory-based creation path is not supported by the class-statistic model and always
    // throws.
    throw new UnsupportedOperationException();
  }
}
