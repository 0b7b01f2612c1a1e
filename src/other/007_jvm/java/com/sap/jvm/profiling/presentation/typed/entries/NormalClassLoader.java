/*
 * Wraps a class loader, which must not be null, as a unique entry shown by its display name.
 * getShortURLs turns its URLs into a comma-separated list of last path segments. Ordering compares
 * loaders case-insensitively and then by index, while unique comparison uses the index alone.
 */
package com.sap.jvm.profiling.presentation.typed.entries;

import com.sap.jvm.profiling.core.type.ClassLoaderObject;
import com.sap.jvm.profiling.presentation.typed.EntryContext;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;

public final class NormalClassLoader implements UniqueEntry {

  private final ClassLoaderObject classLoader;

  public NormalClassLoader(ClassLoaderObject classLoader) {
    assert classLoader != null;
    this.classLoader = classLoader;
  }

  public ClassLoaderObject getClassLoader() {
    return classLoader;
  }

  public String asString() {
    return classLoader.getDisplayName();
  }
  
  /**
   * "file:/a/lib.jar" yields "lib.jar", and "file:/a/classes/" yields "classes/" because the
   * trailing slash is kept; a loader with no URLs yields an empty string.
   */
  public String getShortURLs() {
    StringBuilder result = new StringBuilder();
    for (int i = 0; i < classLoader.getNrOfURLs(); ++i) {
      if (i != 0) {
        result.append(", ");
      }
      String url;
      try {
        // Percent-escapes are decoded as UTF-8, and the raw string is used if decoding is
        // unsupported.
        url = URLDecoder.decode(classLoader.getURLString(i), "UTF-8");
      } catch (UnsupportedEncodingException e) {
        url = classLoader.getURLString(i);
      }
      int lastPart = url.lastIndexOf('/');
      
      // skip a trailing slash so the last path segment is used
      if (lastPart == url.length() - 1) {
        lastPart = url.substring(0, lastPart).lastIndexOf('/');
      }
      
      if (lastPart != -1) {
        result.append (url.substring(lastPart + 1));
      } else {
        // A URL with no slash is appended whole.
        result.append(url);
      }
    }
    return result.toString();
  }

  @Override
  public int compareTo(ProviderEntry other, EntryContext context) {
    NormalClassLoader otherLoader = (NormalClassLoader) other;
    int result = classLoader.compareToIgnoreCase(otherLoader.classLoader);
    if (result !=0) {
      return result;
    }
    return classLoader.compareByIndex(otherLoader.classLoader);
  }

  @Override
  public int compareToUnique(UniqueEntry other) {
    NormalClassLoader otherLoader = (NormalClassLoader) other;
    return classLoader.compareByIndex(otherLoader.classLoader);
  }

  @Override
  public PersistableProviderEntry getPersistable() {
    throw new UnsupportedOperationException();
  }

}
