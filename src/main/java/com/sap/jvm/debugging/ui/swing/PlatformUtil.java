/*
 * Static setup hooks for an app name and a frame; both bodies are empty.
 */
package com.sap.jvm.debugging.ui.swing;

import javax.swing.JFrame;

public class PlatformUtil {

  public static void initializeApp(String name) {

  }

  public static void initializeFrame(JFrame frame) {

  }

}
