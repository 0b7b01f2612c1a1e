/*
 * Builds a BlockingThreadCache1 from bytes written here in the layout its reading constructor
 * takes, then counts the blocking-thread candidates its iterator yields for one entered event. The
 * bytes are written with DataOutputStream and read back through a ResourceReader proxy whose
 * readInt64, readInt32 and readUint16 map onto readLong, readInt and readChar. Every write
 * therefore has to match the width and order of the constructor's reads; a single mismatch shifts
 * all later fields.
 */
package com.sap.jvm.profiling.snapshot.impl.sync.util;

import static org.junit.Assert.assertEquals;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.lang.reflect.Proxy;

import org.junit.Test;

import com.sap.jvm.profiling.resource.ProgressReporter;
import com.sap.jvm.profiling.resource.ResourceReader;
import com.sap.jvm.profiling.sync.event.SyncEnteredEvent;

/**
 * The blocking thread candidates of an entered event that no exit of its own thread was paired
 * with: every exit of the object from the enter's lock count on, up to the first exit stamped more
 * than 50,000,000 after the entered event.
 */
public class BlockingThreadCache1Test {

	/** A cache read back as written: one object with exits at the given lock counts and times. */
	private static BlockingThreadCache1 cache(long objectId, long[] lockCounts, long[] timestamps) throws Exception {
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		DataOutputStream out = new DataOutputStream(bytes);
		out.writeLong(lockCounts.length); // write work
		// One object follows: its id, the number of its exits, then for each exit the thread, lock
		// count, stack, time stamp and id.
		out.writeInt(1);
		out.writeLong(objectId);
		out.writeInt(lockCounts.length);
		for (int i = 0; i < lockCounts.length; i++) {
			out.writeChar(2); // thread
			out.writeLong(lockCounts[i]);
			out.writeInt(0); // stack
			out.writeLong(timestamps[i]);
			out.writeLong(i); // id
		}
		out.writeInt(0); // no entered event paired with an exit
		// Reads come from the same bytes in the order they were written.
		final DataInputStream in = new DataInputStream(new ByteArrayInputStream(bytes.toByteArray()));
		ResourceReader reader = (ResourceReader) Proxy.newProxyInstance(ResourceReader.class.getClassLoader(),
				new Class<?>[] { ResourceReader.class }, (proxy, method, args) -> {
					switch (method.getName()) {
					case "readVersion":
						return 0;
					case "readInt64":
						return in.readLong();
					case "readInt32":
						return in.readInt();
					case "readUint16":
						return in.readChar();
					default:
						throw new UnsupportedOperationException(method.getName());
					}
				});
		return new BlockingThreadCache1(reader, null, new ProgressReporter());
	}

	/**
	 * Answers only the thread index and the time stamp; any other call fails the test.
	 */
	private static SyncEnteredEvent entered(char thread, long timestamp) {
		return (SyncEnteredEvent) Proxy.newProxyInstance(SyncEnteredEvent.class.getClassLoader(),
				new Class<?>[] { SyncEnteredEvent.class }, (proxy, method, args) -> {
					switch (method.getName()) {
					case "getThreadIndex":
						return thread;
					case "getTimeStamp":
						return timestamp;
					default:
						throw new UnsupportedOperationException(method.getName());
					}
				});
	}

	/**
	 * Counts how many times the iterator's next() returns true.
	 */
	private static int candidates(BlockingThreadCache1 cache, long objectId) {
		// The entered event is from thread 1 at time 3500, while every exit was written for thread
		// 2, so none of them is an exit of the entering thread.
		BlockingThreadCacheIterator it = cache.iterator(objectId, 500, 4000, (char) 0, 100, entered((char) 1, 3500));
		int n = 0;
		while (it.next()) {
			n++;
		}
		return n;
	}

	@Test
	public void unpairedEnteredEventFindsTheExitsUpToTheTimeLimit() throws Exception {
		// The exits at 1000, 2000 and 3000 all lie within 50,000,000 of the entered event at 3500,
		// so all three count.
		assertEquals(3, candidates(cache(42, new long[] { 100, 101, 102 }, new long[] { 1000, 2000, 3000 }), 42));
		// A fourth exit at 60,000,000 is 59,996,500 after the entered event, which is past the
		// limit, so the count stays at 3.
		assertEquals(3, candidates(cache(42, new long[] { 100, 101, 102, 103 },
				new long[] { 1000, 2000, 3000, 60000000 }), 42));
	}
}
