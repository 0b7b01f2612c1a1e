/*
 * Builds one note-level hint for each thread run that keeps waiting on the same monitor across
 * consecutive dumps without progress, counting the elapsed time between those dumps as blocked
 * time. generateHints walks every thread run, creates the hint on the first qualifying pair of
 * dumps, and passes each pair to handleBlockedThread, which also groups the time per monitor in
 * BlockingLockInfoImpl records. Characteristics.apply then receives the blocked times of all
 * hints, and calcImportance turns the resulting average and sum into the hint's importance.
 */
package com.sap.jvm.profiling.snapshot.impl.thread.compare.hints;

import com.sap.jvm.profiling.core.type.MethodObject;
import com.sap.jvm.profiling.core.type.MonitorObject;
import com.sap.jvm.profiling.core.type.StackFrames;
import com.sap.jvm.profiling.snapshot.thread.compare.hints.BlockingLockInfo;
import com.sap.jvm.profiling.snapshot.thread.compare.hints.ThreadDumpHintBlockedThread;
import com.sap.jvm.profiling.snapshot.thread.compare.hints.ThreadDumpHintConfidence;
import com.sap.jvm.profiling.snapshot.thread.compare.hints.ThreadDumpHintUrgency;
import com.sap.jvm.profiling.thread.ThreadDumpItem;
import com.sap.jvm.profiling.thread.ThreadDumps;
import com.sap.jvm.profiling.thread.ThreadDumpsSummary;
import com.sap.jvm.profiling.thread.ThreadStatus;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class ThreadDumpHintBlockedThreadImpl extends ThreadDumpHintImpl implements ThreadDumpHintBlockedThread{

    private int blockedThreadIndex;
    private long blockedTime = 0;
    private double expectedBlockedTime = 0.0;
    private long runnableTime;
    private long totalBlockedTime;
    /**
     * Keyed by monitor, and every value is a BlockingLockInfoImpl, which the cast in
     * handleBlockedThread depends on.
     */
    private Map<MonitorObject, BlockingLockInfo> blockingLockInfos;

    protected ThreadDumpHintBlockedThreadImpl( int blockedThreadIndex, long runnableTime, ThreadDumpsSummary summary) {
        super( ThreadDumpHintUrgency.NOTE, ThreadDumpHintConfidence.S, summary, 0.0);
        this.runnableTime = runnableTime;
        this.blockedThreadIndex = blockedThreadIndex;
        blockingLockInfos = new HashMap<MonitorObject, BlockingLockInfo>();
    }

    /**
     * Adds the time both to this hint's total and to the record for this monitor, creating that
     * record the first time the monitor appears, so the per-lock times add up to blockedTime.
     */
    public void handleBlockedThread(MonitorObject lock, ThreadDumpItem blockingThreadItem, ThreadDumpItem blockedThreadItem, long curBlockedTime ) {
        blockedTime += curBlockedTime;
        
	BlockingLockInfoImpl blockingLockInfo = (BlockingLockInfoImpl) blockingLockInfos.get(lock);
	if (blockingLockInfo == null) {
	    blockingLockInfo = new BlockingLockInfoImpl(lock);
	    blockingLockInfos.put(lock, blockingLockInfo);
	}

	blockingLockInfo.handleBlockedTime(blockingThreadItem, blockedThreadItem, curBlockedTime);
    }
    
    public static List<ThreadDumpHintBlockedThreadImpl> generateHints(ThreadDumpsSummary summary) {
	List<ThreadDumpHintBlockedThreadImpl> allHints = new ArrayList<ThreadDumpHintBlockedThreadImpl>();
	ThreadDumps threadDumps = summary.getThreadDumps();
	
	for (int threadRunIndex=0; threadRunIndex < threadDumps.getNumThreads(); threadRunIndex++) {
	    ThreadDumpItem[] threadRun = threadDumps.getThreadRun(threadRunIndex);
	    assert(threadRun.length == threadDumps.getNumDumps());
	    ThreadDumpHintBlockedThreadImpl hint = null;
	    
	    // Starts at 1 because each step compares a dump with the one before it, so a run with a
	    // single dump produces no hint.
	    for (int dumpIndex = 1; dumpIndex < threadRun.length; dumpIndex++) {
		ThreadDumpItem lastItem = threadRun[dumpIndex-1];
		ThreadDumpItem item = threadRun[dumpIndex];
		
		// A pair counts only if both dumps contain the thread, the later one is in lock wait, both
		// have a blocking thread, the monitor is the same, there is no progress between them, and
		// the top frame of the later stack is not in the false-positive set.
		if ( (item != null) && (lastItem != null)
		        &&
		        (item.getStatus() == ThreadStatus.THREAD_STATUS_LOCK_WAIT)
        		&& item.hasBlockingThread()
        		&& lastItem.hasBlockingThread()
        		&& item.getMonitorObject().equals(lastItem.getMonitorObject())
        		&& !threadDumps.hasProgress(lastItem, item)
        		&& !filterFalsePositives(item, summary)
        		) {

		    if (hint == null) {
        		    // runnableTime is the elapsed time across the dumps that the thread run spans,
        		    // measured once when the hint is created.
        		    int [] threadRange = summary.getThreadDumps().getThreadRunRange(threadRunIndex);
        		    long threadTime = summary.getElapsedTimeDiff(threadRange[0], threadRange[1]);
        		    hint = new ThreadDumpHintBlockedThreadImpl(threadRunIndex, threadTime, summary);
        		    allHints.add(hint);
		    }
                    
                    // The blocking thread index is relative to this dump, so it is mapped to a
                    // thread run index before the blocking item is read from the same dump.
                    int blockingThreadRunIndex = threadDumps.threadIndex2ThreadRunIndex(dumpIndex, item.getBlockingThreadIndex());
		    ThreadDumpItem blockingThreadItem = threadDumps.getThreadDumpItem(dumpIndex, blockingThreadRunIndex);
		    
	            // The whole interval between the two dumps is charged as blocked, e.g. dumps taken
	            // at times 10 and 25 add 15.
	            long blockedTime = summary.getElapsedTimeDiff(dumpIndex-1, dumpIndex);

		    hint.handleBlockedThread(item.getMonitorObject(), blockingThreadItem, item, blockedTime);

		} else if (hint != null) {
		    hint.handleReleasedThread();
		} 

	    }
	}
	
	return Characteristics.apply(allHints, new Characteristics.ValueGetter<ThreadDumpHintBlockedThreadImpl>() {
            public double getValue( ThreadDumpHintBlockedThreadImpl hint ) {
                return hint.getBlockedTime();
            }
            // Called for each hint once the statistics over all blocked times are known, and
            // reports whether that hint's importance came out above zero.
            public boolean applyCharacteristics( ThreadDumpHintBlockedThreadImpl hint, Characteristics chars ) {
                hint.calcImportance(chars);
                return hint.getImportance() > 0.0; 
            }
        });
    }
    
    /**
     * Full method signatures that, when found as the top frame of a waiting thread, exclude that
     * dump pair from blocked-time counting.
     */
    private static final Set<String> falsePositives = Collections.unmodifiableSet( falsePositives());
    
    private static Set<String> falsePositives() {
        Set<String> result = new HashSet<String>();
        result.add("com.sap.engine.services.cross.fca.FCAConnectorImpl.readMessage(com.sap.engine.services.cross.fca.MessageReader)com.sap.engine.interfaces.cross.CrossMessage");
        result.add("sun.nio.ch.ServerSocketChannelImpl.accept()java.nio.channels.SocketChannel");
        result.add("com.sap.engine.services.httpserver.server.rcm.PostponedQueue.poll(java.lang.String)com.sap.bc.proj.jstartup.fca.FCAConnection");
        return result;
    }
    
    /**
     * Returns true when the method at the top of the item's stack is in the false-positive set.
     */
    private static boolean filterFalsePositives(ThreadDumpItem item, ThreadDumpsSummary summary) {
        StackFrames frames = summary.getThreadDumps().getStackFrame(item.getStackTraceIndex());
        MethodObject topMethod = frames.getTopMethod();
        if (falsePositives.contains(topMethod.getFullName())) {
            return true;
        }
        return false;
    }

    private void handleReleasedThread() {
	return;
    }
    
    @Override
    public String toString() {
        ThreadDumpItem item = getSummary().getThreadDumps().getThreadRunHead( blockedThreadIndex);
        StringBuilder sb = new StringBuilder();
        sb.append( String.format("Detected blocked thread %s. BlockedTime: %d\n",item.getName().toString(),blockedTime ));
        return sb.toString();
    }

    /**
     * Multiplies the blocked share of total time by the thread's lifetime share and, when the
     * average over all hints is positive, by this hint's blocked time relative to that average.
     * For example, blockedTime 20, totalTime 100, threadTime 50 and average 10 give 0.2*0.5*2 =
     * 0.2, which getPercentage with 3.5 then maps to importance.
     */
    public void calcImportance( Characteristics chars) {
    	expectedBlockedTime = chars.getAvg();
    	totalBlockedTime = (long)chars.getSum();
    	
        int threadRange[] = getSummary().getThreadDumps().getThreadRunRange( blockedThreadIndex);
        long totalTime = getSummary().getElapsedTimeDiff();
        long threadTime = getSummary().getElapsedTimeDiff( threadRange[0], threadRange[1]);
        assert( 0 < blockedTime && blockedTime <= totalTime && threadTime <= totalTime);
        double percentage = ((double)blockedTime / totalTime) * ((double)threadTime / totalTime);
	if (expectedBlockedTime > 0.0)
	    percentage *= ((double)blockedTime / expectedBlockedTime);
        importance = getPercentage( percentage, 3.5);
    }
    
    /**
     * Returns the map's value view, one entry per monitor that this thread waited on.
     */
    public Collection<BlockingLockInfo> getThreadBlockedInfo() {
	return blockingLockInfos.values();
    }


    public long getBlockedTime() {
	return blockedTime;
    }
    public double getExpectedBlockedTime() {
    	return expectedBlockedTime;
    }
    public int getBlockedThreadIndex()
	{
		return blockedThreadIndex;
	}

    public long getRunnableTime() {
	return runnableTime;
    }
    
    public long getTotalBlockedTime() {
    	return totalBlockedTime;
    }
}
