/*
 * Prints one text line for each method coverage event read from a profiling file. main checks the
 * arguments and lets CommandLineParser pick out the -i and -n switches. It then requires exactly
 * one remaining argument, which is the file name. convertToText opens a session on that file and
 * walks its packets in order, skipping every packet whose type is not METHOD_COVERAGE_EVENT. Each
 * output line has the form class:method(signature), optionally followed by :loader id and then
 * :loader display name.
 */
package com.sap.jvm.profiling.tools.internal;

import com.sap.jvm.profiling.ProfilingFactory;
import com.sap.jvm.profiling.ProfilingSession;
import com.sap.jvm.profiling.core.ProfilingPacket;
import com.sap.jvm.profiling.core.ProfilingPacketType;
import com.sap.jvm.profiling.core.ProfilingReader;
import com.sap.jvm.profiling.core.type.ClassLoaderObject;
import com.sap.jvm.profiling.core.type.ClassObject;
import com.sap.jvm.profiling.core.type.MethodObject;
import com.sap.jvm.profiling.method.event.MethodCoverageEvent;
import com.sap.jvm.util.CommandLineParser;
import com.sap.jvm.util.CommandLineParser.Option;
import com.sap.jvm.util.CommandLineParser.OptionalSwitch;

import java.io.FileNotFoundException;
import java.io.IOException;

public class MethodCoverageConverter {

  /**
   * Options: -i, -n
   * Argument: prf file
   */
  public static void main(String[] args) throws Exception {
    // With no arguments at all the usage text is printed and the process exits with status 1; a
    // call with only switches passes this check and is rejected further down as a missing file.
    if (args.length == 0) {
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
    Option idOption = new OptionalSwitch("i", "with-class-loader-id");
    Option nameOption = new OptionalSwitch("n", "with-class-loader-name");
    Option[] options = new Option[] {idOption, nameOption};
    // Switches are matched by the short or long names given above; the arguments left over after
    // parsing must be exactly the profiling file.
    CommandLineParser parser = new CommandLineParser(args, options, false);
    String[] unparsedStrings = parser.getRemainingArguments();
    if (unparsedStrings.length == 0) {
      System.err.println("Profiling file missing");
      System.exit(1);
    }
    if (unparsedStrings.length > 1) {
      System.err.println("Only one profiling file allowed");
      System.exit(1);
    }
    // The switches are queried by their short names; either, both or neither may be set.
    convertToText(unparsedStrings[0], parser.isOptionSet("i"), parser.isOptionSet("n"));
  }

  private static void convertToText(String fileName, boolean printClassLoaderId, boolean printClassLoaderName) throws FileNotFoundException, IOException {
    ProfilingSession session = ProfilingFactory.createSession(fileName);
    ProfilingReader reader = session.getReader();
    ProfilingPacket packet;
    // nextPacket returns null at the end of the trace, which ends the loop.
    while ((packet = reader.nextPacket()) != null) {
      if (packet.getType() == ProfilingPacketType.METHOD_COVERAGE_EVENT) {
        // The cast relies on every packet of this type being a MethodCoverageEvent.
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
        // When both switches are set the id comes before the name; with only -n set the id field
        // is left out entirely rather than printed empty.
        if (printClassLoaderId) {
          System.out.print(':');
          System.out.print(loader.getId());          
        }
        if (printClassLoaderName) {
          System.out.print(':');
          System.out.print(loader.getDisplayName());          
        }
        System.out.println();
      }
    }
  }

}
