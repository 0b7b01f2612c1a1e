/*
 * Recognizes thread dump lines that begin with one of three fixed headers, such as the deadlock
 * report, by a plain prefix test.
 */
package com.sap.jvm.profiling.util.threaddump.parser.lines;

public class ThreadDumpMiscLine {

	static final String[] miscLines = {
		"JNI global references:",
		"Found one Java-level deadlock:",
		"Java stack information for the threads listed above:"
	};
	

	public static boolean recognizes(String line) {
		for (String knownLine: miscLines) {
			if (line.startsWith(knownLine)) {
				return true;
			}
		}
		return false;
	}
	
}
