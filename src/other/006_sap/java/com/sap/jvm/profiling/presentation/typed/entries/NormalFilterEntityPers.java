/*
 * Persists a filter name, possibly null, as a presence boolean followed by a UTF-8 string read
 * back with readInternedUTF. Ordering and equality both go through compareTo, which ignores case
 * and puts a null name after any present one. hashCode folds case per character, so names
 * differing only in letter case hash alike.
 */
package com.sap.jvm.profiling.presentation.typed.entries;

import com.sap.jvm.profiling.core.type.UTF8Creator;
import com.sap.jvm.profiling.core.type.UTF8String;
import com.sap.jvm.profiling.presentation.typed.EntryContext;
import com.sap.jvm.profiling.resource.ResourceReader;
import com.sap.jvm.profiling.resource.ResourceWriter;

import java.io.IOException;

public class NormalFilterEntityPers implements PersistableProviderEntry  {

  /**
   * The cast selects the UTF8String constructor; a bare null would match both constructors and
   * fail to compile as ambiguous.
   */
  static final NormalFilterEntityPers readerInstance = new NormalFilterEntityPers((UTF8String) null);

  private UTF8String filterName = null;

  /**
   * A null String leaves filterName null rather than creating an empty name.
   */
  public NormalFilterEntityPers(String filterName) {
    if (filterName != null) {
      this.filterName = UTF8Creator.create(filterName);
    }
  }
  
  public NormalFilterEntityPers(UTF8String filterName) {
    this.filterName = filterName;
  }
  
  public String getFilterName() {
    if (filterName == null) {
      return null;
    }
    return filterName.toString();
  }

  public PersistableProviderEntry read(ResourceReader reader) throws IOException {
    boolean hasFilterName = reader.readBoolean();
    // Mirrors write: the name is consumed only when the preceding boolean is true.
    return new NormalFilterEntityPers(hasFilterName ? reader.readInternedUTF() : null);
  }

  public void write(ResourceWriter writer) throws IOException {
    writer.writeBoolean(this.filterName != null);
    if (filterName != null) {
      writer.writeUTF(this.filterName);
    }
  }

  public int compareTo(ProviderEntry other, EntryContext context) {
    NormalFilterEntityPers otherEntity = (NormalFilterEntityPers) other;
    if (this.filterName == null) {
      if (otherEntity.filterName == null) {
        return 0;
      }

      return 1;
    } else if (otherEntity.filterName == null) {
      return -1;
    }

    return this.filterName.compareToIgnoreCase(otherEntity.filterName);
  }

  @Override
  public boolean equals(Object obj) {
    if (this == obj) {
      return true;
    }

    // Passes a null context, which compareTo never reads, so equality ignores case just as sorting
    // does.
    return this.compareTo((NormalFilterEntityPers) obj, null) == 0;
  }

  @Override
  /* This has to be a good and correct hash function! */
  public int hashCode() {
    if (this.filterName == null) {
      // Constant hash for the null name; every named entry uses the per-character loop below.
      return 17;
    }
    String name = this.filterName.toString();
    int h = 0;
    for (int i = 0; i < name.length(); i++) {
      // Uses a 31-multiplier string hash over case-folded characters. For example, "Ab" and "aB"
      // both fold to "ab", giving 31*97 + 98 = 3105.
      h = 31 * h + Character.toLowerCase(Character.toUpperCase(name.charAt(i)));
    }
    return h;
  }
}
