/*
 * Pairs a method with a receiver class, so the same method combined with different receivers gives
 * separate entries. compareToUnique orders by receiver index and then method index. getPersistable
 * stores both method and receiver in a NormalMethodPers.
 */
package com.sap.jvm.profiling.presentation.typed.entries;

import com.sap.jvm.profiling.core.type.ClassObject;
import com.sap.jvm.profiling.core.type.MethodObject;
import com.sap.jvm.profiling.presentation.typed.EntryContext;

public class NormalMethodAndReceiver implements UniqueEntry {
  private final MethodObject method;
  private final ClassObject receiver;

  public NormalMethodAndReceiver(MethodObject method, ClassObject receiver) {
    this.method = method;
    this.receiver = receiver;
  }

  public MethodObject getMethod() {
    return method;
  }

  public ClassObject getReceiver() {
    return receiver;
  }

  public int compareToUnique(UniqueEntry other) {
    NormalMethodAndReceiver otherMethod = (NormalMethodAndReceiver) other;

    // Receiver is compared before method, so in this order all entries for one receiver sit next
    // to each other.
    int result = this.receiver.compareByIndex(otherMethod.receiver);
    if (result != 0) {
      return result;
    }

    return this.method.compareByIndex(otherMethod.method);
  }

  /**
   * Orders by receiver, ignoring case then by index, then by signature, then by return type, then
   * by method index. Each
   * string is compared ignoring case first, then case-sensitively as a tie-break.
   */
  public int compareTo(ProviderEntry other, EntryContext context) {
    NormalMethodAndReceiver otherMethod = (NormalMethodAndReceiver) other;

    int result = this.receiver.compareToIgnoreCase(otherMethod.receiver);
    if (result != 0) {
      return result;
    }

    // The index tie-break separates receivers that compare equal ignoring case before any method
    // data is looked at.
    result = this.receiver.compareByIndex(otherMethod.receiver);
    if (result != 0) {
      return result;
    }

    result = this.method.getSignatureUTF().compareToIgnoreCase(otherMethod.method.getSignatureUTF());
    if (result != 0) {
      return result;
    }

    // This case-sensitive pass decides only when signatures differ solely in case; for example,
    // "run()" and "Run()" tie ignoring case and are split here.
    result = this.method.getSignatureUTF().compareTo(otherMethod.method.getSignatureUTF());
    if (result != 0) {
      return result;
    }

    result = this.method.getReturnTypeUTF().compareToIgnoreCase(otherMethod.method.getReturnTypeUTF());
    if (result != 0) {
      return result;
    }

    result = this.method.getReturnTypeUTF().compareTo(otherMethod.method.getReturnTypeUTF());
    if (result != 0) {
      return result;
    }

    // The final index comparison separates methods whose signature and return type text both match
    // exactly.
    return this.method.compareByIndex(otherMethod.method);
  }

  public PersistableProviderEntry getPersistable() {
    return new NormalMethodPers(this.method, this.receiver);
  }
}
