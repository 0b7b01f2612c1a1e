/*
 * Accumulates summary figures for a GC snapshot: per-category counts, summed and maximal
 * durations, the first and last GC id, the ids of full and concurrent GCs, and peak heap and
 * committed sizes. It also moves these figures to and from a binary resource. An instance is
 * either built empty for a GC type and fed events one by one through update, or read back by the
 * reader constructor in the exact field order that write emits. update sorts each event into full,
 * concurrent or young and routes it to the matching private counter method.
 */
package com.sap.jvm.profiling.snapshot.gc;

import com.sap.jvm.profiling.memory.event.GcStatistic;
import com.sap.jvm.profiling.memory.event.GcStatisticConcMarkSweepGc;
import com.sap.jvm.profiling.memory.event.GcStatisticG1Gc;
import com.sap.jvm.profiling.memory.event.GcType;
import com.sap.jvm.profiling.resource.PacketResourceWriter;
import com.sap.jvm.profiling.resource.ResourceReader;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Providing properties of a GC snapshot.
 */
public class GcSnapshotProperties {

  /**
   * Static and shared by all instances; once enableTestMode sets it, the type-consistency
   * assertion in update no longer fires for any instance.
   */
  private static boolean isTest = false;
  private static final int VERSION = 1;

  /**
   * Cleared by the reader constructor, by write and at the end of update, so only fresh instances
   * from the type constructor report true.
   */
  private boolean initial = true;
  private GcType gcType;

  private long durationFull = 0;
  private long durationYoung = 0;
  private long durationConc = 0;
  private long maxDurationFull = 0;
  private long maxDurationYoung = 0;
  private long maxDurationConc = 0;
  private int nrGcsFull = 0;
  private int nrGcsYoung = 0;
  private int nrGcsConc = 0;
  /**
   * Starts at Long.MAX_VALUE so that the first Math.min in update takes the event's id; a snapshot
   * without GCs keeps this value and writes it out.
   */
  private long firstGcId = Long.MAX_VALUE;
  private long lastGcId = 0;

  private List<Long> fullGcIds;
  private List<Long> concGcIds;

  // snapshot version > 1
  private long maxOldGenSize = -1;
  /**
   * The size fields start at -1, so the first Math.max in update takes the event's value whenever
   * it is 0 or more. Snapshots read at version 1 keep -1, because their stream has no size block.
   */
  private long maxYoungGenSize = -1;
  private long maxPermGenSize = -1;
  private long maxCommittedToSize = -1;
  private long maxCommittedFromSize = -1;
  private long maxCommittedEdenSize = -1;
  private long maxCommittedYoungSize = -1;
  private long maxCommittedOldSize = -1;
  private long maxCommittedPermSize = -1;

  /**
   * A null type is allowed here; the first event passed to update then supplies it. Both id lists
   * start empty.
   */
  public GcSnapshotProperties(GcType type) {
    this.gcType = type;
    fullGcIds = new ArrayList<>();
    concGcIds = new ArrayList<>();
  }

  /**
   * Reads the fields in the same order write emits them; snapshotVersion decides whether the
   * trailing size block is present. A negative count or an out-of-range type ordinal ends in
   * IOException.
   */
  public GcSnapshotProperties(ResourceReader reader, int snapshotVersion) throws IOException {
    durationFull = reader.readInt64();
    durationYoung = reader.readInt64();
    durationConc = reader.readInt64();
    maxDurationFull = reader.readInt64();
    maxDurationYoung = reader.readInt64();
    maxDurationConc = reader.readInt64();
    // The counts are validated because they decide whether a type ordinal follows and how many ids
    // the loops below read.
    nrGcsFull = readCount(reader);
    nrGcsYoung = readCount(reader);
    nrGcsConc = readCount(reader);
    firstGcId = reader.readInt64();
    lastGcId = reader.readInt64();

    gcType = null;
    // The type is present only when at least one GC was recorded, mirroring write. The sum is done
    // in long so that large counts, e.g. 2^31-1 full GCs plus 1 young GC, cannot wrap to a
    // negative int total and skip the read.
    if ((long) nrGcsFull + nrGcsYoung + nrGcsConc > 0) {
      int typeOrdinal = reader.readInt32();
      GcType[] types = GcType.values();
      // The ordinal must index GcType.values(); anything below 0 or at or beyond its length is
      // rejected.
      if (typeOrdinal < 0 || typeOrdinal >= types.length) {
        throw new IOException("Invalid GC type: " + typeOrdinal);
      }
      gcType = types[typeOrdinal];
    }

    // Exactly nrGcsFull full-GC ids follow, then nrGcsConc concurrent ids; the stream holds no id
    // list for young GCs.
    fullGcIds = new ArrayList<>();
    for (int i = 0; i < nrGcsFull; ++i) {
      fullGcIds.add(reader.readInt64());
    }

    concGcIds = new ArrayList<>();
    for (int i = 0; i < nrGcsConc; ++i) {
      concGcIds.add(reader.readInt64());
    }

    // snapshot version > 1
    if (snapshotVersion > 1) {
      // The size block carries its own version header, checked against VERSION before the nine
      // sizes are read in the order write uses.
      reader.readVersion(VERSION);
      maxOldGenSize = reader.readInt64();
      maxYoungGenSize = reader.readInt64();
      maxPermGenSize = reader.readInt64();
      maxCommittedToSize = reader.readInt64();
      maxCommittedFromSize = reader.readInt64();
      maxCommittedEdenSize = reader.readInt64();
      maxCommittedYoungSize = reader.readInt64();
      maxCommittedOldSize = reader.readInt64();
      maxCommittedPermSize = reader.readInt64();
    }
    // Loaded properties are never initial, even when the stream held no GCs.
    initial = false;
  }

  /**
   * Returns the 32-bit count unchanged when it is 0 or more.
   */
  private static int readCount(ResourceReader reader) throws IOException {
    int count = reader.readInt32();
    if (count < 0) {
      throw new IOException("Invalid GC count: " + count);
    }
    return count;
  }

  /**
   * write always emits the version header and the size block, so its output is read back
   * completely only with a snapshotVersion greater than 1.
   */
  public void write(PacketResourceWriter writer) throws IOException {
    initial = false;
    writer.writeInt64(durationFull);
    writer.writeInt64(durationYoung);
    writer.writeInt64(durationConc);
    writer.writeInt64(maxDurationFull);
    writer.writeInt64(maxDurationYoung);
    writer.writeInt64(maxDurationConc);
    writer.writeInt32(nrGcsFull);
    writer.writeInt32(nrGcsYoung);
    writer.writeInt32(nrGcsConc);
    writer.writeInt64(firstGcId);
    writer.writeInt64(lastGcId);

    // Uses the same condition as the reader, so gcType is dereferenced only when GCs were counted,
    // and nothing is written for the type otherwise.
    if (getNrOfGcsTotal() > 0) {
      writer.writeInt32(gcType.ordinal());
    }

    for (long fullGc : fullGcIds) {
      writer.writeInt64(fullGc);
    }

    for (long concGc : concGcIds) {
      writer.writeInt64(concGc);
    }

    // snapshot version > 1
    writer.writeVersion(VERSION);
    writer.writeInt64(maxOldGenSize);
    writer.writeInt64(maxYoungGenSize);
    writer.writeInt64(maxPermGenSize);
    writer.writeInt64(maxCommittedToSize);
    writer.writeInt64(maxCommittedFromSize);
    writer.writeInt64(maxCommittedEdenSize);
    writer.writeInt64(maxCommittedYoungSize);
    writer.writeInt64(maxCommittedOldSize);
    writer.writeInt64(maxCommittedPermSize);
  }

  public GcType getGcType() {
    return gcType;
  }

  /**
   * Sum of the three category totals; the concurrent part holds pause times, because updateConc
   * adds maxPause.
   */
  public long getDurationTotal() {
    return durationFull + durationYoung + durationConc;
  }

  public long getDurationFull() {
    return durationFull;
  }

  public long getDurationYoung() {
    return durationYoung;
  }

  public long getDurationConc() {
    return durationConc;
  }

  /**
   * Longest single duration across the categories, e.g. 5, 12 and 8 give 12.
   */
  public long getMaxDurationTotal() {
    return Math.max(maxDurationFull, Math.max(maxDurationYoung, maxDurationConc));
  }

  public long getMaxDurationFull() {
    return maxDurationFull;
  }

  public long getMaxDurationYoung() {
    return maxDurationYoung;
  }

  public long getMaxDurationConc() {
    return maxDurationConc;
  }

  public int getNrOfGcsTotal() {
    return nrGcsFull + nrGcsYoung + nrGcsConc;
  }

  public int getNrOfGcsFull() {
    return nrGcsFull;
  }

  public int getNrOfGcsYoung() {
    return nrGcsYoung;
  }

  public int getNrOfGcsConc() {
    return nrGcsConc;
  }

  public long getFirstGcId() {
    return firstGcId;
  }

  public long getLastGcId() {
    return lastGcId;
  }

  /**
   * Read-only views backed by the live lists, so later update calls show through a view returned
   * earlier.
   */
  public List<Long> getFullGcIds() {
    return Collections.unmodifiableList(fullGcIds);
  }

  public List<Long> getConcGcIds() {
    return Collections.unmodifiableList(concGcIds);
  }

  /**
   * snapshot version > 1
   */
  public long getMaxYoungGenSize() {
    return maxYoungGenSize;
  }

  public long getMaxOldGenSize() {
    return maxOldGenSize;
  }

  public long getMaxPermGenSize() {
    return maxPermGenSize;
  }

  public long getMaxCommittedToSize() {
    return maxCommittedToSize;
  }

  public long getMaxCommittedFromSize() {
    return maxCommittedFromSize;
  }

  public long getMaxCommittedEdenSize() {
    return maxCommittedEdenSize;
  }

  public long getMaxCommittedYoungSize() {
    return maxCommittedYoungSize;
  }

  public long getMaxCommittedOldSize() {
    return maxCommittedOldSize;
  }

  public long getMaxCommittedPermSize() {
    return maxCommittedPermSize;
  }

  public boolean isInitial() {
    return initial;
  }

  /**
   * Update properties with GC event attributes
   * 
   * @param event GC statistic sample
   */
  public void update(GcStatistic event) {
    // A null event changes nothing except clearing initial.
    if (event != null) {
      if (gcType == null) {
        // Neutral initialization
        gcType = event.getGcType();
      } else {
        // A later event's type is checked by assertion only; with assertions disabled nothing
        // compares it.
        assert (gcType == event.getGcType()) || isTest;
      }

      long gcId = event.getGcNr();

      // Events may arrive in any order; min and max keep the id range, e.g. ids 7, 3 and 9 give
      // first 3 and last 9.
      firstGcId = Math.min(firstGcId, gcId);
      lastGcId = Math.max(lastGcId, gcId);

      maxOldGenSize = Math.max(maxOldGenSize, event.getMaxOldGenSize());
      maxYoungGenSize = Math.max(maxYoungGenSize, event.getMaxYoungGenSize());
      maxPermGenSize = Math.max(maxPermGenSize, event.getMaxPermGenSize());

      // Each committed size keeps the largest of its before-GC and after-GC values across all
      // events.
      maxCommittedToSize = Math.max(maxCommittedToSize, event.getCommittedBytesInToBeforeGc());
      maxCommittedToSize = Math.max(maxCommittedToSize, event.getCommittedBytesInToAfterGc());
      maxCommittedFromSize = Math.max(maxCommittedFromSize, event.getCommittedBytesInFromBeforeGc());
      maxCommittedFromSize = Math.max(maxCommittedFromSize, event.getCommittedBytesInFromAfterGc());
      maxCommittedEdenSize = Math.max(maxCommittedEdenSize, event.getCommittedBytesInEdenBeforeGc());
      maxCommittedEdenSize = Math.max(maxCommittedEdenSize, event.getCommittedBytesInEdenAfterGc());
      maxCommittedYoungSize = Math.max(maxCommittedYoungSize, event.getCommittedBytesInYoungBeforeGc());
      maxCommittedYoungSize = Math.max(maxCommittedYoungSize, event.getCommittedBytesInYoungAfterGc());
      maxCommittedOldSize = Math.max(maxCommittedOldSize, event.getCommittedBytesInOldBeforeGc());
      maxCommittedOldSize = Math.max(maxCommittedOldSize, event.getCommittedBytesInOldAfterGc());
      maxCommittedPermSize = Math.max(maxCommittedPermSize, event.getCommittedBytesInPermBeforeGc());
      maxCommittedPermSize = Math.max(maxCommittedPermSize, event.getCommittedBytesInPermAfterGc());

      // Full GCs are classified first, so a full GC is never counted as concurrent or young.
      if (event.isFullGc()) {
        fullGcIds.add(gcId);
        updateFull(event.getDuration());
      } else {
        // For CMS and G1 the event is cast to its specific statistic class. A concurrent cycle is
        // recorded and the method returns here, which skips the young update and the final line
        // that clears initial.
        if (event.getGcType() == GcType.CONC_MARK_SWEEP_GC) {
          GcStatisticConcMarkSweepGc cms = (GcStatisticConcMarkSweepGc) event;
          if (cms.isConcurrent()) {
            concGcIds.add(gcId);
            updateConc(cms.getDuration(), cms.getMaxStopTheWorldDuration());
            return;
          }
        }
        if (event.getGcType() == GcType.GARBAGE_FIRST_GC) {
          GcStatisticG1Gc g1gc = (GcStatisticG1Gc) event;
          if (g1gc.isConcurrent()) {
            concGcIds.add(gcId);
            updateConc(g1gc.getDuration(), g1gc.getMaxStopTheWorldDuration());
            return;
          }
        }
        // Every other non-full event counts as young, including non-concurrent CMS and G1
        // collections.
        updateYoung(event.getDuration());
      }
    }

    initial = false;
  }

  private void updateFull(long durationToAdd) {
    ++nrGcsFull;
    durationFull += durationToAdd;
    maxDurationFull = Math.max(maxDurationFull, durationToAdd);
  }

  private void updateYoung(long durationToAdd) {
    ++nrGcsYoung;
    durationYoung += durationToAdd;
    maxDurationYoung = Math.max(maxDurationYoung, durationToAdd);
  }

  /**
   * Counts one concurrent cycle and adds its longest stop-the-world pause to both the concurrent
   * total and the concurrent maximum.
   */
  private void updateConc(long durationToAdd, long maxPause) {
    ++nrGcsConc;
    durationConc += maxPause;
    maxDurationConc = Math.max(maxDurationConc, maxPause);
  }

  /**
   * Affects every instance for the rest of the process, since the flag is static and nothing
   * resets it.
   */
  public static void enableTestMode() {
    isTest = true;
  }
}
