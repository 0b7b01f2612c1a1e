/*
 * Builds a GC analysis report for a snapshot by streaming its GC statistic events once through a
 * fixed list of report builders, then grouping each builder's output by the severity it reports.
 * The base-class constructor calls createReportRoot with an iterator over the snapshot's events.
 * Each builder first receives the events through handle. Afterwards its getSeverity,
 * getReportTitle and getReport results are read. Sections come out in the order red, yellow,
 * green, and each appears only if at least one builder ends with that severity.
 */
package com.sap.jvm.profiling.snapshot.impl.gc;

import com.sap.jvm.profiling.i18n.I18n;
import com.sap.jvm.profiling.memory.event.GcStatistic;
import com.sap.jvm.profiling.resource.ProgressReporter;
import com.sap.jvm.profiling.resource.ResourceName;
import com.sap.jvm.profiling.resource.ResourceReader;
import com.sap.jvm.profiling.snapshot.gc.GcReportBuilder;
import com.sap.jvm.profiling.snapshot.gc.GcReportNode;
import com.sap.jvm.profiling.snapshot.impl.gc.report.GcReportApplicationToGcRatioBuilder;
import com.sap.jvm.profiling.snapshot.impl.gc.report.GcReportConcurrentGcs;
import com.sap.jvm.profiling.snapshot.impl.gc.report.GcReportConcurrentModeFailures;
import com.sap.jvm.profiling.snapshot.impl.gc.report.GcReportDurationByEventType;
import com.sap.jvm.profiling.snapshot.impl.gc.report.GcReportExcessiveSwapping;
import com.sap.jvm.profiling.snapshot.impl.gc.report.GcReportGcConfigurationIssues;
import com.sap.jvm.profiling.snapshot.impl.gc.report.GcReportLongRunningGcs;
import com.sap.jvm.profiling.snapshot.impl.gc.report.GcReportMemoryShortage;
import com.sap.jvm.profiling.snapshot.impl.gc.report.GcReportPromotionFailures;
import com.sap.jvm.profiling.snapshot.impl.gc.report.GcReportSystemOverload;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class GcReportCollectionImpl extends GcReportCollectionBase {

  public GcReportCollectionImpl(final ResourceReader reader, final ResourceName resourceName,
      final ProgressReporter reporter)
      throws IOException {
    super(reader, resourceName, reporter);
  }

  public GcReportCollectionImpl(final ResourceName resourceName, final ProgressReporter reporter)
      throws IOException {
    super(resourceName, reporter);
  }

  public static GcReportCollectionImpl create(final ResourceName resourceName,
      final ProgressReporter reporter)
      throws IOException {
    return new GcReportCollectionImpl(resourceName, reporter);
  }

  @Override
  protected GcReportNode createReportRoot(final GcStatisticValueIterator it)
      throws IOException {

    // The order of this list is the order in which hints appear inside each severity section,
    // because every section loop below walks the list from the start.
    final List<GcReportBuilder> reportBuilders = new ArrayList<GcReportBuilder>();
    // The session and snapshot fields are assigned by the base-class constructor before it calls
    // createReportRoot, so they are already set when this method runs from inside that
    // constructor.
    reportBuilders.add(new GcReportGcConfigurationIssues(session, snapshot));
    reportBuilders.add(new GcReportApplicationToGcRatioBuilder(snapshot));
    reportBuilders.add(new GcReportLongRunningGcs(snapshot));
    reportBuilders.add(new GcReportConcurrentGcs(snapshot));
    reportBuilders.add(new GcReportMemoryShortage());
    reportBuilders.add(new GcReportPromotionFailures());
    reportBuilders.add(new GcReportConcurrentModeFailures());
    reportBuilders.add(new GcReportSystemOverload());
    reportBuilders.add(new GcReportExcessiveSwapping());
    reportBuilders.add(new GcReportDurationByEventType());
    
    

    // All builders share this single pass over the events, and null events are skipped, so no
    // builder's handle ever receives null.
    while (it.next()) {
      final GcStatistic event = it.getEvent();
      if (event != null) {
        for (final GcReportBuilder builder : reportBuilders) {
          builder.handle(event);
        }
      }
    }

    final ArrayList<GcReportNode> nodes = new ArrayList<GcReportNode>();
    final ArrayList<GcReportNode> hintNodes = new ArrayList<GcReportNode>();
    // first add the red hints
    for (final GcReportBuilder builder : reportBuilders) {
      // Severity is read only after every event has been handled. A builder whose severity matches
      // none of the three values checked here is left out of the report.
      if (builder.getSeverity() == GcReportBuilder.Severity.RED) {
        addHint(hintNodes, builder);
      }
    }
    // An empty section is omitted. If no builder reports RED, for example, the first child of the
    // root is the yellow section.
    if (!hintNodes.isEmpty()) {
      nodes.add(new GcReportNode.Section(
          new GcReportNode.Icon(GcReportBuilder.Severity.RED),
          I18n._t(I18n.TextType.XGRP, "Hints with High Relevance"),
          hintNodes.toArray(new GcReportNode[hintNodes.size()])));
    }
    // The list can be cleared and reused because toArray has already copied its contents into the
    // section's own array.
    hintNodes.clear();
    // then add the yellow hints
    for (final GcReportBuilder builder : reportBuilders) {
      if (builder.getSeverity() == GcReportBuilder.Severity.YELLOW) {
        addHint(hintNodes, builder);
      }
    }
    if (!hintNodes.isEmpty()) {
      nodes.add(new GcReportNode.Section(
          new GcReportNode.Icon(GcReportBuilder.Severity.YELLOW),
          I18n._t(I18n.TextType.XGRP, "Hints with Medium Relevance"),
          hintNodes.toArray(new GcReportNode[hintNodes.size()])));
    }
    hintNodes.clear();
    // then add the green hints
    for (final GcReportBuilder builder : reportBuilders) {
      if (builder.getSeverity() == GcReportBuilder.Severity.GREEN) {
        addHint(hintNodes, builder);
      }
    }
    if (!hintNodes.isEmpty()) {
      nodes.add(new GcReportNode.Section(
          new GcReportNode.Icon(GcReportBuilder.Severity.GREEN),
          I18n._t(I18n.TextType.XGRP, "General Information"),
          hintNodes.toArray(new GcReportNode[hintNodes.size()])));
    }

    // The root holds zero to three sections in fixed severity order. It is empty when no builder
    // matches any of the three severities.
    return new GcReportNode.MultiChildNode(nodes.toArray(new GcReportNode[nodes.size()]));
  }

}
