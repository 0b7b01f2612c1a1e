/*
 * One named tracer. isOn gates only tr, which is INFO level; warn and error always forward. Every
 * message goes to TracerFactory.doTrace tagged with this component name. tr checks isOn before
 * building the formatted text, so no formatting work is done while the tracer is off.
 */
package com.sap.jvm.tracing;

import java.util.Formatter;
import java.util.regex.Pattern;

final class TracerImpl implements Tracer {
	/**
	 * Volatile so that a change made by turnOn or turnOff under the factory lock is seen by
	 * threads calling tr without any lock. It starts false, so INFO output needs a matching turnOn
	 * pattern.
	 */
	private volatile boolean isOn;
	private final String component;
	public TracerImpl(String component) {
		this.component = component;
	}
	
	public void turnOn(Pattern pattern) {
		// matches requires the whole name to fit the pattern: the pattern "a" does not switch the
		// tracer "a/B".
		if (pattern.matcher(component).matches()) {
			isOn = true;
		}
	}
	
	public void turnOff(Pattern pattern) {
		if (pattern.matcher(component).matches()) {
			isOn = false;
		}
	}
	
	public void error(String message) {
		traceImpl(TraceListener.ERROR, message);
	}
	
	public void error(String message, Throwable t) {
		traceImpl(TraceListener.ERROR, t, message);
	}

	public void error(String format, Object... args) {
		traceImpl(TraceListener.ERROR, format(format, args));
	}
	
	public void error(String format, Throwable t, Object... args) {
		traceImpl(TraceListener.ERROR, t, format(format, args));
	}

	public boolean on() {
		return isOn;
	}
	
	public void tr(String message) {
		if (isOn) {
			traceImpl(TraceListener.INFO, message);
		} 
	}
	
	public void tr(String message, Throwable t) {
		if (isOn) {
			traceImpl(TraceListener.INFO, t, message);
		}
	}

	public void tr(String format, Object... args) {
		if (isOn) {
			traceImpl(TraceListener.INFO, format(format, args));
		}
	}
	
	public void tr(String format, Throwable t, Object... args) {
		if (isOn) {
			traceImpl(TraceListener.INFO, t, format(format, args));
		}
	}
	
	public void warn(String message) {
		traceImpl(TraceListener.WARNING, message);
	}
	
	public void warn(String message, Throwable t) {
		traceImpl(TraceListener.WARNING, t, message);
	}
	
	public void warn(String format, Object... args) {
		traceImpl(TraceListener.WARNING, format(format, args));
	}
	
	public void warn(String format, Throwable t, Object... args) {
		traceImpl(TraceListener.WARNING, t, format(format, args));
	}
	
	/**
	 * A Formatter with no destination writes into an internal StringBuilder, and toString returns
	 * that text. A bad format throws IllegalFormatException to the caller.
	 */
	private static String format(String format, Object[] args) {
		final Formatter f = new Formatter();	
		f.format(format, args);
		return f.toString();
	}
	
	private void traceImpl(int level, Throwable t, String message) {
		TracerFactory.doTrace(level, component, t, message);
	}
	
	private void traceImpl(int level, String message) {
		TracerFactory.doTrace(level, component, null, message);
	}
}
