/*
 * Extracts heap dumps carried as profiling packets into separate .hprof files, or with the display
 * switch only lists them. main parses options and requires exactly one input file. dumpPackets
 * then reads packets in order. A dump-start packet decides whether the dump is selected and opens
 * its output file. Write and seek packets are applied to that file, and a dump-end packet prints
 * size, duration and object count and closes it. When a last count is given, the input is read
 * twice, first to count dumps.
 */
package com.sap.jvm.profiling.tools.hprof;

import com.sap.jvm.internal.util.CommandLineParser;
import com.sap.jvm.internal.util.CommandLineParser.IllegalOptionFormatException;
import com.sap.jvm.internal.util.CommandLineParser.MissingOptionValueException;
import com.sap.jvm.internal.util.CommandLineParser.Option;
import com.sap.jvm.internal.util.CommandLineParser.OptionalEqualsOption;
import com.sap.jvm.internal.util.CommandLineParser.OptionalSwitch;
import com.sap.jvm.internal.util.CommandLineParser.UnknownOptionException;
import com.sap.jvm.profiling.core.ProfilingPacket;
import com.sap.jvm.profiling.impl.memory.event.HprofDumpEndImpl;
import com.sap.jvm.profiling.impl.memory.event.HprofDumpStartImpl;
import com.sap.jvm.profiling.memory.event.HprofDumpSeek;
import com.sap.jvm.profiling.memory.event.HprofDumpWrite;
import com.sap.jvm.profiling.tools.GenericPacketReader;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;

public class HprofDumpWriter {

	/**
	 * Output files are named <prefix>-<dump index>.hprof, relative to the working directory.
	 */
	private static final String DEFAULT_PREFIX = "sapjvm-hprof";

	private static final Option helpOption = new OptionalSwitch("h", "help");
	private static final Option questionOption = new OptionalSwitch("?", "?");
	private static final Option firstOption = new OptionalEqualsOption("f", "first");
	private static final Option lastOption = new OptionalEqualsOption("l", "last");
	private static final Option prefixOption = new OptionalEqualsOption("p", "prefix");
	private static final Option displayOption = new OptionalSwitch("d", "display");

	private static final Option[] options = { helpOption, questionOption, firstOption, lastOption, prefixOption,
			displayOption };

	public static void main(String[] args) throws Exception {
		try {
			CommandLineParser parser = new CommandLineParser(args, options, false);
			String[] unparsedStrings = parser.getRemainingArguments();
			if (parser.isOptionSet(helpOption) || parser.isOptionSet(questionOption)) {
				printUsage();
				return;
			}
			checkRemainingArguments(unparsedStrings);
			// An absent option yields 0, and dumpPackets treats 0 (or any value below 1) as no
			// limit.
			long first = parseLongOption(parser, firstOption);
			long last = parseLongOption(parser, lastOption);
			boolean displayOnly = parser.isOptionSet(displayOption);
			String prefix = DEFAULT_PREFIX;
			if (parser.isOptionSet(prefixOption)) {
				prefix = parser.getValue(prefixOption);
			}
			try {
				dumpPackets(unparsedStrings[0], first, last, prefix, displayOnly);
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
		System.out.println("Extracts hprof heap dumps from a profiling file.");
		System.out.println();
		System.out.println("Syntax: extracthprof [<options> ...] <profiling-file>");
		System.out.println();
		System.out.println("The following options are supported: ");
		System.out.println("-?, --?");
		System.out.println("            Print usage information (this message).");
		System.out.println("-f, --first=<number of dumps>");
		System.out.println("            Extract only the first <number of dumps> heap dumps.");
		System.out.println("-h, --help");
		System.out.println("            Print usage information (this message).");
		System.out.println("-l, --last=<number of dumps>");
		System.out.println("            Extract only the last <number of dumps> heap dumps.");
		System.out.println("-p, --prefix=<prefix>");
		System.out.println("            The prefix for all dump filenames. The default is 'sapjvm-hprof'");
		System.out.println("-d, --display");
		System.out.println("            Only displays the dumps it would write.");
	}

	/**
	 * Exactly one existing, non-directory input path is accepted; otherwise usage is printed and
	 * the process exits with status 1.
	 */
	private static void checkRemainingArguments(String[] args) {
		if (args.length == 0 || args.length > 1) {
			if (args.length > 1) {
				System.err.println("Too many arguments");
			}
			printUsage();
			System.exit(1);
		}
		assert(args.length == 1);
		File file = new File(args[0]);
		if (!file.exists() || file.isDirectory()) {
			System.err.println("File not found: " + args[0]);
			printUsage();
			System.exit(1);
		}
	}

	/**
	 * A value that is not a valid long is rethrown as IllegalOptionFormatException with the long
	 * name, which main reports with usage and exit status 1.
	 */
	private static long parseLongOption(CommandLineParser parser, Option option) throws IllegalOptionFormatException {
		if (parser.isOptionSet(option)) {
			try {
				return Long.parseLong(parser.getValue(option));
			} catch (NumberFormatException e) {
				throw new IllegalOptionFormatException(option.getLongName());
			}
		} else {
			return 0;
		}
	}

	private static void dumpPackets(String fileName, long first, long last, String prefix, boolean displayOnly) throws IOException {
		GenericPacketReader reader = new GenericPacketReader(fileName);
		ProfilingPacket packet;
		RandomAccessFile file = null;
		long startTime = 0;
		long total = 0;
		// Selecting the last dumps needs the total number of dumps, so a separate reader first
		// counts the dump-start packets of the whole file.
		if (last > 0) {
			GenericPacketReader counter = new GenericPacketReader(fileName);
			try {
				while ((packet = counter.nextPacket()) != null) {
					if (packet instanceof HprofDumpStartImpl) {
						total++;
					}
				}
			} finally {
				counter.close();
			}
		}
		long dumpCount = 0;
		// Set at each dump-start packet and kept for the write, seek and end packets of that dump
		// until the next start.
		boolean skip = false;
		try {
			while ((packet = reader.nextPacket()) != null) {
				if(packet instanceof HprofDumpWrite) {
					HprofDumpWrite event = (HprofDumpWrite) packet;
					if (!displayOnly && !skip) {
						file.write(event.getData());
					}
				} else if (packet instanceof HprofDumpSeek) {
					HprofDumpSeek event = (HprofDumpSeek) packet;
					if (!displayOnly && !skip) {
						file.seek(event.getSeekOffset());
					}
				} else if (packet instanceof HprofDumpStartImpl) {
					HprofDumpStartImpl event = (HprofDumpStartImpl) packet;
					// dumpCount is the zero-based position of this dump. Example: with total 5 and
					// last 2, positions 0 to 2 are skipped and 3 and 4 kept; with first 2,
					// positions 2 and up are skipped. With both set, a dump must pass each test.
					skip = (first > 0 && dumpCount >= first) || (last > 0 && dumpCount < total - last);
					// Incremented for skipped dumps as well, so positions stay aligned with total.
					dumpCount++;
					if (skip) {
						continue;
					}
					startTime = event.getStartTime();
					// Uses the index from the packet, not dumpCount, so selecting by first or last
					// does not renumber the files.
					String dumpName = prefix + "-" + event.getDumpIndex() + ".hprof";
					if (displayOnly) {
						System.out.print("Found heap dump '" + dumpName + "' ... ");
					} else {
						System.out.print("Creating heap dump '" + dumpName + "' ... ");
					}
					if (!displayOnly) {
						// Mode "rw" creates the file if it is absent; an existing one is
						// truncated to length 0.
						file = new RandomAccessFile(dumpName, "rw");
						file.setLength(0);
					}
				} else if (packet instanceof HprofDumpEndImpl) {
					HprofDumpEndImpl event = (HprofDumpEndImpl) packet;
					if (skip) {
						continue;
					}
					// Scale by 1/1000, keeping one decimal place.
					double t = ((event.getEndTime() - startTime) / 100L) * 0.1;
					System.out.print("size " + event.getSize() + " took " + t + " s");
					System.out.println(", contains " + event.getNumberOfObjects() + " objects");
					// In display mode no file was opened, so there is nothing to close.
					if (!displayOnly) {
						file.close();
						file = null;
					}
				}
			}
		} finally {
			// Only the main reader is closed here; the counting reader was closed in its own
			// finally.
			reader.close();
		}
	}
}
