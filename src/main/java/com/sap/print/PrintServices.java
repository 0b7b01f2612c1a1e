/*
 * Command-line print diagnosis tool: it turns the arguments into a normalized option list, sets
 * reflective trace flags in JDK printing classes, then either prints a full report of the printing
 * setup or answers single queries, and can send a multi-page test document. preProcessArguments
 * must run first, because it validates the arguments, rewrites the -n option into a fixed token
 * and stores the named service in a static field that testPrint reads later. The reflection
 * helpers classForName, getCups, getPrintServiceLookup and getPrintingSystem probe internal
 * sun.print and javax.print members, and fall back to fixed strings when a class, method or result
 * is missing. Print2DPrinterJob renders a cover page with the same VM and host data, then pages
 * that list every installed font.
 */
package com.sap.print;

import java.awt.Color;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.GraphicsEnvironment;
import java.awt.print.PageFormat;
import java.awt.print.Printable;
import java.awt.print.PrinterException;
import java.awt.print.PrinterJob;
import java.io.PrintStream;
import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.List;

import javax.print.PrintService;
import javax.print.PrintServiceLookup;
import javax.print.attribute.Attribute;
import javax.print.attribute.HashPrintRequestAttributeSet;
import javax.print.attribute.PrintRequestAttributeSet;
import javax.print.attribute.PrintServiceAttributeSet;
import javax.print.attribute.standard.Copies;
import javax.print.attribute.standard.Finishings;
import javax.print.attribute.standard.JobName;
import javax.print.attribute.standard.MediaSizeName;
import javax.print.attribute.standard.OrientationRequested;
import javax.print.attribute.standard.PrinterName;

public class PrintServices {

	/**
	 * Fully qualified names of JDK-internal classes that are reached only through reflection, so
	 * the tool still runs when one of them is absent.
	 */
	private static final String SUN_PRINT_IPP_PRINTSERVICE = "sun.print.IPPPrintService";
	private static final String SUN_PRINT_RASTER_PRINTER_JOB = "sun.print.RasterPrinterJob";
	private static final String JAVAX_PRINT_DEFAULT_PRINTER = "javax.print.defaultPrinter";
	/**
	 * main compares getPrintServiceLookup's result with this class name to decide that printing is
	 * unsupported.
	 */
	private static final String COM_SAP_PRINT_NULL_PRINT_SERVICE_LOOKUP = "com.sap.print.NullPrintServiceLookup";
	private static final String JAVAX_PRINT_PRINT_SERVICE_LOOKUP = "javax.print.PrintServiceLookup";

	private static final String SUN_PRINT_CUPSPRINTER = "sun.print.CUPSPrinter";

	private static final String SUN_PRINT_UNIX_PRINT_SERVICE_LOOKUP = "sun.print.UnixPrintServiceLookup";

	private static final String UNKNOWN = "unknown";
	private static final String UNDEFINED = "undefined";
	private static final String NOT_FOUND = "not found";
	private static final String PRINTING_NOT_SUPPORTED = "\nThis vm does not support printing!";
	private static final String USE_OPTION_F_TO_FORCE_DIAGNOSIS = "Use option -f to force diagnosis.";
	private static final String NOT_A_SAP_VM = "The virtual machine is not identified as a SAP Java(TM) virtual machine.";
	private static final String PRINT_SYSTEM_UNKNOWN = "unable to detect";
	/**
	 * Possible results of getPrintingSystem; PRINT_SYSTEM_UNKNOWN is also the initial
	 * CUPSDescriptor.cups value, and callers compare against it to tell whether CUPS was detected.
	 */
	private static final String PRINT_SYSTEM_SYSV = "SysV";

	private static final String PRINT_SYSTEM_BSD = "BSD";

	private static final String PRINT_SYSTEM_CUPS = "CUPS";

	private static final String SAP_PRINTING_TEST = "SAP Printing Test";
	private static final String SENDING_DOCUMENT = "Sending document to print service ";
	private static final String NO_PRINT_SERVICE_AVAILABLE = "Print service not available!";
	private static final String HEADER_PRINTING = "SAP Java(TM) Virtual Machine Printing Test";
	private static final String HEADER_DIAGNOSIS = "SAP Java(TM) Virtual Machine Printing Diagnosis:";
	private static final String OS = "OS";
	private static final String HOST = "Host";
	private static final String DATE_OF_TEST = "Date of test";
	private static final String USER = "User";
	private static final String PRINT_SERVICE = "Print service";

	private static final String DESCR_VM_VENDOR = "VM vendor";

	private static final String DESCR_VM_VERSION = "VM version";

	private static final String DESCR_VM_NAME = "VM name";

	private static final String COLON = ": ";
	private static final String REMARK_DEFAULT = " (default)";

	private static final String UNDERLINE = "-";
	private static final String NO_SERVICES_FOUND = "No services found!";

	/**
	 * genCompleteReport replaces %1 literally with the default service name, or with NOT_FOUND.
	 */
	private static final String DEFAULT_PRINTSERVICE = "Default: %1";
	private static final String LIST_OF_ALL_PRINTER_SERVICES = "List of all printer services: ";
	private static final String LOOKUP_CLASS = "Lookup class";
	private static final String PORT = "Port";
	private static final String SERVER = "Server";
	private static final String PRINTING_SYSTEM = "Printing system";
	private static final String DESC_HOSTNAME = "Hostname";
	private static final String USAGE = "Usage: printdiag [-options]\n\nwhere options include:";
	private static final String HELP_INTRO_1 = "printdiag is a support tool to identify the used printing system, all available printing";
	private static final String HELP_INTRO_2 = "services and the default printing service. It can create a test print job";
	private static final String HELP_INTRO_3 = "while tracing detailed technical information.";
	private static final String ILLEGAL_ARGUMENT_USE_H_FOR_HELP = "Illegal argument. Use -h for help.";

	/**
	 * %1 receives the number of font listing pages, pageBreaks.length + 1, which excludes the
	 * cover page.
	 */
	private static final String DOCUMENT_COVERAGE = "This document spans a  %1  page printout of all available fonts.";
	private static final String FORCE = "-f";
	private static final String SHOW_HELP0 = "-?";
	private static final String SHOW_HELP1 = "-h";
	private static final String SHOW_HELP2 = "--help";
	private static final String VERBOSE = "-v";
	private static final String SHOW_DEFAULT_SERVICE = "-d";
	private static final String SHOW_PRINTING_SYSTEM = "-sys";
	private static final String LIST_ALL_SERVICES = "-srv";
	private static final String COMPLETE_REPORT = "-all";
	private static final String TEST_PRINT = "-p";
	private static final String NAME_OPTION = "-n";
	private static final String NAME_OPTION_EXAMPLE = "\"<print service name>\"";
	/**
	 * A single token that stands for any -n argument once preProcessArguments has rewritten it;
	 * SUPPORTED_ARGS and testPrint both check for this exact token.
	 */
	private static final String SERVICE_NAME = NAME_OPTION + NAME_OPTION_EXAMPLE;

	/**
	 * main sleeps this long after submitting the test print: 10 × 1000 = 10000 ms.
	 */
	private static final int WAITFOR_JOB_SECONDS = 10;


	/**
	 * Options act in a fixed order. Help exits before anything else, tracing flags are set next,
	 * and the vendor check follows. Past that check, an unsupported lookup and -all both exit, so
	 * -all suppresses -sys, -d, -srv and -p. The remaining query options can be combined, and
	 * their output appears in the order below.
	 */
	public static void main(String[] args) throws Exception {
		PrintStream out = System.out;
		List<String> argList = preProcessArguments(args, out);

		//show help message
		if (argList.contains(SHOW_HELP0) || argList.contains(SHOW_HELP1) || argList.contains(SHOW_HELP2)) {
			printHelp(out);
			System.exit(0);
		}

		// One flag drives all three fields both ways, so without -v each field is set to false.
		boolean isTraceEnabled = argList.contains(VERBOSE);
		//enable detailed tracing
		setTracing(SUN_PRINT_UNIX_PRINT_SERVICE_LOOKUP, "isCommandTraceEnabled", isTraceEnabled);
		setTracing(SUN_PRINT_RASTER_PRINTER_JOB,        "debugPrint",            isTraceEnabled);
		setTracing(SUN_PRINT_IPP_PRINTSERVICE,          "debugPrint",            isTraceEnabled);

		//
		//	ensure sap vm or force
		//
		if (VM_VENDOR.indexOf("SAP") == -1 && !argList.contains(FORCE)) {
			out.println(NOT_A_SAP_VM);
			out.println(USE_OPTION_F_TO_FORCE_DIAGNOSIS);
		} else {
			//
			//	NULL print service lookup
			//
			if(getPrintServiceLookup().equals(COM_SAP_PRINT_NULL_PRINT_SERVICE_LOOKUP)) {
				printDiagnosticHeader(argList, out);
				out.println(PRINTING_NOT_SUPPORTED);
				System.exit(0);
			}
			//if you only want to see all printers and the default printer:
			if(argList.contains(COMPLETE_REPORT)) {
				genCompleteReport(argList, out);
				System.exit(0);
			}

			if(argList.contains(SHOW_PRINTING_SYSTEM)) {
				if(!isWindows()) {
					out.println(getPrintingSystem());
				} else {
					out.println("Windows");
				}
			}

			if(argList.contains(SHOW_DEFAULT_SERVICE)) {
				PrintService defaultPrintService = PrintServiceLookup.lookupDefaultPrintService();
				// lookupDefaultPrintService can return null when there is no default, and then
				// UNKNOWN is printed.
				String pService = defaultPrintService == null ? UNKNOWN : defaultPrintService.getName();
				out.println(pService);
			}
			//if you only want to see all printers:
			if(argList.contains(LIST_ALL_SERVICES)) {
				PrintService[] allServices = PrintServiceLookup.lookupPrintServices(null, null);
				if (allServices != null) {
					for(int i = 0; i < allServices.length; i++) {
						out.println(allServices[i].getName());
					}
				} else {
					out.println("No print services found!");
				}
			}

			if(argList.contains(TEST_PRINT)) {
				//enable detailed tracing
				setTracing(SUN_PRINT_RASTER_PRINTER_JOB,        "debugPrint",            true);
				new Print2DPrinterJob().testPrint(argList, out);
				out.println("Intentionally waiting for 10 seconds ...");
				Thread.sleep(WAITFOR_JOB_SECONDS * 1000);
			}

		}
	}

	/**
	 * Pairs a command token with the help text that printHelp shows; the cmd values also make up
	 * SUPPORTED_ARGS.
	 */
	private static class Option {
		String cmd;
		String description;

		public Option(String cmd, String description) {
			super();
			this.cmd = cmd;
			this.description = description;
		}
	};

	/**
	 * The allowed lowercase tokens, filled by the static block; preProcessArguments rejects any
	 * argument that is not in this list.
	 */
	private static final List<String> SUPPORTED_ARGS = new ArrayList<String>();
	private static final List<Option> SUPPORTED_OPTIONS = new ArrayList<Option>();
	/**
	 * The service name from the first -n argument, without the -n prefix. It stays null when no -n
	 * is given, and testPrint matches it exactly against service names.
	 */
	private static String requestedPrintServive = null;

	private static final Option CMD_FORCE = new Option(FORCE, "run diagnosis, even if this is not a SAP Java(TM) virtual machine");
	private static final Option CMD_VERBOSE = new Option(VERBOSE, "show detailed trace information");
	private static final Option CMD_HELP0 = new Option(SHOW_HELP0, "show help message");
	private static final Option CMD_HELP1 = new Option(SHOW_HELP1, "show help message");
	private static final Option CMD_HELP2 = new Option(SHOW_HELP2, "show help message");


	private static final Option CMD_DEFAULT = new Option(SHOW_DEFAULT_SERVICE, "show the default print service");
	private static final Option CMD_SYSTEM = new Option(SHOW_PRINTING_SYSTEM, "show the printing system");
	private static final Option CMD_ALL_SERVICES = new Option(LIST_ALL_SERVICES, "show all print services");

	private static final Option CMD_COMPLETE_REPORT = new Option(COMPLETE_REPORT, "show a complete diagnostic report (default)");
	private static final Option CMD_TEST_PRINT = new Option(TEST_PRINT, "send a test document to the default print service\n\t\tsee also option -n to specify a specific print service");
	private static final Option CMD_SERVICE_NAME = new Option(SERVICE_NAME, "use the named print service instead of the default");


	static {

		// Static initializers run in textual order, so the Option constants above are already set
		// here. The order of this list is also the order of the help output.
		SUPPORTED_OPTIONS.add(CMD_COMPLETE_REPORT);

		SUPPORTED_OPTIONS.add(CMD_VERBOSE);
		SUPPORTED_OPTIONS.add(CMD_FORCE);
		SUPPORTED_OPTIONS.add(CMD_HELP0);
		SUPPORTED_OPTIONS.add(CMD_HELP1);
		SUPPORTED_OPTIONS.add(CMD_HELP2);

		SUPPORTED_OPTIONS.add(CMD_SYSTEM);
		SUPPORTED_OPTIONS.add(CMD_DEFAULT);
		SUPPORTED_OPTIONS.add(CMD_ALL_SERVICES);
		SUPPORTED_OPTIONS.add(CMD_TEST_PRINT);
		SUPPORTED_OPTIONS.add(CMD_SERVICE_NAME);

		// SUPPORTED_ARGS is derived from the options, so adding an Option here is enough for
		// preProcessArguments to accept its token.
		for(Option option : SUPPORTED_OPTIONS) {
			SUPPORTED_ARGS.add(option.cmd);
		}
	}

	/**
	 * System properties are read once at class initialization, with UNKNOWN as the fallback when a
	 * property is absent.
	 */
	private static final String VM_USER = System.getProperties().getProperty("user.name", UNKNOWN);
	private static final String VM_NAME = System.getProperties().getProperty("java.vm.name", UNKNOWN);
	private static final String VM_VENDOR = System.getProperties().getProperty("java.vm.vendor", UNKNOWN);
	private static final String JAVA_VERSION = System.getProperties().getProperty("java.vm.version", UNKNOWN);
	private static final String OSNAME = System.getProperties().getProperty("os.name", UNKNOWN);
	private static final String OSARCH = System.getProperties().getProperty("os.arch", UNKNOWN);
	private static final String OSVERS = System.getProperties().getProperty("os.version", UNKNOWN);
	/**
	 * Holds the javax.print.defaultPrinter property, or UNDEFINED; the full report shows it only
	 * when the property is set.
	 */
	private static final String EXT_DEFAULT = System.getProperties().getProperty(JAVAX_PRINT_DEFAULT_PRINTER, UNDEFINED);

	private static boolean isWindows() {
		// Case-insensitive substring test on os.name, so any name containing "windows" counts.
		if (OSNAME.toLowerCase().indexOf("windows") != -1) {
			return true;
		} else{
			return false;
		}
	}

	/**
	 * Sets a static field only, because the field is set with a null target. Returns true whenever
	 * the class loads, even if no settable field of that name exists. Returns false when the class cannot
	 * be found or the set fails.
	 */
	private static boolean setTracing(String className, String fieldName, boolean value) {
		boolean result = false;
		Field field = null;
		// classForName also initializes the class, so its static fields hold their initial values
		// before this method overwrites them.
		Class<?> clazz = classForName(className);

		if(clazz != null) {

			try {

				Field[] fields = clazz.getDeclaredFields();
				// The loop has no break, so the last declared field with a matching name is taken.
				for(int i = 0; i < fields.length; i++) {
					if(fields[i].getName().equals(fieldName)) {
						field = fields[i];
					}
				}

				// A static final field (such as IPPPrintService.debugPrint on newer JDKs) cannot be
				// set; it is left as it is.
				if(field != null && !Modifier.isFinal(field.getModifiers())) {
					// setAccessible lets a non-public field be written too.
					field.setAccessible(true);
					field.set(null, value);
				}
				result = true;

			} catch (SecurityException e) {
				e.printStackTrace();
				result = false;
			} catch (IllegalArgumentException e) {
				e.printStackTrace();
				result = false;
			} catch (IllegalAccessException e) {
				e.printStackTrace();
				result = false;
			}
		}
		return result;
	}

	/**
	 * Writes the full report: the header, the printing system with the CUPS server and port when
	 * CUPS is detected, the active lookup class, the javax.print.defaultPrinter property when it
	 * is set, then every print service with its attributes. getPrintingSystem already calls
	 * getCups, and getCups is called again here, so the CUPS probes run twice.
	 */
	private static void genCompleteReport(List<String> argList, PrintStream ps) {

		printDiagnosticHeader(argList, ps);

		String pSystem = getPrintingSystem();

		ps.print(PRINTING_SYSTEM + "\t: ");
		if(!isWindows()) {
			ps.println(pSystem);
			CUPSDescriptor cups = getCups();
			if(!cups.cups.equals(PRINT_SYSTEM_UNKNOWN)) {
				ps.println(SERVER + "\t\t: " + cups.server);
				ps.println(PORT + "\t\t: " + cups.port);
			}
		} else {
			ps.println("Windows");
		}

		String printServiceLookUp = getPrintServiceLookup();

		ps.println(LOOKUP_CLASS + "\t: " + printServiceLookUp);

		if(!UNDEFINED.equals(EXT_DEFAULT)) {
			ps.println("\n" + JAVAX_PRINT_DEFAULT_PRINTER + "\t: " + EXT_DEFAULT);
		}

		PrintService defaultPrintService = PrintServiceLookup.lookupDefaultPrintService();
		PrintService[] allServices = PrintServiceLookup.lookupPrintServices(null, null);

		ps.println();
		ps.println(LIST_OF_ALL_PRINTER_SERVICES);

		// The underline has one dash per character of the heading above it.
		for(int i = 0; i < LIST_OF_ALL_PRINTER_SERVICES.length(); i++) {
			ps.print(UNDERLINE);
		}
		ps.println();

		// With no default service the name becomes NOT_FOUND, so no entry is marked as default
		// unless a service is literally named that.
		String pService = defaultPrintService == null ? NOT_FOUND : defaultPrintService.getName();

		ps.println();
		ps.println(DEFAULT_PRINTSERVICE.replace("%1", pService));
		ps.println();

		if (allServices != null) {
			for(int i = 0; i < allServices.length; i++) {
				PrintServiceAttributeSet psa = allServices[i].getAttributes();
				// The default is marked by name equality, so every service that has the default's
				// name gets the remark.
				String defString = pService.equals(allServices[i].getName()) ? REMARK_DEFAULT : "";
				ps.println(allServices[i].getName() + defString);
				Attribute[] attributes = psa.toArray();
				for(int j = 0; j < attributes.length; j++) {
					// PrinterName is skipped because the entry heading already shows the name;
					// each other value is read back from the set by its category.
					if(attributes[j].getCategory() != PrinterName.class) {
						ps.println(attributes[j].getName() + COLON + psa.get(attributes[j].getCategory()));
					}
				}
				ps.println();
			}
		} else {
			ps.println(NO_SERVICES_FOUND);
		}

	}

	/**
	 * Prints the long form of the header, one element per line.
	 */
	private static void printDiagnosticHeader(List<String> argList, PrintStream ps) {
		String[] head = getDiagnosticHeader(argList, false);
		for(int i = 0; i < head.length; i++){
			ps.println(head[i]);
		}
	}

	/**
	 * Builds the header as strings. The long form adds a title underlined with one dash per title
	 * character. The vendor line appears only with -f; without -f, main reaches this only after
	 * the vendor check has passed. A failed local host lookup drops the hostname line.
	 */
	private static String[] getDiagnosticHeader(List<String> argList, boolean shortForm) {
		ArrayList<String> ps = new ArrayList<String>();

		if(!shortForm) {
			ps.add("\n" + HEADER_DIAGNOSIS);
			String underline = "";
			for(int i = 0; i < HEADER_DIAGNOSIS.length(); i++) {
				underline += UNDERLINE;
			}
			ps.add(underline + "\n");
		}
		ps.add(DESCR_VM_NAME + "\t\t" + COLON + VM_NAME);
		ps.add(DESCR_VM_VERSION + "\t" + COLON + JAVA_VERSION);
		if(argList.contains(FORCE)) {
			ps.add(DESCR_VM_VENDOR + "\t" + COLON + VM_VENDOR);
		}

		String hostName = null;

		try {
			hostName = InetAddress.getLocalHost().getCanonicalHostName();
		} catch (UnknownHostException e) {
			e.printStackTrace();
		}

		if(hostName != null){
			ps.add(DESC_HOSTNAME + " \t" + COLON + hostName);
		}

		ps.add(OS + " \t\t" + COLON + OSNAME + " " + OSVERS + " " + OSARCH);

		ps.add(USER + " \t\t" + COLON + VM_USER + "\n");

		return ps.toArray(new String[ps.size()]);
	}

	/**
	 * Validates and normalizes the arguments. The service name is extracted before lowercasing, so
	 * it keeps its case while its token is lowercased. Help options collapse the list to the
	 * single help token. Otherwise, when only -f or -v remain, -all is added. Example: "-v -f" has
	 * size 2, minus 1 for each, gives 0, so -all is added.
	 */
	private static List<String> preProcessArguments(String[] args, PrintStream ps) {
		for(int i = 0; i < args.length; i++) {

			// An argument that equals the literal token from the help text loses its placeholder
			// and becomes -n, which then yields an empty service name.
			if(args[i].equals(SERVICE_NAME)) {
				args[i] = args[i].replaceFirst(NAME_OPTION_EXAMPLE, "");
			}
			// The break means only the first -n argument is taken. For example, -nLaser1 sets the
			// name to Laser1 and is replaced by the SERVICE_NAME token.
			if(args[i].startsWith(NAME_OPTION)) {
				requestedPrintServive = args[i];
				requestedPrintServive = requestedPrintServive.replaceFirst(NAME_OPTION, "");
				args[i] = SERVICE_NAME;
				break;
			}
		}

		List<String> argList = new ArrayList<String>();
		if(args.length > 0) {
			for(int i = 0; i < args.length; i++) {
				// Lowercasing lets -H or -SRV match the lowercase supported tokens.
				argList.add(args[i].toLowerCase());
			}
			// Any unknown token ends the process with status 1 before any option runs.
			if(!SUPPORTED_ARGS.containsAll(argList)) {
				ps.println(ILLEGAL_ARGUMENT_USE_H_FOR_HELP);
				System.exit(1);
			}
		}
		// A help option discards every other option, so help output never mixes with other
		// actions.
		if(argList.contains(SHOW_HELP0)) {
			argList.clear();
			argList.add(SHOW_HELP0);
		} else if(argList.contains(SHOW_HELP1)) {
			argList.clear();
			argList.add(SHOW_HELP1);
		} else if(argList.contains(SHOW_HELP2)) {
			argList.clear();
			argList.add(SHOW_HELP2);
		} else {
			// Counts the options that do real work. -f and -v are subtracted, and -n implies -p.
			// Example: "-nLaser1" has size 1; -p is added (count 2), and subtracting 1 for -n
			// leaves 1, so no full report is added.
			int optionCount = argList.size();
			if(argList.contains(FORCE)) {
				optionCount--;
			}
			if(argList.contains(VERBOSE)) {
				optionCount--;
			}
			if(argList.contains(SERVICE_NAME)) {
				if(!argList.contains(TEST_PRINT)) {
					argList.add(TEST_PRINT);
					optionCount++;
				}
				optionCount--;
			}
			if(optionCount == 0) {
				argList.add(COMPLETE_REPORT);
			}
		}

		return argList;
	}

	/**
	 * Prints the intro, the usage line, then each supported option with its description on an
	 * indented line.
	 */
	private static void printHelp(PrintStream ps) {
		ps.println(HELP_INTRO_1);
		ps.println(HELP_INTRO_2);
		ps.println(HELP_INTRO_3);
		ps.println();
		ps.println(USAGE);
		ps.println();

		for(Option option : SUPPORTED_OPTIONS) {
			ps.println("\t" + option.cmd + "\n\t\t" + option.description + "\n");
		}

	}

	/**
	 * The result of getCups. Any probe that fails leaves its default in place: cups stays
	 * PRINT_SYSTEM_UNKNOWN, server UNKNOWN and port -1.
	 */
	private final static class CUPSDescriptor {
		String cups = PRINT_SYSTEM_UNKNOWN;
		String server = UNKNOWN;
		int port = -1;
	}

	/**
	 * Calls three static no-argument methods of sun.print.CUPSPrinter. Each is looked up and
	 * invoked separately, so one failure does not stop the others. A missing class is ignored
	 * silently, while a missing method or a failed call prints a stack trace. Server and port are
	 * filled even when CUPS is not reported as running.
	 */
	private static CUPSDescriptor getCups() {
		CUPSDescriptor result = new CUPSDescriptor();

		Method isCupsRunnning = null;
		Method getServer = null;
		Method getPort = null;

		try {
			isCupsRunnning = Class.forName(SUN_PRINT_CUPSPRINTER).getMethod("isCupsRunning", (Class[]) null);
		} catch (SecurityException e) {
			e.printStackTrace();
		} catch (NoSuchMethodException e) {
			e.printStackTrace();
		} catch (ClassNotFoundException e) {
			// NOOP
		}

		if(isCupsRunnning != null) {

			// invoke method of class CUPSPrinter
			try {
				// A null target and null arguments fit a static method with no parameters.
				Object returnValue = isCupsRunnning.invoke(null, (Object[]) null);

				// The instanceof test also rejects a null return, which keeps the default.
				if(returnValue instanceof Boolean) {
					Boolean isCupsRunning = (Boolean) returnValue;

					if(isCupsRunning) {
						result.cups = PRINT_SYSTEM_CUPS;
					}
				}
			} catch (IllegalArgumentException e) {
				e.printStackTrace();
			} catch (IllegalAccessException e) {
				e.printStackTrace();
			} catch (InvocationTargetException e) {
				e.printStackTrace();
			}
		}

		try {
			getServer = Class.forName(SUN_PRINT_CUPSPRINTER).getMethod("getServer", (Class[]) null);
		} catch (SecurityException e) {
			e.printStackTrace();
		} catch (NoSuchMethodException e) {
			e.printStackTrace();
		} catch (ClassNotFoundException e) {
			// NOOP
		}

		if(getServer != null) {

			// invoke method of class CUPSPrinter
			try {
				Object returnValue = getServer.invoke(null, (Object[]) null);

				if(returnValue instanceof String) {
					String resultValue = (String) returnValue;
					result.server = resultValue;
				}
			} catch (IllegalArgumentException e) {
				e.printStackTrace();
			} catch (IllegalAccessException e) {
				e.printStackTrace();
			} catch (InvocationTargetException e) {
				e.printStackTrace();
			}
		}

		try {
			getPort = Class.forName(SUN_PRINT_CUPSPRINTER).getMethod("getPort", (Class[]) null);
		} catch (SecurityException e) {
			e.printStackTrace();
		} catch (NoSuchMethodException e) {
			e.printStackTrace();
		} catch (ClassNotFoundException e) {
			// NOOP
		}

		if(getPort != null) {

			// invoke method of class CUPSPrinter
			try {
				Object returnValue = getPort.invoke(null, (Object[]) null);

				if(returnValue instanceof Integer) {
					Integer port = (Integer) returnValue;
					result.port = port;
				}
			} catch (IllegalArgumentException e) {
				e.printStackTrace();
			} catch (IllegalAccessException e) {
				e.printStackTrace();
			} catch (InvocationTargetException e) {
				e.printStackTrace();
			}
		}

		return result;
	}

	/**
	 * Returns the class name of the first registered PrintServiceLookup that reports a default
	 * service. If none does, it returns the comma-joined names of all lookups. It stays UNKNOWN
	 * when the class, the method or the call is unavailable.
	 */
	private static String getPrintServiceLookup() {
		String result = UNKNOWN;

		// get class javax.print.PrintServiceLookup as meta data object
		Class<?> clazz = classForName(JAVAX_PRINT_PRINT_SERVICE_LOOKUP);

		if(clazz != null) {
			Method getAllLookupServices = null;

			// find method getAllLookupServices
			Method[] allMethods = clazz.getDeclaredMethods();
			for(int i = 0; i < allMethods.length; i++) {
				if(allMethods[i].getName().equals("getAllLookupServices")) {
					getAllLookupServices = allMethods[i];
					// setAccessible lets a non-public declared method be invoked.
					getAllLookupServices.setAccessible(true);
					break;
				}
			}

			if(getAllLookupServices != null) {
				Object returnValue = null;

				// invoke method getAllLookupServices
				try {
					returnValue = getAllLookupServices.invoke(null, (Object[]) null);
				} catch (IllegalArgumentException e) {
					e.printStackTrace();
				} catch (IllegalAccessException e) {
					e.printStackTrace();
				} catch (InvocationTargetException e) {
					e.printStackTrace();
				}

				// A failed invoke leaves returnValue null, which fails this test, so the result
				// stays UNKNOWN.
				if(returnValue instanceof ArrayList) {
					String allNames = "";
					String separator = "";
					ArrayList<PrintServiceLookup> allLookUpServices = (ArrayList<PrintServiceLookup>) returnValue;
					Iterator<PrintServiceLookup> psIterator = allLookUpServices.iterator();
					while(psIterator.hasNext()) {
						try {
							PrintServiceLookup lus = psIterator.next();
							// The name is recorded before the default service query, so a lookup
							// that throws or has no default still appears in the joined list.
							allNames += separator + lus.getClass().getName();
							separator = ",";
							PrintService service = lus.getDefaultPrintService();
							if (service == null) {
								continue;
							}

							result = lus.getClass().getName();
							break; // this handles the first successful entry
						} catch (Exception e) { /* NOOP */ }
					}
					// When no lookup reports a default, the result is the joined list, e.g.
					// "a.B,c.D", or an empty string for an empty list. main's equality check
					// therefore matches the null lookup only when it is the sole lookup or the
					// first one with a default.
					if(result.equals(UNKNOWN)) {
						result = allNames;
					}
				}
			}
		}

		return result;
	}

	/**
	 * Tries CUPS first. Only when CUPS is not detected does it ask UnixPrintServiceLookup.isSysV,
	 * mapping true to SysV and false to BSD. If both probes fail, it stays "unable to detect".
	 */
	private static String getPrintingSystem() {
		String result = getCups().cups;

		if(result.equals(PRINT_SYSTEM_UNKNOWN)) {
			// get class sun.print.UnixPrintServiceLookup as meta data object
			Class<?> clazz = classForName(SUN_PRINT_UNIX_PRINT_SERVICE_LOOKUP);

			if(clazz != null) {
				Method isSysVMethod = null;

				// find method isSysV
				Method[] allMethods = clazz.getDeclaredMethods();
				for(int i = 0; i < allMethods.length; i++) {
					if(allMethods[i].getName().equals("isSysV")) {
						isSysVMethod = allMethods[i];
						isSysVMethod.setAccessible(true);
						break;
					}
				}

				if(isSysVMethod != null) {
					Object returnValue = null;

					// invoke method isSysV
					try {
						returnValue = isSysVMethod.invoke(null, (Object[]) null);
						if(returnValue instanceof Boolean) {
							boolean isSysV = (Boolean) returnValue;
							if(isSysV){
								result = PRINT_SYSTEM_SYSV;
							} else {
								result = PRINT_SYSTEM_BSD;
							}
						}
					} catch (IllegalArgumentException e) {
						e.printStackTrace();
					} catch (IllegalAccessException e) {
						e.printStackTrace();
					} catch (InvocationTargetException e) {
						e.printStackTrace();
					}
				}
			}
		}

		return result;
	}

	/**
	 * Loads and initializes the class through this class's own loader, returning null instead of
	 * throwing when the class does not exist.
	 */
	private static Class<?> classForName(String className) {
		Class<?> result = null;

		ClassLoader loader = PrintServices.class.getClassLoader();

		try {
			result = Class.forName(className, true, loader);
		} catch (ClassNotFoundException e) {
			//NOOP
		}

		return result;
	}

	/**
	 * Printable document with support for page breaks and informative headers.
	 */
	private static class Print2DPrinterJob implements Printable {

		/**
		 * The service chosen by testPrint. print reads it to show the service name on the cover
		 * page, so it has to be set before the job runs.
		 */
		private PrintService pService = null;

		public Print2DPrinterJob() {

		}

		/**
		 * Sends the test document to the requested print service, or to the
		 * default print service if none was named.
		 */
		public void testPrint(List<String> argList, PrintStream ps) {
			PrintRequestAttributeSet aset = new HashPrintRequestAttributeSet();
			aset.add(OrientationRequested.PORTRAIT);
			aset.add(MediaSizeName.ISO_A4);
			aset.add(new Copies(1));
			aset.add(new JobName(SAP_PRINTING_TEST, null));
			aset.add(Finishings.STAPLE);

			// The requested name must match a service name exactly. If none matches, pService
			// stays null and NO_PRINT_SERVICE_AVAILABLE is printed.
			if (argList.contains(SERVICE_NAME)) {
				PrintService[] pServices = PrintServiceLookup.lookupPrintServices(null, null);
				for (int i = 0; i < pServices.length; i++) {
					if (pServices[i].getName().equals(requestedPrintServive)) {
						pService = pServices[i];
						break;
					}
				}
			} else {
				pService =
					PrintServiceLookup.lookupDefaultPrintService();
			}

			if (pService != null) {
				ps.println(SENDING_DOCUMENT + pService.getName());
				PrinterJob pj = null;
				try {
					pj = PrinterJob.getPrinterJob();
					// This object supplies the pages; the job calls print with increasing page
					// indexes until it returns NO_SUCH_PAGE.
					pj.setPrintable(this);
					pj.setPrintService(pService);

					pj.print(aset);
				} catch (PrinterException pe) {
					// A printing failure is reported on standard error; main still waits
					// afterwards.
					System.err.println(pe);
				}
			} else {
				ps.println(NO_PRINT_SERVICE_AVAILABLE);
			}
		}

		/**
		 * textLines, pageBreaks and fonts are built lazily on the first print call and reused for
		 * later pages; textLines[i] describes fonts[i].
		 */
		String textLines[];
		int pageBreaks[];

		Font[] fonts;

		/**
		 * get Font Lists
		 */
		private void initTextLines() {
			// The null check makes repeat calls do nothing. Each line holds a font's name, a comma
			// and its family.
			if (textLines == null) {
				fonts = GraphicsEnvironment.getLocalGraphicsEnvironment()
						.getAllFonts();

				int numLines = fonts.length;
				textLines = new String[numLines];

				for (int i = 0; i < fonts.length; i++) {
					textLines[i] = fonts[i].getFontName() + ", "
							+ fonts[i].getFamily();
				}
			}
		}

		/**
		 * Determine how to break the lines into pages, based on the page height.
		 *
		 * @param pf
		 * @param lineHeight
		 */
		private void initFontListing(PageFormat pf, int lineHeight) {
			initTextLines();

			// Four lines per page are left free for the header and footer. Example: imageable
			// height 698 and lineHeight 13 give 53 − 4 = 49 lines per page.
			int linesPerPage = (int) (pf.getImageableHeight() / lineHeight) - 4;
			int numBreaks = (textLines.length - 1) / linesPerPage;
			pageBreaks = new int[numBreaks];
			for (int b = 0; b < numBreaks; b++) {
				pageBreaks[b] = (b + 1) * linesPerPage;
			}
		}

		/**
		 * Print output to graphics object.
		 */
		public int print(Graphics g, PageFormat pf, int pageIndex)
				throws PrinterException {
			int cx = 10;
			Font readableFont = new Font("Lucida", Font.PLAIN, 10);
			FontMetrics readableMetrics = g.getFontMetrics(readableFont);
			int lineHeight = readableMetrics.getHeight();

			// Breaks are computed once, from the PageFormat and line height of the first call.
			if (pageBreaks == null) {
				initFontListing(pf, lineHeight);
			}

			// Page 0 is the cover page with the VM, host, service, user and date data; font pages
			// start at index 1.
			if (pageIndex == 0) {
				Graphics2D g2d = (Graphics2D) g;
				g2d.translate(pf.getImageableX(), pf.getImageableY());
				g2d.setColor(Color.BLUE);


				int cy = 50;
				// title
				Font df = readableFont.deriveFont(Font.BOLD, 20f);
				g2d.setFont(df);
				g2d.drawString(HEADER_PRINTING, cx, cy);

				//diagnosis print out
				df = readableFont.deriveFont(Font.PLAIN, 12f);
				g2d.setFont(df);

				g2d.setColor(Color.BLACK);
				cy += 50;
				int ctab = 100;
				readableMetrics = g.getFontMetrics(readableFont);
				lineHeight = readableMetrics.getHeight();


				g2d.drawString(DESCR_VM_NAME, cx, cy);
				g2d.drawString(COLON + VM_NAME, ctab, cy);
				cy += lineHeight;
				g2d.drawString(DESCR_VM_VERSION, cx, cy);
				g2d.drawString(COLON + JAVA_VERSION, ctab, cy);
				cy += lineHeight;
				g2d.drawString(DESCR_VM_VENDOR, cx, cy);
				g2d.drawString(COLON + VM_VENDOR, ctab, cy);
				cy += lineHeight;

				String hostName = null;

				try {
					hostName = InetAddress.getLocalHost().getCanonicalHostName();
				} catch (UnknownHostException e) {
					e.printStackTrace();
				}

				g2d.drawString(OS, cx, cy);
				g2d.drawString(COLON + OSNAME + " " + OSVERS + " " + OSARCH, ctab, cy);
				cy += lineHeight;
				g2d.drawString(HOST, cx, cy);
				g2d.drawString(COLON + hostName, ctab, cy);
				cy += lineHeight;

				// The service line is followed by an extra blank line, and both appear only when a
				// service is known.
				if(pService != null) {
					g2d.drawString(PRINT_SERVICE, cx, cy);
					g2d.drawString(COLON + pService.getName(), ctab, cy);
					cy += lineHeight;
					cy += lineHeight;
				}

				g2d.drawString(USER, cx, cy);
				g2d.drawString(COLON + VM_USER, ctab, cy);
				cy += lineHeight;
				g2d.drawString(DATE_OF_TEST, cx, cy);
				g2d.drawString(COLON + new Date().toString(), ctab, cy);
				cy += lineHeight * 8;

				// The job therefore has pageBreaks.length + 2 pages in all: the font pages plus
				// the cover.
				g2d.drawString(DOCUMENT_COVERAGE.replaceFirst("%1", Integer.toString(pageBreaks.length + 1)), cx, cy);

				return Printable.PAGE_EXISTS;
			}

			// Maps job pages to font pages. With 2 breaks, indexes 1 to 3 are font pages 0 to 2,
			// and index 4 gives 3 > 2, which ends the job.
			int fontPageIndex = pageIndex - 1;
			if (fontPageIndex > pageBreaks.length) {
				return Printable.NO_SUCH_PAGE;
			}

			/* User (0,0) is typically outside the
			 * imageable area, so we must translate
			 * by the X and Y values in the PageFormat
			 * to avoid clipping.
			 */
			Graphics2D g2d = (Graphics2D) g;
			g2d.translate(pf.getImageableX(), pf.getImageableY());

			/* Now we perform our rendering */
			int y = 10;
			int start = (fontPageIndex == 0) ? 0 : pageBreaks[fontPageIndex - 1];
			int end = (fontPageIndex == pageBreaks.length) ? textLines.length
					: pageBreaks[fontPageIndex];

			y = printCentered(pf, readableFont, readableMetrics, lineHeight, g2d, y, HEADER_PRINTING);
			for (int line = start; line < end; line++) {
				y += lineHeight;
				// Each line starts with the font's logical name drawn in the readable font.
				String logicalName = "\"" + fonts[line].getName() + "\": ";

				g2d.setFont(readableFont);

				g.drawString(logicalName, cx, y);

				// The sample text is drawn in the font itself at 10 pt, shifted right past the
				// label by its width plus 5.
				Font f = fonts[line].deriveFont(Font.PLAIN, 10f);
				g2d.setFont(f);

				g.drawString(textLines[line], cx + readableMetrics.stringWidth(logicalName) + 5, y);
			}

			// The footer is centered 10 units above the bottom of the imageable area and shows the
			// font page number counted from 1, e.g. "- 1 -".
			printCentered(pf, readableFont, readableMetrics, lineHeight, g2d, (int) pf.getImageableHeight() - 10, "- " + (fontPageIndex + 1) + " -");

			/* tell the caller that this page is part
			 * of the printed document */
			return Printable.PAGE_EXISTS;
		}

		/**
		 * Centers the text horizontally within the imageable width, clamped at 0 for text wider
		 * than the page, and returns y advanced by one line. Example: width 451 and text width 200
		 * give (451 − 200) / 2 = 125.
		 */
		private int printCentered(PageFormat pf, Font readableFont, FontMetrics readableMetrics, int lineHeight, Graphics2D g2d, int y, String header) {
			int hStart;
			hStart = ((int) pf.getImageableWidth() - readableMetrics.stringWidth(header)) / 2;
			hStart = hStart < 0 ? 0 : hStart;
			g2d.setFont(readableFont);
			g2d.drawString(header, hStart, y);
			y += lineHeight;
			return y;
		}
	}

}
