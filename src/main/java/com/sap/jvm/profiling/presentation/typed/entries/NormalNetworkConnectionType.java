/*
 * Distinguishes stream sockets from other sockets by a single boolean. Ordering, equality and hash
 * all depend on that flag alone, and getPersistable copies it into
 * NormalNetworkConnectionTypePers.
 */
package com.sap.jvm.profiling.presentation.typed.entries;

import com.sap.jvm.profiling.presentation.typed.EntryContext;

public class NormalNetworkConnectionType implements UniqueEntry{
  
  private final boolean isStreamSocket;

  public NormalNetworkConnectionType(boolean isStreamSocket){
    this.isStreamSocket = isStreamSocket;
  }

  public int compareToUnique(UniqueEntry other) {
    return compareTo(other, null);
  }

  public int compareTo(ProviderEntry other, EntryContext context) {
    final NormalNetworkConnectionType otherAddress = (NormalNetworkConnectionType) other;
    // A false flag sorts before a true one, so stream sockets come last. Equal flags give 0.
    return isStreamSocket == otherAddress.isStreamSocket ? 0 : (isStreamSocket ? 1 : -1); 
  }

  public boolean isStreamSocket(){
    return this.isStreamSocket;
  }

  public PersistableProviderEntry getPersistable() {
    return new NormalNetworkConnectionTypePers(isStreamSocket);
  }
  
  @Override
  public boolean equals(Object obj) {
    if(this == obj) return true;
    
    return isStreamSocket == ((NormalNetworkConnectionType)obj).isStreamSocket;
  }
  
  @Override
  public int hashCode() {
    int hash;

    hash = 17;

    // A stream socket hashes to 17*59 + 1 = 1004, and any other socket to 1003.
    hash = hash * 59 + (isStreamSocket ? 1 : 0);

    return hash;
  }
}
