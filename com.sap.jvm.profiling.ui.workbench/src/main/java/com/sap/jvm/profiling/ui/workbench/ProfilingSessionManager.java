package com.sap.jvm.profiling.ui.workbench;

import com.sap.jvm.profiling.ProfilingSession;
import com.sap.jvm.profiling.ui.widgets.configuration.Configuration;
import com.sap.jvm.profiling.ui.workbench.widgets.util.FetchActionDialogBase;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * class maintaining all currently open profiling sessions
 */
public class ProfilingSessionManager {

	/**
	 * Sessions map is concurrent and lock-free; init states use their own lock; the listener set
	 * is guarded by synchronizing on itself.
	 */
	private Map<ProfilingSession,Configuration> sessions = new ConcurrentHashMap<ProfilingSession, Configuration>();
	private Map<ProfilingSession, Integer> sessionToInitState;
	private HashSet<ProfilingSessionListener> listeners = new HashSet<ProfilingSessionListener>();
	private static ProfilingSessionManager manager;
	
	private ProfilingSessionManager() {
		this.sessionToInitState = new HashMap<ProfilingSession, Integer>();
	}
	
	/**
	 * Lazy singleton; the static lock ensures concurrent first calls still create only one
	 * manager.
	 */
	public synchronized static ProfilingSessionManager get() {
		if (manager == null) manager = new ProfilingSessionManager();
		return manager;
	}
	
	/**
	 * add a profiling session listener
	 * @param listener instance implementing the listener interface
	 */
	public void addProfilingSessionListener(final ProfilingSessionListener listener) {
		synchronized(listeners) {
			listeners.add(listener);
		}
	}

	/**
	 * remove a profiling session listener
	 * @param listener instance implementing the listener interface
	 */
	public void removeProfilingSessionListener(final ProfilingSessionListener listener) {
		synchronized(listeners) {
			listeners.remove(listener);
		}
	}
	
	/**
	 * return the profiling configuration of a profiling session
	 * @param session the profiling session
	 * @return configuration of the specified profiling session
	 */
	public Configuration getProfilingConfiguration(final ProfilingSession session) {
		return sessions.get(session);
	}
	
	/**
	 * return all currently stored sessions
	 * @return array of active sessions
	 */
	public ProfilingSession[] getAllSessions() {
		return sessions.keySet().toArray(new ProfilingSession[sessions.size()]);
	}	
	
	/**
	 * get the current state of the initialization process of the session
	 * @param session the profiling session
	 * @return current state of the initialization of the session
	 */
	public int getInitializationState(final ProfilingSession session) {
		int state;
		synchronized (sessionToInitState) {
			final Integer progressInteger = sessionToInitState.get(session);
			// Sessions never updated, or already removed, report 0.
			state = (progressInteger == null) ? 0 : progressInteger.intValue();			
		}
		return state;
	}
	
	
	/**
	 * register a new profiling session in the registry
	 * @param configuration the configuration the session should manage 
	 * @param profilingSession the session to manage
	 * @param initializeSessionAtStartup flag passed on to the listeners
	 */
	public void addingProfilingSession(final Configuration configuration, final ProfilingSession profilingSession, final boolean initializeSessionAtStartup) {
		// Stores the session first so listeners can already look up its configuration; only
		// sessionAdding is fired here. Registering the same session again replaces its
		// configuration.
		sessions.put(profilingSession, configuration);
		notifySessionAdded(profilingSession, configuration, false, initializeSessionAtStartup);
	}
 
	/**
	 * register a new profiling session in the registry
	 * @param configuration the configuration the session should manage 
	 * @param profilingSession the session to manage
	 * @param initializeSessionAtStartup flag passed on to the listeners
	 */
   public void addProfilingSession(final Configuration configuration, final ProfilingSession profilingSession,boolean initializeSessionAtStartup) {
  	 
  		// The thread count is set before the session becomes visible to listeners via
  		// sessionAdded.
  		profilingSession.setNrOfThreads(ProfilingWorkbenchPlugin.getDefault().getNrOfThreads());

        sessions.put(profilingSession,configuration);
        notifySessionAdded(profilingSession, configuration, true,initializeSessionAtStartup);
        
    }
	
   /**
    * update the data of the profiling session
    * @param configuration the configuration the session manages
    * @param profilingSession the profiling session
    * @param maxProgressStates the number of states the initialization counts
    */
	public void updateProfilingSession(final Configuration configuration, final ProfilingSession profilingSession, final int maxProgressStates) {
		synchronized (sessionToInitState) {
			// The stored value is the one getInitializationState returns later.
			sessionToInitState.put(profilingSession, maxProgressStates);
		}
		notifySessionUpdated(profilingSession, configuration, maxProgressStates);
	}

	/**
	 * remove a profiling session which is no longer used
	 * @param configuration the configuration the session manages
	 * @param notifyListeners whether the listeners are notified
	 */
	public void removeProfilingSession(final Configuration configuration, final boolean notifyListeners) {
		// The session may be null; the init-state map is a HashMap, so removing a null key is
		// allowed there.
		final ProfilingSession session = configuration.getProfilingSession();
		// the concurrent map does not accept null keys
		if (session != null)
			sessions.remove(session);
		synchronized (sessionToInitState) {
			sessionToInitState.remove(session);
		}
		// Order matters: listeners see sessionRemoving before the controller closes and
		// sessionRemoved after it.
		if (notifyListeners)
			notifySessionRemoving(session, configuration);
		if (session != null)
			configuration.getController().close(false);
		if (notifyListeners)
			notifySessionRemoved(session, configuration);
	}
	
	public void notifySessionLoadingError(final String sessionName, final String data) {
		final ProfilingSessionListener[] copyListeners;
		synchronized (listeners) {
			// Listeners are copied under the lock and called outside it, so a callback may add or
			// remove listeners without breaking the loop. Call order follows the HashSet and is
			// unspecified.
			copyListeners = listeners.toArray(new ProfilingSessionListener[listeners.size()]);
		}
		for(final ProfilingSessionListener listener : copyListeners ) {
			listener.sessionLoadingError(sessionName, data);
		}
		
	}

	private void notifySessionAdded(final ProfilingSession profSession, final Configuration configuration, final boolean withFullConfig, final boolean initializeAtStartup) {
		final ProfilingSessionListener[] copyListeners;
		synchronized (listeners) {
			copyListeners = listeners.toArray(new ProfilingSessionListener[listeners.size()]);
		}
		for(final ProfilingSessionListener listener : copyListeners ) {
			// While the configuration is started for action execution, only FetchActionDialogBase
			// listeners are told about the session.
			if (!configuration.isStarted4ActionExecution() ||
					(listener instanceof FetchActionDialogBase)) {
				if (withFullConfig) {
					listener.sessionAdded(profSession, configuration, initializeAtStartup);
				} else {
					listener.sessionAdding(profSession, configuration, initializeAtStartup);
				}
			}
			
		}
	}
    
	private void notifySessionRemoving(final ProfilingSession profSession, final Configuration configuration) {
		final ProfilingSessionListener[] copyListeners;
		synchronized (listeners) {
			copyListeners = listeners.toArray(new ProfilingSessionListener[listeners.size()]);
		}
		for(final ProfilingSessionListener listener : copyListeners ) {
			listener.sessionRemoving(profSession, configuration);
		}
	}

	private void notifySessionRemoved(final ProfilingSession profSession, final Configuration configuration) {
		final ProfilingSessionListener[] copyListeners;
		synchronized (listeners) {
			copyListeners = listeners.toArray(new ProfilingSessionListener[listeners.size()]);
		}
		for(final ProfilingSessionListener listener : copyListeners ) {
			listener.sessionRemoved(profSession, configuration);
		}
	}

	
	private void notifySessionUpdated(final ProfilingSession profSession, final Configuration configuration, final int maxProgressState) {
		final ProfilingSessionListener[] copyListeners;
		synchronized (listeners) {
			copyListeners = listeners.toArray(new ProfilingSessionListener[listeners.size()]);
		}
		for(final ProfilingSessionListener listener : copyListeners ) {
			listener.sessionUpdated(profSession, configuration, maxProgressState);
		}
	}
}
