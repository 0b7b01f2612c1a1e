package com.sap.jvm.profiling.thread;

import static org.junit.Assert.assertEquals;

import com.sap.jvm.profiling.impl.core.type.IpAddressV4Impl;

import java.util.Arrays;
import java.util.HashSet;

import org.junit.Test;

public class SocketObjectTest {

	/** One connection that one thread reads from and another writes to is one connection in a set. */
	@Test
	public void socketsDifferingOnlyInUsageHashAlike() {
		SocketObject reading = new SocketObject(new IpAddressV4Impl(0x0A000001), (char) 40001,
				new IpAddressV4Impl(0x0A000002), (char) 5432, SocketObjectUsage.READING);
		SocketObject writing = new SocketObject(new IpAddressV4Impl(0x0A000001), (char) 40001,
				new IpAddressV4Impl(0x0A000002), (char) 5432, SocketObjectUsage.WRITING);
		assertEquals(reading, writing);
		assertEquals(reading.hashCode(), writing.hashCode());
		assertEquals(1, new HashSet<SocketObject>(Arrays.asList(reading, writing)).size());
	}
}
