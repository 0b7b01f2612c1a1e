/*
 * Holds one long per GcStatisticValueElement for a single GC event, indexed by the element's
 * ordinal. The array is filled from a GcStatistic, from a versioned stream, or from a raw array.
 * write emits the version, the element count and the values, which the reader constructor expects
 * back in that order. getSum combines two values element-wise into a new object. The concurrency
 * group lives in its own slot of the same array.
 */
package com.sap.jvm.profiling.snapshot.gc;

import com.sap.jvm.profiling.memory.event.GcStatistic;
import com.sap.jvm.profiling.resource.ResourceReader;
import com.sap.jvm.profiling.resource.ResourceWriter;
import com.sap.jvm.profiling.snapshot.util.Value;
import com.sap.jvm.util.persistence.VersionMismatchException;

import java.io.IOException;

/**
 * Represent one statistic value for one GC event.
 **/
public class GcStatisticValue implements Value<GcStatisticValue> {

  private static final int VERSION = 3;

  public static final byte TYPE_UNSPECIFIED = 0;
  public static final byte TYPE_FULL_GC = 1;
  public static final byte TYPE_PARTIAL_GC = 2;
  public static final byte TYPE_CONCURRENT_GC = 3;

  /**
   * Array length for every instance; adding or removing an element changes it, and streams written
   * with another count are refused when read.
   */
  private static final int numValues = GcStatisticValueElement.values().length;
  private static final int idxConcurrencyGroup = GcStatisticValueElement.CONCURRENCY_GROUP.ordinal();

  // declared after numValues so that it gets a full-size array
  public static final GcStatisticValue EMPTY = new GcStatisticValue();

  /**
   * Not final, because the reader constructor replaces the array that the private constructor
   * created.
   */
  private long[] valueData;

  private GcStatisticValue() {
    valueData = new long[numValues];
  }

  public GcStatisticValue(GcStatistic gcStatisticEvent) {
    this();
    GcStatisticValueElement[] elements = GcStatisticValueElement.values();
    // Each element computes its own value from the event, in ordinal order.
    for (int i = 0; i < numValues; i++) {
      valueData[i] = elements[i].getValue(gcStatisticEvent);
    }
  }

  public GcStatisticValue(ResourceReader reader) throws IOException {
    this();
    reader.readVersion(VERSION);
    int size = reader.readInt32();
    // A stored count other than the current number of elements throws VersionMismatchException
    // instead of misreading the values.
    if (size != numValues) {
      throw new VersionMismatchException(size, numValues);
    }
    valueData = new long[numValues];
    for (int i = 0; i < size; i++) {
      valueData[i] = reader.readInt64();
    }
  }

  public GcStatisticValue(long[] data) {
    this();
    assert data.length <= numValues;
    // A shorter array fills only the leading slots, e.g. 3 values leave slot 3 onward at 0; a
    // longer array fails the assertion.
    System.arraycopy(data, 0, valueData, 0, data.length);
  }

  public long getElementValue(GcStatisticValueElement element) {
    return valueData[element.ordinal()];
  }

  public long getElementValue(int elementIdx) {
    return valueData[elementIdx];
  }

  /**
   * Stored as a long and narrowed to int on read.
   */
  public int getConcurrencyGroup() {
    return (int) valueData[idxConcurrencyGroup];
  }

  public void setConcurrencyGroup(int concurrencyGroup) {
    // The group may only be set while it is still 0, or to the value it already has.
    assert getConcurrencyGroup() == 0 || getConcurrencyGroup() == concurrencyGroup;
    this.valueData[idxConcurrencyGroup] = concurrencyGroup;
  }

  public void write(ResourceWriter writer) throws IOException {
    writer.writeVersion(VERSION);
    int size = valueData.length;
    writer.writeInt32(size);
    for (int i = 0; i < size; i++) {
      writer.writeInt64(valueData[i]);
    }
  }

  /**
   * Returns a new value and leaves both operands unchanged; the concurrency-group slot is summed
   * like every other element.
   */
  @Override
  public GcStatisticValue getSum(GcStatisticValue toAdd) {
    GcStatisticValue result = new GcStatisticValue();
    for (int i = 0; i < valueData.length; i++) {
      result.valueData[i] = this.valueData[i] + toAdd.valueData[i];
    }
    return result;
  }

}
