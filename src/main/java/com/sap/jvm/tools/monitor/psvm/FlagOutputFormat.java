/*
 * Turns the values of an output-format flag into a set of columns to display. After the base class
 * parses the option list, postParse resolves each value first as a single column name and then as
 * a named column group. It stores the union for getOutputColumnValues.
 */
package com.sap.jvm.tools.monitor.psvm;

import com.sap.jvm.util.cmdline.ArgumentException;
import com.sap.jvm.util.cmdline.FlagWithOptionList;

import java.util.HashSet;
import java.util.Set;

public class FlagOutputFormat extends FlagWithOptionList {
  OutputColumn[] outputColums;

  protected FlagOutputFormat(Character flagChar)  {
    super(flagChar, "output", null, "format");
  }

  @Override
  protected void postParse() throws ArgumentException {
    super.postParse();
    if (isSet()) {
      String[] cmdLineValues = getOptionValues();
      Set<OutputColumn> set = new HashSet<OutputColumn>();
      for (int i = 0; i < cmdLineValues.length; i++) {
        OutputColumn oc = OutputColumn.getByOptionName(cmdLineValues[i]);
        // A value that names a column wins over a group of the same name; only unknown names reach
        // the group lookup.
        if (oc != null) {
          set.add(oc);
        } else {
          OutputColumnGroup ocg = OutputColumnGroup
              .getGroupByName(cmdLineValues[i]);
          if (ocg == null) {
            throw new ArgumentException("invalid value '" + cmdLineValues[i]
                + "' for -" + getFlagChar());
          } else {
            for (OutputColumn oc2 : ocg.getColumns()) {
              set.add(oc2);
            }
          }
        }
      }
      // Duplicates collapse through the set, so "pid,pid" yields one column, and the array order
      // follows HashSet iteration, not command-line order. When the flag is not set, the field
      // stays null.
      outputColums = set.toArray(new OutputColumn[set.size()]);
    }
  }

  final OutputColumn[] getOutputColumnValues() {
    return outputColums;
  }

}
