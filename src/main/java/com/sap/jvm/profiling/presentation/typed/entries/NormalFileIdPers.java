/*
 * Persistable form of NormalFileId that writes and reads id and index as two 64-bit values and
 * adds value equality over both fields. readerInstance, with both fields set to -1, is the
 * template instance; read does not use its state.
 */
package com.sap.jvm.profiling.presentation.typed.entries;

import com.sap.jvm.profiling.resource.ResourceReader;
import com.sap.jvm.profiling.resource.ResourceWriter;

import java.io.IOException;

public final class NormalFileIdPers extends NormalFileId 
       implements PersistableProviderEntry  {

  static final NormalFileIdPers readerInstance = 
      new NormalFileIdPers(-1L, -1L);
  
  public NormalFileIdPers(long id, long index) {
    super(id, index);
  }

  @Override
  public PersistableProviderEntry read(ResourceReader reader) throws IOException {
    // Java evaluates arguments left to right, so the first value read becomes id and the second
    // index, matching the order used by write.
    return new NormalFileIdPers(reader.readInt64(), reader.readInt64());
  }

  @Override
  public void write(ResourceWriter writer) throws IOException {
    writer.writeInt64(getId());
    writer.writeInt64(getIndex());
  }

  @Override
  public boolean equals(Object obj) {
    if (this == obj) {
      return true;
    }

    if (obj instanceof NormalFileIdPers == false) {
      return false;
    }

    // Requires both id and index to match, while the inherited compareTo looks at id alone.
    return (this.getId() == ((NormalFileIdPers) obj).getId()) && (this.getIndex() == ((NormalFileIdPers) obj).getIndex());
  }

  @Override
  /* This has to be a good and correct hash function! */
  public int hashCode() {
    int hc = 17;
    int hashMultiplier = 59;
    hc = hc * hashMultiplier + (int) (this.getId() >>> 32) + (int) (this.getIndex() >>> 32);
    return hc;
  }
}
