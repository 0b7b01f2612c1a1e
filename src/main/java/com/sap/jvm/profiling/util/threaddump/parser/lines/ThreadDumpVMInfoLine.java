/*
 * Parses the VM information header line of a thread dump into version, build date, build time,
 * codeline, build target, platform and two optional numbers. A static Expression, built from a
 * sample line, describes the layout and names each captured part; the constructor matches a line
 * against it and reads every named part from the resulting Matcher. recognizes gives a cheap
 * prefix test, parse wraps the constructor and returns null where it throws
 * ThreadDumpFormatException, and the getters expose the stored results.
 */
package com.sap.jvm.profiling.util.threaddump.parser.lines;

import com.sap.jvm.profiling.util.threaddump.parser.ThreadDumpFormatException;

import java.util.regex.Matcher;

public class ThreadDumpVMInfoLine {

  // exemplary full vm info string
  private static final String vmInfoExample = "Full thread dump SAP Java Server VM (6.1.internal 1.6-b04 Apr 11 2012 19:59:30 - dev - optU - windows amd64 - 6 - bas2:169999 (mixed mode)):";

  // Regex ids for vm info parsing
  private static final String VERSION_ID = "VERSION"; // Note reg ex groups must
                                                      // match [a-zA-Z][a-zA-Z0-9_]*
  private static final String DATE_ID = "DATE";
  private static final String TIME_ID = "TIME";
  private static final String CODELINE_ID = "CODELINE";
  private static final String TARGET_ID = "TARGET";
  private static final String PLATFORM_ID = "PLATFORM";
  private static final String HOTSPOT_ID = "HOTSPOT";
  private static final String CHANGELIST_ID = "CHANGELIST";

  // signal recognition patterns
  private static final String signalPrefix = "Full thread dump SAP Java";

  // regex expression corresponding to the above example
  private static final Expression vmInfoExpr = new Expression(vmInfoExample, signalPrefix,
      new Expression.Optional("64-Bit"), "Server VM", '(', new Expression.Value<String>(VERSION_ID, String.class, Expression.NUMBER, '.', Expression.NUMBER, '.', Expression.NAME), Expression.CHARACTERS, new Expression.Value<String>(DATE_ID,
          String.class, Expression.NAME, Expression.WHITESPACES1, Expression.NUMBER, Expression.WHITESPACES1, Expression.NUMBER4), Expression.CHARACTERS, new Expression.Value<String>(TIME_ID, String.class, Expression.NUMBER2, ':',
          Expression.NUMBER2, ':', Expression.NUMBER2), '-', new Expression.Value<String>(CODELINE_ID, String.class, Expression.NAME), '-', new Expression.Value<String>(TARGET_ID, String.class,
          Expression.CHARACTERS), '-', new Expression.Value<String>(PLATFORM_ID, String.class, Expression.CHARACTERS), new Expression.Optional('-', new Expression.Value<Integer>(HOTSPOT_ID, Integer.class, Expression.NUMBER)),
      new Expression.Optional('-', "bas2", ':', new Expression.Value<Integer>(CHANGELIST_ID, Integer.class, Expression.NUMBER)), '(', Expression.CHARACTERS, ')', ')', ':');

  /**
   * Filled once by the constructor from the captured text; the parsed values are not changed
   * afterwards.
   */
  private String vmVersion;
  private String buildDate;
  private String buildTime;
  private String codeline;
  private String buildTarget;
  private String buildPlatform;
  /**
   * Both numbers come from optional parts of the line, so each stays 0 when its part is absent and
   * 0 cannot be told apart from a missing value.
   */
  private int hotspotVersion;
  private int changelist;

  // Returns null instead of throwing if the line is not recognized.
  static ThreadDumpVMInfoLine parse(String line) {
    ThreadDumpVMInfoLine infoLine;
    try {
      infoLine = new ThreadDumpVMInfoLine(line);
      return infoLine;
    } catch (ThreadDumpFormatException e) {
      return null;
    }
  }

  /**
   * Only a substring test for the fixed prefix, so a line accepted here can still fail the full
   * match, and parse then returns null.
   */
  public static boolean recognizes(String line) {
    return line.contains(signalPrefix);
  }

  public ThreadDumpVMInfoLine(String vmInfoLine) throws ThreadDumpFormatException {
    // Each cast below must agree with the class given to that Value in vmInfoExpr: String for the
    // first six names and Integer for HOTSPOT and CHANGELIST.
    Matcher m = vmInfoExpr.match(vmInfoLine);
    this.vmVersion = (String) vmInfoExpr.getValue(VERSION_ID).getValue(m);
    this.buildDate = (String) vmInfoExpr.getValue(DATE_ID).getValue(m);
    this.buildTime = (String) vmInfoExpr.getValue(TIME_ID).getValue(m);
    this.codeline = (String) vmInfoExpr.getValue(CODELINE_ID).getValue(m);
    this.buildTarget = (String) vmInfoExpr.getValue(TARGET_ID).getValue(m);
    this.buildPlatform = (String) vmInfoExpr.getValue(PLATFORM_ID).getValue(m);
    // Optional fields
    Integer hotspotVar = (Integer) vmInfoExpr.getValue(HOTSPOT_ID).getValue(m);
    // A missing optional part gives null here, and assigning it to the int field would throw
    // NullPointerException on unboxing.
    if (hotspotVar != null) {
      this.hotspotVersion = hotspotVar;
    }
    Integer changeListVar = (Integer) vmInfoExpr.getValue(CHANGELIST_ID).getValue(m);
    if (changeListVar != null) {
      this.changelist = changeListVar;
    }
  }

  @Override
  public String toString() {
    // hotspotVersion is not printed; changelist goes through %s and prints as its decimal value,
    // for example 0 when the line had no changelist.
    return String.format(
        "VM version: %s, Build date: %s, Build time: %s, Build target: %s, Build platform: %s, Codeline: %s, Changelist: %s ", vmVersion, buildDate, buildTime,
        buildTarget, buildPlatform, codeline, changelist);
  }

  public String getVmVersion() {
    return vmVersion;
  }

  public String getBuildDate() {
    return buildDate;
  }

  public String getBuildTime() {
    return buildTime;
  }

  public String getCodeline() {
    return codeline;
  }

  public String getBuildTarget() {
    return buildTarget;
  }

  public String getBuildPlatform() {
    return buildPlatform;
  }

  /**
   * 0 when the line carried no hotspot number.
   */
  public int getHotspotVersion() {
    return hotspotVersion;
  }

  /**
   * 0 when the line carried no changelist part.
   */
  public int getChangelist() {
    return changelist;
  }

}
