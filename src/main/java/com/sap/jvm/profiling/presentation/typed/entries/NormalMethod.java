/*
 * Wraps a MethodObject as an entry. compareToUnique tells methods apart by index alone. compareTo
 * first uses the method's case-insensitive comparison and falls back to index, so methods that
 * compare alike ignoring case are still ordered. getPersistable stores the method without a
 * receiver.
 */
package com.sap.jvm.profiling.presentation.typed.entries;

import com.sap.jvm.profiling.core.type.MethodObject;
import com.sap.jvm.profiling.presentation.typed.EntryContext;

/**
 * Wrapper for a {@link MethodObject}.
 * @see NormalMethodAndReceiver for a {@link #getMethod method} that can have different receivers
 */
public final class NormalMethod implements UniqueEntry {
  private final MethodObject method;

  public NormalMethod(MethodObject method) {
    this.method = method;
  }

  public MethodObject getMethod() {
    return method;
  }

  public int compareToUnique(UniqueEntry other) {
    NormalMethod otherMethod = (NormalMethod) other;
    // Index only, so two method objects with the same index are treated as the same entry.
    return this.method.compareByIndex(otherMethod.method);
  }

  public int compareTo(ProviderEntry other, EntryContext context) {
    NormalMethod otherMethod = (NormalMethod) other;

    int result = this.method.compareToIgnoreCase(otherMethod.method);
    if (result != 0) {
      return result;
    }

    return this.method.compareByIndex(otherMethod.method);
  }

  public PersistableProviderEntry getPersistable() {
    return new NormalMethodPers(this.method);
  }
}
