/*
 * Holds a file's id and index as a comparable entry. Ordering uses only the id, and getPersistable
 * copies both values into a NormalFileIdPers for storage.
 */
package com.sap.jvm.profiling.presentation.typed.entries;

import com.sap.jvm.profiling.presentation.typed.EntryContext;

public class NormalFileId implements UniqueEntry {
  private final long id;
  private final long index;

  public NormalFileId(long id, long index) {
    this.id = id;
    this.index = index;
  }

  public long getId() {
    return id;
  }

  public long getIndex() {
    return index;
  }

  @Override
  public int compareToUnique(UniqueEntry other) {
    NormalFileId otherFile = (NormalFileId) other;
    // Uses branches rather than subtraction, so large or negative longs cannot overflow the
    // result; index is ignored, so two files with the same id compare equal.
    return (this.id < otherFile.id ? -1 : (this.id > otherFile.id ? 1 : 0));
  }

  public int compareTo(ProviderEntry other, EntryContext context) {
    return compareToUnique((NormalFileId) other);
  }

  @Override
  public PersistableProviderEntry getPersistable() {
    return new NormalFileIdPers(id, index);
  }
}
