/*
 * Validates and summarizes HPROF heap dump files named on the command line. main handles the help
 * switches, checkRemainingArguments rejects an empty list or any bad path, and checkHprofFile then
 * processes each file in order. For each file it compares the fixed header text and prints the
 * identifier size and timestamp. It then walks the records by reading each record header and
 * seeking past its body, counting records per tag until end of file.
 */
package com.sap.jvm.profiling.tools.hprof;

import com.sap.jvm.internal.util.CommandLineParser;
import com.sap.jvm.internal.util.CommandLineParser.IllegalOptionFormatException;
import com.sap.jvm.internal.util.CommandLineParser.MissingOptionValueException;
import com.sap.jvm.internal.util.CommandLineParser.Option;
import com.sap.jvm.internal.util.CommandLineParser.OptionalSwitch;
import com.sap.jvm.internal.util.CommandLineParser.UnknownOptionException;

import java.io.EOFException;
import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.util.Date;

/**
 * This class checks a hprof heap dump.
 */
public class CheckHprof {

	/**
	 * Record tags counted by checkHprofFile; any other tag is reported as unknown but still
	 * skipped using its length.
	 */
	private static final byte HPROF_UTF8 = 0x01;
	private static final byte HPROF_LOAD_CLASS = 0x02;
	private static final byte HPROF_FRAME = 0x04;
	private static final byte HPROF_TRACE = 0x05;
	private static final byte HPROF_HEAP_DUMP = 0x0c;

	private static final Option helpOption = new OptionalSwitch("h", "help");
	private static final Option questionOption = new OptionalSwitch("?", "?");

	private static final Option[] options = {
			helpOption,
			questionOption
	};

	public static void main(String[] args) throws Exception {
		try {
			CommandLineParser parser = new CommandLineParser(args, options, false);
			String[] unparsedStrings = parser.getRemainingArguments();
			if (parser.isOptionSet(helpOption) || parser.isOptionSet(questionOption)) {
				printUsage();
				return;
			}
			checkRemainingArguments(unparsedStrings);
			// An IOException from any file ends the loop, so later files are not checked; the
			// message is printed and main returns normally.
			try {
				for (String file : unparsedStrings) {
					checkHprofFile(file);
				}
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
	 * Exits with status 1 before any file is opened when no path is given or a path is missing or
	 * names a directory.
	 */
	private static void checkRemainingArguments(String[] args) {
		if (args.length == 0) {
			printUsage();
			System.exit(1);
		}
		for (String arg : args) {
			File file = new File(arg);
			if (!file.exists() || file.isDirectory()) {
				System.err.println("File not found: " + arg);
				printUsage();
				System.exit(1);
			}
		}
	}

	private static void checkHprofFile(String fileName) throws IOException {
		RandomAccessFile file = new RandomAccessFile(fileName, "r");
		try {
			System.out.println("Hprof File: " + fileName);
			// The buffer is one byte longer than the header text, so the byte after the text is
			// consumed too; only the text bytes are compared.
			byte[] tag1 = "JAVA PROFILE 1.0.1".getBytes("UTF-8");
			byte[] checkTag1 = new byte[tag1.length + 1];
			file.readFully(checkTag1);
			for (int i = 0; i < tag1.length; i++) {
				if (checkTag1[i] != tag1[i]) {
					System.out.println("Invalid header '" + (char) checkTag1[i] + "' vs. '" + (char) tag1[i] + "'");
					return;
				}
			}
			int oopSize = file.readInt();
			System.out.println("Oop size: " + oopSize);
			// Read as a signed 64-bit value and passed to Date, which treats it as milliseconds
			// since the epoch.
			long timestamp = file.readLong();
			System.out.println("Timestamp: " + new Date(timestamp));
			long nrOfStrings = 0;
			long nrOfLoadedClasses = 0;
			long nrOfTraces = 0;
			long nrOfFrames = 0;
			long nrOfHeapDumps = 0;
			long heapDumpSize = 0;
			try {
				while (true) {
					// Each record header is 9 bytes: one tag byte, a 4-byte time, and a 4-byte
					// length.
					byte tag = file.readByte();
					int time = file.readInt();
					// The length is unsigned 32-bit; masking widens it without sign extension, so
					// 0xFFFFFFFF becomes 4294967295 rather than -1.
					long length = file.readInt() & 0xFFFFFFFFL;
					switch (tag) {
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
						heapDumpSize = heapDumpSize + length;
						break;
					default:
						// The printed offset is the position just after the 9-byte record header,
						// not the start of the record.
						System.out.println("Unknown tag " + tag + " at offset " + file.getFilePointer());
						break;
					}
					// Seeking beyond the end does not throw; the next readByte raises
					// EOFException, which also ends the loop for a truncated last record.
					file.seek(file.getFilePointer() + length);
				}
			} catch (EOFException e) {
				System.out.println("Number of strings: " + nrOfStrings);
				System.out.println("Number of loaded classes: " + nrOfLoadedClasses);
				System.out.println("Number of traces: " + nrOfTraces);
				System.out.println("Number of frames: " + nrOfFrames);
				System.out.println("Number of heap dumps: " + nrOfHeapDumps);
				System.out.println("Size of heap dumps: " + heapDumpSize);
			}
		} finally {
			file.close();
		}
	}
}
