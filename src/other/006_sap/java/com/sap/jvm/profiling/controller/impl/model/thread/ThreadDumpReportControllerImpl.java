/*
 * Report controller for one thread dump snapshot. The constructor fetches the snapshot controller
 * under the base name, then initModel fetches the report provider and registers link resolvers on
 * the typed report model. These resolvers turn a link's options string into the resource name of a
 * per-dump or per-thread-run tree controller. Method source links go to the provider's handler.
 * getCompareResult reads through the provider when it was found.
 */
package com.sap.jvm.profiling.controller.impl.model.thread;

import com.sap.jvm.profiling.controller.impl.model.AbstractReportController;
import com.sap.jvm.profiling.controller.model.thread.ThreadDumpReportController;
import com.sap.jvm.profiling.controller.model.thread.ThreadDumpSnapshotController;
import com.sap.jvm.profiling.presentation.typed.TypedReportModel;
import com.sap.jvm.profiling.presentation.typed.thread.ThreadDumpReportProvider;
import com.sap.jvm.profiling.resource.ProgressReporter;
import com.sap.jvm.profiling.resource.ResourceName;
import com.sap.jvm.profiling.snapshot.thread.compare.ThreadDumpCompareResult;
import com.sap.jvm.profiling.thread.ThreadDumpItem;
import com.sap.jvm.profiling.viewer.report.ReportLinkResolver;

import java.io.IOException;

public final class ThreadDumpReportControllerImpl extends AbstractReportController implements
		ThreadDumpReportController {
	/**
	 * Looked up once in the constructor; both link resolvers read it when a link is followed.
	 */
	private final ThreadDumpSnapshotController snapshotController;
	
	/**
	 * Refreshed from the provider on every getCompareResult call; stays null when the provider
	 * lookup failed.
	 */
	private ThreadDumpCompareResult compareResult;
	
	private ThreadDumpReportProvider reportProvider;
	
	public ThreadDumpReportControllerImpl(ResourceName name, ProgressReporter reporter) throws IOException {
		super(name, reporter);
		// Must be assigned before initModel, whose resolvers read this field.
		ResourceName controllerName = getBaseName().addElement(new Elements.CreateThreadDumpSnapshotController());
		this.snapshotController = (ThreadDumpSnapshotController) name.getResourceManager().get(controllerName, reporter);

		initModel(name, reporter);
	}

	/**
	 * The provider lives beside this controller: its name is this name minus its last element plus
	 * CreateThreadDumpReportProvider. If that lookup fails, the stack trace is printed and no
	 * resolvers or handler are registered.
	 */
	protected void initModel(ResourceName name, ProgressReporter reporter) {		
		ThreadDumpReportProvider provider = null;
		try {
			provider = (ThreadDumpReportProvider) name.getResourceManager().get(
					name.stripLastElement().addElement(new com.sap.jvm.profiling.presentation.typed.thread.Elements.CreateThreadDumpReportProvider()), reporter);
		} catch (IOException e) {
			e.printStackTrace();
			return;
		}
		// Copied to a final local so the anonymous resolver below can capture it.
		final ThreadDumpReportProvider theProvider = provider;
		reportProvider = provider;
		TypedReportModel reportModel = getModel();
		
		// Options hold a decimal dump index, e.g. "2" selects the third dump tree controller name;
		// a non-numeric value throws NumberFormatException and an out-of-range index an
		// ArrayIndexOutOfBoundsException.
		reportModel.setLinkResolver("thread-dump-lookup", new ReportLinkResolver() {
			public ResourceName getResourceName(String location, String options) {
				int dumpIndex = Integer.parseInt(options);
				ResourceName[] dumpNames = snapshotController.getThreadDumpTreeControllerNames();
				return dumpNames[dumpIndex];
			}
		});

		// Options hold a thread-run index; the run's head item supplies the thread name that goes
		// into the controller name.
		reportModel.setLinkResolver("thread-run-lookup", new ReportLinkResolver() {
			public ResourceName getResourceName(String location, String options) {
				ThreadDumpCompareResult compare = theProvider.getCompareResult();
				int threadIndex = Integer.parseInt(options);
				ThreadDumpItem headItem = compare.getSummary().getThreadDumps().getThreadRunHead(threadIndex);
				return snapshotController.getThreadRunTreeControllerName(threadIndex, headItem.getName());
			}
		});
		
		reportModel.setLinkHandler("method-source-lookup", provider.getLinkHandler());
	}

	@Override
	protected ResourceName getModelName() {
		// The model is the typed report model created under the report provider below the base
		// name.
		return getBaseName().addElement(new com.sap.jvm.profiling.presentation.typed.thread.Elements.CreateThreadDumpReportProvider())
			.addElement(new com.sap.jvm.profiling.presentation.typed.Elements.CreateTypedReportModel());
	}

	public ThreadDumpSnapshotController getSnapshotController() {
		return snapshotController;
	}
	
	/**
	 * Reads through the provider when present; otherwise returns the last cached value, initially
	 * null.
	 */
	public ThreadDumpCompareResult getCompareResult() {
		if (reportProvider != null) {
			compareResult = reportProvider.getCompareResult();
		}
		return compareResult;
	}
}
