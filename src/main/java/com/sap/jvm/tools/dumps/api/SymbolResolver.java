package com.sap.jvm.tools.dumps.api;

/**
 * Lookups come in pairs: the plain variant, and an OrFail variant that throws RuntimeException
 * when the name is not found.
 */
public interface SymbolResolver {
  /**
   * Returns the address of the symbol.
   */
  public abstract long getAddress(String symbol);
  
  /**
   * Returns the address of the symbol. Fails if symbol wasn't found.
   */
  public abstract long getAddressOrFail(String symbol) throws RuntimeException;
  
  /**
   * Returns the offset value of the field/member of the type.
   */
  public abstract int getOffset(String field);
  
  /**
   * Returns the offset value of the field/member of the type. Fails if the field wasn't found.
   */
  public abstract int getOffsetOrFail(String field) throws RuntimeException;
}
