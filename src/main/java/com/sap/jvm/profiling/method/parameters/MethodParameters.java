/*
 * Describes the recorded parameters of one method. They can be reached by position or by
 * MethodParameterSpec, together with their count and the MethodObject they belong to.
 */
package com.sap.jvm.profiling.method.parameters;

import com.sap.jvm.profiling.core.type.MethodObject;
import com.sap.jvm.profiling.method.response.MethodParameterSpec;

public interface MethodParameters {
  public int getNrOfParameters();

  public MethodParameterSpec getSpec(int idx);

  public boolean containsSpec(MethodParameterSpec spec);

  public Parameter getParameter(int idx);

  public Parameter getParameter(MethodParameterSpec spec);

  public MethodObject getMethod();
}
