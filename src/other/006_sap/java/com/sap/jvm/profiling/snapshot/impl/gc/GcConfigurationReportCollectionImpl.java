package com.sap.jvm.profiling.snapshot.impl.gc;

import com.sap.jvm.profiling.i18n.I18n;
import com.sap.jvm.profiling.memory.event.GcStatistic;
import com.sap.jvm.profiling.resource.ProgressReporter;
import com.sap.jvm.profiling.resource.ResourceName;
import com.sap.jvm.profiling.resource.ResourceReader;
import com.sap.jvm.profiling.snapshot.gc.GcReportBuilder;
import com.sap.jvm.profiling.snapshot.gc.GcReportNode;
import com.sap.jvm.profiling.snapshot.impl.gc.report.GcReportGcConfigurationIssues;

import java.io.IOException;
import java.util.ArrayList;

/**
 * Implementation for the {@link GcReportCollection} interface reporting
 * the current GC configuration for the profiled VM.
 */
public class GcConfigurationReportCollectionImpl extends GcReportCollectionBase {

    /**
     * Constructs a new GC configuration report based on events read using the specified {@link ResourceReader}.
     * 
     * @param reader the reader for reading the gc events for the gc reports.
     * @param resourceName the resource name of this object.
     * @param reporter the progress reporter.
     * @throws IOException in case an I/O error occurs.
     */
    public GcConfigurationReportCollectionImpl(final ResourceReader reader, final ResourceName resourceName,
            final ProgressReporter reporter) throws IOException {
        // Restores a report from a stored resource instead of reading events from a snapshot.
        super(reader, resourceName, reporter);
    }

    /**
     * Constructs a new GC configuration report based on the events of the selected snapshot.
     * 
     * @param resourceName the resource name of this object.
     * @param reporter the progress reporter.
     * @throws IOException in case an I/O error occurs.
     */
    public GcConfigurationReportCollectionImpl(final ResourceName resourceName, final ProgressReporter reporter)
            throws IOException {
        super(resourceName, reporter);
    }

    /**
     * Creates an {@link GcConfigurationReportCollectionImpl} based on the currently selected snapshot.
     *
     * @param resourceName the resource name of this object.
     * @param reporter the progress reporter to be used.
     * @return the created object.
     * @throws IOException in case an I/O error occurs.
     */
    public static GcConfigurationReportCollectionImpl create(ResourceName resourceName, ProgressReporter reporter)
            throws IOException {
        // Builds the report from the snapshot that the resource name resolves to. Reading the
        // events can throw IOException.
        return new GcConfigurationReportCollectionImpl(resourceName, reporter);
    }

    /**
     * Every non-null statistic goes to the builder first, because the section icon depends on the
     * severity the builder reaches after it has seen all of them.
     */
    @Override
    protected GcReportNode createReportRoot(GcStatisticValueIterator iterator) throws IOException {
        GcReportBuilder gcReportBuilder = new GcReportGcConfigurationIssues(session, snapshot);
        while (iterator.next()) {
            GcStatistic gcStatistic = iterator.getEvent();
            if (gcStatistic != null) {
                gcReportBuilder.handle(gcStatistic);
            }
        }

        // The section holds whatever addHint puts into this list. If it adds nothing, the section
        // has no children but still carries the severity icon.
        ArrayList<GcReportNode> sectionNodes = new ArrayList<GcReportNode>();
        addHint(sectionNodes, gcReportBuilder);

        return new GcReportNode.Section(new GcReportNode.Icon(gcReportBuilder.getSeverity()),
                I18n._t(I18n.TextType.XGRP, "GC Configuration"), sectionNodes.toArray(new GcReportNode[sectionNodes.size()]));
    }

}
