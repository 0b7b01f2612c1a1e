/*
 * Abstract handle for a sharing domain, identified by its full name. Its nested factory looks up
 * the ShareabilityAnalyzer implementation through FactoryBase.createImplementation. A missing
 * implementation is logged as an error and reported as null rather than thrown, so callers must
 * check for null.
 */
package com.sap.vmc.core.sharing;

import com.sap.vmc.core.FactoryBase;
import com.sap.vmc.core.Tracer;
import com.sap.vmc.core.TracerFactory;

/**
 * A domain within which objects and locks are shared between VMs of the VM container.
 */
@Deprecated
public abstract class SharingDomain {

    /**
     * @return the full name of the domain, which names it uniquely in the container
     */
    public abstract String getFullName();

    /**
     * Hide factory from user.
     */
    @Deprecated
    static class Factory extends FactoryBase {

        /**
         * @return the implementation of the shareability analyzer, or null if none is found
         */
        static ShareabilityAnalyzer getShareabilityAnalyzer() {
            try {
                // The cast assumes the created object implements ShareabilityAnalyzer; a mismatch
                // would throw ClassCastException, which is not caught here.
                return (ShareabilityAnalyzer) createImplementation(ShareabilityAnalyzer.class);
            } catch (ClassNotFoundException e) {
                Tracer tracer = TracerFactory.getTracer(SharingDomain.class);
                tracer.error("Cannot find implementation for \"ShareabilityAnalyzer\".");
            }
            return null;
        }
    }
}
