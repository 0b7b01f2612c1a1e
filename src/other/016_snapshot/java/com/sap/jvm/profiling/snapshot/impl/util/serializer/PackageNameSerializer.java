/*
 * Adapts the reader's and writer's own package name methods to the Serializer contract. It adds no
 * version tag or framing, so the format is whatever those methods use.
 */
package com.sap.jvm.profiling.snapshot.impl.util.serializer;

import com.sap.jvm.profiling.core.type.PackageName;
import com.sap.jvm.profiling.resource.ResourceReader;
import com.sap.jvm.profiling.resource.ResourceWriter;

import java.io.IOException;

public class PackageNameSerializer implements Serializer<PackageName> {
  
  @Override
  public PackageName read(ResourceReader reader) throws IOException {
    return reader.readPackageName();
  }
  
  @Override
  public void write(PackageName toWrite, ResourceWriter writer) throws IOException {
    writer.writePackageName(toWrite);
  }
}
