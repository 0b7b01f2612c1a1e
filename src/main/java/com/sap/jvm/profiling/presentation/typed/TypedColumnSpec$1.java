package com.sap.jvm.profiling.presentation.typed;

/**
 * An empty package-private class with no fields or methods.
 */
class TypedColumnSpec$1 {}
