/*
 * Binds output-format parsing to the -o flag and builds its help text. The text lists every column
 * as option name, header and description, then each group that has an option name, with its
 * columns comma-separated. Because both lists are generated from the enums, new entries appear in
 * the help automatically.
 */
package com.sap.jvm.tools.monitor.psvm;

public class FlagOutputFormat_o extends FlagOutputFormat {

  protected FlagOutputFormat_o()  {
    super('o');
  }

  public String getDescription() {
    StringBuilder bld = new StringBuilder();
    bld.append("User-defined format\n");
    bld.append("<" + getOptionName() + "> is a comma separated list of values which specify individual output columns. Valid values are:\n");
    for (OutputColumn oc : OutputColumn.values()) {
      bld.append("\"");
      bld.append(oc.getOptionName());
      bld.append("\" : ");
      bld.append(" " + oc.getHeader() + " : ");
      bld.append(oc.getDescription());
      bld.append("\n");
    }
    bld.append("\n");
    bld.append("In addition to single columns, the following options switch on whole groups of columns:\n");
    for (OutputColumnGroup ocg : OutputColumnGroup.values()) {
      String s = ocg.getDash_o_option();
      // Groups without an option name cannot be typed in -o, so they are left out of the help.
      if (s != null) {
        bld.append("\"");
        bld.append(s);
        bld.append("\" : ");
        bld.append("switches on: ");
        // first suppresses the comma before the first column, giving e.g. "heap" : switches on:
        // hpsz,hppgsz.
        boolean first = true;
        for (OutputColumn oc : ocg.getColumns()) {
          if (!first) {
            bld.append(",");
          } else {
            first = false;
          }
          bld.append(oc.getOptionName());
        }
        bld.append("\n");
      }
    }
    bld.append("Example: psvm -o pid,uid,cmd\n");
    return bld.toString();
  }

}
