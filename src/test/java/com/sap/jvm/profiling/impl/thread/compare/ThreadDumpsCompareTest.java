/*
 * Runs ThreadDumpsCompareFactory.create().compare over small dump series built from
 * ThreadDumpItemImpl.create, with almost every field zero or null. The thread helper varies CPU
 * time and memory under a fixed second argument of 11. threadOf varies that second argument as
 * kernelId and keeps CPU time at 100, so many distinct threads can be compared. session() supplies
 * a ProfilingSession that answers every call with null, so these compares must not depend on
 * anything the session returns.
 */
package com.sap.jvm.profiling.impl.thread.compare;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.fail;

import java.lang.reflect.Proxy;
import java.util.HashMap;

import org.junit.Test;

import com.sap.jvm.profiling.ProfilingSession;
import com.sap.jvm.profiling.impl.thread.ThreadDumpImpl;
import com.sap.jvm.profiling.impl.thread.ThreadDumpItemImpl;
import com.sap.jvm.profiling.impl.thread.compare.hints.ThreadDumpHintTopConsumer;
import com.sap.jvm.profiling.thread.ThreadDump;
import com.sap.jvm.profiling.thread.ThreadDumpItem;
import com.sap.jvm.profiling.thread.ThreadStatus;
import com.sap.jvm.profiling.thread.compare.ThreadDumpHint;
import com.sap.jvm.profiling.thread.compare.ThreadDumpsCompareFactory;
import com.sap.jvm.profiling.thread.compare.ThreadDumpsCompareResult;
import com.sap.jvm.profiling.thread.compare.ThreadDumpsNotMatchException;

/**
 * Comparing a series of thread dumps through the factory: the counters of a thread may only grow
 * from one dump to the next.
 */
public class ThreadDumpsCompareTest {

    /**
     * cpuTime goes in as the ninth argument and memory as the eleventh. Every dump built from this
     * helper holds a thread with the same identifying arguments, so the dumps pair up.
     */
    private static ThreadDumpItem thread(long cpuTime, long memory) {
        return ThreadDumpItemImpl.create(0, 11, 12, 13, ThreadStatus.THREAD_STATUS_SLEEPING, false, null,
                5, cpuTime, 0, memory, 0, 0, null, null, 0, 0, 0, 0, 0, null, null, null, null,
                new HashMap<>(), 0);
    }

    private static ThreadDumpItem threadOf(long kernelId, long memory) {
        return ThreadDumpItemImpl.create(0, kernelId, 12, 13, ThreadStatus.THREAD_STATUS_SLEEPING, false, null,
                5, 100, 0, memory, 0, 0, null, null, 0, 0, 0, 0, 0, null, null, null, null,
                new HashMap<>(), 0);
    }

    /**
     * A one-thread dump at the given time stamp. Time stamps rise across a series: 1000, then
     * 2000.
     */
    private static ThreadDump dump(long timeStamp, ThreadDumpItem item) {
        return new ThreadDumpImpl(timeStamp, new ThreadDumpItem[] { item });
    }

    /**
     * The handler returns null for every method. By the Proxy contract, a session method with a
     * primitive return type would throw NullPointerException if the compare called it.
     */
    private static ProfilingSession session() {
        return (ProfilingSession) Proxy.newProxyInstance(ProfilingSession.class.getClassLoader(),
                new Class<?>[] { ProfilingSession.class }, (proxy, method, args) -> null);
    }

    @Test
    public void growingCountersCompare() throws Exception {
        // CPU time grows from 100 to 300 and memory stays at 10, which is allowed.
        ThreadDumpsCompareResult result = ThreadDumpsCompareFactory.create().compare(
                new ThreadDump[] { dump(1000, thread(100, 10)), dump(2000, thread(300, 10)) }, session());
        assertNotNull(result.getSummary());
        // The one thread present in both dumps is matched to itself, so the combined result has
        // one thread.
        assertEquals(1, result.getDumps().getNumThreads());
    }

    @Test
    public void multiGigabyteAllocationIsATopConsumer() throws Exception {
        // nine threads allocate nothing and one allocates 4 GB, whose square exceeds a long
        ThreadDumpItem[] before = new ThreadDumpItem[10];
        // Parallel arrays of ten threads: slot i holds the same kernelId, 20 + i, in both dumps,
        // so each thread pairs only with itself.
        ThreadDumpItem[] after = new ThreadDumpItem[10];
        for (int i = 0; i < 10; i++) {
            before[i] = threadOf(20 + i, 0);
            // Only thread 29 changes, from 0 to 4000000000 bytes. Squared that is 1.6e19, above
            // Long.MAX_VALUE of about 9.22e18.
            after[i] = threadOf(20 + i, i == 9 ? 4000000000L : 0);
        }
        ThreadDumpsCompareResult result = ThreadDumpsCompareFactory.create().compare(
                new ThreadDump[] { new ThreadDumpImpl(1000, before), new ThreadDumpImpl(2000, after) }, session());
        int topConsumers = 0;
        for (ThreadDumpHint hint : result.getHints()) {
            if (hint instanceof ThreadDumpHintTopConsumer) {
                topConsumers++;
            }
        }
        // Exactly one top-consumer hint, for the single thread that allocated; the nine idle
        // threads must not be flagged.
        assertEquals(1, topConsumers);
    }

    @Test
    public void shrinkingCpuTimeIsRejected() {
        try {
            // CPU time falls from 300 to 100 between the dumps, so compare must throw
            // ThreadDumpsNotMatchException rather than return a result.
            ThreadDumpsCompareFactory.create().compare(
                    new ThreadDump[] { dump(1000, thread(300, 10)), dump(2000, thread(100, 10)) }, session());
            fail("a thread whose CPU time went down cannot be the same thread run");
        } catch (ThreadDumpsNotMatchException e) {
            // expected
        }
    }
}
