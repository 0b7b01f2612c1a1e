/*
 * Diff entry for blocked-event counts. Its own quantity is the change, and the old count goes in
 * as the second super argument and comes back through getTotalQuantity. read and write keep both
 * longs in a fixed order. getSubColumnEntry exposes the diff, the old value and the new value as
 * three sub-columns, whose titles and types sit at the same indexes.
 */
package com.sap.jvm.profiling.presentation.typed.entries;

import com.sap.jvm.profiling.resource.ResourceReader;
import com.sap.jvm.profiling.resource.ResourceWriter;

import java.io.IOException;

public class NrOfBlockedEventsDiff extends NrOfBlockedEvents implements Difference {

  /**
   * Shared instance used to call read; read builds a fresh entry from the stream and never uses
   * this object's own values.
   */
  static final NrOfBlockedEventsDiff readerInstance = new NrOfBlockedEventsDiff(0, -1);

  static final String subColumnTitles[] = new String[]{
    DiffEntryUtils.DIFFERENCE_COLUMN_SUBTITEL,
    DiffEntryUtils.OLD_VALUE_COLUMN_SUBTITEL,
    DiffEntryUtils.NEW_VALUE_COLUMN_SUBTITEL
  };
  static final Class[] subColumnTypes = new Class[] {
    NrOfBlockedEventsDiff.class,
    NrOfBlockedEvents.class,
    NrOfBlockedEvents.class
  };

  NrOfBlockedEventsDiff(long nrOfBlockedEvents, long otherNrOfBlockedEvents) {
    super(nrOfBlockedEvents, otherNrOfBlockedEvents);
  }

  /**
   * The old count is kept in the superclass total slot, so it is returned from getTotalQuantity.
   */
  public long getOtherNrOfEvents() {
    return getTotalQuantity();
  }

  public PersistableProviderEntry read(ResourceReader reader) throws IOException {
    long readValue = reader.readInt64();
    long readOther = reader.readInt64();
    NrOfBlockedEventsDiff nrOfBlockedEventsDiff = new NrOfBlockedEventsDiff(readValue, readOther);
    return nrOfBlockedEventsDiff;
  }

  /**
   * Writes the quantity, then the old count, the same order read expects.
   */
  public void write(ResourceWriter writer) throws IOException {
    writer.writeInt64(getQuantity());
    writer.writeInt64(getOtherNrOfEvents());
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

  public int getNrOfStandardSubColumns() {
    return 1;
  }

  public boolean isNull() {
    return getQuantity() == 0;
  }

  public ProviderEntry getNewValue() {
    // The new count is the change plus the old count; for example, quantity 3 with old 5 gives 8.
    return new NrOfBlockedEvents(getQuantity() + getOtherNrOfEvents());
  }

  public ProviderEntry getOldValue() {
    return new NrOfBlockedEvents(getOtherNrOfEvents());
  }


}
