/*
 * Iterates network operations together with their latencies over a snapshot, supplying this value
 * type and its empty value to the shared base iterator. It passes true for the base flag that the
 * details iterator sets to false.
 */
package com.sap.jvm.profiling.snapshot.impl.net;

import com.sap.jvm.profiling.resource.OperationCanceledException;
import com.sap.jvm.profiling.resource.ProgressReporter;
import com.sap.jvm.profiling.resource.ResourceName;
import com.sap.jvm.profiling.snapshot.Snapshot;
import com.sap.jvm.profiling.snapshot.net.NetworkOperationsAndLatencies;
import com.sap.jvm.profiling.snapshot.net.NetworkSnapshot;

public class NetOperationsAndLatenciesIterator extends NetworkValueIteratorBase<NetworkOperationsAndLatencies> {
	public NetOperationsAndLatenciesIterator(Snapshot snapshot, ResourceName name, ProgressReporter reporter, String message) throws OperationCanceledException {
		super((NetworkSnapshot)snapshot, name, reporter, message, true);
	}
	
	public NetOperationsAndLatenciesIterator(ResourceName name, ProgressReporter reporter, String message) throws OperationCanceledException {
		super(name, reporter, message, true);
	}

	@Override
	public NetworkOperationsAndLatencies getEmptyValue() {
		return NetworkOperationsAndLatencies.EMPTY;
	}

	@Override
	public NetworkOperationsAndLatencies getValue() {
		// Takes the current entry's operations and latencies from the base; the host statistic
		// calls it only after next() has returned true.
		return getNetworkOperationsAndLatencies();
	}
}
