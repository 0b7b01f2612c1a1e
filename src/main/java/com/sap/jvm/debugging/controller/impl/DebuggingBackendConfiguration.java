/*
 * Builds an immutable set of settings for the debugger daemon, either from command-line arguments
 * through create or from system properties alone through getDefault. Every setting except the
 * daemon port falls back on a system property read once when the class loads. A command-line
 * option overrides that property. A missing property leaves -1, or 8000 for the default debug
 * port, or null for the two strings. create validates the daemon port and returns null whenever
 * the arguments are unusable, while getDefault does no parsing or checking. setDebuggee derives a
 * copy instead of changing the instance.
 */
package com.sap.jvm.debugging.controller.impl;

import com.sap.jvm.internal.util.CommandLineParser;
import com.sap.jvm.internal.util.CommandLineParser.CommandLineException;
import com.sap.jvm.internal.util.CommandLineParser.Option;
import com.sap.jvm.internal.util.CommandLineParser.OptionalEqualsOption;
import com.sap.jvm.internal.util.CommandLineParser.OptionalSwitch;
import com.sap.jvm.tracing.Trace;

import java.util.Arrays;

public final class DebuggingBackendConfiguration {
	/**
	 * Null when the property is unset, and then the debuggee host stays null unless
	 * --debuggee_host is given.
	 */
	private static final String HOST = System.getProperty("com.sap.jvm.debugging.controller.host");
	/**
	 * Integer.getInteger returns -1 when the property is absent or not a decimal integer, so -1
	 * means "not given" for this and the following numeric settings.
	 */
	private static final int PORT = Integer.getInteger("com.sap.jvm.debugging.controller.port", -1);
	private static final int LISTEN_PORT = Integer.getInteger("com.sap.jvm.debugging.controller.listenport", -1);
	private static final int PID = Integer.getInteger("com.sap.jvm.debugging.controller.pid", -1);
	private static final int SYSNR = Integer.getInteger("com.sap.jvm.debugging.controller.sysnr", -1);
	private static final int VMID = Integer.getInteger("com.sap.jvm.debugging.controller.vmid", -1);
	/**
	 * Unlike the other numeric fallbacks this one is 8000, so getDefaultDebugPort is never -1
	 * unless set that way explicitly.
	 */
	private static final int DEFAULT_PORT = Integer.getInteger("com.sap.jvm.debugging.controller.default.port", 8000);
	private static final String JOURNAL_FILE_PREFIX = System.getProperty("com.sap.jvm.debugging.controller.journal.file");

	private static final Option helpOption = new OptionalSwitch("h", "help");
	private static final Option questionOption = new OptionalSwitch("?", "?");
	private static final Option backendPortOption = new OptionalEqualsOption("p", "port");
	private static final Option debuggeeHostOption = new OptionalEqualsOption("t", "debuggee_host");
	private static final Option debuggeePortOption = new OptionalEqualsOption("r", "debuggee_port");
	private static final Option pidOption = new OptionalEqualsOption("i", "pid");
	private static final Option sysnrOption = new OptionalEqualsOption("s", "sysnr");
	private static final Option vmidOption = new OptionalEqualsOption("v", "vmid");
	private static final Option defaultDebugPortOption = new OptionalEqualsOption("d", "default_debug_port");
	private static final Option journalFilePrefixOption = new OptionalEqualsOption("j", "journal");
	private static final Option listenPortOption = new OptionalEqualsOption("l", "listen_port");
	/**
	 * Lists every option that create checks, 11 in all, and is passed to the parser.
	 */
	private static final Option[] options = new Option[] { helpOption, questionOption, backendPortOption, debuggeeHostOption, debuggeePortOption, listenPortOption, pidOption, sysnrOption, vmidOption, defaultDebugPortOption, journalFilePrefixOption };

	private final int backendPort;
	private final String debuggeeHost;
	private final int debuggeePort;
	private final int listenPort;
	private final int debuggeePid;
	private final int debuggeeSysNr;
	private final int debuggeeVmId;
	private final int defaultDebugPort;
	private final String journalFilePrefix;
	/**
	 * True for instances from create and false for those from getDefault; setDebuggee carries the
	 * flag over unchanged.
	 */
	private final boolean isConsole;

	private DebuggingBackendConfiguration(int backendPort, String debuggeeHost, int debuggeePort, int listenPort, int debuggeePid, int debuggeeSysNr, int debuggeeVmId, int defaultDebugPort, String journalFilePrefix, boolean isConsole) {
		this.backendPort = backendPort;
		this.debuggeeHost = debuggeeHost;
		this.debuggeePort = debuggeePort;
		this.listenPort = listenPort;
		this.debuggeePid = debuggeePid;
		this.debuggeeSysNr = debuggeeSysNr;
		this.debuggeeVmId = debuggeeVmId;
		this.defaultDebugPort = defaultDebugPort;
		this.journalFilePrefix = journalFilePrefix;
		this.isConsole = isConsole;
	}

	public int getBackendPort() {
		return backendPort;
	}

	public String getDebuggeeHost() {
		return debuggeeHost;
	}

	public int getDebuggeePort() {
		return debuggeePort;
	}

	public int getListenPort() {
		return listenPort;
	}

	public int getDebuggeePid() {
		return debuggeePid;
	}

	public int getDebuggeeSystemNumber() {
		return debuggeeSysNr;
	}

	public int getDebuggeeVmId() {
		return debuggeeVmId;
	}

	public int getDefaultDebugPort() {
		return defaultDebugPort;
	}

	public String getJournalFilePrefix() {
		return journalFilePrefix;
	}

	public boolean isConsole() {
		return isConsole;
	}

	/**
	 * Replaces only the debuggee host and port and copies every other field, leaving this instance
	 * untouched.
	 */
	public DebuggingBackendConfiguration setDebuggee(String host, int port) {
		return new DebuggingBackendConfiguration(backendPort, host, port, listenPort, debuggeePid, debuggeeSysNr, debuggeeVmId, defaultDebugPort, journalFilePrefix, isConsole);
	}

	/**
	 * Returns null in four cases: help was requested, more than one positional argument was given,
	 * the daemon port is out of range, or the parser threw a CommandLineException.
	 */
	public static DebuggingBackendConfiguration create(String[] args) {
		try {
			CommandLineParser parser = new CommandLineParser(args, options, true);
			// Arguments the parser did not match to an option; at most one is allowed, and it is
			// taken as the daemon port.
			String[] unparsedStrings = parser.getRemainingArguments();

			// Help is checked before the argument count, so "-h a b" prints usage without the
			// count error.
			if (parser.isOptionSet(helpOption) || parser.isOptionSet(questionOption)) {
				printUsage();
				return null;
			}

			if (unparsedStrings.length > 1) {
				System.err.println("Incorrect number of arguments: " + Arrays.toString(args));
				printUsage();
				return null;
			}

			int backendPort = -1;
			if (unparsedStrings.length == 1) {
				backendPort = Integer.parseInt(unparsedStrings[0]);
			}
			// --port overrides the positional value. A non-numeric --port is traced and the
			// positional value is kept, so "9000 --port=abc" still yields 9000.
			backendPort = parseIntegerOption(parser, backendPortOption, backendPort);

			// Accepts 1 to 65534; for example --port=65535 is rejected, and so is the -1 left when
			// no port was given.
			if (backendPort <= 0 || backendPort >= 65535) {
				// Picks the message: if neither a positional value nor --port was supplied,
				// backendPort is still -1 and the user is told no port was specified.
				if (unparsedStrings.length > 0 || parser.isOptionSet(backendPortOption)) {
					System.err.println("JVM debugger daemon port out of range: " + backendPort);
				} else {
					System.err.println("No JVM debugger daemon port specified.");
				}
				printUsage();
				return null;
			}

			// Each remaining setting uses the option value when present and otherwise the
			// system-property fallback read at class load.
			String debuggeeHost = parseStringOption(parser, debuggeeHostOption, HOST);
			int debuggeePort = parseIntegerOption(parser, debuggeePortOption, PORT);
			int listenPort = parseIntegerOption(parser, listenPortOption, LISTEN_PORT);
			int debuggeePid = parseIntegerOption(parser, pidOption, PID);
			int debuggeeSysNr = parseIntegerOption(parser, sysnrOption, SYSNR);
			int debuggeeVmId = parseIntegerOption(parser, vmidOption, VMID);
			int defaultDebugPort = parseIntegerOption(parser, defaultDebugPortOption, DEFAULT_PORT);
			String journalFilePrefix = parseStringOption(parser, journalFilePrefixOption, JOURNAL_FILE_PREFIX);

			// Marks the result as a console configuration.
			return new DebuggingBackendConfiguration(backendPort, debuggeeHost, debuggeePort, listenPort, debuggeePid, debuggeeSysNr, debuggeeVmId, defaultDebugPort, journalFilePrefix, true);
		} catch (CommandLineException e) {
			Trace.error("Error while parsing command arguments: " + Arrays.toString(args), e);
			return null;
		}
	}

	/**
	 * Unlike create, the port is not range-checked here, and every other setting comes straight
	 * from the system properties.
	 */
	public static DebuggingBackendConfiguration getDefault(int backendPort) {
		return new DebuggingBackendConfiguration(backendPort, HOST, PORT, LISTEN_PORT, PID, SYSNR, VMID, DEFAULT_PORT, JOURNAL_FILE_PREFIX, false);
	}

	/**
	 * Usage goes to standard output, while the error messages in create go to standard error.
	 */
	private static void printUsage() {
		System.out.println("Starts the jvm debugger daemon for high latency network connections.");
		System.out.println();
		System.out.println("Syntax: jvmdebugger-daemon --port=<debugger daemon port> [<options> ...]");
		System.out.println();
		System.out.println("The following options are supported: ");
		System.out.println("-?, --?");
		System.out.println("            Print usage information (this message).");
		System.out.println("-d, --default_debug_port");
		System.out.println("            Defines the default port used for debugging in the debuggee.");
		System.out.println("            This option is only used in conjunction with --pid or --sysnr.");
		System.out.println("            to determine the port to open for debugging in the debuggee.");
		System.out.println("-h, --help");
		System.out.println("            Print usage information (this message).");
		System.out.println("-i, --pid=<process identifier of the debuggee>");
		System.out.println("            Defines the process identifier of the debuggee to connect to.");
		System.out.println("            Debugging is automatically started in the specified process.");
		System.out.println("-j, --journal=< file prefix of the debugging journal files>");
		System.out.println("            Defines the path prefix of the debugging journal files.");
		System.out.println("-l, --listen_port=<port to listen for connection request of the debuggee>");
		System.out.println("            Defines the port to use for listening for connection requests");
		System.out.println("            of the debuggee.");
		System.out.println("-p, --port=<debugger daemon port>");
		System.out.println("            Defines the port to use for the jvm debugger daemon.");
		System.out.println("-r, --debuggee_port=<port of the debuggee>");
		System.out.println("            Defines the port of the debuggee to connect to.");
		System.out.println("            This option requires --debuggee_host to be specified as well.");
		System.out.println("-s, --sysnr=<system number of the debuggee>");
		System.out.println("            Defines the SAP system number of the debuggee to connect to.");
		System.out.println("            Debugging is automatically started in the specified SAP system.");
		System.out.println("            This option requires --vmid to be specified as well.");
		System.out.println("-t, --debuggee_host=<host name or IP address of the debuggee>");
		System.out.println("            Defines the host name or IP address of the debuggee to connect to.");
		System.out.println("            This option requires --debuggee_port to be specified as well.");
		System.out.println("-v, --vmid=<system vm identifier of the debuggee>");
		System.out.println("            Defines the SAP system vm identifier of the debuggee to connect to.");
		System.out.println("            Debugging is automatically started in the specified SAP system.");
		System.out.println("            This option requires --sysnr to be specified as well.");
	}

	/**
	 * Returns the parsed option value, or defaultValue when the option is unset or not an integer.
	 * The latter case is only traced, so a bad value such as --pid=x silently becomes the fallback
	 * instead of failing create.
	 */
	private static int parseIntegerOption(CommandLineParser parser, Option option, int defaultValue) {
		if (parser.isOptionSet(option)) {
			try {
				return Integer.parseInt(parser.getValue(option));
			} catch (NumberFormatException e) {
				Trace.error("Error while parsing option " + option.getLongName() + " with value '" + parser.getValue(option) + "'", e);
				return defaultValue;
			}
		}
		return defaultValue;
	}

	/**
	 * The value is returned as given, without any check.
	 */
	private static String parseStringOption(CommandLineParser parser, Option option, String defaultValue) {
		if (parser.isOptionSet(option)) {
			return parser.getValue(option);
		}
		return defaultValue;
	}
}
