package com.sap.jvm.tools.dumps.api;

/**
 * This interface represents the extern information provided for a shared object.
 */
public interface Module {
  /**
   * Returns the name of the module.
   * 
   * @return The name of the module.
   */
  public String getName();
  
  /**
   * Returns the symbols for a certain module.
   * 
   * @return The symbols of the module.
   */
  public String[] getSymbols();
  
  /**
   * Returns the address of the given symbol.
   * @param symbol
   *          The name of the symbol.
   *          
   * @return The address of the given symbol.
   */
  public long getSymbolAddress(String symbol);
  
  /**
   * Returns all valid fields.
   */
  public String[] getFields();
  
  /**
   * Returns the offset of the given field.
   * 
   * @param field
   *          The name of the field.
   * @return The offset of the given field.
   */
  public int getFieldOffset(String field);
}
