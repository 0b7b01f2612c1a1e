/*
 * Prints, in hex, each address that jvmOops.getAllSubKlasses returns for the klass oop at the
 * "address" argument. The output is empty when none are found.
 */
package com.sap.jvm.tools.dumps.tools.jvm.operation;

import com.sap.jvm.tools.dumps.tools.JvmDumpOperation;

import java.util.HashMap;

public class GetSubClasses extends JvmDumpOperation {

	public GetSubClasses() {
		super(true, "GetSubClasses", "Prints the addresses of all klass oops which extends the given klass oop",
				new ArgumentSpec(TAG_ADDRESS, "address", "The address of the klass oop for which we search for sub klasses."));
	}

	@Override
	protected void performOperation(HashMap<String, Argument> args) {
		long oopAddress = args.get("address").getLongValue();
		for (long address : jvmOops.getAllSubKlasses(oopAddress)) {
			System.out.println("0x" + Long.toHexString(address));
		}

	}

}
