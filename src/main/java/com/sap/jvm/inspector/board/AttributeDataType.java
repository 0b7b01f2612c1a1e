package com.sap.jvm.inspector.board;

/**
 * Data type of a board attribute's value.
 * The declaration order is the encoding: getDataType maps the index stored in a board to the
 * constant at that position, so reordering or inserting constants changes how boards decode.
 */
public enum AttributeDataType {

  TYPE_CHAR("CHAR", 1),
  TYPE_BOOL("BOOL", 1),
  TYPE_INT8("INT8", 1),
  TYPE_INT16("INT16", 2),
  TYPE_INT32("INT32", 4),
  TYPE_INT64("INT64", 8),
  TYPE_FLOAT("FLOAT", 4),
  TYPE_DOUBLE("DOUBLE", 8);

  private final String id;
  private final int sizeInBytes;

  private AttributeDataType(String id, int sizeInBytes) {
    this.id = id;
    this.sizeInBytes = sizeInBytes;
  }

  public String getId() {
    return id;
  }

  /** Size of one element of this type in a board. */
  public int getSizeInBytes() {
    return sizeInBytes;
  }

  /**
   * An index out of range yields TYPE_CHAR, the first constant.
   */
  public static AttributeDataType getDataType(int index) {
    AttributeDataType[] values = AttributeDataType.values();
    return index >= 0 && index < values.length ? values[index] : values[0];
  }

  public static int getIndexFor(AttributeDataType type) {
    return type.ordinal();
  }
}
