/*
 * Defines a named tracer: its level and per-level location types, and the trace calls at four
 * levels with plain, lazily supplied, formatted and throwable-carrying variants. Trace hands these
 * out through TracingServiceInterface or its own no-op instance. The default methods add older
 * call forms by forwarding to the abstract ones.
 */
package com.sap.jvm.tracing;

import java.util.function.Supplier;

public interface Tracer {
  /**
   * Constants run from least to most verbose, and each predicate compares ordinals, so reordering
   * the constants changes every check. For WARN, error() and warn() are true (ordinal 2 is at
   * least 1 and at least 2) but info() is false (2 is less than 3). NONE makes all four predicates
   * false and DEBUG makes all four true.
   */
  public static enum TraceLevel {
      NONE,
      ERROR,
      WARN,
      INFO,
      DEBUG
      ;
    public boolean error(){ return ordinal() >= ERROR.ordinal() ; }
    public boolean warn(){ return ordinal() >= WARN.ordinal(); }
    public boolean info() { return ordinal() >= INFO.ordinal(); }
    public boolean debug() { return ordinal() >= DEBUG.ordinal(); }
  }

  public static enum LocationType {
    NONE,
    METHOD,
    STACK
  }

  Object context();

  TraceLevel getTraceLevel();
  void setTraceLevel(TraceLevel level);
  /**
   * Callers cannot rely on a non-null result, because the no-op tracer in Trace returns null from
   * all four location getters.
   */
  LocationType getDebugLocationType();
  void setDebugLocationType(LocationType type);
  LocationType getInfoLocationType();
  void setInfoLocationType(LocationType type);
  LocationType getWarnLocationType();
  void setWarnLocationType(LocationType type);
  LocationType getErrorLocationType();
  void setErrorLocationType(LocationType type);
  void setLocationType(LocationType locationType);

  void debug(String message);
  void debug(Supplier<String> supplier);
  void debug(String format, Object...args);
  void debug(Throwable throwable);
  void debug(Throwable throwable, String message);
  void debug(Throwable throwable, Supplier<String> supplier);
  void debug(Throwable throwable, String format, Object...args);

  void info(String message);
  void info(Supplier<String> supplier);
  void info(String format, Object...args);
  void info(Throwable throwable);
  void info(Throwable throwable, String message);
  void info(Throwable throwable, Supplier<String> supplier);
  void info(Throwable throwable, String format, Object...args);

  void warn(String message);
  void warn(Supplier<String> supplier);
  void warn(String format, Object...args);
  void warn(Throwable throwable);
  void warn(Throwable throwable, String message);
  void warn(Throwable throwable, Supplier<String> supplier);
  void warn(Throwable throwable, String format, Object...args);

  void error(String message);
  void error(Supplier<String> supplier);
  void error(String format, Object...args);
  void error(Throwable throwable);
  void error(Throwable throwable, String message);
  void error(Throwable throwable, Supplier<String> supplier);
  void error(Throwable throwable, String format, Object...args);

  // The older call forms of this interface (tracers from TracerFactory implement them directly):
  // tr traces at INFO and on() tells whether it passes; the cause follows the message.
  default boolean on() { return getTraceLevel().info(); }
  default void tr(String message) { info(message); }
  default void tr(String message, Throwable cause) { info(cause, message); }
  default void tr(String messageFormat, Object... args) { info(messageFormat, args); }
  default void tr(String messageFormat, Throwable cause, Object... args) { info(cause, messageFormat, args); }
  /**
   * These forward String-first calls to the throwable-first abstract methods. Because Throwable is
   * more specific than Object varargs, warn("x", e) selects these instead of the format form.
   */
  default void debug(String message, Throwable cause) { debug(cause, message); }
  default void debug(String messageFormat, Throwable cause, Object... args) { debug(cause, messageFormat, args); }
  default void warn(String message, Throwable cause) { warn(cause, message); }
  default void warn(String messageFormat, Throwable cause, Object... args) { warn(cause, messageFormat, args); }
  default void error(String message, Throwable cause) { error(cause, message); }
  default void error(String messageFormat, Throwable cause, Object... args) { error(cause, messageFormat, args); }
}
