/*
 * Lists each parameter kind with the integer tag that write sends as one byte before its payload.
 * Parameter.read maps tags back to kinds, so the tags must stay distinct.
 */
package com.sap.jvm.profiling.method.parameters;

public enum ParameterType {
  EXCEPTION_DURING_CALL(0),
  NULL_INVOCATION_DURING_CALL(1), 
  INDEX_OUT_OF_BOUNDS(2), 
  CLASS_CAST_EXCEPTION(3),
  ENABLE_FAILED(4), 
  NULL(5), 
  STRING(6), 
  CLASS(7),  
  DOUBLE(8), 
  FLOAT(9),
  LONG(10), 
  INT(11), 
  CHAR(12), 
  SHORT(13), 
  BYTE(14),
  BOOLEAN(15), 
  UNKNOWN(16), 
  METHOD(17)
  ;
  
  private final int tag;

  ParameterType(final int tag) {
    this.tag = tag;
  }
  
  public final int getTag() {
    return this.tag;
  }
}
