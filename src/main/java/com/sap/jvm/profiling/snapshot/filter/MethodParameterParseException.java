package com.sap.jvm.profiling.snapshot.filter;

/**
 * An exception for errors in method parameter parsing.
 */
public class MethodParameterParseException extends Exception {

}
