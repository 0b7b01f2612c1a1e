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
 * Iterates all the synchronization events and extracts blocked times
 */
public final class SynchronizationBlockingEventIteratorImpl 
      implements SynchronizationBlockingEventIterator, ValueIterator<TimeAndCount> {

  /**
   * Walks the synchronization events. innerIter walks the blocking threads of the current entered
   * event and is null between events.
   */
  private final SynchronizationEventIteratorImpl outerIter;
  private BlockingThreadIterator innerIter = null;
  private final ProgressReporter reporter;
  // stack extractor of the blocking events.
  public final StackExtractor extractor;

  /**
   * Creates iterator.
   * @param resource the name of the resource
   * @param reporter the progress reporter
   * @param message the user-visible message
   */
  private SynchronizationBlockingEventIteratorImpl(
        SynchronizationSnapshot snapshot,
        ResourceName resource,
        ProgressReporter reporter, String message)
  throws IOException {
    outerIter = new SynchronizationEventIteratorImpl(resource, reporter, message, true);
    // Stack queries below go to this extractor, while thread, blocked time, stack index and id
    // come from innerIter.
    extractor = outerIter.getBlockingStackExtractor();
    this.reporter = reporter;
  }

  /**
   * Creates iterator.
   * @param snapshot the synchronization snapshot whose resource name to use
   * @param reporter the progress reporter
   * @param message the user-visible message
   */
  public SynchronizationBlockingEventIteratorImpl(
        SynchronizationSnapshot snapshot,
        ProgressReporter reporter, String message)
  throws IOException {
    this(snapshot, snapshot.asResourceName(), reporter, message);
  }

  /**
   * Creates iterator.
   * @param resource the name of the resource
   * @param reporter the progress reporter
   * @param message the user-visible message
   */
  public SynchronizationBlockingEventIteratorImpl(
        ResourceName resource,
        ProgressReporter reporter, String message)
  throws IOException {
    // The session's snapshot for this resource must be a SynchronizationSnapshotImpl, otherwise
    // the cast throws ClassCastException.
    this((SynchronizationSnapshotImpl) SnapshotResourceManagerFactory.get(resource.getSession()).getSnapshot(resource),
         resource, reporter, message);
  }

  /**
   * Valid only after nextOrRead returned 0; between events innerIter is null.
   */
  public long getBlockedTime() {
    return innerIter.getBlockedTime();
  }

  public char getThreadIndex() {
    return innerIter.getThread();
  }

  public ProfilingReader getEventReader() {
    return outerIter.getEventReader();
  }

  public ResourceName getResourceName() {
    assert(outerIter.getBlockingResourceName() != null);
    return outerIter.getBlockingResourceName();
  }

  /**
   * Resolves the current blocking thread, not the thread of the event itself.
   */
  public ThreadInfo getThreadInfo() {
    return outerIter.getThreadInfo(this.getThreadIndex());
  }

  /**
   * Moves to the next blocking thread of the current event, or reads the next event if there is none.
   * @return 0 if we are at a blocking thread, 1 if we processed an event or 2 if we are done.
   * @throws IOException if reading the events fails
   */
  public int nextOrRead()
  throws IOException {

    // An exhausted inner iterator is dropped and reported as 1, so the next call reads the next
    // event.
    if (innerIter != null) {
      if (innerIter.next()) {
        return 0;
      } else {
        innerIter = null;
        return 1;
      }
    } else {
      assert (innerIter == null);

      // Loading an event returns 1 without moving to its first blocking thread; that happens on
      // the following call. Only entered events have blocking threads, and other events leave
      // innerIter null.
      int result = outerIter.nextOrRead();
      if (result == 0) {
        if (outerIter.getEnteredEvent() != null) {
          innerIter = outerIter.getBlockingThreadIterator();
        }
        return 1;
      } else {
        assert (result != 0);
        // Any other result, such as 2 at the end, is passed through unchanged.
        return result;
      }
    }
  }

  /**
   * Get the empty value of an entry.
   * @return the empty value.
   */
  public TimeAndCount getEmptyValue() {
    return outerIter.getEmptyValue();
  }

  /**
   * Get the blocked time of the current inner blocking event with a count of one. Or the empty value if we do not have one.
   * @return The value.
   */
  public TimeAndCount getValue() {
    /*
     * Called after a call to nextOrRead that returns 0, so we know that we just read an
     * InnerEventIterator, and innerIter is not null.
     */
    assert (innerIter != null);
    // Reached only with assertions disabled; an empty value is returned instead of failing.
    if (innerIter == null) {
      return TimeAndCount.EMPTY;
    } else {
      // Each blocking thread counts once, with its own blocked time.
      return new TimeAndCount(getBlockedTime(), 1);
    }
  }

  /**
   * Get next event
   * @return true if an event exists, false otherwise
   */
  public boolean next() throws IOException, OperationCanceledException {
     int result;

     // Skips results of 1, which are events processed without a current blocking thread, until a
     // blocking thread (0) or the end (2).
     while ((result = nextOrRead()) != 2) {
        if (result == 0) {
           return true;
        }
     }
     return false;
  }

  public int getBottomRoot() {
    return extractor.getBottomRoot();
  }

  public RootIterator getBottomToTopRootIterator() {
    return extractor.getBottomToTopRootIterator();
  }

  public MethodFilter getInlineFilter() {
    return extractor.getInlineFilter();
  }

  public ClassObject getInlinedAwayClass() {
    return extractor.getInlinedAwayClass();
  }

  public ClassLoaderObject getInlinedAwayClassLoader() {
    return extractor.getInlinedAwayClassLoader();
  }

  public MethodObject getInlinedAwayMethod() {
    return extractor.getInlinedAwayMethod();
  }

  public PackageName getInlinedAwayPackage() {
    return extractor.getInlinedAwayPackage();
  }

  public MethodFilter getMethodFilter() {
    return extractor.getMethodFilter();
  }

  public StackFrames getStack() {
    return extractor.getStack();
  }

  /** Get the stack trace index of the current blocking event.
   * @return The stack trace index
   */
  public int getStackIndex() {
    // Like getBlockedTime, this needs a current blocking thread.
    return innerIter.getStackIndex();
  }


  public int getTopNonSelfRoot() {
    return extractor.getTopNonSelfRoot();
  }

  public int getTopSelfRoot() {
    return extractor.getTopSelfRoot();
  }

  public RootIterator getTopToBottomRootIterator() {
    return extractor.getTopToBottomRootIterator();
  }

  public boolean hasSelfRoot() {
    return extractor.hasSelfRoot();
  }

  public boolean isInlinedAwayCalled(int root) {
    return extractor.isInlinedAwayCalled(root);
  }

  public boolean isInlinedAwayCalling(int root) {
    return extractor.isInlinedAwayCalling(root);
  }

  public boolean isSelfRoot(int root) {
    return extractor.isSelfRoot(root);
  }

  public boolean isTopOfStack(int frame) {
    return extractor.isTopOfStack(frame);
  }

  public int getTopOfStackIndex() {
    return extractor.getTopOfStackIndex();
  }

  public ProfilingSession getSession() {
    return outerIter.getSession();
  }

  public ResourceName getDependent() {
    return null;
  }

  public boolean usesEvents() {
    return true;
  }

  public MonitorObject getMonitorObject() {
    return outerIter.getMonitorObject();
  }

  public ReentrantLockObject getReentrantLockObject() {
    return outerIter.getReentrantLockObject();
  }

  /**
   * Like getBlockedTime, this needs a current blocking thread.
   */
  public long getId() {
    return innerIter.getId();
  }

  public ProgressReporter getReporter() {
    return reporter;
  }
}
