/*
 * Network trace settings holding one flag, resolveAllHosts, which is on by default.
 */
package com.sap.jvm.profiling.controller.trace;

public final class NetworkTraceSpec extends ProfilingTraceSpec {

    private boolean resolveAllHosts = true;

    public boolean isResolveAllHosts() {
        return resolveAllHosts;
    }

    public void setResolveAllHosts(boolean resolveAllHosts) {
        this.resolveAllHosts = resolveAllHosts;
    }



}
