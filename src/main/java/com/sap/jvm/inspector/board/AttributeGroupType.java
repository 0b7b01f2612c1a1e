/*
 * Lists the six attribute groups, each with a textual id, and converts between a constant and the
 * integer stored in a board. That integer is the ordinal, so getIndexFor(getGroupType(i)) returns
 * i for every i from 0 to 5.
 */
package com.sap.jvm.inspector.board;

/**
 * Group a board attribute belongs to.
 * The declaration order is the encoding: getGroupType maps the index stored in a board to the
 * constant at that position, so reordering or inserting constants changes how boards decode.
 */
public enum AttributeGroupType {

  TYPE_VMINFO("VMINFO"),
  TYPE_PROCESSINFO("PROCESSINFO"),
  TYPE_RUNTIME("RUNTIME"),
  TYPE_GC("GC"),
  TYPE_COMPILER("COMPILER"),
  TYPE_MISC("MISC");

  private final String id;

  private AttributeGroupType(String id) {
    this.id = id;
  }

  public String getId() {
    return id;
  }

  /**
   * An index out of range yields the first constant.
   */
  public static AttributeGroupType getGroupType(int index) {
    AttributeGroupType[] values = AttributeGroupType.values();
    return index >= 0 && index < values.length ? values[index] : values[0];
  }

  public static int getIndexFor(AttributeGroupType type) {
    // A null type throws NullPointerException here.
    return type.ordinal();
  }
}
