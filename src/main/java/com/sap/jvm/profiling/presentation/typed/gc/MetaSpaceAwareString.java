/*
 * Picks one of two fixed strings per profiling session: the metaspace value when the session's
 * system info reports a metaspace, otherwise the permanent-generation value.
 */
package com.sap.jvm.profiling.presentation.typed.gc;

import com.sap.jvm.profiling.ProfilingSession;

/**
 * A string value that depends on the MetaSpace flag of JVM.
 */
public class MetaSpaceAwareString implements SessionAwareString {

    private final String permSpaceValue;
    private final String metaSpaceValue;

    public MetaSpaceAwareString(String permSpaceValue, String metaSpaceValue) {
        this.permSpaceValue = permSpaceValue;
        this.metaSpaceValue = metaSpaceValue;
    }

    @Override
    public String getValue(ProfilingSession session) {
        // The check runs on every call, so one instance serves sessions of different JVMs.
        return session.getSystemInfo().hasMetaspace() ? metaSpaceValue : permSpaceValue;
    }

}
