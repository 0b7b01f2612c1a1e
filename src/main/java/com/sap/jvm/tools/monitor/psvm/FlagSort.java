/*
 * Parses the --sort option into an ordered array of sort keys. Each comma-separated value may
 * carry a leading + or - for direction, and the rest must be a column option name. The resulting
 * SortSpec array keeps command-line order and is read through getSortOrder once parsing has run.
 */
package com.sap.jvm.tools.monitor.psvm;

import com.sap.jvm.util.cmdline.ArgumentException;
import com.sap.jvm.util.cmdline.FlagWithOptionList;

import java.util.ArrayList;

public final class FlagSort extends FlagWithOptionList {
  SortSpec[] sortOrder;

  static final String description = "Specify sorting order. Sorting syntax is "
    + "[+|-]key[,[+|-]key[,...]]. Key is one of the output column specifiers (see "
    + "\"-o\" option). Example: psvm -ef --sort=-hpsz,pid";

  public FlagSort() {
    super(null, "sort", description, "[+|-]key");
  }

  @Override
  protected void postParse() throws ArgumentException {
    super.postParse();
    if (isSet()) {
      String[] cmdLineValues = getOptionValues();
      ArrayList<SortSpec> tmp = new ArrayList<SortSpec>();
      for (int i = 0; i < cmdLineValues.length; i++) {
        String v = cmdLineValues[i];
        // With no sign the key sorts ascending, so "hpsz" and "+hpsz" are equivalent, while
        // "-hpsz" strips one character and sorts descending.
        boolean ascending = true;
        if (v.startsWith("+")) {
          v = v.substring(1);
        } else if (v.startsWith("-")) {
          ascending = false;
          v = v.substring(1);
        }
        OutputColumn oc = OutputColumn.getByOptionName(v);
        // Group names are not accepted here, and the error message shows the key after its sign
        // was removed.
        if (oc == null) {
          throw new ArgumentException("invalid sort key '" + v + "' for --sort");
        }
        SortSpec scs = new SortSpec(oc, ascending);
        tmp.add(scs);
      }
      // Stays null when --sort was not given.
      sortOrder = tmp.toArray(new SortSpec[tmp.size()]);
    }
  }

  public final SortSpec[] getSortOrder() {
    return sortOrder;
  }

}
