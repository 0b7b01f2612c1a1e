package com.sap.jvm.profiling.memory.command;

import java.io.Serializable;

/**
 * Garbage collection trace configuration
 */
public final class GcTraceConfiguration implements Serializable {
    private static final long serialVersionUID = -7217632839733458802L;

    /**
     * Trace the GC response more exactly
     */
    private boolean exact;

    /**
     * @param obj object instance to compare to the <code>GcTraceConfiguration</code> instance
     * @return <code>true</code> if <code>obj</code> is equal to the <code>GcTraceConfiguration</code> instance.
     */
    public boolean equals(Object obj) {
        // Equality rests only on the exact flag; null or any other type is never equal.
        if (obj != null && obj instanceof GcTraceConfiguration) {
            GcTraceConfiguration config = (GcTraceConfiguration)obj;

            return this.exact == config.exact;
        } else {
            return false;
        }
    }

    /**
     * @return hash code
     */
    public int hashCode() {
        // Hash follows equals: equal instances share exact and so both hash to 1 or both to 0.
        return this.exact ? 1 : 0;
    }

    public boolean isExact() {
        return this.exact;
    }

    public void setExact(boolean exact) {
        this.exact = exact;
    }
}
