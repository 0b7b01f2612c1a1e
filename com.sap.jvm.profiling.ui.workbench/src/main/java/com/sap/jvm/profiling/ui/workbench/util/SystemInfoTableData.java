/*
 * Builds the text tables that go into a log collection for one profiling session. The public add
 * calls each get*Content method, which reads the session's SystemInfo (and the initial monitoring
 * board) and returns a flat String array. It then passes that array to the private add with a
 * mode. Mode 2 reads the array as alternating key/value entries and pads the keys so the values
 * line up; mode 1 writes each element as its own line. Map-backed tables sort their keys with
 * StringComparators.CASE_INSENSITIVE_WITH_POSTFIX_NUMBER. All members are static and share no
 * state.
 */
package com.sap.jvm.profiling.ui.workbench.util;

import com.sap.jvm.inspector.board.Attribute;
import com.sap.jvm.inspector.board.Board;
import com.sap.jvm.inspector.board.BoardDirectBufferImpl;
import com.sap.jvm.inspector.board.MonitorBoardFormatException;
import com.sap.jvm.profiling.ProfilingSession;
import com.sap.jvm.profiling.core.event.StorableAlertSummary;
import com.sap.jvm.profiling.core.event.SystemInfo;
import com.sap.jvm.profiling.core.type.ClassLoaderManager;
import com.sap.jvm.profiling.core.type.ClassObjectManager;
import com.sap.jvm.profiling.core.type.MethodLocationManager;
import com.sap.jvm.profiling.core.type.MethodObjectManager;
import com.sap.jvm.profiling.core.type.StackTraceManager;
import com.sap.jvm.profiling.core.type.StringManager;
import com.sap.jvm.profiling.i18n.DataFormatter;
import com.sap.jvm.profiling.i18n.I18n;
import com.sap.jvm.profiling.monitoring.event.MonitoringBoardEvent;
import com.sap.jvm.profiling.ui.viewer.models.impl.SWTCapabilitiesAndBugs;
import com.sap.jvm.profiling.ui.workbench.ProfilingWorkbenchPlugin;
import com.sap.jvm.profiling.viewer.OSThemeSpec;
import com.sap.jvm.util.misc.StringComparators;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

@SuppressWarnings("nls")
public final class SystemInfoTableData {
 /**
  * Each file name is baseName plus a fixed suffix, so "run" gives "run-main.txt", "run-sys.txt"
  * and so on. VM arguments and libraries are written as plain lines (mode 1); every other table
  * uses key/value mode 2. The board file is only written when the session has an initial
  * monitoring board.
  */
 public static void add(LogDataCollector collector, String baseName, ProfilingSession profilingSession) throws IOException {
    SystemInfo systemInfo = profilingSession.getSystemInfo();
    add(collector, baseName + "-main.txt", getMainContent(profilingSession, systemInfo), 2);    
    add(collector, baseName + "-sys.txt", getSysContent(systemInfo), 2);
    add(collector, baseName + "-statistic.txt", getStatisticContent(systemInfo), 2);
    add(collector, baseName + "-frontend.txt", getFrontendContent(systemInfo), 2);
    add(collector, baseName + "-vmargs.txt", getVmArgumentContent(systemInfo), 1);
    add(collector, baseName + "-flags.txt", getFlagsContent(systemInfo), 2);
    add(collector, baseName + "-libraries.txt", getLibraryContent(systemInfo), 1);
    add(collector, baseName + "-env.txt", getEnvironmentContent(systemInfo), 2);
    add(collector, baseName + "-initial-props.txt", getInitialPropsContent(systemInfo), 2);
    add(collector, baseName + "-props.txt", getPropsContent(systemInfo), 2);
    MonitoringBoardEvent initialBoard = profilingSession.getInitialMonitoringBoard();
    if (initialBoard != null) {
      add(collector, baseName + "-board.txt", getInitialMonitoringBoardContent(initialBoard), 2);
    }
  }
  
  @SuppressWarnings("boxing")
  private static void add(LogDataCollector logDataCollector, String filename, String[] data, int displayKeyValuePairs) throws IOException {
    // Mode 1 hands the array to the collector unchanged, one element per line.
    if (displayKeyValuePairs == 1) {
      logDataCollector.addText(filename, data);
    } else {
      // Any other mode is treated as key/value; the assertion only stops it when assertions are
      // enabled.
      assert (displayKeyValuePairs == 2);
      int maxStringLength = 0;
      // max is the number of pairs; integer division means an odd-length array loses its last
      // element.
      int max = data.length / 2;
      // First pass: find the widest key so that every value can start in the same column.
      for (int i = 0; i < max; i++) {
        maxStringLength = Math.max(maxStringLength, data[i * 2].length());
      }
      String[] finalData = new String[max];
      for (int i = 0; i < max; i++) {
        StringBuilder b = new StringBuilder(data[i * 2]);
        // Pad the key to the widest length, then add one separator space. With keys "OS" and "Host
        // Name" (9 chars), "OS" gets 7 padding spaces plus the separator, so both values start at
        // column 10.
        for (; b.length() < maxStringLength; ) {
          b.append(' ');
        }
        b.append(" ");
        b.append(data[i * 2 + 1]);
        finalData[i] = b.toString();
      }
      logDataCollector.addText(filename, finalData);
    }
  }

  /**
   * Copies the map's keys into an array, sorts them, and interleaves each key with its value as
   * key, value, key, value. An empty map gives an empty array.
   */
  private static String[] toSortedArray(HashMap<String, String> mappings) {
    // The Arrays.asList view is fixed-size but writable, which is enough for Collections.sort
    // because sorting only sets elements.
    List<String> allProperties = Arrays.asList(mappings.keySet().toArray(new String[mappings.size()]));
    Collections.sort(allProperties, StringComparators.CASE_INSENSITIVE_WITH_POSTFIX_NUMBER);
    String[] result = new String[allProperties.size() * 2];
    for (int i = 0; i < allProperties.size(); i++) {
      result[i * 2] = allProperties.get(i);
      result[i * 2 + 1] = mappings.get(allProperties.get(i));
    }
    return result;
  }

  /**
   * One line per entry of the library information, with tabs replaced by single spaces. An empty
   * string still yields one empty line, because splitting "" returns [""].
   */
  public static String[] getLibraryContent(SystemInfo systemInfo) {
    List<String> result = new ArrayList<>();
    for (String line : systemInfo.getLibraryInformation().split("\n")) {
      result.add(line.replace('\t', ' '));
    }
    return result.toArray(new String[result.size()]);
  }

  public static String[] getVmArgumentContent(SystemInfo systemInfo) {
    return systemInfo.getVmArguments();
  }

  public static String[] getFlagsContent(SystemInfo systemInfo) {
    return toSortedArray(systemInfo.getFlags());
  }
  
  public static String[] getEnvironmentContent(SystemInfo systemInfo) {
    return toSortedArray(systemInfo.getEnvironment());
  }
  
  public static String[] getInitialPropsContent(SystemInfo systemInfo) {
    return toSortedArray(systemInfo.getInitialVmProperties());
  }

  public static String[] getPropsContent(SystemInfo systemInfo) {
    return toSortedArray(systemInfo.getProperties());
  }
  
  /**
   * Decodes the board's raw content through BoardDirectBufferImpl and collects each attribute's
   * name and value into a map. Array attributes are rendered with Arrays.toString. The result is
   * the same sorted key/value layout that toSortedArray produces. If two attributes share a name,
   * the later one wins.
   */
  public static String[] getInitialMonitoringBoardContent(MonitoringBoardEvent initialBoard) {
    Board board = new BoardDirectBufferImpl(initialBoard.getContent());
    HashMap<String, String> allEntries = new HashMap<>();
    Iterator<Attribute> attrIt = board.getAttributeIterator();
    while (attrIt.hasNext()) {
      Attribute attr = attrIt.next();
      String name = null;
      String value = null;
      // A MonitorBoardFormatException thrown after the name was read keeps the entry with
      // "<unknown>" as its value. If getName itself throws, name stays null and the entry is
      // skipped below.
      try {
          name = attr.getName();
          if (attr.isArray()) {
            value = Arrays.toString(attr.getValues());
          } else {
            value = attr.getValue().getAsString();
          }
      } catch (MonitorBoardFormatException e) {
          value = "<unknown>";
      }
      if (name != null) {
        allEntries.put(name, value);
      }
    }
    ArrayList<String> allProperties = new ArrayList<>(allEntries.keySet());
    Collections.sort(allProperties, StringComparators.CASE_INSENSITIVE_WITH_POSTFIX_NUMBER);
    String[] result = new String[allProperties.size() * 2];
    for (int i = 0; i < allProperties.size(); i++) {
      result[i * 2] = allProperties.get(i);
      result[i * 2 + 1] = allEntries.get(allProperties.get(i));
    }
    return result;
  }

  /**
   * Builds two parallel columns, one row per output line; extra rows get an empty key so they
   * appear under the alert's description. A count of 0 or less gives one row. A count of 1 gives
   * one row, plus an info row when last-occurrence info is non-empty. Higher counts give one row,
   * plus a header row and an info row when info is present. For example, count 3 with info gives 3
   * rows: description/summary, ""/header, ""/info.
   */
  public static String[] getAlertContent(SystemInfo systemInfo) {
    ArrayList<String> col1 = new ArrayList<>();
    ArrayList<String> col2 = new ArrayList<>();
    for (StorableAlertSummary alertSummary : systemInfo.getStorableAlertSummaries()) {
      col1.add(alertSummary.getDescription());
      if (alertSummary.getCount() <= 0) {
        col2.add("never occured until start of profiling");
      } else {
        if (alertSummary.getCount() == 1) {
          col2.add(I18n._s("Occured once before start of profiling, {0} seconds after VM start",
                  new Object[] {DataFormatter.getNumberText(alertSummary.getFirstOccuranceTime(), 3)}));
          if (alertSummary.getLastOccuranceInfo().length() > 0) {
            col1.add("");
            col2.add(alertSummary.getLastOccuranceInfo());
          }
        } else {
          col2.add(I18n._s("Occured {0} times before start of profiling, first {1} and last {2} seconds after VM start",
                  new Object[] {Integer.valueOf(alertSummary.getCount()),
                  DataFormatter.getNumberText(alertSummary.getFirstOccuranceTime(), 3),
                  DataFormatter.getNumberText(alertSummary.getLastOccuranceTime(), 3)}));
          if (alertSummary.getLastOccuranceInfo().length() > 0) {
            col1.add("");
            col2.add(I18n._s("Additional info for last occurance:"));
            col1.add("");
            col2.add(alertSummary.getLastOccuranceInfo());
          }
        }
      }
    }
    // col1 and col2 are always appended together, so they have the same size and the interleaving
    // indexes both safely.
    String[] result = new String[col1.size() * 2];
    for (int alertIdx = 0; alertIdx < col1.size(); alertIdx++) {
      result[2 * alertIdx] = col1.get(alertIdx);
      result[2 * alertIdx + 1] = col2.get(alertIdx);
    }
    return result;
  }
  
  /**
   * Prefixes six zeros to the hex text and keeps the last six digits. This zero-pads small values
   * and drops anything above 24 bits. For example, 0xFF becomes "0000ff" and gives "#0000ff",
   * while 0x12345678 gives "#345678".
   */
  private static String asColor(int input) {
    String s = "000000" + Integer.toHexString(input);
    return "#" + s.substring(s.length() - 6, s.length());
  }

  /**
   * Key/value rows for the SWT version and platform flags, and for the OS theme colors held by the
   * workbench plugin's default instance. The ComCtl32 version is shown as major.minor on Windows
   * and left empty elsewhere.
   */
  public static String[] getFrontendContent(SystemInfo systemInfo) {
    OSThemeSpec spec = ProfilingWorkbenchPlugin.getDefault().getOsThemeSpec();
    return new String[] {
      I18n._s("Is SWT 3.3"), Boolean.toString(SWTCapabilitiesAndBugs.isSWT33),
      I18n._s("Is SWT 3.4"), Boolean.toString(SWTCapabilitiesAndBugs.isSWT34),
      I18n._s("Is SWT 3.5"), Boolean.toString(SWTCapabilitiesAndBugs.isSWT35),
      I18n._s("Is Windows"), Boolean.toString(SWTCapabilitiesAndBugs.isWindows),
      I18n._s("ComCtl32 Version"), (SWTCapabilitiesAndBugs.isWindows ? (SWTCapabilitiesAndBugs.comctl32Major + "." + SWTCapabilitiesAndBugs.comctl32Minor) : ""),
      I18n._s("Is Mac"), Boolean.toString(SWTCapabilitiesAndBugs.isMac),
      I18n._s("Is Gtk"), Boolean.toString(SWTCapabilitiesAndBugs.isGtk),
      I18n._s("Active Non-Selected Text Color"), asColor(spec.getActiveNonSelectedTextColor()),
      I18n._s("Active Non-Selected Background"), asColor(spec.getActiveNonSelectedBackgroundColor()),
      I18n._s("Active Selected Text Color"), asColor(spec.getActiveSelectedTextColor()),
      I18n._s("Active Selected Background"), asColor(spec.getActiveSelectedBackgroundColor()),
      I18n._s("Inactive Non-Selected Text Color"), asColor(spec.getInactiveNonSelectedTextColor()),
      I18n._s("Inactive Non-Selected Background"), asColor(spec.getInactiveNonSelectedBackgroundColor()),
      I18n._s("Inactive Selected Text Color"), asColor(spec.getInactiveSelectedTextColor()),
      I18n._s("Inactive Selected Background"), asColor(spec.getInactiveSelectedBackgroundColor())
    };
  }
  
  /**
   * Key/value rows of size figures taken from the session's string, location, method, class,
   * class-loader and stack-trace managers. The stack-trace count is the highest stack index plus
   * one, so indices 0 through max are counted.
   */
  public static String[] getStatisticContent(SystemInfo systemInfo) {
    ProfilingSession ps = systemInfo.getSession();
    StringManager stringManager = ps.getStringManager();
    MethodLocationManager locationManager = ps.getMethodLocationManager();
    MethodObjectManager methodObjectManager = ps.getMethodObjectManager();
    ClassObjectManager classObjectManager = ps.getClassObjectManager();
    ClassLoaderManager classLoaderManager = ps.getClassLoaderManager();
    StackTraceManager stackTraceManager = ps.getStackTraceManager();
    return new String[] {
      I18n._s("Nr. of CPUs used"), Integer.toString(ps.getNrOfThreads()),
      I18n._s("Nr. of interned UTF8 strings"), Integer.toString(stringManager.getNrOfInternedStrings()),
      I18n._s("Nr. of method locations"), Integer.toString(locationManager.getNrOfLocations()),
      I18n._s("Nr. of method location pairs"), Integer.toString(locationManager.getNrOfLocationPairs()),
      I18n._s("Nr. of method location triples"), Integer.toString(locationManager.getNrOfLocationTriples()),
      I18n._s("Nr. of methods"), Integer.toString(1 + methodObjectManager.getNrOfMethods()),
      I18n._s("Nr. of classes"), Integer.toString(1 + classObjectManager.getNrOfClasses()),
      I18n._s("Nr. of class loaders"), Integer.toString(1 + classLoaderManager.getNrOfClassLoaders()),
      I18n._s("Nr. of stack traces"), Integer.toString(stackTraceManager.getMaxStackIndex() + 1),
      I18n._s("Average stack height"), String.valueOf(stackTraceManager.getAverageStackHeight()),
      I18n._s("Maximum stack height"), Integer.toString(stackTraceManager.getMaxStackHeight()),
      I18n._s("Average number of unshared frames"), String.valueOf(stackTraceManager.getAverageUnsharedFrames()),
      I18n._s("Stacks with 1 unshared frame"), Integer.toString(stackTraceManager.getNrOfOneFrameStackTraces()),
      I18n._s("Stacks with 2 unshared frames"), Integer.toString(stackTraceManager.getNrOfTwoFrameStackTraces()),
      I18n._s("Stacks with 3 unshared frames"), Integer.toString(stackTraceManager.getNrOfThreeFrameStackTraces()),
      I18n._s("Stacks with 4 unshared frames"), Integer.toString(stackTraceManager.getNrOfFourFrameStackTraces()),
      I18n._s("Stacks with 5 unshared frames"), Integer.toString(stackTraceManager.getNrOfFiveFrameStackTraces()),
      I18n._s("Stacks with 6 unshared frames"), Integer.toString(stackTraceManager.getNrOfSixFrameStackTraces()),
      I18n._s("Stacks with 7+ unshared frames"), Integer.toString(stackTraceManager.getNrOfNFrameStackTraces()),
      I18n._s("Big stack traces"), Integer.toString(stackTraceManager.getNrOfBigStackTraces())
    };
  }

  /**
   * Builds rows in a growing list because the OS, CPU-feature and memory texts can span several
   * lines, each becoming its own row through addContentLines. The accumulated times are
   * microsecond values that getDurationMicros formats.
   */
  public static String[] getSysContent(SystemInfo systemInfo) {
    List<String> table = new ArrayList<>();
    addContentLines(I18n._ss("Label|Operating System", "OS"), systemInfo.getOsInformation(), table);
    addContentLines(I18n._s("CPU Features"), systemInfo.getCPUFeatures(), table);
    table.add(I18n._s("Nr of CPUs"));               table.add(String.valueOf(systemInfo.getNrOfCpus()));
    addContentLines(I18n._s("Memory Info"), systemInfo.getMemoryInformation(), table);
    table.add(I18n._s("Max Heap Size"));            table.add(getBytes(systemInfo.getMaxHeapSize()));
    table.add(I18n._s("Committed Heap Size"));      table.add(getBytes(systemInfo.getCommittedHeapSize()));
    table.add(I18n._s("Allows Method Modifiers"));  table.add(String.valueOf(systemInfo.allowMethodModifiers()));
    table.add(I18n._s("Acc. Process Time"));        table.add(getDurationMicros(systemInfo.getAccumulatedProcessTime()));
    table.add(I18n._s("Acc. User Time"));           table.add(getDurationMicros(systemInfo.getAccumulatedUserTime()));
    table.add(I18n._s("Acc. System Time"));         table.add(getDurationMicros(systemInfo.getAccumulatedSystemTime()));
    return table.toArray(new String[table.size()]);
  }

  /**
   * Adds one row per line of content, with the label only on the first row and empty keys after
   * it. For example, "Linux\nx86_64" under "OS" gives ("OS","Linux") and ("","x86_64").
   */
  private static void addContentLines(String label, String content, List<String> table) {
    String[] array = content.split("\n");
    // split drops trailing empty strings, so content made only of newlines such as "\n" gives
    // length 0. In that case a single row with an empty value keeps the label visible.
    if (array.length == 0) {
      table.add(label);
      table.add(""); 
      return;
    } else {
      String lbl = label;
      for (String string : array) {
        table.add(lbl);
        table.add(string);
        lbl = "";
      }
    }
  }

  @SuppressWarnings("boxing")
  public static String[] getMainContent(ProfilingSession profilingSession, SystemInfo systemInfo) {
    String[] part1 = new String[] {
      I18n._s("Version"),                         ("v" + systemInfo.getMajorVersion() + "." + systemInfo.getMinorVersion() + "." + systemInfo.getMicroVersion()),
      I18n._s("Patchlevel"),                      String.valueOf(systemInfo.getPatchLevel()),
      I18n._s("Profiling Start"),                 DataFormatter.getTimeStampLong(systemInfo.getTimeMillis(), profilingSession.getTimeZone()),
      I18n._s("Host Name"),                       systemInfo.getHostName(),
      I18n._s("VM Start"),                        (systemInfo.getStartTimeMillis() == -1L ? I18n._s("<unknown>") : DataFormatter.getTimeStampLong(systemInfo.getStartTimeMillis(), profilingSession.getTimeZone())),
      I18n._s("VM Name"),                         systemInfo.getVmName(),
      I18n._s("VM Release"),                      systemInfo.getVmRelease(),
      I18n._s("VM Info"),                         systemInfo.getVmInfo(),
      I18n._s("VM Index"),                        String.valueOf(systemInfo.getVmIndex()),
      I18n._s("VM unique Id"),                    String.valueOf(systemInfo.getVmUniqueId()),
      I18n._s("VM pid"),                          String.valueOf(systemInfo.getPid()),
      I18n._s("Main Class"),                      getSafeString(systemInfo.getMainClass(), I18n._s("<unknown>")),
      I18n._s("Java Arguments"),                  getSafeString(systemInfo.getJavaArguments(), I18n._s("<unknown>")),
      I18n._s("System Classpath"),                getSafeString(systemInfo.getClassPath(), I18n._s("<unknown>")),
      I18n._s("Debugging Port"),                  Integer.toString(systemInfo.getDebuggingPort()),
      I18n._s("Debug Connection"),                getSafeString(systemInfo.getDebugConnectionInfo(), I18n._s("none")),
      I18n._s("Instance Nr"),                     String.valueOf(systemInfo.getInstanceNr()),
      I18n._s("Working Directory"),               systemInfo.getWorkingDirectory(),
      I18n._s("Class Storage"),                   (systemInfo.hasMetaspace() ? I18n._s("Metaspace") : I18n._s("Permanent Generation")),
      I18n._s("Time Zone"),                       profilingSession.getDefaultTimeZone()
    };
    String[] nativeTimeZoneInfo = systemInfo.getNativeTimeZoneInfo();
    // Two slots per time-zone line: "Time Zone Info" as the key for the first line, and empty keys
    // for the rest. An empty info array adds no rows.
    String[] part2 = new String[nativeTimeZoneInfo.length*2];
    int index = 0;
    for (String tzInfo : nativeTimeZoneInfo) {
      if (index == 0) {
        part2[index++] = I18n._s("Time Zone Info");
      } else {
        part2[index++] = "";
      }
      part2[index++] = tzInfo;
    }
    // Concatenates both parts so the time-zone rows follow the fixed rows.
    String[] result = new String[part1.length + part2.length];
    System.arraycopy(part1, 0, result, 0, part1.length);
    System.arraycopy(part2, 0, result, part1.length, part2.length);
    return result;
  }

  /**
   * Returns nullStr only for a null str; an empty string is passed through unchanged.
   */
  private static String getSafeString(String str, String nullStr) {
    if (str == null) {
      return nullStr;
    } else {
      return str;
    }
  }
  
  private static String getBytes(long sizeInBytes) {
    return DataFormatter.getNrOfBytesText(sizeInBytes);
  }
  
  private static String getDurationMicros(long timeMicr) {
    // Converts microseconds to nanoseconds for the formatter; for example, 1500 µs becomes
    // 1,500,000 ns.
    return DataFormatter.getNanosDurationText(1000 * timeMicr);
  }
}
