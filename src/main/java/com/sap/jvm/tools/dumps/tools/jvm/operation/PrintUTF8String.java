/*
 * Prints the zero-terminated UTF-8 string at the given address, first its byte length and then its
 * decoded text.
 */
package com.sap.jvm.tools.dumps.tools.jvm.operation;

import com.sap.jvm.tools.dumps.tools.JvmDumpOperation;

import java.util.HashMap;

public class PrintUTF8String extends JvmDumpOperation {

	public PrintUTF8String() {
		super(false, "PrintUTF8String", "Prints the UTF-8 string at the given address",
				new ArgumentSpec(TAG_ADDRESS, "address", "The address of the string"));
	}

	@Override
	protected void performOperation(HashMap<String, Argument> args) {
		long address = args.get("address").getLongValue();
		long end = address;
		// Scans byte by byte up to the first zero byte.
		while (memory.getInt8(end) != 0) {
			end++;
		}
		
		// The length excludes the terminator. The bytes "abc" followed by 0 give length 3.
		int length = (int)(end - address);
		System.out.println("The string is of length " + length);
		System.out.println(memory.getUTF8String(address, length));
	}

}
