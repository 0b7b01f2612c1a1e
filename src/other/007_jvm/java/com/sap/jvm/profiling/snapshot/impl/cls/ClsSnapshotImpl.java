/*
 * Represents a class-statistic snapshot and lazily derives totals from the young, old and perm
 * generation class-statistic events. When these events are not supplied, they are found by
 * scanning the snapshot's event stream. In that scan, the last event of each type wins. Each
 * generation's event then adds its class count and object instances to the shared totals and
 * returns its used bytes. A flag makes this work happen at most once per instance. read restores
 * the snapshot header from a resource and computes the statistics right away.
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
import com.sap.jvm.profiling.snapshot.impl.SnapshotImpl;
import com.sap.jvm.tracing.Trace;

import java.io.IOException;

public class ClsSnapshotImpl extends SnapshotImpl implements ClsSnapshot {
  
  private YoungGenClassStatistic currentYoungGenClassStatistic;
  private OldGenClassStatistic   currentOldGenClassStatistic;
  private PermGenClassStatistic  currentPermGenClassStatistic;
  /**
   * Running totals over all three generations, filled only by voidCalculateCommenStats.
   */
  private long   nrCountOfClassesInTotal;
  private long   nrCountOfInstancesInTotal;
  /**
   * Guards ensureThatPackagesAreRead so the totals are added up once. Running it again would
   * double them.
   */
  private boolean statisticsCalculated;
  /**
   * Zero means not yet set. It is taken from the first generation statistic processed.
   */
  private long   gcNumber;
  private long   bytesUsedForYoungGen;
  private long   bytesUsedForOldGen;
  private long   bytesUsedForPermGen;

  private final ResourceName resourceName;
  
  @Override
  public void write(final PacketResourceWriter writer) throws IOException {
        
    super.write(writer);
    
  }
  
  /**
   * Fields are read in a fixed order: id, name, start and end bookmarks, start and end timestamps,
   * the virtual flag, then the parent id. The snapshot is created with null statistics, so the
   * next call scans the events and computes the totals at once.
   */
  public static ClsSnapshotImpl read(final ResourceName resourceName, final ResourceReader reader, final SnapshotStore<Snapshot> store)
      throws IOException {
    final int id = reader.readInt32();
    final String name = reader.readString();
    final Bookmark start = reader.getSession().readBookmark(reader);
    final Bookmark end =  reader.getSession().readBookmark(reader);
    
    final long startTimestamp = reader.readInt64();
    final long endTimestamp = reader.readInt64();
    final boolean isVirtual = reader.readBoolean();
    final int  parentId  = reader.readInt32();    
    final ClsSnapshotImpl snapshot =
        new ClsSnapshotImpl( id,name, start, end,
          startTimestamp,endTimestamp,reader.getSession(),isVirtual,resourceName, null,null,null,null);
    snapshot.ensureThatPackagesAreRead();
    snapshot.setParentId(parentId);
    snapshot.setSnapshotStore(store);
    return snapshot;
  }
  
  
  
 
  /**
   * The three statistic events may be null. In that case ensureThatPackagesAreRead fetches them
   * from the event stream on first use.
   */
  public ClsSnapshotImpl(final int id, final String name, final Bookmark start, final Bookmark end, final long startCollectionTimeStamp, final long endCollectionTimeStamp, final ProfilingSession session, final boolean isVirtual, final ResourceName resourceName, final Snapshot parent,
      final YoungGenClassStatistic currentYoungGenClassStatistic, final OldGenClassStatistic currentOldGenClassStatistic, final PermGenClassStatistic currentPermGenClassStatistic
      ) {
    super(SnapshotType.CLASS_STATISTIC_SNAPSHOT, id, name, start, end, startCollectionTimeStamp, endCollectionTimeStamp, session, isVirtual, parent);       
       this.resourceName = resourceName;
       this.currentYoungGenClassStatistic = currentYoungGenClassStatistic;
       this.currentOldGenClassStatistic = currentOldGenClassStatistic;
       this.currentPermGenClassStatistic = currentPermGenClassStatistic;
       nrCountOfClassesInTotal = 0;
       nrCountOfInstancesInTotal = 0;
       statisticsCalculated = false;
       
  }

  @Override
  public ResourceName asResourceName() {
    return this.resourceName;
  }

  @Override
  public void computeProperties(final ProgressReporter reporter) throws IOException {

  }

  /**
   * Does all its work on the first call only. If any of the three events is missing, every packet
   * in the event stream is scanned, and each matching type overwrites its field, including fields
   * that were passed in. Read or cancel failures are logged and skipped, so the fields found so
   * far are still used. The three generations are then added up in the order young, old, perm.
   */
  private void ensureThatPackagesAreRead(){
    if(!statisticsCalculated)
    {
      if(currentYoungGenClassStatistic == null || currentOldGenClassStatistic == null || currentPermGenClassStatistic == null )
      {      
        try{       
          final ProgressReporter reporter = new ProgressReporter();
          final ProfilingReader  profReader = this.getEventReader(reporter);
          for(ProfilingPacket np = profReader.nextPacket(); np != null; np = profReader.nextPacket()){          
            if(np.getType() == ProfilingPacketType.YOUNG_GEN_CLASS_STATISTIC_EVENT)
              currentYoungGenClassStatistic =  (YoungGenClassStatistic)np;              
            else if(np.getType() == ProfilingPacketType.OLD_GEN_CLASS_STATISTIC_EVENT)
              currentOldGenClassStatistic =  (OldGenClassStatistic)np;
            else if(np.getType() == ProfilingPacketType.PERM_GEN_CLASS_STATISTIC_EVENT)
              currentPermGenClassStatistic = (PermGenClassStatistic)np;
            // This print is outside the if/else chain, so it runs for every packet, not only the
            // matching ones.
            System.out.print(np.getPacketName() + "\n");
          }   
        reporter.finish();  
        }
        catch(OperationCanceledException e){
          Trace.warn("OperationCanceledException during reading class statistic trace events.", e);
        }
        catch(IOException e){
          Trace.warn("IOException during reading class statistic trace events.", e);          
        }
      }        
      // Calculate result
      statisticsCalculated = true; 
      bytesUsedForYoungGen = voidCalculateCommenStats(currentYoungGenClassStatistic);
      bytesUsedForOldGen   = voidCalculateCommenStats(currentOldGenClassStatistic);
      bytesUsedForPermGen  = voidCalculateCommenStats(currentPermGenClassStatistic);
    }       
  }
  
  /**
   * Both totals sum across all three generations. Calling these getters triggers the lazy
   * computation.
   */
  public long getNrOfClasses(){
    ensureThatPackagesAreRead();
    return this.nrCountOfClassesInTotal;
  }
  
  public long getNrOfClassObjects(){
    ensureThatPackagesAreRead();
    return this.nrCountOfInstancesInTotal;
  }
  
  /**
   * Returns 0 for a null event and logs a warning. Otherwise it adds this event's class count and
   * the object count of each class index to the shared totals, and returns the sum of object
   * sizes.
   */
  private long voidCalculateCommenStats(final BasicClassStatistic ev){
    if(ev == null){
      Trace.warn("Invalid BasicClassStatistic ....");
      return 0;
    }
    // A GC number that differs from the first one only raises a warning. The first value is kept,
    // and this event's counts are still added.
    if(gcNumber <= 0)
      gcNumber =  ev.getGCNr(); // initialize it
    else if(gcNumber != ev.getGCNr())
      Trace.warn("Got GC number :" +ev.getGCNr() + " but expected:" +   gcNumber + "\n" );
    
    final int classCount = ev.getNrOfClasses();
    this.nrCountOfClassesInTotal += classCount;
    long usedbytes = 0;
    for(int i = 0; i < classCount; ++i){
      this.nrCountOfInstancesInTotal += ev.getNrOfObjects(i);
      usedbytes += ev.getSizeOfObjects(i);
    }
    
     return usedbytes;   
  }

  public long getGCNr(){
    ensureThatPackagesAreRead();
    return gcNumber;
  }

  /**
   * These getters do not trigger loading. They return whatever was passed in, or whatever the last
   * scan found.
   */
  public YoungGenClassStatistic getYoungGenClassStatistic(){
    return currentYoungGenClassStatistic;
  }
  
  public OldGenClassStatistic getOldGenClassStatistic(){
    return currentOldGenClassStatistic;
  }

  public PermGenClassStatistic getPermGenClassStatistic(){
    return currentPermGenClassStatistic;
  }

  /**
   * The used-byte values are 0 until ensureThatPackagesAreRead has run, for example through read
   * or getGCNr.
   */
  public long getUsedBytesInYoungGen(){
   return bytesUsedForYoungGen; 
  }
  
  public long getUsedBytesInOldGen(){
    return bytesUsedForOldGen;    
  }
  
  public long getUsedBytesInPermGen(){
    return bytesUsedForPermGen;    
   }
 
}
