package com.sap.jvm.profiling.snapshot.gc;

import com.sap.jvm.profiling.memory.event.GcEventBase;
import com.sap.jvm.profiling.memory.event.GcStatistic;
import com.sap.jvm.profiling.resource.ResourceReader;
import com.sap.jvm.profiling.resource.ResourceWriter;
import com.sap.jvm.profiling.snapshot.util.Value;

import java.io.IOException;
import java.util.List;

/**
 * Per-event values are kept in three arrays indexed like valueElements. The element type picks the
 * array: types 0 (boolean) and 1 (long) use valueData, 2 uses strings, 3 uses long arrays.
 */
public class GcEventStatisticValue implements Value<GcEventStatisticValue> {
  
  private static final int VERSION = 0;
  private long[] valueData;
  private long[][] valueArrayData;
  private String[] valueStringData;
  private GcStatisticValue statisticData;

  final private List<GcEventStatisticValueElement> valueElements;
  
  /**
   * Constructs a GcEventValue which represents zero for every element.
   */
  public GcEventStatisticValue(List<GcEventStatisticValueElement> valueElements) {
    // The list is stored as given, and its positions index all three arrays.
    this.valueElements = valueElements;
    final int size = valueElements.size();
    this.valueData = new long[size];
    this.valueArrayData = new long[size][];
    this.valueStringData = new String[size];
    this.statisticData = GcStatisticValue.EMPTY;
  }
  
  /**
   * Constructs a gc event value from a gc statistic and event.
   * @param valueElements
   * @param gcStatistic
   * @param eventId Index of the event in the statistic's events
   */
  public GcEventStatisticValue(List<GcEventStatisticValueElement> valueElements, GcStatistic gcStatistic, int eventId) {
    // Starts from zero values, then replaces the empty statistic with this statistic's data.
    this(valueElements);
    this.statisticData = new GcStatisticValue(gcStatistic);
    final GcEventBase event = gcStatistic.getEvents()[eventId];
    for (int i = 0; i < valueElements.size(); i++) {
      GcEventStatisticValueElement element = valueElements.get(i);
      int type = element.getType();
      switch (type) {
        case 0: // boolean
        case 1: // long
          // Booleans are stored in valueData as long values.
          valueData[i] = element.getValue(event);
          break;
        case 2: // string
          valueStringData[i] = element.getStringValue(event);
          break;
        case 3: // long array
          valueArrayData[i] = element.getArrayValue(event);
          break;
        default:
          assert false;
          break;
      }
    }
  }

  /**
   * Constructs a gc event value from the data stored in the objects array.
   * @param valueElements The value elements that hold the value which are given by the objects array.
   * @param valueData Array with the data in the order stated by valueElements.
   * @param statisticData GC statistic value
   */
  public GcEventStatisticValue(List<GcEventStatisticValueElement> valueElements, Object[] valueData, GcStatisticValue statisticData) {
    this(valueElements);
    this.statisticData = statisticData;
    assert valueData.length == valueElements.size();
    for (int i = 0; i < valueData.length; i++) {
      switch (valueElements.get(i).getType()) {
        case 0: // boolean
        case 1: // long
          // Both boolean and long entries must be given as Long objects for this cast to work.
          this.valueData[i] = (Long) valueData[i];
          break;
        case 2: // string
          this.valueStringData[i] = (String) valueData[i];
          break;
        case 3: // long array
          this.valueArrayData[i] = (long[]) valueData[i];
          break;
        default:
          assert false;
          break;
      }
    }
  }

  /**
   * Constructs a gc event statistic value reading the values from the reader.
   * @param reader The reader it is read from
   */
  public GcEventStatisticValue(List<GcEventStatisticValueElement> valueElements, ResourceReader reader) throws IOException {
    this(valueElements);
    reader.readVersion(VERSION);
    statisticData = new GcStatisticValue(reader);
    final int size = valueElements.size();
    for (int i = 0; i < size; i++) {
      GcEventStatisticValueElement element = valueElements.get(i);
      int type = element.getType();
      switch (type) {
        case 0: // boolean
           // Booleans are stored as 1 or 0. write() emits true for any positive value.
           valueData[i] = reader.readBoolean() ? 1 : 0;
           break;
        case 1: // long
          valueData[i] = reader.readInt64();
          break;
        case 2: // string
          // A leading flag marks a string that is present. Absent strings stay null.
          if (reader.readBoolean()) {
            valueStringData[i] = reader.readString();
          }
          break;
        case 3: // long array
          // Length prefix. Because write() stores a null array with length 0, it reads back as an
          // empty array, not null.
          int length = reader.readInt32();
          valueArrayData[i] = new long[length];
          for (int ii = 0; ii < length; ii++) {
            valueArrayData[i][ii] = reader.readInt64();
          }
          break;
        default:
          assert false;
          break;
      }
    }
  }
  
  /**
   * Writes the value to the writer.
   * @param writer The writer used.
   */
  public void write(ResourceWriter writer) throws IOException {
    writer.writeVersion(VERSION);
    // Write order must match the reading constructor: version, statistic data, then each element's
    // value in list order.
    statisticData.write(writer);
    
    final int size = valueElements.size();
    for (int i = 0; i < size; i++) {
      final GcEventStatisticValueElement element = valueElements.get(i);
      int type = element.getType();
      switch (type) {
        case 0: // boolean
          writer.writeBoolean(valueData[i] > 0);
          break;
        case 1: // long
          writer.writeInt64(valueData[i]);
          break;
        case 2: // string
          writer.writeBoolean(valueStringData[i] != null); // test if string is null or not
          if (valueStringData[i] != null) {
            writer.writeString(valueStringData[i]);
          }
          break;
        case 3: // long array
          int length = valueArrayData[i] == null ? 0 : valueArrayData[i].length;
          writer.writeInt32(length);
          for (int ii = 0; ii < length; ii++) {
            writer.writeInt64(valueArrayData[i][ii]);
          }
          break;
        default:
          assert false;
          break;
      }
    }
  }
  
  /**
   * Returns the value for a value element.
   * @param element The element.
   * @return The value for the element.
   */
  public Object getElementValue(GcEventStatisticValueElement element) {
    // Linear search. The element must be in this value's list.
    final int index = valueElements.indexOf(element);
    assert index != -1;
    switch (element.getType()) {
      case 0: // boolean
      case 1: // long
        return valueData[index];
      case 2: // string
        return valueStringData[index];
      case 3: // long array
        return valueArrayData[index];
      default:
        assert false;
        return null;
    }
  }
  
  /**
   * Returns the GC statistic value associated with this GC event specific value.
   * @return The GC statistic value
   */
  public GcStatisticValue getGcStatisticData() {
    return statisticData;
  }

  @Override
  public GcEventStatisticValue getSum(GcEventStatisticValue toAdd) {
    final GcEventStatisticValue result = new GcEventStatisticValue(this.valueElements);
    result.statisticData = this.statisticData.getSum(toAdd.statisticData);
    // Only valueData is summed, so the result's string and array values stay null. toAdd needs at
    // least as many elements as this value.
    for (int i = 0; i < this.valueData.length; i++) {
      result.valueData[i] = this.valueData[i] + toAdd.valueData[i];
    }
    return result;
  }
}
