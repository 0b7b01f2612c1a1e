/*
 * Gives profiling commands a shared way to turn user, session, request and application arguments
 * into one ThreadFilter, with null standing for "no filter".
 */
package com.sap.jvm.profiling.tools.jvmprof.command;

import com.sap.jvm.profiling.core.ThreadFilter;

/**
 * Base class for profiling commands.
 * 
 */
public abstract class ProfilingCommand extends JvmProfCommand {

  protected static final String KEY_USER = "user";
  protected static final String KEY_SESSION = "session";
  protected static final String KEY_REQUEST = "request";
  protected static final String KEY_APPLICATION = "application";

  /**
   * Each argument key is compared case-sensitively against the four constants, and any other key,
   * such as vm or adaptive, is ignored. Returns null when no filter was set, for example for
   * arguments holding only "adaptive=true".
   */
  public static ThreadFilter createThreadFilter(Argument[] args) {
    ThreadFilter threadFilter = new ThreadFilter();
    for (int i = 0; i < args.length; i++) {
      if (args[i].getKey().equals(KEY_USER)) {
        threadFilter.filterUser(args[i].getValue());
      } else if (args[i].getKey().equals(KEY_SESSION)) {
        threadFilter.filterSession(args[i].getValue());
      } else if (args[i].getKey().equals(KEY_REQUEST)) {
        threadFilter.filterRequest(args[i].getValue());
      } else if (args[i].getKey().equals(KEY_APPLICATION)) {
        threadFilter.filterApplication(args[i].getValue());
      }
    }
    return threadFilter.isFiltering() ? threadFilter : null;
  }

}
