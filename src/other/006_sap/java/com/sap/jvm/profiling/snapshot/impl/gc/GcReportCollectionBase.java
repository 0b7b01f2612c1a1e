/*
 * Serves as the base resource for a GC report. The constructor resolves the snapshot and session
 * from the resource name and then builds the whole report tree at once through createReportRoot.
 * Subclasses implement createReportRoot over an event iterator. The resource is not modifiable and
 * writes nothing. The reader-taking constructor ignores its reader and rebuilds the report from
 * the events.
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
import java.util.ArrayList;

public abstract class GcReportCollectionBase extends AbstractResource implements GcReportCollection {

  protected GcReportNode rootNode;
  protected final GcSnapshot snapshot;
  protected ProfilingSession session;

  public GcReportCollectionBase(final ResourceName resourceName, final ProgressReporter reporter)
      throws IOException {
    super(resourceName);
    // snapshot and session are assigned before createReportRoot runs, because subclass
    // implementations read them. Any fields declared in a subclass are not yet initialized at this
    // point.
    snapshot = (GcSnapshot) SnapshotResourceManagerFactory.get(resourceName.getSession())
        .getSnapshot(resourceName);
    session = resourceName.getSession();
    rootNode = createReportRoot(resourceName, reporter);
  }

  public GcReportCollectionBase(final ResourceReader reader, final ResourceName resourceName,
      final ProgressReporter reporter) throws IOException {
    this(resourceName, reporter);
  }

  @Override
  public boolean isModifiable() {
    return false;
  }

  @Override
  public ResourceName[] getDependents() {
    return null;
  }

  /**
   * Nothing is persisted, which matches calculateWriteWork returning 0. A report is always rebuilt
   * from the events instead.
   */
  @Override
  public void write(final ResourceWriter writer, final ProgressReporter reporter)
      throws IOException {

  }

  @Override
  public long calculateWriteWork() {
    return 0;
  }

  @Override
  public GcReportNode getReportRoot() {
    return rootNode;
  }

  protected GcReportNode createReportRoot(final ResourceName baseDir,
      final ProgressReporter reporter)
      throws IOException {

    final GcStatisticValueIterator it = new GcStatisticValueIterator(baseDir, reporter,
        I18n.___2("Creating the report ... (<%> %)"));

    return createReportRoot(it);
  }

  protected abstract GcReportNode createReportRoot(final GcStatisticValueIterator it)
      throws IOException;

  /**
   * Each hint becomes a node made of a paragraph with the builder's title as formatted text, the
   * builder's report body, and an empty paragraph after it.
   */
  protected void addHint(final ArrayList<GcReportNode> noodes, final GcReportBuilder hint) {
    noodes.add(new GcReportNode.MultiChildNode(
        new GcReportNode.Paragraph(
            new GcReportNode.FormattedText(hint.getReportTitle(), true, false, 2)),
        hint.getReport(),
        new GcReportNode.Paragraph()));
  }


}
