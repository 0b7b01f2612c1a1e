/*
 * Maps the unit code of an attribute header to a unit constant by declaration position, and back
 * again; each constant carries a text id. Reordering the constants changes how stored codes
 * decode.
 */
package com.sap.jvm.inspector.board;

public enum AttributeUnitType {
   
  TYPE_NONE("NONE"),
  TYPE_NUMBER("NUMBER"),
  TYPE_NANOSECOND("NANOSECOND"),
  TYPE_MICROSECOND("MICROSECOND"),
  TYPE_MILLISECOND("MILLISECOND"),
  TYPE_SECOND("SECOND"),
  TYPE_CPUTICK("CPUTICK"),
  TYPE_UTF8STRING("UTF8STRING"),
  TYPE_PERMILL("PERMILL"),
  TYPE_PERCENT("PERCENT"),
  TYPE_BYTE("BYTE"),
  TYPE_KILOBYTE("KILOBYTE"),
  TYPE_MEGABYTE("MEGABYTE"),
  TYPE_GIGABYTE("GIGABYTE"),
  TYPE_COUNTER("COUNTER"),
  TYPE_OOPMODE("OOPMODE"),
  TYPE_DEBUGGINGMODE("DEBUGGINGMODE"),
  TYPE_GCTYPE("GCTYPE");
  
  private final String id; 
  
  private AttributeUnitType(String id) {
    this.id= id;
  }
  
  public String getId() {
    return id;
  }
  
  /**
   * Codes outside 0 to 17 (there are 18 constants), including negative ones, fall back to
   * TYPE_NONE rather than failing.
   */
  public static AttributeUnitType getUnitType(int index) {
    AttributeUnitType[] values = AttributeUnitType.values();
    if (index >= 0 && index < values.length) {
      return values[index];
    }
    else {
      return TYPE_NONE;
    }
  }
  
  /**
   * A linear search by id gives the constant's position; a type with no match returns 0, the
   * TYPE_NONE code.
   */
  public static int getIndexFor(AttributeUnitType type) {
    AttributeUnitType[] values = AttributeUnitType.values();
    for (int i = 0; i < values.length; i++) {
      if (values[i].id.equals(type.id)) {
        return i;
      }
    }
    return 0;
  }
}
