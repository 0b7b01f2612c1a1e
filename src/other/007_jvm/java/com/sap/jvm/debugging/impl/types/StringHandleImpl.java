/*
 * Handles a remote string: get reads its value directly, and the display text is that value unless
 * a detail formatter is configured for its type, in which case the general object path with
 * formatter and toString is used.
 */
package com.sap.jvm.debugging.impl.types;

import com.sap.jvm.debugging.types.StringHandle;
import com.sap.jvm.debugging.types.ThreadHandle;
import com.sap.jvm.jdi.StringReference;

import java.util.Map;

/**
 * Implementation for {@link StringHandle}.
 *
 */
public class StringHandleImpl extends ObjectHandleImpl implements StringHandle {

    public StringHandleImpl(StringReference ref) {
        super(ref);
    }

    public String get() {
        return ((StringReference)object()).value();
    }

    @Override
    public String invokeToString(ThreadHandle thread, Map<String, String> detailFormatters) {
		if (hasDetailFormatter(detailFormatters)) {
            return super.invokeToString(thread, detailFormatters);
        } else {
            return get();
        }
    }
}
