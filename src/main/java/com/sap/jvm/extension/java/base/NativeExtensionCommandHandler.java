/*
 * Routes opaque byte[] commands to a handler object through its declared method byte[]
 * handleCommand(byte[]). The handler is either passed in through registerHandler or created on
 * demand from the class named by a system property. All three public paths share the two static
 * fields and lock on the class object. That lets handleCommand wait, releasing the lock, until
 * registerHandler supplies a handler and notifies waiters. The caller gets null when no handler
 * method is present in time, and an empty array when the call fails or returns null.
 */
package com.sap.jvm.extension.java.base;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public class NativeExtensionCommandHandler {
	private static final String EXTENSION_COMMAND_HANDLER_PROPERTY = "SAPJVM_EXTENSION_COMMAND_HANDLER";
	private static final String HANDLER_METHOD_NAME = "handleCommand";
	private static final NativeTracer TRACER = NativeTracer.get("Profiling");
	private static Object extensionCommandHandler = null;
	private static Method handlerMethod = null;

	public static synchronized void registerHandler(Object handler) {
		extensionCommandHandler = handler;
		// The method lookup happens before notifyAll, so waiting callers that wake up see the
		// handler and its method together.
		handlerMethod = getHandlerMethod();
		NativeExtensionCommandHandler.class.notifyAll();
	}

	public static synchronized byte[] handleCommand(byte[] data, long timeToWait) {
		if (extensionCommandHandler == null) {
		    // The property is read only while no handler object exists. After a successful
		    // instantiation it is never consulted again, even if the method lookup failed.
		    String className = System.getProperty(EXTENSION_COMMAND_HANDLER_PROPERTY); 
			if (className != null) {
				initializeCommandHandler(className);
			}
		}
		long t = System.currentTimeMillis();
		long te = t + timeToWait;
		// Waits only for the time still remaining. For example, with timeToWait 500 and a wakeup
		// after 200 ms without a handler, the loop waits about 300 ms more. A timeToWait of zero
		// or less skips waiting entirely.
		while (handlerMethod == null && te - t > 0L) {
			try {
				NativeExtensionCommandHandler.class.wait(te - t);
			} catch (InterruptedException e) {
			}
			t = System.currentTimeMillis();
		}
		if (handlerMethod == null) {
			return null;
		}
		byte[] retValue = null;
		try {
			// An exception thrown by the handler arrives wrapped in InvocationTargetException and
			// is traced, not rethrown.
			retValue = (byte[])handlerMethod.invoke(extensionCommandHandler, new Object[]{data});
		} catch (IllegalAccessException ex) {
			TRACER.error(ex,
					"The handler method of the registered extension command handler '" + 
					extensionCommandHandler.getClass() +
					"' cannot be accessed.");
		} catch (InvocationTargetException ex) {
			TRACER.error(ex,
					"The handler method of the registered extension command handler '" + 
					extensionCommandHandler.getClass() +
					"' cannot be called.");
		}
		return retValue == null ? new byte[0] : retValue;
	}

	
	private static void initializeCommandHandler(String className) {
		try {
			// The handler class is loaded and initialized through the system class loader and must
			// have a no-argument constructor.
			Class<?> clazz = Class.forName(className, true, ClassLoader.getSystemClassLoader());
			extensionCommandHandler = clazz.getDeclaredConstructor().newInstance();
		} catch (ClassNotFoundException ex) {
			TRACER.error(ex,
					"The registered extension command handler '" + 
			        System.getProperty(EXTENSION_COMMAND_HANDLER_PROPERTY) + 
					"' cannot be found.");
            return;
		} catch (IllegalAccessException ex) {
			TRACER.error(ex,
					"The registered extension command handler '" + 
			        System.getProperty(EXTENSION_COMMAND_HANDLER_PROPERTY) + 
					"' cannot be accessed.");
			return;
		} catch (InstantiationException | IllegalArgumentException | InvocationTargetException | NoSuchMethodException | SecurityException ex) {
			TRACER.error(ex,
					"The registered extension command handler '" + 
			        System.getProperty(EXTENSION_COMMAND_HANDLER_PROPERTY) + 
					"' cannot be instantiated.");
			return;
		}
		handlerMethod = getHandlerMethod();
	}
	
	private static Method getHandlerMethod(){
		if (extensionCommandHandler == null) {
			return null;
		}
		try {
			// getDeclaredMethod finds only a method declared on the handler's own class, not an
			// inherited one.
			return extensionCommandHandler.getClass().getDeclaredMethod(HANDLER_METHOD_NAME, byte[].class);
		} catch (NoSuchMethodException ex) {
			TRACER.error(ex,
					"The registered extension command handler '" + 
					System.getProperty(EXTENSION_COMMAND_HANDLER_PROPERTY) + 
					"' does not contain a method with the following signature: byte[] handleCommand(byte[]).");
			return null;
		}
	}
}
