/*
 * Singleton console that reads bytes from System.in and takes its width from the COLUMNS
 * environment variable. Callers get it through get, can only keep the default mode, and read one
 * character at a time.
 */
package com.sap.jdk.ext.util;

import java.io.IOException;

/**
 * Access to the console the JVM runs in. The JDK extensions of the vendor JVM do this natively;
 * here it is done with what the standard JDK offers: characters come from System.in, the width
 * from the COLUMNS environment variable, and only the default (canonical) mode is available.
 */
public final class Console {

    /**
     * How characters typed on the console reach the application.
     */
    public static enum Mode {
        /** Use the mode the operating system sets up (line by line). */
        DEFAULT,
        /** Deliver each character at once, without processing by the operating system. */
        NON_CANONICAL;
    }

    /**
     * The single instance is created eagerly; the private constructor leaves get as the only way
     * to reach it.
     */
    private static final Console console = new Console();

    private Console() {
    }

    public static Console get() {
        return console;
    }

    /**
     * @throws UnsupportedOperationException for {@link Mode#NON_CANONICAL}, which the standard
     *         JDK cannot switch to
     */
    public void setMode(Mode mode) {
        // Asking for DEFAULT does nothing, since no other mode is ever set.
        if (mode != Mode.DEFAULT) {
            throw new UnsupportedOperationException("Console mode " + mode + " is not available");
        }
    }

    /**
     * @return the next character typed, or -1 at the end of input or on an I/O error
     */
    public int readChar() {
        try {
            // System.in.read blocks until a byte arrives and returns a byte value 0..255, not a
            // decoded character, so multi-byte input arrives one byte per call.
            return System.in.read();
        } catch (IOException e) {
            return -1;
        }
    }

    /**
     * @return the number of characters the console is wide, or -1 if it is not known
     */
    public int getWidth() {
        String columns = System.getenv("COLUMNS");
        if (columns != null) {
            try {
                // Surrounding whitespace is trimmed first, so " 120 " yields 120; zero or negative
                // numbers are returned as given.
                return Integer.parseInt(columns.trim());
            } catch (NumberFormatException e) {
                // not a number: width unknown
            }
        }
        return -1;
    }
}
