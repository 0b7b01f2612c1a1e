package com.sap.jvm.profiling.ui.workbench.widgets.util;

/**
 * This exception indicates that the targeted action is not supported by the connected VM.
 *
 */
public class ActionNotSupported extends Exception {

}
