package com.sap.vmc.core.monitor.stacktrace;

import com.sap.vmc.core.Tracer;
import com.sap.vmc.core.TracerFactory;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Class managing the configurations and invocations of class
 * <code>ExtendedThrowableHandler</code>.
 * <p>
 * If the underlying JVM does not provide the requested functionality then the
 * methods of this class will each throw an <code>IllegalStateException</code>.
 * To determine whether the underlying JVM supports for extended stack traces
 * you can use the class <code>StackTraceFeatureChecker</code>.
 * 
 * @see com.sap.vmc.core.monitor.stacktrace.StackTraceFeatureChecker
 */
@Deprecated
public class ExtendedStackTraceHandler {

  /**
   * Implementation class.
   */
  private static final String IMPLEMENTATION_CLASS =
      "com.sap.vmc.core.impl.sapjvm.monitor.stacktrace.ExtendedStackTraceHandler"
          + "$ExtendedStackTraceHandlerDelegateImpl";

  /**
   * Delegate.
   */
  private static ExtendedStackTraceHandlerDelegate delegate =
      Factory.getInstance();

  /**
   * Adds an extended stack trace configuration.
   * 
   * @param config The configuration. Not <code>null</code>.
   * 
   * @return <code>True</code> if the configuration has been added,
   *         <code>false</code> otherwise.
   * 
   * @throws IllegalArgumentException The parameter <code>config</code> is
   *         <code>null</code>.
   * @throws IllegalStateException The underlying JVM does not provide this
   *         method.
   * 
   * @see ExtendedStackTraceConfig
   */
  public static boolean addExtendedStackTraceConfig(
      final ExtendedStackTraceConfig config) {
    // No argument check is made here. The documented IllegalArgumentException for a null config
    // and the IllegalStateException for an unsupported JVM can only come from the delegate. If
    // Factory failed, delegate is null and the call throws NullPointerException instead.
    return delegate.addExtendedStackTraceConfig(config);
  }

  /**
   * Removes an extended stack trace configuration.
   * 
   * @param name The class name. Not <code>null</code>.
   * 
   * @return <code>True</code> if the configuration has been removed,
   *         <code>false</code> otherwise.
   * 
   * @throws IllegalArgumentException The parameter <code>name</code> is
   *         <code>null</code>.
   * @throws IllegalStateException The underlying JVM does not provide this
   *         method.
   */
  public static boolean removeExtendedStackTraceConfig(final String name) {
    // A null name is passed straight through; rejecting it is left to the delegate.
    return delegate.removeExtendedStackTraceConfig(name);
  }

  /**
   * Clears all existing extended stack trace configurations.
   * 
   * @throws IllegalStateException The underlying JVM does not provide this
   *         method 
   */
  public static void clearExtendedStackTraceConfigs() {
    // Removes every configuration in one call. Nothing is kept here that could restore them.
    delegate.clearExtendedStackTraceConfigs();
  }

  /**
   * Returns all extended stack trace configurations.
   * 
   * @return The configurations, not <code>null</code>.
   * 
   * @throws IllegalStateException The underlying JVM does not provide this
   *         method.
   */
  public static ExtendedStackTraceConfig[] getExtendedStackTraceConfigs() {
    // The array is returned exactly as the delegate produced it, so the non-null guarantee in the
    // contract depends on the delegate.
    return delegate.getExtendedStackTraceConfigs();
  }

  /**
   * Returns an extended stack trace configuration.
   * 
   * @param className The class name, eventually <code>null</code>.
   * 
   * @return The configuration, <code>null</code> if not found.
   * 
   * @throws IllegalStateException The underlying JVM does not provide this
   *         method.
   */
  public static ExtendedStackTraceConfig getExtendedStackTraceConfig(
      final String className) {
    // The contract allows a null class name, and it is forwarded unchanged. A class with no
    // configuration yields null rather than an exception.
    return delegate.getExtendedStackTraceConfig(className);
  }

  /**
   * This method returns an extended stack trace.
   * 
   * @param throwable
   *          The exception source (current thread!). Not allowed to be
   *          <code>null</code>.
   * @param maxDepth
   *          The maximum number of stack trace elements (that will be
   *          considered). To be greater than 0.
   * @param maxStoredComponents
   *          The maximum number of locals and/or arguments (per stack trace
   *          element) that will be stored. To be greater than 0, and to be less
   *          than or equal to the number of (real) stored locals/arguments.
   * @param maxObjects
   *          The maximum number of objects (per stack trace element) that will
   *          be considered. To be greater than 0.
   * 
   * @return Prototype of an extended stack trace.
   * 
   * @throws NullPointerException
   *           The paremeter <code>throwable</code> is <code>null</code>.
   * @throws IllegalArgumentException
   *           The paremeter <code>maxDepth</code> is equal to 0.
   * @throws IllegalArgumentException
   *           The paremeter <code>maxStoredComponents</code> is equal to 0.
   * @throws IllegalArgumentException
   *           The paremeter <code>maxObjects</code> is equal to 0.
   * @throws IllegalStateException The underlying JVM does not provide this
   *         method.
   * @throws ResultTooLargeException
   *           The given values for <code>maxDepth</code>,
   *           <code>maxStoredComponents</code>, or <code>maxObjects</code> are
   *           too large for representing the extended stack trace.
   */
  public static ExtendedStackTrace getExtendedStackTrace(final Throwable throwable, final int maxDepth,
          final int maxStoredComponents, final int maxObjects) {
    // Passes null as classFilter, which the contract defines as no class filtering. All stack
    // trace elements up to maxDepth are then considered.
    return delegate.getExtendedStackTrace(throwable, maxDepth, maxStoredComponents, maxObjects, null);
  }

  /**
   * This method returns an extended stack trace.
   * 
   * @param throwable
   *          The exception source (current thread!). Not allowed to be
   *          <code>null</code>.
   * @param maxDepth
   *          The maximum number of stack trace elements (that will be
   *          considered). To be greater than 0.
   * @param maxStoredComponents
   *          The maximum number of locals and/or arguments (per stack trace
   *          element) that will be stored. To be greater than 0, and to be less
   *          than or equal to the number of (real) stored locals/arguments.
   * @param maxObjects
   *          The maximum number of objects (per stack trace element) that will
   *          be considered. To be greater than 0.
   * @param classFilter
   *          <code>null</code> or empty String, or the name of a class. If it's
   *          null or an empty String no class filtering is performed.
   *          Otherwise, the given name of a class limits the stack trace
   *          elements to be considered. Only stack trace elements for that
   *          class, or its superclasses, are taken into account.
   * 
   * @return The extended stack trace.
   * 
   * @throws NullPointerException
   *           The paremeter <code>throwable</code> is <code>null</code>.
   * @throws IllegalArgumentException
   *           The paremeter <code>maxDepth</code> is equal to 0.
   * @throws IllegalArgumentException
   *           The paremeter <code>maxStoredComponents</code> is equal to 0.
   * @throws IllegalArgumentException
   *           The paremeter <code>maxObjects</code> is equal to 0.
   * @throws IllegalArgumentException
   *           The paremeter <code>classFilter</code> is non empty but does not
   *           describe a class.
   * @throws IllegalStateException The underlying JVM does not provide this
   *         method.
   * @throws ResultTooLargeException
   *           The given values for <code>maxDepth</code>,
   *           <code>maxStoredComponents</code>, or <code>maxObjects</code> are
   *           too large for representing the extended stack trace.
   */
  public static ExtendedStackTrace getExtendedStackTrace(final Throwable throwable, final int maxDepth,
          final int maxStoredComponents, final int maxObjects, final String classFilter) {
    // None of the limits is checked here. Zero values, a null throwable and a classFilter that
    // names no class are all rejected by the delegate. An empty classFilter means the same as
    // null.
    return delegate.getExtendedStackTrace(throwable, maxDepth, maxStoredComponents, maxObjects, classFilter);
  }

  /**
   * This method writes a throwable stack in the format as defined by the
   * extended stack trace feature.
   * 
   * <p>
   * <b>Only the same JVM that created this stream is able to read it!</b>
   * </p>
   * 
   * <p>
   * (The (very technical) doc of the native call writeExtendedStackTrace might
   * be helpful if you intend to import/export extended stack traces.)
   * </p>
   * 
   * @param outputStream
   *          The underlying stream. Not allowed to be <code>null</code>.
   * @param throwable
   *          The exception source (current thread!). Not allowed to be
   *          <code>null</code>.
   * @param maxDepth
   *          The maximum number of stack trace elements (that will be
   *          considered). To be greater than 0.
   * @param maxStoredComponents
   *          The maximum number of locals and/or arguments (per stack trace
   *          element) that will be stored. To be greater than 0, and to be less
   *          than or equal to the number of (real) stored locals/arguments.
   * @param maxObjects
   *          The maximum number of objects (per stack trace element) that will
   *          be considered. To be greater than 0.
   * 
   * @throws NullPointerException
   *           The paremeter <code>outputStream</code> is <code>null</code>.
   * @throws NullPointerException
   *           The paremeter <code>throwable</code> is <code>null</code>.
   * @throws IOException
   *           An I/O error occurred on the stream.
   * @throws IllegalArgumentException
   *           The paremeter <code>maxDepth</code> is equal to 0.
   * @throws IllegalArgumentException
   *           The paremeter <code>maxStoredComponents</code> is equal to 0.
   * @throws IllegalArgumentException
   *           The paremeter <code>maxObjects</code> is equal to 0.
   * @throws IllegalStateException The underlying JVM does not provide this
   *         method.
   */
  public static void writeExtendedStackTrace(final OutputStream outputStream, final Throwable throwable,
          final int maxDepth, final int maxStoredComponents, final int maxObjects) throws IOException {
    // Same as the six-argument form with a null classFilter, meaning no class filtering.
    delegate.writeExtendedStackTrace(outputStream, throwable, maxDepth, maxStoredComponents, maxObjects, null);
  }

  /**
   * This method writes a throwable stack in the format as defined by the
   * extended stack trace feature.
   * 
   * <p>
   * <b>Only the same JVM that created this stream is able to read it!</b>
   * </p>
   * 
   * <p>
   * (The (very technical) doc of the native call writeExtendedStackTrace might
   * be helpful if you intend to import/export extended stack traces.)
   * </p>
   * 
   * @param outputStream
   *          The underlying stream. Not allowed to be <code>null</code>.
   * @param throwable
   *          The exception source (current thread!). Not allowed to be
   *          <code>null</code>.
   * @param maxDepth
   *          The maximum number of stack trace elements (that will be
   *          considered). To be greater than 0.
   * @param maxStoredComponents
   *          The maximum number of locals and/or arguments (per stack trace
   *          element) that will be stored. To be greater than 0, and to be less
   *          than or equal to the number of (real) stored locals/arguments.
   * @param maxObjects
   *          The maximum number of objects (per stack trace element) that will
   *          be considered. To be greater than 0.
   * @param classFilter
   *          <code>null</code> or empty String, or the name of a class. If it's
   *          null or an empty String no class filtering is performed.
   *          Otherwise, the given name of a class limits the stack trace
   *          elements to be considered. Only stack trace elements for that
   *          class, or its superclasses, are taken into account.
   * 
   * @throws NullPointerException
   *           The paremeter <code>outputStream</code> is <code>null</code>.
   * @throws NullPointerException
   *           The paremeter <code>throwable</code> is <code>null</code>.
   * @throws IOException
   *           An I/O error occurred on the stream.
   * @throws IllegalArgumentException
   *           The paremeter <code>maxDepth</code> is equal to 0.
   * @throws IllegalArgumentException
   *           The paremeter <code>maxStoredComponents</code> is equal to 0.
   * @throws IllegalArgumentException
   *           The paremeter <code>maxObjects</code> is equal to 0.
   * @throws IllegalStateException The underlying JVM does not provide this
   *         method.
   */
  public static void writeExtendedStackTrace(final OutputStream outputStream, final Throwable throwable,
          final int maxDepth, final int maxStoredComponents, final int maxObjects, final String classFilter)
          throws IOException {
    // This method itself neither flushes nor closes outputStream. The bytes written can be read
    // back only by the same JVM that wrote them.
    delegate.writeExtendedStackTrace(outputStream, throwable, maxDepth, maxStoredComponents, maxObjects,
            classFilter);
  }

  /**
   * This method reads a throwable stack in the format as defined by the
   * extended stack trace feature.
   * 
   * <p>
   * <b>Only an extended stack trace that was created by the same JVM can be read
   * without NPE!</b>
   * </p>
   * 
   * <p>
   * (The (very technical) doc of the native call readExtendedStackTrace might
   * be helpful if you intend to import/export extended stack traces.)
   * </p>
   * 
   * @param inputStream
   *          The underlying stream. Not allowed to be <code>null</code>.
   * 
   * @return The extended stack trace.
   * 
   * @throws IllegalStateException The underlying JVM does not provide this
   *         method.
   * @throws IOException 
   *           An I/O error occurred on the stream.
   */
  public static ExtendedStackTrace readExtendedStackTrace(InputStream inputStream)
      throws IOException {
    // No null check on inputStream is made here. Data written by a different JVM is not supported
    // and is documented to fail with a NullPointerException.
    return delegate.readExtendedStackTrace(inputStream);
  }

  /**
   * Factory for creating an extended stack trace handler.
   */
  static class Factory {

    /**
     * Gets the implementation.
     *
     * @return The instance.
     */
    static ExtendedStackTraceHandlerDelegate getInstance() {
      // Stays null if any of the three reflective failures below occurs. The failure is only
      // logged, so the class still initializes and later calls fail on the null delegate.
      ExtendedStackTraceHandlerDelegate stackTraceHandler = null;
      try {
        // IMPLEMENTATION_CLASS is a compile-time constant, so its value is fixed before the static
        // delegate field runs this factory.
        Class<?> clazz = Class.forName(IMPLEMENTATION_CLASS);
        // Only the reflective exceptions below are caught. A ClassCastException, or an exception
        // from the implementation's constructor, escapes the static initializer of
        // ExtendedStackTraceHandler and makes the class unusable.
        stackTraceHandler =
            (ExtendedStackTraceHandlerDelegate) clazz.newInstance();
      } catch (ClassNotFoundException ex) {
        Tracer tracer =
            TracerFactory.getTracer(ExtendedStackTraceHandler.class);
        tracer.error("Cannot find the implementation class", ex);
      } catch (InstantiationException ex) {
        Tracer tracer =
            TracerFactory.getTracer(ExtendedStackTraceHandler.class);
        tracer.error("Cannot instantiate the implementation class", ex);
      } catch (IllegalAccessException ex) {
        Tracer tracer =
            TracerFactory.getTracer(ExtendedStackTraceHandler.class);
        tracer.error("Cannot access the implementation class", ex);
      }
      return stackTraceHandler;
    }
  }

  /**
   * Delegate interface.
   */
  public interface ExtendedStackTraceHandlerDelegate {

    /**
     * Adds an extended stack trace configuration.
     * 
     * @param config The configuration. Not <code>null</code>.
     * 
     * @return <code>True</code> if the configuration has been added,
     *         <code>false</code> otherwise.
     * 
     * @throws IllegalArgumentException The parameter <code>config</code> is
     *         <code>null</code>.
     * 
     * @see ExtendedStackTraceConfig
     */
    boolean addExtendedStackTraceConfig(
        final ExtendedStackTraceConfig config);

    /**
     * This method reads a throwable stack in the format as defined by the
     * extended stack trace feature.
     * 
     * <p>
     * <b>Only an extended stack trace that was created by the same JVM can be read
     * without NPE!</b>
     * </p>
     * 
     * <p>
     * (The (very technical) doc of the native call readExtendedStackTrace might
     * be helpful if you intend to import/export extended stack traces.)
     * </p>
     * 
     * @param inputStream
     *          The underlying stream. Not allowed to be <code>null</code>.
     * 
     * @return The extended stack trace.
     * 
     * @throws IllegalStateException The underlying JVM does not provide this
     *         method.
     * @throws IOException 
     *           An I/O error occurred on the stream.
     */
    ExtendedStackTrace readExtendedStackTrace(InputStream inputStream)
        throws IOException;

    /**
     * Removes an extended stack trace configuration.
     * 
     * @param name The class name. Not <code>null</code>.
     * 
     * @return <code>True</code> if the configuration has been removed,
     *         <code>false</code> otherwise.
     * 
     * @throws IllegalArgumentException The parameter <code>name</code> is
     *         <code>null</code>.
     * @throws IllegalStateException The underlying JVM does not provide this
     *         method.
     */
    boolean removeExtendedStackTraceConfig(final String name);

    /**
     * Clears all existing extended stack trace configurations.
     * 
     * @throws IllegalStateException The underlying JVM does not provide this
     *         method.
     */
    void clearExtendedStackTraceConfigs();

    /**
     * Returns all extended stack trace configurations.
     * 
     * @throws IllegalStateException The underlying JVM does not provide this
     *         method.
     */
    ExtendedStackTraceConfig[] getExtendedStackTraceConfigs();

    /**
     * Returns an extended stack trace configuration.
     * 
     * @param className The class name, eventually <code>null</code>.
     * @throws IllegalStateException The underlying JVM does not provide this
     *         method.
     */
    ExtendedStackTraceConfig getExtendedStackTraceConfig(
        final String className);

    /**
     * This method returns an extended stack trace.
     * 
     * @param throwable
     *          The exception source (current thread!). Not allowed to be
     *          <code>null</code>.
     * @param maxDepth
     *          The maximum number of stack trace elements (that will be
     *          considered). To be greater than 0.
     * @param maxStoredComponents
     *          The maximum number of locals and/or arguments (per stack trace
     *          element) that will be stored. To be greater than 0, and to be
     *          less than or equal to the number of (real) stored
     *          locals/arguments.
     * @param maxObjects
     *          The maximum number of objects (per stack trace element) that will
     *          be considered. To be greater than 0.
     * @param classFilter
     *          <code>null</code> or empty String, or the name of a class. If
     *          it's null or an empty String no class filtering is performed.
     *          Otherwise, the given name of a class limits the stack trace
     *          elements to be considered. Only stack trace elements for that
     *          class, or its superclasses, are taken into account.
     * 
     * @return The extended stack trace.
     * 
     * @throws NullPointerException
     *           The paremeter <code>throwable</code> is <code>null</code>.
     * @throws IllegalArgumentException
     *           The paremeter <code>maxDepth</code> is equal to 0.
     * @throws IllegalArgumentException
     *           The paremeter <code>maxStoredComponents</code> is equal to 0.
     * @throws IllegalArgumentException
     *           The paremeter <code>maxObjects</code> is equal to 0.
     * @throws IllegalArgumentException
     *           The paremeter <code>classFilter</code> is non empty but does not
     *           describe a class.
     * @throws IllegalStateException The underlying JVM does not provide this
     *         method.
     * @throws ResultTooLargeException
     *           The given values for <code>maxDepth</code>,
     *           <code>maxStoredComponents</code>, or <code>maxObjects</code> are
     *           too large for representing the extended stack trace.
     */
    ExtendedStackTrace getExtendedStackTrace(final Throwable throwable, final int maxDepth,
            final int maxStoredComponents, final int maxObjects, final String classFilter);

    /**
     * This method writes a throwable stack in the format as defined by the
     * extended stack trace feature.
     * 
     * <p>
     * <b>Only the same JVM that created this stream is able to read it!</b>
     * </p>
     * 
     * <p>
     * (The (very technical) doc of the native call writeExtendedStackTrace
     * might be helpful if you intend to import/export extended stack traces.)
     * </p>
     * 
     * @param outputStream
     *          The underlying stream. Not allowed to be <code>null</code>.
     * @param throwable
     *          The exception source (current thread!). Not allowed to be
     *          <code>null</code>.
     * @param maxDepth
     *          The maximum number of stack trace elements (that will be
     *          considered). To be greater than 0.
     * @param maxStoredComponents
     *          The maximum number of locals and/or arguments (per stack trace
     *          element) that will be stored. To be greater than 0, and to be
     *          less than or equal to the number of (real) stored
     *          locals/arguments.
     * @param maxObjects
     *          The maximum number of objects (per stack trace element) that will
     *          be considered. To be greater than 0.
     * @param classFilter
     *          <code>null</code> or empty String, or the name of a class. If
     *          it's null or an empty String no class filtering is performed.
     *          Otherwise, the given name of a class limits the stack trace
     *          elements to be considered. Only stack trace elements for that
     *          class, or its superclasses, are taken into account.
     * 
     * @throws NullPointerException
     *           The paremeter <code>outputStream</code> is <code>null</code>.
     * @throws NullPointerException
     *           The paremeter <code>throwable</code> is <code>null</code>.
     * @throws IOException
     *           An I/O error occurred on the stream.
     * @throws IllegalArgumentException
     *           The paremeter <code>maxDepth</code> is equal to 0.
     * @throws IllegalArgumentException
     *           The paremeter <code>maxStoredComponents</code> is equal to 0.
     * @throws IllegalArgumentException
     *           The paremeter <code>maxObjects</code> is equal to 0.
     * @throws IllegalStateException
     *           The underlying JVM does not provide this method.
     */
    void writeExtendedStackTrace(final OutputStream outputStream, final Throwable throwable, final int maxDepth,
            final int maxStoredComponents, final int maxObjects, final String classFilter) throws IOException;
  }
}
