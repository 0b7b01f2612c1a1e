/*
 * Holds a network port as a char, which is an unsigned 16-bit value from 0 to 65535. Ordering,
 * equality and hash all use that number, and getPersistable copies it into NormalNetworkPortPers.
 */
package com.sap.jvm.profiling.presentation.typed.entries;

import com.sap.jvm.profiling.presentation.typed.EntryContext;

public class NormalNetworkPort implements UniqueEntry {
  
  /**
   * The char type covers exactly the unsigned 16-bit port range, so no value is negative.
   */
  private final char port;

  public NormalNetworkPort(char port){
    this.port = port;
  }

  public int compareToUnique(UniqueEntry other) {
    return compareTo(other, null);
  }

  public int compareTo(ProviderEntry other, EntryContext context) {
    final NormalNetworkPort otherAddress = (NormalNetworkPort) other;
    // Since char is unsigned, port 65535 sorts after port 80.
    return port > otherAddress.port ? 1 : (port < otherAddress.port ? -1 : 0);
  }

  public char getPort(){
    return this.port;
  }
  
  public PersistableProviderEntry getPersistable() {
    return new NormalNetworkPortPers(port);
  }

  @Override
  public boolean equals(Object obj) {
    if(this == obj) return true;
    
    // Any object that is not a NormalNetworkPort, including null, is unequal.
    if (!(obj instanceof NormalNetworkPort)) return false;

    final NormalNetworkPort other = (NormalNetworkPort) obj;
    
    return this.getPort() == other.getPort();
    
  }
  
  @Override
  public int hashCode() {
    int hash;

    hash = 17;

    // The char widens to int, so port 80 hashes to 17*59 + 80 = 1083.
    hash = hash * 59 + this.getPort();

    return hash;
  }
}
