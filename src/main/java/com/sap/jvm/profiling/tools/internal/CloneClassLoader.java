/*
 * Reads the class files of one package through the parent's resources and defines them anew in
 * each loader instance; loadClass decides per name whether to define a copy or to delegate, and
 * findClass does the reading and defining.
 */
package com.sap.jvm.profiling.tools.internal;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Class loader that defines its own copy of every class of this tools package, read from the
 * parent's class files, so each loader instance yields a distinct class with the same name. All
 * other classes are loaded by the parent.
 */
class CloneClassLoader extends ClassLoader {

  private static final String CLONED_PACKAGE = CloneClassLoader.class.getPackage().getName() + ".";

  CloneClassLoader(ClassLoader parent) {
    super(parent);
  }

  @Override
  protected synchronized Class<?> loadClass(String name, boolean resolve) throws ClassNotFoundException {
    Class<?> result = findLoadedClass(name);
    if (result == null) {
      // Only classes directly in the package are copied: a name like the prefix plus "Foo" has no
      // further dot, while the prefix plus "sub.Bar" has one and goes to the parent.
      if (!name.startsWith(CLONED_PACKAGE) || name.indexOf('.', CLONED_PACKAGE.length()) >= 0) {
        return super.loadClass(name, resolve);
      }
      result = findClass(name);
    }
    if (resolve) {
      resolveClass(result);
    }
    return result;
  }

  @Override
  protected Class<?> findClass(String name) throws ClassNotFoundException {
    String resource = name.replace('.', '/') + ".class";
    try (InputStream in = getParent().getResourceAsStream(resource)) {
      if (in == null) {
        throw new ClassNotFoundException(name);
      }
      ByteArrayOutputStream bytes = new ByteArrayOutputStream();
      byte[] buffer = new byte[8192];
      // Reads until read returns -1; with a non-empty buffer it never returns 0.
      for (int n; (n = in.read(buffer)) > 0;) {
        bytes.write(buffer, 0, n);
      }
      byte[] code = bytes.toByteArray();
      return defineClass(name, code, 0, code.length);
    } catch (IOException e) {
      throw new ClassNotFoundException(name, e);
    }
  }
}
