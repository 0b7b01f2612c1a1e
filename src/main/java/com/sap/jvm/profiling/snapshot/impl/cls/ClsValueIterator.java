/*
 * Walks the per-class statistic entries of a snapshot's event stream and returns only the entries
 * that pass filters taken from a resource name. The iterator registers itself as the reader's
 * class statistic handler. Each packet read in nextOrReadRaw may then call a handle method, which
 * stores a young, old or perm statistic event and its generation in shared fields. next() steps an
 * index through that event's entries, applies the loader, class, generation and class-filter
 * checks, and reads further packets once the event is used up. getValue() reads the entry at the
 * current index, and the totals grow as entries are visited.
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
  // ////////////////////////////////////////////////////////////////////////////
  // Constants
  // ////////////////////////////////////////////////////////////////////////////

  public static final int VALUE_AVAILABLE = 0;

  /**
   * Return code of nextOrReadRaw when a packet was read but carried no statistic event with at
   * least one class; next() keeps reading after it.
   */
  public static final int READ_PERFORMED = 1;

  /**
   * Return code of nextOrReadRaw once the reader has no more packets; the reader is already closed
   * when this is returned.
   */
  public static final int FINISHED = 2;

  // ////////////////////////////////////////////////////////////////////////////
  // Member Variables
  // ////////////////////////////////////////////////////////////////////////////

  private final ProfilingReader reader;

  /**
   * Statistic event set by a handle callback during reader.nextPacket(); null when no event is
   * being iterated, which next() takes as the signal to read further packets.
   */
  private BasicClassStatistic currentBasisClassStatisticEvent;

  /**
   * Generation of the current event, set together with it by the handle callbacks; nextOrReadRaw
   * resets it to UNKNOWN before each read.
   */
  private ClassGeneration currentClassGeneration;

  /**
   * Index of the entry last selected in the current event; it is -1 before the first entry, so the
   * pre-increment in next() starts at 0.
   */
  private int currentEventPos;

  /**
   * Receives the total packet count in the constructor and the read count after each packet; a
   * false answer from report cancels the iteration.
   */
  private final ProgressReporter reporter;
  
  // calling loaders filters if set (empty if no such filters are defined)
  private List<ClassLoaderObject> classLoadersFilter = new ArrayList<ClassLoaderObject>();
  
  // class filters if set (empty if no such filters are defined)
  private List<ClassObject> classObjectsFilter = new ArrayList<ClassObject>();

  // generation to filter on (null if no filtering on generation is needed)
  private ClassGeneration generationFilter = null;
  
  // addtional class filter if defined
  private ClassFilter classFilter = null;
  
  /**
   * Class count of every loaded event, added once per event when next() loads it, regardless of
   * filters.
   */
  private long nrAllClasses = 0;

  /**
   * Instance total over every entry next() has stepped past, before filtering; entries after the
   * last returned one are added only when iteration continues, so this total is complete only
   * after next() returns false.
   */
  private long nrAllInstances = 0;

  /**
   * Byte counterpart of nrAllInstances, summed from getSizeOfObjects under the same rule.
   */
  private long nrAllBytes = 0;
  
  /**
   * Entries that passed all filters, one for each true result of next().
   */
  private long nrFilteredClasses = 0;

  private long nrFilteredInstances = 0;

  /**
   * Bytes of the entries counted in nrFilteredClasses.
   */
  private long nrFfilteredBytes = 0;

  // ////////////////////////////////////////////////////////////////////////////
  // Construction / Destruction
  // ////////////////////////////////////////////////////////////////////////////
  
  public static void collectFilters(ResourceName name, List<ClassLoaderObject> classLoaders, List<ClassObject> classObjects ) {
    // Appends to the caller's lists rather than replacing them, taking every loader and class from
    // every matching element in name order; duplicates are kept, which does not change the result
    // of the equals-based checks.
    for (ResourceNameElement elem : name.getElements()) {
      if (elem instanceof UseLoadersAsCalledRoots) {
        ClassLoaderObject[] clLoaders = ((UseLoadersAsCalledRoots)elem).getLoaders();
        for (int i=0;i<clLoaders.length;i++) {
          classLoaders.add(clLoaders[i]);
        }
      }
      if (elem instanceof UseClassesAsCalledRoots) {
        ClassObject[] clsObjects = ((UseClassesAsCalledRoots)elem).getClasses();
        for (int i=0;i<clsObjects.length;i++) {
          classObjects.add(clsObjects[i]);
        }
      }
    }
  }
  
  public static boolean applyClassLoaderFilter(List<ClassLoaderObject> clLoaders, ClassLoaderObject candiate) {
    // A null or empty list means there is no loader filter, so every candidate passes; otherwise
    // the candidate must equal one listed loader, and a null candidate throws NullPointerException
    // on the equals call.
    if (clLoaders == null || clLoaders.size() == 0 ) {
      return true;
    }
    
    for (ClassLoaderObject classLoader : clLoaders) {
      if (candiate.equals(classLoader)) {
        return true;
      }
    }
    return false;
  }
  
  public static boolean applyClassFilter(List<ClassObject> classes, ClassObject candiate) {
    // Same rule as the loader check: a null or empty list accepts every class, otherwise an equals
    // match is required.
    if (classes == null || classes.size() == 0 ) {
      return true;
    }
    
    for (ClassObject clazz : classes) {
      if (candiate.equals(clazz)) {
        return true;
      }
    }
    return false;
  }

  public ClsValueIterator(ResourceName name, ProgressReporter reporter, final String message) throws OperationCanceledException {
    // The delegated constructor must run first, so the filter fields are filled only after the
    // iterator is registered with the reader; no packet is read before next() is called.
    this(SnapshotResourceManagerFactory.get(name.getSession()).getSnapshot(name), name, reporter, message );

    collectFilters(name, classLoadersFilter, classObjectsFilter);  // calling loaders filter
    classFilter = getAllocatedClassFilter(name); // class filter

    // The last name element decides the generation filter; for example, a name ending in
    // CreateClassStatisticByOldGenerationStatistic keeps only entries from OldGenClassStatistic
    // events.
    ResourceNameElement createElement = name.getLastElement();
    if (createElement instanceof Elements.CreateClassStatisticByClassLoaderInPermGenerationStatistic 
        || createElement instanceof Elements.CreateClassStatisticByPermGenerationStatistic ) {
      generationFilter = ClassGeneration.PERM;
    }
    else if (createElement instanceof Elements.CreateClassStatisticByClassLoaderInOldGenerationStatistic 
        || createElement instanceof Elements.CreateClassStatisticByOldGenerationStatistic ) {
      generationFilter = ClassGeneration.OLD;
    }
    else if (createElement instanceof Elements.CreateClassStatisticByClassLoaderInYoungGenerationStatistic 
        || createElement instanceof Elements.CreateClassStatisticByYoungGenerationStatistic ) {
      generationFilter = ClassGeneration.YOUNG;
    }
    else if (createElement instanceof Elements.CreateClassStatisticByClassLoaderStatistic 
        || createElement instanceof Elements.CreateClassStatisticValueStatistic ) {
      generationFilter = null;  // no filtering on generation needed
    }
    else {
      // With assertions disabled the filter becomes UNKNOWN; every event that reaches the filter
      // was stored as YOUNG, OLD or PERM, so no entry passes.
      assert false;
      generationFilter = ClassGeneration.UNKNOWN; // should not happen         
    }
  }
  
  public ClsValueIterator(final Snapshot snapshot, final ResourceName name, final ProgressReporter reporter, final String message) throws OperationCanceledException {
    super();
    this.reader = snapshot.getEventReader(reporter);
    this.reporter = reporter;
    // Progress work is measured in packets, which matches the read-packet count that nextOrReadRaw
    // reports.
    this.reporter.setWork(message, this.reader.getNrOfPacketsToRead());
    // From here on, every nextPacket() call routes its class statistic callbacks to this instance.
    this.reader.registerClassStatisticEventHandler(this);
  }

  /**
   * create ClassFilter that holds all {@link FilterAllocatedObjectByFilter} and {@link FilterAllocatedObjectByClass} filters in the associated resource name
   * 
   * @param name associated resource name fullfilling a supported factory
   * @return effective class filter or null if there are no allocated object filKters
   */
  private static ClassFilter getAllocatedClassFilter(ResourceName name) {
    // The filter starts out null, so a name with neither filter element yields null and next()
    // skips the class-filter check.
    ClassFilter filter = null;
    for (ResourceNameElement element : name.getElements()) {
      if (element instanceof FilterAllocatedObjectByFilter) {
        FilterAllocatedObjectByFilter filterElement = (FilterAllocatedObjectByFilter)element;
        // Each FilterAllocatedObjectByFilter becomes one wide filter built from its filter list;
        // the first filter found is used as is, and each later one is folded in through narrow, in
        // name order.
        ClassFilter toAdd = ClassFilter.createWide("<artificial>", filterElement.getFilters(), false);
        if (filter == null) {
          filter = toAdd;
        }
        else {
          filter = filter.narrow("<artificial>", toAdd, true);
        }

      } else if (element instanceof FilterAllocatedObjectByClass) {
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

  // ////////////////////////////////////////////////////////////////////////////
  // Public Methods
  // ////////////////////////////////////////////////////////////////////////////

  public ClsValue getValue() {
    // Valid only after next() has returned true; it reads the entry at the current index and
    // builds a new ClsValueImpl on each call.
    return new ClsValueImpl(
        this.currentBasisClassStatisticEvent.getClassObject(this.currentEventPos),
        this.currentClassGeneration,
        this.currentBasisClassStatisticEvent.getNrOfObjects(this.currentEventPos),
        this.currentBasisClassStatisticEvent.getSizeOfObjects(this.currentEventPos));
  }
  
  public boolean next() throws IOException, OperationCanceledException {
    int result = -1;
    // When no event is held, packets are read until one yields a statistic event with classes or
    // the stream ends; the loop skips READ_PERFORMED packets.
    if (this.currentBasisClassStatisticEvent == null) {
      do {
        if ((result = nextOrReadRaw()) == FINISHED) {
          break;
        }
      } while (result != VALUE_AVAILABLE);
      // Each event's class count is added exactly once, when the event is loaded, not once per
      // visited entry.
      if (this.currentBasisClassStatisticEvent != null) {
        nrAllClasses += this.currentBasisClassStatisticEvent.getNrOfClasses();
      }
    }
    if (this.currentBasisClassStatisticEvent == null) {
      return false;
    }
    // The bound is the last valid index because the index is incremented before use; for an event
    // with 3 classes the index goes from -1 to 0, 1 and 2, and the loop stops at 2.
    while (currentEventPos < this.currentBasisClassStatisticEvent.getNrOfClasses() - 1) { // one needed to select next in first turn 
      currentEventPos++;
      // Totals are updated before the filters run, so they cover every entry seen and not only the
      // returned ones.
      nrAllInstances += this.currentBasisClassStatisticEvent.getNrOfObjects(this.currentEventPos);
      nrAllBytes += this.currentBasisClassStatisticEvent.getSizeOfObjects(this.currentEventPos);
      // All four checks must pass; an empty or null filter accepts the entry.
      if (// only return those values that either have calling class loader annotated to be filter for valid values
        applyClassLoaderFilter(classLoadersFilter,this.currentBasisClassStatisticEvent.getClassObject(this.currentEventPos).getClassLoader())
        // and whose class is one of the annotated classes
        && applyClassFilter(classObjectsFilter,this.currentBasisClassStatisticEvent.getClassObject(this.currentEventPos))
        // and for those who have an according generation filter
        && (generationFilter == null || generationFilter == this.currentClassGeneration)
        // and for those who match further comfigured class filters
        && (classFilter == null || (classFilter != null && classFilter.matches(this.currentBasisClassStatisticEvent.getClassObject(this.currentEventPos))))
        ) 
          {
          // The index is left in place on return, so the next call resumes at the following entry.
          nrFilteredClasses++;
          nrFilteredInstances += this.currentBasisClassStatisticEvent.getNrOfObjects(this.currentEventPos);
          nrFfilteredBytes += this.currentBasisClassStatisticEvent.getSizeOfObjects(this.currentEventPos);
          return true;
        }
    }
    // The event is used up, so it is cleared and the recursive call reads the next packets; events
    // with no passing entries are skipped this way.
    this.currentEventPos = -1;
    this.currentBasisClassStatisticEvent = null;
    if (result == FINISHED) {
      return false;
    }
    return next();
  }

  // ////////////////////////////////////////////////////////////////////////////
  // Internal Methods
  // ////////////////////////////////////////////////////////////////////////////

  private int nextOrReadRaw() throws IOException {
    // The fields are reset before reading because a handle callback fired inside nextPacket() is
    // the only way a statistic event gets set; if no callback fires, the field stays null.
    this.currentBasisClassStatisticEvent = null;
    this.currentClassGeneration = ClassGeneration.UNKNOWN;
    this.currentEventPos = -1;
    try {
      if (this.reader.nextPacket() != null) {
        // The reporter is told how many packets have been read so far; a false answer aborts with
        // OperationCanceledException.
        if (!this.reporter.report(this.reader.getNrOfReadPackets())) {
          throw new OperationCanceledException();
        }
        // A packet with no statistic event, or with an event of zero classes, counts as
        // READ_PERFORMED, so next() reads on.
        if (this.currentBasisClassStatisticEvent == null || this.currentBasisClassStatisticEvent.getNrOfClasses() == 0) {
          this.currentBasisClassStatisticEvent = null;
          return READ_PERFORMED;
        }
        return VALUE_AVAILABLE;
      }
    } catch (IOException ex) {
      // The reader is closed before the exception is rethrown, so a read failure also releases it,
      // just as reaching the end of the stream does.
      this.reader.close();
      throw ex;
    }
    this.reader.close();
    return FINISHED;
  }

  // ////////////////////////////////////////////////////////////////////////////
  // ClassStatisticEventHandler implementation
  // ////////////////////////////////////////////////////////////////////////////

  public void handle(EnableOldGenClassStatisticResponse event) {
    // NOOP
  }

  /**
   * Enable and disable responses carry no class entries, so these handlers leave the current event
   * alone.
   */
  public void handle(DisableOldGenClassStatisticResponse event) {
    // NOOP
  }

  public void handle(EnableYoungGenClassStatisticResponse event) {
    // NOOP
  }

  public void handle(DisableYoungGenClassStatisticResponse event) {
    // NOOP
  }

  public void handle(EnablePermGenClassStatisticResponse event) {
    // NOOP
  }

  public void handle(DisablePermGenClassStatisticResponse event) {
    // NOOP
  }

  /**
   * Called from inside reader.nextPacket(); nextOrReadRaw checks the event and generation stored
   * here once the call returns.
   */
  public void handle(OldGenClassStatistic event) {
    this.currentBasisClassStatisticEvent = event;
    this.currentClassGeneration = ClassGeneration.OLD;
  }

  public void handle(PermGenClassStatistic event) {
    this.currentBasisClassStatisticEvent = event;
    this.currentClassGeneration = ClassGeneration.PERM;
  }

  public void handle(YoungGenClassStatistic event) {
    this.currentBasisClassStatisticEvent = event;
    this.currentClassGeneration = ClassGeneration.YOUNG;
  }

  /**
   * Dump start and end markers and dump responses are ignored; entries come only from the three
   * generation statistic events.
   */
  public void handle(ClassStatisticDumpEnd event) {
    // NOOP
  }

  public void handle(ClassStatisticDumpStart event) {
    // NOOP
  }

  public void handle(DumpClassStatisticEndResponse event) {
    // NOOP
  }

  public void handle(DumpClassStatisticStartResponse event) {
    // NOOP
  }

  public void handle(ClassStatisticDumpResponse event) {
    // NOOP
  }

  /**
   * @return number of classes processed to compute content of iterator
   */
  public long getNrOfClassesBelongingToSnapshot() {
    // Covers only the events loaded so far; it includes every class of the snapshot only after
    // next() has returned false.
    return nrAllClasses;
  }

  /**
   * @return number of instances processed to compute content of iterator
   */
  public long getNrOfObjectsBelongingToSnapshot() {
    return nrAllInstances;
  }

  /**
   * @return number of bytes processed to compute content of iterator
   */
  public long getNrOfBytesBelongingToSnapshot() {
    return nrAllBytes;
  }
  
  
  /**
   * @return number of classes relevant for current view
   */
  public long getNrOfClassesInView() {
    // Grows by one with each true result of next(), so it equals the number of values handed out.
    return nrFilteredClasses;
  }

  /**
   * @return number of instances relevant for current view
   */
  public long getNrOfObjectsInView() {
    return nrFilteredInstances;
  }

  /**
   * @return number of bytes relevant for current view
   */
  public long getNrOfBytesInView() {
    return nrFfilteredBytes;
  }

}
