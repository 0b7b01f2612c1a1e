/*
 * Command-line tool that reads a GC history file packet by packet and prints only the GcStatistic
 * packets, optionally limited to the first or last N collections or to a time window. main parses
 * and checks the options, sets the global GcStatisticTraceLevel and hands the numbers to
 * dumpPackets, where 0 stands for an unset limit. A Matcher subclass decides for each packet
 * whether it is printed. Count limits need two passes over the file: one counts the GC packets and
 * one, after reset, prints with a matcher that knows the count.
 */
package com.sap.jvm.tools.gchistory;

import com.sap.jvm.profiling.core.ProfilingPacket;
import com.sap.jvm.profiling.core.ProfilingPrintStream;
import com.sap.jvm.profiling.core.SimpleProfilingPrintStream;
import com.sap.jvm.profiling.memory.event.GcStatistic;
import com.sap.jvm.profiling.memory.event.GcStatisticTraceLevel;
import com.sap.jvm.profiling.util.FormatUtils;
import com.sap.jvm.profiling.tools.GenericPacketReader;
import com.sap.jvm.util.CommandLineParser;

import java.io.File;
import java.io.IOException;
import java.io.PrintStream;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

public class GCHistoryDumper {

    private static final CommandLineParser.Option helpOption = new CommandLineParser.OptionalSwitch("h", "help");
    private static final CommandLineParser.Option questionOption = new CommandLineParser.OptionalSwitch("?", "?");
    private static final CommandLineParser.Option firstOption = new CommandLineParser.OptionalEqualsOption("f", "first");
    private static final CommandLineParser.Option lastOption = new CommandLineParser.OptionalEqualsOption("l", "last");
    private static final CommandLineParser.Option sinceOption = new CommandLineParser.OptionalEqualsOption("s", "since");
    private static final CommandLineParser.Option traceOption = new CommandLineParser.OptionalEqualsOption("t", "trace");
    private static final CommandLineParser.Option untilOption = new CommandLineParser.OptionalEqualsOption("u", "until");

    /**
     * An option must be in this array to be passed to the parser.
     */
    private static final CommandLineParser.Option[] options = new CommandLineParser.Option[] { helpOption, questionOption, firstOption, lastOption, sinceOption, traceOption, untilOption };

    public static void main(String[] args) throws Exception {
        // Each of the three parser exceptions prints a message and the usage, then exits with
        // status 1. Any other exception propagates out of main.
        try {
            CommandLineParser parser = new CommandLineParser(args, options, false);
            String[] unparsedStrings = parser.getRemainingArguments();
            // Help is checked before the file argument, so -h works without a file.
            if (parser.isOptionSet(helpOption) || parser.isOptionSet(questionOption)) {
                printUsage();
                return;
            }
            checkRemainingArguments(unparsedStrings);
            checkValidOptionsCombinations(parser);
            // Negative values are clamped to 0, and 0 means unset everywhere below. So --first=0
            // or --first=-5 behaves as if the option were absent, and a date before the epoch
            // removes that bound.
            long first = Math.max(0, parseLongOption(parser, firstOption));
            long last = Math.max(0, parseLongOption(parser, lastOption));
            long since = Math.max(0, parseDateOption(parser, sinceOption));
            long until = Math.max(0, parseDateOption(parser, untilOption));
            if (parser.isOptionSet(traceOption)) {
                // The long is cast to int, and without --trace the SHORT level is used.
                int level = (int) parseLongOption(parser, traceOption);
                GcStatisticTraceLevel.setCurrentLevel(GcStatisticTraceLevel.get(level));
            } else {
                GcStatisticTraceLevel.setCurrentLevel(GcStatisticTraceLevel.SHORT);
            }
            // Only the since/until order is checked here, because the option conflicts were
            // already rejected.
            checkOptions(parser, first, last, since, until);
            try {
                // checkRemainingArguments has exited unless exactly one argument remains, so index
                // 0 exists.
                dumpPackets(unparsedStrings[0], first, last, since, until);
            } catch (IOException e) {
                // The read error is only reported, and main then returns normally without a
                // non-zero exit status.
                System.err.println("Error while reading file: " + e.getMessage());
            }
        } catch (CommandLineParser.UnknownOptionException e) {
            System.err.println("Unknown option '" + e.getMessage() + "'.");
            printUsage();
            System.exit(1);
        } catch (CommandLineParser.IllegalOptionFormatException e) {
            System.err.println("Format of option '" + e.getMessage() + "' illegal.");
            printUsage();
            System.exit(1);
        } catch (CommandLineParser.MissingOptionValueException e) {
            System.err.println("Value of option '" + e.getMessage() + "' missing.");
            printUsage();
            System.exit(1);
        }
    }

    private static void printUsage() {
        System.out.println("Dumps all event packets of the given GC history file.");
        System.out.println();
        System.out.println("Syntax: displaygchistory [<options> ...] <GC-history-file>");
        System.out.println();
        System.out.println("The following options are supported: ");
        System.out.println("-?, --?");
        System.out.println("            Print usage information (this message).");
        System.out.println("-f, --first=<number of GCs>");
        System.out.println("            Prints only the first <number of GCs> garbage collections.");
        System.out.println("-h, --help");
        System.out.println("            Print usage information (this message).");
        System.out.println("-l, --last=<number of GCs>");
        System.out.println("            Prints only the last <number of GCs> garbage collections.");
        System.out.println("-s, --since=YYYY/MM/DD[-hh:mm:ss]");
        System.out.println("            Prints only the garbage collections that occurred after the given date.");
        System.out.println("            The time is optional. Example: '2009/10/14' or '2009/10/14-10:11:12'");
        System.out.println("            (YYYY year, MM month, DD day, hh hour, mm minutes, ss seconds)");
        System.out.println("-t, --trace=<GC detail level>");
        System.out.println("            Specifies the level of detail used for output of garbage collections.");
        System.out.println("            Available levels are 0-2 (with increasing level of detail).");
        System.out.println("-u, --until=YYYY/MM/DD[-hh:mm:ss]");
        System.out.println("            Prints only the garbage collections that occurred before the given date.");
        System.out.println("            The time is optional. Example: '2009/10/14' or '2009/10/14-10:11:12'");
        System.out.println("            (YYYY year, MM month, DD day, hh hour, mm minutes, ss seconds)");
    }

    /**
     * No argument prints just the usage, and more than one also prints "Too many arguments". The
     * file must exist and must not be a directory.
     */
    private static void checkRemainingArguments(String[] args) {
        if (args.length == 0 || args.length > 1) {
            if (args.length > 1) {
                System.err.println("Too many arguments");
            }
            printUsage();
            System.exit(1);
        }
        assert args.length == 1;
        File file = new File(args[0]);
        if (!file.exists() || file.isDirectory()) {
            System.err.println("File not found: " + args[0]);
            printUsage();
            System.exit(1);
        }

    }

    /**
     * The else-if chain reports only the first conflicting pair found. since together with until
     * is allowed. The check uses isOptionSet, so --first=0 with --last=5 still conflicts even
     * though 0 later means unset.
     */
    private static void checkValidOptionsCombinations(CommandLineParser parser) {
        boolean conflict = false;
        if (parser.isOptionSet(firstOption) && parser.isOptionSet(lastOption)) {
            System.err.println("Conflicting options: --first=<number of GCs> and --last=<number of GCs>");
            conflict = true;
        } else if (parser.isOptionSet(firstOption) && parser.isOptionSet(sinceOption)) {
            System.err.println("Conflicting options: --first=<number of GCs> and --since=YYYY/MM/DD[-hh:mm:ss]");
            conflict = true;
        } else if (parser.isOptionSet(firstOption) && parser.isOptionSet(untilOption)) {
            System.err.println("Conflicting options: --first=<number of GCs> and --until=YYYY/MM/DD[-hh:mm:ss]");
            conflict = true;
        } else if (parser.isOptionSet(lastOption) && parser.isOptionSet(sinceOption)) {
            System.err.println("Conflicting options: --last=<number of GCs> and --since=YYYY/MM/DD[-hh:mm:ss]");
            conflict = true;
        } else if (parser.isOptionSet(lastOption) && parser.isOptionSet(untilOption)) {
            System.err.println("Conflicting options: --last=<number of GCs> and --until=YYYY/MM/DD[-hh:mm:ss]");
            conflict = true;
        }
        if (conflict) {
            printUsage();
            System.exit(1);
        }
    }

    /**
     * Equal dates pass, and the order is compared only when both dates are non-zero.
     */
    private static void checkOptions(CommandLineParser parser, long first, long last, long since, long until) {
        if (since != 0 && until != 0) {
            if (since > until) {
                System.err.println("Date specified for --since (" + parser.getValue(sinceOption) + ") must be smaller than the date specified for --until ("
                        + parser.getValue(untilOption) + ").");
                printUsage();
                System.exit(1);
            }
        }
    }

    /**
     * A non-numeric value becomes an IllegalOptionFormatException named by the long option name,
     * which main reports as an illegal format.
     */
    private static long parseLongOption(CommandLineParser parser, CommandLineParser.Option option) throws CommandLineParser.IllegalOptionFormatException {

        if (parser.isOptionSet(option)) {
            try {
                return Long.parseLong(parser.getValue(option));
            } catch (NumberFormatException e) {
                throw new CommandLineParser.IllegalOptionFormatException(option.getLongName());
            }

        } else {
            return 0L;
        }
    }

    /**
     * The full date-time pattern is tried first, then the date-only one, which yields midnight in
     * the default time zone. Both SimpleDateFormat instances are lenient by default, so for
     * example a month of 13 rolls into the next year instead of failing.
     */
    private static long parseDateOption(CommandLineParser parser, CommandLineParser.Option option) throws CommandLineParser.IllegalOptionFormatException {
        if (parser.isOptionSet(option)) {
            SimpleDateFormat longFormat = new SimpleDateFormat("yyyy/MM/dd-HH:mm:ss");
            try {
                return longFormat.parse(parser.getValue(option)).getTime();
            } catch (ParseException e) {
                SimpleDateFormat shortFormat = new SimpleDateFormat("yyyy/MM/dd");
                try {
                    return shortFormat.parse(parser.getValue(option)).getTime();
                } catch (ParseException e1) {
                    throw new CommandLineParser.IllegalOptionFormatException(option.getLongName());
                }
            }
        } else {
            return 0L;
        }
    }

    private static void dumpPackets(String fileName, long first, long last, long since, long until) throws IOException {
        GenericPacketReader reader = new GenericPacketReader(fileName);
        ProfilingPrintStream stream = new GCPrintStream(System.out);
        Matcher m = createMatcher(0L, first, last, since, until);
        try {

            // With no count limit, one pass is enough, and the matcher is the plain type check or
            // the time window.
            if (first == 0 && last == 0) {
                ProfilingPacket packet;
                while ((packet = reader.nextPacket()) != null) {
                    if (m.isMatch(packet)) {
                        packet.print(stream);
                    }
                }
            } else {
                // Holds because count options cannot be combined with dates, so the first matcher
                // here is the plain Matcher.
                assert !(m instanceof TimeBasedMatcher);
                long nrOfPackets = 0L;
                ProfilingPacket packet;
                while ((packet = reader.nextPacket()) != null) {
                    if (m.isMatch(packet)) {
                        // Counts only GcStatistic packets, so the limits are numbers of
                        // collections, not packets. If there are none, the count stays 0 and
                        // createMatcher returns the plain Matcher, which prints nothing.
                        nrOfPackets++;
                    }
                }
                // The reader is rewound, and the second pass rebuilds the matcher with the real
                // count.
                reader.reset();
                m = createMatcher(nrOfPackets, first, last, since, until);
                while ((packet = reader.nextPacket()) != null) {
                    if (m.isMatch(packet)) {
                        packet.print(stream);
                    }
                }
            }
        } finally {
            ((GCPrintStream) stream).close();
            reader.close();
        }
    }

    /**
     * Time bounds take precedence. Without them, a count of 0 gives the plain Matcher, otherwise
     * first or last picks the count matcher. The IllegalArgumentException is not reached from
     * dumpPackets, since its second pass runs only when first or last is non-zero.
     */
    private static Matcher createMatcher(long nrOfPackets, long first, long last, long since, long until) {
        if (since == 0 && until == 0) {
            if (nrOfPackets == 0) {
                return new Matcher();
            } else {
                if (first != 0) {
                    return new FirstNMatcher(nrOfPackets, first);
                } else if (last != 0) {
                    return new LastNMatcher(nrOfPackets, last);
                } else {
                    throw new IllegalArgumentException();
                }
            }
        } else {
            return new TimeBasedMatcher(since, until);
        }
    }

    /**
     * Subclasses combine their own test with this type check using &&, so non-GC packets never
     * advance their counters.
     */
    private static class Matcher {

        /**
         * Checks whether the packet matches the criterion defined by the matcher. The default implementation returns true if the packet is a GC statistics event,
         * because only such events will be printed.
         */
        public boolean isMatch(ProfilingPacket packet) {
            return packet instanceof GcStatistic;
        }

    }

    private static class TimeBasedMatcher extends Matcher {

        private final long startTime;
        private final long endTime;

        public TimeBasedMatcher(long startTime, long endTime) {
            this.startTime = startTime;
            // Both bounds are inclusive. An until of 0 becomes Long.MAX_VALUE so there is no upper
            // bound, and a since of 0 accepts every timestamp from 0.
            this.endTime = endTime == 0 ? Long.MAX_VALUE : endTime;
        }

        @Override
        public boolean isMatch(ProfilingPacket packet) {
            return super.isMatch(packet) && ((GcStatistic) packet).getTimestamp() >= startTime && ((GcStatistic) packet).getTimestamp() <= endTime;
        }
    }

    private static class FirstNMatcher extends Matcher {

        private final long skipping;
        private long counter;

        public FirstNMatcher(long nrOfPackets, long count) {
            assert nrOfPackets > 0;
            // skipping is used only in the message. If count exceeds the total it is negative, but
            // the message is then never printed.
            skipping = nrOfPackets - count;
            counter = count;
        }

        @Override
        public boolean isMatch(ProfilingPacket packet) {
            // The counter is decremented only for GC packets. For 10 collections and count 3, the
            // first three match (counter 3 to 0), and the fourth fails and drops the counter to
            // -1. That prints "Skipping the last 7" once, because later packets push it below -1.
            boolean result = super.isMatch(packet) && counter-- > 0;
            if (counter == -1) {
                System.out.println("Skipping the last " + skipping + " garbage collections.");
            }
            return result;
        }
    }

    private static class LastNMatcher extends Matcher {

        private long skipping;

        public LastNMatcher(long nrOfPackets, long count) {
            assert nrOfPackets > 0;
            // For 10 collections and count 3, skipping is 7 and the message is printed at
            // construction, before any packet. With count 10 or more, skipping is 0 or less and
            // nothing is printed.
            skipping = nrOfPackets - count;
            if (count < nrOfPackets) {
                System.out.println("Skipping the first " + skipping + " garbage collections.");
            }
        }

        @Override
        public boolean isMatch(ProfilingPacket packet) {
            // The post-decrement compares the old value, so with skipping 7 the seventh GC packet
            // still sees 1 and fails. The eighth sees 0 and matches, which leaves the last three.
            boolean result = super.isMatch(packet) && skipping-- <= 0;
            return result;
        }
    }

    /**
     * Changes the shared printing so that packet headers are omitted and byte counts appear in two
     * forms.
     */
    private static class GCPrintStream extends SimpleProfilingPrintStream {

        public GCPrintStream(PrintStream stream) {
            super(stream);
        }

        @Override
        protected void printBytes(long nrOfBytes) {
            // Prints the formatted size followed by the exact count with grouping separators, for
            // example " (1,048,576 bytes)" under a locale that groups with commas.
            print(FormatUtils.formattedBytes(nrOfBytes));
            format(" (%,d bytes)", nrOfBytes);
        }

        @Override
        public void printlnPacketHeader(ProfilingPacket packet) {
            // do not print the packet header
        }
    }
}
