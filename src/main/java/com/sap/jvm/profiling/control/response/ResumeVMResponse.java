/*
 * Marker response for a resume-VM command, with no extra members.
 */
package com.sap.jvm.profiling.control.response;

import com.sap.jvm.profiling.core.Response;

public interface ResumeVMResponse extends Response {

    
}
