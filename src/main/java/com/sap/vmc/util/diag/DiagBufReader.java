/*
 * Reads a tagged diagnosis buffer sequentially: each public read checks the next tag byte through
 * expectTag and then decodes one value with the wrapped DataInputStream, so callers must request
 * items in exactly the order they were written. A node is read as readNodeStart, then as many item
 * reads as the count it returns, then readNodeEnd with the same name. A mismatch, or reading past
 * the buffer's end, surfaces as an IOException.
 */
package com.sap.vmc.util.diag;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.IOException;

/**
 * Reads a diagnosis buffer, the tagged binary form in which the VM hands out structured
 * monitoring data. Every item starts with a one-byte tag; numbers are big-endian, strings are
 * modified UTF-8 with a two-byte length (as {@link DataInputStream#readUTF()}). A node opens with
 * its name and the number of items it holds and closes with its name again, so a reader can check
 * that it reads what was written.
 */
public final class DiagBufReader {

    /**
     * Tag bytes written before every item; they are compared one byte at a time, so they must
     * match the writer's numbering.
     */
    private static final byte TAG_NODE_START = 1;
    private static final byte TAG_NODE_END = 2;
    private static final byte TAG_BOOLEAN = 3;
    private static final byte TAG_SHORT = 4;
    private static final byte TAG_INT = 5;
    private static final byte TAG_LONG = 6;
    private static final byte TAG_FLOAT = 7;
    private static final byte TAG_DOUBLE = 8;
    private static final byte TAG_STRING = 9;

    /**
     * Single cursor over the whole buffer; every read advances it, and after a failed check later
     * reads continue past the offending tag, not from the item's start.
     */
    private final DataInputStream in;

    public DiagBufReader(byte[] buffer) {
        in = new DataInputStream(new ByteArrayInputStream(buffer));
    }

    /**
     * Opens the node of the given name.
     *
     * @return the number of items in the node
     * @throws IOException if the next item is not the start of that node
     */
    public int readNodeStart(String name) throws IOException {
        expectTag(TAG_NODE_START, name);
        expectName(name);
        // The count is only returned; the caller uses it to know how many item reads to make
        // before readNodeEnd.
        return in.readInt();
    }

    /**
     * Closes the node of the given name.
     *
     * @throws IOException if the next item is not the end of that node
     */
    public void readNodeEnd(String name) throws IOException {
        expectTag(TAG_NODE_END, name);
        // Repeating the name catches a start and end that belong to different nodes, e.g.
        // readNodeEnd("b") throws when the buffer closes "a".
        expectName(name);
    }

    public boolean readBoolean() throws IOException {
        expectTag(TAG_BOOLEAN, "boolean");
        return in.readBoolean();
    }

    public short readShort() throws IOException {
        expectTag(TAG_SHORT, "short");
        return in.readShort();
    }

    public int readInt() throws IOException {
        expectTag(TAG_INT, "int");
        return in.readInt();
    }

    public long readLong() throws IOException {
        expectTag(TAG_LONG, "long");
        return in.readLong();
    }

    public float readFloat() throws IOException {
        expectTag(TAG_FLOAT, "float");
        return in.readFloat();
    }

    public double readDouble() throws IOException {
        expectTag(TAG_DOUBLE, "double");
        return in.readDouble();
    }

    public String readString() throws IOException {
        expectTag(TAG_STRING, "string");
        return in.readUTF();
    }

    public void close() throws IOException {
        in.close();
    }

    private void expectTag(byte tag, String what) throws IOException {
        // readByte throws EOFException at the end of the buffer, so an exhausted buffer fails here
        // instead of yielding a default value.
        byte found = in.readByte();
        if (found != tag) {
            // Both tags are reported as numbers, e.g. "expected int (tag 5) but found tag 6" when
            // a long was written.
            throw new IOException("Diagnosis buffer: expected " + what + " (tag " + tag + ") but found tag " + found);
        }
    }

    private void expectName(String name) throws IOException {
        // Compared with equals, so the name must match exactly, case included.
        String found = in.readUTF();
        if (!found.equals(name)) {
            throw new IOException("Diagnosis buffer: expected node " + name + " but found " + found);
        }
    }
}
