package com.sap.jvm.profiling.util;

import com.sap.jvm.tracing.Trace;

import java.io.IOException;
import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;

/**
 * Wrapper for constructor via through reflection.
 * Simplifies the exception handling.
 */
public class CtorWrapper extends AccessibleObjectWrapper {

  private final Constructor<?> ctor;

  /**
   * Loads and initializes the class in the given loader. A missing class is logged and rethrown
   * unchecked.
   */
  private static Class<?> getClass(String className, ClassLoader classLoader) {

    try {
      return Class.forName(className, true, classLoader);
    } catch (ClassNotFoundException e) {
      Trace.error(e, () -> "Could not load class " + className);
      throw new RuntimeException(e);
    }
  }

  /**
   * Creates a wrapper class for the given constructor object.
   * @param clazz the class declaring the constructor
   * @param setAccessibleHook hook reference in order to make the constructor accessible
   * @param parameterTypes array of the types defining the constructor
   */
  public CtorWrapper(Class<?> clazz, SetAccessibleHook setAccessibleHook, Class<?>... parameterTypes) {
    // An empty extraInformation still gives the ": " prefix in log messages.
    this(clazz, "", setAccessibleHook, parameterTypes);
  }

  /**
   * Creates a wrapper class for the given constructor object.
   * @param className the name of thee class declaring the constructor
   * @param classLoader the classloader in which the class with the given name is supposed to be loaded
   * @param setAccessibleHook hook reference in order to make the constructor accessible
   * @param parameterTypes array of the types defining the constructor
   */
  public CtorWrapper(String className, ClassLoader classLoader, SetAccessibleHook setAccessibleHook, Class<?>... parameterTypes) {
    this(getClass(className, classLoader), "", setAccessibleHook, parameterTypes);
  }

  /**
   * Creates a wrapper class for the given constructor object.
   * @param clazz the class declaring the constructor
   * @param extraInformation additional information for exception report
   * @param setAccessibleHook hook reference in order to make the constructor accessible
   * @param parameterTypes array of the types defining the constructor
   */
  public CtorWrapper(Class<?> clazz, String extraInformation, SetAccessibleHook setAccessibleHook, Class<?>... parameterTypes) {
    // The ": " prefix is always added; a null argument gives ": null".
    this.extraInformation = ": " + extraInformation;

    try {
      // getConstructor finds only public constructors; a non-public one ends up as
      // NoSuchMethodException here.
      ctor = clazz.getConstructor(parameterTypes);
    } catch (SecurityException | NoSuchMethodException e) {
      Trace.error(e, () -> "Could not get the constructor " + this.extraInformation);
      throw new RuntimeException(e);
    }

    try {
      // A SecurityException from the hook is logged and rethrown unchecked, so no wrapper is ever
      // built without an accessible constructor.
      setAccessibleHook.setAccessible(ctor);
    } catch (SecurityException e) {
      Trace.error(e, () -> "Could not make the constructor" + "accessible " + this.extraInformation);
      throw new RuntimeException(e);
    }
  }

  /**
   * Checks if a given class has a constructor with given types
   * @param clazz the class to be tested
   * @param parameterTypes parameter types that should be checked
   * @return <code>true</code> if the class has a matching constructor <code>false</code> otherwise
   */
  public static boolean hasConstructor(Class<?> clazz, Class<?>... parameterTypes) {
    // Only public constructors count. A SecurityException is reported as "no constructor" instead
    // of being thrown.
    try {
      clazz.getConstructor(parameterTypes);
    } catch (SecurityException | NoSuchMethodException e) {
      return false;
    }
    return true;
  }

  /**
   * Creates a new instance initialized by wrapped constructor.
   * @param parameter objects to patch to the constructor
   * @return constructed object
   */
  public Object newInstance(Object... parameter) {
    try {
      // Every failure, including any exception thrown by the constructor body, becomes a
      // RuntimeException with the reflective exception as its cause.
      return ctor.newInstance(parameter);
    } catch (IllegalArgumentException | IllegalAccessException | InvocationTargetException | InstantiationException e) {
      Trace.error(e, "Could not create instance via %s %s", ctor.toString(), extraInformation);
      throw new RuntimeException(e);
    }
  }

  /**
   * Creates a new instance initialized by wrapped constructor.
   * @param parameter objects to patch to the constructor
   * @return constructed object
   * @throws IOException an IOException of the constructor
   */
  public Object newInstanceWithIOException(Object... parameter) throws IOException {
    try {
      return ctor.newInstance(parameter);
    } catch (IllegalArgumentException | IllegalAccessException | InstantiationException e) {
      Trace.error(e, "Could not create instance via %s %s", ctor.toString(), extraInformation);
      throw new RuntimeException(e);
    } catch (InvocationTargetException e) {
      // An IOException thrown by the constructor is rethrown unwrapped. Every other exception from
      // the constructor is logged and wrapped unchecked.
      if (e.getTargetException() instanceof IOException) {
        throw (IOException)e.getTargetException();
      }
      Trace.error(e, "Could not create instance via %s %s", ctor.toString(), extraInformation);
      throw new RuntimeException(e);
    }
  }
}
