/*
 * Declares an empty package-private class with no fields or methods.
 */
package com.sap.jvm.debugging.impl.types;

class ClassHandleImpl$1 {
}
