/*
 * Dump action for the GC history file that adds nothing to DumpAction.
 */
package com.sap.jvm.profiling.controller.action;

public interface GcHistoryFileDumpAction extends DumpAction {

}
