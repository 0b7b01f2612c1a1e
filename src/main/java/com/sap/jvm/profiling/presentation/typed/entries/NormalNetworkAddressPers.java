/*
 * Stores a network address and its local flag: write emits the address through IpAddressUtil and
 * then the flag, and read consumes them in the same order.
 */
package com.sap.jvm.profiling.presentation.typed.entries;

import com.sap.jvm.profiling.core.type.IpAddress;
import com.sap.jvm.profiling.net.event.IpAddressUtil;
import com.sap.jvm.profiling.resource.ResourceReader;
import com.sap.jvm.profiling.resource.ResourceWriter;

import java.io.IOException;

public class NormalNetworkAddressPers extends NormalNetworkAddress implements PersistableProviderEntry {

  /**
   * Template used only to call read; its null address is never read.
   */
  static final NormalNetworkAddressPers readerInstance = new NormalNetworkAddressPers(null, false);

  public NormalNetworkAddressPers(IpAddress address, boolean isLocal){
    super(address, isLocal);
  }

  public PersistableProviderEntry read(ResourceReader rr) throws IOException {
    // Java evaluates arguments left to right, so the address is read before the boolean, matching
    // the order in write.
    return new NormalNetworkAddressPers(IpAddressUtil.read(rr), rr.readBoolean());
  }

  public void write(ResourceWriter w) throws IOException {
    IpAddressUtil.write(w, getAddress());
    w.writeBoolean(isLocal());
  }


}
