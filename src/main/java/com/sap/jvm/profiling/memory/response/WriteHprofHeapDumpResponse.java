package com.sap.jvm.profiling.memory.response;

import com.sap.jvm.profiling.core.Response;

/**
 * <p>
 * This interface is used to indicate the success of
 * <code>WriteHprofHeapDumpCommand</code>.
 * </p>
 */
public interface WriteHprofHeapDumpResponse extends Response {

}
