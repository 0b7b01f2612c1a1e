/*
 * Starts the tool by looking only at the first argument: "-gui" opens the graphical front end, and
 * "-help" or "-h" prints usage. Any other argument list, including an empty one, goes whole to
 * JvmMonConsole.start.
 */
package com.sap.jvm.tools.monitor.jvmmon2;

import com.sap.jvm.tools.monitor.jvmmon2.gui.JvmMonGui;

/**
 * This class starts the jvmmon utility
 */
public class JvmMon{

	public static void printUsage(){
		System.out.println("usage: jvmmon [-help|-h]");
		System.out.println("usage: jvmmon [-gui]");
		System.out.println("usage: jvmmon [-hostname <hostname>]  [-port <port>]  [-cmd <fileName>]  [-c <command>]  [-pid <pid> | -sapSystem <id>[:<index>]]  [-password <token>] ");
		System.out.println("");
		System.out.println("-cmd <filename> can be used to pass a text file containing jvmmon commands (one per line) to jvmmon");
		System.out.println("-c <command> can be used to pass directly jvmmon commands to jvmmon");
		System.out.println("             example: jvmmon -pid 31675 -c \"force gc\"");
	}
	
	public static void main(String[] args){
		if (args.length > 0){			
			// compareTo returning 0 means an exact, case-sensitive match, so "-GUI" falls through
			// to the console branch.
			if (args[0].compareTo("-gui") == 0){
				JvmMonGui.start();
			} else if( args[0].compareTo("-help") == 0 || args[0].compareTo("-h")==0 ){
				printUsage();
			} else {
				new JvmMonConsole().start(args);
			}
		} else
			new JvmMonConsole().start(args);
	}
}
