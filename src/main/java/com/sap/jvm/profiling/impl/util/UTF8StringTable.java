/*
 * Interns InternedUTF8StringImpl values in an open-addressing table with linear probing so equal
 * byte content shares one instance. It doubles from 128 slots when the load-factor limit is
 * exceeded and keeps a running total of lengths for getAverageLength.
 */
package com.sap.jvm.profiling.impl.util;

import com.sap.jvm.profiling.impl.core.type.InternedUTF8StringImpl;

/**
 * Class to do interning for strings. Does a linear search for collisions.
 *
 */
public final class UTF8StringTable {

  private InternedUTF8StringImpl[] entries;
  private int nrOfEntries;
  private int resizeLimit;
  /**
   * Sum of the lengths of all entries, kept in step with nrOfEntries; for example, entries of
   * length 3 and 5 give an average of 4.0.
   */
  private long overallLength;
  private final double maxLoadFactor;
  
  public UTF8StringTable(double maxLoadFactor) {
    if (maxLoadFactor < 0.1 || maxLoadFactor > 0.9) {
      throw new IllegalArgumentException("Illegal load factor of " + maxLoadFactor);
    }
    this.maxLoadFactor = maxLoadFactor;
    entries = new InternedUTF8StringImpl[128];
    nrOfEntries = 0;
    resizeLimit = (int)(entries.length * maxLoadFactor);
  }
  
  public UTF8StringTable() {
    this(0.75);
  }
  
  public synchronized int size() {
    return nrOfEntries;
  }
  
  public synchronized double getAverageLength() {
    if (nrOfEntries == 0) {
      return 0.0;
    }
    return 1.0 * overallLength / nrOfEntries;
  }
  
  public InternedUTF8StringImpl intern(InternedUTF8StringImpl toIntern) {
    final int hash = toIntern.hashCode();
    synchronized (this) {
      final int mask = entries.length - 1;
      for (int i = 0; i < entries.length; i++) {
        final int index = (hash + i) & mask;
        final InternedUTF8StringImpl currEntry = entries[index];
        if (currEntry == null) {
          add(index, toIntern);
          return toIntern;
        } else if (equals(currEntry, toIntern)) {
          return currEntry;
        }
      }
    }
    // With a load factor of at most 0.9 a resize happens before the table fills (115 of 128 slots
    // at most), so probing always meets an empty slot and this point is not reached.
    assert(false);
    return null;
  }
  
  /**
   * Compares contents rather than identity: lengths first, then bytes from the last index down to
   * 0, looking only at the first length() bytes of each array.
   */
  private boolean equals(InternedUTF8StringImpl string1, InternedUTF8StringImpl string2) {
    if (string1.length() != string2.length()) {
      return false;
    }
    final byte[] array1 = string1.getBytes();
    final byte[] array2 = string2.getBytes();
    for (int i = string1.length() - 1; i >= 0; i--) {
      if (array1[i] != array2[i]) {
        return false;
      }
    }
    return true;
  }
  
  private void add(int index, InternedUTF8StringImpl toAdd) {
    entries[index] = toAdd;
    nrOfEntries++;
    overallLength += toAdd.length();
    // Counters are cleared before rehashing because re-interning each old entry adds it back
    // through this method.
    if (nrOfEntries > resizeLimit) {
      InternedUTF8StringImpl[] oldEntries = entries;
      nrOfEntries = 0;
      overallLength = 0;
      entries = new InternedUTF8StringImpl[oldEntries.length * 2];
      resizeLimit = (int)(entries.length * maxLoadFactor);
      for (int i = 0; i < oldEntries.length; i++) {
        InternedUTF8StringImpl oldEntry = oldEntries[i];
        if (oldEntry != null) {
          intern(oldEntry);
        }
      }
    }
  }
}
