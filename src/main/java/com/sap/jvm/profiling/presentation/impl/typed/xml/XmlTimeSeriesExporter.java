/*
 * Writes the visible areas of a time series model as UTF-8 XML, with one <graph> for each line
 * data set or annotation set; graphs of any other type produce no output. A first loop counts the
 * points and annotations of visible areas to size the progress work. A second loop writes the
 * document straight to a buffered writer, without an XmlSink, and uses XmlSink.escapeAttribute
 * only for graph names and messages. Line values are scaled by the y-axis model only when the
 * model is a TypedTimeSeriesModel.
 */
package com.sap.jvm.profiling.presentation.impl.typed.xml;

import com.sap.jvm.profiling.i18n.I18n;
import com.sap.jvm.profiling.presentation.typed.TypedTimeSeriesModel;
import com.sap.jvm.profiling.presentation.typed.XmlModelExporter;
import com.sap.jvm.profiling.resource.ProgressReporter;
import com.sap.jvm.profiling.ui.graph.dataset.LineGraphAnnotation;
import com.sap.jvm.profiling.ui.graph.dataset.LineGraphAnnotationSet;
import com.sap.jvm.profiling.ui.graph.dataset.LineGraphVirtualDataSet;
import com.sap.jvm.profiling.ui.graph.geometry.Value2D;
import com.sap.jvm.profiling.viewer.series.TimeSeriesModel;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.math.BigDecimal;
import java.util.Iterator;

/**
 * This class exports a TimeSeriesModel in XML format.
 */
public class XmlTimeSeriesExporter implements XmlModelExporter {
  private final TimeSeriesModel model;

  /**
   * @param model
   *          the model to dump to xml
   */
  public XmlTimeSeriesExporter(TimeSeriesModel model) {
    this.model = model;
  }

  @Override
  public void writeXml(File file, ProgressReporter reporter) throws IOException {
    // Sum of the sizes of all line data sets and annotation sets in visible areas, handed to the
    // reporter as the total work.
    long overallWork = 0;
    TypedTimeSeriesModel typedModel = null;
    if (model instanceof TypedTimeSeriesModel) {
      typedModel = (TypedTimeSeriesModel) model;
    }

    for (int i = 0; i < model.getNrOfAreas(); i++) {
      if (!model.isAreaVisible(i)) {
        continue;
      }
      // count
      for (int j = 0; j < model.getAreaSize(i); j++) {
        Object graph = model.getGraph(i, j, 0L);
        if (graph instanceof LineGraphVirtualDataSet) {
          LineGraphVirtualDataSet dataSet = (LineGraphVirtualDataSet) graph;
          overallWork += dataSet.getSize();
        } else if (graph instanceof LineGraphAnnotationSet) {
          LineGraphAnnotationSet dataSet = (LineGraphAnnotationSet) graph;
          overallWork += dataSet.getSize();

        }
      }
    }

    reporter.setWork(I18n.___2("Exporting to XML... (<%> done)"), overallWork);

    File directory = file.getParentFile();
    if ((directory != null) && (!directory.exists())) {
      directory.mkdirs();
    }

    FileOutputStream fileOut = new FileOutputStream(file);
    BufferedWriter out = new BufferedWriter(new OutputStreamWriter(fileOut, "UTF-8"));

    out.write("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n");
    // Fixed comment at the head of the file describing the element layout for anyone reading the
    // output.
    out.write("<!--\n");
    out.write("  <area> elements represent set of graphs displayed together\n");
    out.write("  <graph> represents a graph. Depending on the type, it contains 3 elements:\n");
    out.write("  <point> is a point in a line graph with a time stamp in seconds\n");
    out.write("  <event> is a single event with a time stamp in seconds and a message\n");
    out.write("  <range> is a ranged event with a start and end time in seconds and a message\n");
    out.write("-->\n");
    out.write("<body>\n");

    for (int i = 0; i < model.getNrOfAreas(); i++) {
      if (!model.isAreaVisible(i)) {
        continue;
      }

      out.write("  <area name=\"");
      out.write(model.getAreaName(i));
      out.write("\">\n");

      for (int j = 0; j < model.getAreaSize(i); j++) {
        Object graph = model.getGraph(i, j, 0L);
        if (graph instanceof LineGraphVirtualDataSet) {
          LineGraphVirtualDataSet dataSet = (LineGraphVirtualDataSet) graph;
          out.write("    <graph name=");
          // escapeAttribute supplies its own enclosing quotes, choosing single or double quotes by
          // content, which is why no quote follows name= here.
          out.write(XmlSink.escapeAttribute(model.getGraphName(i, j)));
          out.write(">\n");

          Iterator<Value2D> it = dataSet.iterator();
          // Without a typed model the y values are written as stored, with a scale of 1.0.
          double scale = 1.0;
          if (typedModel != null) {
            scale = typedModel.getYAxisModel(i, j).getScale();
          }

          while (it.hasNext()) {
            Value2D val = it.next();
            // Timestamps are multiplied by 1e-6 to give the seconds stated in the header comment;
            // for example, x = 2500000 yields 2.5.
            double x = val.x * 1e-6;
            double y = val.y * scale;
            out.write("      <point timestamp=\"");
            // new BigDecimal(double).toPlainString prints the exact binary value without an
            // exponent, so a value such as 0.1 prints as a long decimal expansion; NaN or infinity
            // makes the constructor throw NumberFormatException and ends the export.
            out.write(new BigDecimal(x).toPlainString());
            out.write("\" value=\"");
            out.write(new BigDecimal(y).toPlainString());
            out.write("\"/>\n");
          }

          out.write("    </graph>\n");
        } else if (graph instanceof LineGraphAnnotationSet) {
          LineGraphAnnotationSet dataSet = (LineGraphAnnotationSet) graph;
          out.write("    <graph name=");
          out.write(XmlSink.escapeAttribute(model.getGraphName(i, j)));
          out.write(">\n");

          for (LineGraphAnnotation ann : dataSet.getAllAnnotations()) {
            double end = ann.getEndValue();
            double start = ann.getValue() * 1e-6;

            // A range writes both bounds in seconds and an event writes only its start; after this
            // branch both share the message attribute and the element close.
            if (end != -1) { // -1 means the annotation has no end
              out.write("      <range from=\"");
              out.write(new BigDecimal(start).toPlainString());
              out.write("\" to=\"");
              out.write(new BigDecimal(end * 1e-6).toPlainString());
            } else {
              out.write("      <event timestamp=\"");
              out.write(new BigDecimal(start).toPlainString());
            }

            // The quote at the start closes the timestamp or to attribute left open by either
            // branch above.
            out.write("\" message=");
            out.write(XmlSink.escapeAttribute(ann.getMessage()));
            out.write("/>\n");
          }

          out.write("    </graph>\n");
        }
      }

      out.write("  </area>\n");
    }

    out.write("</body>\n");

    // Closing flushes what remains in the BufferedWriter and closes the underlying file stream.
    out.close();
  }
}
