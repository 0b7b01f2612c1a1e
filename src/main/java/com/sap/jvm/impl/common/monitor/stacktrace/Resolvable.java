package com.sap.jvm.impl.common.monitor.stacktrace;

import java.util.Map;

/**
 * Part of an extended stack trace that still holds addresses, which are replaced by the objects
 * and types read for them once the whole trace is read.
 */
@Deprecated
interface Resolvable {
    /**
     * @param resolverMap the objects and types read, keyed by their address (Long)
     */
    void resolve(Map resolverMap);
}
