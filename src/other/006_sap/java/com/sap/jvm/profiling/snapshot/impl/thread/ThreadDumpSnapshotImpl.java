/*
 * Holds per-dump figures for a thread-dump snapshot and whole-snapshot totals, and stores them in
 * a fixed binary layout. The figures are thread count, per-state counts, CPU and I/O deltas, and a
 * deadlock flag. There are two ways to build one: read() restores it from a stored record that
 * already contains ThreadDumpInfo entries, while the ThreadDump[] constructor derives those
 * entries at once through initDumpInfos. The full ThreadDump array is loaded lazily by
 * getThreadDumps from this snapshot's resource and cached in threadDumps, and computeProperties
 * uses that array to derive dumpInfos when it is still null. Every per-dump getter indexes
 * dumpInfos, so it must be set before they are called.
 */
package com.sap.jvm.profiling.snapshot.impl.thread;

import com.sap.jvm.profiling.ProfilingSession;
import com.sap.jvm.profiling.core.Bookmark;
import com.sap.jvm.profiling.i18n.I18n;
import com.sap.jvm.profiling.resource.OperationCanceledException;
import com.sap.jvm.profiling.resource.PacketResourceWriter;
import com.sap.jvm.profiling.resource.ProgressReporter;
import com.sap.jvm.profiling.resource.ResourceName;
import com.sap.jvm.profiling.resource.ResourceReader;
import com.sap.jvm.profiling.snapshot.Snapshot;
import com.sap.jvm.profiling.snapshot.SnapshotStore;
import com.sap.jvm.profiling.snapshot.SnapshotType;
import com.sap.jvm.profiling.snapshot.impl.SnapshotImpl;
import com.sap.jvm.profiling.snapshot.thread.ThreadDumpSnapshot;
import com.sap.jvm.profiling.thread.ThreadDump;
import com.sap.jvm.profiling.thread.ThreadDumpFactory;
import com.sap.jvm.profiling.thread.ThreadDumpItem;
import com.sap.jvm.profiling.thread.ThreadDumpsNotMatchException;
import com.sap.jvm.profiling.thread.ThreadDumpsSummary;

import java.io.EOFException;
import java.io.IOException;
import java.util.ArrayList;

public class ThreadDumpSnapshotImpl extends SnapshotImpl
                                    implements ThreadDumpSnapshot
{
    /**
     * One record per dump, read and written as a flat sequence of primitives.
     */
    public static class ThreadDumpInfo
    {
        long timestamp;
        int numThreads;
        /**
         * When filled by initDumpInfos, these hold the change since the previous dump, and dump 0
         * keeps 0; when restored by read they hold whatever was stored.
         */
        long cpu;
        long fileIO;
        long socketIO;
        
        /**
         * Status buckets filled in initDumpInfos: UNKNOWN is counted in none of them and every
         * unlisted status lands in ioThreads, so the five counts can sum to less than numThreads.
         */
        long runningThreads;
        long waitingThreads;
        long sleepingThreads;
        long blockedThreads;
        long ioThreads;
        
        boolean deadlocked;
        
        /**
         * Reads in exactly the order write emits, with deadlocked on the wire between socketIO and
         * the state counts even though it is declared last; changing either method alone makes
         * existing records unreadable.
         */
        public static ThreadDumpInfo read(ResourceReader reader) throws EOFException
        {
            ThreadDumpInfo result = new ThreadDumpInfo();
            
            result.timestamp = reader.readInt64();
            result.numThreads = reader.readInt32();
            result.cpu = reader.readInt64();
            result.fileIO = reader.readInt64();
            result.socketIO = reader.readInt64();
            result.deadlocked = reader.readBoolean();
            
            result.runningThreads = reader.readInt64();
            result.waitingThreads = reader.readInt64();
            result.sleepingThreads = reader.readInt64();
            result.blockedThreads = reader.readInt64();
            result.ioThreads = reader.readInt64();
            
            return result;
        }
        public void write(PacketResourceWriter writer) throws IOException
        {
            writer.writeInt64(timestamp);
            writer.writeInt32(numThreads);
            writer.writeInt64(cpu);
            writer.writeInt64(fileIO);
            writer.writeInt64(socketIO);
            writer.writeBoolean(deadlocked);            

            writer.writeInt64(runningThreads);
            writer.writeInt64(waitingThreads);
            writer.writeInt64(sleepingThreads);
            writer.writeInt64(blockedThreads);
            writer.writeInt64(ioThreads);
        }
        
    }

    private final ResourceName resourceName;   
    private long totalSocketIO;
    private long totalFileIO;
    private long totalCPU;
    private int maxNumThreads;
    private ThreadDumpInfo[] dumpInfos;
    /**
     * Both flags are inferred in initDumpInfos from the first thread of the first dump, or
     * restored as stored.
     */
    boolean hasJavaThreadIdData;
    boolean hasElapsedTimeData;

    /**
     * Null until passed to the ThreadDump[] constructor or loaded by getThreadDumps.
     */
    private ThreadDump[] threadDumps;
    
    /**
     * Layout: id, name, two session bookmarks, start and end timestamps, isVirtual, parentId, the
     * three totals, maxThreadCount, a count followed by that many ThreadDumpInfo records, then two
     * optional flags.
     */
    public static ThreadDumpSnapshotImpl read(ResourceName resourceName, ResourceReader reader, SnapshotStore<Snapshot> store) throws IOException
    {
        int id = reader.readInt32();
        String name = reader.readString();

        Bookmark start = reader.getSession().readBookmark(reader);
        Bookmark end = reader.getSession().readBookmark(reader);
        long startTimestamp = reader.readInt64();
        long endTimestamp = reader.readInt64();
        boolean isVirtual = reader.readBoolean();
        int parentId = reader.readInt32();
        long totalCPU = reader.readInt64();
        long totalFileIO = reader.readInt64();
        long totalSocketIO = reader.readInt64();
        int maxThreadCount = reader.readInt32();
        int numDumps = reader.readInt32();
        ThreadDumpInfo[] dumpInfos = new ThreadDumpInfo[numDumps];
        for(int i = 0; i < dumpInfos.length; ++i)
        {
            dumpInfos[i] = ThreadDumpInfo.read(reader);
        }
        
        // The trailing flags are read only while data remains, so records that end after the dump
        // infos load with both flags false.
        boolean hasJavaThreadIds = false;
        if (reader.hasNext())
        {
            hasJavaThreadIds = reader.readBoolean();
        }

        boolean hasElapsedTimeData = false;
        if (reader.hasNext())
        {
            hasElapsedTimeData = reader.readBoolean();
        }

        ThreadDumpSnapshotImpl snapshot = new ThreadDumpSnapshotImpl(id, resourceName, name, reader.getSession(), start, end, startTimestamp, endTimestamp,
                                                                     dumpInfos, totalCPU, totalFileIO, totalSocketIO, maxThreadCount, hasJavaThreadIds, hasElapsedTimeData, isVirtual);
        // Parent id and store are not constructor arguments, so they are attached after
        // construction.
        snapshot.setParentId(parentId);
        snapshot.setSnapshotStore(store);
        return snapshot;

    }
    
    /**
     * Restores a snapshot from precomputed values; threadDumps stays null, so the dumps are loaded
     * from the resource only when getThreadDumps is first called.
     */
    public ThreadDumpSnapshotImpl(int id, ResourceName resourceName, String name, ProfilingSession session, 
                                  Bookmark start, Bookmark end, long startCollectionTimeStamp, long endCollectionTimeStamp,
                                  ThreadDumpInfo[] dumpInfos, long totalCPU, long totalFileIO, long totalSocketIO, int maxThreadCount, boolean hasJavaThreadIds, boolean hasElapsedTimeData, boolean isVirtual)
    {
        super(SnapshotType.THREAD_DUMP_SNAPSHOT, id, name, start, end, 
              startCollectionTimeStamp, endCollectionTimeStamp, session, isVirtual, null);
        this.resourceName = resourceName;
        this.dumpInfos = dumpInfos;
        this.totalCPU = totalCPU;
        this.totalFileIO = totalFileIO;
        this.totalSocketIO = totalSocketIO;
        this.maxNumThreads = maxThreadCount;
        this.hasJavaThreadIdData = hasJavaThreadIds;
        this.hasElapsedTimeData = hasElapsedTimeData;
    }
    
    /**
     * Builds from in-memory dumps, which also become the cache; a fresh ProgressReporter is used
     * for the derivation and finished right after it.
     */
    public ThreadDumpSnapshotImpl(int id, ResourceName resourceName, String name, ProfilingSession session, 
                                  Bookmark start, Bookmark end, long startCollectionTimeStamp, long endCollectionTimeStamp,
                                  ThreadDump[] dumps, boolean isVirtual)
    {
        super(SnapshotType.THREAD_DUMP_SNAPSHOT, id, name, start, end, 
              startCollectionTimeStamp, endCollectionTimeStamp, session, isVirtual, null);
        this.resourceName = resourceName;
        this.threadDumps = dumps; 
        ProgressReporter reporter = new ProgressReporter();
        initDumpInfos(dumps, reporter);
        reporter.finish();
    }

    /**
     * Does nothing once dumpInfos exists; otherwise it loads the dumps, and a null result (failed
     * or cancelled load) becomes an IOException.
     */
    public void computeProperties(ProgressReporter reporter) throws IOException
    {
        if (dumpInfos != null)
        {
            return;
        }
        ThreadDump[] dumps  = getThreadDumps(reporter);
        if (dumps == null)
        {
            throw new IOException("The thread dumps could not be read");
        }
        initDumpInfos(dumps, reporter);
    }

    /**
     * Derives every ThreadDumpInfo from the dumps and, when a summary can be built, the snapshot
     * totals and data flags.
     */
    private void initDumpInfos(ThreadDump[] dumps, ProgressReporter reporter)
    {
        // Must run at most once: a second call trips the assertion, and with assertions off it is
        // silently ignored.
        if (dumpInfos != null)
        {
            assert false;
            return;
        }
        int numDumps = dumps.length;
        
        ThreadDumpsSummary summary = null;
        // The summary is built only for a non-empty array; with zero dumps dumpInfos becomes an
        // empty array.
        if (numDumps > 0)
        {
            // If either exception does occur with assertions disabled, summary stays null, so
            // per-dump deltas and totals are left unset.
            try
            {
                summary = ThreadDumpFactory.createThreadDumpSummary(dumps, getSession(), reporter);
            }
            catch (ThreadDumpsNotMatchException e)
            {
                // cannot happen
                assert false;
            }
            catch(OperationCanceledException e)
            {
                // cannot happen
                assert false;
            }
        }

        dumpInfos = new ThreadDumpInfo[numDumps];
        for(int i = 0; i < numDumps; ++i)
        {
            ThreadDumpInfo info = new ThreadDumpInfo();
            info.numThreads = dumps[i].getNumThreads();
            info.timestamp = dumps[i].getTimeStamp();
            // Deltas pair each dump with its predecessor. With three dumps, index 1 gets
            // diff(0,1), index 2 gets diff(1,2), and index 0 keeps 0; each I/O figure adds bytes
            // read and bytes written.
            if (summary != null && i > 0)
            {
                info.cpu = summary.getCPUTimeDiff(i-1, i);
                info.fileIO = summary.getFileBytesReadDiff(i-1, i) + summary.getFileBytesWrittenDiff(i-1, i);
                info.socketIO = summary.getSocketBytesReadDiff(i-1, i) + summary.getSocketBytesWrittenDiff(i-1, i);
            }

            info.runningThreads = 0;
            info.blockedThreads = 0;
            info.sleepingThreads = 0;
            info.waitingThreads = 0;
            info.ioThreads = 0;
            
            // SLEEPING and OS_SLEEPING share one bucket; the default branch puts any other status
            // into ioThreads.
            for(ThreadDumpItem th : dumps[i].getThreadDumpItems())
            {
                switch(th.getStatus())
                {
                    case THREAD_STATUS_UNKNOWN:
                        break;
                    case THREAD_STATUS_RUNNING:
                        info.runningThreads++;
                        break;
                    case THREAD_STATUS_SLEEPING:
                    case THREAD_STATUS_OS_SLEEPING:
                        info.sleepingThreads++;
                        break;
                    case THREAD_STATUS_OBJECT_WAIT:
                        info.waitingThreads++;
                        break;
                    case THREAD_STATUS_LOCK_WAIT:
                        info.blockedThreads++;
                        break;
                    default:
                        info.ioThreads++;
                }                
            }
            // A dump counts as deadlocked when it reports at least one deadlock.
            info.deadlocked = dumps[i].getDeadlocks().length > 0;
            
            dumpInfos[i] = info;
        }
        
        // Totals are taken only when the summary above was built; otherwise they keep their defaults.
        if (summary != null)
        {
            this.totalSocketIO = summary.getSocketBytesReadDiff() + summary.getSocketBytesWrittenDiff();
            this.totalFileIO = summary.getFileBytesReadDiff() + summary.getFileBytesWrittenDiff();
            this.totalCPU = summary.getCPUTimeDiff();
            this.maxNumThreads = summary.getMaxNumThreads();
            
            // The flags come only from the first item of dump 0, where a positive thread id or
            // elapsed time means the data is present; if dump 0 has no items, the flags keep their
            // current values.
            if (dumps[0].getThreadDumpItems().length > 0)
            {
                ThreadDumpItem firstItem = dumps[0].getThreadDumpItems()[0];
                hasJavaThreadIdData = firstItem.getJavaThreadId() > 0;
                hasElapsedTimeData = firstItem.getElapsedTime(false) > 0;
            }
        }
    }

    public ResourceName asResourceName()
    {
        return this.resourceName;
    }

    /**
     * After the base fields, writes totals, thread maximum, dump count with records, and the two
     * flags, in the order read() consumes them; dumpInfos must be non-null.
     */
    @Override
    public void write(PacketResourceWriter writer) throws IOException
    {
        super.write(writer);
        
        writer.writeInt64(totalCPU);
        writer.writeInt64(totalFileIO);
        writer.writeInt64(totalSocketIO);
        writer.writeInt32(maxNumThreads);
        
        writer.writeInt32(dumpInfos.length);
        for (ThreadDumpInfo info : dumpInfos)
        {
            info.write(writer);
        }
        
        writer.writeBoolean(hasJavaThreadIdData);
        writer.writeBoolean(hasElapsedTimeData);
    }
    
    /**
     * Returns the cached array, or else walks a ThreadDumpIterator over this snapshot's resource
     * and collects every dump. On cancellation or an I/O error the exception is swallowed and null
     * is returned, and since nothing is cached a later call tries again.
     */
    public ThreadDump[] getThreadDumps(ProgressReporter reporter)
    {
        if (threadDumps != null)
        {
            return threadDumps;
        }
        
        try
        {
            ArrayList<ThreadDump> dumps = new ArrayList<ThreadDump>();
            
            ThreadDumpIterator it = new ThreadDumpIterator(this.asResourceName(), reporter, 
                                            I18n.___2("Analyzing the thread dump events ... (<%> %)")); 
            while (it.isValid())
            {
                dumps.add(it.getThreadDump());
                it.next();
            }
            threadDumps = dumps.toArray(new ThreadDump[0]);
        }
        catch(OperationCanceledException e)
        {
        }
        catch(IOException e)
        {
        }
        
        return threadDumps;    
    }
    
    /**
     * Both endpoints assume at least one dump; with an empty dumpInfos the index is out of range.
     */
    public long getFirstThreadDumpTimestamp()
    {
        return dumpInfos[0].timestamp;
    }
    
    public long getLastThreadDumpTimestamp()
    {
        return dumpInfos[dumpInfos.length-1].timestamp;
    }

    public int getNumThreadDumps()
    {
        return dumpInfos.length;
    }
    
    /**
     * The per-dump getters accept dumpIndex from 0 to getNumThreadDumps()-1.
     */
    public int getNumThreadsInDump(int dumpIndex)
    {
        return dumpInfos[dumpIndex].numThreads;
    }

    public long getNumOfRunningThreadsInDump(int dumpIndex)
    {
        return dumpInfos[dumpIndex].runningThreads;
    }

    public long getNumOfWaitingThreadsInDump(int dumpIndex)
    {
        return dumpInfos[dumpIndex].waitingThreads;
    }

    public long getNumOfBlockedThreadsInDump(int dumpIndex)
    {
        return dumpInfos[dumpIndex].blockedThreads;
    }

    public long getNumOfSleepingThreadsInDump(int dumpIndex)
    {
        return dumpInfos[dumpIndex].sleepingThreads;
    }

    public long getNumOfIOThreadsInDump(int dumpIndex)
    {
        return dumpInfos[dumpIndex].ioThreads;
    }

    public long getTimestampThreadDump(int dumpIndex)
    {
        return dumpInfos[dumpIndex].timestamp;
    }
    
    /**
     * The value for one dump is its delta from the previous dump, while getTotalCPUTime returns
     * the summary's total over all dumps.
     */
    public long getCPUTimeThreadDump(int dumpIndex)
    {
        return dumpInfos[dumpIndex].cpu;
    }
    
    public long getTotalCPUTime()
    {
        return totalCPU;
    }
    
    public long getFileIOThreadDump(int dumpIndex)
    {
        return dumpInfos[dumpIndex].fileIO;
    }
    
    public long getTotalFileIO()
    {
        return totalFileIO;
    }
    
    public long getSocketIOThreadDump(int dumpIndex)
    {
        return dumpInfos[dumpIndex].socketIO;
    }
    
    public long getTotalSocketIO()
    {
        return totalSocketIO;
    }
    
    public int getMaxNumThreads()
    {
        return maxNumThreads;
    }
    
    public boolean isThreadDumpDeadlocked(int dumpIndex)
    {
        return dumpInfos[dumpIndex].deadlocked;
    }

    public boolean hasJavaThreadIdData()
    {
        return hasJavaThreadIdData;
    }
    
    public boolean hasElapsedTimeData()
    {
        return hasElapsedTimeData;
    }
}
