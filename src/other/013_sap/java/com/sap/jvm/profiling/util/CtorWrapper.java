/*
 * Looks up a public constructor by argument types once, passes it through a SetAccessibleHook, and
 * later creates instances through it. Lookup and hook failures are traced and rethrown as
 * RuntimeException while the wrapper is being built, so a finished wrapper always holds a
 * constructor. The two creation methods differ only in how an IOException thrown by the
 * constructor itself reaches the caller.
 */
package com.sap.jvm.profiling.util;

import com.sap.jvm.tracing.Trace;

import java.io.IOException;
import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;

public class CtorWrapper extends AccessibleObjectWrapper {
	private final Constructor<?> ctor;
	
	/**
	 * Loads the class with initialization, turning ClassNotFoundException into a RuntimeException
	 * after tracing it.
	 */
	private static Class<?> getClass(String className, ClassLoader classLoader) {
		try {
			return Class.forName(className, true, classLoader);
		} catch (ClassNotFoundException cnfe) {
			Trace.error(cnfe, () -> "Could not load class " + className);
			throw new RuntimeException(cnfe);
		}
	}

	public CtorWrapper(Class<?> clazz, SetAccessibleHook setAccessibleHook, Class<?>... argumentTypes) {
		this (clazz, "", setAccessibleHook, argumentTypes);
	}
	
	public CtorWrapper(String className, ClassLoader classLoader, SetAccessibleHook setAccessibleHook, Class<?>... argumentTypes) {
		this (getClass(className, classLoader), "", setAccessibleHook, argumentTypes);
	}
	
	public CtorWrapper(Class<?> clazz, String extraInformation, SetAccessibleHook setAccessibleHook, Class<?>... argumentTypes) {
		// The stored text is prefixed with ": ", so the two shorter constructors, which pass "",
		// still put ": " into messages.
		this.extraInformation = ": " + extraInformation;
		try {
			// getConstructor finds only public constructors whose parameter types match exactly.
			ctor = clazz.getConstructor(argumentTypes);
		} catch (SecurityException | NoSuchMethodException e) {
			Trace.error(e, () -> "Could not get the constructor " + this.extraInformation);
			throw new RuntimeException(e);
		}
		try {
			setAccessibleHook.setAccessible(ctor);
		} catch (SecurityException e) {
			Trace.error(e, () -> "Could not make the constructor" + "accessible " + this.extraInformation);
			throw new RuntimeException(e);
		}
	}

	/**
	 * Uses the same public-only lookup as the constructor, but reports absence as false instead of
	 * tracing and throwing.
	 */
	public static boolean hasConstructor(Class<?> clazz, Class<?>... argumentTypes) {
		try {
			clazz.getConstructor(argumentTypes);
			return true;
		} catch (SecurityException | NoSuchMethodException e) {
			return false;
		}
	}
	
	/**
	 * Every failure, including an exception thrown inside the constructor, reaches the caller
	 * wrapped in RuntimeException.
	 */
	public Object newInstance(Object... args) {
		try {
			return ctor.newInstance(args);
		} catch (IllegalArgumentException | IllegalAccessException | InvocationTargetException | InstantiationException e) {
			Trace.error(e, "Could not create instance via %s %s", ctor.toString(), extraInformation);
			throw new RuntimeException(e);
		}
	}
	
	public Object newInstanceWithIOException(Object... args) throws IOException {
		try {
			return ctor.newInstance(args);
		} catch (IllegalArgumentException | IllegalAccessException | InstantiationException e) {
			Trace.error(e, "Could not create instance via %s %s", ctor.toString(), extraInformation);
			throw new RuntimeException(e);
		} catch (InvocationTargetException e) {
			if (e.getTargetException() instanceof IOException)
				throw (IOException) e.getTargetException();
			Trace.error(e, "Could not create instance via %s %s", ctor.toString(), extraInformation);
			throw new RuntimeException(e);
		}
	};
}
