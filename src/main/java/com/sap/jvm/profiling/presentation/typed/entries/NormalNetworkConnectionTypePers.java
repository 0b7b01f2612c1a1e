/*
 * Stores a connection type as a single boolean; read returns a new instance from that one value.
 */
package com.sap.jvm.profiling.presentation.typed.entries;

import com.sap.jvm.profiling.resource.ResourceReader;
import com.sap.jvm.profiling.resource.ResourceWriter;

import java.io.IOException;

public class NormalNetworkConnectionTypePers extends NormalNetworkConnectionType implements PersistableProviderEntry {

  /**
   * Template used only to call read; its flag value is never consulted.
   */
  static final NormalNetworkConnectionTypePers readerInstance = new NormalNetworkConnectionTypePers(true);

  public NormalNetworkConnectionTypePers(boolean isStreamSocket){
    super(isStreamSocket);
  }

  public PersistableProviderEntry read(ResourceReader rr) throws IOException {
    // Reads the single boolean that write emits.
    return new NormalNetworkConnectionTypePers(rr.readBoolean());
  }

  public void write(ResourceWriter w) throws IOException {
    w.writeBoolean(isStreamSocket());
  }

}
