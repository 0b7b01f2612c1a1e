package com.sap.jvm.profiling.snapshot.alloc;

import com.sap.jvm.profiling.snapshot.util.column.LongValueColumn;
import com.sap.jvm.profiling.snapshot.util.column.ObjectColumn;

/**
 * {@link ObjectColumn} storing instances of {@link BytesAndObjects}
 */
public interface BytesAndObjectsColumn extends
    ObjectColumn<BytesAndObjects> {

  /**
   * Gets the column storing the bytes values.
   * 
   * @return The column.
   */
  LongValueColumn getBytesColumn();

  /**
   * Gets the column storing the objects values.
   * 
   * @return The column.
   */
  LongValueColumn getObjectsColumn();

}
