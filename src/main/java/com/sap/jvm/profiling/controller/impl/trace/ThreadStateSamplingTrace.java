/*
 * Declares an empty class with no fields, methods or declared supertype.
 */
package com.sap.jvm.profiling.controller.impl.trace;

public class ThreadStateSamplingTrace 
{
}
