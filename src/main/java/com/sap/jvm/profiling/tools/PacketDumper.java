/*
 * Command-line tool that reads a profiling file packet by packet and prints each packet as text,
 * optionally limited to chosen packet groups and to packets whose printed text matches a regular
 * expression, and optionally also writes the file out as a snapshot. main parses the options into
 * a group array, a stack frame limit and a matcher, then hands them to dumpPackets, which pulls
 * packets from GenericPacketReader and routes each through isMatch and print. Static fields link
 * these steps: the monitoring handler fills the board fields that print reads, dumpPackets sets
 * the thread-dump flag print uses, and main shares the snapshot controller and its working
 * directory with a shutdown hook. Because all of this state is static, one dump runs per process.
 */
package com.sap.jvm.profiling.tools;

import com.sap.jvm.internal.util.CommandLineParser;
import com.sap.jvm.monitor.vm.VmInfo;
import com.sap.jvm.profiling.ProfilingSession;
import com.sap.jvm.profiling.controller.ControllerFactory;
import com.sap.jvm.profiling.controller.FileController;
import com.sap.jvm.profiling.core.ProfilingPacket;
import com.sap.jvm.profiling.core.event.SystemInfo;
import com.sap.jvm.profiling.impl.method.event.MethodParameterDefinitionEventImpl;
import com.sap.jvm.profiling.io.event.FileCloseEvent;
import com.sap.jvm.profiling.io.event.FileNotFoundEvent;
import com.sap.jvm.profiling.io.event.FileOpenEvent;
import com.sap.jvm.profiling.io.event.FileReadEvent;
import com.sap.jvm.profiling.io.event.FileWriteEvent;
import com.sap.jvm.profiling.io.response.DisableIOTraceResponse;
import com.sap.jvm.profiling.io.response.EnableIOTraceResponse;
import com.sap.jvm.profiling.jit.event.JitEvent;
import com.sap.jvm.profiling.jit.response.DisableJitEventsResponse;
import com.sap.jvm.profiling.jit.response.EnableJitEventsResponse;
import com.sap.jvm.profiling.memory.event.AllocationEvent;
import com.sap.jvm.profiling.memory.event.GcStatistic;
import com.sap.jvm.profiling.memory.response.DisableAllocationMptTraceResponse;
import com.sap.jvm.profiling.memory.response.DisableAllocationTraceResponse;
import com.sap.jvm.profiling.memory.response.DisableGcStatisticResponse;
import com.sap.jvm.profiling.memory.response.EnableAdaptiveAllocationMptTraceResponse;
import com.sap.jvm.profiling.memory.response.EnableAdaptiveAllocationTraceResponse;
import com.sap.jvm.profiling.memory.response.EnableAllocationMptTraceResponse;
import com.sap.jvm.profiling.memory.response.EnableAllocationTraceResponse;
import com.sap.jvm.profiling.memory.response.EnableGcStatisticResponse;
import com.sap.jvm.profiling.method.event.MethodParameterApplyErrorEvent;
import com.sap.jvm.profiling.method.event.MethodParameterEntryEvent;
import com.sap.jvm.profiling.method.event.MethodParameterExitEvent;
import com.sap.jvm.profiling.method.event.MethodParameterMethodToTraceEvent;
import com.sap.jvm.profiling.method.event.MethodParameterNearMissEvent;
import com.sap.jvm.profiling.method.event.TimeBasedSamplingEvent;
import com.sap.jvm.profiling.method.event.TimeBasedSamplingInitialCpuTimesEvent;
import com.sap.jvm.profiling.method.response.DisableMethodParameterTraceResponse;
import com.sap.jvm.profiling.method.response.DisableTimeBasedSamplingMptResponse;
import com.sap.jvm.profiling.method.response.DisableTimeBasedSamplingResponse;
import com.sap.jvm.profiling.method.response.EnableMethodParameterTraceResponse;
import com.sap.jvm.profiling.method.response.EnableTimeBasedSamplingMptResponse;
import com.sap.jvm.profiling.method.response.EnableTimeBasedSamplingResponse;
import com.sap.jvm.profiling.monitoring.event.MonitoringBoardDiffEvent;
import com.sap.jvm.profiling.monitoring.event.MonitoringBoardEvent;
import com.sap.jvm.profiling.monitoring.event.MonitoringEventHandler;
import com.sap.jvm.profiling.monitoring.response.DisableMonitoringBoardTraceResponse;
import com.sap.jvm.profiling.monitoring.response.EnableMonitoringBoardTraceResponse;
import com.sap.jvm.profiling.net.event.SocketBindEvent;
import com.sap.jvm.profiling.net.event.SocketCloseEvent;
import com.sap.jvm.profiling.net.event.SocketConnectEvent;
import com.sap.jvm.profiling.net.event.SocketOpenEvent;
import com.sap.jvm.profiling.net.event.SocketTransferEvent;
import com.sap.jvm.profiling.net.response.DisableNetworkTraceResponse;
import com.sap.jvm.profiling.net.response.EnableNetworkTraceResponse;
import com.sap.jvm.profiling.resource.ProgressReporter;
import com.sap.jvm.profiling.sync.event.MonitorNotifyAllEvent;
import com.sap.jvm.profiling.sync.event.MonitorNotifyEvent;
import com.sap.jvm.profiling.sync.event.MonitorSlowEnterEvent;
import com.sap.jvm.profiling.sync.event.MonitorWaitEnterEvent;
import com.sap.jvm.profiling.sync.event.MonitorWaitExitEvent;
import com.sap.jvm.profiling.sync.event.SyncEnterEvent;
import com.sap.jvm.profiling.sync.event.SyncEnteredEvent;
import com.sap.jvm.profiling.sync.event.SyncExitEvent;
import com.sap.jvm.profiling.sync.response.DisableMonitorSlowEnterTraceResponse;
import com.sap.jvm.profiling.sync.response.DisableSynchronizationTraceResponse;
import com.sap.jvm.profiling.sync.response.EnableMonitorSlowEnterTraceResponse;
import com.sap.jvm.profiling.sync.response.EnableSynchronizationTraceResponse;
import com.sap.jvm.profiling.thread.event.ThreadDumpsEvent;
import com.sap.jvm.profiling.thread.event.ThreadDumpsLastEvent;
import com.sap.jvm.profiling.thread.response.DisableThreadDumpsResponse;
import com.sap.jvm.profiling.thread.response.EnableThreadDumpsResponse;

import java.io.BufferedWriter;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.util.IdentityHashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Holds only static members; the entry point is main.
 */
public class PacketDumper {
  /**
   * Snapshot controller, kept in a field so the shutdown hook in main can close it; the hook
   * treats null as nothing to clean up.
   */
  private static FileController controller;
  /**
   * Per-process working directory for the snapshot controller, also removed by the shutdown hook.
   */
  private static File tmpDir;
  /**
   * Copy of the most recent monitoring board stored by the handler registered in dumpPackets;
   * stays null unless -m is given.
   */
  private static byte[] lastBoard;
  /**
   * The board stored before lastBoard, used by print as the base for a diff event; null until at
   * least two board or diff events have been handled.
   */
  private static byte[] secondLastBoard;
  /**
   * Set by dumpPackets from -t before any packet is printed, and read by print for thread dump
   * events.
   */
  private static boolean printFullThreadDumpContent;
  
  /**
   * Steps run in this order: parse the options, answer --show-groups or a missing file name,
   * resolve the groups, reject extra arguments, derive the stack limit and content filter, dump
   * the packets, then optionally write a snapshot.
   */
  public static void main(String[] args) throws Exception {
    CommandLineParser.Option packetGroupOption = new CommandLineParser.OptionalEqualsOption("g", "groups");
    CommandLineParser.Option showPacketGroupsOption = new CommandLineParser.OptionalSwitch(null, "show-groups");    
    CommandLineParser.Option stackTraceOption = new CommandLineParser.OptionalEqualsOption("s", "stack");
    CommandLineParser.Option systemInfoOption = new CommandLineParser.OptionalSwitch("i", "system-info");
    CommandLineParser.Option jrubyOption = new CommandLineParser.OptionalSwitch("r","jruby");
    CommandLineParser.Option hostnameInfoOption = new CommandLineParser.OptionalSwitch("h", "host-names");
    CommandLineParser.Option serviceNameInfoOption = new CommandLineParser.OptionalSwitch("v", "service-names");
    CommandLineParser.Option writeSnapshotOption = new CommandLineParser.OptionalEqualsOption("w", "write-snapshot");
    CommandLineParser.Option writePacketNrOption = new CommandLineParser.OptionalSwitch("n", "write-packet-nr");
    CommandLineParser.Option filterPacketbyContent = new CommandLineParser.OptionalEqualsOption("c", "filter-by-packet-content");
    CommandLineParser.Option methodsLikePrintCompilation = new CommandLineParser.OptionalSwitch(null,  "use-print-compilation-format");
    CommandLineParser.Option fullMonitoringBoardInfo = new CommandLineParser.OptionalSwitch("m","monitoring-board");
    CommandLineParser.Option fullThreadDumps = new CommandLineParser.OptionalSwitch("t", "thread-dumps");
    CommandLineParser.Option[] options = { packetGroupOption,
                                           showPacketGroupsOption,
                                           stackTraceOption,
                                           systemInfoOption,
                                           hostnameInfoOption,
                                           serviceNameInfoOption,
                                           writeSnapshotOption,
                                           jrubyOption,
                                           writePacketNrOption,
                                           filterPacketbyContent,
                                           methodsLikePrintCompilation,
                                           fullMonitoringBoardInfo,
                                           fullThreadDumps
    };
    // Appends the reader's own options so one parser handles both sets; the reader receives the
    // same parser below to read them.
    options = GenericPacketReader.addOptions(options);
    CommandLineParser parser = new CommandLineParser(args, options, false);
    // Everything that is not an option; exactly one entry, the profiling file, is expected.
    String unparsedStrings[] = parser.getRemainingArguments();
    // Checked before the argument count, so --show-groups lists the groups and exits with status 0
    // even when no file is given.
    if (parser.isOptionSet(showPacketGroupsOption)) {
      printSupportedPacketGroups();
    }
    // Without a file name the usage text is printed and the process ends with status 1.
    if (unparsedStrings.length == 0) {
      System.out.println("Dumps all event packets in the given profiling file.");
      System.out.println();
      System.out.println("Syntax: dumppackets [<options> ...] <prf-file>");
      System.out.println();
      System.out.println("The following options are supported: ");
      System.out.println("-g, --groups=<packet group>[,<packet group>]... :");
      System.out.print   ("            If given we only dump packets which match one");
      System.out.println(" of the packet groups. Multiple groups can be specified, ");
      System.out.println("            separated by commas.");
      System.out.println("--show-groups:");
      System.out.println("            Prints a list of all supported groups and exits");
      System.out.println("-s, --stack=<full|none|nr of frames>:");
      System.out.print   ("            If 'full' is given, we print full stack traces for ");
      System.out.println("packets containing stacks. If 'none' is given, we print only");
      System.out.print   ("            the stack trace id. If a number is given, we print ");
      System.out.println("at most that number of frames.");
      System.out.println("-i, --system-info:");
      System.out.println("            Dumps the system info packet, too.");
      System.out.println("-m, --monitoring-board:");
      System.out.println("            Dumps monitoring board events with full content");
      System.out.println("-t, --thread-dumps:");
      System.out.println("            Dumps thread dumps with full content");
      System.out.println("-r, --jruby:");
      System.out.println("            Include JRuby information");
      System.out.println("-h, --host-names:");
      System.out.println("            Dumps the IP address to host name registry, too.");
      System.out.println("-v, --service-names:");
      System.out.print   ("            Dumps the network service names and their ports/");
      System.out.println("protocols, too.");
      System.out.println("-w, --write-snapshot=<filename>:");
      System.out.println("            Writes the file as a snapshot file.");
      System.out.println("-n, --write-packet-nr:");
      System.out.println("            Writes the packet number in front of every packet.");
      System.out.println("-c, --filter-by-packet-content:");
      System.out.println("            Only displays packets which content contain the given regexp.");
      System.out.println("--use-print-compilation-format:");
      System.out.println("            Displays methods in the same format as -XX:+PrintCompilation");
      GenericPacketReader.printReaderOptionHelp();
      System.exit(1);
    }
    // Stays null when -g is absent, which isMatch reads as accept every packet.
    PacketGroup[] packetGroups = null;
    if (parser.isOptionSet(packetGroupOption)) {
      // split drops trailing empty strings, so a value such as "," yields an empty array and
      // reaches the check below.
      String[] selected = parser.getValue(packetGroupOption).split(",");
      packetGroups = new PacketGroup[selected.length];
      if (selected.length == 0) {
        System.out.println("You must specify at least one group");
        System.exit(1);
      }
      int index = 0;
      // Each known group is compared with every requested name, and a matched name is set to null
      // so the report below lists only the unknown ones. The array fills in getPacketGroups order,
      // not the order given: -g jit,gc stores gc, then jit. A repeated name such as gc,gc matches
      // twice and fills both slots with the same group.
      for (PacketGroup group : getPacketGroups()) {
        for (int i = 0; i < selected.length; i++) {
          if (group.getFlag().equals(selected[i])) {
            packetGroups[index] = group;
            index++;
            selected[i] = null;
          }
        }
      }
      // Fewer matches than names means at least one unknown name; printSupportedPacketGroups
      // exits, so the partly filled array is never used.
      if (index != packetGroups.length) {
        System.out.println("The following packet groups are not known:");
        for (String group : selected) {
          if (group != null) {
            System.out.println(group);
          }
        }
        printSupportedPacketGroups();
      }
    }
    // Extra arguments are rejected only after group parsing, so an unknown group is reported
    // first.
    if (unparsedStrings.length > 1) {
      System.err.println("Too many arguments");
      System.exit(1);
    }
    // Stays 0 when -s is absent or is none; any text other than full, none or a number makes
    // parseInt throw NumberFormatException.
    int maxFrames = 0;
    if (parser.isOptionSet(stackTraceOption)) {
      String value = parser.getValue(stackTraceOption);
      if ("full".equals(value)) {
        // The largest int value minus one stands for no limit.
        maxFrames = Integer.MAX_VALUE - 1;
      } else if ("none".equals(value)) {
        // no frames
      } else {
        maxFrames = Integer.parseInt(value); 
      }
    }
    boolean dumpSystemInfo = parser.isOptionSet(systemInfoOption);
    boolean dumpHostnames = parser.isOptionSet(hostnameInfoOption);
    boolean dumpServiceNames = parser.isOptionSet(serviceNameInfoOption);
    boolean supportJRuby = parser.isOptionSet(jrubyOption);
    boolean writePacketNr = parser.isOptionSet(writePacketNrOption);
    Matcher contentMatcher = null;
    if(parser.isOptionSet(filterPacketbyContent)) {
      // One matcher is built over an empty input and reset with each packet's text, so the pattern
      // is compiled only once.
      contentMatcher = Pattern.compile(parser.getValue(filterPacketbyContent)).matcher("");
    }
    // The reader takes the parser too, so the options appended by addOptions take effect there.
    GenericPacketReader reader = new GenericPacketReader(unparsedStrings[0], parser);
    try {
      // All packets are printed before any snapshot is written; both use the same file name, the
      // snapshot through a separate controller.
      dumpPackets(reader, packetGroups, maxFrames, dumpSystemInfo, supportJRuby, dumpHostnames, dumpServiceNames, writePacketNr, contentMatcher, parser.isOptionSet(methodsLikePrintCompilation), parser.isOptionSet(fullMonitoringBoardInfo), parser.isOptionSet(fullThreadDumps));
      String snapshotFileName = parser.getValue(writeSnapshotOption);
      if (snapshotFileName != null) {
        System.out.println("Writing snapshot file " + snapshotFileName);
        // The directory name includes this process's id, so concurrent runs use separate
        // directories; any leftover directory of the same name is deleted first.
        tmpDir = new File(System.getProperty("java.io.tmpdir", "."));
        tmpDir = new File(tmpDir, "sapjvm_tmp_profiling-" + VmInfo.getStateInfo().getPid());
        GenericPacketReader.delete(tmpDir);
        // Registered before the directory and controller are created; whenever the process exits
        // after this point, a non-null controller is closed and the directory removed.
        Runtime.getRuntime().addShutdownHook(new Thread(new Runnable() {
          @Override
          public void run() {
            try {
              if (controller != null) {
                controller.close(true);
                controller = null;
                GenericPacketReader.delete(tmpDir);
              }
            } catch (IOException e) {
              e.printStackTrace();
            }            
          }          
        }));
        tmpDir.mkdir();
        // Assigned to the static field so the shutdown hook can see it.
        controller = ControllerFactory.create(unparsedStrings[0], tmpDir.toString(), tmpDir);
        ProgressReporter reporter = new ProgressReporter();
        // The file must be processed before the model can be written; one reporter shows progress
        // for both steps and is finished afterwards.
        controller.process(reporter);
        controller.getModelController().write(snapshotFileName, reporter);
        reporter.finish();
        controller.close(true);
      }
    } finally {
      // Runs even when dumping or writing the snapshot throws.
      reader.close();
    }
  }

  /**
   * Lists the flag and description of each group in getPacketGroups order, then exits with status
   * 0, so a caller never continues past it.
   */
  private static void printSupportedPacketGroups() {
    System.out.println("The following groups are available: ");
    for (PacketGroup group : getPacketGroups()) {
      System.out.println(group.getFlag() + ": " + group.getDescription());
    }
    System.exit(0);
  }

  /**
   * Sends the three packet kinds that need extra state to their own print variants; every other
   * packet prints itself. Without -m both board fields stay null, so board events print with false
   * and diff events print without a base board.
   */
  private static void print(ProfilingPacket packet, ToolsProfilingPrintStream stream) {
    if (packet instanceof MonitoringBoardEvent) {
      MonitoringBoardEvent event = (MonitoringBoardEvent) packet;
      // The flag tells whether the handler has stored any board so far.
      event.print(stream, lastBoard != null);      
    } else if (packet instanceof MonitoringBoardDiffEvent) {
      MonitoringBoardDiffEvent event = (MonitoringBoardDiffEvent) packet;
      // The handler shifts lastBoard into secondLastBoard on every board or diff event, so
      // secondLastBoard is the state one event behind lastBoard; it is passed as the base the diff
      // is shown against.
      if (secondLastBoard != null) {
        event.print(stream, secondLastBoard);
      } else {
        event.print(stream);
      }
    } else if (packet instanceof ThreadDumpsEvent) {
      ThreadDumpsEvent event = (ThreadDumpsEvent) packet;
      event.print(stream, printFullThreadDumpContent);
    } else {
      packet.print(stream);
    }
  }

  /**
   * Prints the optional system info, then reads packets until nextPacket returns null, printing
   * those that pass the group and content filters, and ends with the optional host and service
   * name tables. The handler is registered before the first nextPacket call so no board event is
   * missed.
   */
  private static void dumpPackets(GenericPacketReader reader, PacketGroup[] groups, int maxFrames, boolean dumpSystemInfo, boolean supportJRuby, boolean dumpHostnameInfo, boolean dumpServiceNameInfo, boolean writePacketNr, Matcher contentMatcher, boolean methodsInPrintCompilationFormat, boolean monitoringBoardInfo, boolean fullThreadDumps) throws IOException {
    ProfilingPacket packet;
    ProfilingSession session = reader.getSession();
    if( monitoringBoardInfo ) {
      reader.getReader().registerMonitoringEventHandler(new MonitoringEventHandler() {
        @Override
        public void handle(MonitoringBoardDiffEvent event, byte[] board) {
          secondLastBoard = lastBoard;
          // clone keeps a private copy, so the stored state does not change if the array passed in
          // is later reused or altered.
          lastBoard = board.clone();
        }
        @Override
        public void handle(DisableMonitoringBoardTraceResponse response) {
        }
        @Override
        public void handle(MonitoringBoardEvent event) {
          secondLastBoard = lastBoard;
          lastBoard = event.getContent().clone();
        }
        @Override
        public void handle(EnableMonitoringBoardTraceResponse response) {
        }        
      }); 
    }
    // Set before the loop because print reads it for each thread dump event.
    printFullThreadDumpContent = fullThreadDumps;
    // Per-class cache for isMatch; identity keys are enough because each loaded class has a single
    // Class object.
    IdentityHashMap<Class<?>, Boolean> matchCache = new IdentityHashMap<Class<?>, Boolean>();
    if (dumpSystemInfo) {
      SystemInfo info = session.getSystemInfo();
      if (info != null) {
        // System info goes straight to System.out before the packet stream exists, so it comes
        // before all packets.
        info.print(System.out);
      }
    }
    ToolsProfilingPrintStream stream = new ToolsProfilingPrintStream(System.out, 4, maxFrames, session, supportJRuby);
    if (methodsInPrintCompilationFormat) {
      stream.usePrintCompilationFormatForMethods();
    }
    while ((packet = reader.nextPacket()) != null) {
      if (isMatch(packet, groups, matchCache)) {
        if(contentMatcher != null){
          // For the content filter the packet is first rendered into a byte buffer by swapping the
          // stream's writer, so the pattern sees exactly the text that would be printed.
          BufferedWriter oldWriter = stream.getWriter();
          ByteArrayOutputStream bos = new ByteArrayOutputStream();
          BufferedWriter tmpWriter = new BufferedWriter(new OutputStreamWriter(bos));
          stream.setWriter(tmpWriter);
          print(packet, stream);
          // The original writer is restored before the match test, so a skipped packet leaves the
          // stream pointing at its real output.
          stream.setWriter(oldWriter);
          // Closing the temporary writer flushes its buffer into bos; without it part of the text
          // could be missing from the match input. bos.toString decodes with the platform default
          // charset, the same one the OutputStreamWriter encoded with.
          tmpWriter.close();
          contentMatcher.reset(bos.toString());
          // find accepts a match anywhere in the text; with the pattern Socket, any packet whose
          // printout contains that word passes. A passing packet is printed a second time, to the
          // real writer, below.
          if(!contentMatcher.find()){
            continue;
          }
        }
        if (writePacketNr) {
          // The indent is reset so the number line starts at the left margin wherever the previous
          // packet left off.
          stream.resetIndent();
          stream.println("Packet Nr. " + reader.getPacketNr());
        }
        print(packet, stream);
      }
    }
    // Ends packet output before the name tables are printed directly to System.out.
    stream.close();
    if (dumpHostnameInfo) {
      session.getHostNameManager().print(System.out);
    }
    if (dumpServiceNameInfo) {
      session.getNetworkServiceNameManager().print(System.out);
    }
  }

  /**
   * Returns true for every packet when no groups were selected. Otherwise the first packet of each
   * class decides for all later packets of that class: groups are tried in order until one
   * accepts, and the result is cached. This holds because every shouldTrace here tests only
   * instanceof. With groups {gc, jit}, a JitEvent fails gc, passes jit, the loop breaks and true
   * is stored for JitEvent.
   */
  private static boolean isMatch(ProfilingPacket packet, PacketGroup[] groups, IdentityHashMap<Class<?>, Boolean> matchCache) {
    Boolean isMatch;
    if (groups == null) {
      return true;
    }
    isMatch = matchCache.get(packet.getClass());
    if (isMatch == null) {
      // groups is never empty here, since main exits on an empty selection, so the loop assigns
      // isMatch before it is cached.
      for (PacketGroup group : groups) {
        isMatch = group.shouldTrace(packet);
        if (isMatch) {
          break;
        }
      }
      matchCache.put(packet.getClass(), isMatch);
    }
    return isMatch;
  }
  
  /**
   * Builds fresh instances on each call; the array order sets the order of the --show-groups list
   * and of a -g selection. Groups may overlap: EnableAllocationMptTraceResponse belongs to
   * mpt-basic, mpt-enabling and alloc, and isMatch stops at the first group that accepts.
   */
  private static PacketGroup[] getPacketGroups() {
    PacketGroup[] groups = new PacketGroup[] {
      new PacketGroup("mpt-basic", "The basic MPT events (entry, exit, enable, disabled and definition)") {
        @Override
        public boolean shouldTrace(Object o) {
          // Entry and exit events plus every type listed in mpt-enabling.
          if (o instanceof MethodParameterEntryEvent || 
              o instanceof MethodParameterExitEvent || 
              o instanceof EnableMethodParameterTraceResponse ||
              o instanceof EnableAllocationMptTraceResponse ||
              o instanceof EnableTimeBasedSamplingMptResponse ||
              o instanceof DisableMethodParameterTraceResponse ||
              o instanceof DisableAllocationMptTraceResponse ||
              o instanceof DisableTimeBasedSamplingMptResponse ||
              o instanceof MethodParameterDefinitionEventImpl) {
            return true;
          }
          return false;
        }
      },
      new PacketGroup("mpt-enabling", "The MPT enabling and disabling commands") {
        @Override
        public boolean shouldTrace(Object o) {
          // Same types as mpt-basic without the entry and exit events.
          if (o instanceof EnableMethodParameterTraceResponse ||
              o instanceof EnableAllocationMptTraceResponse ||
              o instanceof EnableTimeBasedSamplingMptResponse ||
              o instanceof DisableMethodParameterTraceResponse ||
              o instanceof DisableAllocationMptTraceResponse ||
              o instanceof DisableTimeBasedSamplingMptResponse ||
              o instanceof MethodParameterDefinitionEventImpl) {
            return true;
          } 
          return false;
        }
      },
      new PacketGroup("mpt-errors", "The MPT errors") {
        @Override
        public boolean shouldTrace(Object o) {
          if (o instanceof MethodParameterApplyErrorEvent) {
            return true;
          }
          return false;
        }
      },      new PacketGroup("mpt-misses", "The MPT near misses") {
        @Override
        public boolean shouldTrace(Object o) {
          if (o instanceof MethodParameterNearMissEvent) {
            return true;
          }
          return false;
        }
      },      new PacketGroup("mpt-methods", "The MPT methods to trace") {
        @Override
        public boolean shouldTrace(Object o) {
          if (o instanceof MethodParameterMethodToTraceEvent) {
            return true;
          }
          return false;
        }
      },      new PacketGroup("network", "The network i/o trace related events") {
        @Override
        public boolean shouldTrace(Object o) {
          if (o instanceof EnableNetworkTraceResponse || 
              o instanceof DisableNetworkTraceResponse || 
              o instanceof SocketOpenEvent || 
              o instanceof SocketBindEvent || 
              o instanceof SocketConnectEvent || 
              o instanceof SocketTransferEvent || 
              o instanceof SocketCloseEvent) {
            return true;
          }
          return false;
        }
      },      new PacketGroup("file", "The file i/o trace related events") {
        @Override
        public boolean shouldTrace(Object o) {
          if (o instanceof EnableIOTraceResponse || 
              o instanceof DisableIOTraceResponse || 
              o instanceof FileOpenEvent || 
              o instanceof FileNotFoundEvent || 
              o instanceof FileReadEvent || 
              o instanceof FileWriteEvent || 
              o instanceof FileCloseEvent) {
            return true;
          }          
          return false;
        }
      },      new PacketGroup("sync", "The synchronization trace related events") {
        @Override
        public boolean shouldTrace(Object o) {
          // Includes both the general synchronization responses and the slow monitor enter
          // responses, so either kind of enable or disable matches here.
          if (o instanceof EnableSynchronizationTraceResponse || 
              o instanceof EnableMonitorSlowEnterTraceResponse || 
              o instanceof DisableSynchronizationTraceResponse ||
              o instanceof DisableMonitorSlowEnterTraceResponse ||
              o instanceof SyncEnterEvent || 
              o instanceof SyncEnteredEvent || 
              o instanceof SyncExitEvent || 
              o instanceof MonitorNotifyEvent || 
              o instanceof MonitorNotifyAllEvent || 
              o instanceof MonitorWaitEnterEvent || 
              o instanceof MonitorWaitExitEvent || 
              o instanceof MonitorSlowEnterEvent) {
            return true;
          }
          return false;
            
        }
      },      new PacketGroup("alloc", "The allocation trace related events") {
        @Override
        public boolean shouldTrace(Object o) {
          // The two non-adaptive MPT allocation responses here also match mpt-basic and
          // mpt-enabling.
          if (o instanceof EnableAllocationTraceResponse ||
              o instanceof EnableAllocationMptTraceResponse ||
              o instanceof EnableAdaptiveAllocationTraceResponse ||
              o instanceof EnableAdaptiveAllocationMptTraceResponse ||
              o instanceof DisableAllocationTraceResponse ||
              o instanceof DisableAllocationMptTraceResponse ||
              o instanceof AllocationEvent) {
            return true;
          }
          return false;
        }
      },      new PacketGroup("perf", "The performance hotspot trace related events") {
        @Override
        public boolean shouldTrace(Object o) {
          // The two MPT sampling responses here also match mpt-basic and mpt-enabling.
          if (o instanceof EnableTimeBasedSamplingResponse ||
              o instanceof EnableTimeBasedSamplingMptResponse ||
              o instanceof DisableTimeBasedSamplingResponse ||
              o instanceof DisableTimeBasedSamplingMptResponse ||
              o instanceof TimeBasedSamplingEvent ||
              o instanceof TimeBasedSamplingInitialCpuTimesEvent) {
            return true;
          }
          return false;
        }
      },      new PacketGroup("gc", "The GC trace related events") {
        @Override
        public boolean shouldTrace(Object o) {
          if (o instanceof EnableGcStatisticResponse ||
              o instanceof DisableGcStatisticResponse ||
              o instanceof GcStatistic) {
            return true;
          }
          return false;
        }
      },      new PacketGroup("jit", "The JIT events") {
        @Override
        public boolean shouldTrace(Object o) {
          if (o instanceof EnableJitEventsResponse ||
              o instanceof DisableJitEventsResponse ||
              o instanceof JitEvent) {
            return true;
          }
          return false;
        }
      },      new PacketGroup("threaddump", "The thread dump trace related events") {
        @Override
        public boolean shouldTrace(Object o) {
          // ThreadDumpsEvent packets selected here are printed through print, which applies
          // printFullThreadDumpContent.
          if (o instanceof EnableThreadDumpsResponse ||
              o instanceof DisableThreadDumpsResponse ||
              o instanceof ThreadDumpsLastEvent ||
              o instanceof ThreadDumpsEvent) {
            return true;
          }
          return false;
        }
      }
    };
    return groups;
  }
  
  
  /**
   * Named packet filter: the flag is the name accepted by -g, the description is shown by
   * --show-groups, and each subclass decides membership in shouldTrace.
   */
  private static abstract class PacketGroup {
    private final String flag;
    private final String description;
    
    protected PacketGroup(String flag, String description) {
      this.flag = flag;
      this.description = description;
    }
    public final String getFlag() {
      return flag;
    }
    public final String getDescription() {
      return description;
    }
    
    /**
     * Receives each packet as Object; isMatch caches the answer per packet class, so an
     * implementation must depend only on the packet's class.
     */
    public abstract boolean shouldTrace(Object o);
  }
}
