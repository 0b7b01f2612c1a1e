/*
 * Represents a target whose control operations are all no-ops or report that they cannot be
 * performed. It always reports itself as disconnected and not suspended, and it has no trace set.
 * Its initialization progress is looked up from the session manager by session, and the target
 * counts as initialized only at 100. The only state that changes is the configuration, set after
 * construction, and a terminated flag. Subclasses supply the file name that serves as the target
 * name.
 */
package com.sap.jvm.profiling.ui.workbench.target;

import com.sap.jvm.profiling.OfflineProfilingSession;
import com.sap.jvm.profiling.controller.action.ActionSet;
import com.sap.jvm.profiling.controller.model.ModelController;
import com.sap.jvm.profiling.controller.trace.ProfilingTraceSet;
import com.sap.jvm.profiling.core.ProfilingCapabilities;
import com.sap.jvm.profiling.core.ProfilingReader;
import com.sap.jvm.profiling.ui.widgets.configuration.Configuration;
import com.sap.jvm.profiling.ui.widgets.configuration.ProfilingTarget;
import com.sap.jvm.profiling.ui.workbench.ProfilingSessionManager;

public abstract class AbstractProfilingOfflineTarget implements ProfilingTarget {

    private OfflineProfilingSession session;
    private Configuration configuration;
    private boolean isTerminated;
    private ProfilingCapabilities capabilities;

    public AbstractProfilingOfflineTarget(OfflineProfilingSession session, ProfilingReader reader, ModelController controller) {
        this.session = session;
        // Capabilities are read once here and cached; a null session leaves them null, so
        // getCapabilities then returns null.
        this.capabilities = session != null ? session.getCapabilities() : null;
        this.isTerminated = false;
    }

    public void setConfiguration(Configuration configuration) {
        this.configuration = configuration;
    }

    @Override
    public Configuration getConfiguration() {
        return configuration;
    }

    public int getInitializationState() {
        // Returns the percentage that the session manager holds for this session, without caching
        // it.
        return ProfilingSessionManager.get().getInitializationState(session);
    }

    @Override
    public String getTargetName() {
        // The target name is exactly the subclass's file name.
        return this.getFileName();
    }

    @Override
    public ProfilingTraceSet getProfilingTraceSet() {
        // offline target does not support tracing
        return null;
    }

    @Override
    public ProfilingCapabilities getCapabilities() {
        return capabilities;
    }

    @Override
    public boolean isInitialized() {
        ProfilingSessionManager sessionManager = ProfilingSessionManager.get();
        int perCentage = sessionManager.getInitializationState(session);
        // Only an exact 100 counts: a partial value such as 99 leaves the target uninitialized.
        return perCentage == 100;
    }

    @Override
    public boolean canDisconnect() {
        // an offline target does not support target operations.
        return false;
    }

    @Override
    public boolean canResume() {
        return false;
    }

    @Override
    public boolean canSuspend() {
        return false;
    }

    @Override
    public boolean canTerminate() {
        return false;
    }

    @Override
    public synchronized void disconnectTarget() {
        // nop
    }

    /**
     * Supplies the name returned by getTargetName.
     */
    protected abstract String getFileName();

    @Override
    public boolean isDisconnected() {
        return true;
    }

    @Override
    public boolean isSuspended() {
        return false;
    }

    @Override
    public synchronized boolean isTerminated() {
        // Once terminateTarget has run this stays true, since nothing here resets the flag.
        return isTerminated;
    }

    public void resumeTarget() {
        // nop
    }

    public void suspendTarget() {
        // nop
    }

    @Override
    public void terminateTarget() {
        // Only the flag changes; the session is left untouched, and canTerminate keeps reporting
        // false.
        this.isTerminated = true;
    }

    public void applyActions(ActionSet actionSet, boolean flush) {
        // no target operations
    }

    public void applyActionsAndWait(ActionSet actionSet, boolean flush) {
        // no target operations
    }

    public void destroy() {
        // nop
    }

}
