/*
 * Dump action for heap dumps that adds nothing to DumpAction.
 */
package com.sap.jvm.profiling.controller.action;

public interface HprofDumpAction extends DumpAction {

}
