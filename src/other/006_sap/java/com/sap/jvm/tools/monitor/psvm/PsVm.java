/*
 * Lists running JVM processes in the manner of ps. `main` first registers the static flag objects
 * and parses the command line into them, then picks the output columns. Next it loads every
 * monitor board through a `BoardManager` and filters each board, either by a default same-user
 * rule or through `selectProcess`. Each kept board becomes one row of cells built by
 * `getInformationFromBoard`, optionally with its raw attributes, and `Output` prints all rows
 * sorted at the end. `selectProcess` and `getInformationFromBoard` read the shared static flags,
 * so they give meaningful results only after `parseArguments` has run.
 */
package com.sap.jvm.tools.monitor.psvm;

import com.sap.jvm.inspector.board.Attribute;
import com.sap.jvm.inspector.board.Board;
import com.sap.jvm.inspector.board.BoardFactory;
import com.sap.jvm.inspector.board.BoardHelpers;
import com.sap.jvm.inspector.board.BoardManager;
import com.sap.jvm.inspector.board.KnownAttribute;
import com.sap.jvm.inspector.board.MonitorBoardFormatException;
import com.sap.jvm.inspector.natives.InspectorNatives;
import com.sap.jvm.internal.util.cmdline.ArgumentException;
import com.sap.jvm.internal.util.cmdline.ArgumentParser;
import com.sap.jvm.internal.util.cmdline.Flag;
import com.sap.jvm.internal.util.cmdline.FlagWithBooleanOption;
import com.sap.jvm.internal.util.cmdline.FlagWithIntegerOptionList;
import com.sap.jvm.internal.util.cmdline.FlagWithOption;
import com.sap.jvm.internal.util.cmdline.FlagWithOptionList;
import com.sap.jvm.internal.util.cmdline.FlagWithRegexOption;
import com.sap.jvm.tools.monitor.psvm.cells.Cell;
import com.sap.jvm.tools.monitor.psvm.cells.DataSizeCell;
import com.sap.jvm.tools.monitor.psvm.cells.DecimalNumberCell;
import com.sap.jvm.tools.monitor.psvm.cells.PercentageCell;
import com.sap.jvm.tools.monitor.psvm.cells.StringCell;
import com.sap.jvm.tools.monitor.psvm.cells.TimestampCell;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;
import java.util.SortedMap;
import java.util.TreeMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/** This class implements the SAP JVM ps implementation (names psvm). It will
 *  simply list running SAP JVMs. */
public class PsVm {

    /**
     * Name and description are handed to the argument parser, which uses them in its usage text.
     */
    private static String toolName        = "psvm";
    private static String toolDescription =
        "psvm displays a list of running SAP JVM processes (similar to ps).";

    /*
     * Flags and options.
     */

    private static Flag flag_help
        = Flag.createHelpFlag();

    /**
     * `-A` and `-e` behave identically: either one makes `selectProcess` return true at once and
     * also disables the default same-user filter in `main`.
     */
    private static Flag flag_A
        = new Flag('A', null,
                   "This selects all processes (same as -e).");

    private static Flag flag_e
        = new Flag('e', null,
                   "This selects all processes (same as -A).");

    /**
     * The values are compared as integers with each board's pid, and a board is kept if any value
     * equals its pid.
     */
    private static FlagWithIntegerOptionList flag_p
        = new FlagWithIntegerOptionList ('p', "pid",
                                 "This selects the processes whose process ID numbers appear in " +
                                 "pidlist.", "pidlist");

    /**
     * Each entry is matched case-insensitively against the board's user name, and is also parsed
     * as a number to compare with the uid.
     */
    private static FlagWithOptionList flag_u
        = new FlagWithOptionList ('u', "user",
                               "This selects the processes whose user name or uid appear in " +
                               "userlist.", "userlist");

    /**
     * In `selectProcess` each entry is compared as text with the decimal euid, so only numeric
     * entries can match.
     */
    private static FlagWithOptionList flag_U
        = new FlagWithOptionList ('U', "euid",
                                  "This selects the processes whose user name or " +
                               "euid (effective user id) appear in " +
                               "userlist.", "userlist");

    /**
     * Takes one value; a trailing `*` turns it into a prefix match against the main class or jar
     * main class, otherwise the match must be exact.
     */
    private static FlagWithOption flag_C
        = new FlagWithOption ('C', "cmd",
                              "Select by Java program name (Main class or jar main class). " +
                              "Option may contain trailing wildcards - all processes will be " +
                              "selected whose main class match the given prefix, e.g. " +
                              "<em>psvm -C 'com.sap*'</em>:",
                              "mainclass");

    /**
     * Matching is exact and case-sensitive against the board's JVM tag.
     */
    private static FlagWithOptionList flag_vmtag
        = new FlagWithOptionList (null, "vmtag",
                                  "This selects the processes whose vm tag " +
                                  "appear in the vm-tag list.", "vmtag");

    /**
     * Entries are compared with the executable's file name after stripping any directory part,
     * with or without an ".exe" suffix.
     */
    private static FlagWithOptionList flag_exe
        = new FlagWithOptionList (null, "exe",
                                  "This selects the processes whose executable name " +
                                  "appears in the list.", "exe");

    /**
     * `-o` columns are added on their own, so `-o` alone replaces the default set; `-O` columns
     * are added together with the default set (see `main`).
     */
    private static FlagOutputFormat_o flag_o
        = new FlagOutputFormat_o();

    private static FlagOutputFormat_capital_o flag_O
        = new FlagOutputFormat_capital_o();


    /**
     * Besides adding the FULL column group, `-f` makes the CMD column append the program
     * arguments.
     */
    private static Flag flag_f
        = new Flag('f', null,
                   "full-format listing. This option can be combined with many other options to add additional columns. It also causes both VM- and java program arguments to be printed.");

    /**
     * Adds the VERY_FULL column group; it can be combined with `-f`, and the union of both groups
     * is shown.
     */
    private static Flag flag_F
        = new Flag('F', null,
                   "extra-full-format listing. Like -f, with even more columns.");

    /**
     * When unset, `SortSpec.defaultSortOrder()` is used instead.
     */
    private static FlagSort flag_sort
        = new FlagSort();


    /**
     * The optional filter is a case-sensitive substring test on attribute names; when a filter is
     * given it takes precedence and `--filter-attribute` is ignored.
     */
    private static FlagWithOption flag_raw_mode
        = new FlagWithOption('r', "raw-mode",
                             "Display all attributes for each listed process. Attributes are listed in " +
                             "<key>=<value> pairs one below the other. The optional argument \"filter\" " +
                             "allows to list only those attributes whose keys contain the filter " +
                             "(e.g. \"-r HEAP\" to show all attributes named \"bla..HEAP..bla\".\n" +
                             "For more sophisticated filtering see \"--filter-attribute\".",
                             "filter",
                             null);

    /**
     * Consulted only in raw mode when `-r` has no argument; `Matcher.matches` requires the pattern
     * to cover the whole attribute name, so a pattern such as 'JAVA' alone would not match
     * 'JAVA_HOME'.
     */
    private static FlagWithRegexOption flag_filter_attribute =
        new FlagWithRegexOption(null, "filter-attribute",
                                "When '-r' or '--raw-mode' is given, specifies a regular " +
                                "expressions to filter attributes by. Only attributes whose " +
                                "names match the regular expressions are printed out. " +
                                "Example: psvm -A --filter-attribute 'JAVA.*' prints out all attributes " +
                                "starting with JAVA.",
                                "pattern");

    /**
     * When set, the header is suppressed; the rows are still printed and sorted the same way.
     */
    private static Flag flag_h
        = new Flag('h', "no-header",
                   "Surpress the header line in the output.");

    /** If true (default), include information from the control area. */
    private static FlagWithBooleanOption flag_include_controlarea
        = new FlagWithBooleanOption(null, "include-controlarea",
                                    "Include information from the control area");

    /** Returns the quotient of the long attributes <code>partAttr</code>
     *  and <code>totalAttr</code> as Double in percent. Returns null
     *  if either argument is not available on the given board. */
    private static Double getPercentValueOfTwoLongAttributes
        (Board board, KnownAttribute partAttr, KnownAttribute totalAttr) {

        // The helper yields null for an attribute that is not on the board.
        Long lpart  = BoardHelpers.getBoardAttributeAsLong(board, partAttr);
        Long ltotal = BoardHelpers.getBoardAttributeAsLong(board, totalAttr);

        // The null is passed on to `PercentageCell` as is; it is not turned into the "??"
        // fallback.
        if ((lpart == null) || (ltotal == null))
            return null;

        double dtotal = ltotal.doubleValue();

        // Converting to double before dividing avoids integer truncation: part 25 and total 200
        // give 100 * 0.125 = 12.5, whereas long division would give 0.
        return new Double(100.0 * (lpart.doubleValue()/dtotal));
    }

    /** Retrieves the information specified by the {@link
     *  com.sap.jvm.tools.monitor.psvm.OutputColumn} from the given board
     *  and returns it as a cell. The returned cell is ready to be
     *  displayed.
     *
     *  @param board the board object which shall be read
     *  @param oc the column which shall be read
     */
    private static Cell getInformationFromBoard(Board board, OutputColumn oc) {
        // Stays null for columns without a case and when an exception is thrown; both cases end as
        // a "??" cell below.
        Cell result = null;

        try {
            // Most cases read one attribute; the helpers return null when it is missing, and that
            // null goes straight into the cell constructor.
            switch (oc) {
            case PID:
                result = new DecimalNumberCell(new Long(board.getPid()));
                break;
            case PPID:
                result = new DecimalNumberCell(BoardHelpers.getBoardAttributeAsLong(board, KnownAttribute.PARENT_PID));
                break;
            case ORIGIN:
                {
                    // The "?" is always overwritten: "M" for board-based sources, "C" for all
                    // others.
                    String s = "?";
                    if (board.isBoardBased()) {
                        s = "M";
                    } else {
                        s = "C";
                    }
                    result = new StringCell(s);
                }
                break;
            case START_TIME:
                result = new TimestampCell(board.getStartingTimeStamp());
                break;
            case VMARGS:
                {
                    StringBuilder bld = new StringBuilder();
                    // Reads JVM_ARGUMENT0, JVM_ARGUMENT1, ... until the first missing index, so a
                    // gap ends the list. Each argument is followed by a space; with no arguments
                    // the cell holds an empty string.
                    for (int i=0; true; i++){
                        String key = "JVM_ARGUMENT" + i;

                        Attribute attr = board.get(key);

                        if (attr == null) break;

                        bld.append(attr.getValue().getAsString());
                        bld.append(" ");
                    }

                    result = new StringCell(bld.toString());
                }
                break;
            case VMTAG:
                result = new StringCell(BoardHelpers.getBoardAttributeAsString(board, KnownAttribute.JVM_TAG));
                break;
            case USER:
                {
                    // Falls back to the uid rendered as text when the board has no user name.
                    String s = BoardHelpers.getBoardAttributeAsString(board, KnownAttribute.USER_NAME);
                    if (s == null) {
                        s = BoardHelpers.getBoardAttributeAsString(board, KnownAttribute.UID);
                    }
                    result = new StringCell(s);
                }
                break;
            case EUID:
                // Shown as a number, unlike USER, which shows a name or a uid string.
                result = new DecimalNumberCell(BoardHelpers.getBoardAttributeAsLong(board, KnownAttribute.EUID));
                break;
            case VERSION:
                {
                    String s = BoardHelpers.getBoardAttributeAsString(board, KnownAttribute.JDK_VERSION);
                    result = new StringCell(s);
                }
                break;
            case BUILD_INFO:
                {
                    // Reduces the version to a single release token: "1.4.2_30" becomes "4", and
                    // any other value starting with a digit keeps only its first character, so
                    // "6.1.050" becomes "6". Values that do not start with a digit are kept whole.
                    String release = BoardHelpers.getBoardAttributeAsString(board, KnownAttribute.JDK_VERSION);
                    if (release != null){
                        if (release.startsWith("1.4")) {
                            release = "4";
                        } else {
                            // With `.*`, `matches` amounts to a test for a leading digit.
                            Pattern pat = Pattern.compile("^\\d.*");
                            if (pat.matcher(release).matches()){
                                release = release.substring(0,1);
                            }
                        }
                    }

                    String codeline = BoardHelpers.getBoardAttributeAsString(board, KnownAttribute.CODELINE);
                    // If SAPJVM_TYPE is absent, BUILDTARGET is used instead: "debug" maps to "dbg"
                    // and "product" to "opt"; any other value leaves the type null.
                    String type = BoardHelpers.getBoardAttributeAsString(board, KnownAttribute.SAPJVM_TYPE);
                    if (type == null) {
                        String hotspot_version = BoardHelpers.getBoardAttributeAsString(board, KnownAttribute.BUILDTARGET);
                        if (hotspot_version != null) {
                            if (hotspot_version.equals("debug"))
                                type = "dbg";
                            else if (hotspot_version.equals("product"))
                                type = "opt";
                        }
                    }

                    // Each missing part becomes "??". For example, release "6", no codeline and
                    // BUILDTARGET "product" give "6-??-opt".
                    String s =
                        (release != null ? release : "??") + "-" +
                        (codeline  != null ? codeline : "??") + "-" +
                        (type != null ? type : "??");

                    result = new StringCell(s);
                }
                break;
            case BUILD_USER:
                result = new StringCell(BoardHelpers.getBoardAttributeAsString(board, KnownAttribute.BUILDUSER));
                break;
            case BUILD_DATE:
                {
                    String s = BoardHelpers.getBoardAttributeAsString(board, KnownAttribute.BUILD_DATE);
                    result = new StringCell(s);
                }
                break;
            case BUILD_P4CL:
                // Reads the LASTCHANGE attribute as a number.
                result = new DecimalNumberCell(BoardHelpers.getBoardAttributeAsLong(board, KnownAttribute.LASTCHANGE));
                break;
            case JAVAHOME:
                {
                    String s = BoardHelpers.getBoardAttributeAsString(board, KnownAttribute.JAVA_HOME);

                    result = new StringCell(s);
                }
                break;
            case CMD:
                {
                    // Uses the main class, or the jar main class when the main class is null or
                    // empty.
                    String s = BoardHelpers.getBoardAttributeAsString(board, KnownAttribute.JAVA_MAINCLASS);
                    if (s==null || s.length()==0) {
                        s = BoardHelpers.getBoardAttributeAsString(board, KnownAttribute.JAVA_JAR_MAINCLASS);
                    }

                    // With `-f`, the program arguments are appended after a single space.
                    if (flag_f.isSet()) {
                        String javaargs = BoardHelpers.getBoardAttributeAsString(board, KnownAttribute.JAVA_ARGUMENTS);
                        if (javaargs != null) {
                            s = s + " " + javaargs;
                        }
                    }
                    result = new StringCell(s);
                }
                break;
            case ARCHITECTURE:
                {
                    String s = BoardHelpers.getBoardAttributeAsString(board, KnownAttribute.ARCHITECTURE);
                    result = new StringCell(s);
                }
                break;
            case CWD:
                result = new StringCell(BoardHelpers.getBoardAttributeAsString(board, KnownAttribute.WORKINGDIR));
                break;
            case CLASSPATH:
                result = new StringCell(BoardHelpers.getBoardAttributeAsString(board, KnownAttribute.CLASSPATH));
                break;
            case JAVA_ARGS:
                result = new StringCell(BoardHelpers.getBoardAttributeAsString(board, KnownAttribute.JAVA_ARGUMENTS));
                break;
            case HEAP_SIZE:
                {
                    // Shows the reserved heap size, not the committed or used size.
                    Long l = BoardHelpers.getBoardAttributeAsLong(board, KnownAttribute.JAVA_HEAP_RESERVED);

                    result = new DataSizeCell(l);
                }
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
            // Gives the share of JIT arenas in total arena size, using the percent helper above.
            case SIZE_ARENAS_JIT_PERCENT:
                result =
                    new PercentageCell(getPercentValueOfTwoLongAttributes(board,
                                                                          KnownAttribute.SIZE_ARENAS_JIT,
                                                                          KnownAttribute.SIZE_ARENAS));
                break;
            case PEAK_SIZE_ARENAS_JIT:
                result = new DataSizeCell(BoardHelpers.getBoardAttributeAsLong(board, KnownAttribute.PEAK_SIZE_ARENAS_JIT));
                break;
            // Uses the same calculation as above, applied to the peak values.
            case PEAK_SIZE_ARENAS_JIT_PERCENT:
                result =
                    new PercentageCell(getPercentValueOfTwoLongAttributes(board,
                                                                          KnownAttribute.PEAK_SIZE_ARENAS_JIT,
                                                                          KnownAttribute.PEAK_SIZE_ARENAS));
                break;
            case PROCESS_SPAWNS:
                result = new DecimalNumberCell(BoardHelpers.getBoardAttributeAsLong(board, KnownAttribute.CHILD_PROCESSES_CREATED));
                break;
            case PROCESS_SPAWN_ERRORS:
                result = new DecimalNumberCell(BoardHelpers.getBoardAttributeAsLong(board, KnownAttribute.CHILD_PROCESSES_FAILED));
                break;
            // Columns without a case leave `result` null, so they print as "??".
            default:
                break;
            }
        } catch (Exception e) {
            // Any failure while reading a column is printed to stderr and that single cell falls
            // back to "??", so the rest of the row and the listing continue.
            System.err.println(e);
            /* ignore this */
        }

        // Guarantees that callers never receive a null cell.
        if (result == null)
            result = new StringCell("??");

        return result;
    }

    /** Adds the elements of the given array of {@link OutputColumn} to
     * the given set. */
    private static void addColumnsToSet(Set<OutputColumn> set, OutputColumn[] cols) {
        // Duplicates collapse because the target is a `Set`, so overlapping column groups list
        // each column only once.
        for (OutputColumn col : cols)
            set.add(col);
    }

    /** Prints n spaces to System.out. */
    private static void printPad(int n) {
        // Writes nothing when `n` is zero or negative.
        for (int i=0; i < n; i++)
            System.out.print(' ');
    }

    /** Returns whether a given board should be listed on basis of the
     *  command line arguments -C, -p, -u, -U, --vmtag, and --exe. */
    private static boolean selectProcess(Board board)
        throws MonitorBoardFormatException  {

        // -A or -e selects all processes
        if (flag_A.isSet() || flag_e.isSet()) {
            // The remaining filters are combined with AND: each flag that is set must match, and
            // the first one that fails returns false.
            return true;
        }

        // The pid is read once and compared against every `-p` value.
        int pid = board.getPid();

        // -p limits the selection to the given pids
        if (flag_p.isSet()) {
            boolean selected = false;
            // A linear scan; the first equal value ends the search.
            for (int selectPid : flag_p.getOptionValuesAsIntegers()) {
                if (pid == selectPid){
                    selected = true;
                    break;
                }
            }

            if (!selected) {
                return false;
            }
        }

        // -u limits the selection to the given user names or ids
        if (flag_u.isSet()) {
            // Both values are read once, before the loop, because every entry is tested against
            // both.
            String userName = BoardHelpers.getBoardAttributeAsString(board, KnownAttribute.USER_NAME);
            Long   uid      = BoardHelpers.getBoardAttributeAsLong(board, KnownAttribute.UID);

            boolean selected = false;

            for (String selectUser : flag_u.getOptionValues()) {
                // A name match is case-insensitive; a null user name never matches by name.
                if (userName != null && userName.equalsIgnoreCase(selectUser)) {
                    selected = true;
                    break;
                }

                try {
                    // A non-numeric entry makes `parseLong` throw, which is caught and skips to
                    // the next entry. For example, with `-u alice,1000`, a board with uid 1000 is
                    // selected on the second entry.
                    if (uid != null && uid.longValue() == Long.parseLong(selectUser)) {
                        selected = true;
                        break;
                    }
                } catch (NumberFormatException nfe) {
                    // could not convert selectUser to number: skip to
                    // next selectUser
                    continue;
                }
            }

            if (! selected) {
                return false;
            }
        }

        // -U limits the selection to the given *effective* user names
        // or ids.
        if (flag_U.isSet()) {
            // The euid is read as a number, but it is compared below as a decimal string.
            Long euid = BoardHelpers.getBoardAttributeAsLong(board, KnownAttribute.EUID);

            boolean selected = false;

            // A board without an euid attribute is not excluded by `-U`.
            if (euid != null) {
                for (String selectUser : flag_U.getOptionValues()) {
                    if (euid.toString().equals(selectUser)) {
                        selected = true;
                        break;
                    }
                }

                if (! selected) {
                    return false;
                }
            }
        }

        // -C limits the selection on prefix of java program.
        if (flag_C.isSet()) {
            String mainClass =
                BoardHelpers.getBoardAttributeAsString(board, KnownAttribute.JAVA_MAINCLASS);
            String jarMainClass =
                BoardHelpers.getBoardAttributeAsString(board, KnownAttribute.JAVA_JAR_MAINCLASS);
            // Only a single value is taken, unlike the list flags.
            String selectMainClass = flag_C.getOptionValue();

            boolean selected = false;

            // With "com.example*" the prefix is "com.example". A lone "*" gives an empty prefix,
            // which accepts any board that has either main class attribute.
            if (selectMainClass.endsWith("*")) {
                String prefix =
                    selectMainClass.substring(0, selectMainClass.length()-1);

                if (mainClass != null && mainClass.startsWith(prefix)) {
                    selected = true;
                } else if(jarMainClass != null && jarMainClass.startsWith(prefix)) {
                    selected = true;
                }
            } else {
                // Without a wildcard, the value must equal either main class exactly.
                if (mainClass != null && mainClass.equals(selectMainClass)) {
                    selected = true;
                } else if (jarMainClass != null && jarMainClass.equals(selectMainClass)) {
                    selected = true;
                }
            }

            if (! selected) {
                return false;
            }
        }

        // --vmtag limits the selection on vm tag
        if (flag_vmtag.isSet()) {
            // The tag may be null; `s.equals(null)` is false, so boards without a tag never pass
            // this filter.
            String vmtag = BoardHelpers.getBoardAttributeAsString(board, KnownAttribute.JVM_TAG);
            boolean found = false;

            for (String s : flag_vmtag.getOptionValues()) {
                if (s.equals(vmtag)) {
                    found = true;
                    break;
                }
            }

            if (!found)
                return false;
        }

        // --exe limits selection on exe name
        if (flag_exe.isSet()) {
            String exeName = BoardHelpers.getBoardAttributeAsString(board, KnownAttribute.EXECUTABLE);
            // Boards without an executable attribute are rejected outright.
            if (exeName == null)
                return false;

            // just take the last part of the exe (after any path
            // delimeter)
            int lastPart = Math.max(exeName.lastIndexOf('\\'), exeName.lastIndexOf('/'));
            // `lastIndexOf` returns -1 when no separator exists, so `lastPart + 1` is 0 and the
            // whole name is kept. For example, "/usr/bin/java" becomes "java".
            exeName = exeName.substring(lastPart+1);

            boolean found = false;
            for (String s : flag_exe.getOptionValues()) {
                // Accepts the ".exe" suffix on either side: entry "java" matches "java.exe", and
                // entry "java.exe" matches "java".
                if (s.equals(exeName) || s.equals(exeName+".exe") || ((s+".exe").equals(exeName))) {
                    found = true;
                    break;
                }
            }

            if (!found)
                return false;
        }

        // Reached only when every selection flag that is set has matched.
        return true;
    }


    /** Main method of psvm. */
    public static void main(String[] args) {

        /*
         * Prepare and parse the command line.
         */

        ArgumentParser parser = new ArgumentParser();

        // Used in the usage text printed on errors and for help.
        parser.setToolName(toolName);
        parser.setToolDescription(toolDescription);

        // board selection options
        parser.addFlag(flag_A);
        // Each flag must be added to the parser before parsing; later code only queries the flag
        // objects' state and values.
        parser.addFlag(flag_e);

        parser.addFlag(flag_C);          // which main class?
        parser.addFlag(flag_p);          // which pid?
        parser.addFlag(flag_u);          // which user?
        parser.addFlag(flag_U);          // which effective user?
        parser.addFlag(flag_vmtag);        // which tag?
        parser.addFlag(flag_exe);        // which exe?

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

        try {
            // On a parse error the message and usage are printed, and the tool exits with -1
            // before reading any board.
            parser.parseArguments(args);
        } catch (ArgumentException ae) {
            System.err.println("Error " + ae.getMessage());
            System.err.println(parser.getUsageString());
            System.exit(-1);
        }

        // Help prints the usage to stderr and exits with status 0.
        if (flag_help.isSet()){
            System.err.println(parser.getUsageString());
            System.exit(0);
        }

        // When `couldElevate` is true, a warning says that running without administrator rights
        // may hide some JVMs; listing continues regardless.
        if (InspectorNatives.couldElevate()){
            System.err.println("WARNING: psvm is not run as administrator. This might limit " +
                               "the number of visible JVMs.");
        }

        /*
         * Determine which columns to display in the output.
         */

        OutputColumn[] columns = null;

        // Columns are collected as a union: `-f`, `-F` and `-o` add their own columns, while `-O`
        // also adds the defaults. So `-o` alone shows only its columns, but `-o` with `-f` shows
        // both sets.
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

        // Defaults are used when no column flag contributed anything.
        if (set.isEmpty()) {
            addColumnsToSet(set, OutputColumnGroup.DEFAULT.getColumns());
        }

        // The set holds no duplicates, so its size is exactly the number of columns.
        columns = new OutputColumn[set.size()];

        int i = 0;
        // Iterating `OutputColumn.values()` orders the columns by enum declaration, whatever order
        // the flags gave; `i` ends equal to `set.size()`.
        for (OutputColumn col : OutputColumn.values()) {
            if (set.contains(col)){
                columns[i] = col;
                ++i;
            }
        }


        /*
         * Retrieve all known boards.
         */
        boolean include_control_areas = true;
        // Control areas are included unless the flag is given with a false value.
        if (flag_include_controlarea.isSet()){
            include_control_areas = flag_include_controlarea.getOptionValueAsBoolean();
        }
        // The boolean decides whether the manager also covers control-area sources.
        BoardManager man = BoardFactory.get().createBoardManager(include_control_areas);

        try {
            // Boards are loaded once here; a format error exits with -1 before anything is
            // printed.
            man.refresh();
        } catch (MonitorBoardFormatException ex) {
            System.err.println("Error while reading board.");
            System.exit(-1);
        }

        /*
         * Prepare filter for the case where no other filter option
         * -<capital letter> is given: We only print out attributes of the
         * same euid (or same user name, in case the euid is not part of the
         * board) as the user in whose context psvm is running.
         */

        // Retrieve user information: There's one board which belongs to
        // ourself. We can use this board to retrieve the euid or the user
        // name. Note that there may be no such board.
        Board myself = null;
        // Looks for the board of this process, which supplies the identity for the default filter;
        // there may be none.
        for (Board board : man) {
            if (board.belongsToOwnProcess()) {
                myself = board;
                break;
            }
        }

        // if there is no board belonging to our own process, neither
        // euid nor user name is known and the selection part below
        // lists all JVMs.
        Long   my_euid = null;
        String my_username = null;
        // Either value may still be null if the own board lacks that attribute.
        if (myself != null) {
            my_euid = BoardHelpers.getBoardAttributeAsLong(myself, KnownAttribute.EUID);
            my_username = BoardHelpers.getBoardAttributeAsString(myself, KnownAttribute.USER_NAME);
        }


        /*
         * Read all known boards and generate output.
         */
        Output output = new Output(columns);

        // Each board is first selected or skipped, then converted into one output line.
        for (Board board : man) {
            // Stays true when `-A` or `-e` is set, which lists every board.
            boolean selected = true;

            // If none of the selecting -? flags are set, we perform special
            // euid/username filtering:
            if (! (flag_e.isSet() || flag_A.isSet()) ) {
                // With no selection flag at all, only boards of the same user are shown: the euid
                // is compared when known, otherwise the user name.
                if (!(flag_C.isSet() || flag_p.isSet() || flag_u.isSet() || flag_U.isSet() ||
                      flag_vmtag.isSet() || flag_exe.isSet())) {
                    // can only be done if there is a board belonging to our own
                    // process
                    selected = false;

                    // The euid takes precedence; the user name is used only when the own board has
                    // no euid.
                    if (my_euid != null) {
                        Long his_euid = BoardHelpers.getBoardAttributeAsLong(board, KnownAttribute.EUID);

                        // Compares the primitive `longValue`s, not the `Long` references.
                        if (his_euid != null && my_euid.longValue() == his_euid.longValue()){
                            selected = true;
                        }
                    } else if (my_username != null) {
                        String his_username = BoardHelpers.getBoardAttributeAsString(board, KnownAttribute.USER_NAME);
                        if (his_username != null && my_username.equals(his_username)){
                            selected = true;
                        }
                    } else {
                        // Without any own identity every board is listed, and this warning is
                        // printed once per board.
                        System.err.println("psvm does not seem to run on a SAP JVM; some features may not work.");
                        selected = true;
                    }
                } else {
                    try {
                        // A read error while filtering skips just that board after printing its
                        // pid.
                        selected = selectProcess(board);
                    } catch (MonitorBoardFormatException mbfe) {
                        System.err.println("Error while reading board belonging to pid " + board.getPid() + ".");
                        selected = false;
                    }
                }
            }

            // Skipped boards produce no line and no cells are read for them.
            if (!selected) continue;

            /*
             * Convert the board into one output line.
             */
            Cell[] values = new Cell[columns.length];

            // Cells follow the order of the `columns` array, so each row lines up with the header.
            for (int colno=0; colno < columns.length; colno++) {
                OutputColumn oc = columns[colno];
                values[colno] = getInformationFromBoard(board, oc);
            }

            // Remains null outside raw mode and is passed to `OutputLine` in that state.
            SortedMap<String,String> attributes = null;

            if (flag_raw_mode.isSet()) {
                // A `TreeMap` keeps the attributes sorted by name.
                attributes = new TreeMap<String, String> ();

                Iterator<Attribute> it = board.getAttributeIterator();
                while (it.hasNext()) {
                    Attribute attr = it.next();

                    String name = null;
                    String value = null;

                    try {
                        name = attr.getName();

                        // Array attributes are rendered by `Arrays.toString`, for example "[1, 2,
                        // 3]".
                        if (attr.isArray()) {
                            value = Arrays.toString(attr.getValues());
                        } else {
                            value = attr.getValue().getAsString();
                        }
                    } catch (MonitorBoardFormatException ex) {
                        // If `getName` succeeded but reading the value failed, `name` is still
                        // set, so the attribute is kept below with a null value.
                        System.err.println("MonitorBoardFormatException " +
                                           "while reading attribute " +
                                           (name==null?"<null>":name));
                    }

                    if (name != null) {
                        // Precedence: the `-r` substring first, then the `--filter-attribute` full
                        // match, and otherwise every attribute is kept.
                        if (flag_raw_mode.getOptionValue() != null) {
                            if (name.contains(flag_raw_mode.getOptionValue())) {
                                attributes.put(name, value);
                            }
                        } else {
                            if (flag_filter_attribute.isSet()) {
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
            }

            // Lines are only collected here; printing happens after all boards are processed.
            OutputLine line = new OutputLine(values, attributes);
            output.add(line);
        }

        // The header is printed unless `-h` is given.
        boolean printHeaderLine = true;
        if (flag_h.isSet())
            printHeaderLine = false;

        SortSpec[] sortOrder = null;
        // `--sort` replaces the default order entirely rather than adding to it.
        if (flag_sort.isSet()) {
            sortOrder = flag_sort.getSortOrder();
        } else {
            sortOrder = SortSpec.defaultSortOrder();
        }

        // Sorting runs over the complete list of collected lines, then the header and rows are
        // printed.
        output.printOutput(printHeaderLine, sortOrder);
    }
}
