/*
 * Stores 32 strings of 32768 'a' bytes and one empty string in a UTF8StringColumn, then reads the
 * last full row and the empty row back by length.
 */
package com.sap.jvm.profiling.snapshot.impl.util.column;

import static org.junit.Assert.assertEquals;

import com.sap.jvm.profiling.core.type.UTF8Creator;
import com.sap.jvm.profiling.core.type.UTF8String;

import java.util.Arrays;

import org.junit.Test;

/**
 * Strings that fill the first 1 MiB chunk exactly, followed by an empty string: every row reads
 * back as stored.
 */
public class UTF8StringColumnTest {

	@Test
	public void emptyStringAfterFullChunk() {
		byte[] data = new byte[32768];
		Arrays.fill(data, (byte) 'a');
		UTF8String[] list = new UTF8String[33];
		// 32 × 32768 = 1,048,576 bytes, so the empty string comes right after the first 1 MiB.
		for (int i = 0; i < 32; i++) {
			list[i] = UTF8Creator.create(data);
		}
		list[32] = UTF8Creator.create("");
		UTF8StringColumn column = new UTF8StringColumn();
		column.setList(list);
		assertEquals(32768, column.get(31).length());
		assertEquals(0, column.get(32).length());
	}
}
