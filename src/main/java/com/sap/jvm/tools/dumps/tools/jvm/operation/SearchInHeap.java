/*
 * Searches the address range from "start" up to, but not including, "end" for a value of the given
 * type size, and prints the matches. The work is done by searchRange, which is public and static
 * so it can be called with any Memory and label.
 */
package com.sap.jvm.tools.dumps.tools.jvm.operation;

import com.sap.jvm.tools.dumps.api.Memory;
import com.sap.jvm.tools.dumps.tools.JvmDumpOperation;

import java.util.ArrayList;
import java.util.HashMap;

public class SearchInHeap extends JvmDumpOperation {

	public SearchInHeap() {
		super(false, "SearchInHeap", "Searches for content in the heap", new ArgumentSpec(TAG_TYPE, "type",
				"The type of the value to search."), new ArgumentSpec(TAG_VALUE, "value", "The value to search."),
				new ArgumentSpec(TAG_ADDRESS, "start", "The start address."), new ArgumentSpec(TAG_END_ADDRESS, "end", "The end address."));
	}

	@Override
	protected void performOperation(HashMap<String, Argument> args) {

		long value = args.get("value").getLongValue();
		long from = args.get("start").getLongValue();
		long to = args.get("end").getLongValue();
		int typeSize = args.get("type").getIntValue();

		// The range length is end minus start; the label "range" appears in the printed header.
		searchRange(typeSize, "range", value, from, to - from, memory);

	}

	/**
	 * The value is narrowed to the type size before searching. Any type size other than 1, 2, 4 or
	 * 8 finds nothing, but the header is still printed.
	 */
	public static void searchRange(int typeSize, String name, long value, long start, long size, Memory memory) {
		ArrayList<Long> result = new ArrayList<Long>();
		if (typeSize == 8) {
			memory.findInt64InRange(value, start, size, result);
		} else if (typeSize == 4) {
			// The cast keeps only the low 32 bits; 0x100000001 with type 4 searches for 1.
			memory.findInt32InRange((int) value, start, size, result);
		} else if (typeSize == 2) {
			memory.findInt16InRange((short) value, start, size, result);
		} else if (typeSize == 1) {
			memory.findInt8InRange((byte) value, start, size, result);
		}

		// The header shows the half-open interval that was searched, and it is printed even when
		// there are no matches.
		System.out.println("Result for " + name + " [0x" + Long.toHexString(start) + ", 0x"
				+ Long.toHexString(start + size) + "[");
		for (long address : result) {
			System.out.println("0x" + Long.toHexString(address));
		}
	}

}
