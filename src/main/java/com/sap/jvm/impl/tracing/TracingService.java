/*
 * Keeps a static registry that gives out one TracerImpl per component and context pair, held only
 * weakly, and sends each accepted trace call to every registered TraceListener. After class
 * initialization, the tracer map and listener list are replaced by fresh copies under a lock
 * instead of being changed in place. The unlocked readers (get's fast path, doTrace and the
 * pattern setters) therefore iterate a snapshot. System properties read at class initialization
 * set the default level and location type and may register a stderr and a file listener. The
 * instance methods adjust levels, location types and outputs at runtime.
 */
package com.sap.jvm.impl.tracing;

import com.sap.jvm.tracing.TraceListener;
import com.sap.jvm.tracing.Tracer;
import com.sap.jvm.tracing.TracingServiceInterface;

import java.io.Closeable;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.PrintStream;
import java.lang.ref.WeakReference;
import java.security.AccessController;
import java.security.PrivilegedAction;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Pattern;

public final class TracingService implements TracingServiceInterface {

  /**
   * Values are weak, so a tracer no caller references can be collected; its entry is pruned the
   * next time get rebuilds the map.
   */
  private static Map<ComponentWithContext, WeakReference<TracerImpl>> tracers = new HashMap<>();
  private static final Object tracersLock = new Object();
  private static List<TraceListener> listeners = new ArrayList<>();
  private static final Object listenersLock = new Object();

  /**
   * Read only when a TracerImpl is constructed, so changing it affects tracers created later, not
   * existing ones.
   */
  static Tracer.TraceLevel DEFAULT_TRACE_LEVEL = getTraceLevelFromProperty("com.sap.jvm.tracing.DefaultTraceLevel",
      Tracer.TraceLevel.NONE);
  static Tracer.LocationType DEFAULT_LOCATION_TYPE = getLocationTypeFromProperty("com.sap.jvm.tracing.DefaultLocationType",
      Tracer.LocationType.NONE);

  static StderrTraceListener stderrTraceListener;
  static FileTraceListener fileTraceListener;

  static {
    // TraceToStdErr and TraceToFile each accept TRUE for message-only output or DETAILED for
    // timestamped lines with level, component and context, in any case. Any other value, or none,
    // registers nothing. The file name defaults to sapjvmtrc.txt.
    final String stderrlevel = AccessController
        .doPrivileged((PrivilegedAction<String>) () -> System.getProperty("com.sap.jvm.tracing.TraceToStdErr"));
    final String fileLevel = AccessController
        .doPrivileged((PrivilegedAction<String>) () -> System.getProperty("com.sap.jvm.tracing.TraceToFile"));
    final String fileName = AccessController
        .doPrivileged((PrivilegedAction<String>) () -> System.getProperty("com.sap.jvm.tracing.FileName", "sapjvmtrc.txt"));

    if("TRUE".equalsIgnoreCase(stderrlevel)) {
      stderrTraceListener = new StderrTraceListener(false);
      listeners.add(stderrTraceListener);
    } else if("DETAILED".equalsIgnoreCase(stderrlevel)) {
      stderrTraceListener = new StderrTraceListener(true);
      listeners.add(stderrTraceListener);
    }

    if("TRUE".equalsIgnoreCase(fileLevel)) {
      fileTraceListener = new FileTraceListener(fileName, false);
      listeners.add(fileTraceListener);
    } else if("DETAILED".equalsIgnoreCase(fileLevel)) {
      fileTraceListener = new FileTraceListener(fileName, true);
      listeners.add(fileTraceListener);
    }
  }

  /**
   * Case-insensitive match against the five level names; a missing property or other text such as
   * "verbose" returns defaultLevel.
   */
  static Tracer.TraceLevel getTraceLevelFromProperty(String prop, Tracer.TraceLevel defaultLevel) {
    final String propVal = AccessController.doPrivileged((PrivilegedAction<String>) () -> System.getProperty(prop));

    if("DEBUG".equalsIgnoreCase(propVal))
      return Tracer.TraceLevel.DEBUG;

    if("INFO".equalsIgnoreCase(propVal))
      return Tracer.TraceLevel.INFO;

    if("WARN".equalsIgnoreCase(propVal))
      return Tracer.TraceLevel.WARN;

    if("ERROR".equalsIgnoreCase(propVal))
      return Tracer.TraceLevel.ERROR;

    if("NONE".equalsIgnoreCase(propVal))
      return Tracer.TraceLevel.NONE;

    return defaultLevel;
  }

  static Tracer.LocationType getLocationTypeFromProperty(String prop, Tracer.LocationType defaultType) {
    final String propVal = AccessController.doPrivileged((PrivilegedAction<String>) () -> System.getProperty(prop));

    if("STACK".equalsIgnoreCase(propVal))
      return Tracer.LocationType.STACK;

    if("METHOD".equalsIgnoreCase(propVal))
      return Tracer.LocationType.METHOD;

    if("NONE".equalsIgnoreCase(propVal))
      return Tracer.LocationType.NONE;

    return defaultType;
  }

  static boolean hasListeners() {
    return !listeners.isEmpty();
  }

  /**
   * The for-each reads one snapshot of the list, so a listener added or removed meanwhile takes
   * effect on the next call.
   */
  static void doTrace(Tracer.TraceLevel level, String component, Object context, Throwable throwable, String message) {
    for(TraceListener listener : listeners) {
      if(throwable == null) {
        listener.toTrace(level, component, context, message);
      } else {
        listener.toTrace(level, component, context, throwable, message);
      }
    }
  }

  /**
   * The locked re-check keeps two threads from creating separate tracers for one key. A tracer
   * whose strong references were all dropped counts as absent, so callers must hold the result: a
   * fresh tracer rereads the properties and loses runtime level changes. A null name throws
   * NullPointerException from the key constructor.
   */
  public Tracer get(String name, Object context) {
    ComponentWithContext key = new ComponentWithContext(name, context);

    // 1. optimized - check without locking
    WeakReference<TracerImpl> reference = tracers.get(key);
    TracerImpl result = (reference != null) ? reference.get() : null;
    if(result != null)
      return result;

    // 2. lock & optimized
    synchronized(tracersLock) {
      reference = tracers.get(key);
      result = (reference != null) ? reference.get() : null;

      if(result == null) {
        // 2.1 create a copy with only the still referenced tracers
        Map<ComponentWithContext, WeakReference<TracerImpl>> newTracers = new HashMap<>(tracers.size() + 1);
        for(ComponentWithContext currKey : tracers.keySet()) {
          reference = tracers.get(currKey);
          if(reference.get() != null)
            newTracers.put(currKey, reference);
        }

        // 2.2 create new tracer
        result = new TracerImpl(name, context);
        newTracers.put(key, new WeakReference<>(result));

        // 2.3 publish new map
        tracers = newTracers;
      }
    }

    return result;
  }

  public void setDefaultTraceLevel(Tracer.TraceLevel level) {
    DEFAULT_TRACE_LEVEL = level;
  }

  /**
   * matches() must cover the whole component name, so "net" matches net but not net.http, while
   * "net.*" matches both. Only tracers alive now change.
   */
  public void setTraceLevel(Pattern pattern, Tracer.TraceLevel level) {
    for(Map.Entry<ComponentWithContext, WeakReference<TracerImpl>> entry : tracers.entrySet()) {
      ComponentWithContext key = entry.getKey();
      Tracer t = entry.getValue().get();
      if(t != null && pattern.matcher(key.component).matches()) {
        t.setTraceLevel(level);
      }
    }
  }

  public void setDefaultLocationType(Tracer.LocationType locationType) {
    DEFAULT_LOCATION_TYPE = locationType;
  }

  /**
   * Applies one location type to all four levels of each matching live tracer, with the same
   * whole-name matching as setTraceLevel.
   */
  public void setLocationType(Pattern pattern, Tracer.LocationType locationType) {
    for(Map.Entry<ComponentWithContext, WeakReference<TracerImpl>> entry : tracers.entrySet()) {
      ComponentWithContext key = entry.getKey();
      Tracer t = entry.getValue().get();
      if(t != null && pattern.matcher(key.component).matches()) {
        t.setLocationType(locationType);
      }
    }
  }

  public void enableStdErrOutput(boolean detailed) {
    StderrTraceListener.enable(detailed);
  }

  public void disableStdErrOutput() {
    StderrTraceListener.disable();
  }

  /**
   * Returns false when the name is null or the file cannot be opened.
   */
  public boolean enableFileOutput(String fileName, boolean detailed) {
    return FileTraceListener.enable(fileName, detailed);
  }

  public void disableFileOutput() {
    FileTraceListener.disable();
  }

  /**
   * Duplicates are found with contains, which relies on the listener's equals. The copied and
   * extended list is then published, so dispatching threads keep their old snapshot.
   */
  public synchronized void addListener(TraceListener listener) {
    if(listeners.contains(listener))
      return;

    synchronized(listenersLock) {
      List<TraceListener> newListeners = new ArrayList<>(listeners);
      newListeners.add(listener);
      listeners = newListeners;
    }
  }

  /**
   * Returns false without copying when the listener is absent; otherwise republishes a copy
   * without it.
   */
  public synchronized boolean removeListener(TraceListener listener) {
    if(!listeners.contains(listener))
      return false;

    boolean rc;

    synchronized(listenersLock) {
      List<TraceListener> newListeners = new ArrayList<>(listeners);
      rc = newListeners.remove(listener);
      listeners = newListeners;
    }

    return rc;
  }

  /**
   * Formats for the stderr and file outputs; a null stream makes every call write nothing.
   */
  private static abstract class DefaultTraceListener implements TraceListener {

    protected PrintStream stream = null;
    private boolean detailed;

    private DefaultTraceListener(boolean detailed) {
      this.detailed = detailed;
    }

    public void setDetailed(boolean detailed) {
      this.detailed = detailed;
    }

    public void toTrace(Tracer.TraceLevel level, String component, Object context, String message) {
      toTrace(level, component, context, null, message);
    }

    /**
     * Synchronized per listener, so concurrent traces do not interleave a line with its stack
     * trace and close cannot shut the stream mid-write. A detailed line reads "<date> - WARNING -
     * net - ctx: message". It omits the context part when null and prints UNKNOWN for levels other
     * than the four named.
     */
    public synchronized void toTrace(Tracer.TraceLevel level, String component, Object context, Throwable throwable,
        String message) {
      if(detailed) {
        StringBuilder sb = new StringBuilder();
        sb.append(new java.util.Date()).append(" - ");
        switch(level) {
        case DEBUG:
          sb.append("DEBUG");
          break;
        case INFO:
          sb.append("INFO");
          break;
        case WARN:
          sb.append("WARNING");
          break;
        case ERROR:
          sb.append("ERROR");
          break;
        default:
          sb.append("UNKNOWN");
          break;
        }

        sb.append(" - ").append(component);
        if(context != null)
          sb.append(" - ").append(context);

        sb.append(": ").append(message);

        if(stream != null) {
          stream.println(sb.toString());
          if(throwable != null)
            throwable.printStackTrace(stream);
        }
      } else {
        // Plain mode prints only the message, then the throwable's stack trace if given.
        if(stream != null) {
          stream.println(message);
          if(throwable != null)
            throwable.printStackTrace(stream);
        }
      }
    }
  }

  private static class StderrTraceListener extends DefaultTraceListener {

    static void enable(boolean detailed) {
      synchronized(listenersLock) {
        if(stderrTraceListener != null) {
          stderrTraceListener.setDetailed(detailed);
        } else {
          stderrTraceListener = new StderrTraceListener(detailed);

          List<TraceListener> newListeners = new ArrayList<>(listeners);
          newListeners.add(stderrTraceListener);
          listeners = newListeners;
        }
      }
    }

    static void disable() {
      synchronized(listenersLock) {
        if(stderrTraceListener != null) {
          List<TraceListener> newListeners = new ArrayList<>(listeners);
          newListeners.remove(stderrTraceListener);
          listeners = newListeners;

          // Cleared so a later enable creates and registers a new listener instead of toggling one
          // no longer in the list.
          stderrTraceListener = null;
        }
      }
    }

    private StderrTraceListener(boolean detailed) {
      super(detailed);
      stream = System.err;
    }
  }

  private static class FileTraceListener extends DefaultTraceListener implements Closeable {

    /**
     * Reuses an existing listener: a different name closes the old file and opens the new one,
     * returning false with the old file already closed if that fails. The same name only changes
     * detailed mode. A new listener whose file failed to open is dropped unregistered.
     */
    static boolean enable(String fileName, boolean detailed) {
      if(fileName == null)
        return false;

      synchronized(listenersLock) {
        if(fileTraceListener != null) {
          if(!fileName.equals(fileTraceListener.fileName)) {
            if(!fileTraceListener.startTracing(fileName))
              return false;
          }

          fileTraceListener.setDetailed(detailed);
        } else {
          fileTraceListener = new FileTraceListener(fileName, detailed);
          if(fileTraceListener.stream == null) {
            fileTraceListener = null;
            return false;
          }

          List<TraceListener> newListeners = new ArrayList<>(listeners);
          newListeners.add(fileTraceListener);
          listeners = newListeners;
        }

        return true;
      }
    }

    static void disable() {
      synchronized(listenersLock) {
        if(fileTraceListener != null) {
          List<TraceListener> newListeners = new ArrayList<>(listeners);
          newListeners.remove(fileTraceListener);
          listeners = newListeners;

          // Removed from the list first, so dispatch moves to a list without it before the stream
          // is closed.
          fileTraceListener.close();
          fileTraceListener = null;
        }
      }
    }

    private String fileName = null;

    /**
     * close runs first and writes a stop marker to any current file. PrintStream then creates the
     * file or truncates an existing one. If opening fails, fileName and stream both stay null and
     * false is returned.
     */
    private boolean startTracing(String fileName) {
      close();

      try {
        this.fileName = fileName;
        stream = new PrintStream(new File(fileName));
      } catch(FileNotFoundException e) {
        this.fileName = null;
        return false;
      }

      stream.println("Started logging (" + new java.util.Date() + ")...");
      return true;
    }

    public FileTraceListener(String fileName, boolean detailed) {
      super(detailed);

      startTracing(fileName);
    }

    /**
     * With no open stream, only the fields are cleared, so a second call writes nothing.
     */
    @Override
    public synchronized void close() {
      if(stream != null) {
        stream.println("Stopped logging (" + new java.util.Date() + ")...");
        stream.close();
      }

      stream = null;
      fileName = null;
    }
  }

  /**
   * component must be non-null; context may be null and is compared with equals, so distinct but
   * equal context objects share one tracer.
   */
  private static class ComponentWithContext {
    private final String component;
    private final Object context;

    private ComponentWithContext(String component, Object context) {
      if(component == null) {
        throw new NullPointerException("Parameter name must not be null.");
      }

      this.component = component;
      this.context = context;
    }

    public int hashCode() {
      // A null context contributes 0 to the XOR, matching equals, which treats two null contexts
      // as equal.
      return this.component.hashCode() ^ (this.context == null ? 0 : this.context.hashCode());
    }

    public boolean equals(Object obj) {
      if(obj == null || getClass() != obj.getClass())
        return false;

      ComponentWithContext other = (ComponentWithContext) obj;
      if(this.context == null) {
        if(other.context != null)
          return false;
      } else if(!this.context.equals(other.context))
        return false;

      return this.component.equals(other.component);
    }
  }
}
