/*
 * Searches every mapped memory range for a value of 1, 2, 4 or 8 bytes and prints how many matches
 * were found, followed by each match address in hex.
 */
package com.sap.jvm.tools.dumps.tools.jvm.operation;

import com.sap.jvm.tools.dumps.tools.JvmDumpOperation;

import java.util.ArrayList;
import java.util.HashMap;

public class SearchInCompleteHeap extends JvmDumpOperation {

	public SearchInCompleteHeap() {
		super(false, "SearchInCompleteHeap", "Searches for a value in the complete heap", new ArgumentSpec(TAG_TYPE, "type",
				"The type of the value to search for."), new ArgumentSpec(TAG_VALUE, "value", "The value to search for."));
	}

	@Override
	protected void performOperation(HashMap<String, Argument> args) {

		int typeSize = args.get("type").getIntValue();
		// The value is narrowed to the type size by the casts below. Searching 0x1234 as type 1
		// looks for the byte 0x34.
		long value = args.get("value").getLongValue();

		// Shared by all ranges, so matches accumulate in the order of the ranges.
		ArrayList<Long> result = new ArrayList<Long>();

		for (int i = 0; i < memory.getNrOfMappedRanges(); i++) {
			long start = memory.getRangeStartAddress(i);
			long end = memory.getRangeSize(i) + start;

			// Any other type size searches nothing and reports 0 occurrences.
			if (typeSize == 1) {
				memory.findInt8InRange((byte) value, start, end - start, result);
			} else if (typeSize == 2) {
				memory.findInt16InRange((short) value, start, end - start, result);
			} else if (typeSize == 4) {
				memory.findInt32InRange((int) value, start, end - start, result);
			} else if (typeSize == 8) {
				memory.findInt64InRange(value, start, end - start, result);
			}
		}

		System.out.println("Found " + result.size() + " occurances:");
		for (long addr : result) {
			System.out.println("0x" + Long.toHexString(addr));
		}
	}

}
