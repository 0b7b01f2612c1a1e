/*
 * Prints, in hex, each address that jvmOops returns for the klass oops matching the "name"
 * argument. The output is empty when nothing matches.
 */
package com.sap.jvm.tools.dumps.tools.jvm.operation;

import com.sap.jvm.tools.dumps.tools.JvmDumpOperation;

import java.util.HashMap;

public class GetKlassOopByName extends JvmDumpOperation {

	public GetKlassOopByName() {
		super(true, "GetKlassOopByName", "Prints the addresses of all klass oops which match the given name",
				new ArgumentSpec(TAG_NAME, "name", "The name to search for."));
	}

	@Override
	protected void performOperation(HashMap<String, Argument> args) {
		String name = args.get("name").getStringValue();
		// Matching is done entirely by getKlassOopsByName; this code only formats the results.
		for (long address : jvmOops.getKlassOopsByName(name)) {
			System.out.println("0x" + Long.toHexString(address));
		}
	}

}
