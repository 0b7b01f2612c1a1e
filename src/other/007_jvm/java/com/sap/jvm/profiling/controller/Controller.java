/*
 * Defines the operations a client uses to drive one profiling session. These cover identifying it,
 * reaching its model, reader and session objects, and registering error, trace and snapshot
 * listeners. A client can also obtain resource, snapshot and alerts controllers, and close the
 * session.
 */
package com.sap.jvm.profiling.controller;

import com.sap.jvm.profiling.ProfilingSession;
import com.sap.jvm.profiling.controller.model.AlertsInfo;
import com.sap.jvm.profiling.controller.model.HeartBeatInfo;
import com.sap.jvm.profiling.controller.model.ModelController;
import com.sap.jvm.profiling.controller.model.SnapshotController;
import com.sap.jvm.profiling.controller.trace.TraceListener;
import com.sap.jvm.profiling.core.ProfilingReader;
import com.sap.jvm.profiling.snapshot.SnapshotListener;

import java.io.IOException;
import java.util.Properties;

/**
 * Controller interface to control a profiling session (file- or remote-based)
 */
public interface Controller {

    String getId();

    void setId(String id);

    ModelController getModelController();

    void registerErrorHandler(ErrorHandler errorHandler);

    void registerTraceListener(TraceListener traceListener);

    /**
     * Counterpart of registerTraceListener, just as removeSnapshotListener undoes
     * registerSnapshotListener.
     */
    void removeTraceListener(TraceListener traceListener);

    void registerSnapshotListener(SnapshotListener snapshotListener);

    void removeSnapshotListener(SnapshotListener snapshotListener);

    ProfilingSession getProfilingSession();

    ProfilingReader getReader();

    HeartBeatInfo getHeartBeatInfo();

    AlertsInfo getAlertsInfo();

    /**
     * This and the next two accessors declare IOException, so callers must handle failure when
     * obtaining controllers.
     */
    ResourceController[] getResourceController() throws IOException;

    SnapshotController[] getSnapshotResourceController() throws IOException;

    AlertsController getAlertsResourceController(boolean activateNotification) throws IOException;

    /**
     * The flag tells the implementation whether the session's data is deleted along with closing
     * it.
     */
    void close(boolean deleteData);

    Properties getProperties();
}
