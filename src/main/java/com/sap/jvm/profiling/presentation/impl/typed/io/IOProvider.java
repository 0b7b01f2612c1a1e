package com.sap.jvm.profiling.presentation.impl.typed.io;

/**
 * Marker interface for IO resource providers
 */
public interface IOProvider {

}
