/*
 * Writes a time-series model as CSV with two columns per exported series, a timestamp and a value,
 * so several series sit side by side. A first pass over the visible areas collects one iterator
 * and one y scale per line-graph data set and can write a title row. A second pass then walks all
 * iterators in lockstep, producing one output row per step until every iterator is exhausted.
 */
package com.sap.jvm.profiling.presentation.impl.csv;

import com.sap.jvm.profiling.i18n.I18n;
import com.sap.jvm.profiling.presentation.typed.TypedTimeSeriesModel;
import com.sap.jvm.profiling.resource.ProgressReporter;
import com.sap.jvm.profiling.ui.graph.dataset.LineGraphVirtualDataSet;
import com.sap.jvm.profiling.ui.graph.geometry.Value2D;
import com.sap.jvm.profiling.viewer.CSVModelExporter;
import com.sap.jvm.profiling.viewer.series.TimeSeriesModel;

import java.io.IOException;
import java.io.Writer;
import java.util.ArrayList;
import java.util.Iterator;

public class CSVTimeSeriesExporter implements CSVModelExporter {
    private final TimeSeriesModel model;

    /**
     * Creates a new {@link CSVTimeSeriesExporter}.
     * @param model The model to export.
     */
    public CSVTimeSeriesExporter(TimeSeriesModel model) {
        this.model = model;
    }

    public void writeCSV(Writer stream, char decimalPoint, String comma, boolean includeColumnTitles, ProgressReporter reporter)
        throws IOException {
        CSVWriter writer = new CSVWriter(stream, decimalPoint, comma);
        // its and scalesList are filled in the same iteration, so index k in both refers to the
        // same series and, later, to column pair k of each row.
        ArrayList<Iterator<Value2D>> its = new ArrayList<Iterator<Value2D>>();
        ArrayList<Double> scalesList = new ArrayList<Double>();

        long overallWork = 0;

        // Only a typed model supplies export units and y scales; for a plain model the unit is
        // empty and every scale is 1.0.
        TypedTimeSeriesModel typedModel = null;
        if (model instanceof TypedTimeSeriesModel) {
            typedModel = (TypedTimeSeriesModel) model;
        }

        for (int i = 0; i < model.getNrOfAreas(); i++) {
            if (model.isAreaVisible(i) == false) {
                continue;
            }

            for (int j = 0; j < model.getAreaSize(i); j++) {
                Object graph = model.getGraph(i, j, 0);
                // Only graph index 0 of each slot is checked, and anything that is not a
                // LineGraphVirtualDataSet gets no columns, no iterator and no scale.
                if (graph instanceof LineGraphVirtualDataSet == false) {
                    continue;
                }

                LineGraphVirtualDataSet dataSet = (LineGraphVirtualDataSet) graph;
                overallWork += dataSet.getSize();
                its.add(dataSet.iterator());

                String unit = typedModel != null ? typedModel.getYAxisModel(i, j).getExportUnit() : "";

                if (includeColumnTitles) {
                    writer.newCell();
                    writer.add(I18n.___2("Timestamp for {0} (seconds)", model.getGraphName(i, j)));
                    writer.newCell();
                    // An empty unit drops the parentheses: a graph named Heap with unit MB is
                    // titled Heap (MB), and with no unit just Heap.
                    if (unit.length() > 0) {
                        writer.add(I18n.___2("{0} ({1})", model.getGraphName(i, j), unit));
                    } else {
                        writer.add(I18n.___2("{0}", model.getGraphName(i, j)));
                    }
                }

                if (typedModel != null) {
                    scalesList.add(typedModel.getYAxisModel(i, j).getScale());
                } else {
                    scalesList.add(1.0d);
                }
            }
        }

        if (includeColumnTitles) {
            writer.newLine();
        }

        double[] scales = new double[scalesList.size()];
        for (int i = 0; i < scales.length; i++) {
            scales[i] = scalesList.get(i).doubleValue();
        }

        // Total work is the sum of the data set sizes, and one step is reported per point read in
        // the loop below.
        reporter.setWork(I18n.___2("Exporting to CSV... (<%> done)"), overallWork);
        boolean hasData = true;

        Value2D[] values = new Value2D[its.size()];

        // The loop ends after a pass in which every iterator was already exhausted; that pass
        // writes nothing, so no blank trailing row appears. With no exported series the loop runs
        // once, and only the title row, if any, is written.
        while (hasData) {
            hasData = false;

            for (int i = 0; i < its.size(); i++) {
                Iterator<Value2D> it = its.get(i);
                if (it.hasNext()) {
                    reporter.reportNextOrThrow();
                    hasData = true;
                    values[i] = its.get(i).next();
                } else {
                    values[i] = null;
                }
            }

            if (hasData) {
                for (int i = 0; i < its.size(); i++) {
                    Value2D value = values[i];
                    if (value != null) {
                        writer.newCell();
                        // The header promises seconds and the factor 1.0e-6 produces them, so x is
                        // taken as microseconds: x = 2500000 becomes about 2.5.
                        writer.add(value.x * 1.0e-6);
                        writer.newCell();
                        writer.add(value.y * scales[i]);
                        hasData = true;
                    } else {
                        // An exhausted series still gets two empty cells, so later series keep
                        // their column positions in rows where it has run out.
                        writer.newCell();
                        writer.add("");
                        writer.newCell();
                        writer.add("");
                    }
                }
                writer.newLine();
            }
        }
    }
}
