/*
 * Interns PackageNameImpl values in an open-addressing hash table with linear probing, so equal
 * names share one instance; the table doubles once its entry count exceeds the load-factor limit.
 */
package com.sap.jvm.profiling.impl.util;

import com.sap.jvm.profiling.impl.core.type.PackageNameImpl;

/**
 * Special version of a StringTable for PackageNames only
 *
 */
public class PackageNameTable {

  private PackageNameImpl[] entries;
  private int nrOfEntries;
  private int resizeLimit;
  private final double maxLoadFactor;
  
  public PackageNameTable(double maxLoadFactor) {
    if (maxLoadFactor < 0.1 || maxLoadFactor > 0.9) {
      throw new IllegalArgumentException("Illegal load factor of " + maxLoadFactor);
    }
    this.maxLoadFactor = maxLoadFactor;
    // Capacity stays a power of two (128, then doubling), so hash & (length - 1) is a valid index
    // even for negative hashes.
    entries = new PackageNameImpl[128];
    nrOfEntries = 0;
    resizeLimit = (int)(entries.length * maxLoadFactor);
  }
  
  public PackageNameTable() {
    this(0.75);
  }
  
  public synchronized int size() {
    return nrOfEntries;
  }
  
  public PackageNameImpl intern(PackageNameImpl toIntern) {
    final int hash = toIntern.hashCode();
    synchronized (this) {
      final int mask = entries.length - 1;
      for (int i = 0; i < entries.length; i++) {
        final int index = (hash + i) & mask;
        final PackageNameImpl currEntry = entries[index];
        if (currEntry == null) {
          add(index, toIntern);
          return toIntern;
        } else if (currEntry.equals(toIntern)) {
          return currEntry;
        }
      }
    }
    assert(false);
    return null;
  }
  
  private void add(int index, PackageNameImpl toAdd) {
    entries[index] = toAdd;
    nrOfEntries++;
    // With load factor 0.75 the first resize happens on the 97th entry (limit 96). Old entries are
    // re-interned into the doubled array, which re-enters this monitor because the caller already
    // holds it.
    if (nrOfEntries > resizeLimit) {
      PackageNameImpl[] oldEntries = entries;
      nrOfEntries = 0;
      entries = new PackageNameImpl[oldEntries.length * 2];
      resizeLimit = (int)(entries.length * maxLoadFactor);
      for (int i = 0; i < oldEntries.length; i++) {
        PackageNameImpl oldEntry = oldEntries[i];
        if (oldEntry != null) {
          intern(oldEntry);
        }
      }
    }
  }
  
}
