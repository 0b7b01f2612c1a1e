/*
 * Carries one JDWP packet's header fields and payload as public mutable fields, plus the handshake
 * bytes sent first.
 */
package com.sap.jvm.profiling.proxy;

import java.io.UnsupportedEncodingException;

/**
 * Holds information of a Jdwp Packet.
 * @see com.sap.jvm.profiling.proxy.DebuggingProfilingProxy
 */
public class JdwpPacket {

    public static byte[] JDWP_HANDSHAKE;
    static {
        try {
            // Every Java platform supports UTF-8, so the catch is not expected to run.
            JDWP_HANDSHAKE = "JDWP-Handshake".getBytes("UTF-8");
        } catch (UnsupportedEncodingException ex) {
            ex.printStackTrace();
        }
    }

    public int len;
    public int id;
    public int flags;
    public int commandSet;
    public int command;
    public byte[] data;

}
