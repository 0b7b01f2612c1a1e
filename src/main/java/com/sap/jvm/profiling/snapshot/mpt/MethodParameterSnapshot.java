package com.sap.jvm.profiling.snapshot.mpt;

import com.sap.jvm.profiling.method.event.MethodParameterApplyErrorEvent;
import com.sap.jvm.profiling.method.event.MethodParameterNearMissEvent;
import com.sap.jvm.profiling.resource.OperationCanceledException;
import com.sap.jvm.profiling.resource.ProgressReporter;
import com.sap.jvm.profiling.snapshot.Snapshot;

import java.util.List;

/**
 * A snapshot which contains the results of a method parameter trace.
 *
 * 
 */
public interface MethodParameterSnapshot extends Snapshot,MethodParameterSnapshotBase {

    /**
     * Returns the number of logged invocations.
     *
     * @return the number of logged invocations
     */
    long getNrOfInvocations();

    /**
     * Gets the methods classified as near misses.
     * 
     * @param progressReporter reporter to get additional information on the progress of the
     *                         method determination
     * @return methods classified as near misses 
     * @throws OperationCanceledException if a cancellation has happened
     */
    List<MethodParameterNearMissEvent> getNearMisses(ProgressReporter progressReporter) throws OperationCanceledException;

    /**
     * Gets methods  classified as apply errors.
     * 
     * @param progressReporter reporter to get additional information on the progress of the
     *                         method determination
     * @return methods classified as apply errors
     * @throws OperationCanceledException if a cancellation has happened
     */
    List<MethodParameterApplyErrorEvent> getApplyErrors(ProgressReporter progressReporter) throws OperationCanceledException;
}
