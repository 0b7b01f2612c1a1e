/*
 * Wraps a frame-combiner FilterEntity as a comparable entry keyed by its filter's name.
 * compareToUnique compares names case-sensitively and compareTo ignores case; both share the same
 * null checks before that. getPersistable keeps only the name, or null, in a
 * NormalFilterEntityPers.
 */
package com.sap.jvm.profiling.presentation.typed.entries;

import com.sap.jvm.profiling.presentation.typed.EntryContext;
import com.sap.jvm.profiling.snapshot.framecombiner.FilterEntity;

/**
 * Wrapper for a {@link FilterEntity}.
 *
 */
public final class NormalFilterEntity implements UniqueEntry {
  private final FilterEntity entity;

  /**
  * @param entity the encapsulated {@link FilterEntity}
  */
  public NormalFilterEntity(FilterEntity entity) {
    assert entity != null;
    this.entity = entity;
  }
  
  public FilterEntity getEntity() {
    return entity;
  }

  public int compareToUnique(UniqueEntry other) {
    NormalFilterEntity otherEntity = (NormalFilterEntity) other;
    if (this.entity.getFilter() == null) {
      if (otherEntity.entity.getAnyFilter() == null) {
        return 0;
      }

      return 1;
    } else if (otherEntity.entity.getFilter() == null) {
      return -1;
    }

    // Reached only when both filters are non-null. String.compareTo orders by UTF-16 code units,
    // so "B" sorts before "a".
    return this.entity.getFilter().getName().compareTo(otherEntity.entity.getFilter().getName());
  }

  public int compareTo(ProviderEntry other, EntryContext context) {
    NormalFilterEntity otherEntity = (NormalFilterEntity) other;
    if (this.entity.getFilter() == null) {
      if (otherEntity.entity.getAnyFilter() == null) {
        return 0;
      }

      return 1;
    } else if (otherEntity.entity.getFilter() == null) {
      return -1;
    }

    // Same null handling as compareToUnique, but names are compared ignoring case, so "a" sorts
    // before "B" and "Foo" ties with "foo".
    return this.entity.getFilter().getName().compareToIgnoreCase(otherEntity.entity.getFilter().getName());
  }

  public PersistableProviderEntry getPersistable() {
    // A missing filter is persisted as a null name.
    String filterName = this.entity.getFilter() != null ? this.entity.getFilter().getName() : null;
    return new NormalFilterEntityPers(filterName);
  }
}
