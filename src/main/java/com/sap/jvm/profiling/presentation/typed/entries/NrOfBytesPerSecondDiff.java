/*
 * Diff entry for byte-per-second rates. It stores the change and the old value as two longs, read
 * in that order. Its old and new sub-columns are typed as NrOfBytes.
 */
package com.sap.jvm.profiling.presentation.typed.entries;

import com.sap.jvm.profiling.resource.ResourceReader;

import java.io.IOException;

public class NrOfBytesPerSecondDiff extends BaseDiffQuantity {
  /**
   * Instance used only to call read, which builds a separate entry from the reader.
   */
  static final NrOfBytesPerSecondDiff readerInstance = new NrOfBytesPerSecondDiff(0, -1) ;
  
  static final String subColumnTitles[] = new String[]{
    DiffEntryUtils.DIFFERENCE_COLUMN_SUBTITEL,
    DiffEntryUtils.OLD_VALUE_COLUMN_SUBTITEL,
    DiffEntryUtils.NEW_VALUE_COLUMN_SUBTITEL
  };
  
  static final Class[] subColumnTypes = new Class[] {
    NrOfBytesPerSecondDiff.class,
    NrOfBytes.class,
    NrOfBytes.class
  };

  
  NrOfBytesPerSecondDiff(long nrOfBytes, long otherNrOfBytes) {
    super(nrOfBytes, otherNrOfBytes);
  }
  
  public PersistableProviderEntry read(ResourceReader reader) throws IOException {
    long readValue = reader.readInt64();
    long readOther = reader.readInt64();
    return new NrOfBytesPerSecondDiff(readValue, readOther);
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

  protected ProviderEntry create(long quantity) {
    // Builds the plain entry as NrOfBytes through its prototype, consistent with subColumnTypes.
    return NrOfBytes.PROTOTYPE.create(quantity);
  }
  
}
