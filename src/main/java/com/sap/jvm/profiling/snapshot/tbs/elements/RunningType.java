/*
 * Lists the execution categories a hotspot sample can fall into and maps each one to a fixed byte
 * code in the resource stream. read and write use an explicit table from 0 (COMPILED) to 13
 * (OTHER) rather than ordinal(), so the stream codes stay the same if constants are reordered.
 * Each value carries its own version marker. For example, INLINED_NATIVE is written as the version
 * followed by byte 7, and read maps 7 back to INLINED_NATIVE.
 */
package com.sap.jvm.profiling.snapshot.tbs.elements;

import com.sap.jvm.profiling.resource.ResourceReader;
import com.sap.jvm.profiling.resource.ResourceWriter;

import java.io.IOException;

public enum RunningType {
    COMPILED,
    INTERPRETED,
    NATIVE,
    COMPILED_NON_NATIVE,
    INLINED_NON_NATIVE,
    INTERPRETED_NON_NATIVE,
    COMPILED_NATIVE,
    INLINED_NATIVE,
    INTERPRETED_NATIVE,
    COMPILED_NON_NATIVE_TIER1,
    INLINED_NON_NATIVE_TIER1,
    COMPILED_NATIVE_TIER1,
    INLINED_NATIVE_TIER1,
    OTHER;
    /**
     * Stamped before every single encoded value, not once per list.
     */
    private static final int VERSION = 1;

    public static RunningType read(ResourceReader rr) throws IOException {
        rr.readVersion(VERSION);
        byte v = rr.readInt8();
        switch (v) {
        case 0:
            return COMPILED;
        case 1:
            return INTERPRETED;
        case 2:
            return NATIVE;
        case 3:
            return COMPILED_NON_NATIVE;
        case 4:
            return INLINED_NON_NATIVE;
        case 5:
            return INTERPRETED_NON_NATIVE;
        case 6:
            return COMPILED_NATIVE;
        case 7:
            return INLINED_NATIVE;
        case 8:
            return INTERPRETED_NATIVE;
        case 9:
            return COMPILED_NON_NATIVE_TIER1;
        case 10:
            return INLINED_NON_NATIVE_TIER1;
        case 11:
            return COMPILED_NATIVE_TIER1;
        case 12:
            return INLINED_NATIVE_TIER1;
        case 13:
            return OTHER;
        // Any byte outside 0..13 is rejected with an IOException that names the value.
        default:
            throw new IOException("Invalid running type " + v);
        }
    }

    public void write(ResourceWriter rw) throws IOException {
        // The switch assigns a code to each of the 14 constants, so -1 remains only for a constant
        // the switch does not list.
        int v = -1;
        switch (this) {
        case COMPILED:
            v = 0;
            break;
        case INTERPRETED:
            v = 1;
            break;
        case NATIVE:
            v = 2;
            break;
        case COMPILED_NON_NATIVE:
            v = 3;
            break;
        case INLINED_NON_NATIVE:
            v = 4;
            break;
        case INTERPRETED_NON_NATIVE:
            v = 5;
            break;
        case COMPILED_NATIVE:
            v = 6;
            break;
        case INLINED_NATIVE:
            v = 7;
            break;
        case INTERPRETED_NATIVE:
            v = 8;
            break;
        case COMPILED_NON_NATIVE_TIER1:
            v = 9;
            break;
        case INLINED_NON_NATIVE_TIER1:
            v = 10;
            break;
        case COMPILED_NATIVE_TIER1:
            v = 11;
            break;
        case INLINED_NATIVE_TIER1:
            v = 12;
            break;
        case OTHER:
            v = 13;
            break;
        }
        // The version goes into the stream ahead of the code, matching read, which checks the
        // version before reading the byte.
        rw.writeVersion(VERSION);
        rw.writeInt8(v);
    }
}
