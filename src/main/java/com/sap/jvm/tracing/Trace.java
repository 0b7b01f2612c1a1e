/*
 * Provides static access to named tracers and to process-wide tracing settings, backed by the
 * first TracingServiceInterface implementation that APIServiceLoader finds. Every configuration
 * and lookup method checks the loaded service for null and either forwards to it or falls back to
 * a fixed result. Class initialization runs in textual order: the service field first, then the
 * two tracer fields, then the static block that fills them. When there is no service, one shared
 * no-op tracer stands in for every tracer. The static debug, info, warn and error methods all
 * delegate to genericTracer, which is never null once initialization has finished.
 */
package com.sap.jvm.tracing;

import com.sap.jvm.APIServiceLoader;
import com.sap.jvm.tracing.Tracer.LocationType;
import com.sap.jvm.tracing.Tracer.TraceLevel;

import java.util.function.Supplier;
import java.util.regex.Pattern;

public final class Trace {
  /**
   * Holds the first implementation found, or null when there is none. Because it is declared above
   * the static block, it is already set when that block reads it.
   */
  private static final TracingServiceInterface theTracingService =
    APIServiceLoader.load(TracingServiceInterface.class)
      .findFirst()
      .orElse(null);

  /**
   * Uses the class's binary name, so a nested class is traced under a name like "Outer$Inner", and
   * no context is passed.
   */
  public static Tracer get(Class<?> clazz) {
    return get(clazz.getName(), null);
  }

  public static Tracer get(String name) {
    return get(name, null);
  }

  public static Tracer get(Class<?> clazz, Object context) {
    return get(clazz.getName(), context);
  }

  /**
   * With no service, every name and context yields the same no-op instance and the context is
   * dropped. Otherwise the service decides whether instances are shared.
   */
  public static Tracer get(String name, Object context) {
    return
      (theTracingService == null)
      ?
      nullTracer
      :
      theTracingService.get(name, context);
  }

  /**
   * Applies the level to the service and also directly to genericTracer, which backs the static
   * trace methods below. Without a service, genericTracer is the no-op tracer and both steps do
   * nothing.
   */
  public static void setDefaultTraceLevel(TraceLevel level) {
    if (theTracingService != null) {
      theTracingService.setDefaultTraceLevel(level);
    }
    genericTracer.setTraceLevel(level);
  }

  /**
   * Only forwards to the service and leaves genericTracer untouched, unlike setDefaultTraceLevel.
   * Whether a pattern matches the name "generic" is up to the service.
   */
  public static void setTraceLevel(Pattern pattern, TraceLevel level){
    if (theTracingService != null) {
      theTracingService.setTraceLevel(pattern, level);
    }
  }

  /**
   * Follows the same two steps as setDefaultTraceLevel: it forwards to the service, then sets
   * genericTracer directly.
   */
  public static void setDefaultLocationType(LocationType locationType){
    if (theTracingService != null) {
      theTracingService.setDefaultLocationType(locationType);
    }
    genericTracer.setLocationType(locationType);
  }

  public static void setLocationType(Pattern pattern, LocationType locationType){
    if (theTracingService != null) {
      theTracingService.setLocationType(pattern, locationType);
    }
  }

  public static void enableStdErrOutput(boolean detailed) {
    if (theTracingService != null) {
      theTracingService.enableStdErrOutput(detailed);
    }
  }

  public static void disableStdErrOutput() {
    if (theTracingService != null) {
      theTracingService.disableStdErrOutput();
    }
  }

  /**
   * Returns false when no service is loaded, so false does not tell a missing service apart from a
   * service that refused the file.
   */
  public static boolean enableFileOutput(String filename, boolean detailed) {
    return (theTracingService == null) ? false : theTracingService.enableFileOutput(filename, detailed);
  }

  public static void disableFileOutput() {
    if (theTracingService != null) {
      theTracingService.disableFileOutput();
    }
  }

  public static void addListener(TraceListener listener) {
    if (theTracingService != null) {
      theTracingService.addListener(listener);
    }
  }

  public static boolean removeListener(TraceListener listener) {
    // Also returns false when no service is loaded, whatever listener is given.
    return (theTracingService == null) ? false : theTracingService.removeListener(listener);
  }

  private static Tracer nullTracer = null;
  /**
   * Set by the static block to either the service's tracer named "generic" or the no-op tracer.
   */
  private static Tracer genericTracer = null;
  static {
    // nullTracer is built only when no service exists. With a service it stays null, which is
    // consistent because get returns it only in the null-service branch.
    if (theTracingService != null){
      genericTracer = theTracingService.get("generic", null);
    } else {
      // Reports level NONE, so the inherited on() and every level predicate are false. All
      // location getters and context() return null. Setters and trace calls ignore their
      // arguments, and suppliers are never invoked.
      nullTracer = new Tracer() {

        @Override
        public TraceLevel getTraceLevel() {
          return TraceLevel.NONE;
        }
        @Override
        public void setTraceLevel(TraceLevel level) {
        }

        @Override
        public LocationType getDebugLocationType() {
          return null;
        }
        @Override
        public void setDebugLocationType(LocationType type) {
        }

        @Override
        public LocationType getInfoLocationType() {
          return null;
        }

        @Override
        public void setInfoLocationType(LocationType type) {
        }

        @Override
        public LocationType getWarnLocationType() {
          return null;
        }

        @Override
        public void setWarnLocationType(LocationType type) {
        }


        @Override
        public LocationType getErrorLocationType() {
          return null;
        }

        @Override
        public void setErrorLocationType(LocationType type) {
        }

        @Override
        public void setLocationType(LocationType locationType) {
        }

        @Override
        public Object context() {
          return null;
        }

        @Override
        public void debug(String message) {
        }

        @Override
        public void debug(Supplier<String> supplier) {
        }

        @Override
        public void debug(String format, Object... args) {
        }

        @Override
        public void debug(Throwable throwable) {
        }

        @Override
        public void debug(Throwable throwable, String message) {
        }

        @Override
        public void debug(Throwable throwable, Supplier<String> supplier) {
        }

        @Override
        public void debug(Throwable throwable, String format, Object... args) {
        }

        @Override
        public void info(String message) {
        }

        @Override
        public void info(Supplier<String> supplier) {
        }

        @Override
        public void info(String format, Object... args) {
        }

        @Override
        public void info(Throwable throwable) {
        }

        @Override
        public void info(Throwable throwable, String message) {
        }

        @Override
        public void info(Throwable throwable, Supplier<String> supplier) {
        }

        @Override
        public void info(Throwable throwable, String format, Object... args) {
        }

        @Override
        public void warn(String message) {
        }

        @Override
        public void warn(Supplier<String> supplier) {
        }

        @Override
        public void warn(String format, Object... args) {
        }

        @Override
        public void warn(Throwable throwable) {
        }

        @Override
        public void warn(Throwable throwable, String message) {
        }

        @Override
        public void warn(Throwable throwable, Supplier<String> supplier) {
        }

        @Override
        public void warn(Throwable throwable, String format, Object... args) {
        }

        @Override
        public void error(String message) {
        }

        @Override
        public void error(Supplier<String> supplier) {
        }


        @Override
        public void error(String format, Object... args) {
        }

        @Override
        public void error(Throwable throwable) {
        }

        @Override
        public void error(Throwable throwable, String message) {
        }

        @Override
        public void error(Throwable throwable, Supplier<String> supplier) {
        }

        @Override
        public void error(Throwable throwable, String format, Object... args) {
        }
      };
      genericTracer = nullTracer;
    }
  }

  /**
   * Each static trace method forwards to genericTracer with the same level, so a caller that never
   * names a tracer shares one level and location type.
   */
  public static void debug(String message) {
    genericTracer.debug(message);
  }

  public static void debug(Supplier<String> supplier) {
    genericTracer.debug(supplier);
  }

  public static void debug(String format, Object... args) {
    genericTracer.debug(format, args);
  }

  /**
   * Swaps into the tracer's throwable-first order. The call debug("failed", e) picks this overload
   * over the format form because Throwable is more specific than Object varargs, while debug("x
   * %s", e, 1) picks the next one.
   */
  public static void debug(String message, Throwable throwable) {
    genericTracer.debug(throwable, message);
  }

  public static void debug(String format, Throwable throwable, Object... args) {
    genericTracer.debug(throwable, format, args);
  }

  public static void debug(Throwable throwable) {
    genericTracer.debug(throwable);
  }

  public static void debug(Throwable throwable, String message) {
    genericTracer.debug(throwable, message);
  }

  public static void debug(Throwable throwable, Supplier<String> supplier) {
    genericTracer.debug(throwable, supplier);
  }

  public static void debug(Throwable throwable, String format, Object... args) {
    genericTracer.debug(throwable, format, args);
  }

  /**
   * There is no (String, Throwable) form for info, so info("text", e) resolves to the format
   * overload with e passed as a format argument. Passing a cause needs info(e, "text").
   */
  public static void info(String message) {
    genericTracer.info(message);
  }

  public static void info(Supplier<String> supplier) {
    genericTracer.info(supplier);
  }

  public static void info(String format, Object... args) {
    genericTracer.info(format, args);
  }

  public static void info(Throwable throwable) {
    genericTracer.info(throwable);
  }

  public static void info(Throwable throwable, String message) {
    genericTracer.info(throwable, message);
  }

  public static void info(Throwable throwable, Supplier<String> supplier) {
    genericTracer.info(throwable, supplier);
  }

  public static void info(Throwable throwable, String format, Object... args) {
    genericTracer.info(throwable, format, args);
  }

  public static void warn(String message) {
    genericTracer.warn(message);
  }

  public static void warn(Supplier<String> supplier) {
    genericTracer.warn(supplier);
  }

  public static void warn(String format, Object... args) {
    genericTracer.warn(format, args);
  }

  public static void warn(String message, Throwable throwable) {
    genericTracer.warn(throwable, message);
  }

  public static void warn(String format, Throwable throwable, Object... args) {
    genericTracer.warn(throwable, format, args);
  }

  public static void warn(Throwable throwable) {
    genericTracer.warn(throwable);
  }

  public static void warn(Throwable throwable, String message) {
    genericTracer.warn(throwable, message);
  }

  public static void warn(Throwable throwable, Supplier<String> supplier) {
    genericTracer.warn(throwable, supplier);
  }

  public static void warn(Throwable throwable, String format, Object... args) {
    genericTracer.warn(throwable, format, args);
  }

  public static void error(String message) {
    genericTracer.error(message);
  }

  public static void error(Supplier<String> supplier) {
    genericTracer.error(supplier);
  }

  public static void error(String format, Object... args) {
    genericTracer.error(format, args);
  }

  public static void error(String message, Throwable throwable) {
    genericTracer.error(throwable, message);
  }

  public static void error(String format, Throwable throwable, Object... args) {
    genericTracer.error(throwable, format, args);
  }

  public static void error(Throwable throwable) {
    genericTracer.error(throwable);
  }

  public static void error(Throwable throwable, String message) {
    genericTracer.error(throwable, message);
  }

  public static void error(Throwable throwable, Supplier<String> supplier) {
    genericTracer.error(throwable, supplier);
  }

  public static void error(Throwable throwable, String format, Object... args) {
    genericTracer.error(throwable, format, args);
  }
}
