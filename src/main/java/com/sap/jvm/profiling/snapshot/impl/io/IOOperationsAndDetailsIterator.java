/*
 * Iterates over the I/O values of one snapshot and yields an IOOperationsAndDetails for each step.
 * The static factories choose one of two paths. If events are requested, or needsEventIteration
 * says so, they return a single iterator over the snapshot's event stream. Otherwise they fetch
 * the snapshot's stack statistic, split it into several StackIterators and wrap each one. By
 * default the number of parts is the session's thread count. The first wrapper reports to the
 * caller's reporter and sets the total work, and every other wrapper gets its own child reporter.
 */
package com.sap.jvm.profiling.snapshot.impl.io;

import com.sap.jvm.profiling.ProfilingSession;
import com.sap.jvm.profiling.resource.OperationCanceledException;
import com.sap.jvm.profiling.resource.ProgressReporter;
import com.sap.jvm.profiling.resource.ResourceName;
import com.sap.jvm.profiling.snapshot.Snapshot;
import com.sap.jvm.profiling.snapshot.SnapshotResourceManagerFactory;
import com.sap.jvm.profiling.snapshot.io.Elements;
import com.sap.jvm.profiling.snapshot.io.IOOperationsAndDetails;
import com.sap.jvm.profiling.snapshot.io.StackIterator;

import java.io.IOException;

public class IOOperationsAndDetailsIterator 
extends IOValueIteratorBase<IOOperationsAndDetails>
{

	public IOOperationsAndDetailsIterator(Snapshot snapshot, ResourceName name, ProgressReporter reporter, String message) 
	throws OperationCanceledException
	{
		super(snapshot, name, reporter, message);
	}

	public IOOperationsAndDetailsIterator(ResourceName name, ProgressReporter reporter, String message) 
	throws OperationCanceledException
	{
		super(name, reporter, message);
	}

	public IOOperationsAndDetailsIterator(StackIterator it, ResourceName name, ProgressReporter reporter) 
	{
		super(it, name, reporter);
	}

	public static IOOperationsAndDetailsIterator 
	getEventIterator(ResourceName name, ProgressReporter reporter, String message)
	throws IOException
	{
		// Passing true for usesEvents always takes the event path, so the array holds exactly one
		// iterator and index 0 is that iterator.
		return getIterators(name, 1, reporter, message, true)[0];
	}
	
	public static IOOperationsAndDetailsIterator[] 
	getIterators(ResourceName name, ProgressReporter reporter, String message, boolean usesEvents)
	throws IOException
	{
		return getIterators(name, name.getSession().getNrOfThreads(), reporter, message, usesEvents);
	}
	
	public static IOOperationsAndDetailsIterator[] 
	getIterators(ResourceName name, int nrOfIterators, ProgressReporter reporter, String message, boolean usesEvents) 
	throws IOException
	{
		ProfilingSession session = name.getSession();
		
		Snapshot snapshot = 
				SnapshotResourceManagerFactory.get(session).getSnapshot(name);

		// On the event path nrOfIterators is ignored, and the single iterator is built from the
		// snapshot itself.
		if (usesEvents || needsEventIteration(name))
		{
			return new IOOperationsAndDetailsIterator[]
			{new IOOperationsAndDetailsIterator (snapshot, name, reporter, message)};
		}

		ResourceName sName = 
				snapshot.asResourceName().addElement(new Elements.CreateStackStatistic());

		StackStatisticImpl statistic = 
				(StackStatisticImpl)session.getResourceManager().get(sName, reporter);

		// A null statistic from the resource manager is turned into an OperationCanceledException,
		// not an empty result.
		if (statistic == null)
		{
			throw new OperationCanceledException();
		}

		StackIterator[] baseIterators = statistic.getIterators(nrOfIterators);
		IOOperationsAndDetailsIterator[] result = new IOOperationsAndDetailsIterator[baseIterators.length];

		// Only the iterators after the first need a child reporter, so one fewer is requested. For
		// example, with 4 iterators the call asks for 3 children, and result[3] uses child 2.
		ProgressReporter[] dummyReporters = reporter.getChildren(nrOfIterators - 1);

		result[0] = new IOOperationsAndDetailsIterator (baseIterators[0], name, reporter);
		for (int i = 1; i < result.length; i++)
		{
			result[i] = new IOOperationsAndDetailsIterator (baseIterators[i], name, dummyReporters[i - 1]);
		}

		// The total work is taken from the first iterator's maximum progress, since that is the
		// only iterator wired to the caller's reporter.
		reporter.setWork(message, result[0].it.getMaxProgress());
		
		return result;
	}
	
	@Override
	public IOOperationsAndDetails getEmptyValue() 
	{
		return IOOperationsAndDetails.EMPTY;
	}

	@Override
	public IOOperationsAndDetails getValue() 
	{
		// This is the only value hook that differs from IOValueIterator: it returns the operations
		// together with their details through the base class.
		return getOperationsAndDetails();
	}
}
