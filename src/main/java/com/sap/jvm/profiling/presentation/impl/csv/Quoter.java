/*
 * Declares a single operation that turns cell content into its quoted form.
 */
package com.sap.jvm.profiling.presentation.impl.csv;

public interface Quoter
{
  String quote(String content);
}
