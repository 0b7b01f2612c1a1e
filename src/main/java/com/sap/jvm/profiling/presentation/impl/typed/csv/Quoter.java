package com.sap.jvm.profiling.presentation.impl.typed.csv;

/**
 * Interface that describes a Quoter of strings
 */
public interface Quoter {
  /**
   * Quote a string
   * @param str the string to quote
   * @return the quoted string
   */
  String quote(String str);
}
