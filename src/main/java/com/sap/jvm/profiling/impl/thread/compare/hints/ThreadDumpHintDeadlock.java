/*
 * Finds deadlock cycles in each thread dump of a summary and turns each distinct cycle into an
 * error hint. generateHints sorts a copy of every dump's items by deadlock cycle index, so the
 * members of one cycle sit next to each other, then cuts the sorted array into groups of equal
 * positive index. Before a group becomes a hint, itemCovered tests its first thread against every
 * hint made so far, including those from earlier dumps. A cycle that persists over several dumps
 * is therefore reported once, for the first dump where it appears.
 */
package com.sap.jvm.profiling.impl.thread.compare.hints;

import com.sap.jvm.profiling.thread.ThreadDump;
import com.sap.jvm.profiling.thread.ThreadDumpItem;
import com.sap.jvm.profiling.thread.compare.ThreadDumpHint;
import com.sap.jvm.profiling.thread.compare.ThreadDumpHintConfidence;
import com.sap.jvm.profiling.thread.compare.ThreadDumpHintUrgency;
import com.sap.jvm.profiling.thread.compare.ThreadDumps;
import com.sap.jvm.profiling.thread.compare.ThreadDumpsSummary;

import java.util.Arrays;
import java.util.Comparator;
import java.util.LinkedList;
import java.util.List;

/**
 * A hint, that links a deadlock
 *
 */
public class ThreadDumpHintDeadlock extends ThreadDumpHint
{

    /**
     * Threads of one cycle, all sharing the same positive cycle index, in their order within the
     * dump, since sorting object arrays is stable.
     */
    final ThreadDumpItem[] deadlockCycle;
    /**
     * Position, in ThreadDumps.getThreadDumps(), of the dump where this cycle was first found.
     */
    final int dumpIndex;


    /**
     * don't call constructor okay
     */
    protected ThreadDumpHintDeadlock(ThreadDumpItem[] deadlockCyclce, int dumpIndex, ThreadDumpsSummary summary)
    {
        // Every deadlock gets error urgency and the fixed confidence S.
        super(ThreadDumpHintUrgency.ERROR, ThreadDumpHintConfidence.S, summary);
        this.dumpIndex = dumpIndex;
        this.deadlockCycle = deadlockCyclce;
    }

    public static List<ThreadDumpHintDeadlock> generateHints(ThreadDumpsSummary summary)
    {
        List<ThreadDumpHintDeadlock> result = new LinkedList<ThreadDumpHintDeadlock>();

        ThreadDumps dumps = summary.getThreadDumps();
        for (int dumpIndex = 0; dumpIndex < dumps.getNumDumps(); dumpIndex++)
        {
            ThreadDump dump = dumps.getThreadDumps()[dumpIndex];

            // copy items, so we don't make any changes to them
            ThreadDumpItem[] items = dump.getThreadDumpItems().clone();

            //sort items descending according to cycle index
            Arrays.sort(items, new Comparator<ThreadDumpItem>()
            {
                public int compare(ThreadDumpItem o1, ThreadDumpItem o2)
                {
                    int d1 = o1.getDeadlockCycleIndex();
                    int d2 = o2.getDeadlockCycleIndex();
                    // Reversed order: higher cycle indices come first, so items with index 0
                    // collect at the end.
                    return d1 == d2 ? 0 : d1 < d2 ? 1 : -1;
                }
            });

            int cycleStart = 0;

            // Runs one step past the last item so that the final group also gets closed; an empty
            // dump skips the loop entirely.
            for (int threadIndex = 0; threadIndex <= items.length && items.length > 0; threadIndex++)
            {
                // Past the end, 0 acts as a sentinel that differs from any real cycle index.
                // Example: sorted indices [2,2,1,1,1,0] close a group of two at threadIndex 2 and
                // a group of three at threadIndex 5, and then the loop stops.
                int cycleIndex = threadIndex < items.length ? items[threadIndex].getDeadlockCycleIndex() : 0;

                // A group is emitted only when the next, different index is reached. Reaching the
                // first index-0 item, or the end of the items, closes the last real cycle.
                if (cycleIndex != items[cycleStart].getDeadlockCycleIndex())
                {
                    assert items[cycleStart].getDeadlockCycleIndex() > 0;
                    boolean newCycle = true;

                    for (ThreadDumpHintDeadlock hint : result)
                    {
                        // Only the group's first thread is tested; if it matches any thread of an
                        // earlier hint, the whole group counts as already reported.
                        newCycle = !hint.itemCovered(items[cycleStart]);

                        if (!newCycle)
                            break;
                    }

                    if (newCycle)
                    {
                        ThreadDumpItem[] newDeadlockCycle = new ThreadDumpItem[threadIndex - cycleStart];

                        for (int i = 0; i < threadIndex - cycleStart; i++)
                        {
                            newDeadlockCycle[i] = items[cycleStart + i];

                        }

                        result.add(new ThreadDumpHintDeadlock(newDeadlockCycle, dumpIndex, summary));



                    }

                    cycleStart = threadIndex;

                }

                // Because of the descending sort, no item after the first index 0 can belong to a
                // cycle. If every item has index 0, the loop ends at its first step and yields no
                // hint.
                if (cycleIndex == 0)
                    break;

            }

        }

        return result;
    }


    /**
     * Checks weather the given items threadrun is part of this deadlock cycle
     *
     * @param item
     */
    private boolean itemCovered(ThreadDumpItem item)
    {
        assert item.getDeadlockCycleIndex() > 0;
        for (ThreadDumpItem deadlockItem : deadlockCycle)
        {
            assert deadlockItem.getDeadlockCycleIndex() > 0;
            // Matching is by thread run, not by item object, so the same thread seen in a later
            // dump counts as covered.
            if (getSummary().getThreadDumps().isSameThreadRun(deadlockItem, item))
                return true;
        }
        return false;
    }


    public String toString()
    {
        // A header line with urgency and confidence, then one tab-indented line per cycle member.
        StringBuffer result = new StringBuffer();
        result.append(String.format("Detected deadlock cycle [hintUrgency=%s, confidence=%s]:\n", getUrgency(), getConfidence().getDescription()));
        for (ThreadDumpItem item : deadlockCycle)
        {
            result.append('\t');
            result.append(toString(item));
            result.append('\n');
        }
        return result.toString();
    }

    public ThreadDumpItem[] getDeadlockCycle()
    {
        return deadlockCycle;
    }

    public int getDumpIndex()
    {
        return dumpIndex;
    }


}
