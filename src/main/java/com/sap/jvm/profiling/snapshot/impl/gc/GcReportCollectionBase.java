/*
 * Base for read-only GC report resources whose whole report tree is built in the constructor. It
 * looks up the GC snapshot for the resource name, keeps the session, and then asks the subclass to
 * build a root node from a statistics iterator with progress reporting. Nothing is written back
 * and no dependents are reported, so the report is recomputed each time the resource is created.
 */
package com.sap.jvm.profiling.snapshot.impl.gc;

import com.sap.jvm.profiling.ProfilingSession;
import com.sap.jvm.profiling.i18n.I18n;
import com.sap.jvm.profiling.resource.AbstractResource;
import com.sap.jvm.profiling.resource.ProgressReporter;
import com.sap.jvm.profiling.resource.ResourceName;
import com.sap.jvm.profiling.resource.ResourceReader;
import com.sap.jvm.profiling.resource.ResourceWriter;
import com.sap.jvm.profiling.snapshot.SnapshotResourceManagerFactory;
import com.sap.jvm.profiling.snapshot.gc.GcReportBuilder;
import com.sap.jvm.profiling.snapshot.gc.GcReportCollection;
import com.sap.jvm.profiling.snapshot.gc.GcReportNode;
import com.sap.jvm.profiling.snapshot.gc.GcSnapshot;

import java.io.IOException;
import java.util.List;

public abstract class GcReportCollectionBase extends AbstractResource implements GcReportCollection {

    protected GcReportNode rootNode;

    protected final GcSnapshot snapshot;

    protected ProfilingSession session;

    /**
     * The snapshot and session are set before createReportRoot runs, because the subclass builders
     * use them. Since this runs inside the base constructor, fields declared in a subclass are not
     * yet initialized when its createReportRoot executes.
     */
    public GcReportCollectionBase(final ResourceName resourceName, ProgressReporter progressReporter)
        throws IOException {
        super(resourceName);
        this.snapshot =
            (GcSnapshot)SnapshotResourceManagerFactory.get(resourceName.getSession()).getSnapshot(resourceName);
        this.session = resourceName.getSession();
        this.rootNode = createReportRoot(resourceName, progressReporter);
    }

    /**
     * The reader is ignored; the report is rebuilt from the resource name instead of from stored
     * data.
     */
    public GcReportCollectionBase(ResourceReader in, ResourceName resourceName, ProgressReporter progressReporter)
        throws IOException {
        this(resourceName, progressReporter);
    }

    @Override
    public boolean isModifiable() {
        return false;
    }

    public ResourceName[] getDependents() {
        return null;
    }

    /**
     * Writes nothing, which matches the zero returned by calculateWriteWork.
     */
    @Override
    public void write(ResourceWriter out, ProgressReporter progressReporter) throws IOException {
    }

    @Override
    public long calculateWriteWork() {
        return 0;
    }

    @Override
    public GcReportNode getReportRoot() {
        return rootNode;
    }

    /**
     * Wraps the snapshot's statistics in an iterator that reports progress with a localized
     * message, then delegates to the subclass.
     */
    protected GcReportNode createReportRoot(final ResourceName resourceName, ProgressReporter progressReporter)
        throws IOException {

        GcStatisticValueIterator it =
            new GcStatisticValueIterator(resourceName, progressReporter, I18n._s("Creating the report ... (<%> %)"));
        return createReportRoot(it);
    }

    abstract protected GcReportNode createReportRoot(GcStatisticValueIterator it) throws IOException;

    /**
     * Appends one hint as a title paragraph from the builder, followed by the builder's report
     * node and an empty paragraph.
     */
    protected void addHint(final List<GcReportNode> sectionNodes, final GcReportBuilder builder) {
        sectionNodes.add(new GcReportNode.MultiChildNode(new GcReportNode.Paragraph(new GcReportNode.FormattedText(
            builder.getReportTitle(),
            true,
            false,
            2)), builder.getReport(), new GcReportNode.Paragraph()));
    }

}
