/*
 * Reads a ClassAndStackStatisticImpl from a ResourceReader proxy that hands out a fixed queue of
 * numbers, and checks that two records with the same class and stack merge into one entry holding
 * the summed object count. The proxies chain together: every method of the resource name returns
 * the session, every method of the session returns the class manager, and every method of the
 * manager returns the single class, so any class lookup ends at the class with index 1.
 */
package com.sap.jvm.profiling.snapshot.impl.alloc;

import static org.junit.Assert.assertEquals;

import java.lang.reflect.Proxy;
import java.util.ArrayDeque;
import java.util.Arrays;

import org.junit.Test;

import com.sap.jvm.profiling.ProfilingSession;
import com.sap.jvm.profiling.core.type.ClassObjectManager;
import com.sap.jvm.profiling.core.type.NonArrayClassObject;
import com.sap.jvm.profiling.resource.ProgressReporter;
import com.sap.jvm.profiling.resource.ResourceName;
import com.sap.jvm.profiling.resource.ResourceReader;

/**
 * The statistic is read back from stored records, which add() merges per class and stack.
 */
public class ClassAndStackStatisticTest {

	/**
	 * Builds a proxy implementing only type, whose every call goes to handler, which is why the
	 * unchecked cast holds.
	 */
	@SuppressWarnings("unchecked")
	private static <T> T proxy(Class<T> type, java.lang.reflect.InvocationHandler handler) {
		return (T) Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[] { type }, handler);
	}

	@Test
	public void sameClassAndStackStaysOneEntryWhenTheCountGrowsPast20Bits() throws Exception {
		// Any other method throws, so an unexpected call fails the test with that method's name.
		final NonArrayClassObject clazz = proxy(NonArrayClassObject.class, (p, m, a) -> {
			switch (m.getName()) {
			case "isArrayClass": return false;
			case "getIndex": return 1;
			case "getInstanceSize": return 16;
			default: throw new UnsupportedOperationException(m.getName());
			}
		});
		final ClassObjectManager classes = proxy(ClassObjectManager.class, (p, m, a) -> clazz);
		final ProfilingSession session = proxy(ProfilingSession.class, (p, m, a) -> classes);
		ResourceName name = proxy(ResourceName.class, (p, m, a) -> session);
		// Two records for class 1 on stack 3: 1000 objects, then 2,000,000 objects.
		final ArrayDeque<Number> data = new ArrayDeque<Number>(Arrays.<Number>asList(2L,
				1, 3, 1000L, 16000L,
				1, 3, 2000000L, 32000000L));
		// readInt32 and readInt64 both poll the same queue, so values come out in list order; each
		// boxed value must be an Integer where an int is read and a Long where a long is read, or
		// the proxy's unboxing fails.
		ResourceReader reader = proxy(ResourceReader.class, (p, m, a) -> {
			switch (m.getName()) {
			case "readVersion": return 1;
			case "readInt32":
			case "readInt64": return data.poll();
			case "hasNext": return false;
			default: throw new UnsupportedOperationException(m.getName());
			}
		});

		ClassAndStackStatisticImpl statistic = new ClassAndStackStatisticImpl(reader, name, new ProgressReporter());

		ClassAndStackStatisticImpl.ClassAndStackIteratorImpl it = statistic.getIterators(1)[0];
		int entries = 0;
		while (it.next()) {
			entries++;
			assertEquals(3, it.getStackIndex());
			// 1000 + 2,000,000 = 2,001,000; 2,000,000 is above 2^20 = 1,048,576, so the count
			// needs 21 bits and must still stay on the same entry.
			assertEquals(2001000, it.getHeapObjects());
		}
		// A second entry would mean the two records for class 1 and stack 3 were kept apart.
		assertEquals(1, entries);
	}
}
