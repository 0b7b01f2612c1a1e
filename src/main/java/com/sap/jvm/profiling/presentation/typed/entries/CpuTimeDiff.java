package com.sap.jvm.profiling.presentation.typed.entries;

import com.sap.jvm.profiling.resource.ResourceReader;
import com.sap.jvm.profiling.resource.ResourceWriter;

import java.io.IOException;

/**
 * Class that encapsulates a CPU time difference using the type specific abstraction layer.
 */
public class CpuTimeDiff extends CpuTime implements Difference {
  /**
   * special instance for reading only
   */ 
  static final CpuTimeDiff readerInstance = new CpuTimeDiff(0,0);

  /** 
   * Strings describing sub columns
   */
  static final String[] subColumnTitles = {DiffEntryUtils.DIFFERENCE_COLUMN_SUBTITEL, 
                                           DiffEntryUtils.OLD_VALUE_COLUMN_SUBTITEL, 
                                           DiffEntryUtils.NEW_VALUE_COLUMN_SUBTITEL};
  
  /**
   * Classes describing sub column types
   */
  static final Class[] subColumnTypes = {CpuTimeDiff.class, CpuTime.class, CpuTime.class};
  
  
  /**
   * This is the old value. The new value is rebuilt as otherCpuTime + difference.
   */
  private final long otherCpuTime;
 
  
  /**
   * Creates a new instance of {@link CpuTimeDiff}.
   * 
   * @param cpuTimeDiff the difference of the CPU time
   * @param otherCpuTime the other CPU time, i.e. the CPU time of the object(s) of which the difference is calculated 
   */
  CpuTimeDiff(long cpuTimeDiff, long otherCpuTime) {
    super(cpuTimeDiff);
    this.otherCpuTime = otherCpuTime;
  }

  public long getOtherTime() {
    return otherCpuTime;
  }
  
  public PersistableProviderEntry read(ResourceReader reader) throws IOException {
    long readValue = reader.readInt64();
    long readOther = reader.readInt64();
    
    return new CpuTimeDiff(readValue, readOther);
  }

  /**
   * The field order must match read(): the difference first, then the old value.
   */
  public void write(ResourceWriter writer) throws IOException {
    writer.writeInt64(getQuantity());
    writer.writeInt64(otherCpuTime);
  }

  /**
   * Ids follow the order of subColumnTitles and subColumnTypes: 0 is this difference, 1 is the old
   * CpuTime and 2 is the new CpuTime.
   */
  public ProviderEntry getSubColumnEntry(int subColId) {
    if (subColId == 0) {
      return this;
    } else if (subColId == 1) {
      return this.getOldValue();
    } else if (subColId == 2) {
      return this.getNewValue();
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
   * Only sub column 0, the difference, is standard. The old and new columns come after it.
   */
  public int getNrOfStandardSubColumns() {
    return 1;
  }

  /**
   * A zero difference counts as null even when the old value is nonzero.
   */
  public boolean isNull() {
    return getQuantity() == 0;
  }

  public ProviderEntry getNewValue() {
    return new CpuTime(otherCpuTime + getQuantity());
  }

  public ProviderEntry getOldValue() {
    return new CpuTime(otherCpuTime);
  }
}
