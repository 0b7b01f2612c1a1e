/*
 * Writes a ValueSetModel to a UTF-8 XML file. It emits a headers section with one column element
 * per visible column, then a root section with one row element per row, each holding one quantity
 * per visible column. Both loops apply the same visibility test, so quantities line up with
 * headers in order.
 */
package com.sap.jvm.profiling.presentation.impl.typed.xml;

import com.sap.jvm.profiling.i18n.I18n;
import com.sap.jvm.profiling.presentation.typed.XmlModelExporter;
import com.sap.jvm.profiling.resource.ProgressReporter;
import com.sap.jvm.profiling.viewer.graph.ValueSetModel;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.math.BigDecimal;

public class XmlValueSetExporter implements XmlModelExporter {
    private final ValueSetModel model;

    public XmlValueSetExporter(final ValueSetModel model) {
        this.model = model;
    }

    public void writeXml(final File file, final ProgressReporter reporter) throws IOException {
        // Declares the row count as the total work.
        reporter.setWork(I18n.___2("Exporting to XML... (<%> done)"), model.getNrOfRows());
        File directory = file.getParentFile();
        // Creates missing parent directories. A bare file name has a null parent and skips this
        // step.
        if (directory != null && !directory.exists()) {
            directory.mkdirs();
        }
        final FileOutputStream fileOut = new FileOutputStream(file);
        final BufferedWriter out = new BufferedWriter(new OutputStreamWriter(fileOut, "UTF-8"));
        out.write("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n");
        out.write("<body>\n");
        out.write("  <headers>\n");
        for (int i = 0; i < model.getNrOfColumns(); i++) {
            if (model.isColumnVisible(i)) {
                out.write("    <column name=");
                out.write(XmlSink.escapeAttribute(model.getColumnName(i)));
                out.write("/>\n");
            }
        }
        out.write("  </headers>\n");
        out.write("  <root>\n");

        for (int i = 0; i < model.getNrOfRows(); i++) {
            out.write("    <row name=");
            out.write(XmlSink.escapeAttribute(model.getRowName(i)));
            out.write(">\n");
            for (int j = 0; j < model.getNrOfColumns(); j++) {
                if (model.isColumnVisible(j)) {
                    final long value = model.getValue(i, j);
                    out.write("      <quantity value=");
                    // BigDecimal of a long renders the exact digits with no exponent or grouping,
                    // so -1234567 stays -1234567.
                    out.write(XmlSink.escapeAttribute(new BigDecimal(value).toPlainString()));
                    out.write("/>\n");
                }
            }
            out.write("    </row>\n");
        }

        out.write("  </root>\n");
        out.write("</body>\n");
        // Closing the writer flushes the buffer and closes the underlying file stream.
        out.close();
    }
}
