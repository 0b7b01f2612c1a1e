/*
 * Adds storage of the monitor id as one 64-bit value, plus equality and hash on that id. read
 * returns a new instance built from the stored value.
 */
package com.sap.jvm.profiling.presentation.typed.entries;

import com.sap.jvm.profiling.resource.ResourceReader;
import com.sap.jvm.profiling.resource.ResourceWriter;

import java.io.IOException;

public class NormalMonitorIdPers extends NormalMonitorId implements PersistableProviderEntry {
  
  /**
   * Template used only to call read; read never uses its own id.
   */
  static final NormalMonitorIdPers readerInstance = new NormalMonitorIdPers(-1);
  
  public NormalMonitorIdPers(long id){
    super(id);
  }

  public PersistableProviderEntry read(ResourceReader r) throws IOException {
    // Reads exactly the single int64 that write emits.
    return new NormalMonitorIdPers(r.readInt64());
  }
  
  public void write(ResourceWriter w) throws IOException {
    w.writeInt64(getId());
  }
  
  @Override
  public boolean equals(Object obj) {
    if(this == obj) return true;
    
    final NormalMonitorIdPers other = (NormalMonitorIdPers) obj;
    return getId() == other.getId();
  }
  
  @Override
  public int hashCode() {
    int hash;

    hash = 17;

    // Only the upper 32 bits of the id enter the hash, so ids 1 and 2 both hash to 17*59 = 1003.
    // Equal ids still always give equal hashes.
    hash = hash * 59 + (int) (getId() >>> 32);
    
    return hash;
  }
  
}
