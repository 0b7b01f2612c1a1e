/*
 * Looks up the module named by the "module" argument in the dump and prints every symbol the
 * module lists, each with the address the module reports for that symbol.
 */
package com.sap.jvm.tools.dumps.tools.jvm.operation;

import com.sap.jvm.tools.dumps.api.Module;
import com.sap.jvm.tools.dumps.tools.JvmDumpOperation;

import java.util.HashMap;

public class DumpSymbolAddresses extends JvmDumpOperation {

	public DumpSymbolAddresses() {
		super(true, "DumpSymbolAddresses", "Prints all symbol addresses of a module",
				new ArgumentSpec(TAG_MODULE, "module", "The module to use."));
	}

	@Override
	protected void performOperation(HashMap<String, Argument> args) {
		Module module = dump.getModuleFromName(args.get("module").getStringValue());
		// Each symbol prints on its own line with its address in hex.
		for (String symbol : module.getSymbols()) {
			// Long.toHexString prints the address unsigned and unpadded, so 4096 prints as "is at
			// 0x1000".
			System.out.println(symbol + " is at 0x" + Long.toHexString(module.getSymbolAddress(symbol)));
		}
	}

}
