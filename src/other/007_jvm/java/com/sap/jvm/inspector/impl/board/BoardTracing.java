/*
 * Decides at class load whether tracing is on, based on a system property, and lets callers switch
 * the tracer matching this class's slash-separated name on or off later.
 */
package com.sap.jvm.inspector.impl.board;

import com.sap.jvm.tracing.Tracer;
import com.sap.jvm.tracing.TracerFactory;

import java.util.regex.Pattern;

/**
 *
 * Helper class for monitor board tracing.
 *
 */
public class BoardTracing
{
	public static Tracer trace = TracerFactory.get(BoardTracing.class);
	private static Pattern pattern = Pattern.compile(BoardTracing.class.getName().replace('.', '/'));

    static {
        // Only the property's presence is checked; any value enables tracing.
        if (System.getProperty("com.sap.jvm.inspector.impl.board.trace") != null) {
            turnTracingOn();
        }
        else {
            turnTracingOff();
        }
    }

    public static void turnTracingOn() {
        TracerFactory.turnOn(pattern);
    }

    public static void turnTracingOff() {
        TracerFactory.turnOff(pattern);
    }

}
