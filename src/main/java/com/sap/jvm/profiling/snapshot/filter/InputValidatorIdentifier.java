/*
 * Names the kinds of input validators. Each constant carries a readable description that
 * getDescription returns, and validators report one of these constants through getIdentifier.
 */
package com.sap.jvm.profiling.snapshot.filter;

/**
 * <br><br>Identifiers of the different validators
 */
public enum InputValidatorIdentifier{
  
  UNKNOWN("Unknown Validator"),
  MPT_ARRAY_VALIDATOR("Array Validator"),
  MPT_CAST_VALIDATOR("Cast Validator"),
  MPT_FIELD_VALIDATOR("Field Validator"),
  MPT_MODIFIER_METHOD_VALIDATOR("Modifier Method Validator"),
  MPT_MODIFIER_STATIC_METHOD_VALIDATOR("Modifier Static Method Validator"),
  METHOD_NAME_VALIDATOR("Method Name Validator"),
  METHOD_DEF_VALIDATOR("Method Definition Validator"),
  CLASS_DEF_VALIDATOR("Class Definition Validator"),
  INT_MOD_DEF_VALIDATOR("Internal Modifier Definition Validator");
  
  /**
   * Set once by the constructor from the constant's argument, e.g. "Cast Validator" for
   * MPT_CAST_VALIDATOR.
   */
  private String descr;
  
  /**
   * Description
   * @param descr
   */
  private InputValidatorIdentifier(final String descr){
    this.descr = descr;
  }
  
  /** 
   * @return the description of the identifier
   */
  public String getDescription(){
    return this.descr;
  }
}
