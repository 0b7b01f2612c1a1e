/*
 * Prints the name of the klass oop at the given address, by reading the symbol oop that holds its
 * name.
 */
package com.sap.jvm.tools.dumps.tools.jvm.operation;

import com.sap.jvm.tools.dumps.tools.JvmDumpOperation;

import java.util.HashMap;

public class PrintKlassOop extends JvmDumpOperation {

	public PrintKlassOop() {
		super(true, "PrintKlassOop", "Prints the information about the given klass oop",
				new ArgumentSpec(TAG_ADDRESS, "address", "The address of the klass oop."));
	}

	@Override
	protected void performOperation(HashMap<String, Argument> args) {
		long address = args.get("address").getLongValue();
		long nameOop = jvmOops.getKlassOopName(address);
		// A name oop of 0 is shown as "<null>" instead of being read as a symbol.
		System.out.println("Name: " + (nameOop == 0 ? "<null>" : jvmOops.getSymbolOopContent(nameOop)));
	}

}
