/*
 * Controls one heap-dump snapshot. It rebuilds the hprof file, and an optional addons file, by
 * replaying the snapshot's recorded events. It also derives allocation snapshots filtered by
 * object IDs and resolves the Mat controller. Its resource name is the snapshot's name plus
 * CreateHprofDumpSnapshotController, which matches what HprofDumpModelImpl requests and what the
 * resource handler resolves.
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

public class HprofDumpSnapshotControllerImpl extends
		AbstractSnapshotController<HprofDumpSnapshot> implements
		HprofDumpSnapshotController {
	private final HprofDumpSnapshot snapshot;

	/**
	 * Package-private; HprofDumpSnapshotControllerResourceHandler creates instances from the
	 * snapshot store.
	 */
	HprofDumpSnapshotControllerImpl(HprofDumpSnapshot snapshot) {
		super(snapshot.asResourceName().addElement(
				new Elements.CreateHprofDumpSnapshotController()));
		this.snapshot = snapshot;
	}

	public HprofDumpSnapshot getSnapshot() {
		return snapshot;
	}

	public void exportToHprofFile(File hprofFileName, File addonsFileName,
			ProgressReporter reporter) throws IOException {
		ProfilingReader reader = snapshot.getEventReader(reporter);
		HprofDumpProperties props = snapshot.getProperties();
		// Total work is the dump size plus the addon size, which matches the sum of the per-packet
		// deltas reported below.
		reporter.setWork("Writing hprof dump", props.getSize()
				+ props.getAddonSize());

		if (hprofFileName.exists()) {
			hprofFileName.delete();
		}
		RandomAccessFile hprofFile = null;
		RandomAccessFile addonsFile = null;
		ProfilingPacket packet = null;
		long writtenDump = 0;
		long writtenAddon = 0;
		try {
			// Start opens the dump file after deleting old outputs, a write writes at the current
			// file position, a seek moves that position, and End stops. The byte counts are
			// cumulative, so the reporter gets differences: counts of 4096 then 10240 report 4096
			// then 6144.
			while ((packet = reader.nextPacket()) != null) {
				if (packet instanceof HprofDumpWrite) {
					HprofDumpWrite event = (HprofDumpWrite) packet;
					hprofFile.write(event.getData());
					reporter.reportWorkOrThrow(event.getWrittenBytes()
							- writtenDump);
					writtenDump = event.getWrittenBytes();
				} else if (packet instanceof HprofDumpWriteAddon) {
					// The addons file is opened only on the first addon packet, so a dump without
					// addons produces no addons file.
					if (addonsFile == null) {
						addonsFile = new RandomAccessFile(addonsFileName, "rw");
					}
					HprofDumpWriteAddon event = (HprofDumpWriteAddon) packet;
					addonsFile.write(event.getData());
					reporter.reportWorkOrThrow(event.getWrittenBytes()
							- writtenAddon);
					writtenAddon = event.getWrittenBytes();
				} else if (packet instanceof HprofDumpSeek) {
					HprofDumpSeek event = (HprofDumpSeek) packet;
					// once addon data has started, seeks apply to the addons file
					if (addonsFile != null) {
						addonsFile.seek(event.getSeekOffset());
					} else {
						hprofFile.seek(event.getSeekOffset());
					}
				} else if (packet instanceof HprofDumpStart) {
					if (hprofFileName.exists()) {
						hprofFileName.delete();
					}
					if (addonsFileName.exists()) {
						addonsFileName.delete();
					}
					hprofFile = new RandomAccessFile(hprofFileName, "rw");
				} else if (packet instanceof HprofDumpEnd) {
					// Replay stops at the first end packet, even if the reader has more packets.
					break;
				}
			}
		} finally {
			// The nested finally closes the hprof file even if closing the addons file throws.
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

	/**
	 * Appends a FilterAllocationById for the given IDs to the allocation snapshot's resource name,
	 * then has CalledUtils build the new snapshot from that name under the allocation controller's
	 * resource name.
	 */
	public AllocationSnapshot createAllocationSnapshot(IdHashSet ids,
			AllocationSnapshotController allocationSnapshot, String name,
			ProgressReporter reporter) throws IOException {
		ResourceName baseName = allocationSnapshot.getSnapshot()
				.asResourceName().addElement(new FilterAllocationById(ids));
		return CalledUtils.createSnapshot(
				allocationSnapshot.getResourceName(), baseName, name, reporter);
	}

	public MatController getMatController() throws IOException {
		// The name is this controller's name plus CreateMatController; MatControllerImpl finds
		// this controller again by stripping that last element.
		return (MatController) ResourceControllerUtils.getResourceController(
				getResourceName(),
				getResourceName().addElement(new Elements.CreateMatController()));
	}

}
