/*
 * Walks the synchronization events of a snapshot. For each event that has an entered event, it
 * steps through the threads that were blocked on it, yielding one value per blocked thread. An
 * outer event iterator reads the resource, and an inner blocking-thread iterator is taken from it
 * per event and kept between calls. Stack queries go to the outer iterator's blocking stack
 * extractor. Thread index, blocked time, stack index and id come from the current inner iterator,
 * so they need a call to next that returned true first.
 */
package com.sap.jvm.profiling.snapshot.impl.sync.util;

import com.sap.jvm.profiling.ProfilingSession;
import com.sap.jvm.profiling.core.ProfilingReader;
import com.sap.jvm.profiling.core.ThreadInfo;
import com.sap.jvm.profiling.core.type.ClassLoaderObject;
import com.sap.jvm.profiling.core.type.ClassObject;
import com.sap.jvm.profiling.core.type.MethodObject;
import com.sap.jvm.profiling.core.type.PackageName;
import com.sap.jvm.profiling.core.type.StackFrames;
import com.sap.jvm.profiling.resource.OperationCanceledException;
import com.sap.jvm.profiling.resource.ProgressReporter;
import com.sap.jvm.profiling.resource.ResourceName;
import com.sap.jvm.profiling.snapshot.SnapshotResourceManagerFactory;
import com.sap.jvm.profiling.snapshot.filter.MethodFilter;
import com.sap.jvm.profiling.snapshot.impl.resource.RootIterator;
import com.sap.jvm.profiling.snapshot.impl.resource.StackExtractor;
import com.sap.jvm.profiling.snapshot.impl.resource.ValueIterator;
import com.sap.jvm.profiling.snapshot.impl.sync.SynchronizationSnapshotImpl;
import com.sap.jvm.profiling.snapshot.sync.BlockingThreadIterator;
import com.sap.jvm.profiling.snapshot.sync.MonitorObject;
import com.sap.jvm.profiling.snapshot.sync.ReentrantLockObject;
import com.sap.jvm.profiling.snapshot.sync.SynchronizationBlockingEventIterator;
import com.sap.jvm.profiling.snapshot.sync.SynchronizationSnapshot;
import com.sap.jvm.profiling.snapshot.sync.TimeAndCount;

import java.io.IOException;

public final class SynchronizationBlockingEventIteratorImpl implements SynchronizationBlockingEventIterator, ValueIterator<TimeAndCount> {

	private final SynchronizationEventIteratorImpl outerIter;
	/**
	 * Null between events; set while blocked threads of the current entered event remain, and
	 * reset to null once they run out.
	 */
	private BlockingThreadIterator               innerIter = null;
	
	/**
	 * Taken once from the outer iterator at construction, so it follows whatever event and thread
	 * the iterators are positioned on.
	 */
	public final StackExtractor extractor;
	
	private final ProgressReporter reporter;
	
	/**
	 * The snapshot argument is not used here; the outer iterator is built from the resource name
	 * alone.
	 */
	private SynchronizationBlockingEventIteratorImpl(final SynchronizationSnapshot snapshot, final ResourceName name, final                       ProgressReporter reporter,                                                                         final                       String optSelectGuardPrefix) throws IOException
	{
		outerIter = new SynchronizationEventIteratorImpl(name, reporter, optSelectGuardPrefix, true);
		extractor = outerIter.getBlockingStackExtractor();
		
		this.reporter = reporter;
	}
	
	public SynchronizationBlockingEventIteratorImpl(final SynchronizationSnapshot snapshot,                   final                       ProgressReporter reporter,                                                                         final                       String optSelectGuardPrefix) throws IOException
	{
		this(snapshot, snapshot.asResourceName(), reporter, optSelectGuardPrefix);
	}
	
	public SynchronizationBlockingEventIteratorImpl(final              ResourceName name,                                         final                       ProgressReporter reporter,                                                                         final                       String optSelectGuardPrefix) throws IOException
	{
		// Looks the snapshot up through the session's resource manager and casts it; a snapshot of
		// another implementation type would throw ClassCastException.
		this((SynchronizationSnapshotImpl) SnapshotResourceManagerFactory.get(name.getSession()).getSnapshot(name), name, reporter, optSelectGuardPrefix);
	}

	public long getBlockedTime()
	{
		return innerIter.getBlockedTime();
	}
	
	public char getThreadIndex()
	{
		return innerIter.getThread();
	}
	
	public ProfilingReader getEventReader()
	{
		return outerIter.getEventReader();
	}
	
	public ResourceName getResourceName()
	{
		assert outerIter.getBlockingResourceName() !=  null;
		return   outerIter.getBlockingResourceName();
	}
	
	/**
	 * Resolves the current inner thread index to its thread info through the outer iterator.
	 */
	public ThreadInfo getThreadInfo()						{ return outerIter.getThreadInfo(getThreadIndex()); }
	
	// Returns 0 when a blocked thread is available, 2 at the end; otherwise reading continues.
	public int nextOrRead() throws IOException
	{
		// While an inner iterator is live, each further blocked thread yields 0; when it runs out
		// it is dropped and 1 is returned, so the next call reads the next event.
		if (innerIter != null) {
			if (innerIter.next()) {
				return 0;
			}
			innerIter = null;
			return 1;
		}
		
		assert innerIter == null;
		final int result = outerIter.nextOrRead();
		// An outer result of 0 means one event was read, which is not itself a blocked thread,
		// hence 1; only events with an entered event get an inner iterator. Example: an event with
		// two blocked threads gives 1, 0, 0, 1, then the next outer result.
		if (result == 0) {
			
			if (outerIter.getEnteredEvent() != null) {
				innerIter = outerIter.getBlockingThreadIterator();
			}
			return 1;
		}
		
		assert result != 0;
		// Any other outer result, such as 2 at the end, is passed through unchanged.
		return result;
	}

	@Override
	public TimeAndCount getEmptyValue() {
		return outerIter.getEmptyValue();
	}

	@Override
	public TimeAndCount getValue() {
		// With assertions off, calling this before a hit returns the empty value instead of
		// failing.
		assert innerIter != null;
		if (innerIter == null) return TimeAndCount.EMPTY;
		
		// Each blocked thread counts once with its own time, e.g. blocked time 250 gives (250, 1),
		// so summing values yields total blocked time and number of blockings.
		return new TimeAndCount(getBlockedTime(), 1L);
	}
	
	@Override public boolean next() throws IOException, OperationCanceledException {
		int result;
		// Skips every 1 until a blocked thread (0, true) or the end (2, false).
		while ((result = nextOrRead()) != 2) {
			if (result == 0) return true;
		}
		return false;
	}
	
	@Override public int getBottomRoot()                        { return extractor.getBottomRoot();               }
	@Override public RootIterator getBottomToTopRootIterator()  { return extractor.getBottomToTopRootIterator();  }
	@Override public MethodFilter getInlineFilter()             { return extractor.getInlineFilter();             }
	@Override public ClassObject getInlinedAwayClass()          { return extractor.getInlinedAwayClass();         }
	@Override public ClassLoaderObject getInlinedAwayClassLoader() { return extractor.getInlinedAwayClassLoader(); }
	@Override public MethodObject getInlinedAwayMethod()        { return extractor.getInlinedAwayMethod();        }
	@Override public PackageName getInlinedAwayPackage()        { return extractor.getInlinedAwayPackage();       }
	@Override public MethodFilter getMethodFilter()             { return extractor.getMethodFilter();             }
	@Override public StackFrames getStack()                     { return extractor.getStack();                    }
	/**
	 * Unlike the other stack queries, the index comes from the inner iterator and so needs a
	 * current blocked thread.
	 */
	@Override public int getStackIndex()                        { return innerIter.getStackIndex();               }
	@Override public int getTopNonSelfRoot()                    { return extractor.getTopNonSelfRoot();           }
	@Override public int getTopSelfRoot()                       { return extractor.getTopSelfRoot();              }
	@Override public RootIterator getTopToBottomRootIterator()  { return extractor.getTopToBottomRootIterator();  }
	@Override public boolean hasSelfRoot() { return extractor.hasSelfRoot();}
	@Override public boolean isInlinedAwayCalled(int root) { return extractor.isInlinedAwayCalled(root); }
	@Override public boolean isInlinedAwayCalling(int root) { return extractor.isInlinedAwayCalling(root); }
	@Override public boolean isSelfRoot(int root) { return extractor.isSelfRoot(root); }
	@Override public boolean isTopOfStack(int root)  { return extractor.isTopOfStack(root); }
	@Override public int getTopOfStackIndex() { return extractor.getTopOfStackIndex(); }
	
	/**
	 * Session comes from the outer iterator, not from the snapshot given at construction.
	 */
	@Override public ProfilingSession getSession() { return outerIter.getSession(); }
	
	/**
	 * Always null: no dependent resource.
	 */
	public ResourceName getDependent() { return null; }
	
	/**
	 * Always true: values are read from events.
	 */
	public boolean usesEvents() { return true; }
	
	public MonitorObject getMonitorObject()              { return outerIter.getMonitorObject();        }
	public ReentrantLockObject getReentrantLockObject()  { return outerIter.getReentrantLockObject(); }
	/**
	 * Id of the current blocked-thread entry, read from the inner iterator.
	 */
	public long getId()                                  { return innerIter. getId();                  }

	@Override public ProgressReporter getReporter() { return reporter; }
}
