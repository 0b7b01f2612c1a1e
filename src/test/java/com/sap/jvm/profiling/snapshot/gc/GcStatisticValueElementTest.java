/*
 * Checks that GcStatisticValueElement gives CUMULATIVE_DURATION the same value as DURATION for a
 * statistic whose every getter returns 7, the case of a first GC.
 */
package com.sap.jvm.profiling.snapshot.gc;

import static org.junit.Assert.assertEquals;

import java.lang.reflect.Proxy;

import org.junit.Test;

import com.sap.jvm.profiling.memory.event.GcStatistic;

public class GcStatisticValueElementTest {

	@Test
	public void cumulativeDurationIsScaledLikeTheDuration() {
		// the first GC: its cumulative duration is its own duration, 7 in the statistic's unit
		GcStatistic firstGc = (GcStatistic) Proxy.newProxyInstance(getClass().getClassLoader(),
			new Class<?>[] { GcStatistic.class }, (proxy, method, args) -> 7L);
		// Every method of the proxy returns 7L, so the two values can differ only in how each
		// element converts what it reads.
		assertEquals(GcStatisticValueElement.DURATION.getValue(firstGc),
			GcStatisticValueElement.CUMULATIVE_DURATION.getValue(firstGc));
	}
}
