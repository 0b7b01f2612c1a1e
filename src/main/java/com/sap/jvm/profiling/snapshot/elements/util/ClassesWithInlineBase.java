/*
 * Adds an array of class objects to the method filter and inline filter kept by
 * MethodFilterWithInlineBase. The stored form puts the superclass's filters first, then this
 * class's version, then the class array.
 */
package com.sap.jvm.profiling.snapshot.elements.util;

import com.sap.jvm.profiling.core.type.ClassObject;
import com.sap.jvm.profiling.resource.ResourceReader;
import com.sap.jvm.profiling.resource.ResourceWriter;
import com.sap.jvm.profiling.snapshot.filter.MethodFilter;

import java.io.IOException;

public class ClassesWithInlineBase extends MethodFilterWithInlineBase {

  private static final int VERSION = 0;

  /**
   * Held by reference; getClasses returns this same array, so a change made through it is visible
   * to the element.
   */
  private final ClassObject[] classes;

  public ClassesWithInlineBase(ClassObject[] classes, MethodFilter filter,
      MethodFilter inlineFilter) {
    super(filter, inlineFilter);

    this.classes = classes;
  }

  public ClassesWithInlineBase(ResourceReader reader) throws IOException {
    super(reader);
    // This class's own version follows the superclass data, matching the order in write.
    reader.readVersion(0, VERSION);

    classes = ArrayReadStoreUtlis.readClasses(reader);
  }

  public ClassObject[] getClasses() {
    return classes;
  }

  @Override
  public void write(ResourceWriter writer) throws IOException {
    super.write(writer);
    writer.writeVersion(VERSION);
    ArrayReadStoreUtlis.writeClasses(writer, classes);
  }
}
