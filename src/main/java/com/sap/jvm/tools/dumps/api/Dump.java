package com.sap.jvm.tools.dumps.api;

/**
 * This interface represents the dump interface.
 */
public interface Dump {
  /**
   * Returns the memory view of the dump.
   */
  public Memory getMemory();
  
  /**
   * Returns the symbol resolver of the dump.
   */
  public SymbolResolver getSymbolResolver();
  
  /**
   * Returns the module with the given name.
   */
  public Module getModuleFromName(String module);
}
