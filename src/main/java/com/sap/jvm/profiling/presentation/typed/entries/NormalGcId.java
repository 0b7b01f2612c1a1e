/*
 * Wraps a long id as an entry that is its own persistable form, stored as exactly one 64-bit value
 * via writeInt64 and readInt64. Ordering is numeric by id and equality compares id alone.
 * readerInstance holds -1; read ignores its state.
 */
package com.sap.jvm.profiling.presentation.typed.entries;

import com.sap.jvm.profiling.presentation.typed.EntryContext;
import com.sap.jvm.profiling.resource.ResourceReader;
import com.sap.jvm.profiling.resource.ResourceWriter;

import java.io.IOException;

public class NormalGcId implements UniqueEntry, PersistableProviderEntry {
  static final NormalGcId readerInstance = new NormalGcId(-1L);

  private final long id;

  public NormalGcId(long id) {
    this.id = id;
  }

  public long getId() {
    return id;
  }

  public int compareToUnique(UniqueEntry other) {
    NormalGcId otherGc = (NormalGcId) other;
    // Uses branches instead of subtraction, so ids such as Long.MIN_VALUE and 1 still order
    // correctly.
    return (this.id < otherGc.id ? -1 : (this.id > otherGc.id ? 1 : 0));
  }

  public int compareTo(ProviderEntry other, EntryContext context) {
    return compareToUnique((NormalGcId) other);
  }

  public PersistableProviderEntry getPersistable() {
    // Returns itself because the entry already carries everything write needs.
    return this;
  }

  public PersistableProviderEntry read(ResourceReader reader) throws IOException {
    // Reads the single long written by write; no other data belongs to this entry.
    return new NormalGcId(reader.readInt64());
  }

  public void write(ResourceWriter writer) throws IOException {
    writer.writeInt64(this.getId());
  }

  @Override
  public boolean equals(Object obj) {
    if (this == obj) {
      return true;
    }

    if (obj == null) {
      return false;
    }

    return (this.getId() == ((NormalGcId) obj).getId());
  }

  @Override
  /* This has to be a good and correct hash function! */
  public int hashCode() {
    int hc = 17;
    int hashMultiplier = 59;
    hc = hc * hashMultiplier + (int) (this.getId() >>> 32);
    return hc;
  }
}
