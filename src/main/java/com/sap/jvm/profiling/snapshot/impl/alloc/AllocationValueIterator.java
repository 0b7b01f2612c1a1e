/*
 * Walks the allocations selected by a resource name one value at a time, in one of two modes.
 * Event mode reads raw allocation packets through a ProfilingReader that hands each event to
 * handle(AllocationEvent). Statistic mode steps through a class-and-stack statistic split into
 * several ClassAndStackIterator parts. Filters for class, array length, object id and allocation
 * area are gathered once from the name's elements and applied per value, and getValue reports the
 * current value as heap or stack bytes and objects. The event constructor leaves it null and the
 * statistic constructor leaves reader null; the getters test it to pick the source.
 */
package com.sap.jvm.profiling.snapshot.impl.alloc;

import com.sap.jvm.profiling.ProfilingSession;
import com.sap.jvm.profiling.core.ProfilingReader;
import com.sap.jvm.profiling.core.type.ClassObject;
import com.sap.jvm.profiling.memory.event.AllocationEvent;
import com.sap.jvm.profiling.memory.event.AllocationEventHandler;
import com.sap.jvm.profiling.memory.response.DisableAllocationMptTraceResponse;
import com.sap.jvm.profiling.memory.response.DisableAllocationTraceResponse;
import com.sap.jvm.profiling.memory.response.EnableAdaptiveAllocationMptTraceResponse;
import com.sap.jvm.profiling.memory.response.EnableAdaptiveAllocationTraceResponse;
import com.sap.jvm.profiling.memory.response.EnableAllocationMptTraceResponse;
import com.sap.jvm.profiling.memory.response.EnableAllocationTraceResponse;
import com.sap.jvm.profiling.resource.OperationCanceledException;
import com.sap.jvm.profiling.resource.ProgressReporter;
import com.sap.jvm.profiling.resource.ResourceName;
import com.sap.jvm.profiling.resource.ResourceNameElement;
import com.sap.jvm.profiling.snapshot.Snapshot;
import com.sap.jvm.profiling.snapshot.SnapshotResourceManagerFactory;
import com.sap.jvm.profiling.snapshot.alloc.BytesAndObjects;
import com.sap.jvm.profiling.snapshot.alloc.ClassAndStackIterator;
import com.sap.jvm.profiling.snapshot.alloc.ClassAndStackStatistic;
import com.sap.jvm.profiling.snapshot.alloc.Elements;
import com.sap.jvm.profiling.snapshot.alloc.elements.ArrayLengthFilter;
import com.sap.jvm.profiling.snapshot.alloc.elements.FilterAllocatedObjectByArea;
import com.sap.jvm.profiling.snapshot.alloc.elements.FilterAllocatedObjectByClass;
import com.sap.jvm.profiling.snapshot.alloc.elements.FilterAllocatedObjectByFilter;
import com.sap.jvm.profiling.snapshot.alloc.elements.FilterAllocationById;
import com.sap.jvm.profiling.snapshot.filter.AllocationAreaFilter;
import com.sap.jvm.profiling.snapshot.filter.ClassFilter;
import com.sap.jvm.profiling.snapshot.impl.resource.AbstractValueIterator;
import com.sap.jvm.profiling.snapshot.util.IdHashSet;

import java.io.IOException;

public final class AllocationValueIterator extends AbstractValueIterator<BytesAndObjects> implements AllocationEventHandler {
	
	/**
	 * Event-mode constructor: registering this as the reader's allocation handler is what lets
	 * nextOrReadRaw see each event through currentEvent. The progress total is the number of
	 * packets the reader will read.
	 */
	public AllocationValueIterator(
		Snapshot snapshot, 
		ResourceName resourceName,
		ProgressReporter reporter,
		String message) throws OperationCanceledException {
		super(resourceName, snapshot, reporter);
		classFilter = getAllocatedClassFilter(resourceName);		
		lengthFilter = getArrayLengthFilter(resourceName);
		idFilters = getIdFilters(resourceName);
		areaFilter = getAreaFilter(resourceName);
		reader = getEventReader();		
		this.reporter = reporter;
		reporter.setWork(message, reader.getNrOfPacketsToRead());
		reader.registerAllocationEventHandler(this);
		this.it = null;
	}
	
	/**
	 * Statistic-mode constructor: the snapshot is passed as null and no reader is opened, so
	 * values come only from the given ClassAndStackIterator. getIterators sets the reporter's work
	 * total after building all parts.
	 */
	private AllocationValueIterator(
		ClassAndStackIterator it,
		ResourceName resourceName,
		ProgressReporter reporter) throws OperationCanceledException {
		super(resourceName, null, reporter);
		assert(!usesEvents());
		classFilter = getAllocatedClassFilter(resourceName);		
		lengthFilter = getArrayLengthFilter(resourceName);
		idFilters = getIdFilters(resourceName);
		areaFilter = getAreaFilter(resourceName);
		this.reporter = reporter;
		this.it = it;
		this.reader = null;
	}
	
	public static AllocationValueIterator getEventIterator(
		ResourceName resourceName,
		ProgressReporter reporter,
		String message) throws IOException {
		// Forces event mode, which yields a one-element array, and returns its only iterator.
		return getIterators(resourceName, 1, reporter, message, true)[0];
	}
	
	public static AllocationValueIterator[] getIterators(
		ResourceName resourceName,
		ProgressReporter reporter, 
		String message,
		boolean usesEvents) throws IOException {
		// Asks for one iterator per session thread; event mode still returns a single one.
		return getIterators(resourceName, resourceName.getSession().getNrOfThreads(), reporter, message, usesEvents);
	}
	
	public static AllocationValueIterator[] getIterators(
		ResourceName resourceName, 
		int nrOfIterators,
		ProgressReporter reporter, 
		String message,
		boolean usesEvents) throws IOException {
		ProfilingSession session = resourceName.getSession();
		Snapshot snapshot = SnapshotResourceManagerFactory.get(resourceName.getSession()).getSnapshot(resourceName);
		// Event mode is used when asked for or when needsEventIteration reports the name needs it.
		// It ignores nrOfIterators and returns one iterator.
		if (usesEvents || needsEventIteration(resourceName)) {
			return new AllocationValueIterator[] {
				new AllocationValueIterator(snapshot, resourceName, reporter, message)				
			};
		}
		else {
			ResourceNameElement createElement;
			// The statistic element is chosen by whether the session's system info supports stack
			// allocations.
			if (resourceName.getSession().getSystemInfo().supportsStackAllocations()) {
				createElement = new Elements.CreateClassAndStackStatisticForAllAllocations();
			}
			else {
				createElement = new Elements.CreateClassAndStackStatistic();
			}
			ResourceName cAndSName = snapshot.asResourceName().addElement(createElement);			
			ClassAndStackStatistic statistic = (ClassAndStackStatistic)session.getResourceManager().get(cAndSName, reporter);
			// A null statistic from the resource manager is treated as a cancelled request.
			if (statistic == null) {
				throw new OperationCanceledException();
			}
			ClassAndStackIterator[] baseIterators = statistic.getIterators(nrOfIterators);
			AllocationValueIterator[] result = new AllocationValueIterator[baseIterators.length];
			// Only the first iterator reports to the caller's reporter and the rest get child
			// reporters. The work total is the first part's maximum progress.
			ProgressReporter[] dummyReporters = reporter.getChildren(nrOfIterators - 1);
			result[0] = new AllocationValueIterator(
				baseIterators[0],
				resourceName,
				reporter);
			for (int i=1; i<result.length; i++) {
				result[i] = new AllocationValueIterator(
					baseIterators[i],
					resourceName,
					dummyReporters[i-1]);
			}
			reporter.setWork(message, result[0].it.getMaxProgress());
			return result;
		}		
	}

	@Override
	protected ResourceName getDependentForIt() {
		ResourceName name = getResourceName(); 
		Snapshot snapshot = SnapshotResourceManagerFactory.get(name.getSession()).getSnapshot(name);
		// Built from the snapshot found for this iterator's own resource name.
		return snapshot.asResourceName().addElement(new Elements.CreateClassAndStackStatistic());
	}

	@Override
	public BytesAndObjects getEmptyValue() {
		return BytesAndObjects.EMPTY;
	}
	
	public int getStackIndex() {
		return it != null ? it.getStackIndex() : currentEvent.getStackTraceIndex();
	}
	
	public ClassObject getClassObject() {
		return it != null ? it.getClassObject() : currentEvent.getClassObject();		
	}
	
	/**
	 * Only meaningful in event mode: in statistic mode currentEvent is never set.
	 */
	public char getThreadIndex() {
		return currentEvent.getThreadIndex();
	}
	
	public AllocationEvent getAllocEvent() {
		return currentEvent;
	}
	
	@Override
	public BytesAndObjects getValue() {
		if (it != null) {
			return new BytesAndObjects(
					it.getHeapBytes(),
					it.getHeapObjects(),
					it.getStackBytes(),
					it.getStackObjects());
		}
		// An event stands for nrOfAllocations objects of getSize bytes each, counted all on the
		// stack or all on the heap. An event of size 16 with 4 allocations gives 64 bytes and 4
		// objects in one pair and zeros in the other.
		int nrOfAllocations = currentEvent.getNrOfAllocations();
		if (currentEvent.isStackAllocation()) {
			return new BytesAndObjects(
					0,
					0,
					currentEvent.getSize() * nrOfAllocations,
					nrOfAllocations);			
		}
		else {
			return new BytesAndObjects(
					currentEvent.getSize() * nrOfAllocations,
					nrOfAllocations,
					0,
					0);									
		}
	}

	@Override
	protected boolean nextFromStatistic() throws OperationCanceledException {
		// Skips statistic entries until one passes the class and area filters; only those two
		// filters apply in this mode. A false from report means cancellation and raises
		// OperationCanceledException.
		while (it.next()) {
			if (!reporter.report(it.getProgress())) {
				throw new OperationCanceledException();
			}
			if ((classFilter == null || classFilter.matches(it.getClassObject())) &&
				(areaFilter == null || areaFilter.matches(it))) {
				return true;
			}
		}
		return false;
	}
	
	@Override
	protected int nextOrReadRaw() throws IOException {
		// Cleared first because only handle(AllocationEvent) sets it during nextPacket, so a
		// packet without an allocation event leaves it null. Such packets, and events that fail a
		// filter, return READ_PERFORMED so the caller reads again.
		currentEvent = null;
		try {
			if (reader.nextPacket() != null) {
				if (!reporter.report(reader.getNrOfReadPackets())) {
					throw new OperationCanceledException();
				}
				if (currentEvent == null) return READ_PERFORMED;
				if (classFilter != null && !classFilter.matches(currentEvent.getClassObject())) {
					currentEvent = null;
					return READ_PERFORMED;
				}
				if (lengthFilter != null && !lengthFilter.include(currentEvent.getLength())) {
					currentEvent = null;
					return READ_PERFORMED;				
				}
				if (idFilters != null) {
					// The unsigned shift drops the low 26 bits of the object id. The event passes
					// only if every id set contains the result, so several id filters intersect. A
					// result of 0 returns READ_PERFORMED without consulting the sets.
					long id = currentEvent.getObjectId() >>> 26;
					if (id == 0L) return READ_PERFORMED;
					for (IdHashSet set : idFilters) {
						if (!set.contains(id)) {
							return READ_PERFORMED;
						}
					}
				}
				if (areaFilter != null && !areaFilter.matches(currentEvent)) {
					currentEvent = null;
					return READ_PERFORMED;
				}
				return VALUE_AVAILABLE;
			}
		}
		catch (IOException ex) {
			// The reader is closed both when reading fails and when nextPacket returns null at the
			// end.
			reader.close();
			throw ex;
		}
		reader.close();
		return FINISHED;
	}

	public void handle(AllocationEvent event) {
		currentEvent = event;
	}
	
	/**
	 * Trace enable and disable responses carry nothing this iterator uses, so these handlers do
	 * nothing.
	 */
	public void handle(EnableAllocationTraceResponse response) {
	}

	public void handle(EnableAdaptiveAllocationTraceResponse response) {
	}
	
	public void handle(DisableAllocationTraceResponse response) {
	}
	
	public void handle(EnableAllocationMptTraceResponse response) {
	}
	
	public void handle(EnableAdaptiveAllocationMptTraceResponse response) {
	}

	public void handle(DisableAllocationMptTraceResponse response) {
	}
	
	/**
	 * Null in statistic mode.
	 */
	private final ProfilingReader reader;
	/**
	 * Set by handle(AllocationEvent) during a read and reset at the start of each nextOrReadRaw.
	 */
	private AllocationEvent currentEvent;
	private final ProgressReporter reporter;
	private final ClassFilter classFilter;
	private final ArrayLengthFilter lengthFilter;
	private final IdHashSet[] idFilters;
	private final AllocationAreaFilter areaFilter;
	/**
	 * Null in event mode; the getters test it to choose between statistic and event data.
	 */
	public final ClassAndStackIterator it;
	
	/**
	 * Folds every class filter element of the name into one filter: the first one becomes the
	 * filter and each later one is combined with narrow. Returns null when the name has none,
	 * which means no class filtering.
	 */
	private static ClassFilter getAllocatedClassFilter(ResourceName resourceName) {
		ClassFilter filter = null;
		for (ResourceNameElement element : resourceName.getElements()) {
			if (element instanceof FilterAllocatedObjectByFilter) {
				FilterAllocatedObjectByFilter filterElement = (FilterAllocatedObjectByFilter)element;
				ClassFilter toAdd = ClassFilter.createWide("<artificial>", filterElement.getFilters(), false);
				if (filter == null) {
					filter = toAdd;
				}
				else {
					filter = filter.narrow("<artificial>", toAdd, true);
				}
			}
			else if (element instanceof FilterAllocatedObjectByClass) {
				FilterAllocatedObjectByClass filterElement = (FilterAllocatedObjectByClass)element; 
				if (filter == null) {
					filter = filterElement.getFilter();
				}
				else {
					filter = filter.narrow("<artificial>", filterElement.getFilter(), true);
				}
			}
		}
		return filter;
	}
	
	/**
	 * Chains the array length elements with a logical AND in an anonymous filter. For example, one
	 * including lengths above 10 and one including lengths below 100 together include only 11 to
	 * 99. Null means no length filter.
	 */
	private static ArrayLengthFilter getArrayLengthFilter(ResourceName resourceName) {
		ArrayLengthFilter filter = null;
		for (ResourceNameElement element : resourceName.getElements()) {
			if (element instanceof ArrayLengthFilter) {
				ArrayLengthFilter filterElement = (ArrayLengthFilter)element;
				if (filter == null) {
					filter = filterElement;
				}
				else {
					final ArrayLengthFilter oldFilter = filter;
					final ArrayLengthFilter newFilter = filterElement;
					filter = new ArrayLengthFilter() {
						public boolean include(int length) {
							return oldFilter.include(length) && newFilter.include(length);
						}
					};
				}
			}
		}
		return filter;				
	}
	
	/**
	 * Collects the id sets of all FilterAllocationById elements, newest first. Each new set goes
	 * to index 0 and the older ones shift up, so elements A then B give {B, A}. Null when there
	 * are none.
	 */
	private static IdHashSet[] getIdFilters(ResourceName resourceName) {
		IdHashSet[] result = null;
		for (ResourceNameElement element : resourceName.getElements()) {
			if (element instanceof FilterAllocationById) {
				if (result == null) {
					result = new IdHashSet[1];
				}
				else {
					IdHashSet[] oldResult = result;
					result = new IdHashSet[oldResult.length+1];
					System.arraycopy(oldResult, 0, result, 1, oldResult.length);
				}
				result[0] = ((FilterAllocationById)element).getIds();
			}
		}
		return result;				
	}
	
	/**
	 * Combines all area filter elements with narrow in name order; null means no area filtering.
	 */
	private static AllocationAreaFilter getAreaFilter(ResourceName resourceName) {
		AllocationAreaFilter filter = null;
		for (ResourceNameElement element : resourceName.getElements()) {
			if (element instanceof FilterAllocatedObjectByArea) {
				FilterAllocatedObjectByArea filterElement = (FilterAllocatedObjectByArea)element;
				AllocationAreaFilter toAdd = filterElement.getFilter();
				if (filter == null) {
					filter = toAdd;
				}
				else {
					filter = filter.narrow(toAdd);
				}
			}
		}
		return filter;				
	}

	public ProgressReporter getReporter() {
		return reporter;
	}	
}
