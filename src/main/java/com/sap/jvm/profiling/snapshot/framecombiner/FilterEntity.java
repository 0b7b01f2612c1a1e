package com.sap.jvm.profiling.snapshot.framecombiner;

import com.sap.jvm.profiling.resource.ResourceReader;
import com.sap.jvm.profiling.resource.ResourceWriter;
import com.sap.jvm.profiling.snapshot.filter.MethodFilter;

import java.io.IOException;

/**
 * Pairs one filter with the combined filter of all entities in the combination; a null filter
 * makes this the catch-all entity.
 */
public final class FilterEntity implements CombinedEntity {
  
  private static final int VERSION = 0;
  
  private final MethodFilter filter;
  private final MethodFilter anyFilter;
  
  /**
   * Creates a filter entity for the given filter and other included filter.
   * If filter is <code>null</code>, this is a catch-all for anything not filtered by other entities.
   * @param filter The uniquely responsible filter of this entity, or <code>null</code> if this is a catch-all-entity.
   * @param anyFilter The filter that combines the filters of all entities in the current stack combination.
   */
  public FilterEntity(MethodFilter filter, MethodFilter anyFilter) {
    this.filter = filter;
    this.anyFilter = anyFilter;
  }
  
  /**
   * Creates a filter entity from a resource.
   * @param reader Input resource field.
   * @throws IOException
   */
  public FilterEntity(ResourceReader reader) throws IOException {
    reader.readVersion(VERSION);
    // This flag matches write(): false means no own filter was stored, so this is the catch-all
    // entity.
    if (reader.readBoolean()) {
      this.filter = new MethodFilter(reader);
    } else {
      this.filter = null;
    }
    this.anyFilter = new MethodFilter(reader);
  }
  
  /**
   * Creates filter entities for a set of filters, plus one catch-all entity for anything not matched by the filters.
   * @param filters
   *          The set of filters to create filter entities from.
   * @return The combined entities.
   */
  public static FilterEntity[] create(MethodFilter[] filters) {
    // One extra slot holds the catch-all entity, which is always last. Example: 3 filters give 4
    // entities, the fourth with a null filter.
    FilterEntity[] entities = new FilterEntity[filters.length + 1];
    // All entities created here share this one combined filter, which is why equals and hashCode
    // include it.
    MethodFilter anyFilter = MethodFilter.createWide("any", filters, true);
    for (int i = 0; i < filters.length; ++i) {
      entities[i] = new FilterEntity(filters[i], anyFilter);
    }
    entities[filters.length] = new FilterEntity(null, anyFilter);
    return entities;
  }

  public MethodFilter getFilter() {
    return filter;
  }
  
  public MethodFilter getAnyFilter() {
    return anyFilter;
  }
  
  public boolean equals(Object obj) {
    if (obj instanceof FilterEntity) {
      FilterEntity other = (FilterEntity) obj;
      if (filter == null) {
        if (other.filter != null) return false;
      } else {
        if (other.filter == null) return false;
        if (!filter.equals(other.filter)) return false;
      }
      return anyFilter.equals(other.anyFilter);
    }
    return false;
  }
  
  public int hashCode() {
    int result = 0;
    if (filter != null) {
      result = filter.hashCode();
    }
    // A null filter adds 0, so the catch-all entity's hash is just the combined filter's hash.
    return result ^ anyFilter.hashCode();
  }
  
  public String toString() {
    if (filter == null) return "other";
    return filter.getName();
  }
  
  /**
   * Field order must match the reading constructor: version, presence flag, the optional own
   * filter, then the combined filter.
   */
  public void write(ResourceWriter writer) throws IOException {
    writer.writeVersion(VERSION);
    if (filter == null) {
      writer.writeBoolean(false);
    } else {
      writer.writeBoolean(true);
      filter.write(writer);
    }
    anyFilter.write(writer);
  }

  public boolean isOther() {
    return filter == null;
  }

  public FilterEntityMatcher createMatcher() {
    return new FilterEntityMatcher(filter, anyFilter);
  }

}
