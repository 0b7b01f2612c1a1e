package com.sap.jvm.profiling.snapshot.impl.gc;

import com.sap.jvm.profiling.core.ProfilingReader;
import com.sap.jvm.profiling.memory.event.GcEventBase;
import com.sap.jvm.profiling.memory.event.GcEventHandler;
import com.sap.jvm.profiling.memory.event.GcStatistic;
import com.sap.jvm.profiling.memory.response.DisableGcStatisticResponse;
import com.sap.jvm.profiling.memory.response.EnableGcStatisticResponse;
import com.sap.jvm.profiling.resource.OperationCanceledException;
import com.sap.jvm.profiling.resource.ProgressReporter;
import com.sap.jvm.profiling.resource.ResourceName;
import com.sap.jvm.profiling.resource.ResourceNameElement;
import com.sap.jvm.profiling.snapshot.Snapshot;
import com.sap.jvm.profiling.snapshot.SnapshotResourceManagerFactory;
import com.sap.jvm.profiling.snapshot.elements.GcEventTypeFilterElement;
import com.sap.jvm.profiling.snapshot.elements.GcFilterElement;
import com.sap.jvm.profiling.snapshot.filter.GcEventTypeFilter;
import com.sap.jvm.profiling.snapshot.filter.GcFilter;
import com.sap.jvm.profiling.snapshot.gc.GcEventId;
import com.sap.jvm.profiling.snapshot.gc.GcEventStatisticValue;
import com.sap.jvm.profiling.snapshot.gc.GcEventStatisticValueElement;
import com.sap.jvm.profiling.snapshot.impl.resource.BasicValueIterator;

import java.io.IOException;
import java.util.LinkedList;
import java.util.List;

/**
 * Support for computing the GC event statistic from GC events
 */
public final class GcEventStatisticValueIterator implements BasicValueIterator<GcEventStatisticValue>, GcEventHandler {
	private final ProfilingReader													reader;
	private GcStatistic															currentStatistic;
	private GcEventBase															currentEvent;
	private GcEventId																currentEventId;
	private final ProgressReporter										reporter;
	private ResourceName															name;
	private GcFilter																gcFilter;
	private GcEventTypeFilter													gcEventFilter;
	private final List<GcEventStatisticValueElement>	valueElements;
	/**
	 * Parallel queues of the remaining events of the current statistic and their ids. They are
	 * always the same length and in the same order.
	 */
	private LinkedList<GcEventBase>										currentEventsList = new LinkedList<GcEventBase>();
	private LinkedList<GcEventId>											currentEventIdsList = new LinkedList<GcEventId>();

	/**
	 * Create a value iterator for the GC events with the specified elements in the specified snapshot
	 *
	 * @param snapshot the snapshot
	 * @param name the resource name from which the resource should be created
	 * @param valueElements the elements of the value
	 * @param reporter the progress reporter
	 * @param message the message to commmunicate to the user
	 * @throws OperationCanceledException
	 */
	public GcEventStatisticValueIterator(Snapshot snapshot, ResourceName name, List<GcEventStatisticValueElement> valueElements, ProgressReporter reporter, String message)
			throws OperationCanceledException {
		this.valueElements = valueElements;
		gcFilter = getGcFilter(name);
		gcEventFilter = getGcEventFilter(name);
		this.name = name;
		reader = snapshot.getEventReader(reporter);
		this.reporter = reporter;
		reporter.setWork(message, reader.getNrOfPacketsToRead());
		// nextOrRead depends on handle(GcStatistic) being invoked while a packet is read. That
		// call is the only place currentStatistic is set.
		reader.registerGcEventHandler(this);
	}

	/**
	 * Create a value iterator for the GC events with the specified elements in the snapshot specified in the name
	 *
	 * @param name the resource name from which the resource should be created
	 * @param valueElements the elements of the value
	 * @param reporter the progress reporter
	 * @param message the message to commmunicate to the user
	 * @throws OperationCanceledException
	 */
	public GcEventStatisticValueIterator(ResourceName name, List<GcEventStatisticValueElement> valueElements, ProgressReporter reporter, String message)
			throws OperationCanceledException {
		this(SnapshotResourceManagerFactory.get(name.getSession()).getSnapshot(name), name, valueElements, reporter, message);
	}

	/**
	 * Get the current GC event
	 *
	 * @return the current event or <code>null</code> if there is no current event
	 */
	public GcEventBase getEvent() {
		return currentEvent;
	}

	/**
	 * Get the current GC statistic
	 *
	 * @return the current statistic or <code>null</code> if there is no current statistic
	 */
	public GcStatistic getStatistic() {
		return currentStatistic;
	}

	/**
	 * The id of the current garbage collection
	 *
	 * @return the GC number of the current statistic
	 */
	public long getGcNr() {
		// Valid only while a statistic is current. Otherwise currentStatistic is null.
		return currentStatistic.getGcNr();
	}

	/**
	 * Get the id of the current GC event
	 *
	 * @return the current event id or <code>null</code> if there is no current event
	 */
	public GcEventId getEventId() {
		return currentEventId;
	}

	/**
	 * Queued events of the statistic already read are returned first. Only when the queue is empty
	 * are further packets read.
	 */
	public boolean next() throws IOException, OperationCanceledException {
		if (!currentEventsList.isEmpty()) {
			currentEvent = currentEventsList.removeFirst();
			currentEventId = currentEventIdsList.removeFirst();
			return true;
		}
		
		assert currentEventIdsList.isEmpty();
		int result;

		// Result codes: 0 means an event is available, 1 means the packet was skipped and reading
		// continues, 2 means the data is exhausted.
		while ((result = nextOrRead()) != 2) {
			if (result == 0) {
				return true;
			}
		}

		return false;
	}

	public int nextOrRead() throws IOException {
		// All current state is reset, so a skipped packet never leaves values from the previous
		// statistic behind.
		currentStatistic = null;
		currentEvent = null;
		currentEventId = null;
		currentEventsList.clear();
		currentEventIdsList.clear();

		try {
			// The reader is closed both at end of data and on an IOException, so the caller does
			// not close it.
			if (reader.nextPacket() != null) {
				// A false result from the reporter means the user cancelled.
				if (!reporter.report(reader.getNrOfReadPackets())) {
					throw new OperationCanceledException();
				}

				// Packets that carry no GC statistic are skipped.
				if (currentStatistic == null) {
					return 1;
				} else if (!appliesGcFilter(currentStatistic)) {
					return 1;
				}

				applyGcEventFilter();
				if (currentEvent != null) {
					return 0;
				}
				return 1;
			}
		} catch (IOException ex) {
			reader.close();
			throw ex;
		}
		
		reader.close();
		return 2;
	}

	public void handle(EnableGcStatisticResponse response) {
		// nothing to do here
	}

	public void handle(DisableGcStatisticResponse response) {
		// nothing to do here
	}

	public void handle(GcStatistic event) {
		currentStatistic = event;
	}

	private boolean appliesGcFilter(GcStatistic gcInfo) {
		return gcFilter == null || gcFilter.applies(gcInfo);
	}

	/**
	 * The id index is the position in the statistic's full event array, not among the filtered
	 * events. Ids therefore do not depend on the event filter.
	 */
	private void applyGcEventFilter() {
		GcEventBase[] events = currentStatistic.getEvents();
		for(int i=0; i<events.length; i++) {
			if(gcEventFilter==null || gcEventFilter.applies(events[i])) {
				currentEventsList.add(events[i]);
				currentEventIdsList.add(new GcEventId(currentStatistic.getGcNr(), i));
			}
		}
		if(!currentEventsList.isEmpty()) {
			currentEvent=currentEventsList.removeFirst();
			currentEventId = currentEventIdsList.removeFirst();
		}
	}

	public GcEventStatisticValue getValue() {
		// Valid only after next() returned true, since currentEventId is null otherwise.
		return new GcEventStatisticValue(valueElements, currentStatistic, currentEventId.getIndex());
	}

	public GcEventStatisticValue getEmptyValue() {
		return new GcEventStatisticValue(valueElements);
	}

	public ProfilingReader getEventReader() {
		return reader;
	}

	public ResourceName getResourceName() {
		return name;
	}

	public boolean usesEvents() {
		return true;
	}

	public ResourceName getDependent() {
		return null;
	}

	public ProgressReporter getReporter() {
		return reporter;
	}

	/**
	 * Get the GC filter for the specified resource name from the resource name
	 *
	 * @param name the resource name
	 * @return a valueFilter for event, or <code>null</code> if no {@link GcFilterElement} was found in the resource name
	 */
	public static GcFilter getGcFilter(ResourceName name) {
		// Returns null when the name has no GcFilterElement, which appliesGcFilter treats as
		// accepting everything.
		GcFilter filter = null;

		for (ResourceNameElement element : name.getElements()) {
			if (element instanceof GcFilterElement) {
				GcFilterElement filterElement = (GcFilterElement) element;

				// Each later element narrows the filter built so far. Narrowing is applied to
				// filter.copy(), not to the object the first element returned.
				if (filter == null) {
					filter = filterElement.getFilter();
				} else {
					filter = filter.copy();
					filter.narrow(filterElement.getFilter());
				}
			}
		}

		return filter;
	}
	
	/**
	 * Get the GC event filter for the specified resource name from the resource name
	 *
	 * @param name the resource name
	 * @return a GC event filter, or <code>null</code> if no {@link GcEventTypeFilterElement} was found in the resource name
	 */
	public static GcEventTypeFilter getGcEventFilter(ResourceName name) {
		// Built the same way as the GC filter. A null result means every event passes.
		GcEventTypeFilter filter = null;

		for (ResourceNameElement element : name.getElements()) {
			if (element instanceof GcEventTypeFilterElement) {
				GcEventTypeFilterElement filterElement = (GcEventTypeFilterElement) element;

				if (filter == null) {
					filter = filterElement.getFilter();
				} else {
					filter = filter.copy();
					filter.narrow(filterElement.getFilter());
				}
			}
		}

		return filter;
	}	
}
