/*
 * Produces TimeAndDist values keyed by stack trace for a snapshot, in one of two modes that
 * getIterators chooses between. In event mode a single iterator registers itself with the
 * snapshot's ProfilingReader. handle stores each sampling event as it arrives, and nextOrReadRaw
 * walks that event's threads one at a time, skipping threads the running-type filter rejects. In
 * statistic mode the precomputed StackStatisticImpl resource is split into several StackIterators
 * that share one cursor, and each wrapper returns aggregated values per stack. The mode shows in
 * whether it or reader is null, and getValue and getStackIndex branch on that.
 */
package com.sap.jvm.profiling.snapshot.impl.tbs;

import com.sap.jvm.profiling.ProfilingSession;
import com.sap.jvm.profiling.core.ProfilingReader;
import com.sap.jvm.profiling.method.event.TimeBasedSamplingEvent;
import com.sap.jvm.profiling.method.event.TimeBasedSamplingEventHandler;
import com.sap.jvm.profiling.method.response.DisableTimeBasedSamplingMptResponse;
import com.sap.jvm.profiling.method.response.DisableTimeBasedSamplingResponse;
import com.sap.jvm.profiling.method.response.EnableTimeBasedSamplingMptResponse;
import com.sap.jvm.profiling.method.response.EnableTimeBasedSamplingResponse;
import com.sap.jvm.profiling.resource.OperationCanceledException;
import com.sap.jvm.profiling.resource.ProgressReporter;
import com.sap.jvm.profiling.resource.ResourceName;
import com.sap.jvm.profiling.resource.ResourceNameElement;
import com.sap.jvm.profiling.snapshot.Snapshot;
import com.sap.jvm.profiling.snapshot.SnapshotResourceManagerFactory;
import com.sap.jvm.profiling.snapshot.impl.resource.AbstractValueIterator;
import com.sap.jvm.profiling.snapshot.tbs.Elements;
import com.sap.jvm.profiling.snapshot.tbs.SimpleTimeAndDist;
import com.sap.jvm.profiling.snapshot.tbs.SimpleTimeDist;
import com.sap.jvm.profiling.snapshot.tbs.StackIterator;
import com.sap.jvm.profiling.snapshot.tbs.TimeAndDist;
import com.sap.jvm.profiling.snapshot.tbs.elements.FilterByRunningType;

import java.io.IOException;

public final
class PerformanceValueIterator
extends AbstractValueIterator<TimeAndDist>
implements TimeBasedSamplingEventHandler {
////////////////////////////////////////////////////////////////////////////////

private final ProfilingReader reader;
/**
 * Receives packet counts in event mode or shared entry counts in statistic mode; a false answer
 * from report cancels iteration.
 */
private final ProgressReporter reporter;
/**
 * Last sampling event with at least one thread passed to handle; it stays null until the first
 * such event and is never set in statistic mode.
 */
private TimeBasedSamplingEvent currentEvent;
/**
 * Position within currentEvent's threads. nextOrReadRaw increments it before checking it and
 * handle resets it to 0, so the first thread of a new event is served by the same call that read
 * its packet.
 */
private int currentThreadIndex;

/**
 * Source of values in statistic mode; null in event mode, which is how getValue and getStackIndex
 * pick their branch.
 */
public final StackIterator it;
/**
 * Chain of running-type filters built from the resource name, or null when the name has none, in
 * which case every thread is accepted.
 */
public final RunningTypeFilter runningTypeFilter;

////////////////////////////////////////////////////////////////////////////////

public
PerformanceValueIterator(final Snapshot snapshot,
                               final ResourceName resourceName,
                               final ProgressReporter reporter,
                               final String workMessage)
throws OperationCanceledException {
  super(resourceName, snapshot, reporter);

  // The reader comes from the base class; registering this object with it below lets the reader
  // pass sampling events to handle.
  this.reader = getEventReader();
  this.runningTypeFilter = getRunningTypeFilter(resourceName);

  this.reporter = reporter;
  
  // Progress in this mode is counted in packets, matching the getNrOfReadPackets value that
  // nextOrReadRaw reports.
  reporter.setWork(workMessage, this.reader.getNrOfPacketsToRead());
  
  this.reader.registerTimeBasedSamplingEventHandler(this);
  this.it = null;
}

////////////////////////////////////////////////////////////////////////////////

private
PerformanceValueIterator(final StackIterator it,
                               final ResourceName resourceName,
                               final ProgressReporter reporter)
throws OperationCanceledException {
  // No snapshot is passed to the base class and no reader is opened here; the assertion checks
  // that the base class does not expect event iteration.
  super(resourceName, null, reporter);

  assert !usesEvents();

  this.runningTypeFilter = getRunningTypeFilter(resourceName);

  this.reporter = reporter;
  this.it = it;
  this.reader = null;
}

////////////////////////////////////////////////////////////////////////////////

public static
PerformanceValueIterator getEventIterator(final ResourceName resourceName,
                                                final ProgressReporter reporter,
                                                final String workMessage)
throws IOException {
  // Forcing usesEvents to true always takes the event branch, which returns exactly one iterator,
  // so the count of 1 and index 0 are fixed.
  PerformanceValueIterator[] result = getIterators(resourceName, 1, reporter, workMessage, true);
  return result[0];
}

////////////////////////////////////////////////////////////////////////////////

public static
PerformanceValueIterator[] getIterators(final ResourceName resourceName,
                                        final ProgressReporter reporter,
                                        final String workMessage,
                                        boolean usesEvents)
throws IOException {
  // Asks for one iterator per session thread; only the statistic branch honours this count,
  // because the event branch returns a single iterator.
  return getIterators(resourceName,
                      resourceName.getSession().getNrOfThreads(),
                      reporter,
                      workMessage,
                      usesEvents);
}

////////////////////////////////////////////////////////////////////////////////

public static
PerformanceValueIterator[] getIterators(final ResourceName resourceName,
                                              final int nrOfIterators,
                                              final ProgressReporter reporter,
                                              final String workMessage,
                                              boolean usesEvents)
throws IOException {
  ProfilingSession session = resourceName.getSession();

  Snapshot snapshot = SnapshotResourceManagerFactory.get(resourceName.getSession())
                                                    .getSnapshot(resourceName);

  // needsEventIteration comes from the base class; when it or the caller asks for events, the
  // requested iterator count is ignored.
  if (usesEvents || needsEventIteration(resourceName)) {
    // events are requested or required, so iterate over the raw events
    return new PerformanceValueIterator[]{new PerformanceValueIterator(snapshot, resourceName, reporter, workMessage)};
  }
  else {
    // Names the stack statistic of this snapshot, the same name getDependentForIt returns.
    ResourceName statisticResourceName = snapshot.asResourceName().addElement(new Elements.CreateStackStatistic());

    StackStatisticImpl statistic = (StackStatisticImpl)session.getResourceManager().get(statisticResourceName, reporter);
    if (statistic == null) {
      // if no statistic was found, an operation cancelled exception must have been thrown
      throw new OperationCanceledException();
    }
    
    // The statistic returns exactly nrOfIterators iterators that share one cursor, so together the
    // wrappers visit each entry once.
    StackIterator[] baseIterators = statistic.getIterators(nrOfIterators);
    PerformanceValueIterator[] result = new PerformanceValueIterator[baseIterators.length];

    // Only the first wrapper uses the caller's reporter; wrapper i gets child reporter i - 1, so 4
    // iterators need 3 children.
    ProgressReporter[] dummyReporters = reporter.getChildren(nrOfIterators - 1);
    
    result[0] = new PerformanceValueIterator(baseIterators[0], resourceName, reporter);
    for (int i = 1; i < result.length; ++i) {
      result[i] = new PerformanceValueIterator(baseIterators[i], resourceName, dummyReporters[i - 1]);
    }

    // Total work is the statistic's entry count; getProgress reads the count shared by all
    // iterators, so reports from any wrapper move toward this same total.
    reporter.setWork(workMessage, result[0].it.getMaxProgress());

    return result;
  }
}

////////////////////////////////////////////////////////////////////////////////

@Override
protected
ResourceName getDependentForIt() {
  // Returns the stack statistic of the snapshot this resource belongs to, which is the resource
  // that statistic-mode iteration reads.
  ResourceName resourceName = getResourceName();

  Snapshot snapshot = SnapshotResourceManagerFactory.get(resourceName.getSession())
                                                    .getSnapshot(resourceName);

  return snapshot.asResourceName().addElement(new Elements.CreateStackStatistic());
}

////////////////////////////////////////////////////////////////////////////////

@Override
public TimeAndDist getEmptyValue() {
  return SimpleTimeAndDist.EMPTY;
}

////////////////////////////////////////////////////////////////////////////////

public int getStackIndex() {
  if (it != null) {
    return it.getStackIndex();
  }

  // In event mode this is the stack trace of the current thread in the current event.
  return currentEvent.getStackTraceIndex(this.currentThreadIndex);
}
  
////////////////////////////////////////////////////////////////////////////////

public char getThreadIndex() {
  // Reads only from the current event, so it needs event mode and a previous VALUE_AVAILABLE.
  return currentEvent.getThreadIndex(this.currentThreadIndex);
}

////////////////////////////////////////////////////////////////////////////////

@Override
public TimeAndDist getValue() {
  if (it != null) {
    return it.getTimeAndDist();
  }

  // A sleeping thread counts the whole sample interval as sleep time, passed in the third
  // position, with zero wall and CPU time and empty distributions.
  if (currentEvent.isSleeping(currentThreadIndex)) {
    long sleepTime = this.currentEvent.getElapsedTime();
    return new SimpleTimeAndDist(0,
                                 0,
                                 sleepTime,
                                 SimpleTimeDist.EMPTY,
                                 SimpleTimeDist.EMPTY);
  }

  // Wall time is the event's elapsed time, which all its threads share, while CPU time is per
  // thread; getTimeDistribution puts each wholly into one distribution slot.
  long time      = this.currentEvent.getElapsedTime();
  long cpuTime   = this.currentEvent.getElapsedCpuTime(this.currentThreadIndex);
  
  return new SimpleTimeAndDist(time,
                               cpuTime,
                               0,
                               getTimeDistribution(time),
                               getTimeDistribution(cpuTime));
}

////////////////////////////////////////////////////////////////////////////////

private
SimpleTimeDist getTimeDistribution(long time) {
  // Puts all of time into exactly one of eleven slots, chosen by the first top-frame check that
  // matches, so the order of checks decides ties; the last slot takes whatever no check matched.
  // For example, time 500 whose top frame passes only topIsCompiled gives 500 in the fifth slot
  // and 0 in all others.
  if (this.currentEvent.topIsInterpreter(currentThreadIndex)) {
    return new SimpleTimeDist(time, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0);
  }

  if (this.currentEvent.topIsNativeInterpreter(currentThreadIndex)) {
    return new SimpleTimeDist(0, time, 0, 0, 0, 0, 0, 0, 0, 0, 0);
  }
  
  if (this.currentEvent.topIsInlined(currentThreadIndex)) {
    return new SimpleTimeDist(0, 0, time, 0, 0, 0, 0, 0, 0, 0, 0);
  }

  if (this.currentEvent.topIsNativeInlined(currentThreadIndex)) {
    return new SimpleTimeDist(0, 0, 0, time, 0, 0, 0, 0, 0, 0, 0);
  }

  if (this.currentEvent.topIsCompiled(currentThreadIndex)) {
    return new SimpleTimeDist(0, 0, 0, 0, time, 0, 0, 0, 0, 0, 0);
  }

  if (this.currentEvent.topIsNativeCompiled(currentThreadIndex)) {
    return new SimpleTimeDist(0, 0, 0, 0, 0, time, 0, 0, 0, 0, 0);
  }

  if (this.currentEvent.topIsInlinedTier1(currentThreadIndex)) {
    return new SimpleTimeDist(0, 0, 0, 0, 0, 0, time, 0, 0, 0, 0);
  }

  if (this.currentEvent.topIsNativeInlinedTier1(currentThreadIndex)) {
    return new SimpleTimeDist(0, 0, 0, 0, 0, 0, 0, time, 0, 0, 0);
  }

  if (this.currentEvent.topIsCompiledTier1(currentThreadIndex)) {
    return new SimpleTimeDist(0, 0, 0, 0, 0, 0, 0, 0, time, 0, 0);
  }

  if (this.currentEvent.topIsNativeCompiledTier1(currentThreadIndex)) {
    return new SimpleTimeDist(0, 0, 0, 0, 0, 0, 0, 0, 0, time, 0);
  }

  return new SimpleTimeDist(0, 0, 0, 0, 0, 0, 0, 0, 0, 0, time);
}

////////////////////////////////////////////////////////////////////////////////

public int getStackTraceIndex() {
  // Same value as getStackIndex in event mode, but with no statistic-mode branch, so currentEvent
  // must be set.
  return this.currentEvent.getStackTraceIndex(this.currentThreadIndex);
}

////////////////////////////////////////////////////////////////////////////////

@Override
protected boolean nextFromStatistic()
throws OperationCanceledException {
  // Advances the shared-cursor iterator and reports how many entries all iterators have been
  // handed; a false answer from the reporter aborts with OperationCanceledException.
  if (this.it.next()) {
    if (!this.reporter.report(this.it.getProgress())) {
      throw new OperationCanceledException();
    }
    return true;
  }
  
  return false;
}

////////////////////////////////////////////////////////////////////////////////

@Override
protected int nextOrReadRaw()
throws IOException {
  // Moving to the next thread first means that a call after an event's last thread falls through
  // to reading a new packet.
  this.currentThreadIndex++;
  
  if (this.currentEvent != null
      && this.currentThreadIndex < this.currentEvent.getNrOfThreads()) {
    // A thread the filter rejects yields READ_PERFORMED instead of a value.
    if (this.runningTypeFilter != null
        && !this.runningTypeFilter.applies(this.currentEvent, this.currentThreadIndex)) {
      return READ_PERFORMED;
    }

    return VALUE_AVAILABLE;
  }

  try {
    // Reading a packet may hand a new event to handle, which resets currentThreadIndex to 0; the
    // checks below find out whether that happened.
    if (this.reader.nextPacket() != null) {
      if (!reporter.report(this.reader.getNrOfReadPackets())) {
        // user requested to cancel the read operation
        throw new OperationCanceledException();
      }

      if (this.currentEvent == null) {
        return READ_PERFORMED;
      }

      // The index is still past the old event's end when the packet carried no event with threads,
      // so this packet gives no value.
      if (this.currentThreadIndex >= this.currentEvent.getNrOfThreads()) {
        return READ_PERFORMED;
      }

      if (this.runningTypeFilter != null
          && !this.runningTypeFilter.applies(this.currentEvent, this.currentThreadIndex)) {
        return READ_PERFORMED;
      }

      return VALUE_AVAILABLE;
    }
  } catch (IOException ex) {
    // The reader is closed before the exception is rethrown, so a failed read does not leave it
    // open.
    this.reader.close();
    throw ex;
  }

  // no more events in reader
  this.reader.close();
  // Reached once nextPacket returns null, after the reader has been closed.
  return FINISHED;
}

////////////////////////////////////////////////////////////////////////////////

@Override
public void handle(TimeBasedSamplingEvent event) {
  // Events with no threads are dropped, which leaves the previous event and its past-the-end index
  // in place, so nextOrReadRaw yields nothing for that packet.
  if (event.getNrOfThreads() > 0) {
    this.currentEvent = event;
    this.currentThreadIndex = 0;
  }
}

/**
 * Enable and disable responses carry nothing this iterator uses, so these handlers do nothing.
 */
@Override
public void handle(EnableTimeBasedSamplingResponse response) {
}

@Override
public void handle(DisableTimeBasedSamplingResponse response) {
}

@Override
public void handle(EnableTimeBasedSamplingMptResponse response) {
}

@Override
public void handle(DisableTimeBasedSamplingMptResponse response) {
}

////////////////////////////////////////////////////////////////////////////////

public static
RunningTypeFilter getRunningTypeFilter(ResourceName resourceName) {
  // Each FilterByRunningType element wraps the filter built so far, so later elements sit outside
  // earlier ones; with no such element the result stays null.
  RunningTypeFilter result = null;
  
  for (ResourceNameElement element : resourceName) {
    if (element instanceof FilterByRunningType) {
      FilterByRunningType filterElement = (FilterByRunningType)element;
      
      result = new RunningTypeFilter(filterElement.getRunningTypes(), result);
    }
  }
  
  return result;
}

////////////////////////////////////////////////////////////////////////////////

public
ProgressReporter getReporter() {
  return this.reporter;
}
////////////////////////////////////////////////////////////////////////////////

} // end class PerformanceValueIterator

////////////////////////////////////////////////////////////////////////////////
