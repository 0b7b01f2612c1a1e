/*
 * Runs a caller-supplied snapshot-creation step as an Eclipse background job and feeds its
 * progress into that job's progress monitor. The SnapshotCreator callback does the actual work.
 * createSnapshot wraps it, reports an IOException through the workbench plugin instead of failing
 * the job, and then finishes the progress reporter.
 */
package com.sap.jvm.profiling.ui.workbench.widgets.typed;

import com.sap.jvm.profiling.i18n.I18n;
import com.sap.jvm.profiling.resource.ProgressReporter;
import com.sap.jvm.profiling.ui.workbench.ProfilingWorkbenchPlugin;
import com.sap.jvm.profiling.ui.workbench.util.ProgressListenerImpl;

import java.io.IOException;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.Job;

public class SnapshotUtils {
	public interface SnapshotCreator {
		public void create(ProgressReporter progress) throws IOException;
	}

	public static void createSnapshot(final SnapshotCreator snapshotCreator) {
		Job job = new Job(I18n._s("Create Snapshot")) {
            @Override
            protected IStatus run(IProgressMonitor monitor) {
                final String iterateMessage = I18n
                        ._s("Iterating over profiling events");
                // The listener forwards progress to the job's monitor under the iterate message.
                // finish() below runs whether creation succeeded, threw an IOException, or was
                // skipped because the monitor was already cancelled.
                final ProgressReporter progress = new ProgressReporter();
                progress.addListener(new ProgressListenerImpl(monitor, iterateMessage));
                if(!monitor.isCanceled()){
                    try {
                        snapshotCreator.create(progress);
                    } catch (IOException e) {
                        ProfilingWorkbenchPlugin.getDefault().handleIOException(e);
                    }
                }
                progress.finish();
                // OK is returned even after an IOException, because the error was already reported
                // through handleIOException.
                return Status.OK_STATUS;
            }
        };
        // schedule() returns at once, so createSnapshot does not wait for the snapshot. Creation
        // runs later on a job thread at interactive priority.
        job.setPriority(Job.INTERACTIVE);
        job.schedule();
	}
}
