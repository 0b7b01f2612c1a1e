/*
 * Value type for invocation counts split by execution mode, native or not, and tier, with a total,
 * a sum with another distribution, and output through a ResourceWriter. SimpleInvocationDist
 * implements it as an immutable record of eleven counts.
 */
package com.sap.jvm.profiling.snapshot.resource;

import com.sap.jvm.profiling.resource.ResourceWriter;
import com.sap.jvm.profiling.snapshot.util.Value;

import java.io.IOException;

public interface InvocationDist extends Value<InvocationDist> {

	public long getInterpreterInvocations();
	public long getNativeInterpreterInvocations();
	public long getInlinedInvocations();
	public long getNativeInlinedInvocations();
	public long getCompiledInvocations();
	public long getNativeCompiledInvocations();	
	public long getInlinedTier1Invocations();
	public long getNativeInlinedTier1Invocations();
	public long getCompiledTier1Invocations();
	public long getNativeCompiledTier1Invocations();
	public long getOtherInvocations();
	/**
	 * In SimpleInvocationDist this is the plain sum of all eleven counts.
	 */
	public long getTotalInvocations();

	public InvocationDist getSum(InvocationDist toAdd);
	
	public void write(ResourceWriter writer) throws IOException;
	
}
