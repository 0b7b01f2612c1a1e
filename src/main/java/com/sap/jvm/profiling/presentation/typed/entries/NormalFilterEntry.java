/*
 * Wraps a node of the profiling filter store, optionally together with its combined entity, as a
 * comparable entry. compareToUnique tells nodes apart by depth and then by the names along their
 * parent chains. compareTo, by contrast, looks only at the node's own name, ignoring case.
 * getPersistable stores the node's name and flags but not the entity.
 */
package com.sap.jvm.profiling.presentation.typed.entries;

import com.sap.jvm.profiling.presentation.typed.EntryContext;
import com.sap.jvm.profiling.snapshot.filter.ProfilingFilterStoreEntry;
import com.sap.jvm.profiling.snapshot.framecombiner.CombinedEntity;

/**
 * Wrapper for a {@link ProfilingFilterStoreEntry}, optionally with its {@link CombinedEntity}.
 */
public final class NormalFilterEntry implements UniqueEntry {
  private final ProfilingFilterStoreEntry entry;
  private final CombinedEntity entity;

  /**
   * @param entry the wrapped {@link ProfilingFilterStoreEntry};
   * {@link #getEntity} returns null for entries created this way
   */
  public NormalFilterEntry(ProfilingFilterStoreEntry entry) {
    this.entry = entry;
    this.entity = null;
  }
  
  /**
  * Constructor that also keeps the associated entity.
  */
  public NormalFilterEntry(ProfilingFilterStoreEntry entry, CombinedEntity entity) {
    this.entry = entry;
    this.entity = entity;
  }
  
  public ProfilingFilterStoreEntry getEntry() {
    return entry;
  }

  public CombinedEntity getEntity() {
    return entity;
  }

  public int compareToUnique(UniqueEntry other) {
    NormalFilterEntry otherFilter = (NormalFilterEntry) other;
    // Depth decides first, so an entry at depth 1 precedes any entry at depth 2 regardless of
    // name.
    int thisDepth = this.entry.getDepth();
    int otherDepth = otherFilter.entry.getDepth();
    if (thisDepth < otherDepth) {
      return -1;
    } else if (thisDepth > otherDepth) {
      return 1;
    }

    ProfilingFilterStoreEntry thisEntry = this.entry;
    ProfilingFilterStoreEntry otherEntry = otherFilter.entry;
    // Walks both parent chains in step, from the entry itself toward the root; the first differing
    // name decides.
    while (thisEntry != null) {
      int result = thisEntry.getName().compareTo(otherEntry.getName());
      if (result != 0) {
        return result;
      }
      thisEntry = thisEntry.getParent();
      otherEntry = otherEntry.getParent();
    }

    return 0;
  }

  public int compareTo(ProviderEntry other, EntryContext context) {
    NormalFilterEntry otherEntry = (NormalFilterEntry) other;
    // Only the node's own name is compared, ignoring case, so nodes with the same name under
    // different parents tie here.
    return this.entry.getName().compareToIgnoreCase(otherEntry.entry.getName());
  }

  public PersistableProviderEntry getPersistable() {
    return new NormalFilterEntryPers(getEntry());
  }
}
