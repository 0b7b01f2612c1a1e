/*
 * Represents a file by its UTF-8 name and acts as its own persistable form, written and read as a
 * single string. The path and the bare file name are derived once in the constructor through
 * FileUtils. Display ordering uses the display name, comparing ignoring case and then
 * case-sensitively. compareToUnique and equals use the raw name, while hashCode uses the display
 * name.
 */
package com.sap.jvm.profiling.presentation.typed.entries;

import com.sap.jvm.profiling.core.type.UTF8Creator;
import com.sap.jvm.profiling.core.type.UTF8String;
import com.sap.jvm.profiling.i18n.I18n;
import com.sap.jvm.profiling.presentation.typed.EntryContext;
import com.sap.jvm.profiling.resource.ResourceReader;
import com.sap.jvm.profiling.resource.ResourceWriter;
import com.sap.jvm.profiling.util.io.FileUtils;

import java.io.IOException;

public final class NormalFileName implements PersistableProviderEntry, UniqueEntry {
  /**
   * Template instance with an empty name; read builds a new entry from the stream instead of using
   * its state.
   */
  static final NormalFileName readerInstance = new NormalFileName(UTF8Creator.create(""));

  private final UTF8String name;
  private final String pathName;
  private final String fileName;

  public NormalFileName(UTF8String name) {
    assert name != null;
    this.name = name;
    this.pathName = FileUtils.getFullPath(name.toString());
    this.fileName = FileUtils.getName(name.toString());
  }

  public UTF8String getName() {
    return name;
  }

  public String getDisplayFileName() {
    // Only empty names are replaced; any other name is shown verbatim, including its path.
    if (name.length() == 0) {
      return I18n.___2("<unknown file>");
    }
    return name.toString();
  }

  public String getPathName() {
    return pathName;
  }

  public String getFileName() {
    return fileName;
  }

  public int compareTo(ProviderEntry other, EntryContext context) {
    NormalFileName otherFile = (NormalFileName) other;
    String str1 = this.getDisplayFileName();
    String str2 = otherFile.getDisplayFileName();

    int result = str1.compareToIgnoreCase(str2);
    if (result == 0) {
      // The case-sensitive tie-break orders names that tie ignoring case, so "README" sorts before
      // "readme" because 'R' is below 'r'.
      result = str1.compareTo(str2);
    }
    return result;
  }

  public PersistableProviderEntry read(ResourceReader reader) throws IOException {
    return new NormalFileName(reader.readInternedUTF());
  }

  public void write(ResourceWriter writer) throws IOException {
    writer.writeUTF(this.name);
  }

  @Override
  public boolean equals(Object obj) {
    if (this == obj) {
      return true;
    }

    if (obj instanceof NormalFileName == false) {
      return false;
    }

    // Equality means identical raw names, the same test compareToUnique uses.
    return compareToUnique((NormalFileName) obj) == 0;
  }

  @Override
  public int hashCode() {
    // Equal raw names always give equal display names, so this hash agrees with equals.
    return getDisplayFileName().hashCode();
  }

  public int compareToUnique(UniqueEntry other) {
    NormalFileName otherFile = (NormalFileName) other;
    return this.name.compareTo(otherFile.name);
  }

  public PersistableProviderEntry getPersistable() {
    return this;
  }
}
