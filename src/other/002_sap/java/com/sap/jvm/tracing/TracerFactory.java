/*
 * Keeps one tracer per component name and fans out every message to the registered listeners. get
 * creates a tracer on first request and applies each recorded pattern that matches its name, in
 * the order the patterns were added, so later patterns win. turnOn and turnOff switch the existing
 * tracers and also record the pattern for tracers created later. doTrace copies the listener list
 * and delivers to each listener, or prints to standard error when there are none.
 */
package com.sap.jvm.tracing;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.regex.Pattern;

public final class TracerFactory {
	private static final HashMap<String, com.sap.jvm.tracing.TracerImpl> tracers = new HashMap<String, com.sap.jvm.tracing.TracerImpl>();
	private static final ArrayList<com.sap.jvm.tracing.TraceListener> listeners = new ArrayList<com.sap.jvm.tracing.TraceListener>();

	private static final ArrayList<Pattern> patterns = new ArrayList<Pattern>();
	
	/**
	 * Runs parallel to patterns: entry i says whether patterns[i] turns tracers on or off. Both
	 * lists are guarded by the tracers lock.
	 */
	private static final ArrayList<Boolean> patternStates = new ArrayList<Boolean>();
	
	
	public static Tracer get(String name) {
		synchronized (tracers)  {
			com.sap.jvm.tracing.TracerImpl result = tracers.get(name);
			if (result != null) {
				return result;
			} else {
				result = new com.sap.jvm.tracing.TracerImpl(name);
				tracers.put(name, result);
				// Example: after turnOn(".*") and then turnOff("a/.*"), a new tracer named "a/B"
				// matches both patterns and ends up off.
				for (int i=0; i < patterns.size(); i++) {
					Pattern pattern = patterns.get(i);
					if (pattern.matcher(name).matches()) {
						if (patternStates.get(i)) {
							result.turnOn(pattern);
						} else {
							result.turnOff(pattern);
						}
					}
				}
				return result;
			}
		}
	}
	
	public static Tracer get(Class clazz) {
		// The class java.util.Map becomes the component name "java/util/Map".
		return get(clazz.getName().replace('.', '/'));
	}
	
	public static Tracer get(String prefix, Class clazz) {
		return get(prefix + ":" + clazz.getName().replace('.', '/'));
	}
	
	public static void addListener(TraceListener listener) {
		synchronized (listeners) {
			listeners.add(listener);
		}
	}
	
	public static boolean removeListener(TraceListener listener) {
		synchronized (listeners) {
			return listeners.remove(listener);
		}
	}
	
	public static void turnOn(Pattern pattern) {
		synchronized (tracers)  {
			for (TracerImpl tracer: tracers.values()) {
				tracer.turnOn(pattern);
			}
			patterns.add(pattern);
			patternStates.add(true);
		}
	}
	
	public static void turnOff(Pattern pattern) {
		synchronized (tracers)  {
			for (TracerImpl tracer: tracers.values()) {
				tracer.turnOff(pattern);
			}
			patterns.add(pattern);
			patternStates.add(false);
		}
	}
	
	static void doTrace(int level, String component, Throwable t, String message) {

		TraceListener[] listenersCopy;
		synchronized (listeners) {
			// The snapshot lets listeners run outside the lock. An add or remove during delivery
			// does not change who receives this message.
			listenersCopy = listeners.toArray(new TraceListener[listeners.size()]);
		}
		
		if (listenersCopy.length == 0) {
			System.err.println(message);
			if (t != null) {
				t.printStackTrace(System.err);
			}
		} 	
		
		for (TraceListener listener : listenersCopy) {
			// Listeners receive the Throwable overload only when an exception is present.
			if (t != null) {
				listener.toTrace(level, component, t, message);
			} else {
				listener.toTrace(level, component, message);
			}
		}
	}
}
