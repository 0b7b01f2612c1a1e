/*
 * Supplies a time-and-distribution value per stack for a snapshot, either by replaying raw
 * time-based sampling events or by walking a precomputed stack statistic. The getIterators factory
 * picks the mode: a single event-driven iterator, or one iterator per StackIterator split from the
 * statistic, where the first one drives the caller's progress reporter. In event mode, handle()
 * receives the sampling events the registered reader delivers while packets are read.
 * nextOrReadRaw then steps currentThreadIndex through the threads of currentEvent and applies the
 * optional running-type filter. A non-null it field marks statistic mode, while reader,
 * currentEvent and currentThreadIndex serve only event mode.
 */
package com.sap.jvm.profiling.snapshot.impl.performance;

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
import com.sap.jvm.profiling.snapshot.performance.SimpleTimeAndDist;
import com.sap.jvm.profiling.snapshot.performance.SimpleTimeDist;
import com.sap.jvm.profiling.snapshot.performance.StackIterator;
import com.sap.jvm.profiling.snapshot.performance.TimeAndDist;
import com.sap.jvm.profiling.snapshot.performance.elements.CreateStackStatistic;
import com.sap.jvm.profiling.snapshot.performance.elements.FilterByRunningType;

import java.io.IOException;

public final class PerformanceValueIterator extends AbstractValueIterator<TimeAndDist> implements TimeBasedSamplingEventHandler
{
  /**
   * Non-null only in statistic mode; getStackIndex and getValue test it to choose between the
   * statistic and the current event.
   */
  public final StackIterator it;
  private final ProfilingReader reader;
  private final ProgressReporter reporter;
  /**
   * Shared cursor: handle() replaces the event and resets the slot to 0, and nextOrReadRaw
   * advances the slot by one per call.
   */
  private TimeBasedSamplingEvent currentEvent;
  private int currentThreadIndex;
  /**
   * Null when the resource name carries no FilterByRunningType element, in which case every sample
   * passes.
   */
  public final RunningTypeFilter runningTypeFilter;
   
  public PerformanceValueIterator(Snapshot snapshot, ResourceName name, ProgressReporter reporter, String message) throws OperationCanceledException
  {
    super(name, snapshot, reporter);
    
    this.reader = getEventReader();
    this.runningTypeFilter = getRunningTypeFilter(name);
    this.reporter = reporter;
    
    // The work total is the packet count, which matches the read-packet count that nextOrReadRaw
    // reports as progress.
    reporter.setWork(message, reader.getNrOfPacketsToRead());
    
    // From here on, reading packets feeds sampling events into handle().
    reader.registerTimeBasedSamplingEventHandler(this);
    
    // A null it selects event mode in every accessor.
    this.it = null;
  }
  
  /**
   * Statistic-mode constructor; the reporter may be a child reporter when several iterators split
   * the work.
   */
  private PerformanceValueIterator(StackIterator it, ResourceName name, ProgressReporter reporter) throws OperationCanceledException
  {
    super(name, null, reporter);
    
    assert !usesEvents();
    
    this.runningTypeFilter = getRunningTypeFilter(name);
    this.reporter = reporter;
    
    this.it = it;
    this.reader = null;
  }
  
  public static PerformanceValueIterator getEventIterator(ResourceName name, ProgressReporter reporter, String message) throws IOException
  {
    // Forcing event mode always yields a one-element array, so index 0 is the only iterator.
    return getIterators(name, 1, reporter, message, true)[0];
  }
  
  public static PerformanceValueIterator[] getIterators(ResourceName name, ProgressReporter reporter, String message, boolean usesEvents) throws IOException
  {
    // Asks for one iterator per session thread, but the returned length follows what the statistic
    // splits into.
    return getIterators(name, name.getSession().getNrOfThreads(), reporter, message, usesEvents);
  }
  
  public static PerformanceValueIterator[] getIterators(ResourceName name, int nrOfIterators, ProgressReporter reporter, String message, boolean usesEvents) throws IOException
  {
    ProfilingSession session = name.getSession();
    Snapshot snapshot = SnapshotResourceManagerFactory.get(name.getSession()).getSnapshot(name);
    
    // Event mode ignores nrOfIterators and returns exactly one iterator.
    if (usesEvents || needsEventIteration(name))
    {
      return new PerformanceValueIterator[] { new PerformanceValueIterator(snapshot, name, reporter, message) };
    }
    else
    {
      ResourceName cAndSName = snapshot.asResourceName().addElement(new CreateStackStatistic());
      // A null result from the resource manager is treated as cancellation.
      StackStatisticImpl statistic = (StackStatisticImpl) session.getResourceManager().get(cAndSName, reporter);
      if (statistic == null)
      {
        throw new OperationCanceledException();
      }
      
      StackIterator[] baseIterators = statistic.getIterators(nrOfIterators);

      PerformanceValueIterator[] result = new PerformanceValueIterator[baseIterators.length];

      // Iterator i > 0 uses child reporter i - 1, so the children array must hold at least
      // result.length - 1 entries.
      ProgressReporter[] dummyReporters = reporter.getChildren(nrOfIterators - 1);
      
      result[0] = new PerformanceValueIterator(baseIterators[0], name, reporter);
      for (int i = 1; i < result.length; ++i)
      {
        result[i] = new PerformanceValueIterator(baseIterators[i], name, dummyReporters[i - 1]);
      }
      
      // Only the first iterator reports to the caller's reporter, so its maximum progress sets the
      // work total.
      reporter.setWork(message, result[0].it.getMaxProgress());

      return result;
    }
  }
  
  /**
   * Builds the same statistic resource name that getIterators loads.
   */
  protected ResourceName getDependentForIt()
  {
    ResourceName name = getResourceName();
    Snapshot snapshot = SnapshotResourceManagerFactory.get(name.getSession()).getSnapshot(name);
    
    return snapshot.asResourceName().addElement(new CreateStackStatistic());
  }
  
  public TimeAndDist getEmptyValue()
  {
    return SimpleTimeAndDist.EMPTY;
  }

  public int getStackIndex()
  {
    if (it != null)
    { 
      return it.getStackIndex();
    }
    else
    {
      return currentEvent.getStackTraceIndex(currentThreadIndex);
    }
  }
  
  /**
   * Reads currentEvent directly, so this is meaningful in event mode only.
   */
  public char getThreadIndex()
  {
    return currentEvent.getThreadIndex(currentThreadIndex);
  }
  
  /**
   * In event mode a sleeping thread books the whole elapsed time as sleep time; otherwise elapsed
   * 10 and CPU 7 with a compiled top frame give wall and CPU distributions with 10 and 7 in the
   * fifth slot.
   */
  public TimeAndDist getValue()
  {
    if (it != null)
    { 
      return it.getTimeAndDist();
    }
    else
    {
      if (currentEvent.isSleeping(currentThreadIndex))
      {       
        long sleepTime = currentEvent.getElapsedTime();
        return new SimpleTimeAndDist(0, 0, sleepTime, SimpleTimeDist.EMPTY, SimpleTimeDist.EMPTY);
      }
      else
      {
        long time = currentEvent.getElapsedTime();
        long cpuTime = currentEvent.getElapsedCpuTime(currentThreadIndex);
        
        return new SimpleTimeAndDist(time, cpuTime, 0, getTimeDistribution(time), getTimeDistribution(cpuTime));
      }
    }
  }
  
  /**
   * Puts the whole time into the one slot for the top frame kind, tested in order: interpreter,
   * native interpreter, inlined, native inlined, compiled, native compiled, then the four tier-1
   * kinds; the eleventh slot takes anything else.
   */
  private SimpleTimeDist getTimeDistribution(long time)
  {
    if (currentEvent.topIsInterpreter(currentThreadIndex))
    {
      return new SimpleTimeDist(time, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0);
    }
    else if (currentEvent.topIsNativeInterpreter(currentThreadIndex))
    {
      return new SimpleTimeDist(0, time, 0, 0, 0, 0, 0, 0, 0, 0, 0);
    }
    else if (currentEvent.topIsInlined(currentThreadIndex))
    {
      return new SimpleTimeDist(0, 0, time, 0, 0, 0, 0, 0, 0, 0, 0);
    }
    else if (currentEvent.topIsNativeInlined(currentThreadIndex))
    {
      return new SimpleTimeDist(0, 0, 0, time, 0, 0, 0, 0, 0, 0, 0);
    }
    else if (currentEvent.topIsCompiled(currentThreadIndex))
    {
      return new SimpleTimeDist(0, 0, 0, 0, time, 0, 0, 0, 0, 0, 0);
    }
    else if (currentEvent.topIsNativeCompiled(currentThreadIndex))
    {
      return new SimpleTimeDist(0, 0, 0, 0, 0, time, 0, 0, 0, 0, 0);
    }
    else if (currentEvent.topIsInlinedTier1(currentThreadIndex))
    {
      return new SimpleTimeDist(0, 0, 0, 0, 0, 0, time, 0, 0, 0, 0);
    }
    else if (currentEvent.topIsNativeInlinedTier1(currentThreadIndex))
    {
      return new SimpleTimeDist(0, 0, 0, 0, 0, 0, 0, time, 0, 0, 0);
    }
    else if (currentEvent.topIsCompiledTier1(currentThreadIndex))
    {
      return new SimpleTimeDist(0, 0, 0, 0, 0, 0, 0, 0, time, 0, 0);
    }
    else if (currentEvent.topIsNativeCompiledTier1(currentThreadIndex))
    {
      return new SimpleTimeDist(0, 0, 0, 0, 0, 0, 0, 0, 0, time, 0);
    }
    else
    {
      return new SimpleTimeDist(0, 0, 0, 0, 0, 0, 0, 0, 0, 0, time);
    }
  }
  
  public int getStackTraceIndex()
  {
    return currentEvent.getStackTraceIndex(currentThreadIndex);
  }
  
  /**
   * Advances the statistic iterator and reports its progress; a false return from the reporter
   * aborts with OperationCanceledException, and false means the statistic is exhausted.
   */
  protected boolean nextFromStatistic() throws OperationCanceledException
  {
    if (it.next())
    {
      if (!reporter.report(it.getProgress()))
      {
        throw new OperationCanceledException();
      }
      
      return true;
    }
    
    return false;
  }
  
  // Returns 0 if a value is available, 1 if the current entry is to be skipped, 2 at the end of the data.
  protected int nextOrReadRaw() throws IOException
  {
    // Moves to the next thread slot of the current event; the first call finds no event and reads
    // a packet.
    ++currentThreadIndex;
    
    if (currentEvent == null || currentThreadIndex >= currentEvent.getNrOfThreads())
    {
      try
      {
        // A new packet may trigger handle(), which resets currentThreadIndex to 0 when the event
        // has threads.
        if (reader.nextPacket() != null)
        {
          if (!reporter.report(reader.getNrOfReadPackets()))
          {
            throw new OperationCanceledException();
          }
          
          // No sampling event has been seen yet, so skip and read again on the next call.
          if (currentEvent == null)
          {
            return 1;
          } 
          
          // The index is still past the end when the packet held no usable event, for example a
          // zero-thread event that handle() ignored.
          if (currentThreadIndex >= currentEvent.getNrOfThreads())
          {
            return 1; // empty event
          }
          
          if (runningTypeFilter == null || runningTypeFilter.applies(currentEvent, currentThreadIndex))
          {          
            return 0;
          }
          else
          {
            return 1;
          }
        }
      }
      catch (IOException ex)
      {
        // The reader is closed on a read failure before the exception propagates.
        reader.close();
        throw ex;
      }
      
      // A null packet means the data is exhausted; the reader is closed and 2 signals the end.
      reader.close();
      return 2;
    }
    
    if (runningTypeFilter == null || runningTypeFilter.applies(currentEvent, currentThreadIndex))
    {
      return 0;
    }
    else
    {
      return 1;
    }
  }

  public void handle(TimeBasedSamplingEvent event)
  { 
    // Zero-thread events are dropped so the cursor never points at an event without threads.
    if (event.getNrOfThreads() > 0)
    {
      this.currentEvent = event;
      this.currentThreadIndex = 0;
    }
  }
  

  /**
   * Enable and disable responses carry no samples and are ignored.
   */
  public void handle(EnableTimeBasedSamplingResponse response)
  {
  }

  public void handle(DisableTimeBasedSamplingResponse response)
  {
  }

  public void handle(EnableTimeBasedSamplingMptResponse response)
  {
  }

  public void handle(DisableTimeBasedSamplingMptResponse response)
  {
  }
  
  /**
   * Walks the name's elements in order and chains each FilterByRunningType onto the previous
   * filter, so the allowed types are intersected; with no such element the result is null.
   */
  public static RunningTypeFilter getRunningTypeFilter(ResourceName name)
  {
    RunningTypeFilter result = null;
    for (ResourceNameElement element : name)
    {
      if (element instanceof FilterByRunningType)
      {
        FilterByRunningType filterElement = (FilterByRunningType)element;
        result = new RunningTypeFilter(filterElement.getRunningTypes(), result);
      }
    }
    return result;
  }
}
