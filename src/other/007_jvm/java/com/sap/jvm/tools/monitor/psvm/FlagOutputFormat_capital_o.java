/*
 * Binds the output-format parsing to the -O flag with its own help line.
 */
package com.sap.jvm.tools.monitor.psvm;

public class FlagOutputFormat_capital_o extends FlagOutputFormat {

  OutputColumn[] outputColums;

  public FlagOutputFormat_capital_o() {
    super('O');
  }

  public String getDescription() {
    return "Like -o, but preloaded with some default columns. ";
  }

}
