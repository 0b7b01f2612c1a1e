/*
 * Builds a diagnostic buffer by hand in the layout ExtendedStackTraceHelper reads. Nodes are
 * opened by tag 1 with a name and count and closed by tag 2. Each item is a one-byte tag followed
 * by its value. The buffer holds one trace with one frame, followed by Classes, Strings and
 * Objects sections. After reading, the addresses 0x100 and 0x200 in the frame must resolve to the
 * object and class defined in those later sections.
 */
package com.sap.jvm.impl.common.monitor.stacktrace;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import com.sap.jvm.monitor.stacktrace.ExtendedStackTrace;
import com.sap.jvm.monitor.stacktrace.ExtendedStackTraceElement;
import com.sap.jvm.monitor.stacktrace.IntValue;
import com.sap.jvm.monitor.stacktrace.ObjectReference;
import com.sap.vmc.util.diag.DiagBufReader;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;

import org.junit.Test;

/**
 * Reads an extended stack trace the way the handler does: one frame whose local refers to the
 * throwable, and the throwable's class with one int field. The addresses in the frame are resolved
 * to the objects and classes read after it.
 */
public class ExtendedStackTraceHelperTest {

    /**
     * The sink for node and item; both write through out, so the buffer grows in call order.
     */
    private final ByteArrayOutputStream bytes = new ByteArrayOutputStream();
    private final DataOutputStream out = new DataOutputStream(bytes);

    @Test
    public void readsFramesAndResolvesAddresses() throws IOException {
        node(1, "ExtendedStackTrace", 2);
        item(6); out.writeLong(0x100);          // throwable
        node(1, "StackTraceElement", 15);
        // Address of the class defined under Classes further on; the frame's type must resolve to
        // it.
        item(6); out.writeLong(0x200);          // class block
        item(9); out.writeUTF("Foo");
        item(6); out.writeLong(0);              // class loader
        item(9); out.writeUTF("run");
        item(9); out.writeUTF("()V");
        item(3); out.writeBoolean(false);       // native
        item(3); out.writeBoolean(true);        // compiled
        item(5); out.writeInt(3);               // pc offset
        item(5); out.writeInt(42);              // line
        item(9); out.writeUTF("Foo.java");
        item(3); out.writeBoolean(false);       // static
        item(5); out.writeInt(0);               // parameters
        item(5); out.writeInt(0);               // associated types
        item(5); out.writeInt(0);               // local: slot, type and name, value
        item(9); out.writeUTF("Lthis");
        // The same address as the throwable, so the frame's value 0 must come back as that very
        // object.
        item(6); out.writeLong(0x100);
        node(2, "StackTraceElement", -1);
        node(2, "ExtendedStackTrace", -1);
        node(1, "Classes", 1);
        node(1, "Class", 5);
        // The class entry at 0x200, named Foo, with no static fields and one field entry, which
        // the assertions expect to read back as count.
        item(6); out.writeLong(0x200);
        item(6); out.writeLong(0);
        item(9); out.writeUTF("Foo");
        item(4); out.writeShort(0);             // static fields
        item(9); out.writeUTF("Icount");
        node(2, "Class", -1);
        node(2, "Classes", -1);
        node(1, "Strings", 0);
        node(2, "Strings", -1);
        node(1, "Objects", 3);
        // The object at 0x100 belongs to the class at 0x200 and holds the single field value 7.
        item(6); out.writeLong(0x100);
        item(6); out.writeLong(0x200);
        item(5); out.writeInt(7);               // count
        node(2, "Objects", -1);

        // Parsing starts only once the whole buffer is built, because the frame's addresses point
        // into sections written after it.
        ExtendedStackTrace trace = ExtendedStackTraceHelper.getStackTraceFromReader(
                new DiagBufReader(bytes.toByteArray()));

        ObjectReference throwable = trace.getThrowable();
        assertEquals("Foo", throwable.getType().getName());
        assertEquals("count", throwable.getName(0));
        assertEquals(7, ((IntValue) throwable.getValue(0)).getValue());
        assertEquals(1, trace.getNrOfStackTraceElements());
        ExtendedStackTraceElement frame = trace.getElement(0);
        assertEquals("run", frame.getMethodName());
        assertEquals(42, frame.getLineNumber());
        // assertSame: resolution yields the one object read from Objects, not a separate copy per
        // reference.
        assertSame(throwable, frame.getValue(0));
        assertSame(throwable.getType(), frame.getType());
    }

    /**
     * Here each tag matches the value written after it: 3 before booleans, 4 before a short, 5
     * before ints, 6 before longs and 9 before strings.
     */
    private void item(int tag) throws IOException {
        out.writeByte(tag);
    }

    /** Tag 1 opens a node with its item count, tag 2 closes it. */
    private void node(int tag, String name, int count) throws IOException {
        out.writeByte(tag);
        out.writeUTF(name);
        if (tag == 1) {
            // Only an opening node carries a count; a closing node is just the tag and name.
            out.writeInt(count);
        }
    }
}
