/*
 * Lists GC types, each with a plain description, a display name from I18n._ss, and a sentence
 * naming the command-line flags that enable it. The constructor builds that sentence once from the
 * varargs flags through getParametersText, and afterwards it is only read.
 */
package com.sap.jvm.profiling.memory.event;

import com.sap.jvm.profiling.i18n.I18n;

public enum GcType {

    UNSUPPORTED("unsupported GC", I18n._ss("GC type", "unsupported GC")),

    PARALLEL_GC("-XX:+UseParallelGC", I18n._ss("GC type", "Parallel GC"), "-XX:+UseParallelGC"),

    PARALLEL_OLD_GC("-XX:+UseParallelGC with -XX:+UseParallelOldGC", I18n._ss("GC type", "Parallel Old GC"),
            "-XX:+UseParallelGC", "-XX:+UseParallelOldGC"),

    SERIAL_GC("-XX:+UseSerialGC", I18n._ss("GC type", "Serial GC"), "-XX:+UseSerialGC"),

    PARALLEL_NEW_GC("-XX:+UseParNewGC", I18n._ss("GC type", "Parallel New GC"), "-XX:+UseParNewGC"),

    CONC_MARK_SWEEP_GC("-XX:+UseConcMarkSweepGC", I18n._ss("GC type", "Concurrent Mark-Sweep GC"),
            "-XX:+UseConcMarkSweepGC"),

    GARBAGE_FIRST_GC("-XX:+UseG1GC", I18n._ss("GC type", "Garbage First GC"), "-XX:+UseG1GC");

    private final String description;

    private String displayName;

    private String parametersText;

    /**
     * UNSUPPORTED passes no flags, so parameters arrives as an empty array and parametersText
     * becomes "".
     */
    private GcType(String description, String displayName, String... parameters) {
        this.description = description;
        this.displayName = displayName;
        this.parametersText = getParametersText(parameters, displayName);
    }

    public String getDescription() {
        return description;
    }

    public String getDisplayName() {
        return displayName;
    }

    public String getParametersText() {
        return parametersText;
    }

    private static String getParametersText(String[] params, String name) {
        if (params == null || params.length == 0) {
            return "";
        }
        // One flag, as in SERIAL_GC, fills the single-parameter pattern. Two flags, as in
        // PARALLEL_OLD_GC with -XX:+UseParallelGC and -XX:+UseParallelOldGC, fill the "together
        // with" pattern.
        if (params.length == 1) {
            return I18n._ss("GC type", "The {0} is enabled using the parameter {1}", name, params[0]);
        } else if (params.length == 2) {
            return I18n._ss("GC type", "The {0} is enabled using the parameters {1} together with {2}", name,
                    params[0], params[1]);
        } else {
            // Three or more flags are joined by single spaces and the trailing space is cut, so
            // "a", "b", "c" becomes "a b c".
            StringBuilder paramString = new StringBuilder();
            for (String param : params) {
                paramString.append(param).append(" ");
            }
            // remove last superfluous space
            paramString.setLength(paramString.length() - 1);
            return I18n._ss("GC type", "The {0} is enabled using the parameters {1}", name, paramString.toString());
        }
    }

    @Override
    public String toString() {
        // Turns the name into words, so PARALLEL_OLD_GC gives "PARALLEL OLD GC"; this output does
        // not round-trip through valueOf().
        return super.name().replace('_', ' ');
    }

}
