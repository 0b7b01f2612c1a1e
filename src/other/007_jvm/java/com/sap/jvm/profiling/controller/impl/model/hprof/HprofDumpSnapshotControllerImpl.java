/*
 * Controls one heap dump snapshot: it replays the snapshot's recorded events into dump files,
 * builds allocation snapshots filtered by id, and opens a MAT controller. Its resource name is the
 * snapshot's name plus CreateHprofDumpSnapshotController. The MAT controller's name extends that
 * name by one element, which is what lets MatControllerImpl strip back to this controller.
 */
package com.sap.jvm.profiling.controller.impl.model.hprof;

import com.sap.jvm.profiling.controller.impl.model.AbstractSnapshotController;
import com.sap.jvm.profiling.controller.impl.model.ResourceControllerUtils;
import com.sap.jvm.profiling.controller.impl.model.alloc.CalledUtils;
import com.sap.jvm.profiling.controller.model.hprof.HprofDumpSnapshotController;
import com.sap.jvm.profiling.controller.model.hprof.MatController;
import com.sap.jvm.profiling.core.ProfilingPacket;
import com.sap.jvm.profiling.core.ProfilingReader;
import com.sap.jvm.profiling.memory.event.HprofDumpEnd;
import com.sap.jvm.profiling.memory.event.HprofDumpSeek;
import com.sap.jvm.profiling.memory.event.HprofDumpStart;
import com.sap.jvm.profiling.memory.event.HprofDumpWrite;
import com.sap.jvm.profiling.memory.event.HprofDumpWriteAddon;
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

  /**
   * Package-private, so instances come through resource creation within this package rather than
   * from callers elsewhere.
   */
  HprofDumpSnapshotControllerImpl(HprofDumpSnapshot snapshot) {
    super(snapshot.asResourceName()
        .addElement(new com.sap.jvm.profiling.controller.impl.model.hprof.Elements.CreateHprofDumpSnapshotController()));
    this.snapshot = snapshot;
  }

  public HprofDumpSnapshot getSnapshot() {
    return snapshot;
  }

  @Override
  public void exportToHprofFile(File hprofFileName, File addonFileName, ProgressReporter reporter) throws IOException {
    // Packets are replayed in recorded order. A start packet recreates the main file, writes go to
    // the current file position, seeks move the addon file once it is open and the main file
    // before that, and an end packet stops reading.
    ProfilingReader reader = snapshot.getEventReader(reporter);
    HprofDumpProperties props = snapshot.getProperties();
    // Total work is the main size plus the addon size, matching the per-packet byte counts
    // reported below.
    reporter.setWork("Writing hprof dump", props.getSize() + props.getAddonSize());
    if (hprofFileName.exists())
      hprofFileName.delete();
    RandomAccessFile hprofFile = null;
    RandomAccessFile addonFile = null;
    ProfilingPacket packet = null;
    try {
      // The loop ends at the end of the stream or at the first HprofDumpEnd, whichever comes
      // first.
      while ((packet = reader.nextPacket()) != null) {
        if (packet instanceof HprofDumpWrite) {
          HprofDumpWrite event = (HprofDumpWrite) packet;
          hprofFile.write(event.getData());
          reporter.report(event.getWrittenBytes());
        } else if (packet instanceof HprofDumpWriteAddon) {
          // The addon file is opened only when addon data first appears, so no addon file is
          // created for a dump without addon data.
          if (addonFile == null)
            addonFile = new RandomAccessFile(addonFileName, "rw");
          HprofDumpWriteAddon event = (HprofDumpWriteAddon) packet;
          addonFile.write(event.getData());
          reporter.report(event.getWrittenBytes());
        } else if (packet instanceof HprofDumpSeek) {
          HprofDumpSeek event = (HprofDumpSeek) packet;
          if (addonFile != null) {
            addonFile.seek(event.getSeekOffset());
          } else {
            hprofFile.seek(event.getSeekOffset());
          }
        } else if (packet instanceof HprofDumpStart) {
          // Both files are deleted before the main file is reopened, so no stale addon output from
          // an earlier export remains next to the new dump.
          if (hprofFileName.exists())
            hprofFileName.delete();
          if (addonFileName.exists())
            addonFileName.delete();
          hprofFile = new RandomAccessFile(hprofFileName, "rw");
        } else if (packet instanceof HprofDumpEnd) {
          break;
        }
      }

    } finally {
      // Nested finally blocks close the main file even if closing the addon file throws.
      try {
        if (addonFile != null)
          addonFile.close();
      } finally {
        if (hprofFile != null) {
          hprofFile.close();
        }
      }
    }
  }

  @Override
  public void createAllocationSnapshot(IdHashSet ids, AllocationSnapshot allocationSnapshot, String name,
      ProgressReporter reporter) throws IOException {
    // The id filter is appended to the allocation snapshot's name, so the new snapshot covers only
    // allocations whose ids are in the set.
    ResourceName baseName = allocationSnapshot.asResourceName().addElement(new FilterAllocationById(ids));
    // This controller's resource name serves as the artifact for the derived snapshot.
    CalledUtils.createSnapshot(this.getResourceName(), baseName, name, reporter);
  }

  @Override
  public MatController getMatController() throws IOException {
    // The MAT controller is resolved at this controller's name plus CreateMatController, relative
    // to this controller as artifact.
    return (MatController) ResourceControllerUtils.getResourceController(this.getResourceName(),
        this.getResourceName().addElement(new Elements.CreateMatController()));
  }
}
