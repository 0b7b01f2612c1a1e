/*
 * Holds the fields shared by thread-dump comparison hints (urgency, confidence, an importance
 * score and the summary the hint refers to) and provides helpers that turn raw measurements into
 * scores between 0 and 1. Subclasses call one of the two protected constructors. The
 * three-argument one derives confidence from importance instead of taking it from the caller. The
 * toString helpers format a thread and a dump time for hint text, reading timestamps from the
 * summary's dumps. The static curves map a measured value onto the unit interval in exponential,
 * square-root or logistic form.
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
   * Protected and not final, so subclasses may reassign it after construction; getPercentage
   * expects it to stay within 0..1.
   */
  protected double importance;
  private final ThreadDumpsSummary summary;

  /**
   * Prints the time first and the date in parentheses, in the default time zone.
   */
  private static SimpleDateFormat dateFormat = new SimpleDateFormat("HH:mm:ss (yyyy-MM-dd)");
  
  protected ThreadDumpHintImpl(final ThreadDumpHintUrgency urgency, final ThreadDumpHintConfidence confidence, final ThreadDumpsSummary summary,
      final double importance) {
    this.urgency = urgency;
    this.confidence = confidence;
    this.summary = summary;
    this.importance = importance;
  }

  protected ThreadDumpHintImpl(final ThreadDumpHintUrgency urgency, final ThreadDumpsSummary summary, final double importance) {
    this.urgency = urgency;
    // Confidence is taken from the importance score, so the same number sets both getImportance
    // and getConfidence.
    this.confidence = ThreadDumpHintConfidence.getByProbability(importance);
    this.summary = summary;
    this.importance = importance;
  }

  /**
   * Uses the java thread id; if it is <= 0 the kernel id, and then the pthread id is used.
   */
  protected String toString(ThreadDumpItem item) {
    long id = item.getJavaThreadId();
    // Falls back to the kernel id and then the pthread id. For example, java id 0 and kernel id
    // 4711 give "name [id = 4711]". If all three are <= 0, the pthread id is printed as is.
    id = (id <= 0) ? item.getKernelId() : id;
    id = (id <= 0) ? item.getPthreadId() : id;
    
    return String.format("%s [id = %d]", item.getName().toString(), id);
  }
  
  protected String toString(int dumpIndex) {
    // dumpIndex selects a dump in the summary, and Date reads its timestamp as milliseconds since
    // the epoch.
    final long timestamp = summary.getThreadDumps().getTimeStamp(dumpIndex);
    return dateFormat.format(new Date(timestamp));
  }
  
  @Override
  public ThreadDumpHintUrgency getUrgency() {
    return this.urgency;
  }

  @Override
  public ThreadDumpHintConfidence getConfidence() {
    return this.confidence;
  }

  @Override
  public double getImportance() {
    return this.importance;
  }

  @Override
  public ThreadDumpsSummary getSummary() {
    return this.summary;
  }

  /**
   * @return the value in percent between 0 (included) and 100 (included)
   */
  public int getPercentage() {
    assert (importance >= 0.0d && importance <= 1.0d);
    // For example, importance 0.456 gives 45.6, which rounds to 46.
    return (int) Math.round((100.0d * importance));
  }

  public static double getPercentage(double value, double factor) {
    // A saturating curve: value 0 gives 0, and factor 2 with value 1 gives 1 - e^-2 ≈ 0.865.
    // Larger products approach 1, and a negative product gives a negative result that the
    // assertion rejects when assertions are on.
    double result = 1.0d - Math.exp(-factor * value);
    assert (result >= 0.0d && result <= 1.0d);
    return result;
  }

  public static double getSquarePercentage(double value) {
    assert (value >= 0.0d && value <= 1.0d);
    // Decreasing curve: value 0 gives 1, 0.25 gives 0.5 and 1 gives 0.
    double result = 1.0d - Math.sqrt(value);
    return result;
  }

  /**
   * Logistic function.
   * @param value the input value
   * @param halfValue the value that outputs 0.5
   */
  public static double getLogisticPercentage(double value, double halfValue) {
    assert (0.0d<halfValue && halfValue<1.0d);
    
    // At value 0 the result is 1/f0inv = 0.00001, the curve's lower end.
    final double f0inv=100000d;
    
    //normalization constant, scales the function at the x-axis
    final double k = Math.log (f0inv-1) / halfValue;
    
    // Because k*halfValue = ln(99999), value = halfValue gives exp(...)*(f0inv-1) = 1 and a result
    // of 0.5. With halfValue 0.5, k ≈ 23.03, and value 1 gives about 0.99999.
    double result = 1 / (1 + Math.exp(-k*value)*(f0inv-1));
    
    return result;
  }
}
