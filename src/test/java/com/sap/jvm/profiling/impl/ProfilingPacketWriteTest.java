/*
 * Checks that profiling events write their packets in the form readers expect, without a VM or a
 * file. The first test writes two content events into a writer backed by a byte array and counts
 * the packets. The second reads a class-statistic end event from a proxy reader, writes it to a
 * proxy packet writer, and records the tag passed to initializePacket.
 */
package com.sap.jvm.profiling.impl;

import static org.junit.Assert.assertEquals;

import java.lang.reflect.Proxy;

import org.junit.Test;

import com.sap.jvm.profiling.controller.impl.resource.ByteArrayWriterDestination;
import com.sap.jvm.profiling.controller.impl.resource.ResourceWriterImpl;
import com.sap.jvm.profiling.impl.core.ProfilingTags;
import com.sap.jvm.profiling.impl.core.event.TestContentEventImpl;
import com.sap.jvm.profiling.impl.memory.event.ClassStatisticDumpEndImpl;
import com.sap.jvm.profiling.memory.event.ClassStatisticEventHandler;
import com.sap.jvm.profiling.resource.PacketResourceWriter;
import com.sap.jvm.profiling.resource.ResourceReader;

/**
 * Packets written by an event's write method, as the reader expects them.
 */
public class ProfilingPacketWriteTest {

	@Test
	public void testContentEventsAreEachWrittenAsOnePacket() throws Exception {
		ResourceWriterImpl writer = new ResourceWriterImpl(new ByteArrayWriterDestination(), null, false);
		for (int i = 0; i < 2; i++) {
			// beforeNewPacket comes before each event's write, so two loop turns should give
			// exactly two packets.
			writer.beforeNewPacket();
			new TestContentEventImpl(new byte[] { 1, 2, 3 }).write(writer);
		}
		// The packet count is read only after the writer is closed.
		writer.close();
		assertEquals(2, writer.getNrOfWrittenPackets());
	}

	@Test
	public void classStatisticEndIsWrittenWithTheEndTag() throws Exception {
		// The proxy reader answers "stat" for readString and 1L for every other call, so the event
		// is read from fixed field values.
		ResourceReader reader = (ResourceReader) Proxy.newProxyInstance(getClass().getClassLoader(),
				new Class<?>[] { ResourceReader.class }, (p, m, a) -> "readString".equals(m.getName()) ? "stat" : (Object) 1L);
		// The tag is held in a one-element array so the lambda can set it. It starts at -1, so a
		// write that never calls initializePacket fails the assertion.
		final int[] tag = { -1 };
		PacketResourceWriter writer = (PacketResourceWriter) Proxy.newProxyInstance(getClass().getClassLoader(),
				new Class<?>[] { PacketResourceWriter.class }, (p, m, a) -> {
					if ("initializePacket".equals(m.getName())) {
						// The first argument of initializePacket is a Short tag, unboxed into the
						// int slot.
						tag[0] = (Short) a[0];
					}
					return null;
				});
		ClassStatisticDumpEndImpl.read(reader, new ClassStatisticEventHandler[0]).write(writer);
		assertEquals(ProfilingTags.CLASS_STATISTIC_DUMP_END_TAG, tag[0]);
	}
}
