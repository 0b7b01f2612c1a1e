package com.sap.jvm.profiling.snapshot.gc;

import com.sap.jvm.profiling.snapshot.util.column.Column;
import com.sap.jvm.profiling.snapshot.util.column.ObjectColumn;

/**
 * Column of {@link GcEventStatisticValue}s.
 */
public interface GcEventStatisticValuesColumn extends ObjectColumn<GcEventStatisticValue> {
  
  /**
   * Returns a column with the values of one value element.
   * @param valueElement The value element accessed by the column
   * @return A column which represents the value element access for each element
   */
  public Column getColumn(GcEventStatisticValueElement valueElement);

  
  /**
   * Returns a column with the value of the value element stored in the {@link GcEventStatisticValue} accessed by index 
   * @param valueElementIndex The value element index accessed by the column
   * @return A column which represents the value element access for each element
   */
  public Column getColumn(int valueElementIndex);
  

  /**
   * Returns a column with the GcStatistics of the represented GcEvents.
   * @return The GC statistics on which the values of this column are derived
   */
  public GcStatisticValuesColumn getStatisticValuesColumn();

}
