/*
 * Wraps a monitor id as a long, orders entries by numeric value, and hands out a
 * NormalMonitorIdPers copy for storage.
 */
package com.sap.jvm.profiling.presentation.typed.entries;

import com.sap.jvm.profiling.presentation.typed.EntryContext;

public class NormalMonitorId implements UniqueEntry {
  
  private final long id;

  public NormalMonitorId(long id){
    this.id = id;
  }
  
  public long getId(){
    return this.id;
  }
  
  public int compareToUnique(UniqueEntry other) {
    final NormalMonitorId otherPers = (NormalMonitorId) other;
    // Uses explicit comparisons because subtracting two longs and narrowing the result to int
    // could give the wrong sign.
    return id < otherPers.id ? -1 : ( id > otherPers.id ? 1 : 0);
  }

  public int compareTo(ProviderEntry other, EntryContext context) {
    // The context is ignored, and other must be a NormalMonitorId.
    return compareToUnique((NormalMonitorId) other);
  }

  public PersistableProviderEntry getPersistable() {
    return new NormalMonitorIdPers(id);
  }
}
