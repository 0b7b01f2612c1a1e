package com.sap.jvm.profiling.snapshot.mpt;

import com.sap.jvm.profiling.snapshot.resource.InvocationDist;
import com.sap.jvm.profiling.snapshot.util.column.LongValueColumn;
import com.sap.jvm.profiling.snapshot.util.column.ObjectColumn;

/**
 * Column with {@link InvocationDist} rows and 
 * generally available sub-columns.
 * 
 * Columns with numbers return <code>null</code>
 * if there is no data for the row.  For {@link LongValueColumn}s, 
 * one can obtain an appropriate {@link LongColumnFormatter}
 * from the {@link Snapshot} via {@link Snapshot#getLongFormatter(Object)}.
 *
 */
public interface InvocationDistColumn extends ObjectColumn<InvocationDist> {

    /**
     * Gets the column with the number of interpreter invocations
     * @return the column with the number of interpreter invocations
     */
    LongValueColumn getInterpreterInvocationsColumn();

    /**
     * Gets the column with the number of native interpreter invocations
     * @return the column with the number of native interpreter invocations
     */
    LongValueColumn getNativeInterpreterInvocationsColumn();

    /**
     * Gets the column with the number of inlined invocations
     * @return the column with the number of inlined invocations
     */
    LongValueColumn getInlinedInvocationsColumn();

    /**
     * Gets the column with the number of native inlined invocations
     * @return the column with the number of native inlined invocations
     */
    LongValueColumn getNativeInlinedInvocationsColumn();

    /**
     * Gets the column with the number of compiled invocations
     * @return the column with the number of compiled invocations
     */
    LongValueColumn getCompiledInvocationsColumn();

    /**
     * Gets the column with the number of native compiled invocations
     * @return the column with the number of native compiled invocations
     */
    LongValueColumn getNativeCompiledInvocationsColumn();

    /**
     * Gets the column with the number of inlined tier 1 invocations
     * @return the column with the number of inlined tier 1 invocations
     */
    LongValueColumn getInlinedTier1InvocationsColumn();

    /**
     * Gets the column with the number of native inlined tier 1 invocations
     * @return the column with the number of native inlined tier 1 invocations
     */
    LongValueColumn getNativeInlinedTier1InvocationsColumn();

    /**
     * Gets the column with the number of compiled tier 1 invocations
     * @return the column with the number of compiled tier 1 invocations
     */
    LongValueColumn getCompiledTier1InvocationsColumn();

    /**
     * Gets the column with the number of native compiled tier 1 invocations
     * @return the column with the number of native compiled tier 1 invocations
     */
    LongValueColumn getNativeCompiledTier1InvocationsColumn();

    /**
     * Gets the column with the number of other invocations
     * @return the column with the number of other invocations
     */
    LongValueColumn getOtherInvocationsColumn();

    /**
     * Gets the column with the total number of invocations
     * @return the column with the total number of invocations
     */
    LongValueColumn getTotalInvocationsColumn();
}
