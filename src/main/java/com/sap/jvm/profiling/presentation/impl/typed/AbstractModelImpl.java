/*
 * Serves as the base for typed models that hand work to an optional task manager and tell
 * listeners when an entry link is followed. Every helper reads the volatile manager into a local
 * once. The task helpers return false when no manager is set, so callers can tell the runner was
 * not scheduled. Without a manager, the progress reporter getters return a fresh reporter whose
 * listener always answers shouldCancel with true. Notification copies the listener list under the
 * object's lock, then queues one foreground task per listener.
 */
package com.sap.jvm.profiling.presentation.impl.typed;

import com.sap.jvm.profiling.presentation.typed.TypedModel;
import com.sap.jvm.profiling.presentation.typed.TypedModelListener;
import com.sap.jvm.profiling.presentation.typed.entries.ProviderEntry;
import com.sap.jvm.profiling.resource.AbstractResource;
import com.sap.jvm.profiling.resource.ProgressReporter;
import com.sap.jvm.profiling.resource.ProgressReporterListenerAdapter;
import com.sap.jvm.profiling.resource.ResourceName;
import com.sap.jvm.profiling.viewer.TaskManager;

import java.util.ArrayList;

abstract public class AbstractModelImpl extends AbstractResource implements TypedModel {

    /**
     * Volatile so a manager set or cleared on one thread is seen by others; readers copy it to a
     * local so the null check and the call use the same value.
     */
    private volatile TaskManager taskManager;

    private final ArrayList<TypedModelListener> listeners;

    protected AbstractModelImpl(TaskManager taskManager, ResourceName name) {
        super(name);
        this.taskManager = taskManager;
        this.listeners = new ArrayList<TypedModelListener>();
    }

    /**
     * With no manager the runner is neither run nor kept, and false is returned; runForegroundTask
     * behaves the same way.
     */
    protected final boolean runBackgroundTask(Runnable runner) {
        TaskManager tmpManager = this.taskManager;
        if (tmpManager != null) {
            tmpManager.performBackgroundTask(runner);
            return true;
        }
        return false;
    }

    protected final boolean runForegroundTask(Runnable runner) {
        TaskManager tmpManager = this.taskManager;
        if (tmpManager != null) {
            tmpManager.performForegroundTask(runner);
            return true;
        }
        return false;
    }

    protected final void setTaskManager(TaskManager taskManager) {
        // With assertions enabled, a manager may only be installed when none is set, or cleared;
        // replacing one non-null manager directly with another fails the assert.
        assert (this.taskManager == null || taskManager == null);
        this.taskManager = taskManager;
    }

    protected final ProgressReporter getRootCreationProgressReporter() {
        TaskManager tmpManager = this.taskManager;
        if (tmpManager == null) {
            return getCancellingProgressReporter();
        }
        return tmpManager.getRootCreationProgressReporter();
    }

    protected final ProgressReporter getNodeCreationProgressReporter() {
        TaskManager tmpManager = this.taskManager;
        if (tmpManager == null) {
            return getCancellingProgressReporter();
        }
        return tmpManager.getNodeCreationProgressReporter();
    }

    private ProgressReporter getCancellingProgressReporter() {
        ProgressReporter result = new ProgressReporter();
        result.addListener(new ProgressReporterListenerAdapter() {
                @Override
                public boolean shouldCancel() {
                    return true;
                }});
        return result;
    }

    /**
     * Listeners keep insertion order; adding one twice notifies it twice, and removal drops only
     * its first occurrence.
     */
    public void addListener(TypedModelListener listener) {
        this.listeners.add(listener);
    }

    public boolean removeListener(TypedModelListener listener) {
        return this.listeners.remove(listener);
    }

    protected void notifyEntryLinkFollowed(final ProviderEntry entry, final Object rawType) {
        final ArrayList<TypedModelListener> copy;
        // The copy is taken under the lock so the callbacks, which run later, iterate a list that
        // cannot change underneath them.
        synchronized(this) {
            copy = new ArrayList<TypedModelListener>(listeners);
        }
        for (final TypedModelListener listener : copy) {
            // If no manager is set, runForegroundTask returns false and this listener is silently
            // not notified.
            runForegroundTask(new Runnable() {
                @Override
                public void run() {
                    listener.linkFollowed(entry, rawType);
                };
            });
        }
    }
}
