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
import com.sap.jvm.profiling.thread.ThreadDump;
import com.sap.jvm.profiling.thread.ThreadDumpItem;
import com.sap.jvm.profiling.thread.ThreadStatus;
import com.sap.jvm.profiling.thread.compare.ThreadDumpsCompareFactory;
import com.sap.jvm.profiling.thread.compare.ThreadDumpsCompareResult;
import com.sap.jvm.profiling.thread.compare.ThreadDumpsNotMatchException;

/**
 * Comparing a series of thread dumps through the factory: the counters of a thread may only grow
 * from one dump to the next.
 */
public class ThreadDumpsCompareTest {

    private static ThreadDumpItem thread(long cpuTime, long memory) {
        return ThreadDumpItemImpl.create(0, 11, 12, 13, ThreadStatus.THREAD_STATUS_SLEEPING, false, null,
                5, cpuTime, 0, memory, 0, 0, null, null, 0, 0, 0, 0, 0, null, null, null, null,
                new HashMap<>(), 0);
    }

    private static ThreadDump dump(long timeStamp, ThreadDumpItem item) {
        return new ThreadDumpImpl(timeStamp, new ThreadDumpItem[] { item });
    }

    private static ProfilingSession session() {
        return (ProfilingSession) Proxy.newProxyInstance(ProfilingSession.class.getClassLoader(),
                new Class<?>[] { ProfilingSession.class }, (proxy, method, args) -> null);
    }

    @Test
    public void growingCountersCompare() throws Exception {
        ThreadDumpsCompareResult result = ThreadDumpsCompareFactory.create().compare(
                new ThreadDump[] { dump(1000, thread(100, 10)), dump(2000, thread(300, 10)) }, session());
        assertNotNull(result.getSummary());
        assertEquals(1, result.getDumps().getNumThreads());
    }

    @Test
    public void shrinkingCpuTimeIsRejected() {
        try {
            ThreadDumpsCompareFactory.create().compare(
                    new ThreadDump[] { dump(1000, thread(300, 10)), dump(2000, thread(100, 10)) }, session());
            fail("a thread whose CPU time went down cannot be the same thread run");
        } catch (ThreadDumpsNotMatchException e) {
            // expected
        }
    }
}
