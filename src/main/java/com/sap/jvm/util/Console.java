package com.sap.jvm.util;

import com.sap.jvm.APIFactory;

/**
 * Provide some useful console stuff.
 */
public final class Console {
  private Console() {
    // Make default constructor private for utility class
  }
  
  /**
   * @return the number of characters the current console is wide
   */
  public static int getConsoleWidth() {
    // Only forwards. The width is determined entirely by APIFactory.
    return APIFactory.getConsoleWidth();
  }
}
