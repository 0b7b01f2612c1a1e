/*
 * Marker response answering a start-profiling command, with no extra members.
 */
package com.sap.jvm.profiling.control.response;

import com.sap.jvm.profiling.core.Response;

public interface JvmProfStartProfilingResponse extends Response {
  
}
