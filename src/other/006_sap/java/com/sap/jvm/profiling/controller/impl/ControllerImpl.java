/*
 * Provides the base controller that owns the model controller, heartbeat and alert state, listener
 * lists and properties, and wires profiling readers to them. Subclasses supply the session through
 * getProfilingSession(), and resource, snapshot and close operations go through that session's
 * resource manager. Trace listeners are guarded by the controller's monitor, while snapshot
 * listeners are guarded by their own list and copied before each notification, so a callback can
 * add or remove listeners without disturbing the iteration. Snapshot events come in through
 * snapshotCreated, snapshotRenamed and snapshotRemoved and are passed on to every registered
 * snapshot listener.
 */
package com.sap.jvm.profiling.controller.impl;

import com.sap.jvm.profiling.OfflineProfilingSession;
import com.sap.jvm.profiling.ProfilingSession;
import com.sap.jvm.profiling.controller.AlertsController;
import com.sap.jvm.profiling.controller.Controller;
import com.sap.jvm.profiling.controller.ErrorHandler;
import com.sap.jvm.profiling.controller.ResourceController;
import com.sap.jvm.profiling.controller.SnapshotListener;
import com.sap.jvm.profiling.controller.impl.model.AbstractTypedController;
import com.sap.jvm.profiling.controller.impl.model.HeartBeatInfoImpl;
import com.sap.jvm.profiling.controller.impl.model.ModelControllerImpl;
import com.sap.jvm.profiling.controller.impl.model.alerts.AlertsInfoImpl;
import com.sap.jvm.profiling.controller.impl.resource.AbstractResourceManagerImpl;
import com.sap.jvm.profiling.controller.impl.resource.ResourceUtils;
import com.sap.jvm.profiling.controller.model.AlertsInfo;
import com.sap.jvm.profiling.controller.model.HeartBeatInfo;
import com.sap.jvm.profiling.controller.model.SnapshotController;
import com.sap.jvm.profiling.controller.trace.ProfilingTrace;
import com.sap.jvm.profiling.controller.trace.TraceListener;
import com.sap.jvm.profiling.core.ProfilingReader;
import com.sap.jvm.profiling.resource.PacketResourceWriter;
import com.sap.jvm.profiling.resource.ProgressReporter;
import com.sap.jvm.profiling.resource.ResourceManager;
import com.sap.jvm.profiling.resource.ResourceName;
import com.sap.jvm.profiling.snapshot.Snapshot;
import com.sap.jvm.profiling.snapshot.SnapshotResourceManagerFactory;
import com.sap.jvm.tracing.Trace;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.Properties;

public abstract class ControllerImpl implements Controller {

	protected ModelControllerImpl modelController;
	private String id;
	protected ErrorHandler writeFailureHandler;
	/**
	 * Set by close(); afterwards the snapshot and alerts resource accessors return an empty array
	 * or null instead of reaching the resource manager.
	 */
	private boolean closed;
	/**
	 * Starts empty here; subclasses may fill or replace it while loading.
	 */
	protected Properties properties;

	protected ControllerFactoryImpl controllerFactory;

	protected ArrayList<TraceListener> traceListeners;

	private ArrayList<SnapshotListener> snapshotListeners;

	protected HeartBeatInfoImpl heartBeatInfo;
	protected AlertsInfoImpl alertsInfo;

	/**
	 * Creates a new ControllerImpl with <code>id</code>
	 * 
	 * @param factory
	 * @param id
	 */
	public ControllerImpl(ControllerFactoryImpl factory, String id) {
		this.controllerFactory = factory;
		this.id = id;
		this.closed = false;
		this.modelController = new ModelControllerImpl(this);
		this.alertsInfo = new AlertsInfoImpl(this);
		this.traceListeners = new ArrayList<TraceListener>();
		this.snapshotListeners = new ArrayList<SnapshotListener>();
		this.properties = new Properties();

		// The heartbeat info is also a trace listener, so it is told about every trace being
		// enabled or disabled.
		heartBeatInfo = new HeartBeatInfoImpl(this);
		registerTraceListener(heartBeatInfo);
	}

	public String getId() { return id; }

	/**
	 * @param id new id
	 */
	public void setId(String id) { this.id = id; }

	public Properties getProperties() { return properties; }

	/**
	 * Gives access to the model controller
	 * 
	 * @return model controller
	 */
	public ModelControllerImpl getModelController() { return modelController; }

	public void registerErrorHandler(ErrorHandler handler) {
		writeFailureHandler = handler;
	}

	public ErrorHandler getErrorHandler() { return writeFailureHandler; }

	/**
	 * 
	 * Register a trace listener.
	 * 
	 * @param listener
	 */
	public synchronized void registerTraceListener(TraceListener listener) {
		assert listener != null;
		traceListeners.add(listener);
	}

	/**
	 * 
	 * Removes a trace listener from the list of active listeners.
	 * 
	 * @param listener to remove
	 */
	public synchronized void removeTraceListener(TraceListener listener) {
		assert listener != null;
		traceListeners.remove(listener);
	}

	public HeartBeatInfo getHeartBeatInfo() { return heartBeatInfo; }

	public AlertsInfo getAlertsInfo() { return alertsInfo; }

	/**
	 * Notifies the controller that some tracing enabled.
	 * 
	 * @param trace is the enabled trace object
	 */
	public synchronized void traceEnabled(ProfilingTrace trace) {
		// Runs under the controller's monitor, so listeners cannot be added or removed during the
		// notification.
		for (Iterator<TraceListener> it = traceListeners.iterator(); it.hasNext();) {
			TraceListener listener = (TraceListener)it.next();
			listener.traceEnabled(trace, trace.getStartTimestamp());
		}
	}

	/**
	 * Notifies the controller that some tracing ended.
	 * 
	 * @param trace is the disabled trace object
	 */
	public synchronized void traceDisabled(ProfilingTrace trace) {
		for (Iterator<TraceListener> it = traceListeners.iterator(); it.hasNext();) {
			TraceListener listener = (TraceListener) it.next();
			listener.traceDisabled(trace, trace.getEndTimestamp());
		}
	}

	public ResourceController[] getResourceController() throws IOException {
		// A fresh reporter is used and finished around the call, so callers do not need to supply
		// progress tracking.
		ProgressReporter progressReporter = new ProgressReporter();
		ProfilingSession session = getProfilingSession();
		AbstractResourceManagerImpl resourceManager = (AbstractResourceManagerImpl)session.getResourceManager();
		ResourceController[] retValue = resourceManager.getResourceController(progressReporter);

		progressReporter.finish();

		return retValue;
	}

	public SnapshotController<?>[] getSnapshotResourceController() throws IOException {
		if (closed) {
			return new SnapshotController[0];
		}
		ProfilingSession session = getProfilingSession();
		AbstractResourceManagerImpl resourceManager = (AbstractResourceManagerImpl)session.getResourceManager();
		return resourceManager.getSnapshotResourceController();
	}

	public AlertsController getAlertsResourceController(boolean open) throws IOException {
		if (closed) {
			return null;
		}
		ProfilingSession session = getProfilingSession();
		AbstractResourceManagerImpl resourceManager = (AbstractResourceManagerImpl)session.getResourceManager();
		return resourceManager.getAlertsResourceController(open);
	}

	/**
	 * Closes this controller and the session.
	 * 
	 * @param delete
	 */
	public void close(boolean delete) {
		// A null session or manager is tolerated; the manager is closed before the session, and
		// the session is then dropped from the snapshot resource manager factory.
		ProfilingSession session = getProfilingSession();
		if (session != null) {
			AbstractResourceManagerImpl manager = (AbstractResourceManagerImpl)session.getResourceManager();
			if (manager != null) {
				manager.close();
			}

			session.close();
			SnapshotResourceManagerFactory.remove(session);
		}

		// The factory is notified before the closed flag is set.
		controllerFactory.controllerClosed(this);

		closed = true;
	}

	public SnapshotController<?> getSnapshotController(Snapshot snapshot) {
		ResourceManager manager = getProfilingSession().getResourceManager();
		ProgressReporter reporter = new ProgressReporter();
		ResourceName snapshotControllerName = ResourceUtils.getControllerName(snapshot);
		SnapshotController<?> result = null;
		try {
			// An IOException here is swallowed and yields null, which callers treat as there being
			// no controller for the snapshot; the reporter is finished either way.
			result = (SnapshotController<?>)manager.get(snapshotControllerName, reporter);
		}
		catch (IOException ex) {}
		finally {
			reporter.finish();
		}
		return result;
	}

	public void snapshotCreated(Snapshot snapshot, ResourceName parentViewName) {
		SnapshotController<?> snapshotController = getSnapshotController(snapshot);
		// Without a controller for the snapshot, no parent link is set and no listener is
		// notified.
		if (snapshotController == null) { return; }
		ResourceName snapshotControllerName = ResourceUtils.getControllerName(snapshot);

		ResourceManager manager = getProfilingSession().getResourceManager();
		if (parentViewName != null) {
			// Links the snapshot's controller under the parent view before the typed controller is
			// told its parent, so getParent() can see the link.
			manager.setParent(parentViewName, snapshotControllerName);
		}

		if (snapshotController instanceof AbstractTypedController) {
			try {
				ResourceController parentController = snapshotController.getParent();
				AbstractTypedController<?> controllerImpl = (AbstractTypedController<?>)snapshotController;
				controllerImpl.notifyOfParent(parentController);
			}
			catch (IOException ex) {
				// If the parent cannot be obtained, listeners are not told about the new snapshot.
				return;
			}
		}

		for (Iterator<SnapshotListener> it = getCopyOfSnapshotListener().iterator(); it.hasNext();) {
			SnapshotListener listener = (SnapshotListener)it.next();
			listener.snapshotCreated(snapshot, this);
		}

	}

	public void snapshotRenamed(Snapshot snapshot, String oldName, String newName) {
		SnapshotController<?> snapshotController = getSnapshotController(snapshot);
		if (snapshotController == null) { return; }

		// Listeners are notified first, then the renamed snapshot is written back through its
		// resource writer; write failures are only logged.
		for (Iterator<SnapshotListener> it = getCopyOfSnapshotListener().iterator(); it.hasNext();) {
			SnapshotListener listener = (SnapshotListener)it.next();
			listener.snapshotRenamed(snapshot, this, oldName, newName);
		}
		try {
			PacketResourceWriter writer = getProfilingSession().getResourceManager().getWriter(snapshot.asResourceName());
			snapshot.write(writer);
			writer.close();
		}
		catch (IOException ex) {
			Trace.warn("Failure during updating the snapshot.", ex);
		}
	}

	public void snapshotRemoved(Snapshot snapshot) {
		for (Iterator<SnapshotListener> it = getCopyOfSnapshotListener().iterator(); it.hasNext();) {
			SnapshotListener listener = (SnapshotListener)it.next();
			listener.snapshotRemoved(snapshot, this);
		}
	}

	/**
	 * Registers a snapshot listener
	 * 
	 * @param listener the snapshot listener
	 */
	public synchronized void registerSnapshotListener(SnapshotListener listener) {
		// Takes the list lock, like removal and copying, so each stays consistent with a
		// notification that is already running.
		synchronized (snapshotListeners) {
			snapshotListeners.add(listener);
		}
	}

	public void removeSnapshotListener(SnapshotListener listener) {
		synchronized (snapshotListeners) {
			snapshotListeners.remove(listener);
		}
	}

	/**
	 * Every model is registered for its own event type; several models are also registered as
	 * snapshot-mark handlers and as method-to-trace handlers, so one packet stream can feed all of
	 * them at once.
	 */
	protected void registerHandlers(ProfilingReader reader) {
		reader.registerAllocationEventHandler(modelController.getAllocationModel());
		reader.registerTimeBasedSamplingEventHandler(modelController.getPerformanceHotspotModel());
		reader.registerMethodParameterEventHandler(modelController.getMethodParameterModel());
		reader.registerIOEventHandler(modelController.getIOModel());
		reader.registerSynchronizationEventHandler(modelController.getSynchronizationModel());
		reader.registerNetworkEventHandler(modelController.getNetworkModel());
		reader.registerHprofDumpEventHandler(modelController.getHprofDumpModel());
		reader.registerGcEventHandler(modelController.getGcModel());
		reader.registerClassStatisticEventHandler(modelController.getClassStatisticsModel());
		reader.registerThreadDumpEventHandler(modelController.getThreadDumpModel());

		reader.registerSnapshotMarkHandler(modelController.getMethodParameterModel());
		reader.registerSnapshotMarkHandler(modelController.getAllocationModel());
		reader.registerSnapshotMarkHandler(modelController.getPerformanceHotspotModel());
		reader.registerSnapshotMarkHandler(modelController.getIOModel());
		reader.registerSnapshotMarkHandler(modelController.getSynchronizationModel());
		reader.registerSnapshotMarkHandler(modelController.getNetworkModel());
		reader.registerSnapshotMarkHandler(modelController.getGcModel());
		reader.registerSnapshotMarkHandler(modelController.getThreadDumpModel());

		reader.registerMethodToTraceHandler(modelController.getMethodParameterModel());
		reader.registerMethodToTraceHandler(modelController.getAllocationModel());
		reader.registerMethodToTraceHandler(modelController.getPerformanceHotspotModel());
		reader.registerHeartBeatEventHandler(heartBeatInfo);
		reader.registerGcHistoryFileDumpEventHandler(modelController.getGcHistoryFileDumpModel());
		// Alert handlers are attached last through alertsInfo, the same way alerts stores are read
		// on their own.
		alertsInfo.initHandler(reader);
	}

	public boolean usesChunkedFile() {
		ProfilingSession session = getProfilingSession();
		if (session instanceof OfflineProfilingSession) {
			OfflineProfilingSession offSession = (OfflineProfilingSession)session;
			// Only offline sessions that currently have a reader can report using a chunked file;
			// every other case returns false.
			return offSession.getReader() != null && offSession.usesChunkedFile();
		}
		return false;
	}

	private ArrayList<SnapshotListener> getCopyOfSnapshotListener() {
		ArrayList<SnapshotListener> snapshotListenersCopy = null;
		synchronized (snapshotListeners) {
			// The clone is taken under the lock, and the callers iterate over this copy outside
			// it.
			snapshotListenersCopy = (ArrayList<SnapshotListener>)snapshotListeners.clone();
		}
		return snapshotListenersCopy;
	}

}
