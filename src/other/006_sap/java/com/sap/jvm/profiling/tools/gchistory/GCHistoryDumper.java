/*
 * A command-line tool that prints the GC statistic packets of one GC history file, optionally
 * limited to the first or last N collections or to a date range, at a chosen trace level. main
 * parses the options and checks the argument count, the file, conflicting options and the
 * since/until order, exiting with status 1 on an error, then calls dumpPackets. dumpPackets
 * filters packets with a Matcher from createMatcher. For first or last it reads the file twice,
 * once to count GcStatistic packets and once to print. The static stream must be set before a
 * counting matcher is built, because those matchers print their skip notes into it.
 */
package com.sap.jvm.profiling.tools.gchistory;

import com.sap.jvm.internal.util.CommandLineParser;
import com.sap.jvm.internal.util.CommandLineParser.IllegalOptionFormatException;
import com.sap.jvm.internal.util.CommandLineParser.MissingOptionValueException;
import com.sap.jvm.internal.util.CommandLineParser.Option;
import com.sap.jvm.internal.util.CommandLineParser.UnknownOptionException;
import com.sap.jvm.profiling.core.ProfilingPacket;
import com.sap.jvm.profiling.core.SimpleProfilingPrintStream;
import com.sap.jvm.profiling.i18n.DataFormatter;
import com.sap.jvm.profiling.memory.event.GcStatistic;
import com.sap.jvm.profiling.memory.event.GcStatisticTraceLevel;
import com.sap.jvm.profiling.tools.GenericPacketReader;

import java.io.File;
import java.io.IOException;
import java.io.PrintStream;
import java.text.ParseException;
import java.text.SimpleDateFormat;

/**
 * Dumps all packets of the given GC history file.
 */
public class GCHistoryDumper {

  private static final CommandLineParser.Option helpOption = new CommandLineParser.OptionalSwitch("h", "help");
  private static final CommandLineParser.Option questionOption = new CommandLineParser.OptionalSwitch("?", "?");
  private static final CommandLineParser.Option firstOption = new CommandLineParser.OptionalEqualsOption("f", "first");
  private static final CommandLineParser.Option lastOption = new CommandLineParser.OptionalEqualsOption("l", "last");
  private static final CommandLineParser.Option sinceOption = new CommandLineParser.OptionalEqualsOption("s", "since");
  private static final CommandLineParser.Option traceOption = new CommandLineParser.OptionalEqualsOption("t", "trace");
  private static final CommandLineParser.Option untilOption = new CommandLineParser.OptionalEqualsOption("u", "until");

  private static final CommandLineParser.Option[] options =
    { helpOption, questionOption, firstOption, lastOption, sinceOption, traceOption, untilOption };

  /**
   * Assigned in dumpPackets before any matcher exists; FirstNMatcher and LastNMatcher write their
   * notes through it.
   */
  private static GCPrintStream stream;

  /**
   * Help is checked before the file argument, so -h works without one. Format errors thrown by the
   * parse helpers reach the catch blocks below, which print usage and exit with status 1.
   */
  public static void main(String[] args) throws Exception {
    try {
      CommandLineParser parser = new CommandLineParser(args, options, false);
      String[] unparsedStrings = parser.getRemainingArguments();
      if (parser.isOptionSet(helpOption) || parser.isOptionSet(questionOption)) {
        printUsage();
        return;
      }
      checkRemainingArguments(unparsedStrings);
      checkValidOptionsCombinations(parser);
      // Negative values are clamped to 0, which later code reads as not set: --first=-3 acts as if
      // --first were absent, and every GC is printed.
      long first = Math.max(0, parseLongOption(parser, firstOption));
      long last = Math.max(0, parseLongOption(parser, lastOption));
      long since = Math.max(0, parseDateOption(parser, sinceOption));
      long until = Math.max(0, parseDateOption(parser, untilOption));
      if (parser.isOptionSet(traceOption)) {
        // The number is handed on with no range check here; without --trace the SHORT level
        // applies.
        int level = (int) parseLongOption(parser, traceOption);
        GcStatisticTraceLevel.setCurrentLevel(GcStatisticTraceLevel.get(level));
      } else {
        GcStatisticTraceLevel.setCurrentLevel(GcStatisticTraceLevel.SHORT);
      }
      // Called only after parsing, because it compares the parsed since and until times.
      checkOptions(parser, first, last, since, until);
      try {
        // Index 0 exists because checkRemainingArguments exits unless exactly one argument
        // remains. A read error only prints a message, and the program ends normally.
        dumpPackets(unparsedStrings[0], first, last, since, until);
      } catch (IOException e) {
        System.err.println("Error while reading file: " + e.getMessage());
      }
    } catch (UnknownOptionException e) {
      System.err.println("Unknown option '" + e.getMessage() + "'.");
      printUsage();
      System.exit(1);
    } catch (IllegalOptionFormatException e) {
      System.err.println("Format of option '" + e.getMessage() + "' illegal.");
      printUsage();
      System.exit(1);
    } catch (MissingOptionValueException e) {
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
   * Exits with status 1 on zero or several arguments, or when the path is missing or is a
   * directory; zero arguments prints only the usage text.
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
   * First and last exclude each other and both dates, while since and until may be combined. The
   * else-if chain reports only the first conflict found.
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
   * The order check needs both dates set; equal dates pass and select GCs stamped at exactly that
   * time.
   */
  private static void checkOptions(CommandLineParser parser, long first, long last, long since, long until) {
    if (since != 0 && until != 0 && since > until) {
      System.err.println(
        "Date specified for --since (" + parser.getValue(sinceOption) + ") must be smaller than the date specified for --until ("
          + parser.getValue(untilOption) + ")."
      );
      printUsage();
      System.exit(1);
    }
  }

  /**
   * Returns 0 for an absent option, the same as an explicit 0. A non-numeric value becomes
   * IllegalOptionFormatException with the option's long name.
   */
  private static long parseLongOption(CommandLineParser parser, Option option) throws IllegalOptionFormatException {
    if (parser.isOptionSet(option)) {
      try {
        return Long.parseLong(parser.getValue(option));
      } catch (NumberFormatException e) {
        throw new IllegalOptionFormatException(option.getLongName());
      }
    }
    return 0;
  }

  /**
   * Tries the date-time pattern first, then date only, which yields midnight of that day in the
   * default time zone. Returns epoch milliseconds, or 0 when the option is absent.
   */
  private static long parseDateOption(CommandLineParser parser, Option option) throws IllegalOptionFormatException {
    if (parser.isOptionSet(option)) {
      SimpleDateFormat longFormat = new SimpleDateFormat("yyyy/MM/dd-HH:mm:ss");
      try {
        return longFormat.parse(parser.getValue(option)).getTime();
      } catch (ParseException e) {
        SimpleDateFormat shortFormat = new SimpleDateFormat("yyyy/MM/dd");
        try {
          return shortFormat.parse(parser.getValue(option)).getTime();
        } catch (ParseException e1) {
          throw new IllegalOptionFormatException(option.getLongName());
        }
      }
    }
    return 0;
  }

  /**
   * Without first or last, a single pass prints every packet the matcher accepts.
   */
  private static void dumpPackets(String fileName, long first, long last, long since, long until) throws IOException {
    GenericPacketReader reader = new GenericPacketReader(fileName);
    stream = new GCPrintStream(System.out);
    // With a count of 0 this is a TimeBasedMatcher when a date is set and the plain Matcher
    // otherwise. In the first/last branch no date can be set, so the first pass counts every
    // GcStatistic packet.
    Matcher m = createMatcher(0L, first, last, since, until);
    try {
      if (first != 0 || last != 0) {
        long nrOfPackets = 0;
        ProfilingPacket packet;
        while ((packet = reader.nextPacket()) != null) {
          if (m.isMatch(packet)) {
            ++nrOfPackets;
          }
        }
        // Rewinds so the second pass sees the same packets that were counted.
        reader.reset();
        // A count of 0 gives the plain Matcher, so a file without GC statistics prints nothing and
        // the counting matchers, which need a positive count, are never built.
        m = createMatcher(nrOfPackets, first, last, since, until);
        while ((packet = reader.nextPacket()) != null) {
          if (m.isMatch(packet)) {
            packet.print(stream);
          }
        }
      } else {
        assert !(m instanceof TimeBasedMatcher);
        ProfilingPacket packet;
        while ((packet = reader.nextPacket()) != null) {
          if (m.isMatch(packet)) {
            packet.print(stream);
          }
        }
      }
    } finally {
      stream.close();
      reader.close();
    }
  }

  /**
   * Dates take precedence over counts. The final exception is reached only with a positive count
   * and neither first nor last, which dumpPackets never requests.
   */
  private static Matcher createMatcher(long nrOfPackets, long first, long last, long since, long until) {
    if (since != 0 || until != 0) {
      return new TimeBasedMatcher(since, until);
    }
    if (nrOfPackets == 0) {
      return new Matcher();
    } else if (first != 0) {
      return new FirstNMatcher(nrOfPackets, first);
    } else if (last != 0) {
      return new LastNMatcher(nrOfPackets, last);
    }
    throw new IllegalArgumentException();
  }

  /**
   * Subclasses call this first, and the short-circuit keeps non-GC packets from touching their
   * counters.
   */
  private static class Matcher {

    public boolean isMatch(ProfilingPacket packet) {
      return packet instanceof GcStatistic;
    }

  }

  private static class TimeBasedMatcher extends Matcher {

    private final long startTime;
    private final long endTime;

    /**
     * An end of 0 means no upper bound; both bounds are inclusive.
     */
    public TimeBasedMatcher(long startTime, long endTime) {
      this.startTime = startTime;
      this.endTime = (endTime == 0 ? Long.MAX_VALUE : endTime);
    }

    @Override
    public boolean isMatch(ProfilingPacket packet) {
      return super.isMatch(packet) && ((GcStatistic) packet).getTimestamp() >= startTime && ((GcStatistic) packet).getTimestamp()
        <= endTime;
    }

  }

  private static class FirstNMatcher extends Matcher {

    private final long skipping;
    private long counter;

    /**
     * With 10 GCs and count 3, skipping is 7 and counter 3; skipping only feeds the note.
     */
    public FirstNMatcher(long nrOfPackets, long count) {
      assert nrOfPackets > 0;
      this.skipping = nrOfPackets - count;
      this.counter = count;
    }

    @Override
    public boolean isMatch(ProfilingPacket packet) {
      // With counter 3 the first three GCs match, and the fourth sees 0, fails and leaves counter
      // at -1, which prints the note once. The beforeCounter comparison stops later non-GC
      // packets, which leave counter at -1, from repeating it. If count is at least the total,
      // counter never reaches -1 and no note appears.
      long beforeCounter = counter;
      boolean result = super.isMatch(packet) && counter-- > 0;
      if (beforeCounter != counter && counter == -1) {
        stream.println("Skipping the last " + skipping + " garbage collections.");
      }
      return result;
    }

  }

  private static class LastNMatcher extends Matcher {

    private long skipping;

    /**
     * The note is printed here, before the second pass prints anything, and only when some GCs are
     * dropped.
     */
    public LastNMatcher(long nrOfPackets, long count) {
      assert nrOfPackets > 0;
      this.skipping = nrOfPackets - count;
      if (count < nrOfPackets) {
        stream.println("Skipping the first " + skipping + " garbage collections.");
      }
    }

    @Override
    public boolean isMatch(ProfilingPacket packet) {
      // With skipping 7, the first seven GCs see 7 down to 1 and fail, the eighth sees 0, and
      // later ones see negative values, so the last three match.
      boolean result = super.isMatch(packet) && skipping-- <= 0;
      return result;
    }

  }

  /**
   * Byte counts print in readable form followed by the exact figure, and packet headers are
   * suppressed.
   */
  private static class GCPrintStream extends SimpleProfilingPrintStream {

    public GCPrintStream(PrintStream stream) {
      super(stream);
    }

    @Override
    protected void printBytes(long nrOfBytes) {
      print(DataFormatter.getNrOfBytesText(nrOfBytes));
      // %,d groups digits by the default locale, so 1048576 prints as 1,048,576 in an English
      // locale.
      format(" (%,d bytes)", nrOfBytes);
    }

    @Override
    public void printlnPacketHeader(ProfilingPacket packet) {
      // No packet header is printed.
    }

  }

}
