/*
 * Declares an empty package-private class with no state or behaviour.
 */
package com.sap.jvm.inspector.impl.board;

class BoardProviderRemoteImpl$1 {}
