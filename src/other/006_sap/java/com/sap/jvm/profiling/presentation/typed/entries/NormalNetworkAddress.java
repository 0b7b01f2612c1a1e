/*
 * Pairs an IP address with a flag marking it as local. Ordering goes through IpAddressUtil.compare
 * on the address alone, while equality and hash use both the address and the flag. getPersistable
 * copies both values into NormalNetworkAddressPers.
 */
package com.sap.jvm.profiling.presentation.typed.entries;

import com.sap.jvm.profiling.core.type.IpAddress;
import com.sap.jvm.profiling.net.event.IpAddressUtil;
import com.sap.jvm.profiling.presentation.typed.EntryContext;

public class NormalNetworkAddress implements UniqueEntry{
  
  private final IpAddress address;
  private final boolean isLocal;

  public NormalNetworkAddress(IpAddress address, boolean isLocal){
    this.address = address;
    this.isLocal = isLocal;
  }



  public int compareToUnique(UniqueEntry other) {
    return compareTo(other, null);
  }

  public int compareTo(ProviderEntry other, EntryContext context) {
    final NormalNetworkAddress otherAddress = (NormalNetworkAddress) other;
    // The local flag does not take part in ordering, so two entries with the same address compare
    // as 0 even when one is local and the other is not.
    return IpAddressUtil.compare(address, otherAddress.address);
  }

  public IpAddress getAddress(){
    return this.address;
  }
  
  public boolean isLocal(){
    return this.isLocal;
  }

  public PersistableProviderEntry getPersistable() {
    return new NormalNetworkAddressPers(address, isLocal);
  }
  
  @Override
  public boolean equals(Object obj) {
    if(this == obj) return true;
    
    // Equal only when both the address and the local flag match.
    return address.equals(((NormalNetworkAddress)obj).getAddress()) &&
            isLocal == ((NormalNetworkAddress)obj).isLocal();
  }
  
  @Override
  public int hashCode() {
    int hash;

    hash = 17;

    // Mixes the address hash and then 1 or 0 for the flag, the same fields equals checks, so equal
    // entries hash alike.
    hash = hash * 59 + address.hashCode();
    hash = hash * 59 + (isLocal ? 1 : 0);

    return hash;
  }
}
