package com.sap.jvm.impl.common.monitor.stacktrace;

import com.sap.jvm.monitor.stacktrace.Value;

import java.util.Map;

/**
 * Resolves the addresses in an array of values.
 */
@Deprecated
final class ResolveHelper {

    private ResolveHelper() {
    }

    /**
     * Replaces each {@link AddressValueImpl} in values by the value the map holds for its address.
     * An address the map holds no value for is kept.
     */
    static void resolve(Map resolverMap, Value[] values) {
        for (int i = 0; i < values.length; i++) {
            if (values[i] instanceof AddressValueImpl) {
                Object resolved = resolverMap.get(Long.valueOf(((AddressValueImpl) values[i]).getAddress()));
                if (resolved instanceof Value) {
                    values[i] = (Value) resolved;
                }
            }
        }
    }
}
