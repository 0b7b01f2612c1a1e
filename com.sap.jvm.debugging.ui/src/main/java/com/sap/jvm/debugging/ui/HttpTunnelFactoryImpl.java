package com.sap.jvm.debugging.ui;

import com.sap.jvm.debugging.controller.io.CloudDebuggingPoller;
import com.sap.jvm.util.cloud.CloudService;
import com.sap.jvm.util.http.HttpPoller;
import com.sap.jvm.util.http.HttpPollerFactory;

/**
 * Provides access to the real Http Tunnel implementation.
 */
public final class HttpTunnelFactoryImpl implements HttpPollerFactory {

  /**
   * Creates a http tunnel that connects to the SAP Cloud Debugging
   * on the SAP Cloud Platform.
   */
  public HttpPoller create(final CloudService cloudService) {
    // Each call returns a new poller for the given service. The second constructor argument is
    // passed as null.
    return new CloudDebuggingPoller(cloudService, null);
  }

}
