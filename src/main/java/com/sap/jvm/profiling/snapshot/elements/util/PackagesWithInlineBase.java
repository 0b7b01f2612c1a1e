/*
 * Adds an array of package names to the shared filter pair and stores it under version 1 as
 * PackageName objects. The reader constructor also decodes version 0, where packages were stored
 * as plain strings, and rebuilds PackageName objects through the session's PackageNameManager.
 */
package com.sap.jvm.profiling.snapshot.elements.util;

import com.sap.jvm.profiling.core.type.PackageName;
import com.sap.jvm.profiling.core.type.PackageNameManager;
import com.sap.jvm.profiling.core.type.UTF8String;
import com.sap.jvm.profiling.resource.ResourceReader;
import com.sap.jvm.profiling.resource.ResourceWriter;
import com.sap.jvm.profiling.snapshot.filter.MethodFilter;

import java.io.IOException;

public class PackagesWithInlineBase extends MethodFilterWithInlineBase {

  private static final int VERSION = 1;

  private final PackageName[] packages;

  public PackagesWithInlineBase(PackageName[] packages, MethodFilter filter,
      MethodFilter inlineFilter) {
    super(filter, inlineFilter);

    this.packages = packages;
  }

  /**
   * includeSubPackages only matters for version 0 data, where it is passed to getPackageName for
   * each string; version 1 data already holds complete PackageName objects.
   */
  public PackagesWithInlineBase(ResourceReader reader, boolean includeSubPackages) throws IOException {
    super(reader);

    // The result is the version found after the superclass data; any value other than 0 takes the
    // PackageName path.
    int version = reader.readVersion(0, VERSION);
    if (version == 0) {
      /* version 0 stored plain package name strings */
      UTF8String[] names = ArrayReadStoreUtlis.readIntenedUTFStrings(reader);
      PackageNameManager manager = reader.getSession().getPackageNameManager();

      this.packages = new PackageName[names.length];
      for (int i = 0; i < names.length; i++)
        packages[i] = manager.getPackageName(names[i], includeSubPackages);
    } else {
      this.packages = ArrayReadStoreUtlis.readPackageNames(reader);
    }
  }

  public PackageName[] getPackages() {
    return packages;
  }

  @Override
  public void write(ResourceWriter writer) throws IOException {
    super.write(writer);
    // Always writes version 1, so data read in the version 0 layout is stored in the PackageName
    // layout when written again.
    writer.writeVersion(VERSION);
    ArrayReadStoreUtlis.writePackageNames(writer, packages);
  }
}
