/*
 * Declares an empty package-private class with no members and no behavior.
 */
package com.sap.jvm.profiling.presentation.impl.typed.thread;

class ThreadDumpReportHintClasses$1 
{

}
