/*
 * Specializes the object handle for strings in the target VM and reads the value, length and
 * substrings straight from the string reference. Display text avoids a toString invocation unless
 * a detail formatter is registered for the type.
 */
package com.sap.jvm.debugging.impl.types;

import com.sap.jvm.debugging.types.StringHandle;
import com.sap.jvm.debugging.types.ThreadHandle;
import com.sap.jvm.jdi.StringReference;

import java.util.Map;

/**
 * A handle for a string
 */
public class StringHandleImpl extends ObjectHandleImpl implements StringHandle {

    /**
     * Constructor
     * @param ref the string
     */
    public StringHandleImpl(StringReference ref) {
        super(ref);
    }

    @Override
    public String get() {
        return ((StringReference) object()).value();
    }

    @Override
    public String invokeToString(ThreadHandle thread, Map<String, String> detailFormatters) {
        if (hasDetailFormatter(detailFormatters)) {
            return super.invokeToString(thread, detailFormatters);
        } else {
            int len = length();
            // Needs no suspended thread. A length of exactly 1000 returns the whole string, while
            // 1001 gives the first 1000 characters plus "...".
            if (len > 1000) {
                return substring(0, 1000) + "...";
            } else {
                return get();
            }
        }
    }

    @Override
    public int length() {
        return ((StringReference) object()).getLength();
    }

    @Override
    public String substring(int start, int end) {
        return ((StringReference) object()).substring(start, end);
    }

}
