/*
 * Builds the GC configuration report section. The iterator passed to createReportRoot is drained
 * into a configuration-issues builder, and the builder's hint and severity are then wrapped into
 * one titled section node. The constructors and the static create method only forward to the base
 * class.
 */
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

public class GcConfigurationReportCollectionImpl extends GcReportCollectionBase {
	public GcConfigurationReportCollectionImpl(ResourceReader reader, ResourceName name, ProgressReporter reporter) throws IOException {
		super(reader, name, reporter);
	}

	public GcConfigurationReportCollectionImpl(ResourceName name, ProgressReporter reporter) throws IOException {
		super(name, reporter);
	}

	public static GcConfigurationReportCollectionImpl create(ResourceName name, ProgressReporter reporter) throws IOException {
		return new GcConfigurationReportCollectionImpl(name, reporter);
	}

	@Override
	protected GcReportNode createReportRoot(GcStatisticValueIterator iterator) throws IOException {
		GcReportBuilder builder = new GcReportGcConfigurationIssues(session,snapshot);

		// The whole iterator is drained before any node is built, so the severity and hint reflect
		// every statistic seen.
		while (iterator.next()) {
			GcStatistic gcStatistic = iterator.getEvent();

			// Null statistics are skipped and never reach the builder.
			if (gcStatistic != null) {
				builder.handle(gcStatistic);
			}
		}

		ArrayList<GcReportNode> sectionNodes = new ArrayList<GcReportNode>();

		addHint(sectionNodes, builder);

		// The section icon reflects the builder's final severity.
		return new GcReportNode.Section(new GcReportNode.Icon(builder.getSeverity()), I18n._ts(I18n.TextType.XGRP,"GC Configuration"),
				sectionNodes.toArray(new GcReportNode[sectionNodes.size()]));
	}
}
