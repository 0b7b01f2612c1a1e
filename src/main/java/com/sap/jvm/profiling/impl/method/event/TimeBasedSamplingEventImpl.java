/*
 * Holds one time-based sampling packet: a timestamp, the time since the previous sample, and for
 * each sampled thread its thread index, stack trace index, sleeping flag, top-of-stack frame kind
 * code and CPU time delta, kept in parallel arrays of equal length. readInternal builds events
 * from the live stream. It reads only the fields the capabilities announce and derives elapsed
 * wall and CPU times from per-session state in MappingInformation, so samples depend on the order
 * they are read in. readExternal reads the already-derived layout that write produces, and both
 * factories pass the finished event to each handler in array order.
 */
package com.sap.jvm.profiling.impl.method.event;

import com.sap.jvm.profiling.ProfilingSession;
import com.sap.jvm.profiling.SessionAssociated;
import com.sap.jvm.profiling.core.ProfilingCapabilities;
import com.sap.jvm.profiling.core.ProfilingPacketType;
import com.sap.jvm.profiling.core.ProfilingPrintStream;
import com.sap.jvm.profiling.impl.core.ProfilingPacketImpl;
import com.sap.jvm.profiling.impl.core.ThreadInfoImpl;
import com.sap.jvm.profiling.impl.session.AbstractProfilingSessionImpl;
import com.sap.jvm.profiling.impl.util.MappingInformation;
import com.sap.jvm.profiling.method.event.TimeBasedSamplingEvent;
import com.sap.jvm.profiling.method.event.TimeBasedSamplingEventHandler;
import com.sap.jvm.profiling.resource.PacketResourceWriter;
import com.sap.jvm.profiling.resource.ResourceReader;

import java.io.IOException;

public final class TimeBasedSamplingEventImpl extends ProfilingPacketImpl implements TimeBasedSamplingEvent, SessionAssociated {

  /**
   * Codes stored per thread in topTypes; each topIs* query compares against one or more of them,
   * and 0 is also what remains when no frame kind was read.
   */
  private static final int OTHER = 0;
  private static final int INTERPRETER = 1;
  private static final int INLINED = 2;
  private static final int COMPILED = 3;
  private static final int INTERPRETER_NATIVE = 4;
  private static final int INLINED_NATIVE = 5;
  private static final int COMPILED_NATIVE = 6;
  private static final int COMPILED_TIER1 = 7;
  private static final int INLINED_TIER1 = 8;
  private static final int COMPILED_NATIVE_TIER1 = 9;
  private static final int INLINED_NATIVE_TIER1 = 10;

  private final long timeStamp;
  private final long elapsedTime;
  private final int[] stackTraceIndices;
  /**
   * Thread indices are read as unsigned 16-bit values, which char holds without sign loss; they
   * are the keys passed to MappingInformation.getThreadInfo.
   */
  private final char[] threadIndices;
  /**
   * CPU time each thread used since its previous sample, not an absolute time; it stays zero for
   * every thread when CPU time is not supported.
   */
  private final long[] cpuTimes;
  private final boolean[] isSleeping;
  private final int[] topTypes;

  private final AbstractProfilingSessionImpl session;

  /**
   * Builds the event from the live stream, updating mapInfo's last timestamp, average sample
   * distance and per-thread CPU baselines, then hands it to every handler before returning it.
   */
  public static TimeBasedSamplingEventImpl readInternal(AbstractProfilingSessionImpl session, MappingInformation mapInfo, ResourceReader reader,
      TimeBasedSamplingEventHandler[] handlers) throws IOException {
    TimeBasedSamplingEventImpl result = new TimeBasedSamplingEventImpl(reader, mapInfo, session.getCapabilities());
    for (TimeBasedSamplingEventHandler handler : handlers) {
      handler.handle(result);
    }
    return result;
  }

  /**
   * Reads the fixed layout written by write, whose values are already deltas, so mapInfo is
   * neither consulted nor updated.
   */
  public static TimeBasedSamplingEventImpl readExternal(AbstractProfilingSessionImpl session, MappingInformation mapInfo, ResourceReader reader,
      TimeBasedSamplingEventHandler[] handlers) throws IOException {
    TimeBasedSamplingEventImpl result = new TimeBasedSamplingEventImpl(reader);
    for (TimeBasedSamplingEventHandler handler : handlers) {
      handler.handle(result);
    }
    return result;
  }

  private TimeBasedSamplingEventImpl(ResourceReader reader, MappingInformation mapInfo, ProfilingCapabilities capabilities) throws IOException {
    session = (AbstractProfilingSessionImpl) reader.getSession();
    long rawTimeStamp = reader.readInt64();
    long lastTimeStamp = mapInfo.getLastTbsTimeStamp();
    // -1 marks that no sample has been seen yet; substituting the raw timestamp makes the
    // difference zero, so the first sample takes the average-distance branch below.
    if (lastTimeStamp == -1) {
      lastTimeStamp = rawTimeStamp;
    }
    // Example: last 1000 and raw 1500 give elapsed 500 and timestamp 1500; a raw value of 1000 or
    // 900 instead gives elapsed equal to the average, say 400, and timestamp 1400, so timestamps
    // keep increasing as long as the average is positive.
    long rawElapsedTime = rawTimeStamp - lastTimeStamp;
    if (rawElapsedTime <= 0) {
      /*
       * The timestamp is not after that of the previous sample, so the
       * average sample distance is assumed instead.
       */
      elapsedTime = mapInfo.getAverageTbsSampleDiff();
      timeStamp = lastTimeStamp + elapsedTime;
    } else {
      elapsedTime = rawElapsedTime;
      timeStamp = rawTimeStamp;
    }
    // The adjusted timestamp, not the raw one, becomes the reference for the next sample, and the
    // chosen elapsed time feeds the running average.
    mapInfo.setLastTbsTimeStamp(timeStamp);
    mapInfo.updateAverageTbsSampleDiff(elapsedTime);
    int nrOfThreads = reader.readInt32();
    stackTraceIndices = new int[nrOfThreads];
    threadIndices = new char[nrOfThreads];
    isSleeping = new boolean[nrOfThreads];
    topTypes = new int[nrOfThreads];
    cpuTimes = new long[nrOfThreads];
    for (int i = 0; i < nrOfThreads; i++) {
      threadIndices[i] = reader.readUint16();
      stackTraceIndices[i] = reader.readStackTraceIndex();
      // The sleeping flag exists in the stream only when this capability is present; otherwise
      // every thread counts as awake.
      if (capabilities.hasSleepingThreadSupportInTimeBasedSampling()) {
        isSleeping[i] = reader.readBoolean();
      } else {
        isSleeping[i] = false;
      }
    }
    // Frame kinds follow as a separate block after all thread records, one signed byte per thread
    // in the same order; without this capability topTypes stays all zero, which reads as OTHER.
    if (capabilities.hasInterpreterInformationInTBS()) {
      for (int i = 0; i < nrOfThreads; i++) {
        topTypes[i] = reader.readInt8();
      }
    }
    if (capabilities.getSystemInfo().tbsSupportsCpuTime()) {
      for (int i = 0; i < nrOfThreads; i++) {
        // CPU times form a third block in thread order; each is an absolute value that is turned
        // into a delta against the thread's stored baseline.
        ThreadInfoImpl threadInfo = mapInfo.getThreadInfo(threadIndices[i]);
        long newCpuTime = reader.readInt64();
        // The value is still read to keep the stream aligned, but a sleeping thread is charged
        // nothing: with baseline 200 and a read value of 350, an awake thread gets 150 and a new
        // baseline of 350, while a sleeping one gets 0 and keeps its baseline of 200.
        if (isSleeping[i]) {
          newCpuTime = threadInfo.getTbsCpuTime();
        }
        cpuTimes[i] = newCpuTime - threadInfo.getTbsCpuTime();
        threadInfo.setTbsCpuTime(newCpuTime);
      }
    }
  }

  /**
   * Unlike the live constructor, every per-thread field is always present and interleaved in one
   * record per thread, in the order write emits them.
   */
  private TimeBasedSamplingEventImpl(ResourceReader reader) throws IOException {
    session = (AbstractProfilingSessionImpl) reader.getSession();
    timeStamp = reader.readInt64();
    elapsedTime = reader.readInt64();
    int nrOfThreads = reader.readInt32();
    stackTraceIndices = new int[nrOfThreads];
    threadIndices = new char[nrOfThreads];
    isSleeping = new boolean[nrOfThreads];
    topTypes = new int[nrOfThreads];
    cpuTimes = new long[nrOfThreads];
    for (int i = 0; i < nrOfThreads; i++) {
      threadIndices[i] = reader.readUint16();
      stackTraceIndices[i] = reader.readStackTraceIndex();
      isSleeping[i] = reader.readBoolean();
      topTypes[i] = reader.readInt8();
      cpuTimes[i] = reader.readInt64();
    }
  }

  public ProfilingPacketType getType() {
    return ProfilingPacketType.TIME_BASED_SAMPLING_EVENT;
  }

  public void print(ProfilingPrintStream stream) {
    stream.printlnPacketHeader(this);
    stream.formatln("Timestamp           : %*r", timeStamp);
    stream.formatln("Elapsed time        : %*D", getElapsedTime());

    // The thread count comes from stackTraceIndices.length, which all per-thread arrays share.
    for (int i = 0; i < stackTraceIndices.length; i++) {
      stream.formatln("Thread              : %*T", (int) threadIndices[i]);
      stream.formatln("Stack trace         : %*S", stackTraceIndices[i]);
      stream.formatln("Elapsed CPU Time    : %*D", getElapsedCpuTime(i));
      stream.formatln("Is sleeping         : %s", isSleeping(i));
      stream.formatln("TOS compiled        : %s", topIsCompiled(i));
      stream.formatln("TOS inlined         : %s", topIsInlined(i));
      stream.formatln("TOS interp          : %s", topIsInterpreter(i));
      stream.formatln("TOS native compiled : %s", topIsNativeCompiled(i));
      stream.formatln("TOS native inlined  : %s", topIsNativeInlined(i));
      stream.formatln("TOS native interp   : %s", topIsNativeInterpreter(i));
    }
  }

  @Override
  public long getTimeStamp() {
    return timeStamp;
  }

  @Override
  public int getNrOfThreads() {
    return stackTraceIndices.length;
  }

  @Override
  public char getThreadIndex(int index) {
    return threadIndices[index];
  }

  @Override
  public boolean isSleeping(int index) {
    return isSleeping[index];
  }

  @Override
  public void write(PacketResourceWriter writer) throws IOException {
    // Emits the external layout: timestamp, elapsed time and thread count, then per thread the
    // index, stack trace index, sleeping flag, frame kind code and CPU delta, in the same order
    // the external constructor reads them back.
    writer.initializePacket((short) 610);
    writer.writeInt64(timeStamp);
    writer.writeInt64(elapsedTime);
    writer.writeInt32(threadIndices.length);
    for (int i = 0; i < threadIndices.length; i++) {
      writer.writeUint16(threadIndices[i]);
      writer.writeInt32(stackTraceIndices[i]);
      writer.writeBoolean(isSleeping(i));
      writer.writeInt8(topTypes[i]);
      writer.writeInt64(cpuTimes[i]);
    }
    writer.finalizePacket();
  }

  @Override
  public int getStackTraceIndex(int index) {
    return stackTraceIndices[index];
  }

  @Override
  public boolean topIsInterpreter(int index) {
    return topTypes[index] == INTERPRETER;
  }

  @Override
  public boolean topIsCompiled(int index) {
    return topTypes[index] == COMPILED;
  }

  @Override
  public boolean topIsInlined(int index) {
    return topTypes[index] == INLINED;
  }

  @Override
  public boolean topIsOther(int index) {
    return topTypes[index] == OTHER;
  }

  @Override
  public boolean topIsNative(int index) {
    // True for any of the five native codes, tier-1 ones included, whereas topIsNativeCompiled and
    // its siblings each match a single code.
    switch (topTypes[index]) {
      case COMPILED_NATIVE:
      case INLINED_NATIVE:
      case INTERPRETER_NATIVE:
      case COMPILED_NATIVE_TIER1:
      case INLINED_NATIVE_TIER1:
        return true;
      default:
        return false;
    }
  }

  @Override
  public boolean topIsNativeCompiled(int index) {
    return topTypes[index] == COMPILED_NATIVE;
  }

  @Override
  public boolean topIsNativeInlined(int index) {
    return topTypes[index] == INLINED_NATIVE;
  }

  @Override
  public boolean topIsNativeInterpreter(int index) {
    return topTypes[index] == INTERPRETER_NATIVE;
  }

  @Override
  public boolean topIsCompiledTier1(int index) {
    return topTypes[index] == COMPILED_TIER1;
  }

  @Override
  public boolean topIsInlinedTier1(int index) {
    return topTypes[index] == INLINED_TIER1;
  }

  @Override
  public boolean topIsNativeCompiledTier1(int index) {
    return topTypes[index] == COMPILED_NATIVE_TIER1;
  }

  @Override
  public boolean topIsNativeInlinedTier1(int index) {
    return topTypes[index] == INLINED_NATIVE_TIER1;
  }

  @Override
  public boolean topIsTier1(int index) {
    // Matches the four tier-1 codes, native or not; the non-tier-1 compiled and inlined codes
    // return false here.
    return topTypes[index] == COMPILED_TIER1 || topTypes[index] == COMPILED_NATIVE_TIER1
        || topTypes[index] == INLINED_TIER1 || topTypes[index] == INLINED_NATIVE_TIER1;
  }

  @Override
  public ProfilingSession getSession() {
    return session;
  }

  @Override
  public long getElapsedCpuTime(int index) {
    return cpuTimes[index];
  }

  @Override
  public long getElapsedTime() {
    return elapsedTime;
  }

  @Override
  public String getPacketName() {
    return "time based sampling event";
  }
}
