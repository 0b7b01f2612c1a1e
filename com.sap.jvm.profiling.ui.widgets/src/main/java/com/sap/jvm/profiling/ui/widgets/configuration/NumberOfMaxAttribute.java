/*
 * Holds an NrOfObjectsMax value for one profiling trace: the constructor stores a caller-supplied
 * getter and a default value, and each refresh replaces the held value with what the getter
 * computes for the given trace.
 */
package com.sap.jvm.profiling.ui.widgets.configuration;

import com.sap.jvm.profiling.controller.trace.ProfilingTrace;
import com.sap.jvm.profiling.presentation.typed.entries.NrOfObjectsMax;
import com.sap.jvm.profiling.presentation.typed.entries.ProviderEntry;

public final class NumberOfMaxAttribute extends TraceAttribute {

    NrOfObjectsMax value;
    private Getter getter;


    @Override
    public void refresh(ProfilingTrace parent) {
        // Whatever the getter returns, null included, is kept and returned by getValue.
        value = getter.getValue(parent);
    }

    @Override
    public ProviderEntry getValue() {
        return value;
    }

    @Override
    public Class<?> getValueType() {
        return NrOfObjectsMax.class;
    }

    public interface Getter {
        public NrOfObjectsMax getValue(ProfilingTrace parent);
    }


    NumberOfMaxAttribute(String name, String toolTip, Getter getter) {
        super(name, toolTip, "decorators/sum.gif");
        this.getter = getter;
        // Default built from 0 and 100, returned by getValue until the first refresh.
        this.value = new NrOfObjectsMax(0L, 100L);
    }

}
