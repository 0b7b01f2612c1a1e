/*
 * Diff entry for byte counts. It reads two longs, the change and then the old count, and reports
 * three sub-columns: this diff and two plain byte entries.
 */
package com.sap.jvm.profiling.presentation.typed.entries;

import com.sap.jvm.profiling.resource.ResourceReader;

import java.io.IOException;

public class NrOfBytesDiff extends BaseDiffQuantity {
  /**
   * Instance used to invoke read, which returns a new entry built from the reader.
   */
  static final NrOfBytesDiff readerInstance = new NrOfBytesDiff(0, -1) ;
  
  static final String subColumnTitles[] = new String[]{
    DiffEntryUtils.DIFFERENCE_COLUMN_SUBTITEL,
    DiffEntryUtils.OLD_VALUE_COLUMN_SUBTITEL,
    DiffEntryUtils.NEW_VALUE_COLUMN_SUBTITEL
  };
  
  static final Class[] subColumnTypes = new Class[] {
    NrOfBytesDiff.class,
    NrOfBytes.class,
    NrOfBytes.class
  };
  
  NrOfBytesDiff(long nrOfBytes, long otherNrOfBytes) {
    super(nrOfBytes, otherNrOfBytes);
  }
  
  public PersistableProviderEntry read(ResourceReader reader) throws IOException {
    long readValue = reader.readInt64();
    long readOther = reader.readInt64();
    return new NrOfBytesDiff(readValue, readOther);
  }

  public Class<? extends ProviderEntry>[] getSubColumnTypes() {
    return subColumnTypes;
  }

  public String[] getSubColumnTitles() {
    return subColumnTitles;
  }

  public int getNrOfStandardSubColumns() {
    return 1;
  }

  /**
   * Wraps a raw quantity as a plain byte-count entry through NrOfBytes.PROTOTYPE, matching the
   * NrOfBytes types listed for sub-columns 1 and 2.
   */
  protected ProviderEntry create(long quantity) {
    return NrOfBytes.PROTOTYPE.create(quantity);
  }
}
