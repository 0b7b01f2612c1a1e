/*
 * Root view of a JVM inside a dump: it lazily creates and caches one JvmInformation, one JvmHeap
 * and one JvmOops per instance, each built from this Jvm, and reads NUL-terminated C strings from
 * dump memory.
 */
package com.sap.jvm.tools.dumps.tools.jvm;

import com.sap.jvm.tools.dumps.api.Dump;

import java.io.UnsupportedEncodingException;

public class Jvm extends DumpContentHolder {
    private JvmInformation jvmInformation;
    private JvmHeap jvmHeap;
    private JvmOops jvmOops;

    public Jvm(Dump dump) {
        super(dump);
    }

    public Dump getDump() {
        return dump;
    }

    public JvmInformation getJvmInformation() {
        if (jvmInformation == null) {
            jvmInformation = new JvmInformation(this);
        }
        return jvmInformation;
    }

    public JvmHeap getJvmHeap() {
        if (jvmHeap == null) {
            jvmHeap = new JvmHeap(this);
        }
        return jvmHeap;
    }

    public JvmOops getJvmOops() {
        if (jvmOops == null) {
            jvmOops = new JvmOops(this);
        }
        return jvmOops;
    }

    /**
     * Scans one byte at a time until a 0 byte or an unmapped byte. The 0 is excluded, so bytes
     * 'a', 'b', 0 give length 2 and "ab". Running into unmapped memory marks the result as
     * truncated.
     */
    public String getCString(long address) {
        int offset = 0;
        while (memory.isMapped(address + offset, 1)) {
            if (memory.getInt8(address + offset) == 0) {
                return getCString(address, offset);
            }
            offset++;
        }
        return getCString(address, offset) + " <plus unmapped data>";
    }

    /**
     * If the range is not fully mapped, returns the longest mapped prefix with a truncation
     * marker, found by shrinking the length one byte at a time; if not even one byte is mapped,
     * returns <not mapped>.
     */
    public String getCString(long address, int length) {
        if (length <= 0) {
            return "";
        }
        if (!memory.isMapped(address, length)) {
            // maybe only shorter part is mapped
            for (int i = length - 1; i > 0; i--) {
                if (memory.isMapped(address, i)) {
                    return getCString(address, i) + " <plus unmapped data>";
                }
            }
            return "<not mapped>";
        }
        byte[] raw = new byte[length];
        for (int i = 0; i < length; i++) {
            raw[i] = memory.getInt8(address + i);
        }
        try {
            return new String(raw, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            // charset not available, fall through to the ASCII-only retry
        }

        // replace non-ASCII bytes with '?' and retry
        for (int i = 0; i < length; i++) {
            // Negative signed bytes are the ones with the high bit set, which are the non-ASCII
            // bytes.
            if (raw[i] < 0) {
                raw[i] = '?';
            }
        }
        try {
            return new String(raw, "UTF-8");
        } catch (UnsupportedEncodingException fallbackException) {
            fallbackException.printStackTrace();
            return "Could not convert string";
        }
    }
}
