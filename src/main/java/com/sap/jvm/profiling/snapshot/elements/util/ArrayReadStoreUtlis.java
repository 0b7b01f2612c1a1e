/*
 * Static helpers that store arrays of method, class, loader, package-name and UTF-8 string objects
 * through a ResourceWriter and read them back through a ResourceReader. Every array uses one
 * layout: a version, a 32-bit element count, then each element written by the matching per-type
 * call. A read method must be paired with the write method for the same element type, since the
 * per-element calls differ.
 */
package com.sap.jvm.profiling.snapshot.elements.util;

import com.sap.jvm.profiling.core.type.ClassLoaderObject;
import com.sap.jvm.profiling.core.type.ClassObject;
import com.sap.jvm.profiling.core.type.MethodObject;
import com.sap.jvm.profiling.core.type.PackageName;
import com.sap.jvm.profiling.core.type.UTF8String;
import com.sap.jvm.profiling.resource.ResourceReader;
import com.sap.jvm.profiling.resource.ResourceWriter;

import java.io.IOException;

public class ArrayReadStoreUtlis {

  /**
   * Written in front of every array; the readers pass it to readVersion as the highest version
   * they handle.
   */
  private static final int VERSION = 0;

  public static MethodObject[] readMethods(ResourceReader reader)
      throws IOException {
    // Checks the version written by writeMethods before the element count is read.
    reader.readVersion(0, VERSION);

    // The stored count sizes the array, so a count of 0 yields an empty array and no element
    // reads.
    MethodObject[] result = new MethodObject[reader.readInt32()];
    for (int i = 0; i < result.length; i++) {
      result[i] = reader.readMethodObject();
    }

    return result;
  }

  /**
   * Writes in the order readMethods reads: version, length, then each element; a null array throws
   * NullPointerException at methods.length.
   */
  public static void writeMethods(ResourceWriter writer, MethodObject[] methods)
      throws IOException {
    writer.writeVersion(VERSION);

    writer.writeInt32(methods.length);
    for (MethodObject method : methods) {
      writer.writeMethodObject(method);
    }
  }

  public static ClassObject[] readClasses(ResourceReader reader)
      throws IOException {
    reader.readVersion(0, VERSION);

    // Same count-then-elements pattern as readMethods, with each element read by readClassObject.
    ClassObject[] result = new ClassObject[reader.readInt32()];
    for (int i = 0; i < result.length; i++) {
      result[i] = reader.readClassObject();
    }

    return result;
  }

  public static void writeClasses(ResourceWriter writer, ClassObject[] classes)
      throws IOException {
    writer.writeVersion(VERSION);

    writer.writeInt32(classes.length);
    for (ClassObject clazz : classes) {
      writer.writeClassObject(clazz);
    }
  }

  public static ClassLoaderObject[] readLoaders(ResourceReader reader)
      throws IOException {
    reader.readVersion(0, VERSION);

    // Same pattern, with each element read by readClassLoaderObject to match writeLoaders.
    ClassLoaderObject[] result = new ClassLoaderObject[reader.readInt32()];
    for (int i = 0; i < result.length; i++) {
      result[i] = reader.readClassLoaderObject();
    }

    return result;
  }

  public static void writeLoaders(ResourceWriter writer,
      ClassLoaderObject[] loaders) throws IOException {
    writer.writeVersion(VERSION);

    writer.writeInt32(loaders.length);
    for (ClassLoaderObject loader : loaders) {
      writer.writeClassLoaderObject(loader);
    }
  }

  public static PackageName[] readPackageNames(ResourceReader reader)
      throws IOException {
    reader.readVersion(VERSION);

    // Elements come from readPackageName, matching writePackageName in writePackageNames.
    PackageName[] result = new PackageName[reader.readInt32()];
    for (int i = 0; i < result.length; i++) {
      result[i] = reader.readPackageName();
    }

    return result;
  }

  public static void writePackageNames(ResourceWriter writer,
      PackageName[] packageNames) throws IOException {
    writer.writeVersion(VERSION);

    writer.writeInt32(packageNames.length);
    for (PackageName name : packageNames) {
      writer.writePackageName(name);
    }
  }

  /**
   * Same layout as readUTFStrings, differing only in reading each element with readInternedUTF;
   * PackagesWithInlineBase uses it to decode version 0 package names.
   */
  public static UTF8String[] readIntenedUTFStrings(ResourceReader reader)
      throws IOException {
    reader.readVersion(0, VERSION);

    UTF8String[] result = new UTF8String[reader.readInt32()];
    for (int i = 0; i < result.length; i++) {
      result[i] = reader.readInternedUTF();
    }

    return result;
  }

  /**
   * Reads a string array like readIntenedUTFStrings, but without interning the
   * strings.
   */
  public static UTF8String[] readUTFStrings(ResourceReader reader)
      throws IOException {
    reader.readVersion(0, VERSION);

    UTF8String[] result = new UTF8String[reader.readInt32()];
    for (int i = 0; i < result.length; i++) {
      result[i] = reader.readUTF();
    }

    return result;
  }

  /**
   * Version, count, then each string through writeUTF.
   */
  public static void writeUTFStrings(ResourceWriter writer,
      UTF8String[] strings) throws IOException {
    writer.writeVersion(VERSION);

    writer.writeInt32(strings.length);
    for (UTF8String string : strings) {
      writer.writeUTF(string);
    }
  }
}
