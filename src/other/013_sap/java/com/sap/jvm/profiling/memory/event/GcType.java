package com.sap.jvm.profiling.memory.event;

import com.sap.jvm.profiling.i18n.I18n;

/**
 * This enum contains the GC types.
 */
public enum GcType {
    /** No further information regarding this GC type is available. */
    UNSUPPORTED(
            "unsupported GC",
            I18n._ss("GC type", "unsupported GC")),
    /** Parallel GC. */
    PARALLEL_GC(
            "-XX:+UseParallelGC",
            I18n._ss("GC type", "Parallel GC"),
            "-XX:+UseParallelGC"),
    /** Parallel Old GC. */
    PARALLEL_OLD_GC(
            "-XX:+UseParallelGC with -XX:+UseParallelOldGC",
            I18n._ss("GC type", "Parallel Old GC"),
            "-XX:+UseParallelGC",
            "-XX:+UseParallelOldGC"),
    /** Serial GC. */
    SERIAL_GC(
            "-XX:+UseSerialGC",
            I18n._ss("GC type", "Serial GC"),
            "-XX:+UseSerialGC"),
    /** Parallel New GC. */
    PARALLEL_NEW_GC(
            "-XX:+UseParNewGC",
            I18n._ss("GC type", "Parallel New GC"),
            "-XX:+UseParNewGC"),
    /** Concurrent Mark-Sweep GC. */
    CONC_MARK_SWEEP_GC(
            "-XX:+UseConcMarkSweepGC",
            I18n._ss("GC type", "Concurrent Mark-Sweep GC"),
            "-XX:+UseConcMarkSweepGC"),
    /** Garbage First GC. */
    GARBAGE_FIRST_GC(
            "-XX:+UseG1GC",
            I18n._ss("GC type", "Garbage First GC"),
            "-XX:+UseG1GC");

    private final String description;
    private String displayName;
    private String parametersText;

    /**
     * Creates a GC type item for the given name.
     *
     * @param description a description for more detailed information
     * @param displayName name for display this type
     * @param parameters list of JVM parameters enabling this collector
     */
    GcType(String description, String displayName, String... parameters) {
        this.description = description;
        this.displayName = displayName;
        // The text is built once, when the constant is created, using the translated display name
        // rather than the constant name.
        this.parametersText = getParametersText(parameters, displayName);
    }

    /**
     * Returns detailed information regarding this type.
     *
     * @return detailed information
     */
    public String getDescription() {
        return description;
    }

    /**
     * Returns the display name of this type.
     *
     * @return display name
     */
    public String getDisplayName() {
        return displayName;
    }

    /**
     * Returns translated text explaining the JVM parameters enabling this GC type.
     *
     * @return text explaining parameters needed for this GC type
     */
    public String getParametersText() {
        return parametersText;
    }

    /**
     * Returns translated text explaining the JVM parameters enabling this GC type.
     *
     * @param params parameters of that GC type
     * @param name display name of this GC type
     * @return text explaining parameters needed for this GC type
     */
    private static String getParametersText(String[] params, String name) {
        // UNSUPPORTED passes no parameters, so its text is the empty string.
        if (params == null || params.length == 0) {
            return "";
        }
        if (params.length == 1) {
            return I18n._ss("GC type", "The {0} is enabled using the parameter {1}", new Object[]{name, params[0]});
        }
        // Two parameters get their own sentence so they can be joined by "together with", as for
        // PARALLEL_OLD_GC.
        if (params.length == 2) {
            return I18n._ss("GC type", "The {0} is enabled using the parameters {1} together with {2}",
                    new Object[]{name, params[0], params[1]});
        }
        // Reached only with three or more parameters, which no constant passes at present. They
        // are joined by single spaces and filled into one placeholder.
        StringBuilder paramString = new StringBuilder();
        for (String param : params) {
            paramString.append(param).append(" ");
        }
        // Drops the space appended after the last parameter, so "-a -b -c " becomes "-a -b -c".
        // This branch has at least three parameters, so the builder is never empty here.
        paramString.setLength(paramString.length() - 1);
        return I18n._ss("GC type", "The {0} is enabled using the parameters {1}",
                new Object[]{name, paramString.toString()});
    }

    @Override
    public String toString() {
        // Gives the constant name with spaces, e.g. "PARALLEL OLD GC", not the translated display
        // name.
        return name().replace('_', ' ');
    }

}
