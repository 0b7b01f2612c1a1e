package com.sap.jvm.profiling.impl.memory.event;

import static org.junit.Assert.assertEquals;

import com.sap.jvm.profiling.ProfilingSession;
import com.sap.jvm.profiling.impl.util.MappingInformation;
import com.sap.jvm.profiling.memory.event.GcEventCmsMarking;
import com.sap.jvm.profiling.memory.event.GcEventHandler;
import com.sap.jvm.profiling.resource.InputStreamResourceReader;
import com.sap.jvm.profiling.resource.OutputStreamResourceWriter;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.lang.reflect.Array;
import java.lang.reflect.Proxy;

import org.junit.Test;

public class GcEventCmsMarkingImplTest {

	/** A CMS statistic as a profiling file holds it, with a serial and a parallel marking; 4 concurrent GC threads. */
	@Test
	public void serialMarkingRunsOnOneThread() throws Exception {
		ByteArrayOutputStream data = new ByteArrayOutputStream();
		OutputStreamResourceWriter out = new OutputStreamResourceWriter(data, null);
		out.writeBytes(new byte[3 + 43 * 8 + 4 + 17 * 8 + 1]); // cause, flags, sizes, sums: all 0, not exact
		out.writeInt32(2);
		for (int flags : new int[] { 0x01, 0x03 }) { // concurrent; concurrent and parallel
			byte[] marking = new byte[27]; // timestamp, durations, page faults, flags, counters
			marking[14] = (byte) flags;
			out.writeInt16((short) 583);
			out.writeInt32(marking.length);
			out.writeBytes(marking);
		}
		out.writeBytes(new byte[4 + 2 + 4 * 8 + 5 * 8]); // CMS fields and class space

		MappingInformation mapInfo = stub(MappingInformation.class);
		GcStatisticImpl statistic = GcStatisticConcMarkSweepGcImpl.read(new InputStreamResourceReader(
				new ByteArrayInputStream(data.toByteArray()), stub(ProfilingSession.class)), new GcEventHandler[0], mapInfo, true);
		assertEquals(1, ((GcEventCmsMarking) statistic.getEvents()[0]).getNrOfGcThreads());
		assertEquals(4, ((GcEventCmsMarking) statistic.getEvents()[1]).getNrOfGcThreads());
	}

	/** Answers 4 for the GC thread counts, a stub for an interface and 0, false or null for the rest. */
	@SuppressWarnings("unchecked")
	private static <T> T stub(Class<T> type) {
		return (T) Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[] { type }, (proxy, method, args) -> {
			Class<?> r = method.getReturnType();
			if (method.getName().matches("getNumberOf(Concurrent)?GCThreads"))
				return 4;
			if (r.isInterface())
				return stub(r);
			return r.isPrimitive() && r != void.class ? Array.get(Array.newInstance(r, 1), 0) : null;
		});
	}
}
