/*
 * Builds the GC analysis report by feeding every GC statistic of the snapshot to a fixed list of
 * report builders in a single pass. Afterwards it groups the builders' outputs by severity into up
 * to three sections: high relevance for RED, medium for YELLOW and general information for GREEN.
 * Sections are added in that order, and each section holds the hints in the order of the builder
 * list.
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

    public GcReportCollectionImpl(ResourceReader in, ResourceName resourceName, ProgressReporter progressReporter)
        throws IOException {
        super(in, resourceName, progressReporter);
    }

    public GcReportCollectionImpl(final ResourceName resourceName, ProgressReporter progressReporter)
        throws IOException {
        super(resourceName, progressReporter);
    }

    /**
     * Factory method that builds a report collection directly from a resource name.
     */
    public static GcReportCollectionImpl create(final ResourceName resourceName, ProgressReporter progressReporter)
        throws IOException {
        return new GcReportCollectionImpl(resourceName, progressReporter);
    }

    @Override
    protected GcReportNode createReportRoot(GcStatisticValueIterator it) throws IOException {
        // The order of this list fixes the order of hints inside every section.
        final List<GcReportBuilder> builders = new ArrayList<>();
        builders.add(new GcReportGcConfigurationIssues(session, snapshot));
        builders.add(new GcReportApplicationToGcRatioBuilder(snapshot));
        builders.add(new GcReportLongRunningGcs(snapshot));
        builders.add(new GcReportConcurrentGcs(snapshot));
        builders.add(new GcReportMemoryShortage());
        builders.add(new GcReportPromotionFailures());
        builders.add(new GcReportConcurrentModeFailures());
        builders.add(new GcReportSystemOverload());
        builders.add(new GcReportExcessiveSwapping());
        builders.add(new GcReportDurationByEventType());
        // Each statistic is passed to all ten builders before the iterator advances, so the
        // builders see the events in the same sequence.
        while (it.next()) {
            final GcStatistic gcStatistic = it.getEvent();
            // Null events from the iterator are skipped, so builders never receive null.
            if (gcStatistic != null) {
                for (GcReportBuilder b : builders) {
                    b.handle(gcStatistic);
                }
            }
        }

        final List<GcReportNode> allSections = new ArrayList<GcReportNode>();

        // One buffer is reused for all three sections; toArray copies its entries into a new
        // array, so clearing it afterwards leaves the finished section intact.
        final List<GcReportNode> sectionNodes = new ArrayList<GcReportNode>();

        for (GcReportBuilder b : builders) {
            // Each builder is checked once per severity, so a builder whose severity is none of
            // the three is left out of the report.
            if (b.getSeverity() == GcReportBuilder.Severity.RED) {
                addHint(sectionNodes, b);
            }
        }
        // Empty sections are omitted. For example, if two builders report RED and the other eight
        // report GREEN, the root has two sections: two high relevance hints and eight general
        // information hints.
        if (!sectionNodes.isEmpty()) {
            allSections.add(new GcReportNode.Section(new GcReportNode.Icon(GcReportBuilder.Severity.RED), I18n._ts(
                I18n.TextType.XGRP,
                "Hints with High Relevance"), sectionNodes.toArray(new GcReportNode[sectionNodes.size()])));
        }
        sectionNodes.clear();
        for (GcReportBuilder b : builders) {
            if (b.getSeverity() == GcReportBuilder.Severity.YELLOW) {
                addHint(sectionNodes, b);
            }
        }
        if (!sectionNodes.isEmpty()) {
            allSections.add(new GcReportNode.Section(new GcReportNode.Icon(GcReportBuilder.Severity.YELLOW), I18n._ts(
                I18n.TextType.XGRP,
                "Hints with Medium Relevance"), sectionNodes.toArray(new GcReportNode[sectionNodes.size()])));
        }
        sectionNodes.clear();

        for (GcReportBuilder b : builders) {
            if (b.getSeverity() == GcReportBuilder.Severity.GREEN) {
                addHint(sectionNodes, b);
            }
        }
        if (!sectionNodes.isEmpty()) {
            allSections.add(new GcReportNode.Section(new GcReportNode.Icon(GcReportBuilder.Severity.GREEN), I18n._ts(
                I18n.TextType.XGRP,
                "General Information"), sectionNodes.toArray(new GcReportNode[sectionNodes.size()])));
        }
        // With no qualifying builders, the root is a node with no children.
        return new GcReportNode.MultiChildNode(allSections.toArray(new GcReportNode[allSections.size()]));
    }

}
