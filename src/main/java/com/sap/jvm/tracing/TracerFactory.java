/*
 * Hands out one shared tracer per component name and optional context, and routes trace messages
 * to registered listeners. Tracers are cached through weak references, so an unused tracer can be
 * collected and is rebuilt on the next lookup. Each turnOn or turnOff call is applied to all live
 * tracers and also recorded, so tracers created later replay the same pattern sequence. doTrace
 * sends a message to a snapshot of the listeners, or to standard error when none are registered.
 */
package com.sap.jvm.tracing;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Pattern;

public final class TracerFactory {

    /**
     * Keyed by name plus context; its monitor also guards patterns and patternStates.
     */
    private static final HashMap<ComponentWithContext, WeakReference<TracerImpl>> tracers = new HashMap<ComponentWithContext, WeakReference<TracerImpl>>();

    private static final ArrayList<TraceListener> listeners = new ArrayList<>();

    /**
     * Every pattern passed to turnOn or turnOff, in call order; entry i pairs with patternStates
     * entry i, true meaning on.
     */
    private static final ArrayList<Pattern> patterns = new ArrayList<Pattern>();

    private static final ArrayList<Boolean> patternStates = new ArrayList<Boolean>();

    public static Tracer get(String component) {
        return get(null, component);
    }

    public static Tracer get(Object context, String component) {
        final String traceProperty;
        TracerImpl ret;
        synchronized (tracers) {
            ComponentWithContext key = new ComponentWithContext(component, context);
            // A cleared weak reference counts as absent, so a collected tracer is rebuilt here.
            WeakReference<TracerImpl> ref = tracers.get(key);
            ret = (ref != null) ? ref.get() : null;
            if (ret == null) {
                ret = new TracerImpl(component, context);
                tracers.put(key, new WeakReference<TracerImpl>(ret));
                // Replay recorded patterns in call order, so the new tracer gets the same sequence
                // of on and off changes as tracers already alive.
                for (int i = 0; i < patterns.size(); i += 1) {
                    Pattern p = patterns.get(i);
                    if (p.matcher(component).matches()) {
                        if (patternStates.get(i)) {
                            ret.turnOn(p);
                        } else {
                            ret.turnOff(p);
                        }
                    }
                }
                // For component "a/B" the property "a/B.trace" set to exactly "true" switches it
                // on through a quoted pattern matching only that exact name; turnOn also records
                // it for later tracers, and re-locking tracers inside is allowed because monitors
                // are reentrant.
                traceProperty = component + ".trace";
                if ("true".equals(System.getProperty(traceProperty))) {
                    if (!ret.on()) {
                        turnOn(Pattern.compile(Pattern.quote(component)));
                    }
                }
            }
        }
        return ret;
    }

    public static Tracer get(Class c) {
        // Dots become slashes, so class a.b.C yields component "a/b/C".
        return get(c.getName().replace('.', '/'));
    }

    public static Tracer get(String prefix, Class c) {
        // For prefix "x" and class a.b.C the component is "x:a/b/C".
        return get(prefix + ":" + c.getName().replace('.', '/'));
    }

    public static void addListener(TraceListener l) {
        synchronized (listeners) {
            // Duplicates are kept, so a listener added twice gets each message twice.
            listeners.add(l);
        }
    }

    public static boolean removeListener(TraceListener l) {
        synchronized (listeners) {
            // Removes one occurrence and returns whether one was found.
            return listeners.remove(l);
        }
    }

    public static void turnOn(Pattern pattern) {
        synchronized (tracers) {
            // Entries whose tracer has been garbage collected are dropped
            List<ComponentWithContext> toBeRemoved = new ArrayList<>();
            for (Map.Entry<ComponentWithContext, WeakReference<TracerImpl>> e : tracers.entrySet()) {
                TracerImpl t = e.getValue().get();
                if (t == null) {
                    toBeRemoved.add(e.getKey());
                } else {
                    t.turnOn(pattern);
                }
            }
            for(ComponentWithContext c : toBeRemoved){
                tracers.remove(c);
            }
            // Recorded after applying, so tracers created later replay this pattern too.
            patterns.add(pattern);
            patternStates.add(true);
        }
    }

    public static void turnOff(Pattern pattern) {
        synchronized (tracers) {
            // Entries whose tracer has been garbage collected are dropped
            List<ComponentWithContext> toBeRemoved = new ArrayList<>();
            for (Map.Entry<ComponentWithContext, WeakReference<TracerImpl>> e : tracers.entrySet()) {
                TracerImpl t = e.getValue().get();
                if (t == null) {
                    toBeRemoved.add(e.getKey());
                } else {
                    t.turnOff(pattern);
                }
            }
            for(ComponentWithContext c : toBeRemoved){
                tracers.remove(c);
            }
            patterns.add(pattern);
            patternStates.add(false);
        }
    }

    static void doTrace(Tracer.TraceLevel tsl, String component, Object context, Throwable cause, String msg) {
        final TraceListener[] ls;

        synchronized (listeners) {
            // Copy under the lock, then call listeners outside it, so a listener may add or remove
            // listeners without affecting this dispatch.
            ls = listeners.toArray(new TraceListener[listeners.size()]);
        }
        // With no listeners the message, and any stack trace, goes to standard error.
        if (ls.length == 0) {
            System.err.println(msg);
            if (cause != null) {
                cause.printStackTrace(System.err);
            }
        }
        for (TraceListener l : ls) {
            if (cause != null) {
                l.toTrace(tsl, component, context, cause, msg);
            } else {
                l.toTrace(tsl, component, context, msg);
            }
        }
    }

    /**
     * Cache key; equal when names are equal and contexts are both null or equal.
     */
    private static class ComponentWithContext {

        private final String name;

        private final Object context;

        private ComponentWithContext(String name, Object context) {
            if (name == null) {
                throw new NullPointerException(
                        "Parameter name must not be null.");
            }
            this.name = name;
            this.context = context;
        }

        @Override
        public int hashCode() {
            // XOR keeps hashCode consistent with equals; a null context adds 0.
            return name.hashCode() ^ (context == null ? 0 : context.hashCode());
        }

        @Override
        public boolean equals(Object obj) {
            if (obj == null || getClass() != obj.getClass()) {
                return false;
            }
            ComponentWithContext oc = (ComponentWithContext) obj;
            if (context == null) {
                if (oc.context != null) {
                    return false;
                }
            } else if (!context.equals(oc.context)) {
                return false;
            }
            return name.equals(oc.name);
        }
    }
}
