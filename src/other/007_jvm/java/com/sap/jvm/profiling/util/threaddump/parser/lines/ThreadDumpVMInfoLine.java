/*
 * Parses the "Full thread dump ..." banner at the top of a thread dump into version, build date
 * and time, codeline, target, platform, an integer hotspot number and an optional integer
 * changelist. As in the timestamp line parser, one static Expression is built from literal pieces
 * and named Values. The constructor matches it once and reads each field back from the Matcher by
 * its ID. recognizes only tests the fixed prefix, and parse turns a failed match into null.
 */
package com.sap.jvm.profiling.util.threaddump.parser.lines;

import com.sap.jvm.profiling.util.threaddump.parser.ThreadDumpFormatException;

import java.util.regex.Matcher;

public class ThreadDumpVMInfoLine {

    private static final String vmInfoExample = "Full thread dump SAP Java Server VM (6.1.internal 1.6-b04 Apr 11 2012 19:59:30 - dev - optU - windows amd64 - 6 - bas2:169999 (mixed mode)):";

    private static final String VERSION_ID   = "VERSION";
    private static final String DATE_ID      = "DATE";
    private static final String TIME_ID      = "TIME";
    private static final String CODELINE_ID  = "CODELINE";
    private static final String TARGET_ID    = "TARGET";
    private static final String PLATFORM_ID  = "PLATFORM";
    private static final String HOTSPOT_ID   = "HOTSPOT";
    private static final String CHANGELIST_ID = "CHANGELIST";

    /**
     * Literal pieces such as "\\(" and the reluctant ".+?" wildcards between the Values skip text
     * up to the next fixed part; the trailing "(mixed mode)" group must be present but is not
     * captured.
     */
    private static final Expression vmInfoExpr =
        new Expression(

            vmInfoExample,
            "Full thread dump SAP Java Server VM",
            "\\(",

            new Expression.Value(VERSION_ID, String.class,  "-?\\d+", ".", "-?\\d+", ".", "[^\\(\\)\\s]+" ), // 6.1.internal
            ".+?",

            new Expression.Value(DATE_ID, String.class, "[^\\(\\)\\s]+", "\\s+", "-?\\d+", "\\s+", "\\d{4}"), // Apr 11 2012
            ".+?",

            new Expression.Value(TIME_ID, String.class, "\\d{2}",":","\\d{2}",":", "\\d{2}"), // 19:59:30
            '-',

            new Expression.Value(CODELINE_ID, String.class, "[^\\(\\)\\s]+"), //dev
            '-',

            new Expression.Value(TARGET_ID, String.class, ".+?"), // optU
            '-',

            new Expression.Value(PLATFORM_ID, String.class, ".+?"), // windows amd64
            '-',
            new Expression.Value(HOTSPOT_ID, Integer.class, "-?\\d+"), // 6

            // - bas2:169999
            Expression.OPTIONAL_START,
            '-',
            "bas2",
            ':',
            new Expression.Value(CHANGELIST_ID, Integer.class,  "-?\\d+"), // 169999
            Expression.OPTIONAL_END,

            "\\(", ".+?", "\\)", // (mixed mode)

            "\\)",
            ':'
                    );

    private String vmVersion;
    private String buildDate;
    private String buildTime;
    private String codeline;
    private String buildTarget;
    private String buildPlatform;
    private int hotspotVersion;
    private int changelist;

    /**
     * Same contract as the timestamp line parser: a line that does not fit yields null instead of
     * an exception.
     */
    static ThreadDumpVMInfoLine parse(String line) {
        try {
            ThreadDumpVMInfoLine infoLine = new ThreadDumpVMInfoLine(line);
            return infoLine;
        } catch (ThreadDumpFormatException e) {
            return null;
        }
    }

    public static boolean recognizes(String line) {
        // A plain prefix test: a line made of the prefix alone passes here but cannot satisfy the
        // full expression, so a true result does not promise that parse returns non-null.
        return line.startsWith("Full thread dump SAP Java Server VM");
    }

    public ThreadDumpVMInfoLine(String vmInfoLine) throws ThreadDumpFormatException {
        Matcher m = vmInfoExpr.match(vmInfoLine);

        vmVersion = (String) vmInfoExpr.getValue(VERSION_ID).getValue(m);
        buildDate = (String) vmInfoExpr.getValue(DATE_ID).getValue(m);
        buildTime = (String) vmInfoExpr.getValue(TIME_ID).getValue(m);
        codeline = (String) vmInfoExpr.getValue(CODELINE_ID).getValue(m);
        buildTarget = (String) vmInfoExpr.getValue(TARGET_ID).getValue(m);
        buildPlatform = (String) vmInfoExpr.getValue(PLATFORM_ID).getValue(m);
        hotspotVersion = (Integer)vmInfoExpr.getValue(HOTSPOT_ID).getValue(m);

        // Read as a boxed Integer so that a missing optional changelist can be detected; when it
        // is null the field keeps Java's default 0, and getChangelist then reports 0.
        Integer changeListVar = (Integer)vmInfoExpr.getValue(CHANGELIST_ID).getValue(m);

        if (changeListVar != null) {
            changelist = changeListVar;
        }
    }

    @Override
    public String toString() {
        // The hotspot version is not part of this text; the changelist is formatted through %s and
        // so prints as its decimal value.
        return String.format("VM version: %s, Build date: %s, Build time: %s, Build target: %s, Build platform: %s, Codeline: %s, Changelist: %s ", vmVersion, buildDate, buildTime, buildTarget, buildPlatform, codeline, changelist);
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

    public int getHotspotVersion() {
        return hotspotVersion;
    }

    public int getChangelist() {
        return changelist;
    }
}
