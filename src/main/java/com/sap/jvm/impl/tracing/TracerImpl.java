/*
 * Per-component tracer that filters messages by its own trace level and hands the rest to the
 * static TracingService dispatcher, optionally adding the caller's method and line or the caller's
 * stack. The constructor reads level and location settings from system properties through
 * TracingService, falling back to the service defaults current at that moment. Each public debug,
 * info, warn or error overload tests traceLevel and TracingService.hasListeners before building
 * any text, then calls one of the two traceImpl methods. traceImpl decorates the message according
 * to that level's LocationType and passes it to TracingService.doTrace.
 */
package com.sap.jvm.impl.tracing;

import com.sap.jvm.tracing.Tracer;

import java.util.function.Supplier;

final class TracerImpl implements Tracer {

  private final String component;
  /**
   * Passed through unchanged to every listener and printed by detailed listeners; may be null, and
   * together with component it forms the registry key in TracingService.
   */
  private final Object context;

  private Tracer.TraceLevel traceLevel = TracingService.DEFAULT_TRACE_LEVEL;

  /**
   * One location type per level, so errors can carry a full stack while debug output carries none;
   * the constructor reassigns all four.
   */
  private LocationType debugLocationType = LocationType.NONE;
  private LocationType infoLocationType = LocationType.NONE;
  private LocationType warnLocationType = LocationType.NONE;
  private LocationType errorLocationType = LocationType.NONE;

  public TracerImpl(String component) {
    this(component, null);
  }

  public TracerImpl(String component, Object context) {
    this.component = component;
    this.context = context;

    // Property name is the component plus a suffix: component "net" reads net.TraceLevel, where
    // "warn" in any case gives WARN, and a missing or unknown value keeps the default.
    traceLevel = TracingService.getTraceLevelFromProperty(component + ".TraceLevel", TracingService.DEFAULT_TRACE_LEVEL);

    // Resolved in two steps: component.LocationType sets this tracer's fallback, then each
    // component.LocationType.<level> may override it. For example, net.LocationType=METHOD with
    // net.LocationType.error=STACK gives METHOD for debug, info and warn and STACK for error.
    LocationType defaultLocationType = TracingService.getLocationTypeFromProperty(component + ".LocationType",
        TracingService.DEFAULT_LOCATION_TYPE);
    errorLocationType = TracingService.getLocationTypeFromProperty(component + ".LocationType.error", defaultLocationType);
    warnLocationType = TracingService.getLocationTypeFromProperty(component + ".LocationType.warn", defaultLocationType);
    infoLocationType = TracingService.getLocationTypeFromProperty(component + ".LocationType.info", defaultLocationType);
    debugLocationType = TracingService.getLocationTypeFromProperty(component + ".LocationType.debug", defaultLocationType);
  }

  public TraceLevel getTraceLevel() {
    return traceLevel;
  }

  public void setTraceLevel(TraceLevel value) {
    this.traceLevel = value;
  }

  public LocationType getDebugLocationType() {
    return debugLocationType;
  }

  public void setDebugLocationType(LocationType locationType) {
    debugLocationType = locationType;
  }

  public LocationType getInfoLocationType() {
    return infoLocationType;
  }

  public void setInfoLocationType(LocationType locationType) {
    infoLocationType = locationType;
  }

  public LocationType getWarnLocationType() {
    return warnLocationType;
  }

  public void setWarnLocationType(LocationType locationType) {
    warnLocationType = locationType;
  }

  public LocationType getErrorLocationType() {
    return errorLocationType;
  }

  public void setErrorLocationType(LocationType type) {
    errorLocationType = type;
  }

  /**
   * Overwrites all four per-level location types; TracingService.setLocationType applies
   * pattern-wide changes through this.
   */
  public void setLocationType(LocationType locationType) {
    debugLocationType = locationType;
    infoLocationType = locationType;
    warnLocationType = locationType;
    errorLocationType = locationType;
  }

  @Override
  public Object context() {
    return context;
  }

  /**
   * Both checks run before any message work, so with the level off or no listener registered
   * nothing is formatted and no stack is walked.
   */
  public void debug(String message) {
    if(traceLevel.debug() && TracingService.hasListeners()) {
      traceImpl(Tracer.TraceLevel.DEBUG, debugLocationType, message);
    }
  }

  @Override
  public void debug(Supplier<String> supplier) {
    if(traceLevel.debug() && TracingService.hasListeners()) {
      traceImpl(Tracer.TraceLevel.DEBUG, debugLocationType, supplier.get());
    }
  }

  /**
   * String.format runs only after the checks pass; a format that does not fit the arguments throws
   * IllegalFormatException into the caller.
   */
  public void debug(String message, Object... args) {
    if(traceLevel.debug() && TracingService.hasListeners()) {
      traceImpl(Tracer.TraceLevel.DEBUG, debugLocationType, String.format(message, args));
    }
  }

  /**
   * Uses the throwable's own message; if getMessage returns null, concatenation with a METHOD
   * prefix or STACK suffix produces the text "null", and otherwise null itself is passed on.
   */
  public void debug(Throwable throwable) {
    if(traceLevel.debug() && TracingService.hasListeners()) {
      traceImpl(Tracer.TraceLevel.DEBUG, debugLocationType, throwable, throwable.getMessage());
    }
  }

  public void debug(Throwable throwable, String message) {
    if(traceLevel.debug() && TracingService.hasListeners()) {
      traceImpl(Tracer.TraceLevel.DEBUG, debugLocationType, throwable, message);
    }
  }

  @Override
  public void debug(Throwable throwable, Supplier<String> supplier) {
    if(traceLevel.debug() && TracingService.hasListeners()) {
      traceImpl(Tracer.TraceLevel.DEBUG, debugLocationType, throwable, supplier.get());
    }
  }

  public void debug(Throwable throwable, String message, Object... args) {
    if(traceLevel.debug() && TracingService.hasListeners()) {
      traceImpl(Tracer.TraceLevel.DEBUG, debugLocationType, throwable, String.format(message, args));
    }
  }

  /**
   * Same scheme as the debug overloads, gated by traceLevel.info() and using infoLocationType.
   */
  public void info(String message) {
    if(traceLevel.info() && TracingService.hasListeners()) {
      traceImpl(Tracer.TraceLevel.INFO, infoLocationType, message);
    }
  }

  @Override
  public void info(Supplier<String> supplier) {
    if(traceLevel.info() && TracingService.hasListeners()) {
      traceImpl(Tracer.TraceLevel.INFO, infoLocationType, supplier.get());
    }
  }

  public void info(String message, Object... args) {
    if(traceLevel.info() && TracingService.hasListeners()) {
      traceImpl(Tracer.TraceLevel.INFO, infoLocationType, String.format(message, args));
    }
  }

  public void info(Throwable throwable) {
    if(traceLevel.info() && TracingService.hasListeners()) {
      traceImpl(Tracer.TraceLevel.INFO, infoLocationType, throwable, throwable.getMessage());
    }
  }

  public void info(Throwable throwable, String message) {
    if(traceLevel.info() && TracingService.hasListeners()) {
      traceImpl(Tracer.TraceLevel.INFO, infoLocationType, throwable, message);
    }
  }

  @Override
  public void info(Throwable throwable, Supplier<String> supplier) {
    if(traceLevel.info() && TracingService.hasListeners()) {
      traceImpl(Tracer.TraceLevel.INFO, infoLocationType, throwable, supplier.get());
    }
  }

  public void info(Throwable throwable, String message, Object... args) {
    if(traceLevel.info() && TracingService.hasListeners()) {
      traceImpl(Tracer.TraceLevel.INFO, infoLocationType, throwable, String.format(message, args));
    }
  }

  /**
   * Same scheme, gated by traceLevel.warn() and using warnLocationType.
   */
  public void warn(String message) {
    if(traceLevel.warn() && TracingService.hasListeners()) {
      traceImpl(Tracer.TraceLevel.WARN, warnLocationType, message);
    }
  }

  @Override
  public void warn(Supplier<String> supplier) {
    if(traceLevel.warn() && TracingService.hasListeners()) {
      traceImpl(Tracer.TraceLevel.WARN, warnLocationType, supplier.get());
    }
  }

  public void warn(String message, Object... args) {
    if(traceLevel.warn() && TracingService.hasListeners()) {
      traceImpl(Tracer.TraceLevel.WARN, warnLocationType, String.format(message, args));
    }
  }

  public void warn(Throwable throwable) {
    if(traceLevel.warn() && TracingService.hasListeners()) {
      traceImpl(Tracer.TraceLevel.WARN, warnLocationType, throwable, throwable.getMessage());
    }
  }

  public void warn(Throwable throwable, String message) {
    if(traceLevel.warn() && TracingService.hasListeners()) {
      traceImpl(Tracer.TraceLevel.WARN, warnLocationType, throwable, message);
    }
  }

  @Override
  public void warn(Throwable throwable, Supplier<String> supplier) {
    if(traceLevel.warn() && TracingService.hasListeners()) {
      traceImpl(Tracer.TraceLevel.WARN, warnLocationType, throwable, supplier.get());
    }
  }

  public void warn(Throwable throwable, String message, Object... args) {
    if(traceLevel.warn() && TracingService.hasListeners()) {
      traceImpl(Tracer.TraceLevel.WARN, warnLocationType, throwable, String.format(message, args));
    }
  }

  /**
   * Same scheme, gated by traceLevel.error() and using errorLocationType.
   */
  public void error(String message) {
    if(traceLevel.error() && TracingService.hasListeners()) {
      traceImpl(Tracer.TraceLevel.ERROR, errorLocationType, message);
    }
  }

  @Override
  public void error(Supplier<String> supplier) {
    if(traceLevel.error() && TracingService.hasListeners()) {
      traceImpl(Tracer.TraceLevel.ERROR, errorLocationType, supplier.get());
    }
  }

  public void error(String message, Object... args) {
    if(traceLevel.error() && TracingService.hasListeners()) {
      traceImpl(Tracer.TraceLevel.ERROR, errorLocationType, String.format(message, args));
    }
  }

  public void error(Throwable throwable) {
    if(traceLevel.error() && TracingService.hasListeners()) {
      traceImpl(Tracer.TraceLevel.ERROR, errorLocationType, throwable, throwable.getMessage());
    }
  }

  public void error(Throwable throwable, String message) {
    if(traceLevel.error() && TracingService.hasListeners()) {
      traceImpl(Tracer.TraceLevel.ERROR, errorLocationType, throwable, message);
    }
  }

  @Override
  public void error(Throwable throwable, Supplier<String> supplier) {
    if(traceLevel.error() && TracingService.hasListeners()) {
      traceImpl(Tracer.TraceLevel.ERROR, errorLocationType, throwable, supplier.get());
    }
  }

  public void error(Throwable throwable, String message, Object... args) {
    if(traceLevel.error() && TracingService.hasListeners()) {
      traceImpl(Tracer.TraceLevel.ERROR, errorLocationType, throwable, String.format(message, args));
    }
  }

  /**
   * Index 3 skips this method (0), traceImpl (1) and the public overload (2), so it names the
   * caller only when reached along exactly that path. An extra wrapper would shift it. The result
   * looks like "pkg.Foo.run(Foo.java:42): ".
   */
  private String getMethodAndLineString() {
    // using level 3 of the call stack
    final StackTraceElement el = new Exception().getStackTrace()[3];

    return el.getClassName() + "." + el.getMethodName() + "(" + el.getFileName() + ":" + el.getLineNumber() + "): ";
  }

  /**
   * Walks from the caller's frame (index 3, as above) to the bottom of the stack. Each frame goes
   * on its own line as a newline, eight spaces and "at ...", so the text can follow the message
   * like a printed exception trace.
   */
  private String getStackTraceString() {
    final StringBuilder stackTraceBuilder = new StringBuilder();
    // using level 3 of the call stack
    final StackTraceElement[] stackTrace = new Exception().getStackTrace();
    for(int i = 3; i < stackTrace.length; i++) {
      final StackTraceElement el = stackTrace[i];
      stackTraceBuilder.append("\n        at " + el.getClassName() + "." + el.getMethodName() + "(" + el.getFileName() + ":"
          + el.getLineNumber() + ")");
    }

    return stackTraceBuilder.toString();
  }

  /**
   * STACK appends the stack after the message, METHOD puts the caller location before it, and any
   * other value, NONE included, passes the message unchanged.
   */
  private void traceImpl(TraceLevel level, LocationType type, Throwable throwable, String message) {
    if(type == LocationType.STACK) {
      TracingService.doTrace(level, component, context, throwable, message + getStackTraceString());
    } else if(type == LocationType.METHOD) {
      TracingService.doTrace(level, component, context, throwable, getMethodAndLineString() + message);
    } else {
      TracingService.doTrace(level, component, context, throwable, message);
    }
  }

  /**
   * A null throwable makes doTrace call each listener's four-argument toTrace.
   */
  private void traceImpl(TraceLevel level, LocationType type, String message) {
    if(type == LocationType.STACK) {
      TracingService.doTrace(level, component, context, null, message + getStackTraceString());
    } else if(type == LocationType.METHOD) {
      TracingService.doTrace(level, component, context, null, getMethodAndLineString() + message);
    } else {
      TracingService.doTrace(level, component, context, null, message);
    }
  }
}
