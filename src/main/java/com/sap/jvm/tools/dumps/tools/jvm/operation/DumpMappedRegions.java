/*
 * Lists each mapped memory range of the dump as a half-open interval, together with its size in
 * hex.
 */
package com.sap.jvm.tools.dumps.tools.jvm.operation;

import com.sap.jvm.tools.dumps.tools.JvmDumpOperation;

import java.util.HashMap;

public class DumpMappedRegions extends JvmDumpOperation {

	public DumpMappedRegions() {
		super(false, "DumpMappedRegions", "Prints all mapped memory regions");
	}

	@Override
	protected void performOperation(HashMap<String, Argument> args) {
		for (int i = 0; i < memory.getNrOfMappedRanges(); i++) {
			long start = memory.getRangeStartAddress(i);
			// End is exclusive. A range starting at 0x1000 with size 0x200 prints as "[0x1000,
			// 0x1200[ of size 0x200".
			long end = memory.getRangeSize(i) + start;
			System.out.println("[0x" + Long.toHexString(start) + ", 0x" + Long.toHexString(end) + "[ of size 0x"
					+ Long.toHexString(end - start));
		}
	}

}
