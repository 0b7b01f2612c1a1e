/*
 * Both fields are public and used directly; cursor must stay within 0..length(), or
 * StringBuffer.insert throws.
 */
package com.sap.jvm.tools.console;

/**
 * The line being edited by the console reader and the cursor position in it. Text is inserted
 * at the cursor, which moves behind the inserted text.
 */
public class CursorBuffer {
    public int cursor = 0;
    public final StringBuffer buffer = new StringBuffer();

    public int length() {
        return buffer.length();
    }

    public void write(final char c) {
        // Inserts at the old cursor, then advances: "ac" with cursor 1 plus 'b' gives "abc" with
        // cursor 2.
        buffer.insert(cursor++, c);
    }

    public void write(final String str) {
        buffer.insert(cursor, str);
        cursor += str.length();
    }

    @Override
    public String toString() {
        return buffer.toString();
    }
}
