/*
 * Lists the four variability kinds, each with a textual id, and converts between a constant and
 * the integer stored in a board. That integer is the ordinal, so
 * getIndexFor(getVariabilityType(i)) returns i for every i from 0 to 3.
 */
package com.sap.jvm.inspector.board;

/**
 * Whether a board attribute's value changes, and whether the VM or the reader computes it.
 * The declaration order is the encoding: getVariabilityType maps the index stored in a board to the
 * constant at that position, so reordering or inserting constants changes how boards decode.
 */
public enum AttributeVariabilityType {

  TYPE_STATIC("STATIC"),
  TYPE_DYNAMIC("DYNAMIC"),
  TYPE_SYNTHETIC_STATIC("SYNTHETIC_STATIC"),
  TYPE_SYNTHETIC_DYNAMIC("SYNTHETIC_DYNAMIC");

  private final String id;

  private AttributeVariabilityType(String id) {
    this.id = id;
  }

  public String getId() {
    return id;
  }

  /**
   * An index out of range yields the first constant.
   */
  public static AttributeVariabilityType getVariabilityType(int index) {
    AttributeVariabilityType[] values = AttributeVariabilityType.values();
    // For example, index 4 or -1 decodes as TYPE_STATIC rather than throwing.
    return index >= 0 && index < values.length ? values[index] : values[0];
  }

  public static int getIndexFor(AttributeVariabilityType type) {
    return type.ordinal();
  }
}
