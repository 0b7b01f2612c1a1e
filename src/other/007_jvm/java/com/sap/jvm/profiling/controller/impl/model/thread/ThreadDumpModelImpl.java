/*
 * Turns thread dump responses from the profiled VM into ThreadDumpSnapshot objects and hands out
 * the controller for a given snapshot. On a ThreadDumpResponse, handle stores the dump, and
 * creation then goes through the base class. The base class calls back into createSnapshot, which
 * builds the snapshot's resource name and passes the stored dump to a SnapshotFactory. The factory
 * is created lazily for the session and cached. The threadDump field is shared state between
 * handle and createSnapshot.
 */
package com.sap.jvm.profiling.controller.impl.model.thread;

import com.sap.jvm.profiling.controller.impl.ControllerImpl;
import com.sap.jvm.profiling.controller.impl.model.AbstractModelImpl;
import com.sap.jvm.profiling.controller.impl.trace.ProfilingTraceImpl;
import com.sap.jvm.profiling.controller.impl.trace.ThreadDumpTraceImpl;
import com.sap.jvm.profiling.controller.model.thread.ThreadDumpModel;
import com.sap.jvm.profiling.controller.model.thread.ThreadDumpSnapshotController;
import com.sap.jvm.profiling.core.Bookmark;
import com.sap.jvm.profiling.core.ProfilingTraceType;
import com.sap.jvm.profiling.core.Response;
import com.sap.jvm.profiling.core.event.SnapshotMarkerHandler;
import com.sap.jvm.profiling.core.response.SnapshotMarkerResponse;
import com.sap.jvm.profiling.i18n.I18n;
import com.sap.jvm.profiling.resource.ProgressReporter;
import com.sap.jvm.profiling.resource.ResourceManager;
import com.sap.jvm.profiling.resource.ResourceName;
import com.sap.jvm.profiling.snapshot.Snapshot;
import com.sap.jvm.profiling.snapshot.SnapshotEndTag;
import com.sap.jvm.profiling.snapshot.SnapshotFactory;
import com.sap.jvm.profiling.snapshot.thread.ThreadDumpSnapshot;
import com.sap.jvm.profiling.thread.ThreadDump;
import com.sap.jvm.profiling.thread.event.ThreadDumpEventHandler;
import com.sap.jvm.profiling.thread.response.ThreadDumpResponse;
import com.sap.jvm.tracing.Trace;

import java.io.IOException;

/**
 * 
 * Default Implementation of the {@link ThreadDumpModel} interface.
 *
 */
public final class ThreadDumpModelImpl extends AbstractModelImpl<ThreadDumpSnapshot> implements ThreadDumpEventHandler, ThreadDumpModel, SnapshotMarkerHandler {
	
	/**
	 * Localized name used by the base class when a snapshot gets no explicit name.
	 */
	public static final String DEFAULT_SNAPSHOT_NAME = I18n.___2("Thread Dump");

	/**
	 * The last dump received. createSnapshot reads it, so it must be set before a snapshot is
	 * created.
	 */
	private ThreadDump threadDump;
	/**
	 * Lazily filled on the first createSnapshot call, then reused for every later snapshot.
	 */
	private SnapshotFactory snapshotFactory;
	
	public ThreadDumpModelImpl(final ControllerImpl controller) {
		super(ProfilingTraceType.THREAD_DUMP, controller);
	}

	/* (non-Javadoc)
	 * @see com.sap.jvm.profiling.controller.model.thread.ThreadDumpModel#getSnapshotController(com.sap.jvm.profiling.snapshot.thread.ThreadDumpSnapshot)
	 */
	@Override
	public ThreadDumpSnapshotController getSnapshotController(final ThreadDumpSnapshot snapshot) {
		// The controller's name is the snapshot's own name plus the snapshot controller element.
		// ThreadDumpSnapshotControllerImpl builds the same name in its constructor.
		ResourceName name = snapshot.asResourceName().addElement(new Elements.CreateThreadDumpSnapshotController());
		ResourceManager manager = name.getResourceManager();
		ThreadDumpSnapshotController result = null;
		ProgressReporter reporter = new ProgressReporter();
		try {
			// An IOException is only logged, so callers get null in that case. Only IOException is
			// caught here, so a failed cast is not handled.
			result = (ThreadDumpSnapshotController) manager.get(name, reporter);
		} catch (final IOException e) {
			Trace.error("Unexpected exception", e);
		}
		// The reporter is finished whether or not the lookup succeeded.
		reporter.finish();
		
		return result;
	}

	@Override
	protected String getDefaultSnapshotName() {
		return DEFAULT_SNAPSHOT_NAME;
	}	
	
	@Override
	protected ProfilingTraceImpl createTrace(final Response response) {
		// The response is not used. Every trace gets the same fixed, non-localized name.
		return new ThreadDumpTraceImpl("Thread Dump", controller.getProfilingSession());
	}

	@Override
	protected Snapshot createSnapshot(final int snapshotId, final String name, final Bookmark startBookmark, final Bookmark endBookmark, final long startTimestamp, final long endTimestamp, final boolean isVirtual, final boolean isDelta, final Snapshot parentSnapshot) {
		
		// The factory is bound to the controller's profiling session, so it is fetched once here
		// rather than per snapshot.
		if (snapshotFactory == null) {
			snapshotFactory = SnapshotFactory.get(controller.getProfilingSession());
		}
		
		// The name is built from the snapshot id, then closed with SnapshotEndTag. For id 3, that
		// gives the thread dump element for 3 followed by the end tag.
		com.sap.jvm.profiling.snapshot.thread.Elements.ThreadDumpSnapshotElement snapshotElement = new com.sap.jvm.profiling.snapshot.thread.Elements.ThreadDumpSnapshotElement(snapshotId);
		ResourceName resourceName = controller.getProfilingSession().getResourceManager().createResourceName(snapshotElement);
		resourceName = resourceName.addElement(new SnapshotEndTag());
		
		// isDelta and parentSnapshot are not passed on. The dump used is whatever handle stored
		// last.
		return snapshotFactory.createThreadDumpSnapshot(snapshotId, resourceName, name, startBookmark, endBookmark, startTimestamp, endTimestamp, isVirtual, threadDump);
	}

	/**
	 * Nothing is cleared here, so threadDump keeps the last dump received.
	 */
	@Override
	protected void resetCollectionState() {
	}
	
	/* (non-Javadoc)
	 * @see com.sap.jvm.profiling.core.event.SnapshotMarkerHandler#handle(com.sap.jvm.profiling.core.response.SnapshotMarkerResponse)
	 */
	@Override
	public boolean handle(final SnapshotMarkerResponse event) {
		// Snapshot markers are ignored and answered with false.
		return false;
	}
	
	/* (non-Javadoc)
	 * @see com.sap.jvm.profiling.thread.event.ThreadDumpEventHandler#handle(com.sap.jvm.profiling.thread.response.ThreadDumpResponse)
	 */
	@Override
	public void handle(final ThreadDumpResponse response) {
		// The enable response is handled first. Then the dump is stored so that the snapshot built
		// next sees this dump and not an earlier one.
		handleEnableResponse(response);
		this.threadDump = response.getThreadDump();
		createSnapshotInternal(false, response.getTime(), true);
	}	
	
}
