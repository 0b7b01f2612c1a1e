/*
 * Wraps a network latency id as a long, taken either from a NetworkLatencyId or from a raw value.
 * Entries are ordered by numeric value, and getPersistable hands out a NormalNetworkLatencyIdPers
 * copy.
 */
package com.sap.jvm.profiling.presentation.typed.entries;

import com.sap.jvm.profiling.presentation.typed.EntryContext;
import com.sap.jvm.profiling.snapshot.resource.NetworkLatencyId;

public class NormalNetworkLatencyId implements UniqueEntry {

  private final long id;

  public NormalNetworkLatencyId(NetworkLatencyId id){
    // Copies the numeric id out, so the entry keeps no reference to the NetworkLatencyId.
    this(id.getId());
  }

  public NormalNetworkLatencyId(long id){
    this.id = id;
  }

  public long getId(){
    return this.id;
  }

  public int compareToUnique(UniqueEntry other) {
    final NormalNetworkLatencyId otherPers = (NormalNetworkLatencyId) other;
    // Uses explicit comparisons because subtracting two longs and narrowing the result to int
    // could give the wrong sign.
    return id < otherPers.id ? -1 : ( id > otherPers.id ? 1 : 0);
  }

  public int compareTo(ProviderEntry other, EntryContext context) {
    // The context is ignored, and other must be a NormalNetworkLatencyId.
    return compareToUnique((NormalNetworkLatencyId) other);
  }

  public PersistableProviderEntry getPersistable() {
    return new NormalNetworkLatencyIdPers(id);
  }
}
