/*
 * Serves one accepted client socket for a local monitoring daemon. It first runs an optional
 * login: the client gets a random salt and must answer with the SHA-256 of that salt followed by
 * the password, within a 30,000 ms budget. After login it answers board queries, or hands the
 * connection to a target process. run opens the packet reader and writer, then runs the
 * pre-authentication loop and then the post-authentication loop. All three share the socket,
 * reader and writer, and the salt and expected response set by the info request and used up by the
 * authentication request. For profiling, monitoring and debugging requests the reader and writer
 * are detached, and the client socket is piped to the target's connection or to a simulated
 * server.
 */
package com.sap.jvm.tools.monitor.jvmmond;

import com.sap.jvm.inspector.InspectorInfo;
import com.sap.jvm.inspector.impl.jvmmon.ControllerFallbacks;
import com.sap.jvm.inspector.impl.jvmmon.SimplePacketReader;
import com.sap.jvm.inspector.impl.jvmmon.SimplePacketWriter;
import com.sap.jvm.inspector.jvmmon.BoardWrapper;
import com.sap.jvm.inspector.jvmmon.JvmmondUtils;
import com.sap.jvm.inspector.jvmmon.MonitoredVm;
import com.sap.jvm.inspector.jvmmon.MonitoringController;
import com.sap.jvm.internals.InternalsProviderFactory;
import com.sap.jvm.internals.VmInternals;
import com.sap.jvm.monitor.vm.SuspendPolicy;
import com.sap.jvm.monitor.vm.Vm;
import com.sap.jvm.util.misc.SocketAdapter;
import com.sap.jvm.util.misc.SocketAdapterForSocket;
import com.sap.jvm.util.misc.UTF8Util;

import java.io.IOException;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.lang.reflect.InvocationTargetException;
import java.net.Socket;
import java.net.SocketTimeoutException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;

/**
 * This class handles all the requests that the new remote server should handle.
 */
public class NewRemoteServerHandler implements Runnable {
  
  /**
   * Constructor.
   * @param password The password to be used
   * @param socket The communication socket
   * @throws NoSuchAlgorithmException Never
   * @throws UnsupportedEncodingException Never
   */
  public NewRemoteServerHandler(String password, Socket socket) throws NoSuchAlgorithmException, UnsupportedEncodingException {
    this.socket = socket;
    this.password = password;
    initialTime = System.currentTimeMillis();
    // The budget is in milliseconds and counts from construction, not from the start of run.
    maxAuthenticationTime = 30000;
    salt = new byte[16];
    controller = MonitoringController.getForLocal();
  }
  
  @Override
  public void run() {
    // Try-with-resources closes the controller on every exit, including after a handover and on
    // IOException.
    try (MonitoringController ctrl = controller) {
      reader = new SimplePacketReader(socket.getInputStream());
      writer = new SimplePacketWriter(socket.getOutputStream());      
      // False means a timeout, an unexpected tag or a failed login.
      if (!preAuthentificationLoop()) {
        socket.close();
        return;
      }
      // A successful handover makes the loop return false, so the socket is not closed here.
      if (postAuthentificationLoop()) {
        socket.close();
      }
    } catch (IOException e) {
      // IOExceptions, such as a client disconnecting, are printed only when debug output is on.
      debug(e);
    }
  }
  
  private boolean preAuthentificationLoop() throws IOException {
    // A null password skips the loop entirely, and the client may go straight to
    // post-authentication requests.
    authenticated = password == null;
    while (!authenticated) {
      // The read timeout is the remaining budget, with a floor of 1 ms because 0 would mean
      // waiting forever. For example, 12,000 ms elapsed gives a timeout of 18,000 ms.
      socket.setSoTimeout((int) Math.max(1, maxAuthenticationTime - (System.currentTimeMillis() - initialTime)));
      int tag;
      try {
        tag = reader.getPacket();
      } catch (SocketTimeoutException e) {
        debug("Authentication timeout while waiting for a packet");
        return false;
      }
      // Checked again because a packet can complete just after the deadline passes.
      long elapsed = System.currentTimeMillis() - initialTime;
      if (elapsed >= maxAuthenticationTime) {
        debug("Authentication timeout (elapsed "+elapsed+", max  "+maxAuthenticationTime);
        return false;
      }
      debug("Handling in pre auth loop "+tag);
      // Tag 101 may repeat, and each repeat issues a new salt. Tag 103 gets one attempt. Any other
      // tag ends the connection.
      if (tag == 101) {
        handleAuthenticationInfoRequest();
      } else if (tag == 103) {
        if (!handleAuthenticationRequest()) {
          return false;
        }
      } else {
        return false;
      }
    }
    // Clears the timeout so that reads after login block without limit.
    socket.setSoTimeout(0);
    return true;
  }

  /**
   * Reply 102 holds an int32 0 and whether a password is required. If one is, it also holds the
   * salt length (16) and the salt bytes. A new salt and expected response replace any earlier
   * pair.
   */
  private void handleAuthenticationInfoRequest() throws IOException {
    reader.finishPacket();
    writer.startPacket(102);
    writer.writeInt32(0);
    writer.writeBoolean(password != null);
    if (password != null) {
      try {
        SecureRandom sr = SecureRandom.getInstance("SHA1PRNG");
        salt = new byte[16];
        sr.nextBytes(salt);        
        MessageDigest md = MessageDigest.getInstance("SHA-256");
        md.update(salt);
        expectedResponse = md.digest(UTF8Util.modifiedUTF8(password));
      } catch (NoSuchAlgorithmException e) {
        // Wrapped so that callers only handle IOException.
        IOException e2 = new IOException("Unknown algorithm");
        e2.initCause(e);
        throw e2;
      }
      writer.writeInt32(salt.length);
      writer.writeBytes(salt);
    }
    writer.endPacket(102);
  }
  
  /**
   * Needs a prior 101 on this connection. Without one it returns false with no reply and leaves
   * the packet unread. It reads exactly as many bytes as the digest has (32 for SHA-256).
   */
  private boolean handleAuthenticationRequest() throws IOException {
    if (expectedResponse == null) {
      return false; // not allowed
    }
    byte[] response = new byte[expectedResponse.length];
    reader.readBytes(response);
    // make timing attack difficult:
    int cmp = 0;
    // The loop always runs the full length. The OR of the XORs is zero only if every byte matches.
    for (int i = 0; i < response.length; i++) {
      cmp |= response[i] ^ expectedResponse[i];
    }
    // Salt and expected response are used once, so any further attempt would need a new 101.
    expectedResponse = null;
    salt = null;
    reader.finishPacket();
    if (cmp == 0) {
      authenticated = true;
    }
    // Reply 104 carries the result. On failure the pre-authentication loop ends the connection.
    writer.startPacket(104);
    writer.writeBoolean(authenticated);
    writer.endPacket(104);
    return authenticated;
  }
  
  /**
   * Reads a target pid and asks for a connection to it with a 10000 timeout argument. Reply 106
   * holds: success, the pid, whether an adapter exists, the exception, and its message when there
   * is one. On success, bytes are piped both ways between the client and the target.
   */
  private boolean handleDirectProfilingRequest() throws IOException {
    int pid = reader.readInt32();
    reader.finishPacket();
    boolean success = false;
    SocketAdapter adapter = null;
    IOException exc = null;    
    try {
      adapter = InspectorInfo.getConnectionForPid(pid, 10000);
      success = true;
    } catch (IOException e) {
      exc = e;
    }    
    writer.startPacket(106);
    writer.writeBoolean(success);
    writer.writeInt32(pid);
    writer.writeBoolean(adapter != null);
    writer.writeException(exc);
    if (exc != null) {
      writer.writeString(exc.getMessage());
    }    
    writer.endPacket(106);
    if (success) {
      // Detaching first keeps the packet reader and writer off the streams that connect now pipes.
      reader.detach();
      writer.detach();
      JvmmondUtils.connect(adapter.getInputStream(), adapter.getOutputStream(), socket.getInputStream(), socket.getOutputStream());
    }
    return success;
  }
  
  /**
   * If a board exists for the pid and does not claim support for legacy monitoring operations, it
   * tries Cluster.getVm(pid) by reflection, together with the process's VmInternals. Any
   * reflection failure is printed and ignored. Reply 113 holds only success and the pid.
   */
  private boolean handleDirectMonitoringRequest() throws IOException {
    int pid = reader.readInt32();
    reader.finishPacket();
    MonitoredVm vm;
    // The temporary controller is closed right after the lookup.
    try (MonitoringController tmpCtrl = MonitoringController.getForLocal()) {
      vm = tmpCtrl.getVmForPid(pid, true);
    }
    Vm legacyVm = null;
    VmInternals vmInternals = null;
    SocketAdapter adapter = null;
    boolean success = false;
    if (vm != null && !vm.getBoard().getBoolean("PROFILING_SERVER_SUPPORTS_LEGACY_MONITORING_OPERATIONS", false)) {
      if (DEBUG) {
        System.err.println("Trying to get the legacy VM object for pid "+pid);
      }
      try {
        Class<?> vmFactorClass = Class.forName("com.sap.jvm.monitor.cluster.Cluster");
        legacyVm = (Vm)vmFactorClass.getMethod("getVm", int.class).invoke(null, pid);
        success = legacyVm != null;
        vmInternals = InternalsProviderFactory.getInternalsProvider().getVmInternalsByProcessId(pid);
        if (DEBUG) {
          System.err.println("Got the legacy VM object for pid "+pid);
        }
      } catch (ClassNotFoundException e) {
        // not available, ignore
        e.printStackTrace();
      } catch (IllegalArgumentException e) {
        // not available, ignore
        e.printStackTrace();
      } catch (SecurityException e) {
        // not available, ignore
        e.printStackTrace();
      } catch (IllegalAccessException e) {
        // not available, ignore
        e.printStackTrace();
      } catch (InvocationTargetException e) {
        // not available, ignore
        e.printStackTrace();
      } catch (NoSuchMethodException e) {
        e.printStackTrace();
      }
    }
    // Also reached when no board was found for the pid, or when the legacy lookup failed.
    if (legacyVm == null) {
      if (DEBUG) {
        System.err.println("Trying to get the file socket for a monitoring connection for pid "+pid);
      }
      try {
        adapter = InspectorInfo.getConnectionForPid(pid, 10000);
        success = true;
      } catch (IOException e) {
        e.printStackTrace();
      }
    }
    
    writer.startPacket(113);
    writer.writeBoolean(success);
    writer.writeInt32(pid);
    writer.endPacket(113);
    
    // The legacy path wins, and this handler then serves the monitoring protocol itself over the
    // raw socket.
    if (legacyVm != null) {
      reader.detach();
      writer.detach();
      SocketAdapter serverSocket = new SocketAdapterForSocket(socket);
      ControllerFallbacks.simulateProfilingServerForMonitoring(serverSocket, legacyVm, vmInternals);
    }else if (adapter != null) {
      reader.detach();
      writer.detach();
      JvmmondUtils.connect(adapter.getInputStream(), adapter.getOutputStream(), socket.getInputStream(), socket.getOutputStream());
    }
    return success;
  } 

  /**
   * Works like the profiling request, but first writes a command that switches the target into
   * debugging with all threads suspended. If that write fails, success is false while the adapter
   * flag is still true.
   */
  private boolean handleDirectDebuggingRequest() throws IOException {
    int pid = reader.readInt32();
    reader.finishPacket();
    boolean success = false;
    SocketAdapter adapter = null;
    IOException exc = null;    
    try {
      adapter = InspectorInfo.getConnectionForPid(pid, 10000);
      byte[] debuggingCmd = JvmmondUtils.getChangeToDebuggingCommand(SuspendPolicy.SUSPEND_ALL);
      OutputStream outAdapter = adapter.getOutputStream();
      outAdapter.write(debuggingCmd);
      success = true;
    } catch (IOException e) {
      exc = e;
    }    
    writer.startPacket(111);
    writer.writeBoolean(success);
    writer.writeInt32(pid);
    writer.writeBoolean(adapter != null);
    writer.writeException(exc);
    if (exc != null) {
      writer.writeString(exc.getMessage());
    }    
    writer.endPacket(111);
    if (success) {
      reader.detach();
      writer.detach();
      JvmmondUtils.connect(adapter.getInputStream(), adapter.getOutputStream(), socket.getInputStream(), socket.getOutputStream());
    }
    return success;
  }
  
  /**
   * A board entry is a zero byte, the length, then the first len bytes of the board data.
   */
  private void writeBoard(BoardWrapper board) throws IOException {
    byte[] data = board.getBoardData();
    int len = board.getBoardSize();
    writer.writeInt8((byte)0);
    writer.writeInt32(len);
    writer.writeBytes(data, 0, len);
  }
  
  /**
   * Reply 108 holds three counted lists from getChanges: new boards, changed boards each preceded
   * by the old board's pid, and deleted boards.
   */
  private void handleAllBoardsQuery() throws IOException {
    reader.finishPacket();
    MonitoringController.BoardChanges changes = controller.getChanges();
    debug("Handling all boards query");
    writer.startPacket(108);
    writer.writeInt32(changes.newBoards.length);
    for (BoardWrapper board: changes.newBoards) {
      debug("Found new board with pid "+board.getPid());
      writeBoard(board);
    }
    writer.writeInt32(changes.changedBoards.length);
    for (MonitoringController.BoardChange change: changes.changedBoards) {
      int pid = change.oldBoard.getPid();
      debug("Found changed board with pid "+pid);
      writer.writeInt32(pid);
      writeBoard(change.newBoard);
    }
    writer.writeInt32(changes.deletedBoards.length);
    for (BoardWrapper board: changes.deletedBoards) {
      debug("Found deleted board with pid "+board.getPid());
      writeBoard(board);
    }
    writer.endPacket(108);
  }
  
  /**
   * Tag 101 is still answered after login. Unknown tags have their packet finished so the stream
   * stays aligned. The loop exits only through a successful handover, which returns false, or
   * through an IOException.
   */
  private boolean postAuthentificationLoop() throws IOException {
    while (true) {
      int tag = reader.getPacket();
      debug("Handling "+tag);
      switch (tag) {
      case 101 :
        handleAuthenticationInfoRequest();
        break;
      case 105 :
        if (handleDirectProfilingRequest()) {
          return false;
        }
        break;
      case 112 :
        if (handleDirectMonitoringRequest()) {
          return false;
        }
        break;
      case 107 :
        handleAllBoardsQuery();
        break;
      case 110 :
        if (handleDirectDebuggingRequest()) {
          return false;
        }
        break;
      default:
        System.err.println("Unknonw tag "+tag);
        reader.finishPacket();
        break;
      }
    }
  }
  
  private void debug(String msg) {
    if (DEBUG) {
      System.err.println(msg);
    }
  }
  
  private void debug(Throwable e) {
    if (DEBUG) {
      e.printStackTrace();
    }
  }
  
  /**
   * Debug output is on only when the system property com.sap.jvm.jvmmond.new.debug is exactly
   * "true".
   */
  private static final boolean DEBUG = "true".equals(System.getProperty("com.sap.jvm.jvmmond.new.debug"));
  
  private final String password;
  
  /**
   * Set by each 101 request when a password is required, and cleared by the next 103 request.
   */
  private byte[] expectedResponse;

  private boolean authenticated;
  
  private Socket socket;
  
  private SimplePacketReader reader;
  
  private SimplePacketWriter writer;
  
  private final long initialTime;
  
  private final long maxAuthenticationTime;
  
  private byte[] salt;
  
  private final MonitoringController controller;
  
}
