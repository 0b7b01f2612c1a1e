/*
 * Shows heartbeat samples as rows of an SWT table: one row per memory sample, with its time, CPU
 * load, memory use and, for emphasized samples, garbage collection details. Callers first hand
 * over the datasets and configuration with setData, then call updateDataTable whenever new samples
 * arrive; after the first fill, each call appends only the rows that follow the last one added. A
 * sample's x value is a millisecond offset that is added to the start time, and it is kept on each
 * row so getSelection can report the selected x range. A context menu exports the same data as
 * text through ProfilingHeartBeatDataExporter.
 */
package com.sap.jvm.profiling.ui.workbench.views.configuration;

import com.sap.jvm.profiling.controller.model.HeartBeatInfo;
import com.sap.jvm.profiling.i18n.DataFormatter;
import com.sap.jvm.profiling.i18n.I18n;
import com.sap.jvm.profiling.ui.graph.dataset.LineGraphDataSet;
import com.sap.jvm.profiling.ui.graph.geometry.Value2D;
import com.sap.jvm.profiling.ui.runtime.ProfilingRuntime;
import com.sap.jvm.profiling.ui.util.AccHelper;
import com.sap.jvm.profiling.ui.widgets.configuration.Configuration;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import org.eclipse.jface.action.Action;
import org.eclipse.jface.action.MenuManager;
import org.eclipse.jface.action.Separator;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableColumn;
import org.eclipse.swt.widgets.TableItem;

public class ProfilingHeartBeatACCTable {

	/**
	 * Shared by all instances and built once in the static block with the runtime locale.
	 */
	private static final SimpleDateFormat TS_FORMATTER;
	private static final DecimalFormat DEC_FORMATTER;

	static {
		Locale loc = ProfilingRuntime.getRuntime().getLocale();
		// The pattern is read in standard notation, and the runtime locale's symbols make the decimal
		// separator in table cells follow that locale.
		DEC_FORMATTER = new DecimalFormat("", new DecimalFormatSymbols(loc)); //$NON-NLS-1$
		// The pattern 00.00 keeps at least two integer digits and exactly two fraction digits, so
		// 7.456 prints as 07.46 and 100 prints as 100.00.
		DEC_FORMATTER.applyPattern("00.00"); //$NON-NLS-1$
		TS_FORMATTER = new SimpleDateFormat("dd.MM.yyyy HH:mm:ss.SSS", loc); //$NON-NLS-1$
	}

	/**
	 * GUI Element
	 */
	private Table table;

	private Composite mainPanel;

	private Configuration config;

	/**
	 * Heartbeat start in milliseconds; each sample's x is an offset from it.
	 */
	private long startTime;

	/**
	 * Heap size in bytes, used to turn a memory percentage into a byte count.
	 */
	private long heapSize;

	/**
	 * CPU load samples, looked up by the x of each memory sample.
	 */
	private LineGraphDataSet perfData;

	/**
	 * Memory samples in percent; these drive the rows, one row per sample.
	 */
	private LineGraphDataSet memData;

	/**
	 * Last sample turned into a row. It stays null until the first fill, and updateDataTable uses
	 * it to tell the first fill from an incremental one.
	 */
	private Value2D lastAddedValue;

	/**
	 * Builds the panel, a six-column table and its context menu. The table stays empty until
	 * setData and updateDataTable are called, and accText is the text that accessibility tools
	 * read for the panel.
	 */
	public ProfilingHeartBeatACCTable(Composite parent, final String accText) {
		mainPanel = new Composite(parent, SWT.NONE);
		FillLayout statusLayout = new FillLayout();
		statusLayout.marginWidth = 2;
		statusLayout.marginHeight = 2;
		mainPanel.setLayout(statusLayout);

		mainPanel.setBackground(parent.getBackground());

		AccHelper.setAccFocusComposite(mainPanel, new AccHelper.TextProvider() {

			public String getText() {
				return accText;
			}
		});

		table = new Table(mainPanel, SWT.MULTI | SWT.BORDER | SWT.FULL_SELECTION);
		table.setHeaderVisible(true);
		table.setLinesVisible(true);

		createHeaders();
		createContextActions();
	}

	/**
	 * Must run before updateDataTable, and before the menu actions will do anything; the start
	 * time and heap size come from the controller's heartbeat info.
	 */
	public void setData(LineGraphDataSet memData, LineGraphDataSet cpuData, Configuration config) {
		this.config = config;
		this.startTime = config.getController().getHeartBeatInfo().getStartTimeMillis();
		this.heapSize = config.getController().getHeartBeatInfo().getHeapSize();
		this.perfData = cpuData;
		this.memData = memData;
	}

	public void updateDataTable() {
		// First call: add every memory sample, then size the columns to their contents once.
		if (lastAddedValue == null) {
			if (!memData.isEmpty()) {
				for (Value2D v : memData) {
					addLine(v);
					lastAddedValue = v;
				}
				for (TableColumn col : table.getColumns()) {
					col.pack();
				}
			}
		} else {
			// Resume after the last added sample, found again by its x value. If it sits at index
			// 9, rows are added from index 10 up to the current size.
			long idx = memData.getIndexOfXValue(lastAddedValue.x) + 1;
			for (long i = idx; i < memData.getSize(); i++) {
				addLine(memData.getValueAt(i));
			}
			lastAddedValue = memData.getLastValue();
		}
	}

	private void createHeaders() {
		// The GC measures each title so that every column starts as wide as its header text; it is
		// disposed at the end to free the native resource.
		GC gc = new GC(table);

		TableColumn col = new TableColumn(table, SWT.NONE);
		col.setText(I18n._s("Timestamp")); //$NON-NLS-1$
		col.setWidth(gc.textExtent(col.getText()).x);
		col = new TableColumn(table, SWT.NONE);
		col.setText(I18n._s("CPU-Load")); //$NON-NLS-1$
		col.setWidth(gc.textExtent(col.getText()).x);
		col = new TableColumn(table, SWT.NONE);
		col.setText(I18n._s("Memory")); //$NON-NLS-1$
		col.setWidth(gc.textExtent(col.getText()).x);
		col = new TableColumn(table, SWT.NONE);
		col.setText(I18n._s("GC-Number")); //$NON-NLS-1$
		col.setWidth(gc.textExtent(col.getText()).x);
		col = new TableColumn(table, SWT.NONE);
		col.setText(I18n._s("GC-Duration")); //$NON-NLS-1$
		col.setWidth(gc.textExtent(col.getText()).x);
		col = new TableColumn(table, SWT.NONE);
		col.setText(I18n._s("GC-Cause")); //$NON-NLS-1$
		col.setWidth(gc.textExtent(col.getText()).x);
		gc.dispose();
	}

	/**
	 * @return the table
	 */
	public Table getTable() {
		return table;
	}

	/**
	 * @return the mainPanel
	 */
	public Composite getMainPanel() {
		return mainPanel;
	}

	private void addLine(Value2D value) {
		TableItem item = new TableItem(table, SWT.NONE);
		// The sample's x is stored on the row so that getSelection can map selected rows back to
		// sample positions.
		item.setData(new Double(value.x));
		item.setText(0, getFullTimeStamp((long) value.x + startTime));
		item.setText(1, DEC_FORMATTER.format(perfData.getYValueAt(value.x)) + " % "); //$NON-NLS-1$
		// Bytes are heapSize / 100 * y. With a heap of 2,000,000,000 bytes and y = 25, the cell
		// shows 25.00 % followed by the text for 500,000,000 bytes.
		item.setText(2, DEC_FORMATTER.format(value.y) + " % " + DataFormatter.getNrOfBytesText((long) (heapSize / 100d * value.y))); //$NON-NLS-1$
		// Only emphasized samples carry GC statistics; other rows leave the three GC cells empty.
		if (value.emphasized) {
			HeartBeatInfo.SlimGcStatistic gcData = (HeartBeatInfo.SlimGcStatistic) memData.getData(value);

			item.setText(3, String.valueOf(gcData.getGcNr()));
			item.setText(4, String.valueOf(gcData.getDuration()));
			item.setText(5, gcData.getCause());
		}
	}

	private void createContextActions() {
		MenuManager mgr = new MenuManager();
		table.setMenu(mgr.createContextMenu(table));

		mgr.add(new Action(I18n._s("Export to Text File")) { //$NON-NLS-1$
					@Override
					public void run() {
						// config is null until setData runs, so before that both actions do
						// nothing.
						if (config != null)
							ProfilingHeartBeatDataExporter.export(perfData, memData, startTime, heapSize);
					}
				});

		mgr.add(new Separator());

		mgr.add(new Action(I18n._s("Show In Text Editor")) { //$NON-NLS-1$
					@Override
					public void run() {
						if (config != null)
							ProfilingHeartBeatDataExporter.exportInEditor(config, startTime, heapSize);
					}
				});

		mgr.update();
	}

	public String getFullTimeStamp(long ts) {
		return TS_FORMATTER.format(new Date(ts));
	}

	/**
	 * Returns null when no row is selected. Otherwise it returns {min, max}, the smallest and
	 * largest x stored on the selected rows.
	 */
	public double[] getSelection() {
		if (table.getSelectionCount() < 1)
			return null;
		double min = Long.MAX_VALUE, max = 0;
		for (TableItem i : table.getSelection()) {
			double val = ((Double) i.getData()).longValue();
			if (val > max)
				max = val;
			if (val < min)
				min = val;
		}
		return new double[] { min, max };
	}

}
