/*
 * Diff entry for invocation counts. The inherited quantity is the change, and otherNrOfInvocations
 * is the old count. The new count is derived as their sum. write emits the two longs that read
 * consumes in the same order. Sub-columns 0, 1 and 2 hold this diff, the old NrOfInvocations and
 * the new NrOfInvocations.
 */
package com.sap.jvm.profiling.presentation.typed.entries;

import com.sap.jvm.profiling.resource.ResourceReader;
import com.sap.jvm.profiling.resource.ResourceWriter;

import java.io.IOException;

public class NrOfInvocationsDiff extends NrOfInvocations implements Difference {

  static final NrOfInvocationsDiff readerInstance = new NrOfInvocationsDiff(0, -1);

  static final String subColumnTitles[] = new String[]{
    DiffEntryUtils.DIFFERENCE_COLUMN_SUBTITEL, 
    DiffEntryUtils.OLD_VALUE_COLUMN_SUBTITEL, 
    DiffEntryUtils.NEW_VALUE_COLUMN_SUBTITEL
  };
  /**
   * Index i here and in subColumnTitles describes the entry getSubColumnEntry(i) returns: this
   * diff, then the old and new values.
   */
  static final Class[] subColumnTypes = new Class[] {
    NrOfInvocationsDiff.class,
    NrOfInvocations.class,
    NrOfInvocations.class
  };

  private final long otherNrOfInvocations;

  NrOfInvocationsDiff(long nrOfInvocations, long otherNrOfInvocations) {
    super(nrOfInvocations);
    this.otherNrOfInvocations = otherNrOfInvocations;
  }

  public long getOtherNrOfInvocations() {
    return otherNrOfInvocations;
  }

  /**
   * Reads the change, then the old count; the pair must have been written by write in that order.
   */
  public PersistableProviderEntry read(ResourceReader reader) throws IOException {
    long readValue = reader.readInt64();
    long readOther = reader.readInt64();
    NrOfInvocationsDiff nrOfInvocationsDiff = new NrOfInvocationsDiff(readValue, readOther);
    return nrOfInvocationsDiff;
  }

  public void write(ResourceWriter writer) throws IOException {
    writer.writeInt64(getQuantity());
    writer.writeInt64(otherNrOfInvocations);
  }

  public ProviderEntry getSubColumnEntry(int subColId) {
    if (subColId == 0) {
      return this;
    } else if (subColId == 1) {
      return getOldValue();
    } else if (subColId == 2) {
      return getNewValue();
    } else {
      throw new IllegalArgumentException("subColId must be in range 0..2");
    }
  }

  public Class<? extends ProviderEntry>[] getSubColumnTypes() {
    return subColumnTypes;
  }

  public String[] getSubColumnTitles() {
    return subColumnTitles;
  }

  /**
   * Returns 1: of the three sub-columns, only index 0 falls in the standard count.
   */
  public int getNrOfStandardSubColumns() {
    return 1;
  }

  /**
   * A zero change counts as null regardless of the old count.
   */
  public boolean isNull() {
    return getQuantity() == 0;
  }

  public ProviderEntry getNewValue() {
    // New count equals change plus old; for example, 5 and 20 give 25.
    return new NrOfInvocations(getQuantity() + getOtherNrOfInvocations());
  }

  public ProviderEntry getOldValue() {
    return new NrOfInvocations(getOtherNrOfInvocations());
  }

}
