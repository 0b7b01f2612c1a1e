/*
 * Iterates over the I/O values of one snapshot and yields a plain IOOperations for each step. The
 * factories pick between a single iterator over the snapshot's event stream and several iterators
 * that split the snapshot's stack statistic. The split count defaults to the session's thread
 * count. When split, the first iterator uses the caller's reporter and sets the total work, and
 * the others use child reporters.
 */
package com.sap.jvm.profiling.snapshot.impl.io;

import com.sap.jvm.profiling.ProfilingSession;
import com.sap.jvm.profiling.resource.OperationCanceledException;
import com.sap.jvm.profiling.resource.ProgressReporter;
import com.sap.jvm.profiling.resource.ResourceName;
import com.sap.jvm.profiling.snapshot.Snapshot;
import com.sap.jvm.profiling.snapshot.SnapshotResourceManagerFactory;
import com.sap.jvm.profiling.snapshot.io.Elements;
import com.sap.jvm.profiling.snapshot.io.IOOperations;
import com.sap.jvm.profiling.snapshot.io.StackIterator;

import java.io.IOException;

public class IOValueIterator 
extends IOValueIteratorBase<IOOperations>
{
	public IOValueIterator(Snapshot snapshot, ResourceName name, ProgressReporter reporter, String message) 
	throws OperationCanceledException
	{
		super(snapshot, name, reporter, message);
	}

	public IOValueIterator(ResourceName name, ProgressReporter reporter, String message) 
	throws OperationCanceledException
	{
		super(name, reporter, message);
	}

	public IOValueIterator(StackIterator it, ResourceName name, ProgressReporter reporter) 
	{
		super(it, name, reporter);
	}

	public static IOValueIterator 
	getEventIterator(ResourceName name, ProgressReporter reporter, String message)
	throws IOException
	{
		// Forcing usesEvents to true guarantees a one-element array, so taking index 0 is always
		// valid.
		return getIterators(name, 1, reporter, message, true)[0];
	}
	
	public static IOValueIterator[] 
	getIterators(ResourceName name, ProgressReporter reporter, String message, boolean usesEvents)
	throws IOException
	{
		return getIterators(name, name.getSession().getNrOfThreads(), reporter, message, usesEvents);
	}
	
	public static IOValueIterator[] 
	getIterators(ResourceName name, int nrOfIterators, ProgressReporter reporter, String message, boolean usesEvents) 
	throws IOException
	{
		ProfilingSession session = name.getSession();
		
		Snapshot snapshot = 
				SnapshotResourceManagerFactory.get(session).getSnapshot(name);

		// Either condition selects the event path, which returns one iterator however many were
		// asked for.
		if (usesEvents || needsEventIteration(name))
		{
			return new IOValueIterator[]
			{new IOValueIterator (snapshot, name, reporter, message)};
		}

		ResourceName sName = 
				snapshot.asResourceName().addElement(new Elements.CreateStackStatistic());

		StackStatisticImpl statistic = 
				(StackStatisticImpl)session.getResourceManager().get(sName, reporter);

		// The resource manager returning null is reported as cancellation.
		if (statistic == null)
		{
			throw new OperationCanceledException();
		}

		StackIterator[] baseIterators = statistic.getIterators(nrOfIterators);
		IOValueIterator[] result = new IOValueIterator[baseIterators.length];

		// Children are needed only for iterators 1 and up. For example, 3 iterators give 2
		// children, and result[2] uses child 1.
		ProgressReporter[] dummyReporters = reporter.getChildren(nrOfIterators - 1);

		result[0] = new IOValueIterator (baseIterators[0], name, reporter);
		for (int i = 1; i < result.length; i++)
		{
			result[i] = new IOValueIterator (baseIterators[i], name, dummyReporters[i - 1]);
		}

		// The total work comes from the first iterator's maximum progress, matching the only
		// iterator bound to the caller's reporter.
		reporter.setWork(message, result[0].it.getMaxProgress());
		
		return result;
	}

	@Override
	public IOOperations getEmptyValue() 
	{
		return IOOperations.EMPTY;
	}

	@Override
	public IOOperations getValue() 
	{
		// Returns just the operation counters through the base class, without per-operation
		// details.
		return getIOOperationsValue();
	}
}
