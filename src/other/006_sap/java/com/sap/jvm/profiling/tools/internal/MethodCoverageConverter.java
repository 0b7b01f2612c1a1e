/*
 * Prints one text line for each method coverage event in a profiling file. main parses the
 * optional -i and -n switches with CommandLineParser and requires exactly one remaining argument,
 * the file name, which convertToText opens as a ProfilingSession. convertToText reads packets in
 * order until the reader returns null and skips every packet of another type. For each event it
 * writes the class full name, the method name and the signature in parentheses, optionally
 * followed by the loader id and the loader's toString, each after a colon.
 */
package com.sap.jvm.profiling.tools.internal;

import com.sap.jvm.internal.util.CommandLineParser;
import com.sap.jvm.profiling.ProfilingFactory;
import com.sap.jvm.profiling.ProfilingSession;
import com.sap.jvm.profiling.core.ProfilingPacket;
import com.sap.jvm.profiling.core.ProfilingPacketType;
import com.sap.jvm.profiling.core.ProfilingReader;
import com.sap.jvm.profiling.core.type.ClassLoaderObject;
import com.sap.jvm.profiling.core.type.ClassObject;
import com.sap.jvm.profiling.core.type.MethodObject;
import com.sap.jvm.profiling.method.event.MethodCoverageEvent;

import java.io.FileNotFoundException;
import java.io.IOException;

/**
 * Converts a profiling file with a method coverage trace into a human-readable text format
 */
public class MethodCoverageConverter {

	/**
	 * Main method
	 * 
	 * @param args the command line arguments
	 * @throws Exception if an exception occurs
	 */
	public static void main(String[] args) throws Exception {
		// With no arguments at all, the usage text goes to standard output; the argument errors
		// below go to standard error, and every case exits with status 1.
		if(args.length == 0) {
			System.out.println("Converts the method coverage trace stored in a profiling file into a");
			System.out.println("human readable text format.");
			System.out.println();
			System.out.println("Syntax: MethodCoverageConverter [-i] [-n] <profiling-file>");
			System.out.println();
			System.out.println("Options:");
			System.out.println("-i: Print class loader id for each method's class");
			System.out.println("-n: Print class loader name for each method's class");
			System.exit(1);
		}
		
		CommandLineParser.Option idOption = new CommandLineParser.OptionalSwitch("i", "with-class-loader-id");
		CommandLineParser.Option nameOption = new CommandLineParser.OptionalSwitch("n", "with-class-loader-name");
		CommandLineParser.Option[] options = {idOption, nameOption};
		CommandLineParser parser = new CommandLineParser(args, options, false);
		String[] unparsedStrings = parser.getRemainingArguments();
		if(unparsedStrings.length == 0) {
			System.err.println("Profiling file missing");
			System.exit(1);
		}
		if(unparsedStrings.length > 1) {
			System.err.println("Only one profiling file allowed");
			System.exit(1);
		}
		convertToText(unparsedStrings[0], parser.isOptionSet("i"), parser.isOptionSet("n"));
	}
	
	private static void convertToText(String fileName, boolean printClassLoaderId, boolean printClassLoaderName) throws FileNotFoundException, IOException {
		ProfilingSession session = ProfilingFactory.createSession(fileName);
		ProfilingReader reader = session.getReader();
		ProfilingPacket packet;
		while((packet = reader.nextPacket()) != null) {
			if(packet.getType() == ProfilingPacketType.METHOD_COVERAGE_EVENT) {
				// The cast relies on the packet type check just above.
				MethodCoverageEvent event = (MethodCoverageEvent)packet;
				MethodObject method = event.getMethodObject();
				ClassObject clazz = method.getMethodClass();
				ClassLoaderObject loader = clazz.getClassLoader();
				System.out.print(clazz.getFullName());
				System.out.print(':');
				System.out.print(method.getName());
				System.out.print('(');
				System.out.print(method.getSignature());
				System.out.print(')');
				// Example with both switches: com.x.Foo:bar(<signature>):<loader id>:<loader
				// text>; -i alone drops the last part, and -n alone drops the id part.
				if(printClassLoaderId) {
					System.out.print(':');
					System.out.print(loader.getId());
				}
				if(printClassLoaderName) {
					System.out.print(':');
					System.out.print(loader.toString());
				}
				System.out.println();
			}
		}
	}

}
