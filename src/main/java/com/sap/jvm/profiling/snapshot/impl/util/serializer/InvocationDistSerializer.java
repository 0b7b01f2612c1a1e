/*
 * Serializes any InvocationDist as a version tag followed by SimpleInvocationDist's own layout;
 * read checks the tag and always returns a SimpleInvocationDist parsed from the reader.
 */
package com.sap.jvm.profiling.snapshot.impl.util.serializer;

import com.sap.jvm.profiling.resource.ResourceReader;
import com.sap.jvm.profiling.resource.ResourceWriter;
import com.sap.jvm.profiling.snapshot.resource.InvocationDist;
import com.sap.jvm.profiling.snapshot.resource.SimpleInvocationDist;

import java.io.IOException;

public class InvocationDistSerializer implements Serializer<InvocationDist> {

  private static final int VERSION = 1;

  @Override
  public InvocationDist read(final ResourceReader reader) throws IOException {
    reader.readVersion(VERSION);
    return new SimpleInvocationDist(reader);
  }

  @Override
  public void write(final InvocationDist toWrite, final ResourceWriter writer) throws IOException {
    writer.writeVersion(VERSION);
    // Wrapping the input in SimpleInvocationDist lets any InvocationDist implementation be written
    // through the one layout that read parses.
    new SimpleInvocationDist(toWrite).write(writer);
  }
}
