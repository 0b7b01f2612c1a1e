/*
 * Wraps a method invocation id as a long-valued entry ordered numerically. The MethodInvocationId
 * constructor keeps only its getId value, and getPersistable copies the long into a
 * NormalMethodInvocationIdPers.
 */
package com.sap.jvm.profiling.presentation.typed.entries;

import com.sap.jvm.profiling.presentation.typed.EntryContext;
import com.sap.jvm.profiling.snapshot.resource.MethodInvocationId;

public class NormalMethodInvocationId implements UniqueEntry {
  private final long id;

  public NormalMethodInvocationId(MethodInvocationId id) {
    this(id.getId());
  }

  public NormalMethodInvocationId(long id) {
    this.id = id;
  }

  public long getId() {
    return id;
  }

  public int compareToUnique(UniqueEntry other) {
    NormalMethodInvocationId otherInvocation = (NormalMethodInvocationId) other;
    // Uses branches rather than subtraction, avoiding the overflow that subtracting two longs
    // could produce.
    return (this.id < otherInvocation.id ? -1 : (this.id > otherInvocation.id ? 1 : 0));
  }

  public int compareTo(ProviderEntry other, EntryContext context) {
    return compareToUnique((NormalMethodInvocationId) other);
  }

  public PersistableProviderEntry getPersistable() {
    return new NormalMethodInvocationIdPers(this.id);
  }
}
