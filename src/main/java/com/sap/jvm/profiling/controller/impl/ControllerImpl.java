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

/**
 * Implementation of the controller interface.
 */
public abstract class ControllerImpl implements Controller {
    /** Access to the underlying models. */
    protected ModelControllerImpl modelController;
    
    /** Handler of write failures of the controller. */
    protected ErrorHandler writeFailureHandler;
    
    /** The current listener registered to receive trace changes */
    protected ArrayList<TraceListener> traceListeners;
    
    /** Hold the state of the communication channel between the profiling part
     * and the remote part. 
     */
    protected HeartBeatInfoImpl heartBeatInfo;
    
    /**
     * Hold alerts from the profiling part and implements alerts handling.
     */
    protected AlertsInfoImpl alertsInfo;
    
    /** The controller factory to which this controller belongs to */
    protected ControllerFactoryImpl controllerFactory;
    
    /**
     * The unique id of this controller. This need to be unique only in the
     * same JVM process, so we do not need a real UUID here, but a String as
     * unique identifier.
     */
    private String id;
    
    /** The Snapshot listener, which get notification about new snapshots or deleted ones */
    private ArrayList<SnapshotListener> snapshotListeners;
    
    /** flag, which indicates, if this controller is closed */
    private boolean closed;
    
    /** The properties of this controller */
    protected Properties properties;
    
    /**
     * Constructor. Initializes all fields with the passed values.
     * @param factory the controller factory this controller belongs to
     * @param id the unique id of this controller. This need to be unique only in the
     * same JVM process, so we do not need a real UUID here, but a String as
     * unique identifier.
     */
    public ControllerImpl(final ControllerFactoryImpl factory, final String id) {
        // Order matters: traceListeners must exist before registerTraceListener is called at the
        // end of the constructor.
        controllerFactory = factory;
        
        this.id = id;
        closed = false;
        // The models and the alerts info receive this before construction has finished, so fields
        // of subclasses are not yet set when they get it.
        modelController = new ModelControllerImpl(this);
        alertsInfo = new AlertsInfoImpl(this);
        
        traceListeners = new ArrayList<TraceListener>();
        snapshotListeners = new ArrayList<SnapshotListener>();
        properties = new Properties();
        
        // Because it is registered first, the heart beat info sees every trace event before any
        // other listener.
        heartBeatInfo = new HeartBeatInfoImpl(this);
        // The heart beat info receives all trace changes
        registerTraceListener(heartBeatInfo);
    }

    /**
     * Return the identification of this profiling session. This is a unique identification
     * String allowing us to access the controller.
     */
    @Override
    public String getId() {
        return id;
    }
    
    /**
     * Overwrite the id of this profiling session.
     * @param id the id under which this session can be accessed by other modules (for example a servlet).
     */
    @Override
    public void setId(final String id) {
        // The factory looks controllers up by this id, so after a change the old id no longer
        // finds this controller.
        this.id = id;
    }
    
    /**
     * Properties could be used to have constant additional information per controller. 
     * You should ask for every property explicitly and handle absent values gracefully.
     */
    @Override
    public Properties getProperties() {
        // The live object is returned, so changes made by one caller are visible to all others.
        return properties;
    }
    
    /**
     * Get the underlying control helper of this controller. This static accessor can be used to get
     * the model access object for every currently available model.
     * @return the underlying control helper of this controller.
     */
    @Override
    public ModelControllerImpl getModelController() {
        return modelController;
    }
    
    /**
     * Set the given error handler. This handler is for example informed
     * when the file connection is dropped (data were flushed to the connection)
     * @param handler the handler.
     */
    @Override
    public void registerErrorHandler(final ErrorHandler handler) {
        // Only one handler is kept; a later call replaces the earlier one.
        writeFailureHandler = handler;
    }

    /**
     * Return the registered error handler that is informed when the connection is dropped.
     * @return the registered error handler that is informed when the connection is dropped.
     */
    public ErrorHandler getErrorHandler() {
        return writeFailureHandler;
    }
    
    /**
     * Register a call back for trace events.
     * @param listener The listener to register
     */
    @Override
    public synchronized void registerTraceListener(final TraceListener listener) {
        // This check runs only when assertions are enabled.
        assert listener != null;
        traceListeners.add(listener);
    }
    
    /**
     * Remove the call back for trace events.
     * @param listener The listener to remove
     */
    @Override
    public synchronized void removeTraceListener(final TraceListener listener) {
        assert listener != null;
        traceListeners.remove(listener);
    }
    
    /**
     * Get the overall heart beat information.
     * @return the overall heart beat information.
     */
    @Override
    public HeartBeatInfo getHeartBeatInfo() {
        return heartBeatInfo;
    }    
    
	/**
	 * Return the AlertsInfo for retrieving information about alerts.
	 * @return the AlertsInfo for retrieving information about alerts.
	 */
	@Override
	public AlertsInfo getAlertsInfo() {
		return alertsInfo;
	}

    /**
     * Callback method from the profiling reader which is called every new trace event.
     * @param trace The new trace event
     */
    public synchronized void traceEnabled(final ProfilingTrace trace) {
        // Listeners are called with this lock held. The lock is reentrant, so a listener that
        // registers or removes a trace listener from inside the callback changes the list
        // mid-iteration, and the iterator throws ConcurrentModificationException.
        final Iterator<TraceListener> it = traceListeners.iterator();
        while (it.hasNext()) {
            final TraceListener listener = it.next();
            // Enabling passes the trace's start timestamp; disabling below passes its end
            // timestamp.
            listener.traceEnabled(trace, trace.getStartTimestamp());
        }
    }
    
    /**
     * Callback method from the profiling reader which is called every new trace event.
     * @param trace The new trace event
     */
    public synchronized void traceDisabled(final ProfilingTrace trace) {
        final Iterator<TraceListener> it = traceListeners.iterator();
        while (it.hasNext()) {
            final TraceListener listener = it.next();
            listener.traceDisabled(trace, trace.getEndTimestamp());
        }
    }
    
    /**
     * Get the controller of resources like threads or classes. We do not load
     * all data from these resources into the RAM so that the root elements are
     * just available and the data for the elements must be accessed by the
     * controller by every element.
     * @return The root controller array of the available resources.
     * @throws IOException in case of an IO error happens
     */
    @Override
    public ResourceController<?>[] getResourceController() throws IOException {
        final ProgressReporter progressReporter = new ProgressReporter();
        final ProfilingSession session = getProfilingSession();
        final AbstractResourceManagerImpl<?> resourceManager = (AbstractResourceManagerImpl<?>) session.getResourceManager(); 
        final ResourceController<?>[] retValue = resourceManager.getResourceController(progressReporter);
        
        progressReporter.finish();
        
        return retValue;
    }
    
    /**
     * Provide information about snapshots and a way to access their
     * information the snapshot data is provided in the Snapshot object
     * of the {@link SnapshotController}
     * @return The snapshot information
     * @throws IOException in case of an IO error happens
     */
    @Override
    public SnapshotController<?, ?>[] getSnapshotResourceController() throws IOException {
        // A closed controller yields an empty array here, while getAlertsResourceController yields
        // null in the same state.
        if (closed) {
            return new SnapshotController[0];
        }
        final ProfilingSession session = getProfilingSession();
        final AbstractResourceManagerImpl<?> resourceManager = (AbstractResourceManagerImpl<?>) session.getResourceManager(); 
        return resourceManager.getSnapshotResourceController();
    }
    
    /**
     * Provide access to the alerts along with the snapshots
     * @param open flag passed on to the resource manager
     * @return The alerts information, or <code>null</code> if this controller is closed
     * @throws IOException in case of an IO error happens
     */
    @Override
    public AlertsController<?> getAlertsResourceController(final boolean open) throws IOException {
    	if (!closed) {
	        final ProfilingSession session = getProfilingSession();
	        final AbstractResourceManagerImpl<?> resourceManager = (AbstractResourceManagerImpl<?>) session.getResourceManager(); 
	        return resourceManager.getAlertsResourceController(open);
    	}
    	return null;
    }
    
    /**
     * Closes all internal resources representing this controller.
     * @param delete Not used by this implementation.
     */
    @Override
    public void close(final boolean delete) {
        // With no session, the controller is still removed from the factory and marked closed. The
        // delete flag is ignored.
        final ProfilingSession session = getProfilingSession();
        if (session != null) {
            // First close resource manager
            final AbstractResourceManagerImpl<?> manager = (AbstractResourceManagerImpl<?>)session.getResourceManager();
            if (manager != null) {
            	manager.close();
            }
            
            // Close the profiling session
            session.close();
            
            // And allow GC
            SnapshotResourceManagerFactory.remove(session);
        }
        
        controllerFactory.controllerClosed(this);
        // The flag is set only after everything is closed and the factory is told, so until then
        // the getters still treat the controller as open.
        closed = true;
    }
    
    /**
     * Return the snapshot controller of the given snapshot. This is needed to
     * initialize correctly the controller.
     * @param snapshot The snapshot which should access.
     * @return The concrete snapshot controller, which is registered for the detail type of the snapshot
     */
    @Override
    public SnapshotController<?, ?> getSnapshotController(final Snapshot snapshot) {
        final ResourceManager manager = getProfilingSession().getResourceManager();
        
        // Get the controller
        final ProgressReporter reporter = new ProgressReporter();
        // An IOException during the lookup yields null. The finally block finishes the reporter on
        // both paths.
        final ResourceName snapshotControllerName = ResourceUtils.getControllerName(snapshot);
        SnapshotController<?, ?> result = null;
        try {
            // The resource stored under a snapshot's controller name must be a SnapshotController;
            // any other type throws ClassCastException here.
            result = (SnapshotController<?, ?>)manager.get(snapshotControllerName, reporter);            
        } catch (final IOException e) {
            return result;
        } finally {
            reporter.finish();
        }

        return result;        
    }    
    
    /**
     * Callback method by the Snapshot creator mechanism
     * 
     * @param snapshot The new snapshot after it has been created
     * @param parentViewName The potentially parent view for which the snapshot was created.
     */
    public void snapshotCreated(final Snapshot snapshot, final ResourceName parentViewName) {
        final SnapshotController<?, ?> snapshotController = getSnapshotController(snapshot);
        // Without a controller, no listener is told about the snapshot.
        if (snapshotController == null) return;
        
        // Save the parent, which will save the update
        final ResourceName snapshotControllerName = ResourceUtils.getControllerName(snapshot);
        final ResourceManager manager = getProfilingSession().getResourceManager();

        // The parent link must be stored before getParent is called below, so that notifyOfParent
        // sees it. Without a view name, getParent may return null, and notifyOfParent then
        // receives null.
        if (parentViewName != null) {
            manager.setParent(parentViewName, snapshotControllerName);
        }
        
        // Notify the parent
        if (snapshotController instanceof AbstractTypedController<?>) {
            try {
				final ResourceController<?> parentController = snapshotController.getParent();
				final AbstractTypedController<?> controllerImpl = (AbstractTypedController<?>)snapshotController;
				controllerImpl.notifyOfParent(parentController);
			} catch (IOException ex) {
				// An I/O error while reading the parent ends the callback before any listener is
				// notified.
				return;
			}
        }

        
        // Notify the listener.
        final Iterator<SnapshotListener> snapshotListenerIterator = getCopyOfSnapshotListener().iterator();
        while (snapshotListenerIterator.hasNext()) {
            final SnapshotListener listener = snapshotListenerIterator.next();
            listener.snapshotCreated(snapshot, this);
        }
    }
    
    /**
     * Callback method by the Snapshot creator mechanism
     * 
     * @param snapshot The given snapshot
     * @param oldName The old name of the snapshot
     * @param newName The new name of the snapshot
     */
    public void snapshotRenamed(final Snapshot snapshot, String oldName, String newName) {
        final SnapshotController<?, ?> snapshotController = getSnapshotController(snapshot);
        if (snapshotController == null) {
            return;
        }
        
        // Notify the listener.
        final Iterator<SnapshotListener> snapshotListenerIterator = getCopyOfSnapshotListener().iterator();
        // Listeners are told before the snapshot is written back. A write failure is only traced,
        // and listeners are not informed of it.
        while (snapshotListenerIterator.hasNext()) {
            final SnapshotListener listener = snapshotListenerIterator.next();
            listener.snapshotRenamed(snapshot, this, oldName, newName);
        }
        
        // Update the snapshot itself
        try {
            // The whole snapshot is rewritten under its own resource name to store its current
            // state.
            final PacketResourceWriter writer = getProfilingSession().getResourceManager().getWriter(snapshot.asResourceName());
            snapshot.write(writer);
            writer.close();
        }
        catch(final IOException ex) {
            Trace.warn(ex, "Failure during updating the snapshot." );
        }
        
    }

    /**
     * Callback method by the Snapshot creator mechanism
     */
    public void snapshotRemoved(final Snapshot snapshot) {
        // Notify the listener.
        final Iterator<SnapshotListener> snapshotListenerIterator = getCopyOfSnapshotListener().iterator();
        // Unlike create and rename, no controller lookup happens first, so every removal reaches
        // the listeners.
        while (snapshotListenerIterator.hasNext()) {
            final SnapshotListener listener = snapshotListenerIterator.next();
            listener.snapshotRemoved(snapshot, this);
        }
    }
    
    /**
     * Register a call back for snapshot events. The list of Snapshot events is
     * highly depending on the type of the underlying data source. If this
     * controller is connected to a remote data source,
     * then new snapshots can be loaded. If you load a previously
     * stored snapshot file, then new snapshots can not occur, so that every
     * snapshot is only notified once. You need to call this method directly
     * after reading a controller from a snapshot file to get all snapshots.
     * 
     * @param listener The listener to register
     */
    @Override
    public synchronized void registerSnapshotListener(final SnapshotListener listener) {
        // The list lock is the one that guards the list; removal and copying take only that lock.
        synchronized (snapshotListeners) {
            snapshotListeners.add(listener);
        }        
    }
    
    /**
     * Remove a call back for snapshot events. 
     * 
     * @param listener The listener to remove
     */
    @Override
    public void removeSnapshotListener(final SnapshotListener listener) {
        synchronized (snapshotListeners) {
            snapshotListeners.remove(listener);
        }
    }
    
    /**
     * Register all handlers to get events for the available models, which are read from the profiling reader.
     * @param reader The profiling reader
     */
    protected void registerHandlers(final ProfilingReader reader) {
        // A model that should react to snapshot marks or methods-to-trace must also be added to
        // those lists below. The HPROF dump, class statistics and GC history file dump models
        // receive no snapshot marks.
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

        // SnapshotMarkHandler
        reader.registerSnapshotMarkHandler(modelController.getMethodParameterModel());
        reader.registerSnapshotMarkHandler(modelController.getAllocationModel());
        reader.registerSnapshotMarkHandler(modelController.getPerformanceHotspotModel());
        reader.registerSnapshotMarkHandler(modelController.getIOModel());
        reader.registerSnapshotMarkHandler(modelController.getSynchronizationModel());
        reader.registerSnapshotMarkHandler(modelController.getNetworkModel());
        reader.registerSnapshotMarkHandler(modelController.getGcModel());
        reader.registerSnapshotMarkHandler(modelController.getThreadDumpModel());
        
        // MethodToTrace-Handler
        reader.registerMethodToTraceHandler(modelController.getMethodParameterModel());
        reader.registerMethodToTraceHandler(modelController.getAllocationModel());
        reader.registerMethodToTraceHandler(modelController.getPerformanceHotspotModel());

        // Besides trace events, the heart beat info also receives heart beat events.
        reader.registerHeartBeatEventHandler(heartBeatInfo);
        reader.registerGcHistoryFileDumpEventHandler(modelController.getGcHistoryFileDumpModel());
        
        // The alerts info registers its own handlers on the reader.
        alertsInfo.initHandler(reader);
    }
    
    /**
     * Return true, if a chunked file is used used to reduce memory
     * 
     * @return true, if a chunked file is used used to reduce memory
     */
    public boolean usesChunkedFile() {
        final ProfilingSession session = getProfilingSession();
        if (session instanceof OfflineProfilingSession) {
            final OfflineProfilingSession offSession = (OfflineProfilingSession) session;
            // A chunked file counts only when a reader is present. Sessions that are not offline
            // always report false.
            return (offSession.getReader() != null && offSession.usesChunkedFile());
        }
        return false;
    }
    
    /**
     * Get the current snapshotListener copy holding an safe access to all snapshots listeners
     * @return the current snapshotListener copy.
     */
    @SuppressWarnings("unchecked")
    private ArrayList<SnapshotListener> getCopyOfSnapshotListener() {
        ArrayList<SnapshotListener> snapshotListenersCopy = null;
        synchronized (snapshotListeners) {
            // This is a shallow clone: the listeners are shared, but the list itself is
            // independent, so later registration does not affect an iteration in progress.
            snapshotListenersCopy = (ArrayList<SnapshotListener>)snapshotListeners.clone();
        }
        return snapshotListenersCopy;
    }
}
