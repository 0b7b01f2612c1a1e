/*
 * Computes a comparison of the thread dumps in a snapshot at construction time. compareDumps looks
 * up the snapshot by resource name, builds a ThreadDumpsSummary from its dumps, then runs the hint
 * generators over that summary, appending their output to one list. The summary and hints are only
 * exposed through getters. Writing is a no-op and reports zero work, so the result is always
 * recomputed rather than read back.
 */
package com.sap.jvm.profiling.snapshot.impl.thread;

import com.sap.jvm.profiling.i18n.I18n;
import com.sap.jvm.profiling.resource.AbstractResource;
import com.sap.jvm.profiling.resource.OperationCanceledException;
import com.sap.jvm.profiling.resource.ProgressReporter;
import com.sap.jvm.profiling.resource.ResourceName;
import com.sap.jvm.profiling.resource.ResourceReader;
import com.sap.jvm.profiling.resource.ResourceWriter;
import com.sap.jvm.profiling.snapshot.SnapshotResourceManagerFactory;
import com.sap.jvm.profiling.snapshot.impl.thread.compare.hints.ThreadDumpHintBlockedThreadImpl;
import com.sap.jvm.profiling.snapshot.impl.thread.compare.hints.ThreadDumpHintBusyLoopImpl;
import com.sap.jvm.profiling.snapshot.impl.thread.compare.hints.ThreadDumpHintDeadlockImpl;
import com.sap.jvm.profiling.snapshot.impl.thread.compare.hints.ThreadDumpHintHotspotImpl;
import com.sap.jvm.profiling.snapshot.impl.thread.compare.hints.ThreadDumpHintInactiveThreadImpl;
import com.sap.jvm.profiling.snapshot.impl.thread.compare.hints.ThreadDumpHintLockContentionImpl;
import com.sap.jvm.profiling.snapshot.impl.thread.compare.hints.ThreadDumpHintResourceLeakImpl;
import com.sap.jvm.profiling.snapshot.impl.thread.compare.hints.ThreadDumpHintTopConsumerImpl;
import com.sap.jvm.profiling.snapshot.resource.SnapshotResource;
import com.sap.jvm.profiling.snapshot.thread.ThreadDumpSnapshot;
import com.sap.jvm.profiling.snapshot.thread.compare.ThreadDumpCompareResult;
import com.sap.jvm.profiling.snapshot.thread.compare.hints.ThreadDumpHint;
import com.sap.jvm.profiling.thread.ThreadDump;
import com.sap.jvm.profiling.thread.ThreadDumpFactory;
import com.sap.jvm.profiling.thread.ThreadDumpsNotMatchException;
import com.sap.jvm.profiling.thread.ThreadDumpsSummary;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/** 
 * An implementation of the {@link ThreadDumpCompareResult} interface.
 */
public final class ThreadDumpCompareResultImpl extends AbstractResource implements ThreadDumpCompareResult, SnapshotResource{
    /**
     * Stays null if building the summary fails with ThreadDumpsNotMatchException or is canceled.
     */
    private  ThreadDumpsSummary summary;
    /**
     * Created before the try block, so it is never null after construction; on cancellation it
     * keeps only the hints gathered up to that point.
     */
    private  List<ThreadDumpHint> hints;
    
    /** 
     * Constructor based on ResourceReader and ProgressReporter.
     * @param reader
     *            The resource reader
     * @param name
     *            The resource name
     * @param pm
     *            The progress monitor
     * @throws IOException
     *             if a file access fails.
     */
        public ThreadDumpCompareResultImpl(ResourceReader reader, ResourceName name, ProgressReporter pm) throws IOException   {
            // The reader is not used: the result is rebuilt from the snapshot instead of being
            // read back.
            this(name, pm);
        }

    /** 
     * Constructor based on ResourceName and ProgressReporter.
     * @param name
     *            The resource name
     * @param pm
     *            The progress monitor
     */

    protected ThreadDumpCompareResultImpl(ResourceName name, ProgressReporter pm)  {
        super(name);
        // Runs only after super(name) has returned, because compareDumps also takes the session
        // from getResourceName().
        compareDumps(name, pm);
    }
    
    public static ThreadDumpCompareResultImpl create(ResourceName name, ProgressReporter pm) {
        return new ThreadDumpCompareResultImpl(name, pm);
    }

    
    private void compareDumps(ResourceName name, ProgressReporter pr) {
        // The cast requires the named snapshot to be a ThreadDumpSnapshot; any other kind fails
        // with ClassCastException.
        ThreadDumpSnapshot snapshot = (ThreadDumpSnapshot) SnapshotResourceManagerFactory.get(name.getSession()).getSnapshot(name);
        ThreadDump[] dumps = snapshot.getThreadDumps(pr);
        hints = new ArrayList<ThreadDumpHint>();
        
        // reportNextOrThrow throws OperationCanceledException on cancel, which the second catch
        // swallows, leaving partial hints.
        try  {
            summary = ThreadDumpFactory.createThreadDumpSummary(dumps, getResourceName().getSession(), pr);
            // Eight work units match the eight reportNextOrThrow calls: one after the deadlock
            // hints and seven in the branch below.
            pr.setWork(I18n._s("Calculating thread dump hints (<%>% done)"), 8);
            hints.addAll(ThreadDumpHintDeadlockImpl.generateHints(summary));
            pr.reportNextOrThrow();
            //The hints below are only calculated with at least three thread dumps.
            if (summary.getThreadDumps().getNumDumps() >= 3) {
                hints.addAll(ThreadDumpHintBusyLoopImpl.generateHints(summary));
                pr.reportNextOrThrow();
                hints.addAll(ThreadDumpHintTopConsumerImpl.generateHints(summary));
                pr.reportNextOrThrow();
                // The threshold is 5*60*1000 = 300000. The step counter advances on the next line
                // even when this block is skipped, so the total stays at eight.
                if (summary.getElapsedTimeDiff() > 5*60*1000){
                    hints.addAll(ThreadDumpHintResourceLeakImpl.generateHints(summary));
                }
                pr.reportNextOrThrow();
                hints.addAll(ThreadDumpHintHotspotImpl.generateHints(summary));
                pr.reportNextOrThrow();
                hints.addAll(ThreadDumpHintLockContentionImpl.generateHints(summary));
                pr.reportNextOrThrow();
                hints.addAll(ThreadDumpHintBlockedThreadImpl.generateHints(summary));
                pr.reportNextOrThrow();
                hints.addAll(ThreadDumpHintInactiveThreadImpl.generateHints(summary));
                pr.reportNextOrThrow();
                // Sets progress to its maximum once every generator has run.
                pr.report(pr.getMaximumWork());
            } 
        } catch(ThreadDumpsNotMatchException ex){
            // The dumps did not originate from the same process. Should not happen, so Assert.
            assert(false);
        } catch(OperationCanceledException ex){
            //knowingly ignored
        }
    } 
    
    @Override
    public ThreadDumpsSummary getSummary(){
        // May be null, see the summary field.
        return summary;
    }

    @Override
    public List<ThreadDumpHint> getHints() {
        // Returns the internal list itself, so callers share it with this object.
        return hints;
    }

    @Override
    public boolean isModifiable() {
        // not modifiable 
        return false;
    }

    public ResourceName[] getDependents() {
        // Returns null rather than an empty array.
        return null;
    }

    /**
     * Intentionally empty, so nothing is persisted.
     */
    @Override
    public void write(ResourceWriter writer, ProgressReporter pm) throws IOException {
        // not writable
    }

    @Override
    public long calculateWriteWork() {
        // not writeable
        return 0;
    } 
    

}
