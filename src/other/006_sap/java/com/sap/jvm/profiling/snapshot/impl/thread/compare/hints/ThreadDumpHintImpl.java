/*
 * Base class for thread-dump hints. It holds urgency, confidence, the summary and an importance
 * expected to lie between 0 and 1, plus helpers that map raw measures into that range and format
 * thread and time text. Subclasses either fix the confidence or let it be derived from the
 * importance given at construction.
 */
package com.sap.jvm.profiling.snapshot.impl.thread.compare.hints;

import com.sap.jvm.profiling.snapshot.thread.compare.hints.ThreadDumpHint;
import com.sap.jvm.profiling.snapshot.thread.compare.hints.ThreadDumpHintConfidence;
import com.sap.jvm.profiling.snapshot.thread.compare.hints.ThreadDumpHintUrgency;
import com.sap.jvm.profiling.thread.ThreadDumpItem;
import com.sap.jvm.profiling.thread.ThreadDumpsSummary;

import java.text.SimpleDateFormat;
import java.util.Date;

public class ThreadDumpHintImpl implements ThreadDumpHint {
  private final ThreadDumpHintUrgency urgency;
  private final ThreadDumpHintConfidence confidence;
  /**
   * Protected so subclasses can set it after construction, as the hotspot hint does.
   */
  protected double importance;
  private final ThreadDumpsSummary summary;

  /**
   * Formats as hour:minute:second followed by the date in parentheses.
   */
  private static SimpleDateFormat dateFormat = new SimpleDateFormat("HH:mm:ss (yyyy-MM-dd)");

  protected ThreadDumpHintImpl(ThreadDumpHintUrgency urgency,
      ThreadDumpHintConfidence confidence, ThreadDumpsSummary summary, double importance) {
    super();
    this.urgency = urgency;
    this.confidence = confidence;
    this.summary = summary;
    this.importance = importance;
  }

  protected ThreadDumpHintImpl(ThreadDumpHintUrgency urgency, ThreadDumpsSummary summary, double importance) {
    super();
    this.urgency = urgency;
    // Confidence is taken once from the initial importance and does not follow later changes to
    // importance.
    this.confidence = ThreadDumpHintConfidence.getByProbability(importance);
    this.summary = summary;
    this.importance = importance;
  }

  /**
   * Uses the first positive id among Java thread id, kernel id and pthread id. Example: Java id 0
   * and kernel id 4711 print "name [id = 4711]". If none is positive, the pthread id is printed as
   * is.
   */
  protected String toString(ThreadDumpItem item) {
    long id = item.getJavaThreadId();
    id = id <= 0L ? item.getKernelId() : id;
    id = id <= 0L ? item.getPthreadId() : id;
    return String.format("%s [id = %d]", item.getName().toString(), id);
  }

  protected String toString(int dumpIndex) {
    long timestamp = summary.getThreadDumps().getTimeStamp(dumpIndex);
    // Date reads the timestamp as milliseconds since the epoch.
    return ThreadDumpHintImpl.dateFormat.format(new Date(timestamp));
  }

  @Override
  public ThreadDumpHintUrgency getUrgency() {
    return urgency;
  }

  @Override
  public ThreadDumpHintConfidence getConfidence() {
    return confidence;
  }

  @Override
  public double getImportance() {
    return importance;
  }

  @Override
  public ThreadDumpsSummary getSummary() {
    return summary;
  }

  @Override
  public int getPercentage() {
    assert importance >= 0.0 && importance <= 1.0;
    // Example: importance 0.846 gives 85.
    return (int) Math.round(100.d * importance);
  }

  /**
   * Maps a non-negative value into [0, 1) with a curve that rises quickly and then flattens.
   * Example: value 0.5 and factor 2 give 1 - e^-1 ≈ 0.632.
   */
  public static double getPercentage(double value, double factor) {
    double result = 1d - Math.exp(-factor * value);
    assert result >= 0.0 && result <= 1.0;
    return result;
  }

  /**
   * Decreasing map for inputs between 0 and 1, for example 0.25 gives 0.5 and 1 gives 0.
   */
  public static double getSquarePercentage(double value) {
    assert value >= 0.0 && value <= 1.0;
    double result = 1.0d - Math.sqrt(value);
    return result;
  }

  /**
   * Logistic curve that equals 1e-5 at value 0 and equals 0.5 at value halfValue. The constant k is
   * solved so that the curve passes through that second point.
   */
  public static double getLogisticPercentage(double value, double halfValue) {
    assert 0.0 < halfValue && halfValue < 1.0;
    double f0inv = 1e5;
    // Example: halfValue 0.5 gives k = ln(99999) / 0.5 ≈ 23.03. At value = halfValue the
    // exponential term becomes 1 / 99999, so the result is exactly 0.5.
    double k = Math.log(f0inv - 1.0) / halfValue;
    return 1.0 / (1.0 + Math.exp(-k * value) * (f0inv - 1.0));
  }
}
