/*
 * Declares per-method invocation counts split into eleven execution kinds (interpreted, inlined
 * and compiled, each with native and tier-1 variants, plus other), along with their total,
 * combination with another distribution, and serialization through a ResourceWriter.
 */
package com.sap.jvm.profiling.snapshot.resource;

import com.sap.jvm.profiling.resource.ResourceWriter;
import com.sap.jvm.profiling.snapshot.util.Value;

import java.io.IOException;

public interface InvocationDist extends Value<InvocationDist> {
    long getInterpreterInvocations();

    long getNativeInterpreterInvocations();

    long getInlinedInvocations();

    long getNativeInlinedInvocations();

    long getCompiledInvocations();

    long getNativeCompiledInvocations();

    long getInlinedTier1Invocations();

    long getNativeInlinedTier1Invocations();

    long getCompiledTier1Invocations();

    long getNativeCompiledTier1Invocations();

    long getOtherInvocations();

    long getTotalInvocations();

    /**
     * Returns a distribution whose counters are the counter-wise sums of both operands.
     */
    InvocationDist getSum(InvocationDist toAdd);

    void write(ResourceWriter writer) throws IOException;
}
