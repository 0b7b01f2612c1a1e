/*
 * Keeps a list of configurations sorted by unique identifier and forwards add, remove and rename
 * events to registered listeners. It also tracks whether restoring saved configurations has
 * finished. A separate lock guards that state: setRestoreComplete sets the flag, wakes threads
 * blocked in checkRestoreStateAndWait, and runs callbacks queued by isRestoreComplete(Runnable) on
 * a background thread.
 */
package com.sap.jvm.profiling.ui.workbench.views.configuration;

import com.sap.jvm.profiling.ui.widgets.configuration.Configuration;
import com.sap.jvm.profiling.ui.widgets.configuration.ConfigurationListener;
import com.sap.jvm.profiling.ui.widgets.configuration.ConfigurationManager;
import com.sap.jvm.tracing.Trace;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class AbstractConfigurationManager implements ConfigurationManager {
    private List<Configuration> configurations = new ArrayList<Configuration>();
    private ArrayList<ConfigurationListener> listeners = new ArrayList<ConfigurationListener>();
    private final Object restoringLock = new Object();
    private boolean restoredState = false;
    private List<Runnable> restoreCompleteCallbacks = new ArrayList<Runnable>();
    
    @Override
	public synchronized boolean configurationsAvailable() {
        return !this.configurations.isEmpty();
    }

    @Override
	public synchronized Configuration[] getConfigurations() {
		// Returns a new array, so callers can iterate it while the list changes.
		Configuration[] retValue = new Configuration[configurations.size()];
		return configurations.toArray(retValue);
	}
    
    /** Remove a configuration
     * @param configuration configuration
     */
    @Override
    public synchronized void removeConfiguration(Configuration configuration) {
        // Listeners are notified even when the configuration was not in the list.
        this.configurations.remove(configuration);
        notifyConfigurationRemoved(configuration);
    }

    /** Add a configuration
     * @param configuration configuration
     */
    public synchronized void add(Configuration configuration) {
        configurations.add(configuration);
        // The list is re-sorted after each add, so getConfigurations returns configurations
        // ordered by unique identifier.
        Collections.sort(configurations, new Comparator<Configuration>() {
			@Override
			public int compare(Configuration o1, Configuration o2) {
				return o1.getUniqueIdentifier().compareTo(o2.getUniqueIdentifier());
			}
		});
        notifyConfigurationCreated(configuration);
    }
    
    /** Called whenever a configuration has been renamed
     * @param cfg configuration
     */
    @Override
    public void configurationRenamed(Configuration cfg) {
        for(ConfigurationListener l : listeners)
            l.configurationRenamed(cfg);
    }
    
    public void setRestoreComplete() {
        // Setting the flag under restoringLock and calling notifyAll releases every thread waiting
        // in checkRestoreStateAndWait.
        synchronized(restoringLock) {
            this.restoredState = true;
            this.restoringLock.notifyAll();
        }
        
        if(!restoreCompleteCallbacks.isEmpty()) {
            // Callbacks run on a separate thread in registration order; a failing callback is
            // logged, the rest still run, and the list is emptied afterwards.
            new Thread(new Runnable() {
                public void run() {
                    for(Runnable callback : restoreCompleteCallbacks) {
                        try {
                            callback.run();
                        } catch(Throwable th) {
                            Trace.error(th.getMessage(), new Object[] {th});
                        }
                    }
                    
                    restoreCompleteCallbacks.clear();
                }
            }, "Restore Complete Notifier").start();
        }
    }
    
    public boolean isRestoreComplete() {
        synchronized(restoringLock) {
            return this.restoredState;
        }
    }
    
    /**
     * Returns true at once when restoring is done; otherwise queues the callback for
     * setRestoreComplete to run and returns false.
     */
    public boolean isRestoreComplete(Runnable callback) {
        synchronized(restoringLock) {
            if(this.restoredState)
                return true;
            else {
                this.restoreCompleteCallbacks.add(callback);
                return false;
            }
        }
    }

    /**
     * Waits at most time milliseconds, where 0 waits until notified, then returns the flag; an
     * interrupt is logged and the current flag is returned.
     */
    public boolean checkRestoreStateAndWait(long time) {
        synchronized(restoringLock) {
            if(!this.restoredState) {
                try {
                    restoringLock.wait(time);
                    return this.restoredState;
                } catch (InterruptedException e) {
                    Trace.error(e);
                }
            }
            
            return this.restoredState;
        }
    }

    @Override
    public void addConfigurationListener(ConfigurationListener listener) {
        this.listeners.add(listener);
    }

    @Override
    public void removeConfigurationListener(ConfigurationListener listener) {
        this.listeners.remove(listener);
    }

    private void notifyConfigurationCreated(Configuration configuration) {
        for(ConfigurationListener l : listeners)
            l.configurationCreated(configuration);
    }

    private void notifyConfigurationRemoved(Configuration configuration) {
        for(ConfigurationListener l : listeners)
            l.configurationRemoved(configuration);
    }

    
}
