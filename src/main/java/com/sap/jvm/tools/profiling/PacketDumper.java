/*
 * Command-line tool that reads a profiling file through GenericPacketReader and prints its packets
 * to standard output, optionally filtered by named packet groups and trimmed to the first and/or
 * last N matching packets. main turns the options into plain values and hands the reader to
 * dumpPackets. dumpPackets either prints in one pass or, when trimming, counts the matches in a
 * first pass, resets the reader and prints in a second. isMatch tests packets against the fixed
 * groups built by getPacketGroups and caches each answer per packet class in a map shared by both
 * passes. The reader is closed in a finally block whatever dumpPackets does.
 */
package com.sap.jvm.tools.profiling;

import com.sap.jvm.profiling.ProfilingSession;
import com.sap.jvm.profiling.core.DetailedProfilingPrintStream;
import com.sap.jvm.profiling.core.ProfilingPacket;
import com.sap.jvm.profiling.core.ProfilingPrintStream;
import com.sap.jvm.profiling.tools.GenericPacketReader;
import com.sap.jvm.profiling.core.event.SystemInfo;
import com.sap.jvm.profiling.impl.method.event.MethodParameterDefinitionEventImpl;
import com.sap.jvm.profiling.memory.response.DisableAllocationMptTraceResponse;
import com.sap.jvm.profiling.memory.response.EnableAllocationMptTraceResponse;
import com.sap.jvm.profiling.method.event.MethodParameterApplyErrorEvent;
import com.sap.jvm.profiling.method.event.MethodParameterEntryEvent;
import com.sap.jvm.profiling.method.event.MethodParameterExitEvent;
import com.sap.jvm.profiling.method.event.MethodParameterMethodToTraceEvent;
import com.sap.jvm.profiling.method.event.MethodParameterNearMissEvent;
import com.sap.jvm.profiling.method.response.DisableMethodParameterTraceResponse;
import com.sap.jvm.profiling.method.response.DisableTimeBasedSamplingMptResponse;
import com.sap.jvm.profiling.method.response.EnableMethodParameterTraceResponse;
import com.sap.jvm.profiling.method.response.EnableTimeBasedSamplingMptResponse;
import com.sap.jvm.util.CommandLineParser;

import java.io.IOException;
import java.util.IdentityHashMap;

public class PacketDumper
{

    /**
     * Main entry point for our program.
     * 
     * @param args the command line arguments
     * @throws Exception if an error occurs
     */
    public static void main(String[] args) throws Exception
    {
        // Parse command line
        CommandLineParser.Option packetGroupOption = new CommandLineParser.OptionalEqualsOption("g", "groups");
        CommandLineParser.Option showPacketGroupsOption = new CommandLineParser.OptionalSwitch(null, "show-groups");
        CommandLineParser.Option firstOption = new CommandLineParser.OptionalEqualsOption("f", "first");
        CommandLineParser.Option lastOption = new CommandLineParser.OptionalEqualsOption("l", "last");
        CommandLineParser.Option stackTraceOption = new CommandLineParser.OptionalEqualsOption("s", "stack");
        CommandLineParser.Option systemInfoOption = new CommandLineParser.OptionalSwitch("i", "system-info");
        
        CommandLineParser.Option[] options = new CommandLineParser.Option[] { packetGroupOption,
             showPacketGroupsOption, firstOption, lastOption, stackTraceOption, systemInfoOption};
        CommandLineParser parser = new CommandLineParser(args, options, false);
        // The remaining arguments are those not consumed as options; exactly one, the profiling
        // file path, is accepted further down.
        String[] unparsedStrings = parser.getRemainingArguments();
        
        // If show-groups option was requested, we print supported packet groups and exit
        if (parser.isOptionSet(showPacketGroupsOption))
        {
            // printSupportedPacketGroups ends with System.exit(0), so --show-groups takes effect
            // before every other check, including the one for a missing file name.
            printSupportedPacketGroups();
        }
        
        // Validate command line
        if (unparsedStrings.length == 0)
        {
            // With no file name the help text is printed and the program exits with status 1.
            System.out.println("Dumps all event packets in the given profiling file.");
            System.out.println();
            System.out.println("Syntax: dumppackets [<options> ...] <prf-file>");
            System.out.println();
            System.out.println("The following options are supported: ");
            System.out.println("-g, --groups=<packet group>[,<packet group>]... :");
            System.out.print("            If given we only dump packets which match one");
            System.out.println(" of the packet groups. Multiple groups can be specified, ");
            System.out.println("            separated by commas.");
            System.out.println("--show-groups:");
            System.out.println("            Prints a list of all supported groups and exits");
            System.out.println("-f, --first=<nr of packets>:");
            System.out.println("            Prints only the first <nr of packets> packets.");
            System.out.println("-l, --last=<nr of packets>:");
            System.out.println("            Prints only the last <nr of packets> packets.");
            System.out.println("-s, --stack=<full|none|nr of frames>:");
            System.out.print("            If 'full' is given, we print full stack traces for ");
            System.out.println("packets containing stacks. If 'none' is given, we print only");
            System.out.print("            the stack trace id. If a number is given, we print ");
            System.out.println("at most that number of frames.");
            System.out.println("-i, --system-info:");
            System.out.println("            Dumps the system info packet too");
            System.exit(1);
        }
        
        // Process options
        PacketGroup[] packetGroups = null;
        if (parser.isOptionSet(packetGroupOption))
        {
            // Group names are split on commas and compared exactly against each group's flag, so
            // --groups=mpt-errors,mpt-misses yields two entries to look up.
            String[] selected = parser.getValue(packetGroupOption).split(",");
            packetGroups = new PacketGroup[selected.length];
            if (selected.length == 0)
            {
                System.out.println("You must specify at least one group");
                System.exit(1);
            }
            int index = 0;
            // The outer loop walks the known groups in their fixed order, so packetGroups ends up
            // ordered as in getPacketGroups, not as on the command line. Each matched name is
            // nulled so that only unknown names stay non-null for the report below. A name given
            // twice matches at both positions and fills two slots with the same group, so the
            // count still balances.
            for (PacketGroup group : getPacketGroups())
            {
                for (int i = 0; i < selected.length; i++)
                {
                    if (group.getFlag().equals(selected[i]))
                    {
                        packetGroups[index] = group;
                        index++;
                        selected[i] = null;
                    }
                }
            }
            // If any name matched nothing, the array has unfilled slots; the unknown names are
            // printed and printSupportedPacketGroups exits, so a partly filled array never reaches
            // dumpPackets.
            if (index != packetGroups.length)
            {
                System.out.println("The following packet groups are not known:");
                for (String group : selected)
                {
                    if (group != null)
                    {
                        System.out.println(group);
                    }
                }
                printSupportedPacketGroups();
            }
        }
        // This is checked after group processing, so an unknown group is reported before a surplus
        // file argument.
        if (unparsedStrings.length > 1)
        {
            System.err.println("Too many arguments");
            System.exit(1);
        }
        
        // Zero for both first and last means no trimming, and dumpPackets then prints every
        // matching packet in a single pass. A value that is not a whole number makes
        // Long.parseLong throw NumberFormatException out of main.
        long first = 0;
        long last = 0;
        if (parser.isOptionSet(firstOption))
        {
            first = Long.parseLong(parser.getValue(firstOption));
        }
        if (parser.isOptionSet(lastOption))
        {
            last = Long.parseLong(parser.getValue(lastOption));
        }
        
        // maxFrames stays 0 when --stack is absent or 'none'. 'full' maps to Integer.MAX_VALUE -
        // 1, and any other value must parse as an int or Integer.parseInt throws.
        int maxFrames = 0;
        if (parser.isOptionSet(stackTraceOption))
        {
            String value = parser.getValue(stackTraceOption);
            if ("full".equals(value))
            {
                maxFrames = Integer.MAX_VALUE - 1;
            }
            else if (!"none".equals(value))
            {
                maxFrames = Integer.parseInt(value);
            }
        }
        
        boolean dumpSystemInfo = parser.isOptionSet(systemInfoOption);
            
        // Start processing packets
        GenericPacketReader reader = new GenericPacketReader(unparsedStrings[0]);
        // Closing in finally releases the reader even when dumpPackets throws an IOException.
        try
        {
           dumpPackets(reader, packetGroups, first, last, maxFrames, dumpSystemInfo);
        }
        finally
        {
            reader.close();
        }
    }
    
    /**
     * Called from the main method to print the list of supported packet groups.
     */
    private static void printSupportedPacketGroups()
    {
        System.out.println("The following groups are available: ");
        for (PacketGroup group : getPacketGroups())
        {
            System.out.println(group.getFlag() + ": " + group.getDescription());
        }
        System.exit(0);
    }
    
    /**
     * Dumps the event packets retrieved by the event packet reader
     * to System.out.
     * 
     * @param reader the event packet reader
     * @param groups the groups for which packets should be dumped, or
     *                  <code>null</code> if all packets should be dumped
     * @param first number of initial packets that should be printed
     * @param last number of end packets that should be printed
     * @param maxFrames the maximum number of stack frames that should be printed
     * @param dumpSystemInfo whether to dump the system information packet
     * @throws IOException if an I/O error occurs
     */
    private static void dumpPackets(GenericPacketReader reader, PacketGroup[] groups,
            long first, long last, int maxFrames, boolean dumpSystemInfo) throws IOException
    {
        // This session provides the system info and is the context for the print stream in the
        // single-pass case.
        ProfilingSession session = reader.getSession();
        // The map is keyed by packet class identity and shared by both passes below, so each class
        // is tested against the groups at most once.
        IdentityHashMap<Class<?>, Boolean> matchCache = new IdentityHashMap<Class<?>, Boolean>();
        
        if (dumpSystemInfo)
        {
            SystemInfo info = session.getSystemInfo();
            if (info != null)
            {
                info.print(System.out);
            }
        }
        // Single pass when no trimming is requested: each matching packet is printed as soon as it
        // is read.
        if (first == 0 && last == 0)
        {
            // Print packets as we read them.
            DetailedProfilingPrintStream stream = new DetailedProfilingPrintStream(System.out, 4, maxFrames, session);
            ProfilingPacket packet;
            while ((packet = reader.nextPacket()) != null)
            {
                if (isMatch(packet, groups, matchCache))
                {
                    packet.print(stream);
                }
            }
            // Flushing before returning makes buffered stream output reach System.out.
            stream.flush();
        }
        else
        {
            // Count the matching packets first.
            long nrOfPackets = 0;
            // The first pass only counts matches. It leaves the reader exhausted, which is why it
            // must be reset before printing.
            ProfilingPacket packet;
            while ((packet = reader.nextPacket()) != null)
            {
                if (isMatch(packet, groups, matchCache))
                {
                    nrOfPackets++;
                }
            }
            // We now know the number of packets to print.
            // Reset session and read again until we hit the first or last packets
            session = reader.reset();
            // The stream is rebuilt on the session returned by reset, not on the one used during
            // counting.
            DetailedProfilingPrintStream stream = new DetailedProfilingPrintStream(System.out, 4, maxFrames, session);
            
            long currPackets = 0;
            // When only --last is given, the skipped prefix is announced up front. With 10 matches
            // and last 3 it prints 'Skipping the first 7 packets.' and then packets 8 to 10.
            if (first == 0 && last < nrOfPackets)
            {
                System.out.println("Skipping the first " + (nrOfPackets - last) + " packets.");
            }
            while ((packet = reader.nextPacket()) != null)
            {
                if (isMatch(packet, groups, matchCache))
                {
                    currPackets++;
                    // currPackets is the 1-based index among matching packets. A packet is printed
                    // if it lies within the first N or if fewer than last matches follow it. With
                    // 10 matches, first 2 and last 3, packets 1, 2 and 8, 9, 10 print; packet 8
                    // qualifies because 10 - 8 = 2 < 3.
                    if (currPackets <= first || nrOfPackets - currPackets < last)
                    {
                        packet.print(stream);
                    }
                    else
                    {
                        // The gap message is written once, at the first unprinted packet, and only
                        // when the two ranges leave a gap. In the example above it fires at packet
                        // 3 and reports 10 - 2 - 3 = 5. When the ranges overlap, as with first 6
                        // and last 6 of 10, every packet prints and no message appears.
                        if (first > 0 && currPackets == first + 1 && nrOfPackets > first + last)
                        {
                            // The stream is flushed first so that the message, written directly to
                            // System.out, appears after the packets already sent through the
                            // stream.
                            stream.flush();
                            System.out.println("Skipping " + (nrOfPackets - first - last) + " packets.");
                        }
                    }
                }
            }
            stream.flush();
            // When only --first is given, the skipped tail is reported after the loop. With 10
            // matches and first 4 it prints 'Skipping the last 6 packets.'; nothing is printed if
            // first covers every match.
            if (last == 0 && first < nrOfPackets)
            {
                System.out.println("Skipping the last " + (nrOfPackets - first) + " packets.");
            }
        }
    }
    
    /**
     * Returns whether a packet is accepted.
     * 
     * @param packet the packet to be checked
     * @param groups the selected groups
     * @param matchCache the cache for groups already checked
     * @return the selected state of the packet
     */
    private static boolean isMatch(ProfilingPacket packet, PacketGroup[] groups,
            IdentityHashMap<Class<?>, Boolean> matchCache)
    {
        // A null groups array means no --groups option was given, so every packet is accepted and
        // the cache is not touched.
        if (groups == null)
        {
            return true;
        }
        Boolean isMatch = matchCache.get(packet.getClass());
        if (isMatch == null)
        {
            // Groups are tried in order and the search stops at the first that accepts. If none
            // accepts, the false from the last group tried is what gets cached.
            for (PacketGroup group : groups)
            {
                isMatch = group.shouldTrace(packet);
                if (isMatch)
                {
                    break;
                }
            }
            // Caching by class gives the same answer as calling shouldTrace each time, because
            // every group in getPacketGroups decides by instanceof alone.
            matchCache.put(packet.getClass(), isMatch);
        }
        return isMatch;
    }
    
    /**
     * Returns all predefined packet groups.
     * 
     * @return the predefined packet groups
     */
    private static PacketGroup[] getPacketGroups()
    {
        // Each call builds a new array of new group objects. The flags are the exact strings
        // accepted by --groups. mpt-basic accepts everything mpt-enabling accepts, plus entry and
        // exit events.
        return new PacketGroup[] {
                 new PacketGroup("mpt-basic", "The basic MPT events (entry, exit, enable, disabled and definition)") {
                     public boolean shouldTrace(Object object) {
                       if ((object instanceof MethodParameterEntryEvent) ||
                           (object instanceof MethodParameterExitEvent) ||
                           (object instanceof EnableMethodParameterTraceResponse) ||
                           (object instanceof EnableAllocationMptTraceResponse) ||
                           (object instanceof EnableTimeBasedSamplingMptResponse) ||
                           (object instanceof DisableMethodParameterTraceResponse) ||
                           (object instanceof DisableAllocationMptTraceResponse) ||
                           (object instanceof DisableTimeBasedSamplingMptResponse) ||
                           (object instanceof MethodParameterDefinitionEventImpl)) {
                         return true;
                       }
                       return false;
                     }
                   },
                   new PacketGroup("mpt-enabling", "The MPT enabling and disabling commands") {
                     public boolean shouldTrace(Object object) {
                       if ((object instanceof EnableMethodParameterTraceResponse) ||
                           (object instanceof EnableAllocationMptTraceResponse) ||
                           (object instanceof EnableTimeBasedSamplingMptResponse) ||
                           (object instanceof DisableMethodParameterTraceResponse) ||
                           (object instanceof DisableAllocationMptTraceResponse) ||
                           (object instanceof DisableTimeBasedSamplingMptResponse) ||
                           (object instanceof MethodParameterDefinitionEventImpl)) {
                         return true;
                       }
                       return false;
                     }
                   },
                   new PacketGroup("mpt-errors", "The MPT errors") {
                     public boolean shouldTrace(Object object) {
                       if (object instanceof MethodParameterApplyErrorEvent) {
                         return true;
                       }
                       return false;
                     }
                   },
                   new PacketGroup("mpt-misses", "The MPT near misses") {
                     public boolean shouldTrace(Object object) {
                       if (object instanceof MethodParameterNearMissEvent) {
                         return true;
                       }
                       return false;
                     }
                   },
                   new PacketGroup("mpt-methods", "The MPT methods to trace") {
                     public boolean shouldTrace(Object object) {
                       if (object instanceof MethodParameterMethodToTraceEvent) {
                         return true;
                       }
                       return false;
                     }
                   }
            };
    }
    
    /**
     * A packet group describes a set of profiling packets
     * that belong together.
     */
    private static abstract class PacketGroup
    {
        // The flag we're defined by
        private final String flag;
        
        // A short text describing what we contain
        private final String description;
        
        /**
         * Constructor.
         * 
         * @param flag the unique flag of this packet group
         * @param description a short descriptions of the group
         */
        protected PacketGroup(String flag, String description)
        {
            this.flag = flag;
            this.description = description;
        }
        
        /**
         * @return the flag
         */
        public final String getFlag()
        {
            return flag;
        }
        
        /**
         * @return the description
         */
        public final String getDescription()
        {
            return description;
        }
        
        /**
         * Returns whether the given object should be traced as a profiling packet.
         * 
         * @param object the object
         * @return whether we are wanted
         */
        public abstract boolean shouldTrace(Object object);
    }
}
