/*
 * Walks the method-parameter events of a snapshot and turns each entry or exit event into an
 * InvocationsAndTime value. The iterator registers itself as the reader's event handler. Each
 * nextOrReadRaw call advances the reader by one packet, and the handle methods only store the
 * entry or exit event that packet produced. Per-thread arrays hold the time stamp and CPU time of
 * the last counted event, so each value carries the time spent on that thread since its previous
 * event. Return values for entry events come from MPTExitValueOracle when the snapshot has one.
 */
package com.sap.jvm.profiling.snapshot.impl.mpt.util;

import com.sap.jvm.profiling.core.ProfilingReader;
import com.sap.jvm.profiling.core.ThreadInfo;
import com.sap.jvm.profiling.core.type.ThreadManager;
import com.sap.jvm.profiling.method.event.MethodParameterApplyErrorEvent;
import com.sap.jvm.profiling.method.event.MethodParameterEntryEvent;
import com.sap.jvm.profiling.method.event.MethodParameterEventHandler;
import com.sap.jvm.profiling.method.event.MethodParameterExitEvent;
import com.sap.jvm.profiling.method.event.MethodParameterNearMissEvent;
import com.sap.jvm.profiling.method.parameters.Parameter;
import com.sap.jvm.profiling.method.response.DisableMethodParameterTraceResponse;
import com.sap.jvm.profiling.method.response.EnableMethodParameterTraceResponse;
import com.sap.jvm.profiling.resource.OperationCanceledException;
import com.sap.jvm.profiling.resource.ProgressReporter;
import com.sap.jvm.profiling.resource.ResourceName;
import com.sap.jvm.profiling.snapshot.Snapshot;
import com.sap.jvm.profiling.snapshot.SnapshotResourceManagerFactory;
import com.sap.jvm.profiling.snapshot.filter.MethodParameterFilter;
import com.sap.jvm.profiling.snapshot.impl.resource.AbstractValueIterator;
import com.sap.jvm.profiling.snapshot.impl.util.AbstractId2DataOracle;
import com.sap.jvm.profiling.snapshot.mpt.InvocationsAndTime;
import com.sap.jvm.profiling.snapshot.resource.SimpleInvocationDist;

import java.io.IOException;
import java.util.ArrayList;

public class MptInvocationAndTimeIterator extends
  AbstractValueIterator<InvocationsAndTime> implements
  MethodParameterEventHandler
{

  private final ProfilingReader reader;
  private final ThreadManager threadManager;
  private final ProgressReporter reporter;
  private final MethodParameterFilter mptFilter;

  /**
   * Filled by handle during reader.nextPacket and cleared to null once nextOrReadRaw has used it.
   */
  private MethodParameterEntryEvent entry;
  private MethodParameterExitEvent exit;
  /**
   * Holds the thread whose popped entry was unhidden for the current exit value; the change is
   * undone at the start of the next call.
   */
  private ThreadInfo lastDelayedThreadInfo;
  private final long[] lastTimeStamps;
  private final long[] lastCpuTimes;
  private final boolean[] hasLastEvent;
  private InvocationsAndTime value;

  private char threadIndex;
  private int stackIndex;
  /**
   * Clamped to zero so a negative reported overhead never adds time.
   */
  private final long elapsedTimeOverhead;

  private final AbstractId2DataOracle.DataReader<ArrayList<Parameter>> oracleReader;

  public MptInvocationAndTimeIterator(Snapshot snapshot,
      ResourceName name, ProgressReporter reporter, String message)
    throws IOException
  {
    super(name, snapshot, reporter);
    this.reader = getEventReader();
    this.reporter = reporter;

    MPTExitValueOracle oracle =
      MPTExitValueOracle
        .get(snapshot.asResourceName(), reporter);
    // Null when the snapshot has no return-value oracle, which makes
    // providesReturnValuesInEntryEvents return false.
    oracleReader = oracle == null ? null : oracle.getReader(getSession());

    // Total work equals the packet count; each packet read reports one step.
    reporter.setWork(message, reader.getNrOfPacketsToRead());
    this.threadManager = reader.getThreadManager();
    // Registration must come before any nextPacket call, or the entry and exit fields would never
    // be set.
    reader.registerMethodParameterEventHandler(this);
    this.elapsedTimeOverhead =
      Math.max(0, name.getSession().getSystemInfo().timeStampOverhead());

    // A null filter means every event matches and counts as top of stack.
    this.mptFilter = getMethodParameterFilter();

    // per-thread state, indexed by thread index
    lastTimeStamps = new long[131072];
    lastCpuTimes = new long[131072];
    hasLastEvent = new boolean[131072];
  }

  @Override
  protected ResourceName getDependentForIt() {
    return null;
  }

  public int getStackIndex() {
    return stackIndex;
  }

  public char getThreadIndex() {
    return threadIndex;
  }

  @Override
  public InvocationsAndTime getValue() {
    return value;
  }

  @Override
  protected boolean nextFromStatistic() throws OperationCanceledException {
    throw new UnsupportedOperationException();
  }

  /**
   * Returns 0 after an entry or exit value is produced, 1 for any other packet, and 2 at end of
   * input. The reader is closed both at the end and before an IOException is rethrown.
   */
  @Override
  protected int nextOrReadRaw() throws IOException {
    try {
      if (lastDelayedThreadInfo != null) {
        lastDelayedThreadInfo.undoEntryStackChanges();
        lastDelayedThreadInfo = null;
      }

      if (reader.nextPacket() != null) {
        reporter.reportNextOrThrow();
        if (entry != null) {
          this.threadIndex = entry.getThreadIndex();
          this.stackIndex = entry.getStackTraceIndex();
          ThreadInfo threadInfo = threadManager.getThreadInfo(threadIndex);
          long currTimeStamp = entry.getTimeStamp();
          long currCpuTime = entry.getCpuTime();
          boolean isMatch =
            mptFilter == null ? true : mptFilter.matchesAll(threadInfo);
          boolean isTOS =
            mptFilter == null ? true : mptFilter.matchesTop(threadInfo);
          if (hasLastEvent[threadIndex]) {
            // Time counts from the thread's previous event, minus the overhead, and never goes
            // below zero, e.g. last 1000, current 1500 and overhead 20 give 480.
            long elapsed =
              Math.max(0, currTimeStamp - lastTimeStamps[threadIndex]
                - elapsedTimeOverhead);
            long cpu =
              Math.max(0, currCpuTime - lastCpuTimes[threadIndex]);
            if (isMatch) {
              if (mptFilter != null) {
                // The filter is checked again with the new entry hidden. If the stack still
                // matches without it, the elapsed time is kept; otherwise only the invocation
                // (when on top) or nothing is reported.
                threadInfo.hideTopEntryEvent();
                isMatch = mptFilter.matchesAll(threadInfo);
                threadInfo.undoEntryStackChanges();
              }
              if (isMatch) {
                if (isTOS) {
                  this.value =
                    new InvocationsAndTime(SimpleInvocationDist.getDist(entry), cpu, elapsed);
                }
                else {
                  this.value =
                    new InvocationsAndTime(SimpleInvocationDist.EMPTY, cpu, elapsed);
                }
              }
              else {
                if (isTOS) {
                  this.value = InvocationsAndTime.getDist(entry);
                }
                else {
                  this.value = InvocationsAndTime.EMPTY;
                }
              }
            }
            else {
              // A non-matching stack still yields the CPU and elapsed time, but no invocation.
              this.value =
                new InvocationsAndTime(SimpleInvocationDist.EMPTY, cpu, elapsed);
            }
            lastTimeStamps[threadIndex] = currTimeStamp;
            lastCpuTimes[threadIndex] = currCpuTime;
            entry = null;
            return 0;
          }
          else {
            // The first event seen on a thread has no baseline, so it carries at most an
            // invocation and no time.
            if (isMatch && isTOS) {
              this.value = InvocationsAndTime.getDist(entry);
            }
            else {
              this.value = InvocationsAndTime.EMPTY;
            }
            hasLastEvent[threadIndex] = true;
            lastTimeStamps[threadIndex] = currTimeStamp;
            lastCpuTimes[threadIndex] = currCpuTime;
            entry = null;
            // Returns 1 only if getDist gave null.
            return value != null ? 0 : 1;
          }
        }
        else if (exit != null) {
          this.threadIndex = exit.getThreadIndex();
          // The stack index falls back to 0 when the exit has no entry event.
          this.stackIndex =
            exit.getEntryEvent() == null ? 0 : exit.getEntryEvent()
              .getStackTraceIndex();
          ThreadInfo threadInfo = threadManager.getThreadInfo(threadIndex);
          // If an entry is still on the thread's stack, the exit time becomes the next baseline;
          // otherwise the baseline is dropped and the next entry on that thread starts without
          // time.
          final boolean isBottomOfStack = threadInfo.getEntryEventTop() >= 0;
          this.lastDelayedThreadInfo = threadInfo;
          // Re-exposes the just-popped entry while this value is current; the start of the next
          // call undoes it.
          this.lastDelayedThreadInfo.unhideLastPoppedEntryEvent();
          long currTimeStamp = exit.getTimeStamp();
          long currCpuTime = exit.getCpuTime();
          if (!hasLastEvent[threadIndex]) {
            this.value = InvocationsAndTime.EMPTY;
          }
          else {
            long elapsed =
              Math.max(0, currTimeStamp - lastTimeStamps[threadIndex]
                - elapsedTimeOverhead);
            long cpu =
              Math.max(0, currCpuTime - lastCpuTimes[threadIndex]);
            this.value =
              new InvocationsAndTime(SimpleInvocationDist.EMPTY, cpu, elapsed);
          }
          if (isBottomOfStack) {
            lastTimeStamps[threadIndex] = currTimeStamp;
            lastCpuTimes[threadIndex] = currCpuTime;
          }
          else {
            hasLastEvent[threadIndex] = false;
          }
          exit = null;
          return 0;
        }
        return 1;
      }
    }
    catch (IOException e) {
      reader.close();
      throw e;
    }
    reader.close();
    return 2;
  }

  public void handle(EnableMethodParameterTraceResponse response) {
  }

  public void handle(DisableMethodParameterTraceResponse response) {
  }

  public void handle(MethodParameterEntryEvent event) {
    this.entry = event;
  }

  public void handle(MethodParameterExitEvent event) {
    this.exit = event;
  }

  public void handle(MethodParameterNearMissEvent event) {
  }

  public void handle(MethodParameterApplyErrorEvent event) {
  }

  /**
   * Callers must check this before getReturnValuesForEntryEvent, which uses oracleReader without a
   * null check.
   */
  public boolean providesReturnValuesInEntryEvents() {
    return oracleReader != null;
  }

  public ArrayList<Parameter> getReturnValuesForEntryEvent(
      MethodParameterEntryEvent event) throws IOException
  {
    return oracleReader.getData(event.getId());
  }

  public static MptInvocationAndTimeIterator get(ResourceName name,
      ProgressReporter reporter, String message) throws IOException
  {
    Snapshot snapshot =
      SnapshotResourceManagerFactory.get(name.getSession())
        .getSnapshot(name);
    return new MptInvocationAndTimeIterator(snapshot, name, reporter, message);
  }

  @Override
  public InvocationsAndTime getEmptyValue() {
    return InvocationsAndTime.EMPTY;
  }

  public ProgressReporter getReporter() {
    return reporter;
  }
}
