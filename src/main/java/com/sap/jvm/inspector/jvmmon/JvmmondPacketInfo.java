package com.sap.jvm.inspector.jvmmon;

/**
 * Message IDs exchanged with jvmmond. Each response ID is its request ID plus one (101/102,
 * 103/104, 105/106, 107/108, 110/111, 112/113); VM_INFO (109) has no partner. Existing IDs must
 * not be renumbered.
 */
public class JvmmondPacketInfo
{
  /*
   * jvmmond message IDs.
   */

  // authentication info request
  public static final int AUTHENTICATION_INFO_REQUEST = 101;
  // authentication info response
  public static final int AUTHENTICATION_INFO_RESPONSE = 102;
  // authentication request
  public static final int AUTHENTICATION_REQUEST = 103;
  // authentication response
  public static final int AUTHENTICATION_RESPONSE = 104;
  // direct profiling connection request
  public static final int DIRECT_PROFILING_CONNECTION_REQUEST = 105;
  // direct connection response
  public static final int DIRECT_PROFILING_CONNECTION_RESPONSE = 106;
  // request all boards
  public static final int ALL_BOARDS_REQUEST = 107;
  // respond all boards
  public static final int ALL_BOARD_RESPONSE = 108;

  // info about a connected VM
  public static final int VM_INFO = 109;

  // direct debugging connection request
  public static final int DIRECT_DEBUGGING_CONNECTION_REQUEST = 110;

  // direct connection response
  public static final int DIRECT_DEBUGGING_CONNECTION_RESPONSE = 111;

  // direct monitoring connection request
  public static final int DIRECT_MONITORING_CONNECTION_REQUEST = 112;

  // direct connection response
  public static final int DIRECT_MONITORING_CONNECTION_RESPONSE = 113;

  // authentication version
  public static final int AUTHENTICATION_VERSION = 0;
}
