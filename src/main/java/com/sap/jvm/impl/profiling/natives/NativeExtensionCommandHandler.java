package com.sap.jvm.impl.profiling.natives;

import com.sap.jvm.extension.java.base.NativeTracer;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

/**
 * Class for passing a control command to another registered extension command
 * handler.
 */
public class NativeExtensionCommandHandler {

  /**
   * The name of the java property containing the name of the extension command
   * handler.
   */
  private static final String EXTENSION_COMMAND_HANDLER_PROPERTY =
      "SAPJVM_EXTENSION_COMMAND_HANDLER";

  /**
   * The name of the extension command handler method.
   */
  private static final String HANDLER_METHOD_NAME = "handleCommand";

  /**
   * The tracer used to track down errors.
   */
  private static final NativeTracer tracer = NativeTracer
      .get("Profiling");

  /**
   * The extension command handler.
   */
  private static Object extensionCommandHandler = null;

  /**
   * The handler method which handles the received extension command.
   */
  private static Method handlerMethod = null;

  /**
   * Registers the extension command handler.
   */
  public static synchronized void registerHandler(final Object handler) {
    // The handler is stored and its method looked up under the class lock. notifyAll then wakes
    // handleCommand callers blocked in their timed wait.
    extensionCommandHandler = handler;
    // If the handler is null or has no handleCommand(byte[]), handlerMethod stays null and waiting
    // callers run until their timeout.
    handlerMethod = getHandlerMethod();
    NativeExtensionCommandHandler.class.notifyAll();
  }

  /**
   * Passes an extension command data stream to the registered extension
   * command handler.
   *
   * @param extensionCommand
   *          The extension command data stream.
   * @param timeOutInMillis
   *          The timeout value in milliseconds. The handler waits at most
   *          this time until a handler has been registered.
   * @return Data stream created by the extension command handler. Note that
   *         <code>handleCommand</code> returns <code>null</code> if no
   *         handler has been registered or on error. But for data it returns
   *         an empty array.
   */
  public static synchronized byte[] handleCommand(
      final byte[] extensionCommand, final long timeOutInMillis) {
    /* Give the property definitions a last chance to define a handler. */
    if (extensionCommandHandler == null) {
      // The property is consulted only while no handler is registered. A failed load is only
      // traced, and the call still goes on to wait.
      final String extensionCommandHandlerName =
          System.getProperty(EXTENSION_COMMAND_HANDLER_PROPERTY);
      if (extensionCommandHandlerName != null) {
        initializeCommandHandler(extensionCommandHandlerName);
      }
    }

    // The deadline is fixed once, and each pass waits only for the remaining time. Example: with a
    // timeout of 500 and a wakeup after 200, the next wait is 300. The te - t > 0 guard means wait
    // never gets 0, which would block with no limit.
    long t = System.currentTimeMillis();
    final long te = t + timeOutInMillis;
    while (handlerMethod == null && te - t > 0) {
      // Interrupts are swallowed. The loop continues until a handler method appears or the
      // deadline passes.
      try {
        // wait releases the class lock, which lets registerHandler run meanwhile.
        NativeExtensionCommandHandler.class.wait(te - t);
      } catch (InterruptedException ex) {
        // ignored
      }
      t = System.currentTimeMillis();
    }

    if (handlerMethod == null) {
      return null;
    }

    // The handler is invoked while the class lock is held, so commands are handled one at a time.
    byte[] retValue = null;
    try {
      retValue =
          (byte[]) handlerMethod.invoke(extensionCommandHandler,
              new Object[] { extensionCommand });
    } catch (IllegalAccessException ex) {
      /* Cannot access extension command handler method. */
      tracer
          .error(
              ex,
              "The handler method of the registered extension command handler '"
                  + extensionCommandHandler.getClass()
                  + "' cannot be accessed.");
      // retValue is still null here, so access or invocation failures return null, the same as
      // having no handler.
      return retValue;
    } catch (InvocationTargetException ex) {
      /* Cannot invoke extension command handler method. */
      tracer
          .error(
              ex,
              "The handler method of the registered extension command handler '"
                  + extensionCommandHandler.getClass()
                  + "' cannot be called.");
      return retValue;
    }

    // A null from the handler becomes an empty array, so callers can tell "no data" apart from "no
    // handler or error" (null).
    if (retValue != null) {
      return retValue;
    }

    return new byte[0];
  }

  /**
   * Initializes the command handler.
   *
   * @param extensionCommandHandlerName
   *          Name of the extension command handler.
   */
  private static void initializeCommandHandler(
      final String extensionCommandHandlerName) {
    try {
      final Class clazz =
          Class.forName(extensionCommandHandlerName, true,
              ClassLoader.getSystemClassLoader());
      // Loaded and initialized through the system class loader. newInstance needs an accessible
      // no-argument constructor.
      extensionCommandHandler = clazz.newInstance();
      handlerMethod = getHandlerMethod();
    } catch (ClassNotFoundException ex) {
      /* Cannot find the specified extension command handler. */
      tracer.error(ex, "The registered extension command handler '"
          + System.getProperty(EXTENSION_COMMAND_HANDLER_PROPERTY)
          + "' cannot be found.");
    } catch (IllegalAccessException ex) {
      /* Cannot access the class of the extension command handler. */
      tracer.error(ex, "The registered extension command handler '"
          + System.getProperty(EXTENSION_COMMAND_HANDLER_PROPERTY)
          + "' cannot be accessed.");
    } catch (InstantiationException ex) {
      /*
       * Cannot create an instance of the class of the extension command
       * handler.
       */
      tracer.error(ex, "The registered extension command handler '"
          + System.getProperty(EXTENSION_COMMAND_HANDLER_PROPERTY)
          + "' cannot be instantiated.");
    }
  }

  /**
   * Returns the handler method of the registered extension command handler.
   *
   * @return The handler method of the registered extension command handler.
   */
  private static Method getHandlerMethod() {
    if (extensionCommandHandler == null) {
      return null;
    }

    Method retValue = null;
    try {
      // getDeclaredMethod finds only methods declared on the handler's own class, not inherited
      // ones.
      retValue =
          extensionCommandHandler.getClass().getDeclaredMethod(
              HANDLER_METHOD_NAME, new Class[] { byte[].class });
    } catch (NoSuchMethodException ex) {
      /* Cannot find extension command handler method. */
      tracer.error(ex, "The registered extension command handler '"
          + System.getProperty(EXTENSION_COMMAND_HANDLER_PROPERTY)
          + "' does not contain a method with the following signature:" +
          " byte[] handleCommand(byte[]).");
    }

    return retValue;
  }
}
