/*
 * Walks the network-operation latencies of a network snapshot. The traversal comes from
 * NetworkValueIteratorBase; this class only supplies the value to report and the value that counts
 * as empty.
 */
package com.sap.jvm.profiling.snapshot.impl.net;

import com.sap.jvm.profiling.resource.OperationCanceledException;
import com.sap.jvm.profiling.resource.ProgressReporter;
import com.sap.jvm.profiling.resource.ResourceName;
import com.sap.jvm.profiling.snapshot.Snapshot;
import com.sap.jvm.profiling.snapshot.net.NetworkLatencies;
import com.sap.jvm.profiling.snapshot.net.NetworkSnapshot;

public class NetworkLatenciesIterator extends NetworkValueIteratorBase<NetworkLatencies> {

  /**
   * Accepts any Snapshot but casts it to NetworkSnapshot, so any other snapshot type throws
   * ClassCastException. Both constructors pass false as the final base argument.
   */
  public NetworkLatenciesIterator(Snapshot snapshot, ResourceName resource, ProgressReporter progress, String message) throws OperationCanceledException {
    super((NetworkSnapshot)snapshot, resource, progress, message, false);
  }

  public NetworkLatenciesIterator(ResourceName snapshotName, ProgressReporter progress, String message) throws OperationCanceledException {
    super(snapshotName, progress, message, false);
  }

  /**
   * NetworkLatencies.EMPTY is what the base uses where no latency data applies.
   */
  @Override
  public NetworkLatencies getEmptyValue() {
    return NetworkLatencies.EMPTY;
  }

  /**
   * Returns the latencies the base currently holds, read through getNetworkLatencies.
   */
  @Override
  public NetworkLatencies getValue() {
    return getNetworkLatencies();
  }

}
