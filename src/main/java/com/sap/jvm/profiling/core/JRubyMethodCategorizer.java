/*
 * Two predicates that tell whether a MethodObject is compiled or interpreted runtime code.
 */
package com.sap.jvm.profiling.core;

import com.sap.jvm.profiling.core.type.MethodObject;

public interface JRubyMethodCategorizer {
  
  boolean isCompiledJRuby(MethodObject methodObject); 
  
  boolean isInterpretedJRuby(MethodObject methodObject);
  
}
