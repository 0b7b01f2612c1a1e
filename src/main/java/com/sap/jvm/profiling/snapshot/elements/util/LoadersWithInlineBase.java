/*
 * Adds an array of class loader objects to the method filter and inline filter kept by
 * MethodFilterWithInlineBase. The stored form puts the superclass's filters first, then this
 * class's version, then the loader array.
 */
package com.sap.jvm.profiling.snapshot.elements.util;

import com.sap.jvm.profiling.core.type.ClassLoaderObject;
import com.sap.jvm.profiling.resource.ResourceReader;
import com.sap.jvm.profiling.resource.ResourceWriter;
import com.sap.jvm.profiling.snapshot.filter.MethodFilter;

import java.io.IOException;

public class LoadersWithInlineBase extends MethodFilterWithInlineBase {

  private static final int VERSION = 0;

  /**
   * Held by reference; getLoaders returns this same array, so a change made through it is visible
   * to the element.
   */
  private final ClassLoaderObject[] loaders;

  public LoadersWithInlineBase(ClassLoaderObject[] loaders,
      MethodFilter filter, MethodFilter inlineFilter) {
    super(filter, inlineFilter);

    this.loaders = loaders;
  }

  public LoadersWithInlineBase(ResourceReader reader) throws IOException {
    super(reader);
    // This class's own version follows the superclass data, matching the order in write.
    reader.readVersion(0, VERSION);

    loaders = ArrayReadStoreUtlis.readLoaders(reader);
  }

  public ClassLoaderObject[] getLoaders() {
    return loaders;
  }

  @Override
  public void write(ResourceWriter writer) throws IOException {
    super.write(writer);
    writer.writeVersion(VERSION);
    ArrayReadStoreUtlis.writeLoaders(writer, loaders);
  }
}
