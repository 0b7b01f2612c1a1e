/*
 * Resolves a reflective Method once, makes it accessible through the supplied hook and invokes it
 * later, logging each failure through Trace and rethrowing it as a RuntimeException.
 * invokeWithIOException differs from invoke only in letting an IOException thrown by the target
 * method reach the caller unwrapped.
 */
package com.sap.jvm.profiling.util;

import com.sap.jvm.tracing.Trace;

import java.io.IOException;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public class MethodWrapper extends AccessibleObjectWrapper {
	private final Method method;

	/**
	 * Tries public methods including inherited ones, then methods declared on this class, then
	 * repeats on each superclass, so private or protected methods of ancestors are found too; the
	 * NoSuchMethodException from the class with no superclass is rethrown.
	 */
	private static Method getMethod(final Class<?> clazz, final String name, final Class<?>... types)
			throws SecurityException, NoSuchMethodException {
		try {
			return clazz.getMethod(name, types);
		} catch (final NoSuchMethodException e) {
			try {
				return clazz.getDeclaredMethod(name, types);
			} catch (final NoSuchMethodException e2) {
				if (clazz.getSuperclass() != null) {
					return getMethod(clazz.getSuperclass(), name, types);
				} else {
					throw e2;
				}
			}
		}
	}

	public MethodWrapper(final Class<?> clazz, final String name, final SetAccessibleHook hook, final Class<?>... types) {
		this("", clazz, name, hook, types);
	}

	public MethodWrapper(final String extraInformation, final Class<?> clazz, final String name,
			final SetAccessibleHook hook, final Class<?>... types) {
		this.extraInformation = ": " + extraInformation; //$NON-NLS-1$

		try {
			method = getMethod(clazz, name, types);
		} catch (final SecurityException | NoSuchMethodException e) {
			Trace.error(e, "Could not get the method %s %s", clazz.toString() + "." + name, this.extraInformation); //$NON-NLS-1$ //$NON-NLS-2$
			throw new RuntimeException(e);
		}

		try {
			hook.setAccessible(method);
		} catch (final SecurityException e) {
			Trace.error(e, "Could not make method %s accessible %s", clazz.toString() + "." + name, this.extraInformation); //$NON-NLS-1$//$NON-NLS-2$
			throw new RuntimeException(e);
		}
	}

	public Object invoke(final Object target, final Object... arguments) {
		try {
			return method.invoke(target, arguments);
		} catch (IllegalArgumentException | IllegalAccessException | InvocationTargetException e) {
			Trace.error(e, "Could not invoke the method %s %s", method.toString(), this.extraInformation); //$NON-NLS-1$
			throw new RuntimeException(e);
		}
	}

	public Object invokeWithIOException(final Object target, final Object... arguments) throws IOException {
		try {
			return method.invoke(target, arguments);
		} catch (IllegalArgumentException | IllegalAccessException e) {
			Trace.error(e, "Could not invoke the method %s %s", method.toString(), this.extraInformation); //$NON-NLS-1$
			throw new RuntimeException(e);
		} catch (final InvocationTargetException e) {
			// Only an IOException from the target is unwrapped, so callers can handle it as a
			// checked exception; any other target exception is logged and wrapped.
			if (e.getTargetException() instanceof IOException) {
				throw (IOException) e.getTargetException();
			} else {
				Trace.error(e, "Could not invoke the method %s %s", method.toString(), this.extraInformation); //$NON-NLS-1$
				throw new RuntimeException(e);
			}
		}
	}
}
