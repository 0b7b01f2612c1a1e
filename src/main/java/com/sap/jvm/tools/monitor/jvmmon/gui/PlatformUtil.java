/*
 * Static setup hooks for an application name and a JFrame; neither method does anything with its
 * argument.
 */
package com.sap.jvm.tools.monitor.jvmmon.gui;

import javax.swing.JFrame;

public class PlatformUtil {

  public static void initializeApp(String applicationName) {
    // NO-OP
  }

  public static void initializeFrame(JFrame frame) {
    // NO-OP
  }

}
