package com.sap.jvm.profiling.impl;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

import com.sap.jvm.profiling.controller.impl.resource.ByteArrayWriterDestination;
import com.sap.jvm.profiling.controller.impl.resource.ResourceWriterImpl;
import com.sap.jvm.profiling.impl.core.event.TestContentEventImpl;

/**
 * Packets written by an event's write method, as the reader expects them.
 */
public class ProfilingPacketWriteTest {

	@Test
	public void testContentEventsAreEachWrittenAsOnePacket() throws Exception {
		ResourceWriterImpl writer = new ResourceWriterImpl(new ByteArrayWriterDestination(), null, false);
		for (int i = 0; i < 2; i++) {
			writer.beforeNewPacket();
			new TestContentEventImpl(new byte[] { 1, 2, 3 }).write(writer);
		}
		writer.close();
		assertEquals(2, writer.getNrOfWrittenPackets());
	}
}
