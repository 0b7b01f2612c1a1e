/*
 * Presents a TypedTreeSummarizer as a table resource. The resource takes the summarized model's
 * name, a localized "Summary" title and the summarizer's spec. createTable, getEntry and
 * getNrOfRows are forwarded to the summarizer, while column, statistic name and snapshot are
 * always null.
 */
package com.sap.jvm.profiling.presentation.typed;

import com.sap.jvm.profiling.i18n.I18n;
import com.sap.jvm.profiling.presentation.typed.entries.ProviderEntry;
import com.sap.jvm.profiling.resource.ProgressReporter;
import com.sap.jvm.profiling.resource.ResourceName;
import com.sap.jvm.profiling.snapshot.Snapshot;
import com.sap.jvm.profiling.snapshot.util.column.Column;

import java.io.IOException;

/**
 * Class to support summarized views of existing {@link TypedTreeModel}s. 
 *
 */
public class SummarizedTypedTreeModelProvider extends TypedTableProvider<TypedTableSummarizer> {
	/**
	 * Every data call in this class is forwarded to this summarizer.
	 */
	private final TypedTreeSummarizer summarizer;

	/**
	 * Creates a new instance for the given {@link TypedTreeSummarizer}.
	 * 
	 * @param summarizer {@link TypedTreeSummarizer} for the summary resource;
	 */
	public SummarizedTypedTreeModelProvider(TypedTreeSummarizer summarizer) {
		// getModel() must return a non-null model, because its resource name becomes this
		// resource's name; the third argument is null.
		super(summarizer.getModel().getResourceName(), I18n.___2("Summary"), null, summarizer.getSpec());
		this.summarizer = summarizer;
	}

	@Override
	public void createTable(ProgressReporter reporter) throws IOException {
		summarizer.createData(reporter);
	}

	@Override
	public ProviderEntry getEntry(int entryId, int column) {
		return summarizer.getEntry(entryId, column);
	}

	@Override
	public Column getColumn(int columnIndex) {
		// Callers get null for any index; cell values come only through getEntry.
		return null;
	}
	
	@Override
	protected ResourceName getStatisticName() {
		return null;
	}
	
	@Override
	public int getNrOfRows() {
		return summarizer.getNrOfRows();
	}

	@Override
	public Snapshot getSnapshot() {
		return null;
	}
}
