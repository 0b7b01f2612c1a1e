/*
 * Recorder turns each delivered trace into a "LEVEL origin message" line; for the Throwable form
 * it appends the cause's message in parentheses. Tests can therefore compare plain string lists.
 * Listeners are registered on the static Trace or TracerFactory and removed in finally so they
 * cannot collect traces from other tests. Tracer names differ per test for the same reason.
 */
package com.sap.jvm.tracing;

import static org.junit.Assert.assertEquals;

import com.sap.jvm.tracing.Tracer.TraceLevel;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Pattern;

import org.junit.Test;

/**
 * Both tracing front ends deliver to TraceListeners: Trace (through the registered tracing
 * service) and the older TracerFactory with its on/off patterns.
 */
public class TracingTest {

    private static final class Recorder implements TraceListener {
        final List<String> lines = new ArrayList<>();

        @Override
        public void toTrace(TraceLevel level, String origin, Object context, String message) {
            // The context argument is not recorded, so tests cannot tell traces apart by it.
            lines.add(level + " " + origin + " " + message);
        }

        @Override
        public void toTrace(TraceLevel level, String origin, Object context, Throwable t, String message) {
            // Only the cause's message is kept, so a cause created without a message shows as
            // "(null)".
            lines.add(level + " " + origin + " " + message + " (" + t.getMessage() + ")");
        }
    }

    @Test
    public void traceDeliversAtTheSetLevel() {
        Recorder recorder = new Recorder();
        Trace.addListener(recorder);
        try {
            Tracer tracer = Trace.get("tracing.test.a");
            // With INFO set, the debug call below is dropped and info passes; the expected list
            // shows tr is delivered at INFO too.
            tracer.setTraceLevel(TraceLevel.INFO);
            tracer.debug("hidden");
            tracer.info("shown");
            tracer.tr("old form");
            assertEquals(List.of("INFO tracing.test.a shown", "INFO tracing.test.a old form"), recorder.lines);
        } finally {
            Trace.removeListener(recorder);
        }
    }

    @Test
    public void tracerFactoryTracesOnlyWhenTurnedOn() {
        Recorder recorder = new Recorder();
        TracerFactory.addListener(recorder);
        try {
            Tracer tracer = TracerFactory.get("tracing.test.b");
            // Nothing is recorded here; the expected list starts with the trace made after turnOn.
            tracer.tr("off");
            // The regex matches the tracer's full name, which turns tracing on for it.
            TracerFactory.turnOn(Pattern.compile("tracing\\.test\\.b"));
            tracer.tr("on");
            tracer.warn("always", new IllegalStateException("cause"));
            assertEquals(List.of("INFO tracing.test.b on", "WARN tracing.test.b always (cause)"), recorder.lines);
        } finally {
            // Turned off with an equal pattern, because the on/off state is static and would
            // otherwise leak into other tests.
            TracerFactory.turnOff(Pattern.compile("tracing\\.test\\.b"));
            TracerFactory.removeListener(recorder);
        }
    }

    @Test
    public void traceKeepsTheCauseOfAMessageAndOfAFormat() {
        Recorder recorder = new Recorder();
        Trace.addListener(recorder);
        try {
            // The static Trace.error calls report under origin "generic", so that tracer's level
            // is the one that must let ERROR through.
            Trace.get("generic").setTraceLevel(TraceLevel.ERROR);
            Exception cause = new IllegalStateException("cause");
            // The message is null here; it reaches the listener as null, recorded as "null", and
            // the cause is still attached.
            Trace.error(new RuntimeException().getMessage(), cause);
            // In this form the cause comes before the format arguments; %s is filled with "a.png"
            // before delivery.
            Trace.error("Could not write %s", cause, "a.png");
            assertEquals(List.of("ERROR generic null (cause)", "ERROR generic Could not write a.png (cause)"),
                    recorder.lines);
        } finally {
            Trace.removeListener(recorder);
        }
    }
}
