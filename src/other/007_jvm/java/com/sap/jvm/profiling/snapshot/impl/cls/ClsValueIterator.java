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

/**
 * Iterates over the class statistic values of a snapshot. Services
 * {@link ClassStatisticEventHandler}.
 */
public final class ClsValueIterator implements ClassStatisticEventHandler {

    /**
     * The reader pushes packets through the handle methods during nextPacket(), which set the
     * current event and its generation.
     */
    private final ProfilingReader reader;

    /**
     * Results of nextOrReadRaw(): an event with at least one class was read, a packet was read
     * without such an event, or the input is exhausted and the reader closed.
     */
    public static final int VALUE_AVAILABLE = 0;
    public static final int READ_PERFORMED = 1;
    public static final int FINISHED = 2;

    private BasicClassStatistic currentBasisClassStatisticEvent;
    private ClassGeneration currentClassGeneration;
    /**
     * Index of the current entry in the current event; -1 means before the first entry, because
     * next() increments before it reads.
     */
    private int currentEventPos;
    private final ProgressReporter reporter;
    private List<ClassLoaderObject> classLoadersFilter = new ArrayList<ClassLoaderObject>();
    private List<ClassObject> classObjectsFilter = new ArrayList<ClassObject>();
    private ClassGeneration generationFilter = null;
    private ClassFilter classFilter = null;

    /**
     * Creates a new {@link ClsValueIterator} on top of the event reader of the
     * passed {@link Snapshot}. The <code>message</code> is shown during
     * iteration.
     */
    public ClsValueIterator(final Snapshot snapshot, final ResourceName name,
            final ProgressReporter reporter, final String message) throws OperationCanceledException {
        this.reader = snapshot.getEventReader(reporter);
        this.reporter = reporter;
        // The total work is the packet count, and nextOrReadRaw() reports progress against it as
        // packets are read.
        reporter.setWork(message, reader.getNrOfPacketsToRead());
        // Registration makes nextPacket() call back into this iterator, so the event fields change
        // as a side effect of reading.
        reader.registerClassStatisticEventHandler(this);

    }

    /**
     * Collects filter values for class loader and classes into the given
     * lists.
     */
    public static void collectFilters(ResourceName name, List<ClassLoaderObject> classLoaders, 
            List<ClassObject> classObjects) {
        // An element may match both types, so both checks run with no else. Entries are appended
        // and the lists are never cleared.
        for (ResourceNameElement elem : name.getElements()) {
            if (elem instanceof UseLoadersAsCalledRoots) {
                final ClassLoaderObject [] clLoaders = ((UseLoadersAsCalledRoots)elem).getLoaders();
                for (int i = 0; i < clLoaders.length; i++) {
                    classLoaders.add(clLoaders[i]);
                }
            }
            if (elem instanceof UseClassesAsCalledRoots) {
                final ClassObject [] clsObjects = ((UseClassesAsCalledRoots)elem).getClasses();
                for (int i = 0; i < clsObjects.length; i++) {
                    classObjects.add(clsObjects[i]);
                }
            }                    
        }        
    }
    
    /**
     * Apply the given list of class loaders as filter upon the candidate class loader. 
     * @param clLoaders List of class loader filters. If this list is empty or <code>null</code> the
     * filter is assumed to be satisfied.
     * @param candiate Class loader object upon which the filter is applied
     * @return <code>true</code> if the <code>candiate</code> passed the filter. The filter is passed
     * if the candidate is equal to one of the given (not <code>null</code>) class loaders.
     */
    public static boolean applyClassLoaderFilter(List<ClassLoaderObject> clLoaders, 
            ClassLoaderObject candiate) {
        if (clLoaders == null || clLoaders.size() == 0) {
            return true;
        }
        // The candidate must be non-null when the list is non-empty, since equals is called on it.
        for (ClassLoaderObject classLoader : clLoaders) {            
            if (candiate.equals(classLoader)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Apply the given list of classes as filter upon the candidate class
     * @param classes List of class filters. If this list is empty or
     *          <code>null</code> the filter is assumed to be satisfied.
     * @param candiate Class object upon which the filter is applied
     * @return <code>true</code> if the <code>candiate</code> passed the
     *          filter.
     */
    public static boolean applyClassFilter(List<ClassObject> classes,
            final ClassObject candiate) {
        if (classes == null || classes.size() == 0) {
            return true;
        }
        for (final ClassObject clazz : classes) {
            if (candiate.equals(clazz)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Creates a new {@link ClsValueIterator} on top of the snapshot of the
     * passed {@link ResourceName}. The last element of <code>name</code>
     * selects the class generation to iterate. The <code>message</code> is
     * shown during iteration. If the passed {@link ResourceName} contains
     * {@link UseLoadersAsCalledRoots} the iterator will filter all classes by
     * the given loader. The same is true for all
     * {@link UseClassesAsCalledRoots}. The filter uses OR semantic, which
     * means it is sufficient for a class to match any of the given loaders.
     */
    public ClsValueIterator(final ResourceName name, final ProgressReporter reporter, 
    		final String message) throws OperationCanceledException {
    	this(SnapshotResourceManagerFactory.get(name.getSession()).getSnapshot(name),
    			name, reporter, message);
    	// The filters are filled after this() has registered the handler, but before any call to
    	// next(), so no entry is read unfiltered.
    	collectFilters(name, classLoadersFilter, classObjectsFilter);
    	classFilter = getAllocatedClassFilter(name);

    	ResourceNameElement createElement = name.getLastElement();
    	if (createElement instanceof Elements.CreateClassStatisticByClassLoaderInPermGenerationStatistic ||
    	        createElement instanceof Elements.CreateClassStatisticByPermGenerationStatistic) {
    	    generationFilter = ClassGeneration.PERM;
    	} else if (createElement instanceof Elements.CreateClassStatisticByClassLoaderInOldGenerationStatistic ||
    	        createElement instanceof Elements.CreateClassStatisticByOldGenerationStatistic) {
    	    generationFilter = ClassGeneration.OLD;
    	} else if (createElement instanceof Elements.CreateClassStatisticByClassLoaderInYoungGenerationStatistic ||
    	        createElement instanceof Elements.CreateClassStatisticByYoungGenerationStatistic) {
    	    generationFilter = ClassGeneration.YOUNG;

    	} else if (createElement instanceof Elements.CreateClassStatisticByClassLoaderStatistic || 
                createElement instanceof Elements.CreateClassStatisticValueStatistic) {
            // A null generation filter lets entries of every generation through.
            generationFilter = null;
    	} else {
    	    // With assertions off, UNKNOWN is kept. The handlers only ever set OLD, PERM or YOUNG
    	    // for a read event, so no entry passes the generation check.
    	    assert false;
    	    generationFilter = ClassGeneration.UNKNOWN;
    	}
    }

    /**
     * Returns null when the name has no allocation filter element, which next() treats as matching
     * every class. The second and later elements are combined with narrow onto the filter built so
     * far.
     */
    private static ClassFilter getAllocatedClassFilter(final ResourceName name) {
        ClassFilter filter = null;

        for (final ResourceNameElement element : name.getElements()) {
            if (element instanceof FilterAllocatedObjectByFilter) {
                final FilterAllocatedObjectByFilter filterElement = (FilterAllocatedObjectByFilter) element;
                final ClassFilter toAdd = ClassFilter.createWide("<artificial>", filterElement.getFilters(), false);
                if (filter == null) {
                    filter = toAdd;
                } else {
                    filter = filter.narrow("<artificial>", toAdd, true);
                }
            } else if (element instanceof FilterAllocatedObjectByClass) {
                final FilterAllocatedObjectByClass filterElement = (FilterAllocatedObjectByClass) element;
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
     * Get the value of the current class statistics entry. Should only be
     * called when {@link #next} returned <code>true</code>.
     */
    public ClsValue getValue() {
        // Reads the entry at currentEventPos. After next() has returned false, the current event
        // is null and this call fails.
        return new ClsValueImpl(currentBasisClassStatisticEvent
                .getClassObject(currentEventPos), currentClassGeneration,
                currentBasisClassStatisticEvent.getNrOfObjects(currentEventPos), 
                currentBasisClassStatisticEvent.getSizeOfObjects(currentEventPos));
    }

    /**
     * Iterate to the next class statistics entry passing the filters. Current
     * entry can then be read with {@link #getValue}. Return
     * <code>true</code> if an entry could be read, <code>false</code> when no
     * more entries are available.
     */
    public boolean next() throws IOException, OperationCanceledException {
        int result = -1;
        // Reads packets only when no event is pending, skipping packets without a non-empty class
        // statistic until one arrives or the input ends.
        if (currentBasisClassStatisticEvent == null) {
            while ((result = nextOrReadRaw()) != FINISHED) {
                if (result == VALUE_AVAILABLE) {
                    break;
                }
            }
        }
        // Entries are tested in order. All four filters must pass, and an empty list or null
        // filter counts as passed.
        if (currentBasisClassStatisticEvent != null) {
            while (currentEventPos < currentBasisClassStatisticEvent
                    .getNrOfClasses() - 1) {
                ++currentEventPos;

                if (applyClassLoaderFilter(classLoadersFilter, 
                        currentBasisClassStatisticEvent.getClassObject(currentEventPos).getClassLoader())
                        && applyClassFilter(classObjectsFilter,
                                currentBasisClassStatisticEvent
                                        .getClassObject(currentEventPos))
                        && (generationFilter == null || generationFilter == currentClassGeneration)
                        && (classFilter == null || (classFilter != null 
                                    && classFilter.matches(currentBasisClassStatisticEvent.getClassObject(currentEventPos))))){
                    return true;
                }
            }
            // The event is exhausted, so it is cleared. If FINISHED was already seen, the stream
            // is over. Otherwise, including when result is still -1 because an event was pending
            // on entry, the next packet is tried recursively.
            currentEventPos = -1;
            currentBasisClassStatisticEvent = null;
            if (result == FINISHED) {
                return false;
            } else {
                return next();
            }
        } else {
            return false;
        }
    }

    private int nextOrReadRaw() throws IOException {
        // These fields are cleared before reading so that, after nextPacket(), a non-null event
        // can only come from a handle call made during this read.
        currentBasisClassStatisticEvent = null;
        this.currentClassGeneration = ClassGeneration.UNKNOWN;
        currentEventPos = -1;
        try {
            if (reader.nextPacket() != null) {
                // A false return from report() means the user canceled, which ends the iteration
                // with OperationCanceledException.
                if (reporter.report(reader.getNrOfReadPackets())) {
                    // An event with zero classes is treated like a packet without an event, since
                    // next() would have nothing to step to.
                    if ((currentBasisClassStatisticEvent != null)
                            && (currentBasisClassStatisticEvent
                                    .getNrOfClasses() != 0)) {
                        return VALUE_AVAILABLE;
                    }
                    currentBasisClassStatisticEvent = null;
                    return READ_PERFORMED;
                } else {
                    throw new OperationCanceledException();
                }
            }
        } catch (IOException ex) {
            // The reader is closed on an I/O failure as well as at the end of input, so a caller
            // never has to close it after either outcome.
            reader.close();
            throw ex;
        }
        reader.close();
        return FINISHED;
    }

    @Override
    public void handle(EnableOldGenClassStatisticResponse response) {
    }

    @Override
    public void handle(DisableOldGenClassStatisticResponse response) {
    }

    @Override
    public void handle(EnableYoungGenClassStatisticResponse response) {
    }

    @Override
    public void handle(DisableYoungGenClassStatisticResponse response) {
    }

    @Override
    public void handle(EnablePermGenClassStatisticResponse response) {
    }

    @Override
    public void handle(DisablePermGenClassStatisticResponse response) {
    }

    /**
     * Only the three generation statistics carry class entries. The other responses and dump
     * markers are ignored.
     */
    @Override
    public void handle(OldGenClassStatistic event) {
        currentBasisClassStatisticEvent = event;
        currentClassGeneration = ClassGeneration.OLD;
    }

    @Override
    public void handle(PermGenClassStatistic event) {
        currentBasisClassStatisticEvent = event;
        currentClassGeneration = ClassGeneration.PERM;
    }

    @Override
    public void handle(YoungGenClassStatistic event) {
        currentBasisClassStatisticEvent = event;
        currentClassGeneration = ClassGeneration.YOUNG;
    }

    @Override
    public void handle(ClassStatisticDumpEnd event) {
    }

    @Override
    public void handle(ClassStatisticDumpStart event) {
    }

    @Override
    public void handle(DumpClassStatisticEndResponse event) {
    }

    @Override
    public void handle(DumpClassStatisticStartResponse event) {
    }

    @Override
    public void handle(ClassStatisticDumpResponse event) {
    }

}
