package com.sap.jvm.profiling.util;

import com.sap.jvm.tracing.Trace;

import java.io.IOException;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

/**
 * Wrapper for a method through reflection.
 * Simplifies the exception handling.
 */
public class MethodWrapper extends AccessibleObjectWrapper {

  private final Method method;

  /**
   * Lookup order: public methods including inherited ones, then any method declared in this class,
   * then the same search on the superclass. After Object it rethrows the last
   * NoSuchMethodException. The "constructor" argument carries the parameter types.
   */
  private static Method getMethod(Class<?> clazz, String methodName, Class<?>... constructor) throws SecurityException, NoSuchMethodException {
    try {
      return clazz.getMethod(methodName, constructor);
    } catch (NoSuchMethodException e) {
      try {
        return clazz.getDeclaredMethod(methodName, constructor);
      } catch (NoSuchMethodException e2) {
        if (clazz.getSuperclass() != null) {
          return getMethod(clazz.getSuperclass(), methodName, constructor);
        } else {
          throw e2;
        }
      }
    }
  }

  /**
   * Creates a wrapper class for the given method.
   * @param clazz the class declaring the method
   * @param methodName name of the method
   * @param setAccessibleHook hook reference in order to make the method accessible
   * @param parameterTypes array of the types defining the method
   */
  public MethodWrapper(Class<?> clazz, String methodName, SetAccessibleHook setAccessibleHook, Class<?>... parameterTypes) {
    this("", clazz, methodName, setAccessibleHook, parameterTypes);
  }

  /**
   * Creates a wrapper class for the given method.
   * @param extraInformation additional information for exception report
   * @param clazz the class declaring the method
   * @param methodName name of the method
   * @param setAccessibleHook hook reference in order to make the method accessible
   * @param parameterTypes array of the types defining the method
   */
  public MethodWrapper(String extraInformation, Class<?> clazz,
        String methodName, SetAccessibleHook setAccessibleHook, Class<?>... parameterTypes) {
    // The ": " prefix is always added; a null argument gives ": null".
    this.extraInformation = ": " + extraInformation;

    try {
      // Any method in the class chain can be found this way, including private ones, so making it
      // accessible below is required before invoking.
      this.method = getMethod(clazz, methodName, parameterTypes);
    } catch (SecurityException | NoSuchMethodException e) {
      Trace.error(e, "Could not get the method %s %s", clazz.toString() + "." + methodName, this.extraInformation);
      throw new RuntimeException(e);
    }

    try {
      // A SecurityException from the hook is logged and rethrown unchecked.
      setAccessibleHook.setAccessible(method);
    } catch (SecurityException e) {
      Trace.error(e, "Could not make method %s accessible %s",
              clazz.toString() + "." + methodName,
              this.extraInformation);
      throw new RuntimeException(e);
    }
  }

  /**
   * Invokes the wrapped method with the given parameters.
   * @param object  the object the underlying method is invoked from
   * @param parameter an array of objects containing the values of the arguments passed to the method being invoked
   * @return the result of invoking this method
   */
  public Object invoke(Object object, Object... parameter) {
    try {
      // For a static method the object argument is ignored. Every failure becomes a
      // RuntimeException with the reflective exception as its cause.
      return method.invoke(object, parameter);
    } catch (IllegalArgumentException | IllegalAccessException | InvocationTargetException e) {
      Trace.error(e, "Could not invoke the method %s %s", method.toString(), extraInformation);
      throw new RuntimeException(e);
    }
  }

  /**
   * Invokes the wrapped method with the given parameters and returns and handles
   * a corresponding IOException thrown by the method being invoked.
   * @param object  the object the underlying method is invoked from
   * @param parameter an array of objects containing the values of the arguments passed to the method being invoked
   * @return the result of invoking this method
   * @throws IOException an IOException of the invoked method
   */
  public Object invokeWithIOException(Object object, Object... parameter) throws IOException {
    try {
      return method.invoke(object, parameter);
    } catch (IllegalArgumentException | IllegalAccessException e) {
      Trace.error(e, "Could not invoke the method %s %s", method.toString(), extraInformation);
      throw new RuntimeException(e);
    } catch (InvocationTargetException e) {
      // An IOException thrown by the invoked method is rethrown unwrapped. Anything else it throws
      // is logged and wrapped unchecked.
      if (e.getTargetException() instanceof IOException) {
         throw (IOException)e.getTargetException();
      }
      Trace.error(e, "Could not invoke the method %s %s", method.toString(), extraInformation);
      throw new RuntimeException(e);
    }
  }
}
