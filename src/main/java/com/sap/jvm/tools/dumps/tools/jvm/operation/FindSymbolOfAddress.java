/*
 * Searches the symbols of the module named by the "module" argument for any whose address equals
 * the "address" argument, printing a line for each hit and a single fallback line when there is
 * none.
 */
package com.sap.jvm.tools.dumps.tools.jvm.operation;

import com.sap.jvm.tools.dumps.api.Module;
import com.sap.jvm.tools.dumps.tools.JvmDumpOperation;

import java.util.HashMap;

public class FindSymbolOfAddress extends JvmDumpOperation {

	public FindSymbolOfAddress() {
		super(true, "FindSymbolOfAddress", "Prints the symbol for a given address",
				new ArgumentSpec(TAG_MODULE, "module", "The module to search in."),
				new ArgumentSpec(TAG_ADDRESS, "address", "The address to search for."));
	}

	@Override
	protected void performOperation(HashMap<String, Argument> args) {
		Module module = dump.getModuleFromName(args.get("module").getStringValue());
		long address = args.get("address").getLongValue();
		// found stays false when the module lists no symbols, so an empty module still gets the
		// not-found line rather than printing nothing.
		boolean found = false;
		// Only exact matches count, and every symbol at that address is printed; an address inside
		// a symbol matches nothing.
		for (String symbol : module.getSymbols()) {
			if (module.getSymbolAddress(symbol) == address) {
				System.out.println("This is the address of " + symbol);
				found = true;
			}
		}
		if (!found) {
			System.out.println("Not matching symbol found");
		}
	}

}
