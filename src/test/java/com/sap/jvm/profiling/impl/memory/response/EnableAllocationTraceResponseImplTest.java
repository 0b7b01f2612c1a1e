package com.sap.jvm.profiling.impl.memory.response;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.sap.jvm.profiling.ProfilingFactory;
import com.sap.jvm.profiling.ProfilingSession;
import com.sap.jvm.profiling.core.ProfilingCapabilities;
import com.sap.jvm.profiling.core.ProfilingVersion;
import com.sap.jvm.profiling.core.ThreadFilter;
import com.sap.jvm.profiling.impl.core.ProfilingCapabilitiesImpl;
import com.sap.jvm.profiling.memory.command.AllocationTraceConfiguration;
import com.sap.jvm.profiling.memory.event.AllocationEventHandler;
import com.sap.jvm.profiling.resource.InputStreamResourceReader;
import com.sap.jvm.profiling.resource.OutputStreamResourceWriter;
import com.sap.jvm.profiling.resource.PacketResourceWriter;

import java.io.ByteArrayOutputStream;
import java.lang.reflect.Proxy;

import org.junit.Test;

public class EnableAllocationTraceResponseImplTest {

	/** A response of a VM whose protocol (1.3) has no annotation thread filter, written to a profiling file and read back. */
	@Test
	public void writtenResponseReadsBackWithoutAnnotationThreadFilter() throws Exception {
		ProfilingSession session = ProfilingFactory.createSession();
		ProfilingCapabilities capabilities = new ProfilingCapabilitiesImpl(new ProfilingVersion(1, 3, 0), null);
		ByteArrayOutputStream vm = new ByteArrayOutputStream();
		OutputStreamResourceWriter out = new OutputStreamResourceWriter(vm, session);
		out.writeInt64(1L); // id
		out.writeInt64(2L); // time
		out.writeBoolean(true); // success
		out.writeInt32(64); // max stack trace size
		out.writeBoolean(true); // line numbers
		out.writeBoolean(false); // object ids
		out.writeBoolean(false); // silent
		out.writeString("com.acme.*"); // class filter
		out.writeThreadFilter(new ThreadFilter());
		for (int i = 0; i < 6; i++) {
			out.writeBoolean(false); // hide string resolving ... multi events
		}
		out.writeInt32(7); // trace every nth
		out.writeBoolean(true); // only top physical frame
		out.writeBoolean(false); // inline count
		out.writeBoolean(false); // bci
		out.writeBoolean(false); // non-zero bci
		out.writeBoolean(true); // JRuby

		EnableAllocationTraceResponseImpl response = read(vm.toByteArray(), session, capabilities);
		ByteArrayOutputStream file = new ByteArrayOutputStream();
		OutputStreamResourceWriter fileOut = new OutputStreamResourceWriter(file, session);
		// the event writer's packet framing is left out: the packet calls go nowhere
		response.write((PacketResourceWriter) Proxy.newProxyInstance(PacketResourceWriter.class.getClassLoader(),
				new Class<?>[] { PacketResourceWriter.class }, (proxy, method, args) ->
				method.getDeclaringClass() == PacketResourceWriter.class ? null : method.invoke(fileOut, args)));

		AllocationTraceConfiguration config = read(file.toByteArray(), session, capabilities).getConfiguration();
		assertEquals(7, config.getTraceEveryNth());
		assertTrue(config.getOnlyTopPhysicalFrame());
		assertTrue(config.supportsJRuby());
	}

	private static EnableAllocationTraceResponseImpl read(byte[] packet, ProfilingSession session,
			ProfilingCapabilities capabilities) throws Exception {
		// the packet in memory, as the profiling readers hold it
		InputStreamResourceReader reader = new InputStreamResourceReader(null, session) {
			{
				data = packet;
				size = packet.length;
			}

			@Override
			protected void ensureBytes(int nrOfBytes) {
			}
		};
		return EnableAllocationTraceResponseImpl.read(reader, capabilities, new AllocationEventHandler[0]);
	}
}
