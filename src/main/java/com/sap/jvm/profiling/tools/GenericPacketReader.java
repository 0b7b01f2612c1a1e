/*
 * Opens a profiling file for sequential reading and filters its packets through PacketMatcher
 * objects, each of which must accept a packet before nextPacket returns it. The constructor first
 * tries to open the file directly as a session. If that throws, it extracts the file through a
 * FileController into a per-process temporary directory and reads events from there. It then
 * counts all packets once so matchers can see the total, and rewinds to the start. Positions
 * passed to matchers are one-based and restart on each reset, and close removes the temporary
 * directory when one was made.
 */
package com.sap.jvm.profiling.tools;

import com.sap.jvm.internal.util.CommandLineParser;
import com.sap.jvm.monitor.vm.VmInfo;
import com.sap.jvm.profiling.ProfilingFactory;
import com.sap.jvm.profiling.ProfilingSession;
import com.sap.jvm.profiling.controller.ControllerFactory;
import com.sap.jvm.profiling.controller.FileController;
import com.sap.jvm.profiling.core.ProfilingPacket;
import com.sap.jvm.profiling.core.ProfilingReader;
import com.sap.jvm.profiling.resource.ProgressReporter;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;

public final class GenericPacketReader {
  private ProfilingReader reader;
  private final String file;
  private volatile File tmpDir;
  
  private ProfilingSession session;
  private FileController controller;
  private long nrOfPackets;
  private PacketMatcher[] matchers;
  
  private long packetNr;
  
  public GenericPacketReader(String file) throws IOException {
    this(file, null);
  }
  
  public GenericPacketReader(String file, CommandLineParser parser, PacketMatcher... masks) throws IOException {
    this.file = file;
    // The one-argument constructor passes a null parser and no masks, so the array is empty and
    // every packet matches until addPacketMatcher is called.
    matchers = masks;
    if (parser != null) {
      parseOptions(parser);
    }
    
    try {
      session = ProfilingFactory.createSession(file);
      reader = session.getReader();
    } catch (Exception e) {
      // The fallback directory is named after the current process id under the system temp
      // directory, and any leftover directory of that name is removed before extraction.
      tmpDir = new File(System.getProperty("java.io.tmpdir", "."));
      tmpDir = new File(tmpDir, "sapjvm_tmp_profiling-" + VmInfo.getStateInfo().getPid());
      delete(tmpDir);
      // The hook calls close so the extracted data is removed even if the caller never closes the
      // reader; close clears controller, so a second call does nothing.
      Runtime.getRuntime().addShutdownHook(new Thread(new Runnable() {
        public void run() {
          try {
            close();
          } catch(IOException ex) {
            ex.printStackTrace();
          }
        }
      }));
      tmpDir.mkdir();
      controller = ControllerFactory.create(file, tmpDir.toString(),tmpDir);
      ProgressReporter reporter = new ProgressReporter();
      controller.process(reporter);
      reporter.finish();
      session = controller.getProfilingSession();
      reader = session.getResourceManager().getEventReader();
    }

    // Counts every packet once, unfiltered, so LastNPacketsMatcher can compare positions with the
    // total; reset then rewinds to the first packet.
    while (reader.nextPacket() != null) {
      nrOfPackets++;
    }
    reset();
  }

  public ProfilingSession getSession() {
    return session;
  }
  
  /**
   * Skips packets until one passes all matchers, counting skipped packets too so that positions
   * reflect the file rather than the output; returns null at the end of the data.
   */
  public ProfilingPacket nextPacket() throws IOException {
    ProfilingPacket packet;
    do{
      packet = reader.nextPacket();
      boolean isMatch = true;
      if (packet == null) {
        return null;
      }
      packetNr++;
      for (PacketMatcher mask : matchers) {
        if (!mask.isMatch(packet, packetNr, nrOfPackets)) {
          isMatch = false;
          break;
        }
      }
      if (isMatch) {
        return packet;
      }
    } while(true);
  }
  
  public long getPacketNr() {
    return packetNr;
  }

  public ProfilingReader getReader() {
    return reader;
  }
  
  public ProfilingSession reset() throws IOException {
    if (controller == null) {
      session = ProfilingFactory.createSession(file);
      reader = session.getReader();
    } else {
      // In the extracted case the session is kept and only a fresh event reader is taken from it;
      // otherwise the file is reopened as a new session.
      reader = controller.getProfilingSession().getResourceManager().getEventReader();
    }
    packetNr = 0L;
    return session;
  }

  public void close() throws IOException {
    if (controller != null) {
      controller.close(true);
      controller = null;
      delete(tmpDir);
    }
  }

  /**
   * Deletes depth first, since a directory can only be removed once its children are gone; the
   * result of File.delete is not checked.
   */
  public static void delete(File fileOrDir) throws IOException {
    if(fileOrDir.isDirectory()) {
      for(File child : fileOrDir.listFiles()) {
        delete(child);
      }
    }
    fileOrDir.delete();
  }

  public static void printReaderOptionHelp() {
    System.out.println("-f, --first=<nr of packets>:");
    System.out.println("            Prints only the first <nr of packets> packets.");
    System.out.println("-l, --last=<nr of packets>:");
    System.out.println("            Prints only the last <nr of packets> packets.");
    System.out.println("-r, --range=<start packet nr>-<end packet nr>:");
    System.out.println("            Prints the packets in the range.");    
  }
  
  /**
   * Returns a new array three longer than options, with the first, last and range options appended
   * after the caller's own.
   */
  public static CommandLineParser.Option[] addOptions(CommandLineParser.Option[] options) {
    CommandLineParser.Option[] result = new CommandLineParser.Option[options.length + 3];
    System.arraycopy(options, 0, result, 0, options.length);
    result[options.length] = new CommandLineParser.OptionalEqualsOption("f", "first");
    result[options.length + 1] = new CommandLineParser.OptionalEqualsOption("l", "last");
    result[options.length + 2] = new CommandLineParser.OptionalEqualsOption("r", "range");
    return result;
  }
  
  /**
   * Builds at most one matcher from first, last and range; when several are set they are combined
   * with OR, so -f 10 -l 10 selects both the first ten and the last ten packets.
   */
  private void parseOptions(CommandLineParser parser) {
    ArrayList<PacketMatcher> toAdd = new ArrayList<PacketMatcher>();
    
    if (parser.isOptionSet("first")) {
      toAdd.add(new FirstNPacketsMatcher(Integer.parseInt(parser.getValue("first"))));
    }
    
    if (parser.isOptionSet("last")) {
      toAdd.add(new LastNPacketsMatcher(Integer.parseInt(parser.getValue("last"))));
    }
    
    if (parser.isOptionSet("range")) {
      String range = parser.getValue("range");
      long from, to;
      // A leading dash means from packet 1, a trailing dash means to the end, and otherwise both
      // bounds are given: "-20" gives 1..20, "50-" gives 50..Long.MAX_VALUE and "5-9" gives 5..9.
      if (range.startsWith("-")) {
        from = 1;
        to = Integer.parseInt(range.substring(1));
      } else if (range.endsWith("-")) {
        from = Integer.parseInt(range.substring(0, range.length() - 1));
        to = Long.MAX_VALUE;
      } else {
        String[] parts = range.split("-");
        from = Integer.parseInt(parts[0]);
        to = Integer.parseInt(parts[1]);
      }
      toAdd.add(new FromToPacketMatcher(from, to));
    }
    
    if (toAdd.size() > 1) {
      addPacketMatcher(new OrPacketMatcher(toAdd.toArray(new PacketMatcher[toAdd.size()])));
    } else if (toAdd.size() > 0) {
      addPacketMatcher(toAdd.get(0));
    }
  }
  
  /**
   * Appends by copying into an array one longer; each matcher added this way must also accept a
   * packet in nextPacket, so matchers combine with AND.
   */
  public void addPacketMatcher(PacketMatcher mask) {
    PacketMatcher[] newMatchers = new PacketMatcher[matchers.length + 1];
    System.arraycopy(matchers, 0, newMatchers, 0, matchers.length);
    newMatchers[matchers.length] = mask;
    matchers = newMatchers;
  }
}
