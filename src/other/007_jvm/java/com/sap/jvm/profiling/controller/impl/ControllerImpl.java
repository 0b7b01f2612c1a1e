/*
 * Abstract base for a profiling controller. It holds the id given by its factory, a model
 * controller, heartbeat and alerts info, and listener lists for traces and snapshots.
 * registerHandlers connects a ProfilingReader's event streams to the model controller's models and
 * to the heartbeat and alerts objects. Trace start and stop events go out to the trace listeners
 * under the object lock. Snapshot events update the session's resource manager and then reach the
 * snapshot listeners. close releases the resource manager and the session and drops this
 * controller from the factory. After that, the snapshot and alerts lookups return an empty array
 * or null.
 */
package com.sap.jvm.profiling.controller.impl;

import com.sap.jvm.profiling.ProfilingSession;
import com.sap.jvm.profiling.controller.AlertsController;
import com.sap.jvm.profiling.controller.Controller;
import com.sap.jvm.profiling.controller.ErrorHandler;
import com.sap.jvm.profiling.controller.ResourceController;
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
import com.sap.jvm.profiling.snapshot.SnapshotListener;
import com.sap.jvm.profiling.snapshot.SnapshotResourceManagerFactory;
import com.sap.jvm.tracing.Trace;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.Properties;

public abstract class ControllerImpl implements Controller {

	protected ModelControllerImpl modelController;
	protected ErrorHandler writeFailureHandler;
	protected ArrayList<TraceListener> traceListeners;
	protected HeartBeatInfoImpl heartBeatInfo;
	protected AlertsInfoImpl alertsInfo;

	protected ControllerFactoryImpl controllerFactory;
	private String id;
	private ArrayList<SnapshotListener> snapshotListeners;
	/**
	 * Set only by close. getSnapshotResourceController and getAlertsResourceController check it,
	 * but getResourceController does not.
	 */
	private boolean closed;
	protected Properties properties;

	public ControllerImpl(ControllerFactoryImpl factory, String id) {
		this.controllerFactory = factory;
		this.id = id;
		this.closed = false;
		modelController = new ModelControllerImpl(this);
		heartBeatInfo = new HeartBeatInfoImpl();
		alertsInfo = new AlertsInfoImpl(this);
		traceListeners = new ArrayList<TraceListener>();
		snapshotListeners = new ArrayList<SnapshotListener>();
		properties = new Properties();
		// The heartbeat object is the first trace listener, so it gets every traceEnabled and
		// traceDisabled call along with any listeners added later.
		registerTraceListener(heartBeatInfo);
	}

	public String getId() {
		return id;
	}

	/**
	 * The factory's getResource finds controllers by equals on getId, so after this call a lookup
	 * by the old id no longer finds this controller.
	 */
	public void setId(String id) {
		this.id = id;
	}

	public Properties getProperties() {
		return properties;
	}

	public ModelControllerImpl getModelController() {
		return modelController;
	}

	public void registerErrorHandler(ErrorHandler handler) {
		writeFailureHandler = handler;
	}

	public ErrorHandler getErrorHandler() {
		return writeFailureHandler;
	}

	public synchronized void registerTraceListener(TraceListener listener) {
		traceListeners.add(listener);
	}

	public synchronized void removeTraceListener(TraceListener listener) {
		traceListeners.remove(listener);
	}

	public HeartBeatInfo getHeartBeatInfo() {
		return heartBeatInfo;
	}

	public AlertsInfo getAlertsInfo() {
		return alertsInfo;
	}

	/**
	 * Synchronized on the same lock as registerTraceListener and removeTraceListener, so the list
	 * cannot change while this loop runs. Each listener gets the trace's start timestamp.
	 */
	public synchronized void traceEnabled(ProfilingTrace trace) {
		Iterator<TraceListener> it = traceListeners.iterator();
		while (it.hasNext()) {
			TraceListener listener = it.next();
			listener.traceEnabled(trace, trace.getStartTimestamp());
		}
	}

	/**
	 * Same loop as traceEnabled, but each listener gets the trace's end timestamp.
	 */
	public synchronized void traceDisabled(ProfilingTrace trace) {
		Iterator<TraceListener> it = traceListeners.iterator();
		while (it.hasNext()) {
			TraceListener listener = it.next();
			listener.traceDisabled(trace, trace.getEndTimestamp());
		}
	}

	/**
	 * The cast expects the session's resource manager to be an AbstractResourceManagerImpl; any
	 * other type throws ClassCastException. A fresh ProgressReporter is made for this one lookup
	 * and finished after it.
	 */
	public ResourceController[] getResourceController() throws IOException {
		ProgressReporter progressReporter = new ProgressReporter();
		ProfilingSession session = getProfilingSession();
		AbstractResourceManagerImpl resourceManager = (AbstractResourceManagerImpl) session.getResourceManager();
		ResourceController[] retValue = resourceManager.getResourceController(progressReporter);
		progressReporter.finish();
		return retValue;
	}

	/**
	 * Returns an empty array after close instead of reaching a session that has already been
	 * closed.
	 */
	public SnapshotController<?>[] getSnapshotResourceController() throws IOException {
		if (closed) {
			return new SnapshotController[] {};
		}
		ProfilingSession session = getProfilingSession();
		AbstractResourceManagerImpl resourceManager = (AbstractResourceManagerImpl) session.getResourceManager();
		return resourceManager.getSnapshotResourceController();
	}

	public AlertsController getAlertsResourceController(boolean open) throws IOException {
		if (!closed) {
			ProfilingSession session = getProfilingSession();
			AbstractResourceManagerImpl resourceManager = (AbstractResourceManagerImpl) session.getResourceManager();
			return resourceManager.getAlertsResourceController(open);
		}
		return null;
	}

	/**
	 * Order matters: the manager is closed before the session, and the session is then removed
	 * from SnapshotResourceManagerFactory. The factory forgets this controller even when there is
	 * no session, and only then is the closed flag set.
	 */
	public void close(boolean delete) {
		ProfilingSession session = getProfilingSession();
		if (session != null) {
			AbstractResourceManagerImpl manager = (AbstractResourceManagerImpl) session.getResourceManager();
			if (manager != null) {
				manager.close();
			}
			session.close();
			SnapshotResourceManagerFactory.remove(session);
		}
		controllerFactory.controllerClosed(this);
		closed = true;
	}

	/**
	 * If the controller resource cannot be loaded, the method returns quietly and no listener is
	 * notified.
	 */
	public void snapshotCreated(Snapshot snapshot, ResourceName parentViewName) {
		ResourceManager manager = getProfilingSession().getResourceManager();
		ProgressReporter reporter = new ProgressReporter();
		
		ResourceName snapshotControllerName = ResourceUtils.getControllerName(snapshot);
		ResourceController result = null;
		try {
			result = (ResourceController)manager.get(snapshotControllerName, reporter);
		} catch (IOException ex) {
			return;
		}
		reporter.finish();
		// The parent link is stored in the manager before result.getParent is read, so
		// notifyOfParent sees the new parent.
		if (parentViewName != null) {
			manager.setParent(parentViewName, snapshotControllerName);
		}
		if (result instanceof AbstractTypedController) {
			try {
				ResourceController parentController = result.getParent();
				@SuppressWarnings("rawtypes")
				AbstractTypedController controllerImpl = (AbstractTypedController) result;
				controllerImpl.notifyOfParent(parentController);
			} catch (IOException ex) {
				return;
			}
		}
		// Each listener gets the end timestamp and the collection duration, end minus start. For
		// example, start 1000 and end 1500 give a duration of 500.
		for (SnapshotListener listener : snapshotListeners) {
			listener.snapshotCreated(snapshot, snapshot.getEndCollectionTimeStamp(), snapshot.getEndCollectionTimeStamp() - snapshot.getStartCollectionTimeStamp());
		}
	}
	
	/**
	 * Listeners are told about the new name first, then the snapshot is written again through a
	 * writer for its own resource name. A write failure is only logged, so the listeners have
	 * already seen a rename that may not be stored.
	 */
	public void snapshotRenamed(Snapshot snapshot, String oldName, String newName) {
		for (SnapshotListener listener : snapshotListeners) {
			listener.snapshotRenamed(snapshot, oldName, newName);
		}
		try {
			PacketResourceWriter writer = getProfilingSession().getResourceManager().getWriter(snapshot.asResourceName());
			snapshot.write(writer);
			writer.close();
		} catch (IOException ex) {
			Trace.warn("Failure during updating the snapshot.", ex);
		}
	}
	
	public void snapshotRemoved(Snapshot snapshot) {
		for (SnapshotListener listener : snapshotListeners) {
			listener.snapshotRemoved(snapshot);
		}
	}
	

	public synchronized void registerSnapshotListener(SnapshotListener listener) {
		snapshotListeners.add(listener);
	}
	
	public void removeSnapshotListener(SnapshotListener listener) {
		snapshotListeners.remove(listener);
	}
	
	/**
	 * Each model is wired to up to three kinds of reader hooks. Nine models get their event
	 * handler. Seven also get snapshot marks; the hprof dump and class statistics models do not.
	 * Three also act as method-to-trace handlers.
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

		reader.registerSnapshotMarkHandler(modelController.getMethodParameterModel());
		reader.registerSnapshotMarkHandler(modelController.getAllocationModel());
		reader.registerSnapshotMarkHandler(modelController.getPerformanceHotspotModel());
		reader.registerSnapshotMarkHandler(modelController.getIOModel());
		reader.registerSnapshotMarkHandler(modelController.getSynchronizationModel());
		reader.registerSnapshotMarkHandler(modelController.getNetworkModel());
		reader.registerSnapshotMarkHandler(modelController.getGcModel());

		reader.registerMethodToTraceHandler(modelController.getMethodParameterModel());
		reader.registerMethodToTraceHandler(modelController.getAllocationModel());
		reader.registerMethodToTraceHandler(modelController.getPerformanceHotspotModel());
		
		// The heartbeat object gets heartbeat events here and trace events through its
		// registration as a trace listener. alertsInfo registers its own handlers on the same
		// reader.
		reader.registerHeartBeatEventHandler(heartBeatInfo);
		alertsInfo.initHandler(reader);
	}

}
