/*
 * An empty package-private class with no members or behavior.
 */
package com.sap.jvm.tracing;

class TracerFactory$1 {}
