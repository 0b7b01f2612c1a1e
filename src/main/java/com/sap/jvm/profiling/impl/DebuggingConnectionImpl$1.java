/*
 * Declares an empty package-private class with no fields or methods.
 */
package com.sap.jvm.profiling.impl;

class DebuggingConnectionImpl$1 {
}
