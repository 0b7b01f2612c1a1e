/*
 * Defines named bundles of columns. Groups with a non-null option name can be selected as a whole
 * in -o values and are listed in its help. DEFAULT, FULL and VERY_FULL have a null name, so
 * getGroupByName never returns them.
 */
package com.sap.jvm.tools.monitor.psvm;

import static com.sap.jvm.tools.monitor.psvm.OutputColumn.*;

enum OutputColumnGroup {
  
  /**
   * The order given here is the order in which the -o help lists a group's columns.
   */
  DEFAULT(null, PID, USER, BUILD_INFO, HEAP_SIZE, START_TIME, CMD),
  
  FULL(null, PID, USER, EUID, BUILD_INFO, BUILD_DATE, BUILD_DATE, HEAP_SIZE, START_TIME, CMD),
  
  VERY_FULL(null, PID, USER, EUID, BUILD_INFO, BUILD_DATE, ARCHITECTURE, VERSION, HEAP_SIZE, CLASSPATH, VMARGS, CMD),
  
  ARENA("arena", SIZE_ARENAS, PEAK_SIZE_ARENAS, SIZE_ARENAS_JIT, SIZE_ARENAS_JIT_PERCENT, PEAK_SIZE_ARENAS_JIT, PEAK_SIZE_ARENAS_JIT_PERCENT),
  
  HEAP("heap", HEAP_SIZE, HEAP_PAGE_SIZE),
  
  PSPWN("pspwn",PROCESS_SPAWNS, PROCESS_SPAWN_ERRORS),
  
  BUILD("build", BUILD_INFO, BUILD_USER, BUILD_DATE, BUILD_P4CL);

  private final String dash_o_option;
  private final OutputColumn[] columns;

  OutputColumnGroup(String dash_o_option, OutputColumn... columns) {
    this.dash_o_option = dash_o_option;
    this.columns = columns;
  }
  
  public final String getDash_o_option() {
    return dash_o_option;
  }
  
  /**
   * Testing for a null group name first skips the nameless groups even when name itself is null;
   * returns null when nothing matches.
   */
  public static OutputColumnGroup getGroupByName(String name) {
    for (OutputColumnGroup ocg: values()) {
      if (ocg.dash_o_option != null && ocg.dash_o_option.equals(name)) {
        return ocg;
      }
    }
    return null;
  }
  
  /**
   * Returns the enum's own array, not a copy.
   */
  public final OutputColumn[] getColumns() {
    return columns;
  }
  
}
