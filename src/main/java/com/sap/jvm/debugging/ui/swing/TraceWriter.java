/*
 * Writes trace output and uncaught thread exceptions to a file. The constructor opens the file and
 * installs itself as the default uncaught exception handler, keeping the previous one. It then
 * turns tracing on for the debugging packages, turns it off for the full reader, full writer and
 * file I/O packages, and registers as a trace listener. close() restores the handler, turns the
 * broad pattern off, unregisters the listener and closes the file.
 */
package com.sap.jvm.debugging.ui.swing;

import com.sap.jvm.tracing.Trace;
import com.sap.jvm.tracing.TraceListener;
import com.sap.jvm.tracing.Tracer.TraceLevel;
import com.sap.jvm.tracing.TracerFactory;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.PrintStream;
import java.util.Date;
import java.util.regex.Pattern;

public final class TraceWriter implements TraceListener, Thread.UncaughtExceptionHandler {

    /**
     * This broad pattern covers every class name under the debugging package and is switched on in
     * the constructor.
     */
    private static final Pattern[] ON_PATTERNS = new Pattern[] { Pattern.compile("com\\.sap\\.jvm\\.debugging.*") };
    /**
     * These are switched off after ON_PATTERNS is switched on, so the calls for these narrower
     * name ranges are made last.
     */
    private static final Pattern[] OFF_PATTERNS = new Pattern[] {
            Pattern.compile("com\\.sap\\.jvm\\.debugging\\.controller\\.io\\.reader\\.full.*"),
            Pattern.compile("com\\.sap\\.jvm\\.debugging\\.controller\\.io\\.writer\\.full.*"),
            Pattern.compile("com\\.sap\\.jvm\\.debugging\\.controller\\.io\\.file.*") };

    private final PrintStream                       stream;
    private final Thread.UncaughtExceptionHandler   handler;

    public TraceWriter(final File file) throws FileNotFoundException {
        this.stream = new PrintStream(file);
        this.handler = Thread.getDefaultUncaughtExceptionHandler();
        // The previous handler is saved first, so close() can restore it and uncaughtException can
        // pass exceptions on to it.
        Thread.setDefaultUncaughtExceptionHandler(this);

        this.stream.println("Started logging (" + new Date() + ")...");
        for (final Pattern p : ON_PATTERNS) {
            TracerFactory.turnOn(p);
        }
        for (final Pattern p : OFF_PATTERNS) {
            TracerFactory.turnOff(p);
        }
        TracerFactory.addListener(this);
    }

    public void close() {
        // The handler is restored first, before the stream is closed at the end.
        Thread.setDefaultUncaughtExceptionHandler(handler);
        for (final Pattern p : ON_PATTERNS) {
            TracerFactory.turnOff(p);
        }
        TracerFactory.removeListener(this);

        this.stream.println("Stopped logging (" + new Date() + ")...");
        this.stream.close();
    }

    @Override
    public void toTrace(final TraceLevel level, final String sourceClassName, final Object sourceObject, final String message) {
        // Delegates to the five-argument form with a null throwable, so no stack trace is written.
        toTrace(level, sourceClassName, sourceObject, null, message);
    }

    @Override
    public void toTrace(final TraceLevel level, final String sourceClassName, final Object sourceObject, final Throwable throwable,
            final String message) {

        String levelString;
        // INFO, WARN, ERROR and DEBUG map to names; any other level is written as UNKNOWN.
        switch (level) {
        case INFO:
            levelString = "INFO";
            break;
        case WARN:
            levelString = "WARNING";
            break;
        case ERROR:
            levelString = "ERROR";
            break;
        case DEBUG:
            levelString = "DEBUG";
            break;
        default:
            levelString = "UNKNOWN";
            break;
        }
        // Locking the stream keeps each line together with its stack trace when several threads
        // trace at the same time.
        synchronized (this.stream) {
            // Each line holds a timestamp, the level name, the source class and the message, for
            // example "... - WARNING - some.Class: text".
            this.stream.printf("%s - %s - %s: %s%n", new Date(), levelString, sourceClassName, message);
            if (throwable != null) {
                throwable.printStackTrace(this.stream);
            }
        }
    }

    public void uncaughtException(final Thread thread, final Throwable throwable) {
        // The exception is reported through the tracing API and then handed to the previous
        // default handler. If no handler was set before, nothing further happens here.
        Trace.error("Thread '" + thread.getName() + "' terminated with exception", throwable);
        if (handler != null) {
            handler.uncaughtException(thread, throwable);
        }
    }
}
