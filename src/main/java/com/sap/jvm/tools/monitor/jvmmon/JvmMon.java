package com.sap.jvm.tools.monitor.jvmmon;

import com.sap.jvm.tools.monitor.jvmmon.gui.JvmMonGui;

/**
 * Start for the gui or console version of jvmmon.
 *
 */
public class JvmMon {

	public static void printUsage() {
		System.out.println("usage: jvmmon [-help|-h]");
		System.out.println("usage: jvmmon [-gui]");
		System.out.println("usage: jvmmon [-hostname <hostname>]  [-port <port>]  [-cmd <fileName>]  [-c <command>]  [-pid <pid> | -sapSystem <id>[:<index>]]  [-password <token>] ");
		System.out.println("");
		System.out.println("-cmd <filename> can be used to pass a text file containing jvmmon commands (one per line) to jvmmon");
		System.out.println("-c <command> can be used to pass directly jvmmon commands to jvmmon");
		System.out.println("             example: jvmmon -pid 31675 -c \"force gc\"");
	}
	
	/**
	 * Only the first argument selects the mode. Everything else, including no arguments at all,
	 * goes to the console with the full array.
	 */
	public static void main(String[] args) {
		// --- Check parameters
		if(args.length>0) {
			
			// -- -gui special message
			if(args[0].compareTo("-gui")==0) {
				
				JvmMonGui.start();
				
			// -- -help or -h special message
			} else if(args[0].compareTo("-help")==0 || args[0].compareTo("-h")==0){
				
				printUsage();
				
			// -- Console version for the rest (at least given arguments)
			} else {
				// -gui and -help are recognised only in first position.
				new JvmMonConsole().start(args);
			}
		} else {
			new JvmMonConsole().start(args);
		}
	}
}
