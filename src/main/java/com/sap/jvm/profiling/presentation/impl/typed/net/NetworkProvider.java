/*
 * Declares no methods; NetworkValueTreeProvider implements it as a type marker.
 */
package com.sap.jvm.profiling.presentation.impl.typed.net;

public interface NetworkProvider {
  
}
