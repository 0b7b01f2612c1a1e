/*
 * Debug target for a cloud debugging session: its connection controller exchanges packets through
 * a poller bound to the given cloud service. The disconnect and terminate overrides run
 * caller-supplied callbacks after the base-class handling.
 */
package com.sap.jvm.debugging.ui.launching;

import com.sap.jvm.debugging.controller.io.CloudDebuggingPoller;
import com.sap.jvm.debugging.controller.packets.PacketHandler;
import com.sap.jvm.debugging.ui.connection.ConnectionController;
import com.sap.jvm.util.cloud.CloudService;

import java.io.File;
import java.io.IOException;

import org.eclipse.debug.core.DebugException;
import org.eclipse.debug.core.ILaunch;

/**
 * Debug target that talks to the cloud debugging service through a poller and runs explicit callbacks
 * whenever it disconnects or terminates.
 */
public class CloudDebuggingTarget extends AbstractSapJvmDebugTarget {

  /**
   * Each callback runs after its base method finishes; if that method throws DebugException, the
   * callback is skipped.
   */
  private final Runnable disconnecter, terminator;

  /**
   * Server protocol version handed to each ConnectionController that getController creates.
   */
  private final int majorServerVersion, minorServerVersion;
  private final CloudService cloudService;

  public CloudDebuggingTarget(final ILaunch launch, final CloudService cloudService, final Runnable disconnector, final Runnable terminator,
      final int major, final int minor, final File workspace) throws IOException {
    super(launch, true, false, workspace);
    this.cloudService = cloudService;
    this.disconnecter = disconnector;
    this.terminator = terminator;
    this.majorServerVersion = major;
    this.minorServerVersion = minor;
  }

  @Override
  protected ConnectionController getController(final PacketHandler callback) {
    // A fresh poller is built on each call; its input and output streams carry the packets, with
    // packet filtering turned on.
    CloudDebuggingPoller poller = new CloudDebuggingPoller(this.cloudService, getTraceContext());
    return new ConnectionController(poller.getInputStream(), poller.getOutputStream(), callback,
        this.majorServerVersion, this.minorServerVersion, getWorkspace(), AbstractSapJvmDebugTarget.FILTER_PACKETS);
  }

  @Override
  public void disconnect() throws DebugException {
    super.disconnect();
    this.disconnecter.run();
  }

  @Override
  public void terminate() throws DebugException {
    super.terminate();
    this.terminator.run();
  }
}
