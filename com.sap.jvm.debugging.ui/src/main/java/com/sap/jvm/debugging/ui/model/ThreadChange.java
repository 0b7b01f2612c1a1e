/*
 * Classifies a thread state change; isChange is true except for NONE, CREATED and TERMINATED.
 */
package com.sap.jvm.debugging.ui.model;

public enum ThreadChange {
  NONE,TERMINATED,CREATED,
  SUSPENDED_BY_CLIENT,SUSPENDED_BY_SUSPEND_ALL,RESUMED_BY_CLIENT,RESUMED_BY_RESUME_ALL,
  STEP_ENDED,BREAKPOINT,STACK_CHANGED;
  
  public boolean isChange() {
    return this!=NONE && this!=CREATED && this!=TERMINATED;
  }
}
