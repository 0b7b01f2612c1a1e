package com.sap.jvm.inspector.impl.board;

import com.sap.jvm.tracing.Tracer;
import com.sap.jvm.tracing.TracerFactory;

import java.util.regex.Pattern;

/**
 * Class Tracing for Board implementation.
 */
public class BoardTracing {
  /** Trace instance. */
  public static final Tracer trace = TracerFactory.get(BoardTracing.class);
  /** Tracing pattern for this plugin. */
  private static final Pattern pattern = Pattern.compile(BoardTracing.class.getName().replace('.', '/'));
  
  /**
   * Only turn on tracing during Class loading, when
   * Board System property is given.
   */
  static {
    // Runs once at class load. Any value of the property, even an empty one, turns tracing on.
    // Static fields initialise in textual order, so pattern is already set here.
    if (System.getProperty("com.sap.jvm.inspector.impl.board.trace") != null) {
      BoardTracing.turnTracingOn();
    } else { 
      BoardTracing.turnTracingOff();
    }
  }
  
  /**
   * Turn tracing on. After this call, all <code>Tracer</code> instances
   * created with a class name that matches this plugins tracing pattern 
   * will trace.
   */
  public static void turnTracingOn() {
    // Switches tracing for every Tracer whose class name matches the pattern.
    TracerFactory.turnOn(pattern);
  }

  /**
   * Turn tracing off again.
   */
  public static void turnTracingOff() {
    TracerFactory.turnOff(pattern);
  }
}
