package com.sap.jvm.inspector.filesocket;

/**
 * Declares an empty package-private class with no fields or methods.
 */
class FileSocketImpl$1 {}
