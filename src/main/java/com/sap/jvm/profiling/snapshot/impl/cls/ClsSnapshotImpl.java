/*
 * Holds a class-statistic snapshot whose per-generation figures come from young, old and perm
 * generation class statistic events. The constructor stores any events it is given. When any of
 * the three is missing, it reads the snapshot's event stream and keeps the last event of each
 * type. Each stored event is then reduced by the inner GenerationalStaticValues to a class count,
 * an object total and a byte total. Beyond the base snapshot fields, only the maximum generation
 * sizes are serialized here, and read rebuilds a snapshot from them and recomputes everything else
 * from events.
 */
package com.sap.jvm.profiling.snapshot.impl.cls;

import com.sap.jvm.profiling.ProfilingSession;
import com.sap.jvm.profiling.core.Bookmark;
import com.sap.jvm.profiling.core.ProfilingPacket;
import com.sap.jvm.profiling.core.ProfilingPacketType;
import com.sap.jvm.profiling.core.ProfilingReader;
import com.sap.jvm.profiling.memory.event.BasicClassStatistic;
import com.sap.jvm.profiling.memory.event.OldGenClassStatistic;
import com.sap.jvm.profiling.memory.event.PermGenClassStatistic;
import com.sap.jvm.profiling.memory.event.YoungGenClassStatistic;
import com.sap.jvm.profiling.resource.OperationCanceledException;
import com.sap.jvm.profiling.resource.PacketResourceWriter;
import com.sap.jvm.profiling.resource.ProgressReporter;
import com.sap.jvm.profiling.resource.ResourceName;
import com.sap.jvm.profiling.resource.ResourceReader;
import com.sap.jvm.profiling.snapshot.Snapshot;
import com.sap.jvm.profiling.snapshot.SnapshotStore;
import com.sap.jvm.profiling.snapshot.SnapshotType;
import com.sap.jvm.profiling.snapshot.cls.ClsSnapshot;
import com.sap.jvm.profiling.snapshot.cls.GenerationalStatisticValues;
import com.sap.jvm.profiling.snapshot.impl.SnapshotImpl;
import com.sap.jvm.tracing.Trace;

import java.io.IOException;

/**
 * {@link ClsSnapshotImpl} implements a snapshot of the class statistic
 *
 */
public class ClsSnapshotImpl extends SnapshotImpl implements ClsSnapshot {

  /**
   * Latest event per generation; null until supplied to the constructor or found while scanning
   * the event stream.
   */
  private YoungGenClassStatistic currentYoungGenClassStatistic;
  private OldGenClassStatistic currentOldGenClassStatistic;
  private PermGenClassStatistic currentPermGenClassStatistic;

  /**
   * Guards ensureThatPackagesAreRead; while true, that method skips the event scan.
   */
  private boolean statisticsCalculated;
  /**
   * Zero until the first non-null event is reduced; later events with another GC number only
   * produce a warning and never replace it.
   */
  private long gcNumber;

  /**
   * Per-generation totals derived from one class statistic event; each instance is reused and
   * recomputed in place.
   */
  private class GenerationalStaticValues implements GenerationalStatisticValues {

    private long bytesUsedForAllObject = 0;
    private long nrOfClasses = 0;
    private long totalNumOfObjects = 0;
    
    GenerationalStaticValues() {
    }
    
    private void init() {
      bytesUsedForAllObject = 0;
      nrOfClasses = 0;
      totalNumOfObjects = 0;
    }
    
    /**
     * Resets all totals first, so calling this again for the same event gives the same figures
     * rather than doubling them. A null event leaves all three totals at zero. Example: an event
     * with two classes holding 3 and 5 objects of 48 and 80 bytes yields 2 classes, 8 objects and
     * 128 bytes.
     */
    void calculate(final BasicClassStatistic basicStat) {
      init();

      if (basicStat == null) {
        Trace.warn("Invalid BasicClassStatistic...");
        return;
      }
      // A gcNumber of zero or less means none has been recorded yet, so the first event's GC
      // number is adopted.
      if (ClsSnapshotImpl.this.gcNumber <= 0) {
        ClsSnapshotImpl.this.gcNumber = basicStat.getGCNr();
      } else if (ClsSnapshotImpl.this.gcNumber != basicStat.getGCNr()) {
        Trace.warn(() -> "Got GC number :" + basicStat.getGCNr()
            + " but expected:" + ClsSnapshotImpl.this.gcNumber);
      }
      
      this.nrOfClasses  = basicStat.getNrOfClasses();
      this.bytesUsedForAllObject = 0;
      
      // Indices 0 to nrOfClasses-1 address the event's per-class entries; a class count of zero
      // leaves the totals at zero.
      for (int i = 0; i < this.nrOfClasses; ++i) {
        this.totalNumOfObjects += basicStat.getNrOfObjects(i);
        this.bytesUsedForAllObject += basicStat.getSizeOfObjects(i);
      }
    }

    @Override
    public long getBytesUsedForAllObjects() {
      return bytesUsedForAllObject;
    }

    @Override
    public long getNrOfClasses() {
      return nrOfClasses;
    }

    @Override
    public long getTotalNumOfObjects() {
      return totalNumOfObjects;
    }    
  }
  
  /**
   * One set of totals per generation; the generation getters hand out these same objects, so
   * callers see later recalculations.
   */
  GenerationalStaticValues youngStatistics = new GenerationalStaticValues();
  GenerationalStaticValues oldStatistics = new GenerationalStaticValues();
  GenerationalStaticValues permStatistics = new GenerationalStaticValues();

  private final ResourceName resourceName;
  /**
   * Maximum generation sizes; -1 when read from a resource that ends before these fields.
   */
  private long sizeOfYoungGen;
  private long sizeOfOldGen;
  private long sizeOfPermGen;

  /**
   * Appends the three generation sizes after the base snapshot fields; read expects exactly this
   * order.
   */
  @Override
  public void write(final PacketResourceWriter writer) throws IOException {
    super.write(writer);
    writer.writeInt64(sizeOfYoungGen);
    writer.writeInt64(sizeOfOldGen);
    writer.writeInt64(sizeOfPermGen);
  }

  /**
   * Consumes id, name, two bookmarks, two timestamps, the virtual flag and the parent id, then the
   * optional sizes added by write. No events are passed to the constructor, so it obtains them by
   * scanning the event stream.
   */
  public static ClsSnapshotImpl read(final ResourceName resourceName, final ResourceReader reader,
      final SnapshotStore<Snapshot> store) throws IOException {
    int id = reader.readInt32();
    String name = reader.readString();
    Bookmark start = reader.getSession().readBookmark(reader);
    Bookmark end = reader.getSession().readBookmark(reader);

    long startTimestamp = reader.readInt64();
    long endTimestamp = reader.readInt64();

    boolean isVirtual = reader.readBoolean();
    int parentId = reader.readInt32();

    long sizeOfYoungGen = -1;
    long sizeOfOldGen = -1;
    long sizeOfPermGen = -1;

    // The resource may end after the parent id; in that case the sizes stay -1.
    if (reader.hasNext()) {
      sizeOfYoungGen = reader.readInt64();
      sizeOfOldGen = reader.readInt64();
      sizeOfPermGen = reader.readInt64();
    }

    ClsSnapshotImpl snapshot = new ClsSnapshotImpl(id, name, start, end, startTimestamp, endTimestamp,
        reader.getSession(), isVirtual, resourceName, null, null, null, null, sizeOfYoungGen,
        sizeOfOldGen, sizeOfPermGen);

    snapshot.setParentId(parentId);

    snapshot.setSnapshotStore(store);

    return snapshot;
  }

  /**
   * Passing null for any of the three events makes the constructor scan the event stream. Events
   * passed in are used as given, but the scan replaces them with any matching events it finds.
   */
  public ClsSnapshotImpl(int id, String name, Bookmark start, Bookmark end, long startCollectionTimeStamp,
      long endCollectionTimeStamp, ProfilingSession session, boolean isVirtual, ResourceName resourceName, Snapshot parent,
      YoungGenClassStatistic currentYoungGenClassStatistic, OldGenClassStatistic currentOldGenClassStatistic,
      PermGenClassStatistic currentPermGenClassStatistic, long sizeOfYoungGen, long sizeOfOldGen, long sizeOfPermGen) {
    super(SnapshotType.CLASS_STATISTIC_SNAPSHOT, id, name, start, end, startCollectionTimeStamp, endCollectionTimeStamp,
        session, isVirtual, parent);

    this.resourceName = resourceName;
    this.currentYoungGenClassStatistic = currentYoungGenClassStatistic;
    this.currentOldGenClassStatistic = currentOldGenClassStatistic;
    this.currentPermGenClassStatistic = currentPermGenClassStatistic;

    this.sizeOfYoungGen = sizeOfYoungGen;
    this.sizeOfOldGen = sizeOfOldGen;
    this.sizeOfPermGen = sizeOfPermGen;

    // Events must be resolved before the totals are computed, since calculate on a null event
    // warns and leaves zeros.
    ensureThatPackagesAreRead();
    calculateBytes4Generation();

    statisticsCalculated = false;
  }

  @Override
  public ResourceName asResourceName() {
    return resourceName;
  }

  /**
   * Nothing to compute here: all figures are derived in the constructor.
   */
  @Override
  public void computeProperties(final ProgressReporter reporter) throws IOException {
  }
  
  /**
   * Recomputes all three totals from the stored events; each calculate call resets its totals
   * first, so repeating this gives the same result.
   */
  private void calculateBytes4Generation() {
    youngStatistics.calculate(currentYoungGenClassStatistic);
    oldStatistics.calculate(currentOldGenClassStatistic);
    permStatistics.calculate(currentPermGenClassStatistic);
  }
  
  private void ensureThatPackagesAreRead() {
    if (statisticsCalculated) {
      return;
    }

    // The scan runs only when at least one event is missing; for each generation it keeps the last
    // matching packet in the stream.
    if (currentYoungGenClassStatistic == null || currentOldGenClassStatistic == null
        || currentPermGenClassStatistic == null) {
      ProgressReporter reporter;
      
      try {
        reporter = new ProgressReporter();
        
        // Packets are read until nextPacket returns null; packets of other types are ignored.
        ProfilingReader profReader = getEventReader(reporter);
        ProfilingPacket np = profReader.nextPacket();

        while (np != null) {
          if (np.getType() == ProfilingPacketType.YOUNG_GEN_CLASS_STATISTIC_EVENT) {
            currentYoungGenClassStatistic = (YoungGenClassStatistic) np;
            youngStatistics.calculate(currentYoungGenClassStatistic);
          } else if (np.getType() == ProfilingPacketType.OLD_GEN_CLASS_STATISTIC_EVENT) {
            currentOldGenClassStatistic = (OldGenClassStatistic) np;
            oldStatistics.calculate(currentOldGenClassStatistic);
          } else if (np.getType() == ProfilingPacketType.PERM_GEN_CLASS_STATISTIC_EVENT) {
            currentPermGenClassStatistic = (PermGenClassStatistic) np;
            permStatistics.calculate(currentPermGenClassStatistic);
          }

          np = profReader.nextPacket();
        }
        
        reporter.finish();  

      } catch (OperationCanceledException e) {
        // A cancelled or failed read is only traced. Events found so far are still used, and
        // generations without an event get zero totals.
        Trace.warn(e, "OperationCanceledException during reading class statistic trace events.");

      } catch (IOException e) {
        Trace.warn(e, "IOException during reading class statistic trace events.");
      }
    }
    // Recomputes from the final stored events; this also covers the case where no scan ran because
    // all three events were supplied.
    statisticsCalculated = true;
    calculateBytes4Generation();
  }
  
  /**
   * This is zero when no perm event was found.
   */
  @Override
  public long getNrOfClasses() {
    // the number of classes is taken from the perm generation statistic
    assert currentPermGenClassStatistic.getNrOfClasses() == permStatistics.getNrOfClasses();
    return permStatistics.getNrOfClasses();
  }

  /**
   * Sum of the object totals over the three generations; for example, 100 young, 40 old and 7 perm
   * objects give 147.
   */
  @Override
  public long getNrOfClassObjects() {
    return youngStatistics.getTotalNumOfObjects() 
        + oldStatistics.getTotalNumOfObjects() 
        + permStatistics.getTotalNumOfObjects();
  }
  
  @Override
  public long getGCNr() {
    return gcNumber;
  }
  
  /**
   * Returns the live totals object, not a copy.
   */
  @Override
  public GenerationalStatisticValues getYoungGenClassStatistic() {
    return youngStatistics; 
  }

  @Override
  public GenerationalStatisticValues getOldGenClassStatistic() {
    return oldStatistics; 
  }

  @Override
  public GenerationalStatisticValues getPermGenClassStatistic() {
    return permStatistics;
  }

  @Override
  public long getUsedBytesInYoungGen() {
    return youngStatistics.getBytesUsedForAllObjects();
  }

  @Override
  public long getUsedBytesInOldGen() {
    return oldStatistics.getBytesUsedForAllObjects();
  }
 
  @Override
  public long getUsedBytesInPermGen() {
    return permStatistics.getBytesUsedForAllObjects();
  }
  
  /**
   * Maximum sizes as passed in or read; they are not derived from the events.
   */
  @Override
  public long getMaxYoungGenSize() {
    return sizeOfYoungGen;
  }
  
  @Override
  public long getMaxOldGenSize() {
    return sizeOfOldGen;
  }
  
  @Override
  public long getMaxPermGenSize() {
    return sizeOfPermGen;
  }
}
