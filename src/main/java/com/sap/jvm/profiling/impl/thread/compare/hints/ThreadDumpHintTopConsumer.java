/*
 * Flags thread runs whose growth in some resource lies far from that of the other runs, as
 * note-level hints. For each of eight value types, computeValues reads every run's increment
 * between its first and last item through a getter from ThreadDumpItemValue. examineValues then
 * marks runs more than two standard deviations from the mean of those increments. toString names
 * the run's first item and the increment, formatted for its type.
 */
package com.sap.jvm.profiling.impl.thread.compare.hints;

import com.sap.jvm.profiling.impl.thread.compare.hints.ThreadDumpItemValue.ValueGetter;
import com.sap.jvm.profiling.impl.thread.compare.hints.ThreadDumpItemValue.ValueType;
import com.sap.jvm.profiling.thread.ThreadDumpItem;
import com.sap.jvm.profiling.thread.compare.ThreadDumpHint;
import com.sap.jvm.profiling.thread.compare.ThreadDumpHintConfidence;
import com.sap.jvm.profiling.thread.compare.ThreadDumpHintUrgency;
import com.sap.jvm.profiling.thread.compare.ThreadDumps;
import com.sap.jvm.profiling.thread.compare.ThreadDumpsSummary;

import java.util.LinkedList;
import java.util.List;

public class ThreadDumpHintTopConsumer extends ThreadDumpHint
{

    /**
     * Index of the thread run, which is also its position in the array built by computeValues.
     */
    private int threadIndex;

    /**
     * Distance from the mean in standard deviations; always above 2.0 for a created hint.
     */
    private double diffFactor;

    /**
     * Increment over the run, in the unit ThreadDumpItemValue gives the type.
     */
    private long value;

    private ValueType valueType;

    protected ThreadDumpHintTopConsumer(ValueType valueType, long value, int threadIndex, double diffFactor,
            ThreadDumpsSummary summary)
    {
        // Every top-consumer hint gets note urgency and the fixed confidence S.
        super(ThreadDumpHintUrgency.NOTE, ThreadDumpHintConfidence.S, summary);
        this.threadIndex = threadIndex;
        this.value = value;
        this.diffFactor = diffFactor;
        this.valueType = valueType;
    }

    public static List<ThreadDumpHintTopConsumer> generateHints(ThreadDumpsSummary summary)
    {
        List<ThreadDumpHintTopConsumer> result = new LinkedList<ThreadDumpHintTopConsumer>();

        // SOCKET_IO and FILE_IO are not examined here. Each type is tested on its own, so one run
        // can produce several hints.
        result.addAll(examineValues(ValueType.CPU_TIME, summary));
        result.addAll(examineValues(ValueType.ALLOCATED, summary));
        result.addAll(examineValues(ValueType.SOCKET_READ, summary));
        result.addAll(examineValues(ValueType.SOCKET_WRITE, summary));
        result.addAll(examineValues(ValueType.SOCKETS_OPENED, summary));
        result.addAll(examineValues(ValueType.FILE_READ, summary));
        result.addAll(examineValues(ValueType.FILE_WRITE, summary));
        result.addAll(examineValues(ValueType.FILES_OPENED, summary));

        return result;
    }

    /**
     * Examines the given value type, whether there are some ThreadDumpItems,
     * that use much more of this value as the others
     *
     * @param valueType
     * @param summary
     */
    private static List<ThreadDumpHintTopConsumer> examineValues(ValueType valueType, ThreadDumpsSummary summary)
    {
        List<ThreadDumpHintTopConsumer> result = new LinkedList<ThreadDumpHintTopConsumer>();

        ValueGetter getter = ThreadDumpItemValue.createGetter(valueType);
        long[] values = computeValues(getter, summary);

        // compute expectation
        double expectation = 0;
        for (int i = 0; i < values.length; i++)
        {
            expectation += values[i];
        }
        expectation /= values.length;

        // compute variance
        double squareExpectation = 0;
        for (int i = 0; i < values.length; i++)
        {
            squareExpectation += (double) values[i] * values[i];
        }
        squareExpectation /= values.length;

        // Population variance, computed as E[x²] minus the squared mean. Example: nine runs at 0
        // and one at 100 give a mean of 10, E[x²] of 1000, a variance of 900 and a deviation of
        // 30.
        double variance = squareExpectation - expectation * expectation;

        if (variance < 0)
            System.err.println("falut");
        assert (variance >= 0);

        // compute standard deviation
        double standardDeviation = Math.sqrt(variance);

        // A deviation of zero means all runs grew equally, and dividing by it is impossible, so
        // nothing is reported.
        if (standardDeviation > 0)
        {
            // search hint candidates
            for (int threadIndex = 0; threadIndex < values.length; threadIndex++)
            {
                // Absolute distance, so a run far below the mean is flagged too. In the example
                // above, the run at 100 gets (100-10)/30 = 3.0 and is reported, while the others
                // get 10/30 ≈ 0.33.
                double diffFactor = Math.abs(values[threadIndex] - expectation) / standardDeviation;
                if (diffFactor > 2.0)
                {
                    result.add(new ThreadDumpHintTopConsumer(valueType, values[threadIndex], threadIndex, diffFactor, summary));
                }
            }
        }

        return result;
    }

    /**
     * Computes the given value for each thread run.
     *
     * @param getter
     * @param summary
     */
    private static long[] computeValues(ValueGetter getter, ThreadDumpsSummary summary)
    {
        ThreadDumps threadDumps = summary.getThreadDumps();
        long[] result = new long[threadDumps.getNumThreads()];

        for (int threadIndex = 0; threadIndex < threadDumps.getNumThreads(); threadIndex++)
        {
            ThreadDumpItem[] threadRun = threadDumps.getThreadRun(threadIndex);
            int startIndex = threadDumps.getThreadRunStartIndex(threadRun);
            int endIndex = threadDumps.getThreadRunEndIndex(threadRun);
            long value = 0;

            // A run whose start is not before its end counts as 0, and that 0 still enters the
            // mean.
            if (startIndex < endIndex)
            {
                value = getter.getValue(threadRun[endIndex]) - getter.getValue(threadRun[startIndex]);
            }

            result[threadIndex] = value;
        }

        return result;
    }

    public String toString()
    {
        StringBuffer result = new StringBuffer();

        result.append(String.format("Detected top consumer [type=%s, hintUrgency=%s,factor=%f]: ", valueType.toString(), getUrgency(),
            diffFactor));

        // The run's first item identifies the thread in the message.
        ThreadDumpItem[] threadRun = getSummary().getThreadDumps().getThreadRun(threadIndex);
        int startIndex = getSummary().getThreadDumps().getThreadRunStartIndex(threadRun);
        result.append(toString(threadRun[startIndex]));
        result.append('\t');
        result.append("increment: ");
        result.append(ThreadDumpItemValue.toString(valueType, value));

        return result.toString();
    }



}
