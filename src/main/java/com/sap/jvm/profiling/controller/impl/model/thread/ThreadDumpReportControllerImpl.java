/*
 * Builds the report controller for a thread dump snapshot. The constructor first looks up the
 * matching snapshot controller through the resource manager. It then calls initModel, which loads
 * the report provider and registers link resolvers and a link handler on the typed report model.
 * The "thread-dump-lookup" resolver turns a numeric link target into a per-dump tree controller
 * name. The "thread-run-lookup" resolver turns a thread index into a thread run tree controller
 * name, using the provider's compare result. snapshotController is assigned before initModel runs,
 * and both resolvers read it.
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

public final class ThreadDumpReportControllerImpl extends AbstractReportController implements ThreadDumpReportController {

    private final ThreadDumpSnapshotController snapshotController;
    private ThreadDumpReportProvider reportProvider;
    
    public ThreadDumpReportControllerImpl(final ResourceName name, final ProgressReporter reporter) throws IOException {
        super(name, reporter);
        
        // The snapshot controller's name is the base name with a
        // CreateThreadDumpSnapshotController element appended, and the cast expects the resource
        // manager to return that controller type for such a name.
        ResourceName controllerName = getBaseName().addElement(new Elements.CreateThreadDumpSnapshotController());
        snapshotController = (ThreadDumpSnapshotController) name.getResourceManager()
                                                          .get(controllerName,
                                                               reporter);
        
        initModel(name, reporter);
    }

    protected void initModel(final ResourceName name, final ProgressReporter reporter) {
        ThreadDumpReportProvider provider = null;
        try {
            // The provider is resolved as a sibling of this controller: the last element of name
            // is dropped and a CreateThreadDumpReportProvider element is appended.
            provider = (ThreadDumpReportProvider) name.getResourceManager()
                                                      .get(
                                             name.stripLastElement()
                                                 .addElement(new com.sap.jvm.profiling.presentation.typed.thread.Elements.CreateThreadDumpReportProvider()),
                                                 reporter);
        } catch (IOException e) {
            // On IOException the method returns before registering any resolver or handler, so
            // reportProvider stays null and getCompareResult returns null.
            e.printStackTrace();
            return;
        }
        
        // provider is assigned inside the try block, so it is not effectively final; this final
        // copy lets the anonymous resolver below capture it.
        final ThreadDumpReportProvider theProvider = provider;
        reportProvider = provider;
        TypedReportModel reportModel = getModel();
        reportModel.setLinkResolver("thread-dump-lookup", 
                                    new ReportLinkResolver() {
                                        @Override
                                        public ResourceName getResourceName(String reportId, String linkTarget) {
                                            // linkTarget must be a decimal dump index. For
                                            // example, "2" yields the third dump tree controller
                                            // name. Non-numeric text throws NumberFormatException,
                                            // and an index outside the array throws
                                            // ArrayIndexOutOfBoundsException.
                                            int dumpIndex = Integer.parseInt(linkTarget);
                                            // The names are rebuilt from the snapshot controller
                                            // on every resolution rather than cached.
                                            ResourceName[] dumpNames = snapshotController.getThreadDumpTreeControllerNames();
                                            return dumpNames[dumpIndex];
                                        }
                                    });
        reportModel.setLinkResolver("thread-run-lookup", 
                                    new ReportLinkResolver() {
                                        @Override
                                        public ResourceName getResourceName(String reportId, String threadIndexString) {
                                            ThreadDumpCompareResult compare = theProvider.getCompareResult();
                                            int threadIndex = Integer.parseInt(threadIndexString);
                                            // The head item of the thread run supplies the thread
                                            // name, which becomes part of the run tree
                                            // controller's resource name.
                                            ThreadDumpItem headItem = compare.getSummary()
                                                                             .getThreadDumps()
                                                                             .getThreadRunHead(threadIndex);
                                            return snapshotController.getThreadRunTreeControllerName(threadIndex,
                                                                                                     headItem.getName());
                                        }
                                    });
        
        // Method source links are passed straight to the provider's own link handler instead of a
        // resolver.
        reportModel.setLinkHandler("method-source-lookup", 
                        provider.getLinkHandler()
                                         );
    }

    @Override
    protected ResourceName getModelName() {
        // The model is named below this controller's base name: first the report provider element,
        // then the typed report model element.
        return getBaseName().addElement(new com.sap.jvm.profiling.presentation.typed.thread.Elements.CreateThreadDumpReportProvider())
                            .addElement(new com.sap.jvm.profiling.presentation.typed.Elements.CreateTypedReportModel());
    }

    public ThreadDumpSnapshotController getSnapshotController() {
        return snapshotController;
    }
    
    public ThreadDumpCompareResult getCompareResult() {
        // Returns null when initModel failed to load the provider.
        return reportProvider == null ? null : reportProvider.getCompareResult();
    }
}
