/*
 * Integer message type codes for the jvmmond protocol, where each request code is directly
 * followed by its response code, covering authentication, board listing, VM info and direct
 * profiling, debugging and monitoring connections, plus an authentication version number.
 */
package com.sap.jvm.inspector.impl.jvmmon;

public class JvmmondPacketInfo {

    public static final int AUTHENTICATION_INFO_REQUEST = 101;
    public static final int AUTHENTICATION_INFO_RESPONSE = 102;
    public static final int AUTHENTICATION_REQUEST = 103;
    public static final int AUTHENTICATION_RESPONSE = 104;
    public static final int DIRECT_PROFILING_CONNECTION_REQUEST = 105;
    public static final int DIRECT_PROFILING_CONNECTION_RESPONSE = 106;
    public static final int ALL_BOARDS_REQUEST = 107;
    public static final int ALL_BOARD_RESPONSE = 108;
    public static final int VM_INFO = 109;
    /**
     * 109 is taken by VM_INFO, which has no response code, so this pair starts at 110.
     */
    public static final int DIRECT_DEBUGGING_CONNECTION_REQUEST = 110;
    public static final int DIRECT_DEBUGGING_CONNECTION_RESPONSE = 111;
    public static final int DIRECT_MONITORING_CONNECTION_REQUEST = 112;
    public static final int DIRECT_MONITORING_CONNECTION_RESPONSE = 113;

    public static final int AUTHENTICATION_VERSION = 0;
}
