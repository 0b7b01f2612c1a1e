/*
 * Lists running JVM processes in the style of ps and prints one row per selected process. main
 * registers the command-line flags and parses them, then builds the column set. It reads every
 * monitoring board through a BoardManager. For each board it decides whether the process is shown:
 * by default, processes with the caller's own effective user id or user name; otherwise by the
 * selectProcess filters. Selected boards become cells through getInformationFromBoard, plus an
 * optional sorted map of raw attributes. The rows are collected in an Output and printed with the
 * chosen sort order. The static flags hold the parsed state that all the methods read.
 */
package com.sap.jvm.tools.monitor.psvm;

import com.sap.jvm.inspector.board.Attribute;
import com.sap.jvm.inspector.board.Board;
import com.sap.jvm.inspector.board.BoardHelpers;
import com.sap.jvm.inspector.board.BoardManager;
import com.sap.jvm.inspector.board.KnownAttribute;
import com.sap.jvm.inspector.board.MonitorBoardFormatException;
import com.sap.jvm.inspector.natives.InspectorNatives;
import com.sap.jvm.tools.monitor.psvm.cells.Cell;
import com.sap.jvm.tools.monitor.psvm.cells.DataSizeCell;
import com.sap.jvm.tools.monitor.psvm.cells.DecimalNumberCell;
import com.sap.jvm.tools.monitor.psvm.cells.PercentageCell;
import com.sap.jvm.tools.monitor.psvm.cells.StringCell;
import com.sap.jvm.tools.monitor.psvm.cells.TimestampCell;
import com.sap.jvm.util.cmdline.ArgumentException;
import com.sap.jvm.util.cmdline.ArgumentParser;
import com.sap.jvm.util.cmdline.Flag;
import com.sap.jvm.util.cmdline.FlagWithBooleanOption;
import com.sap.jvm.util.cmdline.FlagWithIntegerOptionList;
import com.sap.jvm.util.cmdline.FlagWithOption;
import com.sap.jvm.util.cmdline.FlagWithOptionList;
import com.sap.jvm.util.cmdline.FlagWithRegexOption;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;
import java.util.SortedMap;
import java.util.TreeMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * List all SAP JVM JVMs similar to the ps tool for UNIX operating systems.
 */
public class PsVm {
	private static String toolName = "psvm";
	private static String toolDescription = "psvm displays a list of running SAP JVM processes (similar to ps).";

	private static Flag flag_help = Flag.createHelpFlag();

	private static Flag flag_A = new Flag('A', null, "This selects all processes (same as -e).");
	private static Flag flag_e = new Flag('e', null, "This selects all processes (same as -A).");

	private static FlagWithIntegerOptionList flag_p = new FlagWithIntegerOptionList('p', "pid", "This selects the processes whose process ID numbers appear in pidlist.",
			"pidlist");

	private static FlagWithOptionList flag_u = new FlagWithOptionList('u', "user", "This selects the processes whose user name or uid appear in userlist.",
			"userlist");

	private static FlagWithOptionList flag_U = new FlagWithOptionList('U', "euid",
			"This selects the processes whose user name or euid (effective user id) appear in userlist.", "userlist");

	/**
	 * A trailing '*' in the option turns the exact match in selectProcess into a prefix match
	 * against the main class or the jar main class.
	 */
	private static FlagWithOption flag_C = new FlagWithOption(Character.valueOf('C'), "cmd",
			"Select by Java program name (Main class or jar main class). Option may contain trailing wildcards - all processes will be selected whose main class match the given prefix, e.g. <em>psvm -C 'com.sap*'</em>:",
			"mainclass");

	private static FlagWithOptionList flag_vmtag = new FlagWithOptionList(null, "vmtag", "This selects the processes whose vm tag appear in the vm-tag list.",
			"vmtag");

	private static FlagWithOptionList flag_exe = new FlagWithOptionList(null, "exe", "This selects the processes whose executable name appears in the list.",
			"exe");

	private static FlagOutputFormat_o flag_o = new FlagOutputFormat_o();
	private static FlagOutputFormat_capital_o flag_O = new FlagOutputFormat_capital_o();

	private static Flag flag_f = new Flag('f', null,
			"full-format listing. This option can be combined with many other options to add additional columns. It also causes both VM- and java program arguments to be printed.");
	private static Flag flag_F = new Flag('F', null, "extra-full-format listing. Like -f, with even more columns.");

	private static FlagSort flag_sort = new FlagSort();

	/**
	 * When set, main collects every board attribute into a sorted name/value map. If the option
	 * has a value, that substring filter takes precedence over --filter-attribute.
	 */
	private static FlagWithOption flag_raw_mode = new FlagWithOption(Character.valueOf('r'), "raw-mode",
			"Display all attributes for each listed process. Attributes are listed in <key>=<value> pairs one below the other. "
					+ "The optional argument \"filter\" allows to list only those attributes whose keys contain the filter "
					+ "(e.g. \"-r HEAP\" to show all attributes named \"bla..HEAP..bla\".\n"
					+ "For more sophisticated filtering see \"--filter-attribute\".", "filter", null);

	/**
	 * The pattern must match the whole attribute name, because main uses Matcher.matches. It is
	 * only consulted when -r is set without a substring value.
	 */
	private static FlagWithRegexOption flag_filter_attribute = new FlagWithRegexOption(null, "filter-attribute",
			"When '-r' or '--raw-mode' is given, specifies a regular expressions to filter attributes by. "
					+ "Only attributes whose names match the regular expressions are printed out. "
					+ "Example: psvm -A --filter-attribute 'JAVA.*' prints out all attributes starting with JAVA.", "pattern");

	private static Flag flag_h = new Flag('h', "no-header", "Surpress the header line in the output.");

	/**
	 * When this flag is absent, main passes true to BoardManager.createForLocal, so control-area
	 * information is included by default.
	 */
	private static FlagWithBooleanOption flag_include_controlarea = new FlagWithBooleanOption(null, "include-controlarea", "Include information from the control area");

	/**
	 * Returns part/total as a percentage, or null when either attribute is missing, which
	 * PercentageCell then receives as is. Example: part 25 and total 200 give 100 * (25.0 / 200.0)
	 * = 12.5. The division is done in double so integer truncation cannot zero the result.
	 */
	private static Double getPercentValueOfTwoLongAttributes(final Board board, final KnownAttribute partAttr, final KnownAttribute totalAttr) {
		Long lpart = BoardHelpers.getBoardAttributeAsLong(board, partAttr);
		Long ltotal = BoardHelpers.getBoardAttributeAsLong(board, totalAttr);
		if (lpart == null || ltotal == null) {
			return null;
		}
		double dtotal = ltotal.doubleValue();
		return new Double(100 * (lpart.doubleValue() / dtotal));
	}

	/**
	 * Maps one output column to a typed cell for one board. Columns that have no case here leave
	 * result null. Any exception thrown while reading is printed to stderr, and the cell then
	 * falls back to the "??" string below. The method never throws, so one unreadable attribute
	 * costs one cell and never the whole row.
	 */
	private static Cell getInformationFromBoard(final Board board, final OutputColumn oc) {
		Cell result = null;
		try {
			String s;
			switch (oc) {
			case ARCHITECTURE:
				s = BoardHelpers.getBoardAttributeAsString(board, KnownAttribute.ARCHITECTURE);
				result = new StringCell(s);
				break;
			case BUILD_DATE:
				s = BoardHelpers.getBoardAttributeAsString(board, KnownAttribute.BUILD_DATE);
				result = new StringCell(s);
				break;
			// Builds "release-codeline-type", with "??" for each missing part. Example:
			// JDK_VERSION "1.4.2" gives "4". "8.1.0" gives "8" (only the first character is kept
			// when the string starts with a digit). With codeline "X", no SAPJVM_TYPE and
			// BUILDTARGET "product", the result is "8-X-opt".
			case BUILD_INFO:
				String release = BoardHelpers.getBoardAttributeAsString(board, KnownAttribute.JDK_VERSION);
				if (release != null) {
					if (release.startsWith("1.4")) {
						release = "4";
					} else {
						Pattern pat = Pattern.compile("^\\d.*");
						if (pat.matcher(release).matches()) {
							release = release.substring(0, 1);
						}
					}
				}
				String codeline = BoardHelpers.getBoardAttributeAsString(board, KnownAttribute.CODELINE);
				String type = BoardHelpers.getBoardAttributeAsString(board, KnownAttribute.SAPJVM_TYPE);
				// When no explicit type is recorded, it is derived from the build target: "debug"
				// becomes "dbg" and "product" becomes "opt". Any other target leaves "??".
				if (type == null) {
					String hotspot_version = BoardHelpers.getBoardAttributeAsString(board, KnownAttribute.BUILDTARGET);
					if (hotspot_version != null) {
						if (hotspot_version.equals("debug")) {
							type = "dbg";
						} else if (hotspot_version.equals("product")) {
							type = "opt";
						}
					}
				}
				s = (release != null ? release : "??") + "-" + (codeline != null ? codeline : "??") + "-" + (type != null ? type : "??");
				result = new StringCell(s);
				break;
			case BUILD_P4CL:
				result = new DecimalNumberCell(BoardHelpers.getBoardAttributeAsLong(board, KnownAttribute.LASTCHANGE));
				break;
			case BUILD_USER:
				result = new StringCell(BoardHelpers.getBoardAttributeAsString(board, KnownAttribute.BUILDUSER));
				break;
			case CLASSPATH:
				result = new StringCell(BoardHelpers.getBoardAttributeAsString(board, KnownAttribute.CLASSPATH));
				break;
			case CMD:
				// An empty main class counts as missing, so the jar main class is used instead.
				// With -f, the Java program arguments are appended after a space.
				s = BoardHelpers.getBoardAttributeAsString(board, KnownAttribute.JAVA_MAINCLASS);
				if (s == null || s.length() == 0) {
					s = BoardHelpers.getBoardAttributeAsString(board, KnownAttribute.JAVA_JAR_MAINCLASS);
				}
				if (flag_f.isSet()) {
					String javaargs = BoardHelpers.getBoardAttributeAsString(board, KnownAttribute.JAVA_ARGUMENTS);
					if (javaargs != null) {
						s = s + " " + javaargs;
					}
				}
				result = new StringCell(s);
				break;
			case CWD:
				result = new StringCell(BoardHelpers.getBoardAttributeAsString(board, KnownAttribute.WORKINGDIR));
				break;
			case EUID:
				result = new DecimalNumberCell(BoardHelpers.getBoardAttributeAsLong(board, KnownAttribute.EUID));
				break;
			case HEAP_PAGE_SIZE:
				Long l = BoardHelpers.getBoardAttributeAsLong(board, KnownAttribute.JAVA_HEAP_MEMORY_PAGE_SIZE);
				result = new DataSizeCell(l);
				break;
			case HEAP_SIZE:
				l = BoardHelpers.getBoardAttributeAsLong(board, KnownAttribute.JAVA_HEAP_RESERVED);
				result = new DataSizeCell(l);
				break;
			case JAVA_ARGS:
				String value = BoardHelpers.getBoardAttributeAsString(board, KnownAttribute.JAVA_ARGUMENTS);
				result = new StringCell(value);
				break;
			case JAVAHOME:
				s = BoardHelpers.getBoardAttributeAsString(board, KnownAttribute.JAVA_HOME);
				result = new StringCell(s);
				break;
			case PID:
				// The pid comes from the board itself rather than from an attribute, so this
				// column is filled even when attributes are unreadable.
				result = new DecimalNumberCell(new Long(board.getPid()));
				break;
			case START_TIME:
				result = new TimestampCell(board.getStartingTimeStamp());
				break;
			case VERSION:
				s = BoardHelpers.getBoardAttributeAsString(board, KnownAttribute.JDK_VERSION);
				result = new StringCell(s);
				break;
			case VMTAG:
				result = new StringCell(BoardHelpers.getBoardAttributeAsString(board, KnownAttribute.JVM_TAG));
				break;
			case USER:
				s = BoardHelpers.getBoardAttributeAsString(board, KnownAttribute.USER_NAME);
				// Falls back to the numeric uid, read as a string, when no user name is recorded.
				if (s == null) {
					s = BoardHelpers.getBoardAttributeAsString(board, KnownAttribute.UID);
				}
				result = new StringCell(s);
				break;
			case VMARGS:
			  // Concatenates the attributes JVM_ARGUMENT0, JVM_ARGUMENT1, … in index order until
			  // the first missing index. A gap in the numbering therefore hides every later
			  // argument. Each value is followed by a space, so the cell text ends with one.
			  StringBuilder bld = new StringBuilder();
			  int i = 0;
			  while (true) {
			    String key = "JVM_ARGUMENT" + i;
			    Attribute attr = board.get(key);
			    if (attr==null) {
			      break;
			    }
			    bld.append(attr.getValue().getAsString());
			    bld.append(" ");
			    i++;
			  }
			  result = new StringCell(bld.toString());
			  break;
      case PPID:
				result = new DecimalNumberCell(BoardHelpers.getBoardAttributeAsLong(board, KnownAttribute.PARENT_PID));
				break;
      case SIZE_ARENAS:
        result = new DataSizeCell(BoardHelpers.getBoardAttributeAsLong(board, KnownAttribute.SIZE_ARENAS));
        break;
      case PEAK_SIZE_ARENAS:
        result = new DataSizeCell(BoardHelpers.getBoardAttributeAsLong(board, KnownAttribute.PEAK_SIZE_ARENAS));
        break;
      case SIZE_ARENAS_JIT:
        result = new DataSizeCell(BoardHelpers.getBoardAttributeAsLong(board, KnownAttribute.SIZE_ARENAS_JIT));
        break;
      case SIZE_ARENAS_JIT_PERCENT:
        result = new PercentageCell(getPercentValueOfTwoLongAttributes(board, KnownAttribute.SIZE_ARENAS_JIT, KnownAttribute.SIZE_ARENAS));
        break;
      case PEAK_SIZE_ARENAS_JIT:
        result = new DataSizeCell(BoardHelpers.getBoardAttributeAsLong(board, KnownAttribute.PEAK_SIZE_ARENAS_JIT));
        break;
      case PEAK_SIZE_ARENAS_JIT_PERCENT:
        result = new PercentageCell(getPercentValueOfTwoLongAttributes(board, KnownAttribute.PEAK_SIZE_ARENAS_JIT, KnownAttribute.PEAK_SIZE_ARENAS));
        break;
      case ORIGIN:
        // "M" marks a board-based entry and "C" every other entry. The initial "?" is always
        // overwritten.
        s = "?";
        if (board.isBoardBased()) {
          s = "M";
        } else {
          s = "C";
        }
        result = new StringCell(s);
        break;
      case PROCESS_SPAWNS:
        result = new DecimalNumberCell(BoardHelpers.getBoardAttributeAsLong(board, KnownAttribute.CHILD_PROCESSES_CREATED));
        break;
      case PROCESS_SPAWN_ERRORS:
        result = new DecimalNumberCell(BoardHelpers.getBoardAttributeAsLong(board, KnownAttribute.CHILD_PROCESSES_FAILED));
        break;
			}
		} catch (Exception e) {
			System.err.println(e);
		}
		if (result == null) {
			result = new StringCell("??");
		}
		return result;
	}

	/**
	 * Adding to a set collapses duplicates, such as a column named by both -f and -o.
	 */
	private static void addColumnsToSet(final Set<OutputColumn> set, final OutputColumn[] cols) {
		for (OutputColumn col : cols) {
			set.add(col);
		}
	}

	/**
	 * Writes n spaces to stdout. Nothing happens for zero or negative n.
	 */
	private static void printPad(final int n) {
		for (int i = 0; i < n; i++) {
			System.out.print(' ');
		}
	}

	/**
	 * Applies the selection flags as a logical AND. Each flag that is set must accept the process,
	 * while the values inside one flag are alternatives (OR). -A or -e selects everything. Flags
	 * that are not set impose no condition.
	 */
	private static boolean selectProcess(final Board board) throws MonitorBoardFormatException {
		if (flag_A.isSet() || flag_e.isSet()) {
			return true;
		}
		// check process id
		int pid = board.getPid();
		if (flag_p.isSet()) {
			boolean selected = false;
			for (int selectPid : flag_p.getOptionValuesAsIntegers()) {
				if (pid == selectPid) {
					selected = true;
					break;
				}
			}
			if (!selected) {
				return false;
			}
		}

		// check UID
		if (flag_u.isSet()) {
			// A user entry matches either the user name, ignoring case, or the numeric uid. An
			// entry that is not a number is simply skipped for the uid test. Example: "-u 0"
			// matches uid 0 even when the name is "root".
			String userName = BoardHelpers.getBoardAttributeAsString(board, KnownAttribute.USER_NAME);
			Long uid = BoardHelpers.getBoardAttributeAsLong(board, KnownAttribute.UID);
			boolean selected = false;
			for (String selectUser : flag_u.getOptionValues()) {
				if (userName != null && userName.equalsIgnoreCase(selectUser)) {
					selected = true;
					break;
				} else {
					try {
						if (uid != null && uid.longValue() == Long.parseLong(selectUser)) {
							selected = true;
							break;
						}
					} catch (NumberFormatException nfe) {
						// not a numeric uid
					}
				}
			}
			if (!selected) {
				return false;
			}
		}

		// Check EUID
		if (flag_U.isSet()) {
			Long euid = BoardHelpers.getBoardAttributeAsLong(board, KnownAttribute.EUID);
			boolean selected = false;
			// The euid is compared as its decimal string, so user names never match here. If the
			// board has no euid, this filter does not reject the process.
			if (euid != null) {
				for (String selectUser : flag_U.getOptionValues()) {
					if (euid.toString().equals(selectUser)) {
						selected = true;
						break;
					}
				}
				if (!selected) {
					return false;
				}
			}
		}

		// Main class
		if (flag_C.isSet()) {
			// a trailing '*' selects by prefix instead of exact match
			String mainClass = BoardHelpers.getBoardAttributeAsString(board, KnownAttribute.JAVA_MAINCLASS);
			String jarMainClass = BoardHelpers.getBoardAttributeAsString(board, KnownAttribute.JAVA_JAR_MAINCLASS);

			String selectMainClass = flag_C.getOptionValue();
			boolean selected = false;
			// Only one trailing '*' is stripped. Example: "com.foo*" gives prefix "com.foo", which
			// accepts "com.foo.Main". A lone "*" gives an empty prefix, which accepts any process
			// with a main class. Without '*', the class name must be equal.
			if (selectMainClass.endsWith("*")) {
				String prefix = selectMainClass.substring(0, selectMainClass.length() - 1);
				if (mainClass != null && mainClass.startsWith(prefix)) {
					selected = true;
				} else if (jarMainClass != null && jarMainClass.startsWith(prefix)) {
					selected = true;
				}
			} else {
				if (mainClass != null && mainClass.equals(selectMainClass)) {
					selected = true;
				} else if (jarMainClass != null && jarMainClass.equals(selectMainClass)) {
					selected = true;
				}
			}
			if (!selected) {
				return false;
			}
		}

		// VM-tag
		if (flag_vmtag.isSet()) {
			String vmtag = BoardHelpers.getBoardAttributeAsString(board, KnownAttribute.JVM_TAG);
			boolean found = false;
			for (String s : flag_vmtag.getOptionValues()) {
				// The comparison is s.equals(vmtag), so a board without a tag never matches any
				// value.
				if (s.equals(vmtag)) {
					found = true;
					break;
				}
			}
			if (!found) {
				return false;
			}
		}

		// executable name
		if (flag_exe.isSet()) {
			// A process with no recorded executable cannot match -exe, so it is rejected outright.
			String exeName = BoardHelpers.getBoardAttributeAsString(board, KnownAttribute.EXECUTABLE);
			if (exeName == null) {
				return false;
			}
			// Strips the directory using whichever separator comes last, so both Windows and Unix
			// paths work. When there is no separator, lastPart is -1 and the whole name is kept.
			int lastPart = Math.max(exeName.lastIndexOf('\\'), exeName.lastIndexOf('/'));
			exeName = exeName.substring(lastPart + 1);

			boolean found = false;
			for (String s : flag_exe.getOptionValues()) {
				if (s.equals(exeName)) {
					found = true;
					break;
				}
				// Matches with or without a ".exe" suffix on either side. Example: "java" matches
				// "java.exe", and "java.exe" matches "java".
				if (s.equals(exeName + ".exe")) {
					found = true;
					break;
				}
				if ((s + ".exe").equals(exeName)) {
					found = true;
					break;
				}
			}
			if (!found) {
				return false;
			}
			return true;
		}

		return true;
	}

	public static void main(final String[] args) {
		ArgumentParser parser = new ArgumentParser();
		parser.setToolName(toolName);
		parser.setToolDescription(toolDescription);
		parser.addFlag(flag_A);
		parser.addFlag(flag_e);
		parser.addFlag(flag_C);
		parser.addFlag(flag_p);
		parser.addFlag(flag_u);
		parser.addFlag(flag_U);
		parser.addFlag(flag_vmtag);
		parser.addFlag(flag_exe);
		parser.addFlag(flag_o);
		parser.addFlag(flag_O);
		parser.addFlag(flag_sort);
		parser.addFlag(flag_f);
		parser.addFlag(flag_F);
		parser.addFlag(flag_h);
		parser.addFlag(flag_include_controlarea);
		parser.addFlag(flag_raw_mode);
		parser.addFlag(flag_filter_attribute);
		parser.addFlag(flag_help);

		// A parse error prints the usage text and exits with -1. The help flag exits with 0 after
		// printing the same usage text.
		try {
			parser.parseArguments(args);
		} catch (ArgumentException e) {
			System.err.println("Error " + e.getMessage());
			System.err.println(parser.getUsageString());
			System.exit(-1);
		}

		if (flag_help.isSet()) {
			System.err.println(parser.getUsageString());
			System.exit(0);
		}

		// Only a warning: listing goes on, but boards of other users may be absent.
		if (InspectorNatives.couldElevate()) {
			System.err
					.println("WARNING: psvm is not run as administrator. This might limit the number of visible JVMs.");
		}

		// create columns
		OutputColumn[] columns = null;
		// Collects the union of columns from -f, -F, -o and -O. -O adds the default columns on top
		// of its own. If no column flag is given, the set is empty and only the defaults are used.
		Set<OutputColumn> set = new HashSet<OutputColumn>();
		if (flag_f.isSet()) {
			addColumnsToSet(set, OutputColumnGroup.FULL.getColumns());
		}
		if (flag_F.isSet()) {
			addColumnsToSet(set, OutputColumnGroup.VERY_FULL.getColumns());
		}
		if (flag_o.isSet()) {
			addColumnsToSet(set, flag_o.getOutputColumnValues());
		}
		if (flag_O.isSet()) {
			addColumnsToSet(set, flag_O.getOutputColumnValues());
			addColumnsToSet(set, OutputColumnGroup.DEFAULT.getColumns());
		}

		if (set.isEmpty()) {
			addColumnsToSet(set, OutputColumnGroup.DEFAULT.getColumns());
		}

		// Orders the columns by OutputColumn declaration order, not by the order given on the
		// command line. Example: "-o USER,PID" still prints PID first if PID is declared earlier.
		columns = new OutputColumn[set.size()];
		int i = 0;
		for (OutputColumn col : OutputColumn.values()) {
			if (set.contains(col)) {
				columns[i] = col;
				i++;
			}
		}

		boolean include_control_areas = flag_include_controlarea.isSet() ? flag_include_controlarea.getOptionValueAsBoolean() : true; 
		// refresh must run before iterating man. A format error while reading the boards ends the
		// tool with -1.
		BoardManager man = BoardManager.createForLocal(include_control_areas);
		try {
			man.refresh();
		} catch (MonitorBoardFormatException e) {
			System.err.println("Error while reading board.");
			System.exit(-1);
		}

		// retrieve information about myself in order to treat running processes
		// in an appropriate way
		Board myself = null;
		// The board of this tool's own process supplies the effective user id and user name for
		// the default selection below. Without such a board, both stay null.
		for (Board board : man) {
			if (board.belongsToOwnProcess()) {
				myself = board;
				break;
			}
		}
		Long my_euid = null;
		String my_username = null;
		if (myself != null) {
			my_euid = BoardHelpers.getBoardAttributeAsLong(myself, KnownAttribute.EUID);
			my_username = BoardHelpers.getBoardAttributeAsString(myself, KnownAttribute.USER_NAME);
		}

		Output output = new Output(columns);

		for (Board board : man) {

			boolean selected = true;
			// The same-user default applies only when no selection flag is given at all. It
			// prefers the euid and falls back to the user name. With neither known, every process
			// is shown and the warning is printed once per board.
			if (!flag_e.isSet() && !flag_A.isSet()) {
				if (!flag_C.isSet() && !flag_p.isSet() && !flag_u.isSet() && !flag_U.isSet() && !flag_vmtag.isSet() && !flag_exe.isSet()) {
					selected = false;
					if (my_euid != null) {
						Long his_euid = BoardHelpers.getBoardAttributeAsLong(board, KnownAttribute.EUID);
						if (his_euid != null) {
							if (my_euid.longValue() == his_euid.longValue()) {
								selected = true;
							}
						}
					} else if (my_username != null) {
						String his_username = BoardHelpers.getBoardAttributeAsString(board, KnownAttribute.USER_NAME);
						if (his_username != null && my_username.equals(his_username)) {
							selected = true;
						}
					} else {
						System.err.println("psvm does not seem to run on a SAP JVM; some features may not work.");
						selected = true;
					}
				} else {
					try {
						selected = selectProcess(board);
					} catch (MonitorBoardFormatException e) {
						System.err.println("Error while reading board belonging to pid " + board.getPid() + ".");
						selected = false;
					}
				}
			}

			if (!selected) {
				continue;
			}

			// Cells are stored in the same order as columns, so Output can pair each value with
			// its header.
			Cell[] values = new Cell[columns.length];

			int colno = 0;
			for (OutputColumn oc : columns) {
				values[colno] = getInformationFromBoard(board, oc);
				colno++;
			}

			SortedMap<String, String> attributes = null;
			if (flag_raw_mode.isSet()) {
				// The TreeMap keeps the raw attributes sorted by name. It stays null when -r is
				// not given, so OutputLine gets a null map in that case.
				attributes = new TreeMap<String, String>();
				Iterator<Attribute> it = board.getAttributeIterator();
				while (it.hasNext()) {
					Attribute attr = it.next();

					String name = null;
					String value = null;
					try {
						name = attr.getName();
						// Array attributes are rendered with Arrays.toString, for example "[1,
						// 2]". Scalar attributes use their string form.
						if (attr.isArray()) {
							value = Arrays.toString(attr.getValues());
						} else {
							value = attr.getValue().getAsString();
						}
					} catch (MonitorBoardFormatException mbfe) {
						System.err
								.println("MonitorBoardFormatException while reading attribute " + (name == null ? "<null>" : name));
					}
					// If reading the value failed after the name was read, the name is still
					// stored, with a null value. If reading the name failed, the attribute is
					// dropped.
					if (name != null) {
						if (flag_raw_mode.getOptionValue() != null) {
							if (name.contains(flag_raw_mode.getOptionValue())) {
								attributes.put(name, value);
							}
						} else if (flag_filter_attribute.isSet()) {
							Matcher m = flag_filter_attribute.getValueAsPattern().matcher(name);
							if (m.matches()) {
								attributes.put(name, value);
							}
						} else {
							attributes.put(name, value);
						}
					}
				}
			}
			OutputLine line = new OutputLine(values, attributes);
			output.add(line);
		}

		boolean printHeaderLine = !flag_h.isSet();
		SortSpec[] sortOrder = null;
		// Sorting and header printing both happen in printOutput, after all rows are gathered.
		// Without --sort, SortSpec.defaultSortOrder is used.
		if (flag_sort.isSet()) {
			sortOrder = flag_sort.getSortOrder();
		} else {
			sortOrder = SortSpec.defaultSortOrder();
		}

		output.printOutput(printHeaderLine, sortOrder);
	}
}
