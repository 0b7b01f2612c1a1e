/*
 * Declares an empty package-private class that has no fields, constructors or methods.
 */
package com.sap.jvm.profiling.impl;

class ConnectionImpl$1 {
}
