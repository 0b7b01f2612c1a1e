/*
 * Holds an optional text value for a trace and is shown only while that value exists: refresh
 * wraps the getter's string, or clears the value when the getter returns null.
 */
package com.sap.jvm.profiling.ui.widgets.configuration;

import com.sap.jvm.profiling.controller.trace.ProfilingTrace;
import com.sap.jvm.profiling.presentation.typed.entries.NormalString;
import com.sap.jvm.profiling.presentation.typed.entries.ProviderEntry;

public class OptionalBooleanAttribute extends TraceAttribute {

    public interface Getter {
        public String getValue(ProfilingTrace parent);
    }

    private NormalString value;
    private Getter getter;


    @Override
    public void refresh(ProfilingTrace parent) {
        String text = getter.getValue(parent);
        // A null from the getter hides the attribute through isVisible; for example a getter
        // returning "true" gives NormalString("true") and a visible attribute.
        value = (text != null) ? new NormalString(text) : null;
    }

    @Override
    public ProviderEntry getValue() {
        return value;
    }

    @Override
    public Class<?> getValueType() {
        return NormalString.class;
    }

    @Override
    public boolean isVisible() {
        return (value != null);
    }

    OptionalBooleanAttribute(String name, String toolTip, String iconKey, Getter getter) {
        super(name, toolTip, iconKey);
        this.getter = getter;
        // Starts non-null, so the attribute is visible before the first refresh.
        this.value = new NormalString("");
    }

}
