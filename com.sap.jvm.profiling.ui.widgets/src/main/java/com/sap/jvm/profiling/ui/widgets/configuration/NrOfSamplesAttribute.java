/*
 * Holds a sample count for one profiling trace: the constructor stores a caller-supplied getter
 * and an empty NrOfInvocations, and each refresh replaces the held value with what the getter
 * computes for the given trace.
 */
package com.sap.jvm.profiling.ui.widgets.configuration;

import com.sap.jvm.profiling.controller.trace.ProfilingTrace;
import com.sap.jvm.profiling.presentation.typed.entries.NrOfInvocations;
import com.sap.jvm.profiling.presentation.typed.entries.ProviderEntry;

public final class NrOfSamplesAttribute extends TraceAttribute {

    NrOfInvocations value;
    private Getter getter;


    @Override
    public void refresh(ProfilingTrace parent) {
        // The getter's result is stored as is, so a null from it becomes the attribute's value.
        value = getter.getValue(parent);
    }

    @Override
    public ProviderEntry getValue() {
        return value;
    }

    @Override
    public Class<?> getValueType() {
        return NrOfInvocations.class;
    }

    public interface Getter {
        public NrOfInvocations getValue(ProfilingTrace parent);
    }


    /**
     * Until the first refresh, getValue returns the empty default created here.
     */
    NrOfSamplesAttribute(String name, String toolTip, Getter getter) {
        super(name, toolTip, "decorators/sum.gif");
        this.getter = getter;
        this.value = new NrOfInvocations();
    }

}
