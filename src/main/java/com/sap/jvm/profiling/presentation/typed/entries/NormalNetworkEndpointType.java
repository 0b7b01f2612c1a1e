/*
 * Wraps a connection side, either client or server, for use as a provider entry. Ordering and hash
 * use the side's numeric value, while equality compares the side objects themselves.
 * getPersistable copies the side into NormalNetworkEndpointTypePers.
 */
package com.sap.jvm.profiling.presentation.typed.entries;

import com.sap.jvm.profiling.presentation.typed.EntryContext;
import com.sap.jvm.profiling.snapshot.net.NetworkConnectionSideType;

public class NormalNetworkEndpointType implements UniqueEntry {
  
  private final NetworkConnectionSideType side;

  public NormalNetworkEndpointType(NetworkConnectionSideType side){
    this.side = side;
  }

  public int compareToUnique(UniqueEntry other) {
    return compareTo(other, null);
  }

  public int compareTo(ProviderEntry other, EntryContext context) {
    final NormalNetworkEndpointType otherAddress = (NormalNetworkEndpointType) other;
    // Subtracts the numeric values, so the result is negative when this side's value is smaller
    // and 0 for the same value.
    return side.getValue() - otherAddress.side.getValue();
  }

  public PersistableProviderEntry getPersistable() {
    return new NormalNetworkEndpointTypePers(side);
  }
  
  public NetworkConnectionSideType getSideType(){
    return this.side;
  }
  
  @Override
  public boolean equals(Object obj) {
    if(this == obj) return true;
    
    // Compares by reference, so entries are equal only when they hold the same side object.
    return side == ((NormalNetworkEndpointType)obj).side;
  }
  
  @Override
  public int hashCode() {
    int hash;

    hash = 17;

    // The side's numeric value v gives 17*59 + v = 1003 + v.
    hash = hash * 59 + side.getValue();

    return hash;
  }

}
