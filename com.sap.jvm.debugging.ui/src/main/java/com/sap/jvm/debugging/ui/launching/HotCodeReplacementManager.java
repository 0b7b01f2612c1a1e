/*
 * Keeps a list of the SAP JVM debug targets of the current launches and asks each of them to
 * redefine the class files a build has changed. The list is filled by launch events and pruned by
 * launch removal and TERMINATE debug events, always while holding the list's own monitor. The
 * workspace listener for POST_BUILD events is registered only while the list is non-empty. On each
 * build, a delta visitor collects the changed class files and their type names in matching order.
 * When debug tracing is on at startup, the debug plugin's private event queue is also swapped via
 * reflection for a logging wrapper, which shutdown puts back.
 */
package com.sap.jvm.debugging.ui.launching;

import com.sap.jvm.tracing.Trace;
import com.sap.jvm.tracing.Tracer;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.ListIterator;

import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.IResourceChangeEvent;
import org.eclipse.core.resources.IResourceChangeListener;
import org.eclipse.core.resources.IResourceDelta;
import org.eclipse.core.resources.IResourceDeltaVisitor;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IPath;
import org.eclipse.debug.core.DebugEvent;
import org.eclipse.debug.core.DebugPlugin;
import org.eclipse.debug.core.IDebugEventSetListener;
import org.eclipse.debug.core.ILaunch;
import org.eclipse.debug.core.ILaunchListener;
import org.eclipse.debug.core.model.IDebugTarget;
import org.eclipse.jdt.core.ToolFactory;
import org.eclipse.jdt.core.util.IClassFileReader;

/**
 * Listens for changed class files after builds and asks the SAP JVM
 * debug targets of the running launches to redefine them.
 */
public class HotCodeReplacementManager implements IResourceChangeListener, ILaunchListener,
    IDebugEventSetListener {

    /** Debug targets currently installed in the workspace. */
    private final List<AbstractSapJvmDebugTarget> targets = new ArrayList<AbstractSapJvmDebugTarget>();

    /** Tracer for debug events being handled. */
    private static Tracer tracerHandle = Trace.get("com.sap.jvm.explicit.debugging.events.handle");
    /** Tracer for debug events being added to the queue. */
    private static Tracer tracerAdd     = Trace.get("com.sap.jvm.explicit.debugging.events.add");

    /** Reflective access to the internal event queue of the debug plugin. */
    private static Field queueField;

    /** Original internal event queue. */
    private static List<Object> origQueue;

    /**
     * Registers only the launch and debug event listeners here; the workspace listener is added
     * later by launchAdded, once the first SAP JVM target appears. The queue swap happens only if
     * the add tracer is at debug level at the moment startup runs.
     */
    public void startup() {
        DebugPlugin.getDefault().getLaunchManager().addLaunchListener(this);
        DebugPlugin.getDefault().addDebugEventListener(this);

        if (tracerAdd.getTraceLevel().debug()) {
            try {
                // Looks up the plugin's private field by name; if it is not there, the method
                // returns early, queueField stays null, and shutdown then skips the restore.
                queueField = DebugPlugin.getDefault().getClass().getDeclaredField("fEventQueue");
            } catch (SecurityException | NoSuchFieldException e1) {
                Trace.warn(e1, "Error setting queue");
                return;
            }
            // Lets the get and set calls below reach the field despite its access modifier.
            queueField.setAccessible(true);
            try {
                origQueue = (List<Object>) queueField.get(DebugPlugin.getDefault());
            } catch (IllegalArgumentException | IllegalAccessException e) {
                Trace.warn(e, "Error setting queue");
            }
            // Forwards every call to the original queue, so the plugin keeps using the same
            // storage and contents; only add(Object) does anything extra.
            List<Object> newQueue = new List<Object>() {
                @Override
                public int size() {
                    return origQueue.size();
                }

                @Override
                public boolean isEmpty() {
                    return origQueue.isEmpty();
                }

                @Override
                public boolean contains(Object o) {
                    return origQueue.contains(o);
                }

                @Override
                public Iterator<Object> iterator() {
                    return origQueue.iterator();
                }

                @Override
                public Object[] toArray() {
                    return origQueue.toArray();
                }

                @Override
                public Object[] toArray(Object[] a) {
                    return origQueue.toArray(a);
                }

                @Override
                public boolean add(Object e) {
                    // The level is checked on every add, so logging stops when the level is
                    // lowered, while the wrapper itself stays installed until shutdown.
                    if (tracerAdd.getTraceLevel().debug()) {
                        if (e instanceof DebugEvent[]) {
                            DebugEvent[] de = (DebugEvent[]) e;
                            // The new Exception is passed along so the trace records the stack of
                            // the thread that queued the events.
                            tracerHandle.debug(new Exception(), "Adding " + de.length
                                    + " debug events");
                            for (DebugEvent inner : de) {
                                tracerHandle.debug("adding: " + inner.toString());
                            }
                        }
                    }
                    // Delegates after logging, so the queue receives exactly what it would have
                    // received without the wrapper.
                    return origQueue.add(e);
                }

                @Override
                public boolean remove(Object o) {
                    return origQueue.remove(o);
                }

                @Override
                public boolean containsAll(@SuppressWarnings("rawtypes") Collection c) {
                    return origQueue.containsAll(c);
                }

                @Override
                public boolean addAll(@SuppressWarnings("rawtypes") Collection c) {
                    return origQueue.addAll(c);
                }

                @Override
                public boolean addAll(int index, @SuppressWarnings("rawtypes") Collection c) {
                    return origQueue.addAll(index, c);
                }

                @Override
                public boolean removeAll(@SuppressWarnings("rawtypes") Collection c) {
                    return origQueue.removeAll(c);
                }

                @Override
                public boolean retainAll(@SuppressWarnings("rawtypes") Collection c) {
                    return origQueue.retainAll(c);
                }

                @Override
                public void clear() {
                    origQueue.clear();
                }

                @Override
                public Object get(int index) {
                    return origQueue.get(index);
                }

                @Override
                public Object set(int index, Object element) {
                    return origQueue.set(index, element);
                }

                @Override
                public void add(int index, Object element) {
                    origQueue.add(index, element);
                }

                @Override
                public Object remove(int index) {
                    return origQueue.remove(index);
                }

                @Override
                public int indexOf(Object o) {
                    return origQueue.indexOf(o);
                }

                @Override
                public int lastIndexOf(Object o) {
                    return origQueue.lastIndexOf(o);
                }

                @Override
                public ListIterator<Object> listIterator() {
                    return origQueue.listIterator();
                }

                @Override
                public ListIterator<Object> listIterator(int index) {
                    return origQueue.listIterator(index);
                }

                @Override
                public List<Object> subList(int fromIndex, int toIndex) {
                    return origQueue.subList(fromIndex, toIndex);
                }
            };

            try {
                // From here on, the plugin's own code reads and writes its queue through the
                // wrapper.
                queueField.set(DebugPlugin.getDefault(), newQueue);
            } catch (IllegalArgumentException | IllegalAccessException e) {
                Trace.warn(e, "Error setting queue");
            }
        }
    }

    /**
     * Must run after startup. Both statics are cleared after the restore, so a second shutdown
     * does not restore again and a later startup reads the queue afresh.
     */
    public void shutdown() {

        if (queueField != null) {
            try {
                queueField.set(DebugPlugin.getDefault(), origQueue);
            } catch (IllegalArgumentException | IllegalAccessException e) {
                Trace.warn(e, "Error getting queue");
            }
            queueField = null;
            origQueue = null;
        }

        DebugPlugin.getDefault().getLaunchManager().removeLaunchListener(this);
        DebugPlugin.getDefault().removeDebugEventListener(this);
        // Clearing the list and removing the workspace listener under the same monitor that
        // launchAdded uses keeps the two from interleaving with a concurrent registration.
        synchronized (targets) {
            targets.clear();
            ResourcesPlugin.getWorkspace().removeResourceChangeListener(this);
        }
    }

    @Override
    public void handleDebugEvents(final DebugEvent[] debugEvents) {
        // The loop runs only when tracing is at debug level; the lambdas build the message strings
        // only when the tracer asks for them.
        if (tracerHandle.getTraceLevel().debug()) {
            tracerHandle.debug(() -> "Handling " + debugEvents.length + " debug events");
            for (DebugEvent inner : debugEvents) {
                tracerHandle.debug(() -> "handling: " + inner.toString());
            }
        }
        // A terminated SAP JVM target is dropped so it gets no further redefinition requests. The
        // workspace listener stays registered here; resourceChanged returns early when the list is
        // empty.
        for (final DebugEvent debugEvent : debugEvents) {
            if ((debugEvent.getKind() == DebugEvent.TERMINATE)
                    && (debugEvent.getSource() instanceof AbstractSapJvmDebugTarget)) {
                synchronized (targets) {
                    targets.remove(debugEvent.getSource());
                }
            }
        }
    }

    @Override
    public void launchRemoved(final ILaunch launch) {
        // The workspace listener is removed only when this loop empties a list that was non-empty.
        // For example, with one target left: hadTargets is true, the removal empties the list, and
        // the listener is removed. If a TERMINATE event already emptied the list, hadTargets is
        // false and the listener stays.
        for (AbstractSapJvmDebugTarget target : getSapJvmTargets(launch)) {
            boolean hadTargets = !targets.isEmpty();
            synchronized (targets) {
                targets.remove(target);
            }
            if (hadTargets && targets.isEmpty()) {
                ResourcesPlugin.getWorkspace().removeResourceChangeListener(this);
            }
        }
    }

    /**
     * The listener is registered only on the change from empty to non-empty, so it is added once
     * per such change, filtered to POST_BUILD events.
     */
    public void launchAdded(final ILaunch launch) {
        synchronized (targets) {
            boolean hadTargets = !targets.isEmpty();
            for (AbstractSapJvmDebugTarget target : getSapJvmTargets(launch)) {
                // we re-add here, in case a target got launched that refers
                // to an existing (from another launch!) but already terminated
                // target.
                targets.remove(target);
                // Removing first keeps each target in the list at most once and moves it to the
                // end.
                targets.add(target);
            }
            if (!hadTargets && !targets.isEmpty()) {
                ResourcesPlugin.getWorkspace().addResourceChangeListener(this,
                        IResourceChangeEvent.POST_BUILD);
            }
        }
    }

    /**
     * Targets added to an existing launch get tracked this way; targets already listed are not
     * duplicated, because launchAdded removes before it adds.
     */
    public void launchChanged(final ILaunch launch) {
        launchAdded(launch);
    }

    @Override
    public void resourceChanged(final IResourceChangeEvent event) {
        synchronized (targets) {
            // Skips walking the delta when there is nobody to notify.
            if (targets.isEmpty()) {
                return;
            }
        }
        ChangedClassFilesVisitor visitor = getChangedClassFiles(event);
        if (visitor != null) {
            List<IResource> resources = visitor.files;
            if (!resources.isEmpty()) {
                List<String> names = visitor.typeNames;
                // Don't hold lock while notifying
                List<AbstractSapJvmDebugTarget> copy = null;
                // The snapshot lets redefinition run without the lock. A target removed meanwhile
                // may still receive this one request.
                synchronized (targets) {
                    copy = new ArrayList<>(targets);
                }
                for (AbstractSapJvmDebugTarget target : copy) {
                    // The two lists are parallel: entry i of each describes the same class file.
                    target.redefineClassses(resources, names);
                }
            }
        }
    }

    /**
     * Collects the changed class files of a post-build event, or returns
     * <code>null</code> if there are none to collect.
     */
    protected ChangedClassFilesVisitor getChangedClassFiles(final IResourceChangeEvent event) {
        // Returns null for non-POST_BUILD events, for a missing delta, and when the walk throws a
        // CoreException. resourceChanged treats all of these like an empty result.
        IResourceDelta delta = event.getDelta();
        if (event.getType() != IResourceChangeEvent.POST_BUILD) {
            return null;
        }
        if (delta == null) {
            return null;
        }
        ChangedClassFilesVisitor visitor = new ChangedClassFilesVisitor();
        try {
            delta.accept(visitor);
            return visitor;
        } catch (CoreException ce) {
            return null;
        }
    }

    /**
     * Returns the SAP JVM debug targets of the given launch.
     *
     * @param launch the launch
     * @return the SAP JVM debug targets of the launch
     */
    private List<AbstractSapJvmDebugTarget> getSapJvmTargets(final ILaunch launch) {
        List<AbstractSapJvmDebugTarget> result = new ArrayList<>();
        // Launches can hold other kinds of debug targets; only SAP JVM ones can redefine classes
        // here.
        for (IDebugTarget target : launch.getDebugTargets()) {
            if (target instanceof AbstractSapJvmDebugTarget) {
                result.add((AbstractSapJvmDebugTarget) target);
            }
        }
        return result;
    }

    /**
     * Visitor class that locates changed files and Type names
     */
    private static class ChangedClassFilesVisitor implements IResourceDeltaVisitor {
        /**
         * Read directly by resourceChanged. Both lists grow together in visit, so equal indexes
         * belong to the same class.
         */
        public List<IResource> files;
        public List<String> typeNames;

        public ChangedClassFilesVisitor() {
            files = new ArrayList<>();
            typeNames = new ArrayList<>();
        }

        @Override
        public boolean visit(final IResourceDelta delta) {
            if (delta == null) {
                return false;
            }
            // Added or removed resources are pruned along with their subtrees, because returning
            // false stops the walk from descending.
            if ((delta.getKind() & IResourceDelta.CHANGED) == 0) {
                return false;
            }
            IResource resource = delta.getResource();
            if (resource == null) {
                return false;
            } else if (resource.getType() == IResource.FILE) {
                // Marker or property changes without a content change do not count as a changed
                // class.
                if ((delta.getFlags() & IResourceDelta.CONTENT) == 0) {
                    return false;
                }
                if ("class".equals(resource.getFullPath().getFileExtension())) { //$NON-NLS-1$
                    IPath localLocation = resource.getLocation();
                    if (localLocation != null) {
                        String path = localLocation.toOSString();
                        // If no reader is returned for the file, neither list gains an entry, so
                        // the two lists stay aligned.
                        IClassFileReader reader = ToolFactory.createDefaultClassFileReader(path, 17);
                        if (reader != null) {
                            files.add(resource);
                            // Class names come back with slashes, as in "com/x/Outer$Inner", and
                            // become "com.x.Outer$Inner".
                            typeNames.add(new String(reader.getClassName()).replace('/', '.'));
                        }
                    }
                }
                // Files have no children, so the walk stops here whether or not the file was
                // collected.
                return false;
            }
            // Folders and projects with changes are descended into so that the class files inside
            // them are reached.
            return true;
        }
    }

}
