package com.sap.jvm.profiling.tools.hprof;

import com.sap.jvm.profiling.core.ProfilingPacket;
import com.sap.jvm.profiling.impl.memory.event.HprofDumpEndImpl;
import com.sap.jvm.profiling.impl.memory.event.HprofDumpStartImpl;
import com.sap.jvm.profiling.memory.event.HprofDumpSeek;
import com.sap.jvm.profiling.memory.event.HprofDumpWrite;
import com.sap.jvm.profiling.tools.GenericPacketReader;
import com.sap.jvm.util.CommandLineParser;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;

/**
 * This class extracts the hprof heap dumps embedded in a profiling file.
 */
public class HprofDumpWriter {
	
	// Constants.
	
	/** The default name prefix of the resulting files. */
	private static final String DEFAULT_PREFIX = "sapjvm-hprof";
	
	// Command line options.
	
	/** The help option. */
	private static final CommandLineParser.Option helpOption =
		new CommandLineParser.OptionalSwitch("h", "help");
	
	/** The question mark option. */
	private static final CommandLineParser.Option questionOption =
		new CommandLineParser.OptionalSwitch("?", "?");
	
	/** The number of dumps to extract from the start of the file. */
	private static final CommandLineParser.Option firstOption =
		new CommandLineParser.OptionalEqualsOption("f", "first");
	
	/** The number of dumps to extract from the end of the file. */
	private static final CommandLineParser.Option lastOption =
		new CommandLineParser.OptionalEqualsOption("l", "last");
	
	/** The prefix of extracted heap dumps. */
	private static final CommandLineParser.Option prefixOption =
		new CommandLineParser.OptionalEqualsOption("p", "prefix");
	
	/** The display option. */
	private static final CommandLineParser.Option displayOption =
		new CommandLineParser.OptionalSwitch("d", "display");
	
	/** An array containing all supported options. */
	private static final CommandLineParser.Option[] options =
		new CommandLineParser.Option[] {
		helpOption,
		questionOption,
		firstOption,
		lastOption,
		prefixOption,
		displayOption
	};
	
	
	/**
	 * The main method of the hprof dump writer for the command line. It implements the command 
	 * line argument parsing.
	 * @param args The command line arguments.
	 * @throws Exception If something goes wrong.
	 */
	public static void main(String[] args) throws Exception {
		// Parsing errors land in the catch blocks below, each exiting with status 1 after the
		// usage text.
		try {
			CommandLineParser parser = new CommandLineParser(args, options, false);
			
			String[] unparsedStrings = parser.getRemainingArguments();
			
			// If the help option is set, the usage description is printed.
			if(parser.isOptionSet(helpOption) || parser.isOptionSet(questionOption)) {
				// Help is tested before the file check, so it works without a file.
				printUsage();
				return;
			}
			
			// Exactly one argument must remain, naming an existing file that is not a directory.
			// Otherwise this exits with status 1.
			checkRemainingArguments(unparsedStrings);
			
			// Zero when the option is absent, which extracts every dump. A non-numeric value throws
			// IllegalOptionFormatException, which is handled below with status 1.
			long first = parseLongOption(parser, firstOption);
			long last = parseLongOption(parser, lastOption);
			
			boolean displayOnly = parser.isOptionSet(displayOption);
			
			// Set the prefix, either by the user or to the default string.
			String prefix = DEFAULT_PREFIX;
			if(parser.isOptionSet(prefixOption)) {
				prefix = parser.getValue(prefixOption);
			}
			
			try {
				// Index 0 is the single file that checkRemainingArguments let through.
				dumpPackets(unparsedStrings[0], first, last, prefix, displayOnly);
			} catch(IOException e) {
				// Extraction stops with a message but without System.exit(1). Dump files already
				// written remain.
				System.err.println("Error while reading file: " + e.getMessage());
			}
		} catch(CommandLineParser.UnknownOptionException e) {
			System.err.println("Unknown option '" + e.getMessage() + "'.");
			printUsage();
			System.exit(1);
		} catch(CommandLineParser.IllegalOptionFormatException e) {
			System.err.println("Format of option '" + e.getMessage() + "' illegal.");
			printUsage();
			System.exit(1);
		} catch(CommandLineParser.MissingOptionValueException e) {
			System.err.println("Value of option '" + e.getMessage() + "' missing.");
			printUsage();
			System.exit(1);
		}
	}
	
	/** Prints the usage description to the standard output. */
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
		System.out.println("            The prefix for all dump filenames. " +
				"The default is '" + DEFAULT_PREFIX + "'");
		System.out.println("-d, --display");
		System.out.println("            Only displays the dumps it would write.");
	}
	
	/**
	 * Checks if there is exactly one argument which is a file at the end of
	 * the command line. If not a usage description is printed and the tool
	 * is exited with an error.
	 * @param args The remaining arguments.
	 */
	private static void checkRemainingArguments(String[] args) {
		if(args.length == 0 || args.length > 1) {
			if (args.length > 1) System.err.println("Too many arguments");
			printUsage();
			System.exit(1);
		}
		
		assert(args.length == 1);
		
		File file = new File(args[0]);
		
		if(!file.exists() || file.isDirectory()) {
			System.err.println("File not found: " + args[0]);
			printUsage();
			System.exit(1);
		}
	}
	
	/**
	 * Parses a long option. If the option is not set, zero will be returned.
	 * @param parser the command line parser.
	 * @param option the option to parse.
	 * @return the value of the parameter.
	 * @throws CommandLineParser.IllegalOptionFormatException if the format of the parameter is
	 * illegal.
	 */
	private static long parseLongOption(CommandLineParser parser, CommandLineParser.Option option)
		throws CommandLineParser.IllegalOptionFormatException {
		if(parser.isOptionSet(option)) {
			try {
				// Long.parseLong accepts a leading sign, so negative values pass here.
				return Long.parseLong(parser.getValue(option));
			} catch(NumberFormatException e) {
				// The long name is used so the message printed in main names the option, e.g.
				// "first".
				throw new CommandLineParser.IllegalOptionFormatException(option.getLongName());
			}
		}
		return 0;
	}

	/**
	 * Reads a profiling file and writes the data of the embedded hprof dumps. Each dump
	 * is written to a file named <code> prefix-n.hprof</code>, where <code> n </code> is
	 * the index of the heap dump as stored in the file.
	 * @param fileName the name of the file to read and analyze.
	 * @param first the number of dumps to extract from the beginning of the file.
	 * @param last the number of dumps to extract from the end of the file.
	 * @param prefix the prefix of the extracted dumps.
	 * @param displayOnly only displays the dumps it would write
	 * @throws IOException if the file cannot be opened or read.
	 */
	private static void dumpPackets(String fileName, long first, long last, String prefix, boolean displayOnly) throws IOException {
		GenericPacketReader reader = new GenericPacketReader(fileName);
		
		// Kept across packets so an end packet is timed against the most recent start packet.
		long startTime = 0;
		// Dumps are numbered from 0 in file order; those from 'from' up to 'to' are handled, and
		// the packets of the others are skipped. --last needs the number of dumps, so it counts
		// them first.
		long nr = -1, from = 0, to = first > 0 ? first : Long.MAX_VALUE;
		boolean skip = false;
		
		try {
			ProfilingPacket packet;
			if (last > 0) {
				while ((packet = reader.nextPacket()) != null) if (packet instanceof HprofDumpStartImpl) from++;
				from -= last;
				reader.reset();
			}
			
			// Holds the dump between a start and its end packet. Start opens it, write and seek
			// packets act on it, and end closes it and resets it to null. In display mode it stays
			// null and is never used.
			RandomAccessFile file = null;
			
			while((packet = reader.nextPacket()) != null) {
				if (packet instanceof HprofDumpStartImpl) skip = ++nr < from || nr >= to;
				if (skip) continue;
				if(packet instanceof HprofDumpWrite) {
					HprofDumpWrite event = (HprofDumpWrite)packet;
					// Writes at the current position, which an earlier seek packet may have moved,
					// so packets must be applied in file order.
					if(!displayOnly) file.write(event.getData());
				} else if(packet instanceof HprofDumpSeek) {
					HprofDumpSeek event = (HprofDumpSeek)packet;
					if(!displayOnly) file.seek(event.getSeekOffset());
				} else if(packet instanceof HprofDumpStartImpl) {
					HprofDumpStartImpl event = (HprofDumpStartImpl)packet;
					startTime = event.getStartTime();
					// The name uses the index stored in the packet, not a running count, e.g.
					// prefix-3.hprof for index 3.
					String dumpName = prefix + "-" + event.getDumpIndex() + ".hprof";
					if(displayOnly) {
						System.out.print("Found heap dump '" + dumpName + "' ... ");
					} else {
						System.out.print("Creating heap dump '" + dumpName + "' ... ");
					}
					// Mode "rw" creates the file or opens an existing one, which is then truncated.
					if (!displayOnly) { file = new RandomAccessFile(dumpName, "rw"); file.setLength(0); }
				} else if(packet instanceof HprofDumpEndImpl) {
					HprofDumpEndImpl event = (HprofDumpEndImpl)packet;
					// The difference is divided by 100 in integer arithmetic before scaling by
					// 0.1. A difference of 12345 gives 123, printed as about 12.3.
					double seconds = (double)((event.getEndTime() - startTime)/100)*0.1;
					System.out.print("size " + event.getSize() + " took " + seconds + " s");
					System.out.println(", contains " + event.getNumberOfObjects() + " objects");
					if (!displayOnly) {
						file.close();
						file = null;
					}
				}
			}
		} finally {
			// Runs even when a packet fails, so the reader is closed on every path.
			reader.close();
		}
	}
}
