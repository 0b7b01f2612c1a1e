/*
 * Command-line tool that prints the GC statistic packets of a GC history file as text. It can
 * limit output to the first or last N collections or to a date range. main validates arguments and
 * options, sets the global trace level, then dumpPackets reads the file and prints each packet the
 * matcher from createMatcher accepts. Count filters need two passes: one counts the matching GCs,
 * then the reader is reset and a second pass uses a matcher built from that total. All matchers
 * share the static output stream, which must exist before a matcher is created.
 */
package com.sap.jvm.profiling.tools.gchistory;

import com.sap.jvm.profiling.core.ProfilingPacket;
import com.sap.jvm.profiling.core.SimpleProfilingPrintStream;
import com.sap.jvm.profiling.memory.event.GcStatistic;
import com.sap.jvm.profiling.memory.event.GcStatisticTraceLevel;
import com.sap.jvm.profiling.tools.GenericPacketReader;
import com.sap.jvm.profiling.util.FormatUtils;
import com.sap.jvm.util.CommandLineParser;

import java.io.File;
import java.io.IOException;
import java.io.PrintStream;
import java.text.ParseException;
import java.text.SimpleDateFormat;

/**
 * Dumps an gc history file in textual form, applying a few
 * filters.
 *
 */
public class GCHistoryDumper {

  private static final CommandLineParser.Option helpOption		= new CommandLineParser.OptionalSwitch("h", "help"); //$NON-NLS-1$ //$NON-NLS-2$
  private static final CommandLineParser.Option questionOption 	= new CommandLineParser.OptionalSwitch ("?", "?"); //$NON-NLS-1$ //$NON-NLS-2$
  /**
   * The options from first to until take a value after '=', while h and ? are switches without a
   * value.
   */
  private static final CommandLineParser.Option firstOption	= new CommandLineParser.OptionalEqualsOption("f", "first"); //$NON-NLS-1$ //$NON-NLS-2$
  private static final CommandLineParser.Option lastOption	= new CommandLineParser.OptionalEqualsOption("l", "last"); //$NON-NLS-1$ //$NON-NLS-2$
  private static final CommandLineParser.Option sinceOption	= new CommandLineParser.OptionalEqualsOption("s", "since"); //$NON-NLS-1$ //$NON-NLS-2$
  private static final CommandLineParser.Option traceOption	= new CommandLineParser.OptionalEqualsOption("t", "trace"); //$NON-NLS-1$ //$NON-NLS-2$
  private static final CommandLineParser.Option untilOption	= new CommandLineParser.OptionalEqualsOption("u", "until"); //$NON-NLS-1$ //$NON-NLS-2$

  private static final CommandLineParser.Option[] options =
    new CommandLineParser.Option[] {helpOption, questionOption, firstOption, lastOption, sinceOption, traceOption, untilOption};

  /**
   * Created in dumpPackets and also written by FirstNMatcher and LastNMatcher to report skipped
   * collections, so it must be assigned before any counting matcher is built.
   */
  private static GCPrintStream stream;

  public static void main(String[] args) throws Exception {
    try {
      CommandLineParser parser = new CommandLineParser(args, options, false);

      String[] unparsedStrings = parser.getRemainingArguments();

      // Help is checked before the file argument, so -h works without a file name.
      if (parser.isOptionSet(helpOption) || parser.isOptionSet(questionOption)) {
        printUsage();
        return;
      }

      checkRemainingArguments(unparsedStrings);
      checkValidOptionsCombinations(parser);

      // Negative values are clamped to 0, which every later check reads as 'not set'; for example
      // --first=-3 gives no limit at all.
      long first = Math.max(0, parseLongOption(parser, firstOption));
      long last = Math.max(0, parseLongOption(parser, lastOption));
      // A date before the epoch gives a negative time and so is also treated as unset.
      long since = Math.max(0, parseDateOption(parser, sinceOption));
      long until = Math.max(0, parseDateOption(parser, untilOption));

      // The trace level is a global setting that decides how much detail each printed collection
      // shows; without -t the SHORT level is used.
      if (parser.isOptionSet(traceOption)) {
        int level = (int) parseLongOption(parser, traceOption);
        GcStatisticTraceLevel.setCurrentLevel(GcStatisticTraceLevel.get(level));
      } else {
        GcStatisticTraceLevel.setCurrentLevel(GcStatisticTraceLevel.SHORT);
      }

      // Runs after all values are parsed, so a malformed date is reported as a format error before
      // the ordering check.
      checkOptions(parser, first, last, since, until);

      try {
          String fileName = unparsedStrings[0];

          dumpPackets(fileName, first, last, since, until);
      } catch (IOException e) {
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
   * Exits with status 1 unless exactly one argument names an existing file that is not a
   * directory; with no arguments only the usage is printed, without an error line.
   */
  private static void checkRemainingArguments(String[] args) {
    // Exactly one remaining argument expected.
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
   * Forbids combining a count filter with the other count filter or with a date filter, while
   * since and until may be combined. The else-if chain reports only the first conflict found, so
   * -f, -l and -s together print only the first/last message.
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

  private static void checkOptions(CommandLineParser parser, long first, long last, long since, long until) {
    // The check applies only when both dates are set; equal dates pass and then select only
    // collections with exactly that timestamp.
    if (since != 0 && until != 0 && (since > until)) {
      System.err.println("Date specified for --since (" + parser.getValue(sinceOption) +
                         ") must be smaller than the date specified for --until (" + parser.getValue(untilOption) + ").");
      printUsage();
      System.exit(1);
    }
  }

  /**
   * @param parser Parser to get values from.
   * @param option Option to parse.
   * @return The long value of the given option if set, 0 otherwise. Throws an
   *         illegal option format exception if the value is not a number.
   */
  private static long parseLongOption(CommandLineParser parser, CommandLineParser.Option option) throws CommandLineParser.IllegalOptionFormatException {
    if (parser.isOptionSet(option)) {
      try {
        // A value like '10x', or one outside the long range, fails parseLong and is reported as a
        // format error under the option's long name.
        return Long.parseLong(parser.getValue(option));
      } catch (NumberFormatException e) {
        throw new CommandLineParser.IllegalOptionFormatException(option.getLongName());
      }
    }
    return 0;
  }

  /**
   * @param parser Parser to get values from.
   * @param option Option to parse.
   * @return The parsed time or date in ms or 0, if the option was not set. Throws an
   *         illegal option format exception if the value cannot be parsed.
   */
  private static long parseDateOption(CommandLineParser parser, CommandLineParser.Option option) throws CommandLineParser.IllegalOptionFormatException {
    if (parser.isOptionSet(option)) {
      // The full date-time pattern is tried first; '2009/10/14' fails it and is then parsed by the
      // date-only pattern as midnight in the default time zone, while '2009/10/14-10:11:12'
      // succeeds on the first try.
      SimpleDateFormat dateTimeFormat = new SimpleDateFormat("yyyy/MM/dd-HH:mm:ss");
      try {
        return dateTimeFormat.parse(parser.getValue(option)).getTime();
      } catch (ParseException e) {
        // Try shorter version.
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy/MM/dd");
        try {
          return dateFormat.parse(parser.getValue(option)).getTime();
        } catch (ParseException e1) {
          throw new CommandLineParser.IllegalOptionFormatException(option.getLongName());
        }
      }
    }
    return 0;
  }

  /**
   * @param fileName Name of the file to dump.
   * @param first Nr of first garbage collections to dump or 0, if none has been specified.
   * @param last Nr of last garbage collections to dump or 0, if none has been specified.
   * @param since Date/Time specifying when the packets to dump have occurred after or 0, if none has been specified.
   * @param until Date/Time specifying when the packets to dump have occured before or 0, if none has been specified.
   * @throws IOException If fileName cannot be opened or read.
   */
  private static void dumpPackets(String fileName, long first, long last, long since, long until) throws IOException {
      // Without a count filter one pass suffices. Otherwise a first pass counts the matching GCs
      // so FirstNMatcher and LastNMatcher know the total, then the reader is rewound and a second
      // pass prints.
      GenericPacketReader reader = new GenericPacketReader(fileName);
      // Must come before createMatcher, since the counting matchers write their skip notices to
      // this stream.
      stream = new GCPrintStream(System.out);
      Matcher m = createMatcher(0, first, last, since, until);

      try {
        if (first == 0 && last == 0) {
          ProfilingPacket packet;
          while ((packet = reader.nextPacket()) != null) {
            if (m.isMatch(packet)) {
              packet.print(stream);
            }
          }
        } else {
          // The option checks keep count filters apart from date filters, so the counting pass
          // uses the plain GC matcher.
          assert !(m instanceof TimeBasedMatcher);
          long nrOfPackets = 0;
          ProfilingPacket packet;
          while ((packet = reader.nextPacket()) != null) {
            if (m.isMatch(packet)) {
              ++nrOfPackets;
            }
          }

          // Rewinds so the second pass sees the same packets the count was taken over.
          reader.reset();
          // If the file holds no GCs the total stays 0 and createMatcher again returns the plain
          // matcher, so nothing is printed.
          m = createMatcher(nrOfPackets, first, last, since, until);

          while ((packet = reader.nextPacket()) != null) {
            if (m.isMatch(packet)) {
              packet.print(stream);
            }
          }
        }
      } finally {
        // Both closes run even when reading throws.
        stream.close();
        reader.close();
      }
  }

  /**
   * Date filters take priority. A total of 0 yields the plain GC matcher, as in the first pass,
   * and a nonzero total with a count selects FirstN or LastN. The exception is reached only with a
   * nonzero total but no count, which dumpPackets never asks for.
   */
  private static Matcher createMatcher(long nrOfPackets, long first, long last, long since, long until) {
    if (since == 0 && until == 0) {
      if (nrOfPackets == 0) {
        return new Matcher();
      } else {
        if (first != 0) {
          return new FirstNMatcher(nrOfPackets, first);
        }

        else if (last != 0) {
          return new LastNMatcher(nrOfPackets, last);
        }
      }
    } else {
      return new TimeBasedMatcher(since, until);
    }

    throw new IllegalArgumentException();
  }

  private static class Matcher {
    public boolean isMatch(ProfilingPacket packet) {
      // Base filter that accepts only GcStatistic packets and drops every other packet type; the
      // subclasses narrow it further.
      return packet instanceof GcStatistic;
    }
  }

  private static class TimeBasedMatcher extends Matcher {
    private final long startTime;
    private final long endTime;

    /**
     * @param startTime Start time of earliest allowed packet.
     * @param endTime End time of latest allowed packet or 0, if no end time.
     */
    public TimeBasedMatcher(long startTime, long endTime) {
      this.startTime = startTime;
      // An unset end becomes Long.MAX_VALUE, so only the start bound applies; both bounds are
      // inclusive.
      this.endTime = endTime == 0 ? Long.MAX_VALUE : endTime;
    }

    public boolean isMatch(ProfilingPacket packet) {
      return super.isMatch(packet) &&
             ((GcStatistic) packet).getTimestamp() >= startTime &&
             ((GcStatistic) packet).getTimestamp() <= endTime;
    }
  }

  /**
   * Prints the first count GCs, then one notice of how many were left out. Example: total 10 and
   * count 3 give skipping 7; GCs 1 to 3 match as counter falls from 3 to 0, GC 4 drives counter to
   * -1 and prints 'Skipping the last 7', and later GCs only decrement it further.
   */
  private static class FirstNMatcher extends Matcher {
    private final long skipping;
    private long counter;

    public FirstNMatcher(long nrOfPackets, long count) {
      assert nrOfPackets > 0;
      this.skipping = nrOfPackets - count;
      this.counter = count;
    }

    public boolean isMatch(ProfilingPacket packet) {
      boolean isGc = super.isMatch(packet);
      // The && short-circuits, so non-GC packets never decrement the counter. If count is at least
      // the total, the counter never reaches -1 and no notice appears.
      boolean result = isGc && counter-- > 0;

      // Report the skipped collections once, at the first one not printed.
      if (isGc && counter == -1) {
        stream.println("Skipping the last " + skipping + " garbage collections.");
      }

      return result;
    }
  }

  /**
   * Skips the leading total-minus-count GCs. Example: total 10 and count 3 give skipping 7; the
   * notice prints at construction, before any output, and GCs 1 to 7 fail as skipping falls to 0,
   * so GCs 8 to 10 match.
   */
  private static class LastNMatcher extends Matcher {
    private long skipping;

    public LastNMatcher(long nrOfPackets, long count) {
      assert nrOfPackets > 0;
      this.skipping = nrOfPackets - count;
      // When count is at least the total, skipping is zero or negative, no notice is printed and
      // every GC matches.
      if (count < nrOfPackets) {
        stream.println("Skipping the first " + skipping + " garbage collections.");
      }
    }

    public boolean isMatch(ProfilingPacket packet) {
      // Non-GC packets fail the first test and so do not use up the skip count.
      return super.isMatch(packet) && skipping-- <= 0;
    }
  }

  private static class GCPrintStream extends SimpleProfilingPrintStream {
    public GCPrintStream(PrintStream stream) {
      super(stream);
    }

    /**
     * Prints the size as FormatUtils renders it, followed by the exact count with grouping
     * separators, such as ' (1,048,576 bytes)' in a locale that uses commas.
     */
    protected void printBytes(long nrOfBytes) {
      print(FormatUtils.formattedBytes(nrOfBytes));
      format(" (%,d bytes)", nrOfBytes);
    }

    /**
     * Overridden empty so each dumped packet shows only its body.
     */
    @Override
    public void printlnPacketHeader(ProfilingPacket packet) {
      // Packet headers are not printed.
    }
  }
}
