/*
 * Walks network operations together with their details, either directly over a snapshot's events
 * or over slices of a stack statistic. The stack-statistic path spreads the work across several
 * iterators. The static getIterators chooses between the two paths. When events are requested or
 * needsEventIteration says so, it returns a single event-based iterator. Otherwise it fetches the
 * stack statistic from the session's resource manager and wraps each of its stack iterators.
 * getValue and getEmptyValue supply this value type to the shared base iteration.
 */
package com.sap.jvm.profiling.snapshot.impl.net;

import com.sap.jvm.profiling.ProfilingSession;
import com.sap.jvm.profiling.resource.OperationCanceledException;
import com.sap.jvm.profiling.resource.ProgressReporter;
import com.sap.jvm.profiling.resource.ResourceName;
import com.sap.jvm.profiling.snapshot.Snapshot;
import com.sap.jvm.profiling.snapshot.SnapshotResourceManagerFactory;
import com.sap.jvm.profiling.snapshot.net.Elements;
import com.sap.jvm.profiling.snapshot.net.NetworkOperationsAndDetails;
import com.sap.jvm.profiling.snapshot.net.NetworkSnapshot;
import com.sap.jvm.profiling.snapshot.net.StackIterator;

import java.io.IOException;

public class NetOperationsAndDetailsIterator extends NetworkValueIteratorBase<NetworkOperationsAndDetails> {
	public NetOperationsAndDetailsIterator(Snapshot snapshot, ResourceName name, ProgressReporter reporter, String message) throws OperationCanceledException {
		// Passes false as the base flag; the latencies iterator passes true in the same position.
		super((NetworkSnapshot)snapshot, name, reporter, message, false);
	}
	
	public NetOperationsAndDetailsIterator(ResourceName name, ProgressReporter reporter, String message) throws OperationCanceledException {
		super(name, reporter, message, false);
	}
	
	/**
	 * Wraps one stack-statistic slice. getIterators uses it for the sliced path, and no message is
	 * passed here.
	 */
	public NetOperationsAndDetailsIterator(StackIterator it, ResourceName name, ProgressReporter reporter) {
		super(it, name, reporter);
	}
	
	public static NetOperationsAndDetailsIterator getEventIterator(ResourceName name, ProgressReporter reporter, String message) throws IOException {
		// Forces the event path with a count of 1, so the returned array has exactly one element
		// and index 0 is valid.
		return getIterators(name, 1, reporter, message, true)[0];
	}
	
	public static NetOperationsAndDetailsIterator[] getIterators(ResourceName name, ProgressReporter reporter, String message, boolean usesEvents) throws IOException {
		// Defaults the iterator count to the session's number of threads.
		return getIterators(name, name.getSession().getNrOfThreads(), reporter, message, usesEvents);
	}
	
	public static NetOperationsAndDetailsIterator[] getIterators(ResourceName name, int nrOfIterators, ProgressReporter reporter, String message, boolean usesEvents) throws IOException {
		ProfilingSession session = name.getSession();
		Snapshot snapshot = SnapshotResourceManagerFactory.get(session).getSnapshot(name);
		// On this path nrOfIterators is ignored and the result always has exactly one element.
		if (usesEvents || needsEventIteration(name)) {
			return new NetOperationsAndDetailsIterator[] { new NetOperationsAndDetailsIterator(snapshot, name, reporter, message) };
		}
		ResourceName sName = snapshot.asResourceName().addElement(new Elements.CreateStackStatistic());
		StackStatisticImpl statistic = (StackStatisticImpl)session.getResourceManager().get(sName, reporter);
		// A null statistic is reported to the caller as cancellation.
		if (statistic == null) {
			throw new OperationCanceledException();
		}
		// The result array is sized by what the statistic returns, not directly by nrOfIterators.
		StackIterator[] baseIterators = statistic.getIterators(nrOfIterators);
		NetOperationsAndDetailsIterator[] result = new NetOperationsAndDetailsIterator[baseIterators.length];
		// Only the first iterator reports to the caller's reporter; the rest get child reporters.
		// For example, with 4 iterators there are 3 children, and result[1] to result[3] take
		// dummyReporters[0] to dummyReporters[2].
		ProgressReporter[] dummyReporters = reporter.getChildren(nrOfIterators - 1);
		result[0] = new NetOperationsAndDetailsIterator(baseIterators[0], name, reporter);
		for (int i = 1; i < result.length; i++) {
			result[i] = new NetOperationsAndDetailsIterator(baseIterators[i], name, dummyReporters[i - 1]);
		}
		// The total work is set from the first iterator's maximum progress alone, under the
		// caller's message.
		reporter.setWork(message, result[0].it.getMaxProgress());
		return result;
	}

	@Override
	public NetworkOperationsAndDetails getEmptyValue() {
		return NetworkOperationsAndDetails.EMPTY;
	}

	@Override
	public NetworkOperationsAndDetails getValue() {
		return getNetworkOperationsAndDetails();
	}
}
