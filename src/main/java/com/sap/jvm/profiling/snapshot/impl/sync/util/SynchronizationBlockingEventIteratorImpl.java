/*
 * Yields one value per thread that blocked on a synchronization event, built from two iterators.
 * The outer SynchronizationEventIteratorImpl walks the events. For each event that has an entered
 * event, it hands out a BlockingThreadIterator over the blocking records. nextOrRead moves one
 * step at a time through this pair, and next repeats it until a record is current or the stream
 * ends. Stack-shape queries go to the extractor taken from the outer iterator, while the blocked
 * time, thread, stack index and id come from the current inner record.
 */
package com.sap.jvm.profiling.snapshot.impl.sync.util;

import com.sap.jvm.profiling.ProfilingSession;
import com.sap.jvm.profiling.core.ProfilingReader;
import com.sap.jvm.profiling.core.ThreadInfo;
import com.sap.jvm.profiling.core.type.ClassLoaderObject;
import com.sap.jvm.profiling.core.type.ClassObject;
import com.sap.jvm.profiling.core.type.MethodObject;
import com.sap.jvm.profiling.core.type.MonitorObject;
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
import com.sap.jvm.profiling.snapshot.sync.ReentrantLockObject;
import com.sap.jvm.profiling.snapshot.sync.SynchronizationBlockingEventIterator;
import com.sap.jvm.profiling.snapshot.sync.SynchronizationSnapshot;
import com.sap.jvm.profiling.snapshot.sync.TimeAndCount;

import java.io.IOException;

/**
 * Iterator to give information on the exit event of a synchronization from the user
 * perspective.
 * The iterator gives through its function the information on the exit event and
 * the synchronization waiting time of the exit event
 *
 */
public final class SynchronizationBlockingEventIteratorImpl implements
		SynchronizationBlockingEventIterator,
		ValueIterator<TimeAndCount> {

	/**
	 * Drives the event stream; its current event decides which blocking records the inner iterator
	 * covers.
	 */
	private final SynchronizationEventIteratorImpl outerIter;
	/**
	 * Null before the first event, between events and after an event's records run out. Getters
	 * that read it are valid only after next returned true.
	 */
	private BlockingThreadIterator innerIter = null;
	private final ProgressReporter reporter;
	/**
	 * Fetched once from the outer iterator, so it must be read only after outerIter is assigned.
	 */
	public final StackExtractor extractor;

	private SynchronizationBlockingEventIteratorImpl(SynchronizationSnapshot snapshot,
			ResourceName name, ProgressReporter reporter, String synctype) throws IOException{
		// The outer iterator must exist before the extractor is taken from it; the reporter is
		// shared with it.
		this.outerIter = new SynchronizationEventIteratorImpl(name, reporter, synctype, true);
		// With the blocking stack we need to ask the outer iterator
		// which stack extractor needs to be taken for root etc.
		this.extractor = outerIter.getBlockingStackExtractor();
		this.reporter = reporter;
	}

	public SynchronizationBlockingEventIteratorImpl(SynchronizationSnapshot snapshot,
													ProgressReporter reporter,
													String synctype) throws IOException{
		this(snapshot, snapshot.asResourceName(), reporter, synctype);
	}

	// Looks up the snapshot for the given resource name
	public SynchronizationBlockingEventIteratorImpl(ResourceName name,
			ProgressReporter reporter, String synctype) throws IOException{
		 // Resolves the snapshot through the session's resource manager. The cast throws
		 // ClassCastException if the snapshot is of another type.
		 this ( (SynchronizationSnapshotImpl) SnapshotResourceManagerFactory.get(name.getSession()).getSnapshot(name),
		 name, reporter, synctype );
	}

	public long getBlockedTime(){
		// Blocked time of the current inner record.
		return innerIter.getBlockedTime();
	}

	public char getThreadIndex(){
		return innerIter.getThread();
	}

	public ProfilingReader getEventReader(){
		return outerIter.getEventReader();
	}

	@Override
	public ResourceName getResourceName(){
		assert (outerIter.getBlockingResourceName() != null);
		return outerIter.getBlockingResourceName();
	}

	@Override
	public ThreadInfo getThreadInfo(){
		// The outer iterator maps the inner record's thread index to its ThreadInfo.
		return outerIter.getThreadInfo(this.getThreadIndex());
	}

	/**
	 * Looks for the next exit event or read the next block of blocking
	 * thread information
	 * @return 0 - next exit event
	 * 1 - read next block
	 * 2 - end of enter event stream
	 */
	public int nextOrRead() throws IOException{

		// Trace for an event with two blocking records: the first call reads the event and returns
		// 1, the next two calls return 0, and the fourth finds the inner iterator empty and
		// returns 1. A later call reaches the outer iterator again, and it returns 2 at the end of
		// the stream.
		if (innerIter != null){
			if (innerIter.next())
				return 0;
			else
				innerIter = null;
			// Returns 1 rather than advancing the outer iterator right away, so each call takes a
			// single step and the next call takes the else branch.
			return 1;
		}else {
			assert(innerIter == null);
			int result = outerIter.nextOrRead();
			if (result == 0){
				// Events without an entered event leave innerIter null, so the next call moves on
				// to the following event.
				if (outerIter.getEnteredEvent() != null){
					innerIter = this.outerIter.getBlockingThreadIterator();
				}
				return 1;
			} else {
				assert(result != 0);
				// Passes the outer iterator's non-zero codes through unchanged; only 2 ends the
				// loop in next.
				return result;
			}
		}
	}

	@Override
	public TimeAndCount getEmptyValue(){
		return outerIter.getEmptyValue();
	}

	@Override
	public TimeAndCount getValue(){
		// With assertions on, a call without a current record fails here. Without them it falls
		// back to EMPTY.
		assert (innerIter != null);
		if (innerIter == null)
			return TimeAndCount.EMPTY;
		else
			return new TimeAndCount(this.getBlockedTime(),1L);
	}

	public boolean next() throws IOException, OperationCanceledException{
		int result;
		// Code 1 only means something was read, so the loop keeps going until a record is current
		// (0) or the stream ends (2).
		while((result = nextOrRead()) != 2){
			if (result == 0) return true;
		}
		return false;
	}

	// ** STACK EXTRACTMETHODS **

	@Override
	public int getBottomRoot() {
		// Delegates to the extractor fixed at construction, as do the other stack methods below
		// except getStackIndex.
		return this.extractor.getBottomRoot();
	}

	@Override
	public RootIterator getBottomToTopRootIterator() {
		return this.extractor.getBottomToTopRootIterator();
	}

	@Override
	public MethodFilter getInlineFilter() {
		return this.extractor.getInlineFilter();
	}

	@Override
	public ClassObject getInlinedAwayClass() {
		return this.extractor.getInlinedAwayClass();
	}

	@Override
	public ClassLoaderObject getInlinedAwayClassLoader() {
		return this.extractor.getInlinedAwayClassLoader();
	}

	@Override
	public MethodObject getInlinedAwayMethod() {
		return this.extractor.getInlinedAwayMethod();
	}

	@Override
	public PackageName getInlinedAwayPackage() {
		return this.extractor.getInlinedAwayPackage();
	}

	@Override
	public MethodFilter getMethodFilter() {
		return this.extractor.getMethodFilter();
	}

	@Override
	public StackFrames getStack() {
		return this.extractor.getStack();
	}

	@Override
	public int getStackIndex() {
		// The stackindex of the current sample is right
		// now defined in the inner iterator
		return this.innerIter.getStackIndex();
	}

	@Override
	public int getTopNonSelfRoot() {
		return this.extractor.getTopNonSelfRoot();
	}

	@Override
	public int getTopSelfRoot() {
		return this.extractor.getTopSelfRoot();
	}

	@Override
	public RootIterator getTopToBottomRootIterator() {
		return this.extractor.getTopToBottomRootIterator();
	}

	@Override
	public boolean hasSelfRoot() {
		return this.extractor.hasSelfRoot();
	}

	@Override
	public boolean isInlinedAwayCalled(int caller) {
		return this.extractor.isInlinedAwayCalled(caller);
	}

	@Override
	public boolean isInlinedAwayCalling(int callee) {
		return this.extractor.isInlinedAwayCalling(callee);
	}

	@Override
	public boolean isSelfRoot(int root) {
		return this.extractor.isSelfRoot(root);
	}

	@Override
	public boolean isTopOfStack(int callee) {
		return this.extractor.isTopOfStack(callee);
	}

	@Override
	public int getTopOfStackIndex() {
	  return this.extractor.getTopOfStackIndex();
	}

	@Override
	public ProfilingSession getSession() {
		return this.outerIter.getSession();
	}

	public ResourceName getDependent() {
		return null;
	}

	public boolean usesEvents() {
		return true;
	}

	@Override
	public MonitorObject getMonitorObject() {
		// The monitor of the outer iterator's current event.
		return this.outerIter.getMonitorObject();
	}

	@Override
	public ReentrantLockObject getReentrantLockObject() {
		return this.outerIter.getReentrantLockObject();
	}

	@Override
	public long getId() {
		// Id of the current inner record; a null innerIter here throws NullPointerException.
		return this.innerIter.getId();
	}

	@Override
	public ProgressReporter getReporter(){
		// The same reporter that was passed to the outer iterator at construction.
		return reporter;
	}
}
