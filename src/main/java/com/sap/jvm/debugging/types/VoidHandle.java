/*
 * Marker value handle for void; it adds nothing to ValueHandle.
 */
package com.sap.jvm.debugging.types;

public interface VoidHandle extends ValueHandle {

}
