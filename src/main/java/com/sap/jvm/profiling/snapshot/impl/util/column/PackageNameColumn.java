/*
 * Holds package names in a plain array in list order. Serialization writes a version, a 32-bit
 * count and then each name in order, and read rebuilds the array from the same sequence.
 */
package com.sap.jvm.profiling.snapshot.impl.util.column;

import com.sap.jvm.profiling.core.type.PackageName;
import com.sap.jvm.profiling.resource.ProgressReporter;
import com.sap.jvm.profiling.resource.ResourceReader;
import com.sap.jvm.profiling.resource.ResourceWriter;

import java.io.IOException;
import java.util.List;

/**
 * Class for storing a column of {@link PackageName} objects.
 * 
 */
public class PackageNameColumn implements SerializableColumn<PackageName> {
  
  /**
   * Current version of this column's serialization format.
   */
  private static final int VERSION = 0;

  /**
   * Array holding all packages.
   */
  private PackageName[] packages = new PackageName[0];
  
  /* (non-Javadoc)
   * @see com.sap.jvm.profiling.snapshot.impl.util.column.SerializableColumn#fromList(java.util.List)
   */
  @Override
  public void fromList(List<PackageName> list) {
    // Replaces the array with one holding the list's elements; the list itself is not kept.
    this.packages = list.toArray(new PackageName[list.size()]);
  }

  /* (non-Javadoc)
   * @see com.sap.jvm.profiling.snapshot.util.column.Column#get(int)
   */
  @Override
  public PackageName get(int index) {
    // An index outside 0 to size() - 1 throws ArrayIndexOutOfBoundsException.
    return this.packages[index];
  }

  /* (non-Javadoc)
   * @see com.sap.jvm.profiling.snapshot.impl.util.column.SerializableColumn#read(com.sap.jvm.profiling.resource.ResourceReader, com.sap.jvm.profiling.resource.ProgressReporter)
   */
  @Override
  public void read(ResourceReader reader, ProgressReporter reporter) throws IOException {
    reader.readVersion(VERSION);
    // The count sizes the array before any element is read, and a negative count makes the array
    // creation throw.
    this.packages = new PackageName[reader.readInt32()];
    for (int i = 0; i < this.packages.length; i++) {
      // Progress is reported once per element before it is read; if the reporter throws, the new
      // array stays assigned with its remaining entries null.
      reporter.reportNextOrThrow();
      this.packages[i] = reader.readPackageName();
    }
  }

  /* (non-Javadoc)
   * @see com.sap.jvm.profiling.snapshot.util.column.Column#size()
   */
  @Override
  public int size() {
    return this.packages.length;
  }

  /* (non-Javadoc)
   * @see com.sap.jvm.profiling.snapshot.impl.util.column.SerializableColumn#write(com.sap.jvm.profiling.resource.ResourceWriter, com.sap.jvm.profiling.resource.ProgressReporter)
   */
  @Override
  public void write(ResourceWriter writer, ProgressReporter reporter) throws IOException {
    writer.writeVersion(VERSION);
    // The count is written before the names so that read can size its array first.
    writer.writeInt32(this.packages.length);
    for (PackageName pkg : this.packages) {
      reporter.reportNextOrThrow();
      writer.writePackageName(pkg);
    }
  }

  /* (non-Javadoc)
   * @see com.sap.jvm.profiling.snapshot.impl.util.column.SerializableColumn#getWork(int)
   */
  @Override
  public long getWork(int size) {
    // One work unit per element, matching the one progress report per element in read and write.
    return size;
  }

}
