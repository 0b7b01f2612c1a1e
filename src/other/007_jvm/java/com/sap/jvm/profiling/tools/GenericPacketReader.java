package com.sap.jvm.profiling.tools;

import com.sap.jvm.monitor.vm.VmInfo;
import com.sap.jvm.profiling.ProfilingFactory;
import com.sap.jvm.profiling.ProfilingSession;
import com.sap.jvm.profiling.controller.ControllerFactory;
import com.sap.jvm.profiling.controller.FileController;
import com.sap.jvm.profiling.core.ProfilingPacket;
import com.sap.jvm.profiling.core.ProfilingReader;
import com.sap.jvm.profiling.resource.ProgressReporter;
import com.sap.jvm.util.CommandLineParser;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;

/**
 * A general class to read the packets of a profiling session in a file.
 * 
 */
public final class GenericPacketReader
{
  private ProfilingReader reader;
  private final String file;
  private volatile File tmpDir;
  private ProfilingSession session;
  private FileController controller;
  private long nrOfPackets;
  private PacketMatcher[] matchers;
  private long packetNr;
  
  /**
   * Creates a <code>GenericPacketReader</code> for the given <code>file</code>.
   */
  public GenericPacketReader(String file)
    throws IOException
  {
    this(file,null);
  }
  
  /**
   * Creates a <code>GenericPacketReader</code> for the given <code>file</code>.
   */
  public GenericPacketReader(final String file, CommandLineParser parser, 
    PacketMatcher... matchers)
    throws IOException
  {
    this.file = file;
    try
    {
      session = ProfilingFactory.createSession(file);
      reader = session.getReader();
      
      this.matchers = matchers;
      if(parser!=null)
        parseOptions(parser);
      // Counts every packet up front so that matchers receive the total. reset() then rewinds to
      // the start.
      while(reader.nextPacket()!=null)
        nrOfPackets++;
      reset();
      return;
    }
    catch(Exception e)
    {
      // if reading the file directly failed, we rebuild the stored information into a
      // temporary directory
      tmpDir = new File(System.getProperty("java.io.tmpdir", "."));
      // The process id in the name keeps separate processes apart. A leftover directory with the
      // same name is deleted first.
      tmpDir = new File(tmpDir, "sapjvm_tmp_profiling-" + VmInfo.getStateInfo().getPid());
      delete(tmpDir);    

      // just in case the JVM ends before we removed the temporary directory, we are registering 
      // a shutdown handler to do that for us
      Runtime.getRuntime().addShutdownHook(new Thread(new Runnable() {
        public void run() {
          try
          {
            close();
          }
          catch (IOException e)
          {
            e.printStackTrace();
          }
        }
      }));
      
      tmpDir.mkdir();
      controller = ControllerFactory.create(file, tmpDir.toString());
      ProgressReporter reporter = new ProgressReporter();
      controller.process(reporter); // process the file to the temporary directory
      reporter.finish();
      
      session = (controller.getProfilingSession());
      reader = session.getResourceManager().getEventReader();
      
      this.matchers = matchers;
      if(parser!=null)
        parseOptions(parser);
      nrOfPackets = 0;
      while(reader.nextPacket()!=null)
        nrOfPackets++;
      reset();
    }
  }
  
  /**
   * Returns the current profiling session.
   */
  public ProfilingSession getSession()
  {
    return session;
  }
  
  /**
   * Returns the next {@link ProfilingPacket} in the profiling session that is
   * accepted by all {@link PacketMatcher}s.
   */
  public ProfilingPacket nextPacket()
    throws IOException
  {
    ProfilingPacket packet;
    
    // Skips packets until every matcher accepts one. packetNr counts all packets read, matched or
    // not, starting at 1, so it is the packet's position in the file.
    while(true)
    {
      packet = reader.nextPacket();
      if(packet==null)
        return null;
      
      packetNr++;
      boolean isMatch = true;
      for(PacketMatcher matcher : matchers)
      {
        if(!matcher.isMatch(packet,packetNr,nrOfPackets))
        {
          isMatch=false;
          break;
        }
      }
      if(isMatch)
        return packet;
    }
  }
  
  /**
   * Returns the number of the last packet read using {@link #nextPacket()}.
   */
  public long getPacketNr()
  {
    return packetNr;
  }
  
  /**
   * Resets the position to the beginning and returns the profiling session.
   */
  public ProfilingSession reset()
    throws IOException
  {
    // Without a controller the session is rebuilt from the file. With one, a fresh event reader is
    // taken from the processed session. Either way, numbering restarts.
    if(controller==null)
    {
      session = ProfilingFactory.createSession(file);
      reader = session.getReader();
    }
    else
    {
      reader = controller.getProfilingSession().getResourceManager().getEventReader();
    }
    packetNr = 0;
    return session;
  }
  
  /**
   * Closes the temporary profiling session, if one was created, and deletes
   * its temporary directory.
   */
  public void close()
    throws IOException
  {
    // Only the temporary-directory path needs cleanup. Setting controller to null makes a second
    // call, such as the one from the shutdown hook, do nothing.
    if(controller!=null)
    {
      controller.close(true);
      controller = null;
      delete(tmpDir);
    }
  }
  
  /**
   * Recursively deletes <code>fileOrDir</code>.
   */
  public static void delete(File fileOrDir)
    throws IOException
  {
    // Children are deleted before their directory, since File.delete cannot remove a non-empty
    // directory. Failures are not reported.
    if(fileOrDir.isDirectory())
    for (File child : fileOrDir.listFiles())
      delete(child);
    
    fileOrDir.delete();    
  }
  
  /**
   * Prints the options for the {@link GenericPacketReader} to <code>System.out</code>.
   * 
   * @see #addOptions(CommandLineParser.Option[])
   * @see #GenericPacketReader(String,CommandLineParser,PacketMatcher...) 
   */
  public static void printReaderOptionHelp()
  {
    System.out.println("-f, --first=<nr of packets>:");
    System.out.println("            Prints only the first <nr of packets> packets.");
    System.out.println("-l, --last=<nr of packets>:");
    System.out.println("            Prints only the last <nr of packets> packets.");
    System.out.println("-r, --range=<start packet nr>-<end packet nr>:");
    System.out.println("            Prints the packets in the range.");    
  }

  /**
   * Returns a new <code>Option</code> array that consists of the original options
   * plus the options that we support in this class.
   */
  public static CommandLineParser.Option[] addOptions(CommandLineParser.Option[] options)
  {
    CommandLineParser.Option[] result = new CommandLineParser.Option[options.length+3]; 
    System.arraycopy(options,0,result,0,options.length);
    // These long names must match the strings that parseOptions queries.
    result[options.length]   =new CommandLineParser.OptionalEqualsOption("f","first");
    result[options.length+1]   =new CommandLineParser.OptionalEqualsOption("l","last");
    result[options.length+2] =new CommandLineParser.OptionalEqualsOption("r","range");
    return result;
  }
  
  private void parseOptions(CommandLineParser parser)
  {
    ArrayList<PacketMatcher> toAdd = new ArrayList<PacketMatcher>();
    if(parser.isOptionSet("first"))
    {
      toAdd.add(new FirstNPacketsMatcher(Integer.parseInt(parser.getValue("first"))));
    }
    if(parser.isOptionSet("last"))
    {
      toAdd.add(new LastNPacketsMatcher(Integer.parseInt(parser.getValue("last"))));
    }
    if(parser.isOptionSet("range"))
    {
      String range = parser.getValue("range");
      long from,to;
      // "-20" means packets 1 to 20, "5-" means packet 5 to the end, and "5-20" sets both bounds.
      if(range.startsWith("-"))
      {
        from = 1;
        to = Integer.parseInt(range.substring(1));
      }
      else if(range.endsWith("-"))
      {
        from = Integer.parseInt(range.substring(0,range.length()-1));
        to = Long.MAX_VALUE;
      }
      else
      {
        String[] parts = range.split("-");
        from = Integer.parseInt(parts[0]);
        to = Integer.parseInt(parts[1]);
      }
     
      toAdd.add(new FromToPacketMatcher(from,to));
    }
    
    // Several options are wrapped in one OrPacketMatcher instead of being added separately, since
    // nextPacket requires every added matcher to accept a packet.
    if(toAdd.size()>1)
      addPacketMatcher(new OrPacketMatcher(toAdd.toArray(new PacketMatcher[toAdd.size()])));
    else if(toAdd.size()>0)
      addPacketMatcher(toAdd.get(0));
  }

  /**
   * Adds a matcher to the {@link PacketMatcher}s already added.
   */
  public void addPacketMatcher(PacketMatcher matcher)
  {
    // The one-argument constructor starts with an empty array, so every packet matches until a
    // matcher is added.
    PacketMatcher[] newMatchers = new PacketMatcher[matchers.length+1];
    System.arraycopy(matchers,0,newMatchers,0,matchers.length);
    newMatchers[matchers.length] = matcher;
    matchers = newMatchers;
  }

}
