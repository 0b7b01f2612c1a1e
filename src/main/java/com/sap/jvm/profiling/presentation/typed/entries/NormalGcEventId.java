/*
 * Wraps a GcEventId as an entry that is its own persistable form. getPersistable returns this,
 * write delegates to the id's own write, and read rebuilds the id with GcEventId's reader
 * constructor. Both comparisons defer to GcEventId.compareTo. readerInstance holds an id built
 * from zeros; read ignores its state.
 */
package com.sap.jvm.profiling.presentation.typed.entries;

import com.sap.jvm.profiling.presentation.typed.EntryContext;
import com.sap.jvm.profiling.resource.ResourceReader;
import com.sap.jvm.profiling.resource.ResourceWriter;
import com.sap.jvm.profiling.snapshot.gc.GcEventId;

import java.io.IOException;

public class NormalGcEventId implements UniqueEntry, PersistableProviderEntry {
  static final NormalGcEventId readerInstance = new NormalGcEventId(new GcEventId(0L, 0));

  private final GcEventId eventId;

  public NormalGcEventId(GcEventId eventId) {
    this.eventId = eventId;
  }

  public GcEventId getId() {
    return eventId;
  }

  public int compareToUnique(UniqueEntry other) {
    NormalGcEventId otherGc = (NormalGcEventId) other;
    // other must be a NormalGcEventId, or the cast throws ClassCastException.
    return this.eventId.compareTo(otherGc.eventId);
  }

  public int compareTo(ProviderEntry other, EntryContext context) {
    return compareToUnique((NormalGcEventId) other);
  }

  public PersistableProviderEntry getPersistable() {
    return this;
  }

  public PersistableProviderEntry read(ResourceReader reader) throws IOException {
    return new NormalGcEventId(new GcEventId(reader));
  }

  public void write(ResourceWriter writer) throws IOException {
    eventId.write(writer);
  }
}
