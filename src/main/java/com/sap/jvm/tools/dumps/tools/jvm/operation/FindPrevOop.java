/*
 * Walks backwards one word at a time from just below the given address until it finds an address
 * that jvmOops accepts as a valid oop. It stops early on the first word that is not mapped.
 */
package com.sap.jvm.tools.dumps.tools.jvm.operation;

import com.sap.jvm.tools.dumps.tools.JvmDumpOperation;

import java.util.HashMap;

public class FindPrevOop extends JvmDumpOperation {

	public FindPrevOop() {
		super(true, "FindPrevOop", "Finds the first oop left of the given address",
				new ArgumentSpec(TAG_ADDRESS, "address", "The address from which to start"));
	}

	@Override
	protected void performOperation(HashMap<String, Argument> args) {
		// Starts one word below the argument, so the given address itself is never reported.
		long address = args.get("address").getLongValue() - memory.getAddressSize();

		while (true) {
			if (!memory.isMapped(address, memory.getAddressSize())) {
				System.out.println("Stop since we hit unmapped memory.");
				return;
			}

			if (jvmOops.isValidOop(address)) {
				break;
			}
			// Steps by the address size, so only word-aligned positions relative to the start are
			// tested.
			address -= memory.getAddressSize();
		}
		System.out.println("The previous oop is at 0x" + Long.toHexString(address));
	}

}
