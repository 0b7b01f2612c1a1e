/*
 * Dump action for class statistics that adds nothing to DumpAction.
 */
package com.sap.jvm.profiling.controller.action;

public interface ClassStatisticDumpAction extends DumpAction {

}
