/*
 * Turns a synchronization trace into one statistic per blocking episode. Each thread waits either
 * on a monitor or on a reentrant lock. The constructor registers the object as the reader's event
 * handler. Each call to nextOrReadRaw reads one packet, which fires the handle callbacks, and
 * these fill per-thread arrays indexed by thread index. When an entered event passes every filter,
 * the statistic is returned in two steps: first the enter event, which carries the count, and on
 * the next call the cached entered event, which carries the blocked time. Blocking-thread queries
 * go through an inner iterator over a BlockingThreadCache, and that iterator is invalidated
 * whenever the outer iterator moves on.
 */
package com.sap.jvm.profiling.snapshot.impl.sync.util;

import com.sap.jvm.profiling.core.ProfilingReader;
import com.sap.jvm.profiling.core.ThreadFilter;
import com.sap.jvm.profiling.core.ThreadInfo;
import com.sap.jvm.profiling.core.event.ObjectIdentificationEvent;
import com.sap.jvm.profiling.core.type.ClassObject;
import com.sap.jvm.profiling.core.type.MonitorObject;
import com.sap.jvm.profiling.core.type.StackFrames;
import com.sap.jvm.profiling.core.type.ThreadManager;
import com.sap.jvm.profiling.resource.OperationCanceledException;
import com.sap.jvm.profiling.resource.ProgressReporter;
import com.sap.jvm.profiling.resource.ResourceName;
import com.sap.jvm.profiling.snapshot.SnapshotResourceManagerFactory;
import com.sap.jvm.profiling.snapshot.elements.SwitchToBlocking;
import com.sap.jvm.profiling.snapshot.filter.MonitorFilter;
import com.sap.jvm.profiling.snapshot.filter.ReentrantLockFilter;
import com.sap.jvm.profiling.snapshot.filter.SynchronizationEventFilter;
import com.sap.jvm.profiling.snapshot.impl.resource.AbstractValueIterator;
import com.sap.jvm.profiling.snapshot.impl.resource.StackExtractor;
import com.sap.jvm.profiling.snapshot.sync.BlockingThreadIterator;
import com.sap.jvm.profiling.snapshot.sync.Elements;
import com.sap.jvm.profiling.snapshot.sync.ReentrantLockObject;
import com.sap.jvm.profiling.snapshot.sync.SynchronizationEventIterator;
import com.sap.jvm.profiling.snapshot.sync.SynchronizationSnapshot;
import com.sap.jvm.profiling.snapshot.sync.TimeAndCount;
import com.sap.jvm.profiling.sync.event.MonitorEnterEvent;
import com.sap.jvm.profiling.sync.event.MonitorEnteredEvent;
import com.sap.jvm.profiling.sync.event.MonitorExitEvent;
import com.sap.jvm.profiling.sync.event.MonitorNotifyAllEvent;
import com.sap.jvm.profiling.sync.event.MonitorNotifyEvent;
import com.sap.jvm.profiling.sync.event.MonitorWaitEnterEvent;
import com.sap.jvm.profiling.sync.event.MonitorWaitExitEvent;
import com.sap.jvm.profiling.sync.event.ReentrantLockEnterEvent;
import com.sap.jvm.profiling.sync.event.ReentrantLockEnteredEvent;
import com.sap.jvm.profiling.sync.event.ReentrantLockExitEvent;
import com.sap.jvm.profiling.sync.event.SyncEnterEvent;
import com.sap.jvm.profiling.sync.event.SyncEnteredEvent;
import com.sap.jvm.profiling.sync.event.SyncExitEvent;
import com.sap.jvm.profiling.sync.event.SynchronizationEventHandler;
import com.sap.jvm.profiling.sync.response.DisableSynchronizationTraceResponse;
import com.sap.jvm.profiling.sync.response.EnableSynchronizationTraceResponse;
import com.sap.jvm.profiling.util.splitarray.SplitArrayObject;

import java.io.IOException;

public final class SynchronizationEventIteratorImpl
	extends AbstractValueIterator<TimeAndCount>
		implements SynchronizationEventIterator, SynchronizationEventHandler {

	/*----------------- Start: class variables -----------------*/
	/** The reader. */
	private final ProfilingReader reader;
	
	/** The threadManager. */
	private final ThreadManager threadManager;
	
	/**
	 * Shared index of blocking intervals; it is fetched only when the caller asks for it or a
	 * blocking-side filter or extractor exists, and BlockingThreadIteratorImpl depends on it being
	 * present.
	 */
	private BlockingThreadCache blockingThreadCache;
	
	/** The current enter event. */
	private SyncEnterEvent currentEnterEvent;
	
	/** The current entered event. */
	private SyncEnteredEvent currentEnteredEvent;
	
	/**
	 * Receives the total packet count in the constructor and one progress step per packet read in
	 * nextOrReadRaw.
	 */
	private final ProgressReporter reporter;
	
	/** The filter for the blocked threads to consider. */
	private final ThreadFilter blockedThreadFilter;
	
	/** The filter for the blocking threads to consider. */
	private final ThreadFilter blockingThreadFilter;
	
	/** The monitor filter for the blocked monitors to consider. */
	private final MonitorFilter monitorFilter;
	
	/** The reentrant lock filter for the blocked locks to consider. */
	private final ReentrantLockFilter reentrantLockFilter;
	
	/** The filter for the blocked events to consider. */
	private final SynchronizationEventFilter blockedEventFilter;
	
	/** The filter for the blocking events to consider. */
	private final SynchronizationEventFilter blockingEventFilter;
	
	/** The stack extractor for the blocking stack traces. */
	private final StackExtractor blockingExtractor;
	/**
	 * Blocking method filter taken from the name; it is null unless the name contains a
	 * SwitchToBlocking element, and so is blockingExtractor.
	 */
	private final ResourceName blockingResourceName;
	
	/**
	 * Start of the current block per thread, measured as the enter timestamp minus cumulated
	 * safepoint time; 0 means the thread has no open block, because an exit event clears it.
	 */
	private long[] startBlockedTimes;
	/**
	 * Last enter event per thread, kept until that thread's exit event; entered events find their
	 * object id, blocker thread and lock count here.
	 */
	private SyncEnterEvent[] enterEvents;
	/**
	 * Whether the enter event was read before the snapshot end; together with the start check at
	 * entered time it keeps only blocks that overlap the snapshot window.
	 */
	private boolean[] isBlockedStartBeforeSnapshotEnd;
	
	/**
	 * The only blocking iterator still allowed to answer calls; nextOrReadRaw resets it to null
	 * and each getBlockingThreadIterator call replaces it, so older iterators throw
	 * IllegalStateException.
	 */
	private BlockingThreadIterator blockingThreadIterator = null;
	
	/** The entered event of the last identified statistic, returned by the next call. */
	private SyncEnteredEvent cachedEnteredEvent = null;
	/**
	 * Blocked time computed for the cached entered event; -1 means no blocking filter ran, so
	 * getBlockedTime falls back to the timestamp difference.
	 */
	private long cachedBlockedTime = -1;
	/**
	 * Blocked time of the current statistic summed over the matching blocking threads, or -1 when
	 * none was computed.
	 */
	private long filteredBlockedTime = -1;
	
	/**
	 * Maps object ids to the classes announced by ObjectIdentificationEvent, so that monitors can
	 * be given their class.
	 */
	private final SplitArrayObject<ClassObject> objectId2ClassObject;
	
	/**
	 * Stack trace index of the enter event behind the latest statistic; it stays -1 until such an
	 * event has been examined.
	 */
	private int stackIndex = -1;
	
	private final SynchronizationSnapshot snapshot;
	
	/**
	 * Counts every wait-enter event read, without applying any filter.
	 */
	private long nrOfWaitEvents = 0;
	/*----------------- End: class variables -----------------*/
	
	/*----------------- Start: constructors -----------------*/
	public SynchronizationEventIteratorImpl(
		final ResourceName name, final ProgressReporter reporter,
		final String message, final boolean createBlockingThreadCache) throws IOException {
		// The blocked method filter and the snapshot both come from the resource name, which
		// encodes every filter used below.
		super(SynchronizationTraceNameExtractor.getBlockedMethodFilter(name),
			  SnapshotResourceManagerFactory.get(name.getSession()).getSnapshot(name), reporter);
		
		blockedThreadFilter = SynchronizationTraceNameExtractor.getBlockedThreadFilter(name);
		blockingThreadFilter = SynchronizationTraceNameExtractor.getBlockingThreadFilter(name);
		monitorFilter = SynchronizationTraceNameExtractor.getMonitorFilter(name);
		reentrantLockFilter = SynchronizationTraceNameExtractor.getReentranLockFilter(name);
		blockedEventFilter = SynchronizationTraceNameExtractor.getBlockedEventFilter(name);
		blockingEventFilter = SynchronizationTraceNameExtractor.getBlockingEventFilter(name);
		// A SwitchToBlocking element in the name turns on stack extraction for the blocking
		// threads.
		if(name.indexOf(SwitchToBlocking.class) == -1) {
			blockingResourceName = null;
			blockingExtractor = null;
		} else {
			blockingResourceName = SynchronizationTraceNameExtractor.getBlockingMethodFilter(name);
			blockingExtractor = new StackExtractor(blockingResourceName, true);
		}
		snapshot = (SynchronizationSnapshot) SnapshotResourceManagerFactory.get(name.getSession()).
			getSnapshot(name);
		// Every blocking-side filter reads from the cache, so the cache is requested whenever one
		// of them is set, even if the caller did not ask for it.
		if(createBlockingThreadCache ||
			blockingThreadFilter != null ||	blockingEventFilter != null || blockingExtractor != null) {
			final ResourceName cacheName =
				snapshot.asResourceName().addElement(new Elements.CreateBlockingThreadCache());
			blockingThreadCache = (BlockingThreadCache) name.getResourceManager().get(cacheName, reporter);
		}
		
		reader = getEventReader();
		threadManager = reader.getThreadManager();
		
		this.reporter = reporter;
		// Progress work equals the number of packets, matching the one reportNextOrThrow call per
		// packet.
		reporter.setWork(message, reader.getNrOfPacketsToRead());
		
		/* register event handler */
		reader.registerSynchronizationEventHandler(this);
		
		// Thread indexes are chars, so 1024*64 = 65536 slots cover every possible index and need
		// no bounds check.
		startBlockedTimes = new long[1024*64];
		enterEvents = new SyncEnterEvent[1024*64];
		
		isBlockedStartBeforeSnapshotEnd = new boolean[1024*64];
		
		objectId2ClassObject = new SplitArrayObject<ClassObject>();
		
	}
	/*----------------- End: constructors -----------------*/

	@Override
	protected ResourceName getDependentForIt() {
		return null;
	}
	
	@Override
	public TimeAndCount getEmptyValue() {
		return TimeAndCount.EMPTY;
	}

	public int getStackIndex() {
		return stackIndex;
	}
	
	/**
	 * During the count step only the enter event is set, and during the time step only the entered
	 * event is set.
	 */
	public char getThreadIndex() {
		if(getEnterEvent() != null) {
			return getEnterEvent().getThreadIndex();
		} else {
			return getEnteredEvent().getThreadIndex();
		}
	}
	
	@Override
	public TimeAndCount getValue() {
		// The count step yields (0, 1) and the time step yields (blocked time, 0), so summing both
		// steps gives one count and its duration per block.
		final long nrOfCounts = getEnterEvent() == null ? 0 : getBlockCount();
		final long duration = getEnteredEvent() == null ? 0 : getBlockedTime();
		return new TimeAndCount(duration, nrOfCounts);
	}
	
	@Override
	protected boolean nextFromStatistic() throws OperationCanceledException {
		// Values come only from reading raw packets in nextOrReadRaw.
		throw new UnsupportedOperationException();
	}
	
	/**
	 * Returns 0 when a value is ready, 1 when the packet just read yields nothing, and 2 after
	 * closing the reader at the end of the stream. The handle callbacks fired by reader.nextPacket
	 * set currentEnterEvent or currentEnteredEvent, which is why both are cleared first.
	 */
	@Override
	protected int nextOrReadRaw() throws IOException {
		/* clear statistic */
		currentEnterEvent = null;
		currentEnteredEvent = null;
		blockingThreadIterator = null;
		filteredBlockedTime = -1l;
		
		/* check for a cached enteredEvent*/
		if(cachedEnteredEvent != null) {
			// This is the second step of a statistic found on the previous call; it returns the
			// entered event and its filtered time without reading a packet.
			currentEnteredEvent = cachedEnteredEvent;
			cachedEnteredEvent = null;
			filteredBlockedTime = cachedBlockedTime;
			cachedBlockedTime = -1l;
			return 0;
		}
		
		/* read next monitor trace packet */
		try {
			// Handlers run inside nextPacket, so after this call the current events reflect that
			// packet.
			if(reader.nextPacket() != null) {
				reporter.reportNextOrThrow();
	
				/* check whether statistic was created */
				if(currentEnterEvent == null && currentEnteredEvent == null) {
					/* not enough information for statistic, proceed */
					return 1;
				}
				
				// An enter event only opens a block; statistics are emitted at entered time, once
				// the duration is known.
				if(currentEnterEvent != null) {
					/* no entered event, skip */
					currentEnterEvent = null;
					currentEnteredEvent = null;
					return 1;
					
				} else {
					assert currentEnteredEvent != null;
					
				    /* check thread filter for blocked threads */
					if(blockedThreadFilter != null) {
						ThreadInfo threadInfo = threadManager.getThreadInfo(currentEnteredEvent.getThreadIndex());
						if(!blockedThreadFilter.applies(threadInfo)) {
							/* blocked thread is filtered out, proceed */
							currentEnterEvent = null;
							currentEnteredEvent = null;
							return 1;
						}
					}
					
					MonitorObject monitor = getMonitorObject();
					// A reentrant lock filter rejects every monitor, and a monitor that is not
					// identified yet (null) passes regardless.
					if(monitor != null && (reentrantLockFilter != null ||
						monitorFilter != null && !monitorFilter.matches(monitor))) {
						/* monitor filtered out, proceed */
						currentEnterEvent = null;
						currentEnteredEvent = null;
						return 1;
					}
					
					ReentrantLockObject lock = getReentrantLockObject();
					// Symmetric to the monitor case: a monitor filter rejects every reentrant
					// lock.
					if(lock != null && (monitorFilter != null || reentrantLockFilter != null &&
						!reentrantLockFilter.matches(lock))) {
						/* lock filtered out, proceed */
						currentEnterEvent = null;
						currentEnteredEvent = null;
						return 1;
					}
					
					final SyncEnterEvent enterEvent =
						enterEvents[currentEnteredEvent.getThreadIndex()];
					
					long blockedTime;
					// Without a recorded enter event the start time is unknown. A block is kept
					// only if it began before the snapshot end and ends after the snapshot start.
					if(enterEvent == null) {
						/* no enter event */
						currentEnterEvent = null;
						currentEnteredEvent = null;
						
						return 1;
					} else if(!isBlockedStartBeforeSnapshotEnd[
					   		      currentEnteredEvent.getThreadIndex()] ||
					   		  !snapshot.isAfterSnapshotStart(reader)) {
						/* block not within the snapshot */
						currentEnterEvent = null;
						currentEnteredEvent = null;
						
						return 1;
					}
					
					/* check stack */
					stackIndex = enterEvent.getStackTraceIndex();
					// An enter event without a stack trace carries -1 and cannot be attributed to
					// a method, so it is skipped.
					if(stackIndex == -1) {
						/* no stack trace */
						currentEnterEvent = null;
						currentEnteredEvent = null;
						
						return 1;
					}
					
					/* check event filter */
					if(blockedEventFilter != null &&
					   !blockedEventFilter.matches(enterEvent.getId())) {
						/* event id is not matching */
						currentEnterEvent = null;
						currentEnteredEvent = null;
						return 1;
					}
					
					/* check blocking filter */
					if(blockingThreadFilter != null || blockingEventFilter != null ||
						blockingExtractor != null) {
						// Sums the blocked time of the blocking threads that pass the filters. For
						// example, two matching blockers with 30 and 20 give 50. If no blocker
						// matches, the whole block is dropped.
						final BlockingThreadIterator blockingIter = getBlockingThreadIterator();
						boolean found = false;
						blockedTime = 0;
						while(blockingIter.next()) {
							assert (blockingThreadFilter == null ||
								   blockingThreadFilter.applies(getThreadInfo(blockingIter.getThread()))) &&
								   (blockingEventFilter == null ||
								    blockingEventFilter.matches(blockingIter.getId()));
							found = true;
							blockedTime += blockingIter.getBlockedTime();
						}
						if(!found) {
							/* no matching blocking thread */
							currentEnterEvent = null;
							currentEnteredEvent = null;
							return 1;
						}
					} else {
						// -1 signals getBlockedTime to compute the plain enter-to-entered
						// duration.
						blockedTime = -1;
					}
					
					/* at this point, the statistic has been identified */
					
					/* the entered event is cached and returned by the next call */
					assert cachedEnteredEvent == null;
					// The count step is returned now and the entered event on the next call;
					// currentEnteredEvent must be null here so that getValue reports (0, 1).
					cachedEnteredEvent = currentEnteredEvent;
					assert cachedBlockedTime == -1;
					cachedBlockedTime = blockedTime;
					currentEnteredEvent = null;
					
					assert currentEnterEvent == null;
					currentEnterEvent = enterEvent;
					
					return 0;
				}
			}
		} catch(IOException ex) {
			// The reader is closed on failure as well as at the end of the stream, so it is
			// released in both cases.
			reader.close();
			throw ex;
		}
		reader.close();
		return 2;
	}
	
	/**
	 * Returns the blocked count for this statistic. Currently a statistic
	 * is collected on blocking, so it is always 1.
	 * @return The blocked count for this statistic.
	 */
	public long getBlockCount() {
		return 1;
	}
	
	/**
	 * Returns the blocked stack trace for this statistic.
	 * @return The blocked stack trace for this statistic.
	 */
	public StackFrames getBlockedThreadStackFrames() {
		return getStack();
	}
	
	/**
	 * Returns the blocked time for this statistic.
	 * @return The blocked time for this statistic.
	 */
	public long getBlockedTime() {
		// During the count step there is no entered event, so the duration is 0.
		if(currentEnteredEvent == null) {
			return 0;
		}
		
		final long startBlockedTime = startBlockedTimes[currentEnteredEvent.getThreadIndex()];
		// A start of 0 means the thread's block was already closed by an exit event.
		if(startBlockedTime == 0) {
			return 0;
		}
		
		// When blocking filters ran, only the time attributed to matching blockers counts.
		if(filteredBlockedTime != -1) {
			return filteredBlockedTime;
		}
		
		// Safepoint time is removed from both ends. For example, an enter at 1000 with 100
		// safepoint time gives a start of 900, and an entered at 1500 with 150 gives 1350, so the
		// result is 450.
		return currentEnteredEvent.getTimeStamp() -
		       currentEnteredEvent.getCumulatedSafepointTime() -
		       startBlockedTime;
	}
		
	/**
	 * Returns an iterator over the blocking threads for this statistic.
	 * @return An iterator over the blocking threads for this statistic.
	 */
	public BlockingThreadIterator getBlockingThreadIterator() {
		// Needs the time step (a current entered event) and the blocking thread cache. Each call
		// invalidates the iterator returned before.
		blockingThreadIterator = new BlockingThreadIteratorImpl();
		return blockingThreadIterator;
	}

	public SyncEnterEvent getEnterEvent() {
		return currentEnterEvent;
	}
	
	public SyncEnteredEvent getEnteredEvent() {
		return currentEnteredEvent;
	}
	
	public MonitorObject getMonitorObject() {
		// The object id always comes from the enter event, either the current one or the one still
		// recorded for the entered event's thread.
		if(!(currentEnterEvent instanceof MonitorEnterEvent) &&
			!(currentEnteredEvent instanceof MonitorEnteredEvent)) {
			return null;
		}
		
		final long objectId;
		if(currentEnterEvent != null) {
			objectId = currentEnterEvent.getObjectId();
		} else {
			assert currentEnteredEvent != null;
			final SyncEnterEvent enterEvent =
				enterEvents[currentEnteredEvent.getThreadIndex()];
			if(enterEvent == null) {
				return null;
			}
			objectId = enterEvent.getObjectId();
		}
		// Ids are cast to int to index the map, and ids not yet announced by an
		// ObjectIdentificationEvent yield null.
		assert objectId <= Integer.MAX_VALUE;
		 
		if(objectId >= objectId2ClassObject.size()) {
			return null;
		}
		
		final ClassObject clazz = objectId2ClassObject.get((int) objectId);
		if(clazz == null) {
			return null;
		}
		
		return new com.sap.jvm.profiling.core.type.MonitorObject(objectId, clazz);
	}
	
	public ReentrantLockObject getReentrantLockObject() {
		// Unlike monitors, reentrant locks need no class lookup and are identified by object id
		// alone.
		if(!(currentEnterEvent instanceof ReentrantLockEnterEvent) &&
		    !(currentEnteredEvent instanceof ReentrantLockEnteredEvent)) {
			return null;
		}
		
		SyncEnterEvent enterEvent = null;
		if(currentEnterEvent != null) {
			return new ReentrantLockObject(currentEnterEvent.getObjectId());
		} else {
			assert currentEnteredEvent != null;
			enterEvent = enterEvents[currentEnteredEvent.getThreadIndex()];
			if(enterEvent != null) {
				return new ReentrantLockObject(enterEvent.getObjectId());
			} else {
				return null;
			}
		}
	}
	
	public ThreadInfo getThreadInfo(char threadIndex) {
		return threadManager.getThreadInfo(threadIndex);
	}
	
	public void handle(final DisableSynchronizationTraceResponse response) {
		/* do not care about this packet */
	}
	
	public void handle(final EnableSynchronizationTraceResponse response) {
		/* do not care about this packet */
	}
	
	public void handle(final MonitorEnterEvent event) {
		handleImpl(event);
	}
	
	private void handleImpl(final SyncEnterEvent event) {
		currentEnterEvent = event;
		
		// Storing the start already net of safepoint time lets getBlockedTime subtract the end's
		// net value directly.
		startBlockedTimes[event.getThreadIndex()] =
			event.getTimeStamp() - event.getCumulatedSafepointTime();
		
		enterEvents[event.getThreadIndex()] = event;
		
		// Records the snapshot-end check at block start; nextOrReadRaw checks the start side when
		// the entered event arrives.
		isBlockedStartBeforeSnapshotEnd[event.getThreadIndex()] =
			snapshot.isBeforeSnapshotEnd(reader);
	}
	
	public void handle(final MonitorEnteredEvent event) {
		handleImpl(event);
	}
	
	private void handleImpl(final SyncEnteredEvent event) {
		currentEnteredEvent = event;
	}
	
	public void handle(MonitorWaitEnterEvent event) {
		// Wait events feed only getWaitCount and never produce a statistic.
		++nrOfWaitEvents;
	}
	
	public void handle(MonitorWaitExitEvent event) {
		
	}
	
	public void handle(MonitorExitEvent event) {
		handleImpl(event);
	}
	
	private void handleImpl(final SyncExitEvent event) {
		// Clears all per-thread state, so a later entered event without a fresh enter is skipped
		// and getBlockedTime returns 0.
		startBlockedTimes[event.getThreadIndex()] = 0;
		
		enterEvents[event.getThreadIndex()] = null;
		
		isBlockedStartBeforeSnapshotEnd[event.getThreadIndex()] = false;
	}
	
	public void handle(MonitorNotifyEvent event) {
		/* we do not bother about that event */
	}
	
	public void handle(MonitorNotifyAllEvent event) {
		/* we do not bother about that event */
	}
	
	public void handle(ObjectIdentificationEvent event) {
		final long objectId = event.getObjectId();
		assert objectId <= Integer.MAX_VALUE;
		// Each object id is expected to be identified only once.
		assert objectId >= objectId2ClassObject.size() ||
			   objectId2ClassObject.get((int) objectId) == null;
		
		// Grows the map just far enough to hold the id; for example, id 10 with size 4 resizes to
		// 11.
		if(objectId >= objectId2ClassObject.size()) {
			objectId2ClassObject.resize((int) (objectId+1));
		}
		
		assert objectId < objectId2ClassObject.size();
		objectId2ClassObject.set((int) objectId, event.getClassObject());
	}
	
	public void handle(ReentrantLockEnterEvent event) {
		handleImpl(event);
	}
	
	public void handle(ReentrantLockEnteredEvent event) {
		handleImpl(event);
	}
	
	public void handle(ReentrantLockExitEvent event) {
		handleImpl(event);
	}
	
	public long getWaitCount() {
		return nrOfWaitEvents;
	}
	
	public StackExtractor getBlockingStackExtractor() {
		return blockingExtractor;
	}
	
	public ResourceName getBlockingResourceName() {
		return blockingResourceName;
	}
	
	private final class BlockingThreadIteratorImpl
		implements BlockingThreadIterator {
		/**
		 * Blocking intervals on the same object within the current block's start and end, narrowed
		 * by the enter event's blocker thread and lock count.
		 */
		private final BlockingThreadCacheIterator iter;
		
		/*----------------- Start: constructors -----------------*/
		private BlockingThreadIteratorImpl() {
			assert currentEnteredEvent != null;
			char threadIndex = currentEnteredEvent.getThreadIndex();
			// The interval is the same net-of-safepoint window that getBlockedTime uses.
			long startBlockedTime = startBlockedTimes[threadIndex];
			long endBlockedTime = currentEnteredEvent.getTimeStamp() -
			                      currentEnteredEvent.getCumulatedSafepointTime();
			long objectId = enterEvents[threadIndex].getObjectId();
			char blockerThread = enterEvents[threadIndex].getBlockerThreadIndex();
			long lockCountBefore = enterEvents[threadIndex].getLockCount();
			
			iter =
				blockingThreadCache.iterator(objectId, startBlockedTime, endBlockedTime,
				                             blockerThread, lockCountBefore, currentEnteredEvent);
		}
		/*----------------- End: constructors -----------------*/
		
		public boolean next() {
			checkValidity();
			
			// With no blocking filters every cache entry counts.
			if(blockingThreadFilter == null && blockingEventFilter == null &&
			   blockingExtractor == null) {
				return iter.next();
			}
			
			while (iter.next()) {
				// All set filters must match. The extractor is tested against this iterator's
				// getStackIndex, which is the blocking thread's stack, not the blocked one.
				if((blockingEventFilter == null ||
					 blockingEventFilter.matches(iter.getId())) &&
						(blockingThreadFilter == null ||
						blockingThreadFilter.applies(getThreadInfo(iter.getThread()))) &&
						(blockingExtractor == null ||
						 blockingExtractor.setStack(getStackIndex()))) {
					return true;
				}
			}
			return false;
		}
		
		public char getThread() {
			checkValidity();
			return iter.getThread();
		}
		
		public long getBlockedTime() {
			checkValidity();
			return iter.getBlockedTime();
		}
		
		public int getStackIndex() {
			checkValidity();
			return iter.getStackTraceIndex();
		}
		
		public long getId() {
			checkValidity();
			return iter.getId();
		}
		
		private void checkValidity() {
			// Rejects use after the outer iterator moved on or after a newer blocking iterator was
			// requested.
			if(blockingThreadIterator != this) {
				throw new IllegalStateException("Iterator not valid anymore.");
			}
		}
	}

	public ProgressReporter getReporter() {
		return reporter;
	}

}
