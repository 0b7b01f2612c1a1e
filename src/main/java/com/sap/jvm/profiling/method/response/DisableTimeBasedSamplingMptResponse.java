package com.sap.jvm.profiling.method.response;

import com.sap.jvm.profiling.core.Response;

/**
 * The response to disabling time based sampling together with method parameter trace.
 *
 */
public interface DisableTimeBasedSamplingMptResponse extends Response {
	/**
	 * Returns an error message which is set if.
	 * <li>The time based sampling was not enabled in the first place.</li>
	 * <li>Disabling time based sampling failed for any other reason.</li>
	 */
	public String getTbsErrorMessage();
	
	/**
	 * Returns an error message which is set if.
	 * <li>Method parameter trace was not enabled in the first place.</li>
	 * <li>Disabling method parameter trace failed or time based sampling.</li>
	 */
	public String getMptErrorMessage();
}
