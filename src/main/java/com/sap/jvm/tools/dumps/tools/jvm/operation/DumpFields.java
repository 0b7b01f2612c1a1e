/*
 * Prints the name of every field of a module together with its offset in hex. The module is looked
 * up in the dump by the string value of the "module" argument.
 */
package com.sap.jvm.tools.dumps.tools.jvm.operation;

import com.sap.jvm.tools.dumps.api.Module;
import com.sap.jvm.tools.dumps.tools.JvmDumpOperation;

import java.util.HashMap;

public class DumpFields extends JvmDumpOperation {

	public DumpFields() {
		super(true, "DumpFields", "Prints all field offset of a module",
				new ArgumentSpec(TAG_MODULE, "module", "The module for which to dump the fields"));
	}

	@Override
	protected void performOperation(HashMap<String, Argument> args) {
		Module module = dump.getModuleFromName(args.get("module").getStringValue());
		for (String field : module.getFields()) {
			// Each line reads like "name at offset 0x18", with the offset taken from the module
			// for that field name.
			System.out.println(field + " at offset 0x" + Integer.toHexString(module.getFieldOffset(field)));
		}
	}

}
