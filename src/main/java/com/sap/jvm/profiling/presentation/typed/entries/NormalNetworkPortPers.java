/*
 * Stores a port as one unsigned 16-bit value; read returns a new instance built from it.
 */
package com.sap.jvm.profiling.presentation.typed.entries;

import com.sap.jvm.profiling.resource.ResourceReader;
import com.sap.jvm.profiling.resource.ResourceWriter;

import java.io.IOException;

public class NormalNetworkPortPers extends NormalNetworkPort implements PersistableProviderEntry {

  /**
   * Template used only to call read; its port is never consulted.
   */
  static final NormalNetworkPortPers readerInstance = new NormalNetworkPortPers((char)0);

  public NormalNetworkPortPers(char port){
    super(port);
  }

  public PersistableProviderEntry read(ResourceReader rr) throws IOException {
    // The unsigned 16-bit value goes straight into the char field, so the full range 0 to 65535
    // round-trips.
    return new NormalNetworkPortPers(rr.readUint16());
  }

  public void write(ResourceWriter w) throws IOException {
    w.writeUint16(getPort());
  }

}
