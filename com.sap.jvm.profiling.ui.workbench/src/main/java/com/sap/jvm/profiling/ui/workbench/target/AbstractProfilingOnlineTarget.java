/*
 * Base for a target that is connected to a live session through a RemoteController taken from its
 * configuration. setConfiguration must be called before destroy, hardDisconnect, resetData or
 * applyActions, because all of them use the configuration. destroy marks the lifecycle monitor
 * offline and disconnects. It then closes the session connection if the subclass asks for that,
 * clears the session and trace set, and publishes the cleared state to the session manager. The
 * target always reports itself as initialized.
 */
package com.sap.jvm.profiling.ui.workbench.target;

import com.sap.jvm.profiling.OnlineProfilingSession;
import com.sap.jvm.profiling.controller.RemoteController;
import com.sap.jvm.profiling.controller.action.ActionSet;
import com.sap.jvm.profiling.controller.trace.ProfilingTraceSet;
import com.sap.jvm.profiling.core.ProfilingCapabilities;
import com.sap.jvm.profiling.ui.widgets.configuration.Configuration;
import com.sap.jvm.profiling.ui.widgets.configuration.ProfilingTarget;
import com.sap.jvm.profiling.ui.workbench.ProfilingWorkbenchPlugin;
import com.sap.jvm.tracing.Trace;

import java.io.IOException;

public abstract class AbstractProfilingOnlineTarget implements ProfilingTarget {

    /**
     * Reported as the initialization percentage, and also passed to the session manager when the
     * data is reset.
     */
    private static final int FULLY_INITIALIZED_STATE = 100;
    protected OnlineProfilingSession session;
    private ProfilingTraceSet traceSet;
    private Configuration configuration;

    public AbstractProfilingOnlineTarget(OnlineProfilingSession session) {
        this.session = session;
    }

    public void setConfiguration(Configuration conf) {
        this.configuration = conf;
        // The configuration's controller must be a RemoteController, or the cast throws
        // ClassCastException; its trace set is cached for getProfilingTraceSet.
        this.traceSet = ((RemoteController) configuration.getController()).getTraceSet();
        if (getCapabilities() != null && getCapabilities().hasHeartBeatTrace()) {
        }
    }

    @Override
    public Configuration getConfiguration() {
        return configuration;
    }

    public int getInitializationState() {
        return FULLY_INITIALIZED_STATE;
    }

    @Override
    public boolean isInitialized() {
        return true;
    }

    @Override
    public ProfilingTraceSet getProfilingTraceSet() {
        return traceSet;
    }

    @Override
    public ProfilingCapabilities getCapabilities() {
        // Read live from the session, so this becomes null once resetData has cleared the session.
        return session != null ? session.getCapabilities() : null;
    }

    public void destroy() {
        try {
            // The only difference from hardDisconnect is disconnect(true) here against
            // disconnect(false) there; a failure is logged and destroy still goes on to close the
            // connection and reset.
            configuration.setLifeCycleMonitorOffline();
            ((RemoteController) configuration.getController()).disconnect(true);
        } catch (IOException ex) {
            Trace.error("Could not disconnect", new Object[] { ex });
        }

        // The subclass decides whether the session's connection is closed.
        if (closeReaderConnectionOnDestroy()) {
            if (session != null) {
                try {
                    // Errors while closing are ignored so that resetData still runs.
                    session.getConnection().close();
                } catch (IOException e) {
                    // do nothing
                }
            }
        }

        resetData();
    }

    public void hardDisconnect() {
        try {
            configuration.setLifeCycleMonitorOffline();
            ((RemoteController) configuration.getController()).disconnect(false);
        } catch (IOException ex) {
            Trace.error("Could not disconnect", new Object[] { ex });
        }
    }

    protected abstract boolean closeReaderConnectionOnDestroy();

    public void resetData() {
        this.session = null;
        this.traceSet = null;
        // this.session is already null at this point, so the manager records the configuration as
        // having no session, at full initialization.
        ProfilingWorkbenchPlugin.getDefault().getSessionManager().updateProfilingSession(configuration, this.session, FULLY_INITIALIZED_STATE);
    }

    public void applyActions(ActionSet actions, boolean flush) {
        // This takes the model controller, not getController as the disconnect paths do, and it
        // must also be a RemoteController.
        RemoteController controller = (RemoteController) configuration.getModelController();
        controller.applyActions(actions);
    }
    
}
