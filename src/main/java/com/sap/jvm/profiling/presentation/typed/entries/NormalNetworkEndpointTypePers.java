/*
 * Stores an endpoint side as its numeric value in one signed byte. read turns the byte back into a
 * side through NetworkConnectionSideType.get.
 */
package com.sap.jvm.profiling.presentation.typed.entries;

import com.sap.jvm.profiling.resource.ResourceReader;
import com.sap.jvm.profiling.resource.ResourceWriter;
import com.sap.jvm.profiling.snapshot.net.NetworkConnectionSideType;

import java.io.IOException;

public class NormalNetworkEndpointTypePers extends NormalNetworkEndpointType implements
    PersistableProviderEntry {

  /**
   * Template used only to call read; its side is never consulted.
   */
  static final NormalNetworkEndpointTypePers readerInstance = new NormalNetworkEndpointTypePers(NetworkConnectionSideType.SERVER);

  public NormalNetworkEndpointTypePers(NetworkConnectionSideType side){
    super(side);
  }

  public PersistableProviderEntry read(ResourceReader rr) throws IOException {
    // The byte read here is the value write stores with writeInt8, so a round trip works only for
    // side values that fit in eight bits.
    return new NormalNetworkEndpointTypePers(NetworkConnectionSideType.get(rr.readInt8()));
  }

  public void write(ResourceWriter w) throws IOException {
    w.writeInt8(getSideType().getValue());
  }
}
