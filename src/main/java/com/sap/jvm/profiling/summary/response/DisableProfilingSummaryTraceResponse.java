package com.sap.jvm.profiling.summary.response;

import com.sap.jvm.profiling.core.Response;

/**
 * A response acknowledging that the summary trace has been disabled, is saved
 * to the {@link ProfileFile profiling file}. This event is used to terminate 
 * the scope of profiled events recorded by the VM.
 * If OutOfMemoryError is detected during the socket communication the
 * summary recording is stopped immediately and no response is send to
 * minimize the risk of further memory reservations within the VM.
 */
public interface DisableProfilingSummaryTraceResponse extends Response {
   
}
