/*
 * Command-line tool that reads a profiling file packet by packet and prints each packet as text,
 * optionally keeping only packets of chosen groups or packets whose printed text matches a regular
 * expression. main parses the options, builds the group filter, frame limit and content matcher,
 * and hands them to dumpPackets. dumpPackets drives the reader loop and asks isMatch whether a
 * packet's class belongs to any selected group, caching the answer per class. Group membership is
 * defined by anonymous PacketGroup subclasses built in getPacketGroups, each testing the packet
 * with instanceof. After dumping, main can reprocess the same file through a file controller to
 * write a snapshot, using a temporary directory that a shutdown hook cleans up.
 */
package com.sap.jvm.profiling.tools;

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
import com.sap.jvm.util.CommandLineParser;
import com.sap.jvm.util.CommandLineParser.Option;
import com.sap.jvm.util.CommandLineParser.OptionalEqualsOption;
import com.sap.jvm.util.CommandLineParser.OptionalSwitch;

import java.io.BufferedWriter;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.util.IdentityHashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class PacketDumper {
  /**
   * Held statically so the shutdown hook in main can close a controller that is still set when the
   * JVM exits; it stays null unless a snapshot is being written.
   */
  private static FileController controller;
  /**
   * Scratch directory for snapshot writing, shared with the shutdown hook so the hook can delete
   * it at exit.
   */
  private static File tmpDir;

  public static void main(String[] args) throws Exception {
    Option packetGroupOption = new OptionalEqualsOption("g", "groups");
    Option showPacketGroupsOption = new OptionalSwitch (null, "show-groups");
    Option stackTraceOption = new OptionalEqualsOption("s", "stack");
    Option systemInfoOption = new OptionalSwitch("i", "system-info");
    Option jrubyOption = new OptionalSwitch("r", "jruby");
    Option hostnameInfoOption = new OptionalSwitch("h", "host-names");
    Option serviceNameInfoOption = new OptionalSwitch("v", "service-names");
    Option writeSnapshotOption = new OptionalEqualsOption("w", "write-snapshot");
    Option writePacketNrOption = new OptionalSwitch("n", "write-packet-nr");
    Option filterPacketbyContent = new OptionalEqualsOption("c", "filter-by-packet-content");
    
    Option[] options = new Option[] {packetGroupOption, showPacketGroupsOption,
                                     stackTraceOption, systemInfoOption, hostnameInfoOption,
                                     serviceNameInfoOption, writeSnapshotOption, jrubyOption,
                                     writePacketNrOption, filterPacketbyContent };
    // Appends the reader's own options so one parser handles both sets; the reader later gets that
    // same parser.
    options = GenericPacketReader.addOptions(options);
    
    CommandLineParser parser = new CommandLineParser(args, options, false);
    String[] unparsedStrings = parser.getRemainingArguments();

    // Checked before the missing-file test: printSupportedPacketGroups ends with System.exit(0),
    // so --show-groups lists the groups and stops even when a file is given.
    if (parser.isOptionSet(showPacketGroupsOption)) {
      printSupportedPacketGroups();
    }
    // With no profiling file there is nothing to dump, so the usage text is printed and the
    // process exits with status 1.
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
      GenericPacketReader.printReaderOptionHelp();

      System.exit(1);
    }

    PacketGroup[] packetGroups = null;

    if (parser.isOptionSet(packetGroupOption)) {
      // A value made only of commas splits into an empty array, which the check below rejects; an
      // empty value splits into one empty name, which then fails as an unknown group.
      String[] selected = parser.getValue(packetGroupOption).split(",");
      packetGroups = new PacketGroup[selected.length];

      if (selected.length == 0) {
        System.out.println("You must specify at least one group");
        System.exit(1);
      }

      // Each known group is compared with every requested name; a hit stores the group in the next
      // slot and nulls the name, so the names left non-null are exactly the unknown ones. Slot
      // order follows getPacketGroups, not the -g list. Repeating a name, as in file,file, stores
      // the same group twice and still fills the array.
      int index = 0;
      for (PacketGroup group : getPacketGroups()) {
        for (int i = 0; i < selected.length; i++) {
          if (group.getFlag().equals(selected[i])) {
            packetGroups[index] = group;
            index++;
            selected[i] = null;
          }
        }
      }

      // Fewer hits than names means some names were unknown; they are printed and
      // printSupportedPacketGroups exits, so packetGroups never reaches dumpPackets with empty
      // slots.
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

    // Only one profiling file is accepted; extra positional arguments end the run with status 1.
    if (unparsedStrings.length > 1) {
      System.err.println("Too many arguments");
      System.exit(1);
    }

    // Zero frames is both the default and the result of none, so stack traces show only their id
    // unless the option asks for more. full is stored as Integer.MAX_VALUE - 1, and any other
    // value must parse as an int or parseInt throws NumberFormatException; for example -s 5 gives
    // maxFrames 5.
    int maxFrames = 0;
    if (parser.isOptionSet(stackTraceOption)) {
      String value = parser.getValue(stackTraceOption);
      if ("full".equals(value)) {
        maxFrames = Integer.MAX_VALUE - 1;
      } else if (!"none".equals(value)) {
        maxFrames = Integer.parseInt(value);
      }
    }
    boolean dumpSystemInfo = parser.isOptionSet(systemInfoOption);
    boolean dumpHostnames = parser.isOptionSet(hostnameInfoOption);
    boolean dumpServiceNames = parser.isOptionSet(serviceNameInfoOption);
    boolean supportJRuby = parser.isOptionSet(jrubyOption);
    boolean writePacketNr = parser.isOptionSet(writePacketNrOption);
    
    Matcher contentMatcher = null;
    // The pattern is compiled once and bound to an empty input; dumpPackets resets this same
    // matcher onto each packet's printed text.
    if (parser.isOptionSet(filterPacketbyContent)) {
      contentMatcher = Pattern.compile(parser.getValue(filterPacketbyContent)).matcher("");
    }

    // The first remaining argument is the profiling file; the reader also receives the parser,
    // which carries the reader options added above.
    GenericPacketReader reader = new GenericPacketReader(unparsedStrings[0], parser);

    try {
      dumpPackets(reader, packetGroups, maxFrames, dumpSystemInfo, supportJRuby, 
                  dumpHostnames, dumpServiceNames, writePacketNr, contentMatcher);

      // Snapshot writing starts only after the whole dump has printed, and it reads the profiling
      // file again through a controller instead of reusing the reader.
      String snapshotFileName = parser.getValue(writeSnapshotOption);
      
      if (snapshotFileName != null) {
        System.out.println("Writing snapshot file " + snapshotFileName);
        // The directory goes under java.io.tmpdir, or the current directory if that property is
        // unset, and its name includes this process id. Any leftover copy is deleted before it is
        // recreated.
        tmpDir = new File(System.getProperty("java.io.tmpdir", "."));
        tmpDir = new File(tmpDir, "sapjvm_tmp_profiling-" + VmInfo.getStateInfo().getPid());
        GenericPacketReader.delete(tmpDir);
        // The hook closes a controller that is still set at shutdown and then removes the
        // temporary directory. Apart from the delete above, this is the only place the directory
        // is removed. The hook is registered before the controller exists and does nothing while
        // controller is null.
        Runtime.getRuntime().addShutdownHook(new Thread(new Runnable() {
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

        // The controller receives the profiling file and the path of the directory created just
        // above.
        controller = ControllerFactory.create(unparsedStrings[0], tmpDir.toString());
  
        ProgressReporter reporter = new ProgressReporter();
        // The file is fully processed before the model is written, and the same reporter is passed
        // to both steps before finish is called.
        controller.process(reporter);
    
        controller.getModelController().write(snapshotFileName, reporter);
        reporter.finish();
        controller.close(true);
      }
    } finally {
      // The reader is closed whether dumping or snapshot writing completes or throws.
      reader.close();
    }
  }

  /**
   * Lists each group's flag and description in the order getPacketGroups returns them, then
   * terminates the process with status 0, so a call to it never returns.
   */
  private static void printSupportedPacketGroups() {
    System.out.println("The following groups are available: ");
    for (PacketGroup group : getPacketGroups()) {
      System.out.println(group.getFlag() + ": " + group.getDescription());
    }
    System.exit(0);
  }

  /**
   * Prints optional system info, then every packet that passes the group and content filters, then
   * the optional host-name and service-name registries. Packets go through a
   * ToolsProfilingPrintStream that receives the frame limit and JRuby setting. The system info and
   * the registries are written straight to System.out instead.
   */
  private static void dumpPackets(GenericPacketReader reader, PacketGroup[] groups, int maxFrames,
                                  boolean dumpSystemInfo, boolean supportJRuby, 
                                  boolean dumpHostnameInfo, boolean dumpServiceNameInfo,
                                  boolean writePacketNr, Matcher contentMatcher) throws 
                                  IOException {
    ProfilingSession session = reader.getSession();

    // Keyed by packet class with identity comparison, which fits because each Class object is
    // unique; isMatch fills it so each class is tested against the groups only once.
    IdentityHashMap<Class<?>, Boolean> matchCache = new IdentityHashMap<Class<?>, Boolean>();

    if (dumpSystemInfo) {
      SystemInfo info = session.getSystemInfo();
      if (info != null) {
        info.print(System.out);
      }
    }

    ToolsProfilingPrintStream stream = new ToolsProfilingPrintStream(System.out, 4, maxFrames, session, supportJRuby);

    ProfilingPacket packet;
    // The reader returns null once the file has no more packets.
    while ((packet = reader.nextPacket()) != null) {
      // The cached group test runs before the content filter, which has to render the packet
      // first.
      if (!isMatch(packet, groups, matchCache)) {
        continue;
      }

      // To filter by content, the packet is printed into an in-memory buffer by swapping the
      // stream's writer, and the real writer is restored before matching. A matching packet is
      // therefore printed a second time, to the real output, below.
      if (contentMatcher != null) {
        BufferedWriter oldWriter = stream.getWriter();

        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        BufferedWriter tmpWriter = new BufferedWriter(new OutputStreamWriter(bos));
        stream.setWriter(tmpWriter);
        packet.print(stream);
        stream.setWriter(oldWriter);
        // Closing the buffered writer flushes its pending characters into bos; reading bos before
        // this could miss part or all of the text. The writer and toString both use the platform
        // default charset.
        tmpWriter.close();
        contentMatcher.reset(bos.toString());
        // find looks for the pattern anywhere in the text, so -c Socket keeps any packet whose
        // printed form contains Socket somewhere.
        if (!contentMatcher.find()) {
          continue;
        }
      }
      
      if (writePacketNr) {
        // Resetting the indent puts the number line at the start of the line. The number comes
        // from the reader and is not counted here.
        stream.resetIndent();
        stream.println("Packet Nr. " + reader.getPacketNr());
      }
      packet.print(stream);
    }
    // The packet stream is closed before the registries are printed directly to System.out.
    stream.close();


    if (dumpHostnameInfo) {
      session.getHostNameManager().print(System.out);
    }

    if (dumpServiceNameInfo) {
      session.getNetworkServiceNameManager().print(System.out);
    }
  }

  /**
   * Returns true for every packet when no groups were selected. Otherwise the answer for the
   * packet's class is looked up in the cache, or computed as whether any selected group accepts
   * the packet and then stored. The cache holds only because every group decides by instanceof
   * alone, so all packets of one class get the same answer. groups must not be empty when
   * non-null, or isMatch stays null and unboxing it throws.
   */
  private static boolean isMatch(ProfilingPacket packet, PacketGroup[] groups,
                                 IdentityHashMap<Class<?>, Boolean> matchCache) {
    if (groups == null) {
      return true;
    }
    
    Boolean isMatch = matchCache.get(packet.getClass());
    if (isMatch == null) {
      // Search for a matching group which is enabled.
      for (PacketGroup group : groups) {
        // Groups are tried in stored order, and the first one that accepts ends the search; if
        // none accepts, the last false remains.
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
   * Builds a fresh array on each call, and its order sets the listing order for --show-groups.
   * Groups overlap, so one packet can belong to several; for example,
   * EnableAllocationMptTraceResponse is in mpt-basic, mpt-enabling and alloc.
   */
  private static PacketGroup[] getPacketGroups() {
    return new PacketGroup[] {
      new PacketGroup("mpt-basic", "The basic MPT events (entry, exit, enable, disabled and definition)") {
        // Accepts everything mpt-enabling accepts plus the MPT entry and exit events.
        public boolean shouldTrace(Object o) {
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
        public boolean shouldTrace(Object o) {
          // Accepts the same enable and disable responses and definition events as mpt-basic, but
          // not the entry and exit events.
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
        public boolean shouldTrace(Object o) {
          // Matches only the MPT apply-error event type.
          if (o instanceof MethodParameterApplyErrorEvent) {
            return true;
          }

          return false;
        }
      },
      new PacketGroup("mpt-misses", "The MPT near misses") {
        public boolean shouldTrace(Object o) {
          // Matches only the MPT near-miss event type.
          if (o instanceof MethodParameterNearMissEvent) {
            return true;
          }

          return false;
        }
      },
      new PacketGroup("mpt-methods", "The MPT methods to trace") {
        public boolean shouldTrace(Object o) {
          // Matches only the MPT method-to-trace event type.
          if (o instanceof MethodParameterMethodToTraceEvent) {
            return true;
          }

          return false;
        }
      },
      new PacketGroup("network", "The network i/o trace related events") {
        public boolean shouldTrace(Object o) {
          // Network trace enable and disable responses plus the socket events from open through
          // close.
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
      },
      new PacketGroup("file", "The file i/o trace related events") {
        public boolean shouldTrace(Object o) {
          // File trace enable and disable responses plus the file events from open, or not found,
          // through close.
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
      },
      new PacketGroup("sync", "The synchronization trace related events") {
        public boolean shouldTrace(Object o) {
          // Covers both the synchronization trace and the monitor slow-enter trace: their enable
          // and disable responses and all the monitor events.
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
      },
      new PacketGroup("alloc", "The allocation trace related events") {
        public boolean shouldTrace(Object o) {
          // The MPT allocation responses also belong to mpt-basic, so selecting either group shows
          // them.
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
      },
      new PacketGroup("perf", "The performance hotspot trace related events") {
        public boolean shouldTrace(Object o) {
          // The MPT sampling responses also belong to mpt-basic, so selecting either group shows
          // them.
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
      }, 
      new PacketGroup("gc", "The GC trace related events") {
        public boolean shouldTrace(Object o) {
          // GC statistic enable and disable responses plus the statistic packets themselves.
          if (o instanceof EnableGcStatisticResponse ||
              o instanceof DisableGcStatisticResponse ||
              o instanceof GcStatistic) {
            return true;
          }

          return false;
        }
      }
    };
  }

  /**
   * Named filter selectable with -g. The flag is matched exactly and case-sensitively against the
   * names given to -g, the description is shown by --show-groups, and shouldTrace decides
   * membership for a packet.
   */
  private static abstract class PacketGroup {
    private final String flag;
    private final String description;

    protected PacketGroup(String flag, String description) {
      this.flag = flag;
      this.description = description;
    }
    
    public final String getFlag() {
      return this.flag;
    }

    public final String getDescription() {
      return this.description;
    }

    /**
     * Receives each packet as an Object; every implementation here tests only the packet's type,
     * which the per-class cache in isMatch relies on.
     */
    public abstract boolean shouldTrace(Object o);
  }
}
