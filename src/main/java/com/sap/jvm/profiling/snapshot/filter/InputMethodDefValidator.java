package com.sap.jvm.profiling.snapshot.filter;

/**
 * This class is the base for all {@link InputValidator}s that cover 
 * a method definition
 */
public abstract class InputMethodDefValidator extends InputValidator {
  
  /**
   * @return class name part of method definition
   */
  public abstract String getClassName();
  
  /**
   * @return method name part of the method definition
   */
  public abstract String getMethodName();
  
  /**
   * @return signature part of the method definition
   */
  public abstract String getSignature();
  
  /**
   * @return return class name part of the method definition
   */
  public abstract String getReturnClassName();
}
