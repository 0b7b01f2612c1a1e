package com.sap.jvm.monitor.vm;

import java.io.Serializable;
import java.util.HashSet;
import java.util.Set;

/**
 * A VmTraceFlagsSet object represents a set of {@link VmTraceFlag VmTraceFlag}s.
 *
 */
public class VmTraceFlagsSet implements Serializable {

    /**
     * Keep this value fixed so that serialized sets stay readable by this class.
     */
    private static final long serialVersionUID = 5281646962311800773L;

    /**
     * A set of flags.
     */
    private final Set<VmTraceFlag> flags;

    /**
     * An empty set of flags.
     */
    public VmTraceFlagsSet() {
        super();
        // Being a HashSet, adding a flag twice keeps one copy, and iteration order is not kept.
        flags = new HashSet<VmTraceFlag>();
    }

    /**
     * A set of a number of flags.
     *
     * @param someflags
     *            flags to include
     */
    public VmTraceFlagsSet(final VmTraceFlag... someflags) {
        this();
        // Passing a null array throws NullPointerException. A null element is stored as it is.
        for (final VmTraceFlag f : someflags)
            flags.add(f);
    }

    /**
     * Set/activate this flag.
     *
     * @param flag
     *            the flag to activate
     */
    public void setFlag(final VmTraceFlag flag) {
        flags.add(flag);
    }

    /**
     * Set/activate multiple flags.
     *
     * @param someflags
     *            the flags to activate
     */
    public void setFlag(final VmTraceFlag... someflags) {
        for (final VmTraceFlag f : someflags)
            flags.add(f);
    }

    /**
     * Disable/clear a traceflag.
     *
     * @param flag
     *            the flag to deactivate
     */
    public void clearFlag(final VmTraceFlag flag) {
        flags.remove(flag);
    }

    /**
     * Check if a flag is set/active within this flags set.
     *
     * @param flag
     *            the flag to test
     * @return {@code true} if the flag is set
     */
    public boolean isSet(final VmTraceFlag flag) {
        return flags.contains(flag);
    }

    /**
     * Clear ALL flags within this flags set.
     */
    public void clearAllFlags() {
        flags.clear();
    }

    /**
     * Active ALL flags within this flags set.
     */
    public void setAllFlags() {
        // This adds every constant known here, including flags a connected VM may not support.
        for (final VmTraceFlag flag : VmTraceFlag.values()) {
            setFlag(flag);
        }
    }

    /**
     * Get the number of flags actually active withing this flags set.
     *
     * @return the number of flags set
     */
    public int getNrOfFlagsSet() {
        return flags.size();
    }

    /**
     * Generate a printable representation of this set of flags.
     *
     * @return a String representation of this flags
     */
    @Override
    public String toString() {
        final StringBuilder result = new StringBuilder();
        result.append("{ ");
        for (final VmTraceFlag flag : flags) {
            // This appends the constant name, so one flag prints as "{ TRACE_METHODS }" and an
            // empty set prints as "{ }". The order follows HashSet iteration.
            result.append(flag);
            result.append(" ");
        }
        result.append('}');
        return result.toString();
    }

}
