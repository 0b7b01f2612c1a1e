/*
 * Controls one heap dump snapshot. It can rebuild the dump as files by replaying the snapshot's
 * recorded write, seek, start and end events. It can also create an allocation snapshot filtered
 * to given object IDs, and look up a memory analyzer controller for this snapshot.
 */
package com.sap.jvm.profiling.controller.impl.model.hprof;

import com.sap.jvm.profiling.controller.impl.model.AbstractSnapshotController;
import com.sap.jvm.profiling.controller.impl.model.ResourceControllerUtils;
import com.sap.jvm.profiling.controller.impl.model.alloc.CalledUtils;
import com.sap.jvm.profiling.controller.model.alloc.AllocationSnapshotController;
import com.sap.jvm.profiling.controller.model.hprof.HprofDumpSnapshotController;
import com.sap.jvm.profiling.controller.model.hprof.MatController;
import com.sap.jvm.profiling.core.ProfilingPacket;
import com.sap.jvm.profiling.core.ProfilingReader;
import com.sap.jvm.profiling.memory.event.HprofDumpEnd;
import com.sap.jvm.profiling.memory.event.HprofDumpSeek;
import com.sap.jvm.profiling.memory.event.HprofDumpStart;
import com.sap.jvm.profiling.memory.event.HprofDumpWrite;
import com.sap.jvm.profiling.memory.event.HprofDumpWriteAddon;
import com.sap.jvm.profiling.presentation.typed.TypedModel;
import com.sap.jvm.profiling.resource.ProgressReporter;
import com.sap.jvm.profiling.resource.ResourceName;
import com.sap.jvm.profiling.snapshot.alloc.AllocationSnapshot;
import com.sap.jvm.profiling.snapshot.alloc.elements.FilterAllocationById;
import com.sap.jvm.profiling.snapshot.hprof.HprofDumpProperties;
import com.sap.jvm.profiling.snapshot.hprof.HprofDumpSnapshot;
import com.sap.jvm.profiling.snapshot.util.IdHashSet;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;

public class HprofDumpSnapshotControllerImpl extends AbstractSnapshotController<HprofDumpSnapshot>
    implements HprofDumpSnapshotController {

  private final HprofDumpSnapshot snapshot;
  
  HprofDumpSnapshotControllerImpl(HprofDumpSnapshot snapshot) {
    // Its own resource name is the snapshot's name plus the controller element, matching what
    // HprofDumpSnapshotControllerResourceHandler.canHandle accepts.
    super(snapshot.asResourceName().addElement(new Elements.CreateHprofDumpSnapshotController()));
    
    this.snapshot = snapshot;
  }

  @Override
  public HprofDumpSnapshot getSnapshot() {
    return this.snapshot;
  }

  /**
   * Replays the recorded events in order. Each HprofDumpStart deletes any existing output and
   * opens a fresh dump file, so a later start throws away earlier output. Writes append the event
   * data, and seeks move the addons file once it is open, otherwise the dump file. The first
   * HprofDumpEnd stops the replay. The addons file is only created when addon data appears.
   */
  public void exportToHprofFile (File hprofFileName, File addonsFileName, ProgressReporter reporter) throws IOException {
    ProfilingReader reader = snapshot.getEventReader(reporter);
    HprofDumpProperties props = snapshot.getProperties();
    // Total work is the dump size plus the addon size taken from the snapshot properties, matching
    // the deltas reported below.
    reporter.setWork("Writing hprof dump", props.getSize() + props.getAddonSize());
    
    if (hprofFileName.exists()) {
      hprofFileName.delete();
    }
      
    RandomAccessFile hprofFile = null, addonsFile = null;
    ProfilingPacket packet = null;
    long writtenDump = 0, writtenAddon = 0;
   
    try {
      while ((packet = reader.nextPacket()) != null) {
        if (packet instanceof HprofDumpWrite) {
          HprofDumpWrite event = (HprofDumpWrite)packet;
          hprofFile.write(event.getData());
          // getWrittenBytes is cumulative, so the reported work is the difference from the last
          // total. For example, totals 100 then 250 report 100 and then 150.
          reporter.reportWorkOrThrow(event.getWrittenBytes() - writtenDump);
          writtenDump = event.getWrittenBytes();
        } else if (packet instanceof HprofDumpWriteAddon){
          if (addonsFile == null) {
            addonsFile = new RandomAccessFile(addonsFileName, "rw");
          }
          HprofDumpWriteAddon event = (HprofDumpWriteAddon)packet;
          addonsFile.write(event.getData());
          reporter.reportWorkOrThrow(event.getWrittenBytes() - writtenAddon);
          writtenAddon = event.getWrittenBytes();
        } else if (packet instanceof HprofDumpSeek) {
          HprofDumpSeek event = (HprofDumpSeek)packet;
          // Once an addons file is open, seeks are applied to it instead of the dump file.
          if (addonsFile != null) {
            addonsFile.seek(event.getSeekOffset());
          } else {
            hprofFile.seek(event.getSeekOffset());
          }
        } else if (packet instanceof HprofDumpStart) {
          if (addonsFile != null) {
            addonsFile.close();
            addonsFile = null;
          }
          if (hprofFile != null) {
            hprofFile.close();
            hprofFile = null;
          }
          if (hprofFileName.exists()) {
            hprofFileName.delete();
          }
          if (addonsFileName.exists()) {
            addonsFileName.delete();
          }
          hprofFile = new RandomAccessFile(hprofFileName, "rw");
        } else if (packet instanceof HprofDumpEnd) {
          break;
        }
      }
    } finally {
      // The nested finally closes the dump file even if closing the addons file throws.
      try {
        if (addonsFile != null) {
          addonsFile.close();
        }
      } finally {
        if (hprofFile != null) {
          hprofFile.close();
        }
      }
    }
  }
  
  @Override
  public AllocationSnapshot createAllocationSnapshot(IdHashSet ids, AllocationSnapshotController allocationSnapshot, String name, ProgressReporter reporter) throws IOException {
    ResourceName baseName = allocationSnapshot.getSnapshot().asResourceName().addElement(new FilterAllocationById(ids));
    return CalledUtils.createSnapshot(allocationSnapshot.getResourceName(), baseName , name, reporter);
  }
  
  @SuppressWarnings("unchecked")
  @Override
  public MatController<TypedModel> getMatController() throws IOException {
    // The MAT controller's name is this controller's name plus CreateMatController; the factory in
    // this package maps that element to MatControllerImpl.
    return (MatController<TypedModel>) ResourceControllerUtils.getResourceController(
        getResourceName(),
        getResourceName().addElement(new Elements.CreateMatController()));
  }
}
