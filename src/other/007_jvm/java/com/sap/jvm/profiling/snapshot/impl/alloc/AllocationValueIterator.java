/*
 * Walks allocation values (bytes and object counts) for a snapshot resource name in one of two
 * modes: reading raw allocation events packet by packet from a profiling reader, or stepping
 * through a class-and-stack statistic split across several iterators. Class, array length and
 * object id filters are all derived from the elements of the resource name. Event mode applies all
 * three in nextOrReadRaw, while statistic mode applies only the class filter. In event mode the
 * reader calls handle(AllocationEvent) while reading a packet; that call stores the event in
 * currentEvent, which the accessors then read. getIterators picks the mode and splits one progress
 * reporter across parallel iterators.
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
import com.sap.jvm.profiling.snapshot.alloc.Elements;
import com.sap.jvm.profiling.snapshot.alloc.elements.ArrayLengthFilter;
import com.sap.jvm.profiling.snapshot.alloc.elements.FilterAllocatedObjectByClass;
import com.sap.jvm.profiling.snapshot.alloc.elements.FilterAllocatedObjectByFilter;
import com.sap.jvm.profiling.snapshot.alloc.elements.FilterAllocationById;
import com.sap.jvm.profiling.snapshot.filter.ClassFilter;
import com.sap.jvm.profiling.snapshot.impl.resource.AbstractValueIterator;
import com.sap.jvm.profiling.snapshot.util.IdHashSet;

import java.io.IOException;

public final class AllocationValueIterator extends AbstractValueIterator<BytesAndObjects> implements AllocationEventHandler {
  private final ProfilingReader reader;
  /**
   * Set only by handle during reader.nextPacket and cleared before each packet, so null after a
   * read means the packet held no allocation event.
   */
  private AllocationEvent currentEvent;
  private final ProgressReporter reporter;
  private final ClassFilter classFilter;
  private final ArrayLengthFilter lengthFilter;
  private final IdHashSet[] idFilters;
  
  /**
   * Non-null exactly in statistic mode; the accessors test it to choose between the statistic
   * iterator and currentEvent.
   */
  public final ClassAndStackIterator it;
    

  /**
   * Event-mode constructor: registering itself with the reader is what routes allocation events
   * into currentEvent, and progress work is measured in packets.
   */
  public AllocationValueIterator(Snapshot snapshot, ResourceName name, ProgressReporter reporter, String message) throws OperationCanceledException{
    super(name, snapshot, reporter);
    this.classFilter = getAllocatedClassFilter(name);
    this.lengthFilter = getArrayLengthFilter(name);
    this.idFilters = getIdFilters(name);
    this.reader = getEventReader();
    this.reporter = reporter;
    reporter.setWork(message, this.reader.getNrOfPacketsToRead());
    reader.registerAllocationEventHandler(this);
    
    it = null;
  }
  
  /**
   * Statistic-mode constructor: there is no reader and no snapshot, and values come from the given
   * class-and-stack iterator.
   */
  private AllocationValueIterator(ClassAndStackIterator it, ResourceName name, ProgressReporter reporter) throws OperationCanceledException{
    super(name, null, reporter);
    assert (!usesEvents());
    this.classFilter = getAllocatedClassFilter(name);
    this.lengthFilter = getArrayLengthFilter(name);
    this.idFilters = getIdFilters(name);
    this.reporter = reporter;
    this.it = it;
    this.reader = null;
  }
  
  /**
   * Event mode always yields a single iterator, so index 0 is the only element.
   */
  public static AllocationValueIterator getEventIterator(ResourceName name, ProgressReporter reporter, String message) throws IOException {
    return getIterators(name, 1, reporter, message, true)[0];
  }
  
  public static AllocationValueIterator[] getIterators(ResourceName name, ProgressReporter reporter, String message, boolean usesEvents) throws IOException {
    return getIterators(name, name.getSession().getNrOfThreads(), reporter, message, usesEvents);
  }
  
  public static AllocationValueIterator[] getIterators(ResourceName name, int nrOfIterators, ProgressReporter reporter, String message, boolean usesEvents) throws IOException {
    ProfilingSession session = name.getSession();
    Snapshot snapshot = SnapshotResourceManagerFactory.get(name.getSession()).getSnapshot(name);
    // In event mode a single iterator is returned, whatever nrOfIterators asks for.
    if ((usesEvents) || (needsEventIteration(name))) {
      return new AllocationValueIterator[] { new AllocationValueIterator(snapshot, name, reporter, message) };
    }
    
    // We need to collect the dependent resources, then we can request nr of iterators
    ResourceName cAndSName = snapshot.asResourceName().addElement(new Elements.CreateClassAndStackStatistic());
    ClassAndStackStatisticImpl statistic = (ClassAndStackStatisticImpl)session.getResourceManager().get(cAndSName, reporter);
    // A missing statistic is treated as a cancellation.
    if (statistic == null) {
      throw new OperationCanceledException();
    }
        
    ClassAndStackIterator[] baseIterators = statistic.getIterators(nrOfIterators);
    AllocationValueIterator[] result = new AllocationValueIterator[baseIterators.length];
    // The first iterator reports through the caller's reporter and each further one through its
    // own child reporter; the total work is taken from the first iterator's maximum progress.
    ProgressReporter[] dummyReporters = reporter.getChildren(nrOfIterators - 1);
    result[0] = new AllocationValueIterator(baseIterators[0], name, reporter);
    for (int i = 1; i < result.length; ++i) {
      result[i] = new AllocationValueIterator(baseIterators[i], name, dummyReporters[i - 1]);
    }
    reporter.setWork(message, result[0].it.getMaxProgress());
    return result;
  }
  
  @Override
  protected ResourceName getDependentForIt() {
    ResourceName name = getResourceName();
    Snapshot snapshot = SnapshotResourceManagerFactory.get(name.getSession()).getSnapshot(name);
    return snapshot.asResourceName().addElement(new Elements.CreateClassAndStackStatistic());
  }
  
  @Override
  public BytesAndObjects getEmptyValue() {
    return BytesAndObjects.EMPTY;
  }
  
  public int getStackIndex() {
    if (it != null) {
      return it.getStackIndex();
    }
    return currentEvent.getStackTraceIndex();
  }
  
  public ClassObject getClassObject() {
    if (it != null) {
      return it.getClassObject();
    }
    return currentEvent.getClassObject();
  }
  
  /**
   * Reads currentEvent only, so it has a value only in event mode.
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
      return new BytesAndObjects(it.getBytes(), it.getObjects());
    }
    // Bytes are the per-object size times the allocation count: size 24 with 3 allocations gives
    // 72 bytes and 3 objects.
    int nrOfAllocations = currentEvent.getNrOfAllocations();
    return new BytesAndObjects(currentEvent.getSize() * nrOfAllocations, nrOfAllocations); 
  }

  @Override
  protected boolean nextFromStatistic() throws OperationCanceledException {
    // Advances until an entry passes the class filter, reporting progress each step; a false
    // return from the reporter aborts with OperationCanceledException.
    while (it.next()) {
      if (!reporter.report(it.getProgress())) {
        throw new OperationCanceledException();
      }
      if ((classFilter == null) || (classFilter.matches(it.getClassObject()))) {
        return true;
      }
    }
    return false;
  }
  
  @Override
  protected int nextOrReadRaw() throws IOException {
    // Returns 0 when the packet's event passes every filter, 1 when the packet is consumed but
    // skipped, and 2 at end of input after closing the reader. Clearing currentEvent first lets a
    // packet without an allocation event be detected.
    currentEvent = null;
    try {
      if (reader.nextPacket() != null) {
        if (!reporter.report(reader.getNrOfReadPackets())) {
          throw new OperationCanceledException();
        }
        if (currentEvent == null) {
          // The packet carried no allocation event
          return 1;
        }
        // A rejected event is cleared so the accessors do not expose it.
        if ((classFilter != null) && (!classFilter.matches(currentEvent.getClassObject()))) {
          currentEvent = null;
          return 1;
        }
        if ((lengthFilter != null) && (!lengthFilter.include(currentEvent.getLength()))) {
          currentEvent = null;
          return 1;
        }
        if (idFilters != null) {
          // Only the bits above the low 26 of the object id are compared against the sets; a zero
          // result is skipped whenever id filters exist.
          long id = currentEvent.getObjectId() >>> 26;
          if (id == 0) {
            return 1;
          }
          // The id must be present in every set, so several id filter elements narrow the
          // selection together.
          for (IdHashSet set : idFilters) {
            if (!set.contains(id)) {
              return 1;
            }
          }
        }
        return 0;
      }
    } catch (IOException ex) {
      // Closes the reader when reading fails, then rethrows the original exception.
      reader.close();
      throw ex;
    }
    reader.close();
    return 2;
  }
    
  public void handle(AllocationEvent event) {
    currentEvent = event;
  }

  /**
   * The enable and disable trace responses carry nothing this iterator uses, so these handlers do
   * nothing.
   */
  public void handle(EnableAllocationTraceResponse resp) {
  }

  public void handle(EnableAdaptiveAllocationTraceResponse resp) {
  }

  public void handle(DisableAllocationTraceResponse resp) {
  }

  public void handle(EnableAllocationMptTraceResponse resp) {
  }

  public void handle(EnableAdaptiveAllocationMptTraceResponse resp) {
  }

  public void handle(DisableAllocationMptTraceResponse resp) {
  }
  
  /**
   * Combines every class filter element of the name in order: the first becomes the base and each
   * later one narrows it. By-filter elements are first turned into a wide ClassFilter built from
   * their filter strings. Returns null when the name has none.
   */
  private static ClassFilter getAllocatedClassFilter(ResourceName name) {
    ClassFilter filter = null;
    for (ResourceNameElement element : name.getElements()) {
      if (element instanceof FilterAllocatedObjectByFilter) {
        FilterAllocatedObjectByFilter filterElement = (FilterAllocatedObjectByFilter)element;
        ClassFilter toAdd = ClassFilter.createWide("<artificial>", filterElement.getFilters(), false); 
        if (filter == null) {
          filter = toAdd;
        } else {
          filter = filter.narrow("<artificial>", toAdd, true);
        }
      } else if (element instanceof FilterAllocatedObjectByClass) {
        FilterAllocatedObjectByClass filterElement = (FilterAllocatedObjectByClass)element;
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
   * Chains every array length filter element of the name so that a length passes only if each
   * filter includes it; returns null when there are none.
   */
  private static ArrayLengthFilter getArrayLengthFilter(ResourceName name) {
    ArrayLengthFilter filter = null;
    for (ResourceNameElement element : name.getElements()) {
      if (element instanceof ArrayLengthFilter) {
        ArrayLengthFilter filterElement = (ArrayLengthFilter)element;
        if (filter == null) {
          filter = filterElement;
        } else {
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
   * Collects the id set of each id filter element, putting the newest one at index 0; with two
   * elements the later one comes first. Order does not matter because nextOrReadRaw requires every
   * set to match. Returns null when there are none.
   */
  private static IdHashSet[] getIdFilters(ResourceName name) {
    IdHashSet[] result = null;
    for (ResourceNameElement element : name.getElements()) {
      if (element instanceof FilterAllocationById) {
        if (result == null) {
          result = new IdHashSet[1];
        } else {
          IdHashSet[] oldResult = result;
          result = new IdHashSet[oldResult.length + 1];
          System.arraycopy(oldResult, 0, result, 1, oldResult.length);
        }
        result[0] = ((FilterAllocationById)element).getIds();
      }
    }
    return result;
  }

  public ProgressReporter getReporter() {
    return reporter;
  }
  
}
