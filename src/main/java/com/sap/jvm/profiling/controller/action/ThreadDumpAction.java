/*
 * Dump action for thread dumps that adds nothing to DumpAction.
 */
package com.sap.jvm.profiling.controller.action;

public interface ThreadDumpAction extends DumpAction{

}
