/*
 * Wraps a profiled method location as a unique entry and, in the constructor, derives a JRuby
 * method name and file name once. Bound, compiled and interpreted JRuby methods each get a name,
 * and plain Java methods leave both null, which is what isJRubyMethod reports. Ordering compares
 * locations case-insensitively and then by method index and line number, while unique comparison
 * uses only index and line.
 */
package com.sap.jvm.profiling.presentation.typed.entries;

import com.sap.jvm.profiling.core.JRubyMethodCategorizer;
import com.sap.jvm.profiling.core.type.MethodLocation;
import com.sap.jvm.profiling.core.type.MethodObject;
import com.sap.jvm.profiling.presentation.typed.EntryContext;

import org.apache.poi.ss.formula.eval.NotImplementedException;

public abstract class JRubyOrJavaMethod implements UniqueEntry {

  private final MethodLocation location;
  private final String methodName;
  private final String fileName;

  
  public JRubyOrJavaMethod(MethodObject method) {
    this(method.asMethodLocation());
  }
  
  public JRubyOrJavaMethod(MethodLocation location) {
    this.location = location;
    MethodObject method = location.getMethod();
    if (method.isBoundJRubyMethod()) {
      // A bound JRuby method is named after the first of its bound methods and has no file name.
      methodName = method.getBoundJRubyMethods()[0].toString();
      fileName = null;
    } else {
      JRubyMethodCategorizer categorizer = method.getSession().getJRubyMethodCategorizer();
      if (categorizer.isCompiledJRuby(method)) {
        methodName = sanitizeCompiledMethodName(method.getName());
        fileName = method.getMethodClass().getFilename();
      } else if (categorizer.isInterpretedJRuby(method)) {
        // For interpreted JRuby the full class name serves as the file name.
        fileName = method.getMethodClass().getFullName();
        methodName = method.getName();
      } else {
        methodName = null;
        fileName = null;
      }
    }
  }

  private static final String RUBY_SYNTHETIC = "$RUBY$SYNTHETIC";
  private static final String RUBY = "$RUBY$";

  /**
   * Keeps the text after the first marker and strips the marker: "x$RUBY$foo" gives "foo", and
   * "x$RUBY$SYNTHETIC__file__" gives "__file__", then "(root)"; names without the marker come back
   * unchanged.
   */
  private String sanitizeCompiledMethodName(String name) {
    int index = name.indexOf(RUBY);
    if (index >= 0) {
      name = name.substring(index);
      // The synthetic prefix must be tested first because it begins with the plain marker, so
      // stripping only that would leave "SYNTHETIC" in the name.
      if (name.startsWith(RUBY_SYNTHETIC)) {
        name = name.substring(RUBY_SYNTHETIC.length());
      } else {
        name = name.substring(RUBY.length());
      }
      if (name.equals("__file__")) {
        name = "(root)";
      }
    }
    return name;
  }

  @Override
  public boolean isJRubyMethod() {
    return methodName != null;
  }

  public MethodObject getMethod() {
    return location.getMethod();
  }

  public MethodLocation getLocation() {
    return location;
  }

  public String getJRubyMethodName() {
    return methodName;
  }
  
  public String getJRubyFileName() {
    return fileName;
  }
  

  @Override
  public int compareTo(ProviderEntry other, EntryContext context) {
    // The cast assumes both entries are of this type; any other entry throws ClassCastException.
    JRubyOrJavaMethod otherMethod = (JRubyOrJavaMethod) other;
    int result = location.compareToIgnoreCase(otherMethod.location); 
    if (result !=0 ) {
      return result;
    }
    return location.compareByMethodIndexAndLineNr(otherMethod.location);
  }
  
  @Override
  public int compareToUnique(UniqueEntry other) {
    JRubyOrJavaMethod otherMethod = (JRubyOrJavaMethod) other;
    return location.compareByMethodIndexAndLineNr(otherMethod.location);
  }

  @Override
  public PersistableProviderEntry getPersistable() {
    throw new NotImplementedException("NI");
  }


}
