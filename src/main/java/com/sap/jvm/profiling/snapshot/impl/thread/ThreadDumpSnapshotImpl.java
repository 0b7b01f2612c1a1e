/*
 * Represents a thread-dump snapshot by a compact summary for each dump (ThreadDumpInfo) plus
 * snapshot-wide totals, so most queries need no full dump. The summaries either come from a
 * serialized stream through read or are computed by initDumpInfos from full ThreadDump objects.
 * The second constructor passes those dumps in directly, while computeProperties loads them lazily
 * through getThreadDumps. write appends the totals, the summaries and two flags after the base
 * snapshot data, in the order read parses them. Every index-based getter reads dumpInfos, so one
 * of these paths must have filled it first.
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

public class ThreadDumpSnapshotImpl extends SnapshotImpl implements ThreadDumpSnapshot 
{
	/**
	 * Summary of one dump. When built by initDumpInfos, cpu, fileIO and socketIO are differences
	 * from the previous dump, and they stay 0 for the first dump.
	 */
	public static class ThreadDumpInfo
	{
		long timestamp;
		int numThreads;
		long cpu;
		long fileIO;
		long socketIO;
		long runningThreads;
		long waitingThreads;
		long sleepingThreads;
		long blockedThreads;
		long ioThreads;
		boolean deadlocked;
		
		/**
		 * The field order must match write exactly, including deadlocked sitting between socketIO
		 * and the thread counts. One misplaced field would shift every value read after it. A
		 * truncated stream surfaces as EOFException.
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
				
		/**
		 * Mirror image of read. Any field added here must be added to read at the same position.
		 */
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
	
	/**
	 * Parses the header fields, then numDumps summaries, then two optional flags. The flags are
	 * read only while reader.hasNext() holds, so a stream that ends after the summaries loads with
	 * both flags false.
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
		for (int i = 0; i < dumpInfos.length; ++i)
		{
			dumpInfos[i] = ThreadDumpInfo.read(reader);
		}
		boolean hasJavaThreadIds = false;
		if (reader.hasNext()) { hasJavaThreadIds = reader.readBoolean(); }
		boolean hasElapsedTimeData = false;
		if (reader.hasNext()) { hasElapsedTimeData = reader.readBoolean(); }
		ThreadDumpSnapshotImpl snapshot = new ThreadDumpSnapshotImpl(id, resourceName, name, reader.getSession(), start, end, startTimestamp, endTimestamp, dumpInfos, totalCPU, totalFileIO, totalSocketIO, maxThreadCount, hasJavaThreadIds, hasElapsedTimeData, isVirtual);
		// Parent id and store are not constructor parameters, so they are attached after
		// construction.
		snapshot.setParentId(parentId);
		snapshot.setSnapshotStore(store);
		return snapshot;
	}

	/**
	 * Builds the snapshot from stored summaries and totals. threadDumps stays null, so
	 * getThreadDumps loads the dumps from the resource on first use.
	 */
	public ThreadDumpSnapshotImpl(int id, ResourceName resourceName, String name, ProfilingSession session, Bookmark start, Bookmark end, long startCollectionTimeStamp, long endCollectionTimeStamp, ThreadDumpInfo[] dumpInfos, long totalCPU, long totalFileIO, long totalSocketIO, int maxThreadCount, boolean hasJavaThreadIds, boolean hasElapsedTimeData, boolean isVirtual)
	{
		super(SnapshotType.THREAD_DUMP_SNAPSHOT, id, name, start, end, startCollectionTimeStamp, endCollectionTimeStamp, session, isVirtual, null);
		this.resourceName = resourceName;
		this.dumpInfos = dumpInfos;
		this.totalCPU = totalCPU;
		this.totalFileIO = totalFileIO;
		this.totalSocketIO = totalSocketIO;	
		maxNumThreads = maxThreadCount;
		hasJavaThreadIdData = hasJavaThreadIds;
		this.hasElapsedTimeData = hasElapsedTimeData;
	}
	
	/**
	 * Builds the snapshot from dumps held in memory and computes the summaries at once, using a
	 * local reporter that is finished afterwards.
	 */
	public ThreadDumpSnapshotImpl(int id, ResourceName resourceName, String name, ProfilingSession session, Bookmark start, Bookmark end, long startCollectionTimeStamp, long endCollectionTimeStamp, ThreadDump[] dumps, boolean isVirtual)
	{
		super(SnapshotType.THREAD_DUMP_SNAPSHOT, id, name, start, end, startCollectionTimeStamp, endCollectionTimeStamp, session, isVirtual, null);
		this.resourceName = resourceName;
		this.threadDumps = dumps;
		ProgressReporter reporter = new ProgressReporter();
		initDumpInfos(dumps, reporter);
		reporter.finish();
	}
	
	@Override
	public void computeProperties(ProgressReporter reporter) throws IOException 
	{
		// The summaries already exist, so loading the dumps again would be wasted work.
		// initDumpInfos also refuses to run twice.
		if (dumpInfos != null) { return; }
		ThreadDump[] dumps = getThreadDumps(reporter);
		// getThreadDumps returns null when reading failed or was canceled before any dumps were
		// cached.
		if (dumps == null) { throw new IOException("The thread dumps could not be read"); }
		initDumpInfos(dumps, reporter);
	}

	/**
	 * Fills dumpInfos and the totals from full dumps and must run at most once. If summary
	 * creation throws one of the caught exceptions, or there are no dumps, summary stays null. In
	 * that case every delta stays 0, and the totals, maxNumThreads and both flags keep their
	 * current values.
	 */
	private void initDumpInfos(ThreadDump[] dumps, ProgressReporter reporter) 
	{
		if (dumpInfos != null) { assert false; return; }
		int numDumps = dumps.length;
		ThreadDumpsSummary summary = null;
		if (numDumps > 0)
		{
			// Create thread dump summary to measure CPU times, I/O, etc.
			try { summary = ThreadDumpFactory.createThreadDumpSummary(dumps, getSession(), reporter); } 
			catch (ThreadDumpsNotMatchException e) { assert (false); /* should never happen */ } 
			catch (OperationCanceledException e) { assert (false); }
		}
		dumpInfos = new ThreadDumpInfo[numDumps];
		for (int i = 0; i < numDumps; ++i)
		{
			ThreadDumpInfo info = new ThreadDumpInfo();
			info.numThreads = dumps[i].getNumThreads();
			info.timestamp = dumps[i].getTimeStamp();		
			// Dump i is compared with dump i-1. For example, CPU times of 100 and 160 at dumps 0
			// and 1 give dump 1 a cpu of 60. Dump 0 has no predecessor and keeps 0.
			if (summary != null && i > 0)
			{
				info.cpu = summary.getCPUTimeDiff(i-1, i);
				info.fileIO = summary.getFileBytesReadDiff(i-1, i) + summary.getFileBytesWrittenDiff(i-1, i);
				info.socketIO = summary.getSocketBytesReadDiff(i-1, i) + summary.getSocketBytesWrittenDiff(i-1, i);
			}
			info.runningThreads = 0; info.blockedThreads = 0; info.sleepingThreads = 0; info.waitingThreads = 0; info.ioThreads = 0;
			for (ThreadDumpItem th : dumps[i].getThreadDumpItems())
			{
				// Threads with unknown status are counted in none of the five categories. OS
				// sleeping is merged into sleeping, and every status not listed here counts as
				// I/O.
				switch (th.getStatus())
				{
					case THREAD_STATUS_UNKNOWN: break;
					case THREAD_STATUS_RUNNING: info.runningThreads ++; break;
					case THREAD_STATUS_SLEEPING: case THREAD_STATUS_OS_SLEEPING: info.sleepingThreads ++; break;
					case THREAD_STATUS_OBJECT_WAIT: info.waitingThreads++; break;
					case THREAD_STATUS_LOCK_WAIT: info.blockedThreads++; break;
					default: info.ioThreads++;
				}
			}
			// Marked as deadlocked when the dump reports at least one deadlock.
			info.deadlocked = dumps[i].getDeadlocks().length > 0;			
			dumpInfos[i] = info;
		}
		if (summary != null)
		{
			totalSocketIO = summary.getSocketBytesReadDiff()  + summary.getSocketBytesWrittenDiff();
			totalFileIO = summary.getFileBytesReadDiff() + summary.getFileBytesWrittenDiff();
			totalCPU = summary.getCPUTimeDiff();
			maxNumThreads = summary.getMaxNumThreads();
			// Both flags are judged from the first item of the first dump only, and a positive
			// value means the data is present. With an empty first dump they keep their previous
			// values.
			if (dumps[0].getThreadDumpItems().length > 0) {
				ThreadDumpItem firstItem = dumps[0].getThreadDumpItems()[0];
				hasJavaThreadIdData = firstItem.getJavaThreadId() > 0;			
				hasElapsedTimeData = firstItem.getElapsedTime(false) > 0;
			}
		}
	}
	
	@Override
	public ResourceName asResourceName() 
	{
		return resourceName;
	}
	
	@Override
	public void write(PacketResourceWriter writer) throws IOException
	{
		// The base class writes the common snapshot fields first. read consumes these before the
		// totals.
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
		// The flags go last because read treats them as optional trailing values.
		writer.writeBoolean(hasJavaThreadIdData);
		writer.writeBoolean(hasElapsedTimeData);
	}
		
	private final ResourceName resourceName;
	private long totalSocketIO;
	private long totalFileIO;
	private long totalCPU;
	private int maxNumThreads;
	/**
	 * Summaries for each dump, indexed from 0 in dump order. All the per-dump getters depend on
	 * this array.
	 */
	private ThreadDumpInfo dumpInfos[];
	boolean hasJavaThreadIdData;
	boolean hasElapsedTimeData;
	
	/**
	 * Cache of the full dumps. It is null until given to the constructor or loaded by
	 * getThreadDumps.
	 */
	private ThreadDump[] threadDumps;
	
	/**
	 * Returns the cached dumps, or collects every dump from the resource iterator in order.
	 * threadDumps is assigned only after the loop completes, so a cancel or I/O error leaves no
	 * partial list cached. The method then returns the previous value, possibly null.
	 */
	@Override
	public ThreadDump[] getThreadDumps(ProgressReporter reporter) 
	{		
		if (threadDumps != null) { return threadDumps; }		
		try 
		{
			ArrayList<ThreadDump> dumps = new ArrayList<> ();
			ThreadDumpIterator it = new ThreadDumpIterator(asResourceName(), reporter, I18n._s("Analyzing the thread dump events ... (<%> %)"));			
			while (it.isValid())
			{
				dumps.add(it.getThreadDump());
				it.next();
			}			
			threadDumps = dumps.toArray(new ThreadDump[0]);			
		} catch (OperationCanceledException e) {/* bail out */ 
		} catch (IOException e) {/* bail out */};
		return threadDumps;
	}
	
	@Override
	public long getFirstThreadDumpTimestamp() 
	{
		// Needs at least one dump, since an empty array throws ArrayIndexOutOfBoundsException
		// here. The same holds for the last-timestamp getter.
		return dumpInfos[0].timestamp;
	}
	
	@Override
	public long getLastThreadDumpTimestamp() 
	{
		return dumpInfos[dumpInfos.length-1].timestamp;
	}
	
	@Override
	public int getNumThreadDumps()
	{
		return dumpInfos.length;
	}

	@Override
	public int getNumThreadsInDump(int dumpIndex) 
	{
		// dumpIndex ranges from 0 to getNumThreadDumps() - 1, as in every per-dump getter below.
		return dumpInfos[dumpIndex].numThreads;
	}

	@Override
	public long getNumOfRunningThreadsInDump(int dumpIndex)
	{
		return dumpInfos[dumpIndex].runningThreads;
	}

	@Override
	public long getNumOfWaitingThreadsInDump(int dumpIndex)
	{
		return dumpInfos[dumpIndex].waitingThreads;
	}

	@Override
	public long getNumOfBlockedThreadsInDump(int dumpIndex)
	{
		return dumpInfos[dumpIndex].blockedThreads;
	}

	@Override
	public long getNumOfSleepingThreadsInDump(int dumpIndex) 
	{
		return dumpInfos[dumpIndex].sleepingThreads;
	}

	@Override
	public long getNumOfIOThreadsInDump(int dumpIndex) 
	{
		return dumpInfos[dumpIndex].ioThreads;
	}

	@Override
	public long getTimestampThreadDump(int dumpIndex) 
	{
		return dumpInfos[dumpIndex].timestamp;
	}

	@Override
	public long getCPUTimeThreadDump(int dumpIndex) 
	{
		// The CPU time used since the previous dump, not a cumulative value.
		return dumpInfos[dumpIndex].cpu;
	}
	
	@Override
	public long getTotalCPUTime()
	{
		return totalCPU;
	}

	@Override
	public long getFileIOThreadDump(int dumpIndex) 
	{
		return dumpInfos[dumpIndex].fileIO;
	}

	@Override
	public long getTotalFileIO() 
	{
		return totalFileIO;
	}

	@Override
	public long getSocketIOThreadDump(int dumpIndex) 
	{
		return dumpInfos[dumpIndex].socketIO;
	}

	@Override
	public long getTotalSocketIO() 
	{
		return totalSocketIO;
	}

	@Override
	public int getMaxNumThreads() 
	{
		return maxNumThreads;
	}
	
	@Override
	public boolean isThreadDumpDeadlocked(int dumpIndex)
	{
		return dumpInfos[dumpIndex].deadlocked;
	}
	
	@Override
	public boolean hasJavaThreadIdData() { return hasJavaThreadIdData; }
	
	@Override
	public boolean hasElapsedTimeData() { return hasElapsedTimeData; }
}
