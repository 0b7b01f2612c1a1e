/*
 * Drives ThreadIdStatisticCreator.fillInStatistic with a ValueIterator proxy over three blocking
 * events, then checks the per-thread sums and the overall total in the
 * BlockedThreadIdStatisticImpl. The proxy keeps its cursor in a one-element array that next()
 * advances; getValue and getThreadInfo read at that cursor, so they are valid only after next()
 * has returned true. Results are compared by thread id, not by position, since the order in which
 * the statistic lists its threads is not relied on.
 */
package com.sap.jvm.profiling.snapshot.impl.sync;

import static org.junit.Assert.assertEquals;

import java.lang.reflect.Proxy;
import java.util.HashMap;
import java.util.Map;

import org.junit.Test;

import com.sap.jvm.profiling.core.ThreadInfo;
import com.sap.jvm.profiling.impl.core.ThreadInfoImpl;
import com.sap.jvm.profiling.impl.core.type.InternedUTF8StringImpl;
import com.sap.jvm.profiling.snapshot.impl.resource.ValueIterator;
import com.sap.jvm.profiling.snapshot.impl.util.creator.ThreadIdStatisticCreator;
import com.sap.jvm.profiling.snapshot.sync.TimeAndCount;

/**
 * The blocked-thread statistic is built from a series of blocking events the way create() builds
 * it: ThreadIdStatisticCreator sums the events per thread into the statistic.
 */
public class BlockedThreadIdStatisticTest {

	/**
	 * The index and the id are given separately; the test reads the id and name back through the
	 * statistic's keys.
	 */
	private static ThreadInfo thread(char index, long id, String name) {
		return ThreadInfoImpl.createNew(index, id, new InternedUTF8StringImpl(name.getBytes()), null, 0);
	}

	/** An event series: each entry is (thread, blocked time, count 1). */
	@SuppressWarnings("unchecked")
	private static ValueIterator<TimeAndCount> events(final ThreadInfo[] threads, final long[] durations) {
		// Starts at -1 so that the first next() moves to entry 0; an array is used because the
		// lambda cannot assign a captured local.
		final int[] pos = { -1 };
		return (ValueIterator<TimeAndCount>) Proxy.newProxyInstance(ValueIterator.class.getClassLoader(),
				new Class<?>[] { ValueIterator.class }, (proxy, method, args) -> {
					switch (method.getName()) {
					case "next":
						// Returns false once the cursor passes the last duration, which ends the
						// series.
						return ++pos[0] < durations.length;
					case "getValue":
						return new TimeAndCount(durations[pos[0]], 1);
					case "getEmptyValue":
						return TimeAndCount.EMPTY;
					case "getThreadInfo":
						return threads[pos[0]];
					default:
						throw new UnsupportedOperationException(method.getName());
					}
				});
	}

	@Test
	public void sumsBlockedTimeAndCountPerThread() throws Exception {
		ThreadInfo main = thread((char) 1, 1, "main");
		ThreadInfo worker = thread((char) 2, 7, "worker");
		BlockedThreadIdStatisticImpl statistic = new BlockedThreadIdStatisticImpl(null);

		new ThreadIdStatisticCreator<TimeAndCount>().fillInStatistic(statistic,
				events(new ThreadInfo[] { main, worker, main }, new long[] { 10, 5, 7 }));

		// Three events on two threads: main's two events fold into one entry.
		assertEquals(2, statistic.size());
		Map<Long, TimeAndCount> byId = new HashMap<>();
		// Entries are collected into a map by thread id, so the assertions below do not depend on
		// the statistic's order.
		for (int i = 0; i < statistic.size(); i++) {
			byId.put(statistic.getKey(i).getId(), statistic.getValue(i));
			if (statistic.getKey(i).getId() == 7) {
				assertEquals("worker", statistic.getKey(i).getName());
			}
		}
		// main: 10 + 7 = 17 over 2 events; worker: 5 over 1 event.
		assertEquals(17, byId.get(1L).getDuration());
		assertEquals(2, byId.get(1L).getCount());
		assertEquals(5, byId.get(7L).getDuration());
		assertEquals(1, byId.get(7L).getCount());
		// The statistic's own value totals all threads: 10 + 5 + 7 = 22 over 3 events.
		assertEquals(22, statistic.getValue().getDuration());
		assertEquals(3, statistic.getValue().getCount());
	}
}
