/*
 * Walks the class statistic events of a snapshot one class at a time and yields only the classes
 * that pass the view's filters. nextOrReadRaw reads the reader packet by packet. The handle
 * methods for old, perm and young generation events store the event and its generation in shared
 * fields. next then steps a position through that event's classes and applies the loader, class,
 * generation and class-filter tests. getValue builds a value from the current position, and totals
 * for the whole snapshot and for the filtered view build up as next runs.
 */
package com.sap.jvm.profiling.snapshot.impl.cls;

import com.sap.jvm.profiling.core.ProfilingReader;
import com.sap.jvm.profiling.core.type.ClassLoaderObject;
import com.sap.jvm.profiling.core.type.ClassObject;
import com.sap.jvm.profiling.memory.event.BasicClassStatistic;
import com.sap.jvm.profiling.memory.event.ClassStatisticDumpEnd;
import com.sap.jvm.profiling.memory.event.ClassStatisticDumpStart;
import com.sap.jvm.profiling.memory.event.ClassStatisticEventHandler;
import com.sap.jvm.profiling.memory.event.OldGenClassStatistic;
import com.sap.jvm.profiling.memory.event.PermGenClassStatistic;
import com.sap.jvm.profiling.memory.event.YoungGenClassStatistic;
import com.sap.jvm.profiling.memory.response.ClassStatisticDumpResponse;
import com.sap.jvm.profiling.memory.response.DisableOldGenClassStatisticResponse;
import com.sap.jvm.profiling.memory.response.DisablePermGenClassStatisticResponse;
import com.sap.jvm.profiling.memory.response.DisableYoungGenClassStatisticResponse;
import com.sap.jvm.profiling.memory.response.DumpClassStatisticEndResponse;
import com.sap.jvm.profiling.memory.response.DumpClassStatisticStartResponse;
import com.sap.jvm.profiling.memory.response.EnableOldGenClassStatisticResponse;
import com.sap.jvm.profiling.memory.response.EnablePermGenClassStatisticResponse;
import com.sap.jvm.profiling.memory.response.EnableYoungGenClassStatisticResponse;
import com.sap.jvm.profiling.resource.OperationCanceledException;
import com.sap.jvm.profiling.resource.ProgressReporter;
import com.sap.jvm.profiling.resource.ResourceName;
import com.sap.jvm.profiling.resource.ResourceNameElement;
import com.sap.jvm.profiling.snapshot.Snapshot;
import com.sap.jvm.profiling.snapshot.SnapshotResourceManagerFactory;
import com.sap.jvm.profiling.snapshot.alloc.elements.FilterAllocatedObjectByClass;
import com.sap.jvm.profiling.snapshot.alloc.elements.FilterAllocatedObjectByFilter;
import com.sap.jvm.profiling.snapshot.cls.ClassGeneration;
import com.sap.jvm.profiling.snapshot.cls.ClsValue;
import com.sap.jvm.profiling.snapshot.cls.Elements;
import com.sap.jvm.profiling.snapshot.elements.UseClassesAsCalledRoots;
import com.sap.jvm.profiling.snapshot.elements.UseLoadersAsCalledRoots;
import com.sap.jvm.profiling.snapshot.filter.ClassFilter;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public final class ClsValueIterator implements ClassStatisticEventHandler {

	/**
	 * A new value is available
	 */
	public final static int VALUE_AVAILABLE = 0;

	/**
	 * A new read was performed
	 */
	public final static int READ_PERFORMED = VALUE_AVAILABLE + 1;

	/**
	 * Iteration is finished
	 */
	public final static int FINISHED = READ_PERFORMED + 1;

	/**
	 * Source of packets. It is closed by nextOrReadRaw once it runs out of packets or throws an
	 * IOException.
	 */
	final private ProfilingReader reader;

	/**
	 * An empty list accepts every loader; see applyClassLoaderFilter.
	 */
	private List<ClassLoaderObject> classLoadersFilter = new ArrayList<ClassLoaderObject>();

	private List<ClassObject> classObjectsFilter = new ArrayList<ClassObject>();

	/**
	 * Null accepts every generation. Otherwise a class passes only when its event's generation
	 * equals this value.
	 */
	private ClassGeneration generationFilter = null;
	
	/**
	 * Null means no class-filter test. Built by getAllocatedClassFilter from the resource name.
	 */
	private ClassFilter classFilter = null;

	final private ProgressReporter reporter;

	/**
	 * Event whose classes are being walked. Only the handle methods set it to non-null, and null
	 * means a new packet must be read.
	 */
	private BasicClassStatistic currentBasisClassStatisticEvent;

	private ClassGeneration currentClassGeneration;

	/**
	 * Index of the class last examined in the current event. -1 means the walk has not started, so
	 * the first increment in next lands on index 0.
	 */
	private int currentEventPos;

	public ClsValueIterator(Snapshot snapshot, ResourceName name,
			ProgressReporter reporter, String message)
			throws OperationCanceledException {
		// Progress is measured in packets, so the total work is the reader's packet count.
		this.reader = snapshot.getEventReader(reporter);
		this.reporter = reporter;
		reporter.setWork(message, reader.getNrOfPacketsToRead());
		// Registering lets the generation handle methods fill the current-event fields while
		// packets are read.
		reader.registerClassStatisticEventHandler(this);
	}

	/**
	 * Appends to the given lists without clearing them. Loaders and classes from every matching
	 * element in the name end up in one list each, and duplicates are kept.
	 */
	public static void collectFilters(ResourceName name, List<ClassLoaderObject> classLoaders, List<ClassObject> classObjects) {
		for (ResourceNameElement elem : name.getElements()) {
			if (elem instanceof UseLoadersAsCalledRoots) {				
				ClassLoaderObject[] clLoaders = ((UseLoadersAsCalledRoots) elem)
						.getLoaders();
				for (int i = 0; i < clLoaders.length; i++) {
					classLoaders.add(clLoaders[i]);
				}
			}
			if (elem instanceof UseClassesAsCalledRoots) {
				ClassObject[] clsObjects = ((UseClassesAsCalledRoots) elem)
						.getClasses();
				for (int i = 0; i < clsObjects.length; i++) {
					classObjects.add(clsObjects[i]);
				}
			}
		}
	}

	/**
	 * A null or empty list accepts every candidate. Otherwise the candidate must equal one entry.
	 * The candidate must be non-null when the list has entries, because equals is called on it.
	 */
	public static boolean applyClassLoaderFilter(List<ClassLoaderObject> clLoaders, ClassLoaderObject candiate) {
		if (clLoaders != null && clLoaders.size() != 0) {
			for (ClassLoaderObject classLoader : clLoaders) {
				if (candiate.equals(classLoader)) {
					return true;
				}
			}
			return false;
		} else {
			return true;
		}
	}

	public static boolean applyClassFilter(List<ClassObject> classes, ClassObject candiate) {
		if (classes != null && classes.size() != 0) {
			for (ClassObject clazz : classes) {
				if (candiate.equals(clazz)) {
					return true;
				}
			}
			return false;
		} else {
			return true;
		}
	}

	public ClsValueIterator(ResourceName name,
			ProgressReporter reporter, String message)
			throws OperationCanceledException {
		// Resolves the snapshot from the name's session, then narrows the unfiltered iterator
		// built by the other constructor.
		this(SnapshotResourceManagerFactory.get(name.getSession()).getSnapshot(
						name), name, reporter, message);
		collectFilters(name, classLoadersFilter, classObjectsFilter);		
		classFilter = getAllocatedClassFilter(name);

		// The last element of the name says which statistic is being built, and that decides the
		// generation filter.
		ResourceNameElement createElement = name.getLastElement();

		if (createElement instanceof Elements.CreateClassStatisticByClassLoaderInPermGenerationStatistic
				|| createElement instanceof Elements.CreateClassStatisticByPermGenerationStatistic) {
			generationFilter = ClassGeneration.PERM;
		} else if (createElement instanceof Elements.CreateClassStatisticByClassLoaderInOldGenerationStatistic
				|| createElement instanceof Elements.CreateClassStatisticByOldGenerationStatistic) {
			generationFilter = ClassGeneration.OLD;
		} else if (createElement instanceof Elements.CreateClassStatisticByClassLoaderInYoungGenerationStatistic
				|| createElement instanceof Elements.CreateClassStatisticByYoungGenerationStatistic) {
			generationFilter = ClassGeneration.YOUNG;
		} else if (createElement instanceof Elements.CreateClassStatisticByClassLoaderStatistic
				|| createElement instanceof Elements.CreateClassStatisticValueStatistic) {
			// Statistics over all generations keep the generation test open.
			generationFilter = null;
		} else {
			assert (false);
			// UNKNOWN never equals a generation set by the handle methods, so with this filter no
			// class passes.
			generationFilter = ClassGeneration.UNKNOWN;
		}

	}

	/**
	 * Folds every allocation-filter element of the name, in order, into one filter. The first
	 * becomes the base and each later one narrows it, so a class must satisfy all of them. The
	 * result is null when there are none.
	 */
	private static ClassFilter getAllocatedClassFilter(ResourceName name) {
	    ClassFilter filter = null;
	    for(ResourceNameElement element : name.getElements()) {
	    	if (element instanceof FilterAllocatedObjectByFilter) {
				FilterAllocatedObjectByFilter filterElement = (FilterAllocatedObjectByFilter) element;
				ClassFilter toAdd = ClassFilter.createWide("<artificial>", filterElement.getFilters(), false);
				if (filter == null) {				
					filter = toAdd;
				} else {
					filter = filter.narrow("<artificial>", toAdd, true);
				}
			} else if (element instanceof FilterAllocatedObjectByClass) {
				FilterAllocatedObjectByClass filterElement =  (FilterAllocatedObjectByClass) element;
				if (filter == null) {				
					filter = filterElement.getFilter();
				} else {
					filter = filter.narrow("<artificial>", filterElement.getFilter(), true);
				}
			}
		}
	    return filter;
    }

	/**
	 * Valid only after next returned true. At other times the current event may be null or the
	 * position may be -1.
	 */
	public ClsValue getValue() {
		return new ClsValueImpl(currentBasisClassStatisticEvent
				.getClassObject(currentEventPos), currentClassGeneration,
				currentBasisClassStatisticEvent.getNrOfObjects(currentEventPos),
				currentBasisClassStatisticEvent.getSizeOfObjects(currentEventPos));
	}

	public boolean next() throws IOException, OperationCanceledException {
		int result = -1;
		// Skips packets that carry no usable statistic until one with classes arrives or the
		// reader is exhausted.
		if (currentBasisClassStatisticEvent == null) {
			do {
				result = nextOrReadRaw();
				if (result == FINISHED) {
					break;
				}
			} while (result != VALUE_AVAILABLE);
			if (result != FINISHED) {
				// The snapshot class total grows by a whole event at once, before its classes are
				// visited.
				nrAllClasses += currentBasisClassStatisticEvent.getNrOfClasses();
			}
		}
		if (currentBasisClassStatisticEvent != null) {
			// With 3 classes, the position goes from -1 to 0, 1 and 2, and the loop stops once the
			// position reaches 2.
			while ((currentEventPos < (currentBasisClassStatisticEvent
					.getNrOfClasses() - 1))) {
				currentEventPos++;

				// Instances and bytes are counted for each class visited, whether or not it passes
				// the filters.
				nrAllInstances += currentBasisClassStatisticEvent.getNrOfObjects(currentEventPos);
				nrAllBytes += currentBasisClassStatisticEvent.getSizeOfObjects(currentEventPos);

				if (applyClassLoaderFilter(
						classLoadersFilter,
						currentBasisClassStatisticEvent
								.getClassObject(currentEventPos)
								.getClassLoader())
						&& applyClassFilter(
								classObjectsFilter,
								currentBasisClassStatisticEvent
										.getClassObject(currentEventPos))
						&& (generationFilter == null || generationFilter == currentClassGeneration)
						&& (classFilter == null || (classFilter != null && classFilter.matches(currentBasisClassStatisticEvent
								.getClassObject(currentEventPos))))) {
					 nrFilteredClasses++;
					 nrFilteredInstances += currentBasisClassStatisticEvent.getNrOfObjects(currentEventPos);
					 nrFfilteredBytes += currentBasisClassStatisticEvent.getSizeOfObjects(currentEventPos);
					// Returns with the position on the matching class, so the next call resumes
					// after it.
					return true;
				}
			}
		} else {
			return false;
		}

		// The event is exhausted with no further match. Clearing it makes the recursive call read
		// the next packet.
		currentEventPos = -1;
		currentBasisClassStatisticEvent = null;

		if (result == FINISHED) {
			return false;
		} else {
			return next();
		}
	}

	/**
	 * Clears the current event first, so a non-null value afterwards can only come from a handle
	 * method run while this packet was read. Events with zero classes count as a plain read.
	 */
	private int nextOrReadRaw() throws IOException {
		currentBasisClassStatisticEvent = null;
		currentClassGeneration = ClassGeneration.UNKNOWN;
		currentEventPos = -1;
		try {
			if (reader.nextPacket() != null) {
				// A false answer from the reporter cancels the iteration.
				if (!reporter.report(reader.getNrOfReadPackets())) {
					throw new OperationCanceledException();
				}
				if (currentBasisClassStatisticEvent != null && currentBasisClassStatisticEvent.getNrOfClasses() != 0) {					
					return VALUE_AVAILABLE;
				}
				currentBasisClassStatisticEvent = null;
				return READ_PERFORMED;
			}
		} catch (IOException ex) {
			// The reader is closed before the exception propagates, so the caller need not close
			// it.
			reader.close();
			throw ex;
		}
		reader.close();
		return FINISHED;
	}

	/**
	 * Responses and dump start/end markers carry no class rows and are ignored. Only the three
	 * generation statistic handlers below feed the iteration.
	 */
	public void handle(EnableOldGenClassStatisticResponse response) {
	}

	public void handle(DisableOldGenClassStatisticResponse response) {

	}

	public void handle(EnableYoungGenClassStatisticResponse response) {

	}

	public void handle(DisableYoungGenClassStatisticResponse response) {

	}

	public void handle(EnablePermGenClassStatisticResponse response) {

	}

	public void handle(DisablePermGenClassStatisticResponse response) {

	}

	/**
	 * Stores the event for nextOrReadRaw and tags its classes with the old generation for the
	 * generation filter and for getValue.
	 */
	public void handle(OldGenClassStatistic event) {
		currentBasisClassStatisticEvent = event;
		currentClassGeneration = ClassGeneration.OLD;
	}

	public void handle(PermGenClassStatistic event) {
		currentBasisClassStatisticEvent = event;
		currentClassGeneration = ClassGeneration.PERM;
	}

	public void handle(YoungGenClassStatistic event) {
		currentBasisClassStatisticEvent = event;
		currentClassGeneration = ClassGeneration.YOUNG;
	}

	public void handle(ClassStatisticDumpEnd event) {

	}

	public void handle(ClassStatisticDumpStart event) {

	}

	public void handle(DumpClassStatisticEndResponse event) {
	}

	public void handle(DumpClassStatisticStartResponse event) {
	}

	public void handle(ClassStatisticDumpResponse event) {
	}

	/* Helper to collect statistics over the elements in the snapshot and in the view */
	
	private long nrAllClasses = 0;

	/**
	 * Counts from here down cover classes actually visited by next. The filtered counts include
	 * only classes that passed every test.
	 */
	private long nrAllInstances = 0;

	private long nrAllBytes = 0;
	
	private long nrFilteredClasses = 0;

	private long nrFilteredInstances = 0;

	private long nrFfilteredBytes = 0;

	/**
	 * Grows one whole event at a time, so during iteration it can exceed the number of classes
	 * visited so far.
	 */
	public long getNrOfClassesBelongingToSnapshot() {
		return nrAllClasses;
	}

	public long getNrOfObjectsBelongingToSnapshot() {
		return nrAllInstances;
	}

	public long getNrOfBytesBelongingToSnapshot() {
		return nrAllBytes;
	}

	public long getNrOfClassesInView() {
		return nrFilteredClasses;
	}

	public long getNrOfObjectsInView() {
		return nrFilteredInstances;
	}

	public long getNrOfBytesInView() {
		return nrFfilteredBytes;
	}
}
