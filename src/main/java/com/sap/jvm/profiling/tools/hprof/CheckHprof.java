package com.sap.jvm.profiling.tools.hprof;

import com.sap.jvm.util.CommandLineParser;

import java.io.EOFException;
import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.util.Date;

/**
 * This class checks a hprof heap dump. It analyzes the header and all
 * top level hprof records of the file.
 * The hprof records are counted. For all heap dumps the size is summed up. 
 * 
 * @see HprofDumpWriter
 */
public class CheckHprof {
	
	// Hprof record tags.
	
	/** The hprof tag constant for an hprof UTF8 string. */
	private static final byte HPROF_UTF8 = 0x01;
	
	/** The hprof tag constant for an hprof class load packet. */
	private static final byte HPROF_LOAD_CLASS = 0x02;
	
	/** The hprof tag constant for an hprof frame. */
	private static final byte HPROF_FRAME = 0x04;
	
	/** The hprof tag constant for an hprof stack trace. */
	private static final byte HPROF_TRACE = 0x05;
	
	/** The hprof tag constant for an hprof heap dump. */
	private static final byte HPROF_HEAP_DUMP = 0x0C;
	
	// Command line options.
	
	/** The help option. */
	private static final CommandLineParser.Option helpOption =
		new CommandLineParser.OptionalSwitch("h", "help");
	
	/** The question mark option. */
	private static final CommandLineParser.Option questionOption =
		new CommandLineParser.OptionalSwitch("?", "?");
	
	/** An array containing all supported options. */
	private static final CommandLineParser.Option[] options =
		new CommandLineParser.Option[] {
		helpOption,
		questionOption
	};
	
	/**
	 * The main method of the hprof check tool for the command line. It implements 
	 * the command line argument parsing. Then each given file is checked.
	 * @param args The command line arguments.
	 * @throws Exception If something goes wrong.
	 */
	public static void main(String[] args) throws Exception {
		// Parsing errors thrown by the constructor are handled by the catch blocks below. Each one
		// prints the usage text and exits with status 1.
		try {
			CommandLineParser parser = new CommandLineParser(args, options, false);
			
			String[] unparsedStrings = parser.getRemainingArguments();
			
			// If the help option is set, the usage description is printed.
			if(parser.isOptionSet(helpOption) || parser.isOptionSet(questionOption)) {
				// Help is tested before the file checks, so it works even when no file is given.
				printUsage();
				return;
			}
			
			// Exits with status 1 when no file is given or the first one does not exist. Only
			// args[0] is tested here, so a missing later file shows up as an IOException from
			// checkHprofFile.
			checkRemainingArguments(unparsedStrings);
			
			// A single IOException stops the loop, so files after the failing one are not checked.
			// This includes the EOFException from a file shorter than its 19-byte header.
			try {
				for(String file : unparsedStrings) {
					checkHprofFile(file);
				}
			} catch(IOException e) {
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
		System.out.println("Checks a hprof heap dump.");
		System.out.println();
		System.out.println("Syntax: checkhprof [<options> ...] <hprof-file> [<hprof-file> ...]");
		System.out.println();
		System.out.println("The following options are supported: ");
		System.out.println("-?, --?");
		System.out.println("            Print usage information (this message).");
		System.out.println("-h, --help");
		System.out.println("            Print usage information (this message).");
	}
	
	/**
	 * Checks if there is at least one argument at the end of the command line
	 * and the first one is an existing file. If not a usage description is
	 * printed and the tool is exited with an error.
	 * @param args The remaining arguments.
	 */
	private static void checkRemainingArguments(String[] args) {
		if(args.length == 0) {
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
	 * Checks the given hprof file and prints for each known type of
	 * hprof record found the number of occurrences.
	 * @param fileName The name of the file to analyze.
	 * @throws IOException If the file cannot be opened or read.	 
	 */
	private static void checkHprofFile(String fileName) throws IOException {
		RandomAccessFile file = new RandomAccessFile(fileName, "r");
		
		System.out.println("Hprof File: " + fileName);
		
		// Read the header including its terminating zero byte
		byte[] tagBytes = "JAVA PROFILE 1.0.1".getBytes("UTF-8");
		// The header is the 18 bytes of the version string plus one zero byte, 19 in all. Only the
		// first 18 are compared. The zero byte is read just to reach the identifier size.
		byte[] fileHeader = new byte[tagBytes.length + 1];
		file.readFully(fileHeader);
		
		// Check the header
		for(int i = 0; i < tagBytes.length; i++) {
			if(fileHeader[i] != tagBytes[i]) {
				System.out.println("Invalid header '" + (char)fileHeader[i] +
						"' vs. '" + (char) tagBytes[i] + "'");
				return;
			}
		}
		
		// Print size of identifiers
		int oopSize = file.readInt();
		// Read as a big-endian 4-byte int, as RandomAccessFile reads all multi-byte values.
		System.out.println("Oop size: " + oopSize);
		
		// Print timestamp
		long timestamp = file.readLong();
		// The 8-byte value is treated as milliseconds since the epoch.
		System.out.println("Timestamp: " + new Date(timestamp));
		
		long nrOfStrings = 0;
		long nrOfLoadedClasses = 0;
		long nrOfTraces = 0;
		long nrOfFrames = 0;
		long nrOfHeapDumps = 0;
		// A long, so summing many int lengths does not overflow.
		long heapDumpSize = 0;
		
		// The loop has no normal exit. It ends only with an EOFException, also when the file ends
		// inside a record header, and the counts are then printed. Any other IOException
		// propagates and prints no counts.
		try {
			// Read records until the end of the file is reached
			while(true) {
				// Each record starts with a 9-byte header: a one-byte tag, a 4-byte int that is
				// read and discarded, and the 4-byte body length. Every body, known or not, is
				// then skipped by that length. Seeking past the end of the file is allowed, and
				// the next readByte throws the EOFException.
				byte tag = file.readByte();
				file.readInt();
				long length = file.readInt() & 0xFFFFFFFFL;
				
				switch(tag) {
				case HPROF_UTF8:
					nrOfStrings++;
					break;
				case HPROF_LOAD_CLASS:
					nrOfLoadedClasses++;
					break;
				case HPROF_FRAME:
					nrOfFrames++;
					break;
				case HPROF_TRACE:
					nrOfTraces++;
					break;
				case HPROF_HEAP_DUMP:
					nrOfHeapDumps++;
					// Only body lengths are summed; the 9-byte record headers are not included.
					heapDumpSize += length;
					break;
				default:
					// The printed offset is already past the record header, 9 bytes after the tag,
					// at the start of the unknown body.
					System.out.println("Unknown tag " + tag + " at offset " + file.getFilePointer());
					break;
				}
				
				// Skip current packet
				file.seek(file.getFilePointer() + length);
			}
		} catch(EOFException e) {
			// Print result
			System.out.println("Number of strings: " + nrOfStrings);
			System.out.println("Number of loaded classes: " + nrOfLoadedClasses);
			System.out.println("Number of traces: " + nrOfTraces);
			System.out.println("Number of frames: " + nrOfFrames);
			System.out.println("Number of heap dumps: " + nrOfHeapDumps);
			System.out.println("Size of heap dumps: " + heapDumpSize);
		}
	}
}
