/*
 * Stores a filter-store entry's name, directory flag and class-filter flag so they can be written
 * to and read back from a resource. write emits a presence boolean, then the name only when
 * present, then the two flags, and read consumes them in the same order. Sorting compares names
 * ignoring case and puts a null name last. equals and hashCode also take both flags into account.
 * readerInstance is the private empty instance that read is called on; its state is not used.
 */
package com.sap.jvm.profiling.presentation.typed.entries;

import com.sap.jvm.profiling.core.type.UTF8Creator;
import com.sap.jvm.profiling.core.type.UTF8String;
import com.sap.jvm.profiling.presentation.typed.EntryContext;
import com.sap.jvm.profiling.resource.ResourceReader;
import com.sap.jvm.profiling.resource.ResourceWriter;
import com.sap.jvm.profiling.snapshot.filter.ProfilingFilterStoreEntry;

import java.io.IOException;

public class NormalFilterEntryPers implements PersistableProviderEntry  {

  static final NormalFilterEntryPers readerInstance = new NormalFilterEntryPers();

  /**
   * Fields are not final because read fills them in on a fresh instance after construction.
   */
  private UTF8String entryName = null;
  private boolean isDirectory = false;
  private boolean isClassFilter = false;
  
  private NormalFilterEntryPers() {
    // empty constructor is private
  }

  /**
   * A null entry yields an instance with no name and both flags false.
   */
  public NormalFilterEntryPers(final ProfilingFilterStoreEntry entry) {
    this();
    if (entry != null) {
      this.entryName = UTF8Creator.create(entry.getName());
      this.isDirectory = entry.isDirectory();
      this.isClassFilter = entry.isClassFilter();
    }
  }

  public String getEntryName() {
    // Throws NullPointerException when no name was stored.
    return this.entryName.toString();
  }

  public boolean isDirectory() {
    return this.isDirectory;
  }
  
  public boolean isClassFilter() {
    return this.isClassFilter;
  }
  
  public PersistableProviderEntry read(ResourceReader reader) throws IOException {
    NormalFilterEntryPers result = new NormalFilterEntryPers();
    // The presence flag must be read before the name and the two flags after it, mirroring write.
    // readInternedUTF supplies the name.
    boolean hasEntryName = reader.readBoolean();
    if (hasEntryName) {
      result.entryName = reader.readInternedUTF();
    }
    result.isDirectory = reader.readBoolean();
    result.isClassFilter = reader.readBoolean();
    return result;
  }

  public void write(ResourceWriter writer) throws IOException {
    writer.writeBoolean(this.entryName != null);
    if (this.entryName != null) {
      writer.writeUTF(this.entryName);
    }
    writer.writeBoolean(this.isDirectory);
    writer.writeBoolean(this.isClassFilter);
  }

  public int compareTo(final ProviderEntry other, final EntryContext context) {
    NormalFilterEntryPers otherEntity = (NormalFilterEntryPers) other;
    if (this.entryName == null) {
      if (otherEntity.entryName == null) {
        return 0;
      }

      // A missing name sorts after any present one; for example, null, "b", "A" sort to "A", "b",
      // null.
      return 1;
    } else if (otherEntity.entryName == null) {
      return -1;
    }

    return this.entryName.compareToIgnoreCase(otherEntity.entryName);
  }

  @Override
  @SuppressWarnings("PMD.OverrideBothEqualsAndHashcode")
  // we have an explicit corresponding hashCode method
  public boolean equals(final Object obj) {
    if (this == obj) {
      return true;
    }
    // Unlike compareTo, this is case-sensitive and also requires matching flags. obj must be this
    // type; two null names are equal.
    final NormalFilterEntryPers other = (NormalFilterEntryPers) obj;
    return (this.entryName == null
            ? other.entryName == null
            : other.entryName != null && getEntryName().equals(other.getEntryName()))
        && isClassFilter() == other.isClassFilter() 
        && isDirectory() == other.isDirectory();
  }

  @Override
  /* This has to be a good and correct hash function! */
  public int hashCode() {
    int hc = 17;
    int hashMultiplier = 59;
    // Folds in the name hash, then the class-filter flag, then the directory flag, multiplying by
    // 59 between steps. For example, a null name with both flags false gives ((17*59)*59)*59 =
    // 3491443.
    hc = hc * hashMultiplier + (this.entryName == null ? 0 : this.entryName.hashCode());
    hc = hc * hashMultiplier + (this.isClassFilter ? 1 : 0);
    hc = hc * hashMultiplier + (this.isDirectory ? 2 : 0);
    return hc;
  }
}
