/*
 * Represents a package name, either the package alone or the package together with its
 * subpackages. A type byte marks it as generic, root, default, no-stack or inlined-away. The
 * constructor links each instance to its subpackage variant and to its parent, both looked up
 * through MappingInformation, so walking getParentPackage climbs the dotted name up to the root
 * package. Equality, hashing and ordering use only the name and the subpackage flag. matches tests
 * whether this package falls under a given pattern package.
 */
package com.sap.jvm.profiling.impl.core.type;

import com.sap.jvm.profiling.core.type.PackageName;
import com.sap.jvm.profiling.core.type.UTF8String;
import com.sap.jvm.profiling.impl.util.MappingInformation;
import com.sap.jvm.profiling.resource.ResourceWriter;

import java.io.IOException;

public class PackageNameImpl implements PackageName {

  public static final byte GENERIC = 0;
  public static final byte ROOT = 1;
  public static final byte DEFAULT = 2;
  public static final byte NO_STACK = 3;
  public static final byte INLINED_AWAY = 4;

  public final UTF8String name;

  private final boolean includesSubPackages;
  private final byte type;
  /**
   * This field refers to the instance itself when includesSubPackages is true.
   */
  private final PackageName packageIncludingSubPackages;

  private final PackageName parent;

  public PackageNameImpl(UTF8String name, boolean includesSubPackages, byte type, MappingInformation mapInfo) {
    this.name = name;
    this.includesSubPackages = includesSubPackages;
    this.type = type;

    if (includesSubPackages) {
      this.packageIncludingSubPackages = this;
    } else {
      // The subpackage variant keeps this instance's type, so a DEFAULT package maps to a DEFAULT
      // variant that prints as "name.*".
      this.packageIncludingSubPackages = mapInfo.getPackageName(name, true, type);
    }

    // For example, "com.sap.jvm" has its last dot at 7, so its parent is "com.sap", looked up as
    // GENERIC with the same subpackage flag as this instance.
    int lastDot = name.lastIndexOf((byte) '.');

    if (lastDot < 0) {
      // direct child of the global root package
      UTF8String rootName = mapInfo.getRootPackage();

      // Only the root name itself gets a null parent. Every other name without a dot hangs
      // directly below the root package.
      if (name.equals(rootName)) {
        parent = null;
      } else {
        parent = mapInfo.getPackageName(rootName, includesSubPackages, ROOT);
      }
    } else {
      UTF8String parentName = mapInfo.intern(name.substring(0, lastDot));
      parent = mapInfo.getPackageName(parentName, includesSubPackages, GENERIC);
    }

  }

  @Override
  public UTF8String getName() {
    return name;
  }

  @Override
  public boolean includesSubPackages() {
    return includesSubPackages;
  }

  public void write(ResourceWriter writer) throws IOException {
    writer.writeUTF(name);
    writer.writeBoolean(includesSubPackages);
  }

  @Override
  public boolean equals(Object obj) {
    if (obj instanceof PackageNameImpl) {
      return equals((PackageNameImpl) obj);
    }

    return false;
  }

  public boolean equals(PackageNameImpl other) {

    // The type byte is not compared, so two instances with equal names and flags are equal even if
    // their types differ. hashCode follows the same rule.
    return this.name.equals(other.name) && includesSubPackages == other.includesSubPackages;
  }

  @Override
  public int hashCode() {
    return name.hashCode() ^ (includesSubPackages ? 1 : 0);
  }

  @Override
  public int compareTo(PackageName other) {

    int result = name.compareTo(other.getName());

    if (result == 0) {
      if (includesSubPackages == other.includesSubPackages()) {
        return 0;
      }

      // For equal names, the variant that includes subpackages sorts before the plain package.
      return includesSubPackages ? -1 : 1;
    }

    return result;
  }

  @Override
  public String toString() {
    // The root package with subpackages prints as "*", and a DEFAULT package with subpackages
    // prints as "name.*". Any other combination, including a GENERIC package with subpackages,
    // prints the bare name.
    if (includesSubPackages && isRootPackage()) {
      return "*";
    } else if (includesSubPackages && type == DEFAULT) {
      return name + ".*";
    }

    return name.toString();
  }

  @Override
  public PackageName asPackageWithSubPackages() {
    return packageIncludingSubPackages;
  }

  @Override
  public PackageName getParentPackage() {
    return parent;
  }

  @Override
  public boolean isDefaultPackage() {
    return type == DEFAULT;
  }

  @Override
  public boolean isInlinedAway() {
    return type == INLINED_AWAY;
  }

  @Override
  public boolean isNoStack() {
    return type == NO_STACK;
  }

  @Override
  public boolean isRootPackage() {
    return type == ROOT;
  }

  /**
   * Only the pattern's subpackage flag matters here; this instance's own flag is ignored. For the
   * pattern "com.sap" with subpackages: "com.sap" matches because the lengths are equal,
   * "com.sap.jvm" matches because the character at index 7 is '.', and "com.sapx" fails because
   * that character is 'x'.
   */
  @Override
  public boolean matches(PackageName other) {
    UTF8String otherName = other.getName();

    if(!other.includesSubPackages()) {
      return name.equals(otherName);
    }

    if (other.isRootPackage()) {
      return true;
    }

    if (name.startsWith(otherName)) {
      if (name.length() == otherName.length()) {
        // same length and matching prefix -> equal
        return true;
      } else {
        // name is longer than otherName -> check whether there is a dot after otherName
        return name.get(otherName.length()) == '.';
      }
    } else {
      return false;
    }
  }

}
