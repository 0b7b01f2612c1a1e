/*
 * Exports a three-row typed table as CSV and as HTML through TableUtils. filledModel does the
 * setup in a fixed order: TableUtils.forProvider builds the model, setViewer attaches a viewer and
 * the default theme, and ensureItemsCreated fills it. Only then is the format's exporter
 * requested. SmallProvider lists its rows out of size order, so sorting shows in the output. Name
 * is a ResourceName whose only working answer is a session that reports one sorting thread. Each
 * test owns a ProgressReporter and calls finish on it when the export is done.
 */
package com.sap.jvm.profiling.presentation.table;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.sap.jvm.profiling.ProfilingSession;
import com.sap.jvm.profiling.presentation.typed.TypedColumnSpec;
import com.sap.jvm.profiling.presentation.typed.TypedTableModel;
import com.sap.jvm.profiling.presentation.typed.TypedTableProvider;
import com.sap.jvm.profiling.presentation.typed.RendererThemeSpec;
import com.sap.jvm.profiling.presentation.typed.entries.NormalString;
import com.sap.jvm.profiling.presentation.typed.entries.NrOfBytes;
import com.sap.jvm.profiling.presentation.typed.entries.ProviderEntry;
import com.sap.jvm.profiling.presentation.impl.csv.CSVModelViewer;
import com.sap.jvm.profiling.presentation.impl.html.HTMLModelViewer;
import com.sap.jvm.profiling.resource.ProgressReporter;
import com.sap.jvm.profiling.resource.ResourceManager;
import com.sap.jvm.profiling.resource.ResourceName;
import com.sap.jvm.profiling.resource.ResourceNameElement;
import com.sap.jvm.profiling.resource.ResourceWriter;
import com.sap.jvm.profiling.snapshot.Snapshot;
import com.sap.jvm.profiling.viewer.CSVModelExporter;
import com.sap.jvm.profiling.viewer.ModelViewer;
import com.sap.jvm.profiling.viewer.OSThemeSpec;
import com.sap.jvm.profiling.viewer.table.TableModel;

import java.io.File;
import java.io.IOException;
import java.io.StringWriter;
import java.io.UncheckedIOException;
import java.io.Writer;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.lang.reflect.Proxy;
import java.util.Collections;
import java.util.Iterator;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * Exports a small typed table as CSV and as HTML the way the table views do: the model is built
 * for the provider through TableUtils, given a viewer and the default theme, filled, and handed to
 * the exporter TableUtils gives for the format.
 */
public class TypedTableExportTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @Test
    public void csvExportHasTheColumnTitlesAndSortedRows() throws Exception {
        ProgressReporter reporter = new ProgressReporter();
        // The model is filled for a CSV viewer here, and for an HTML viewer in the HTML test.
        TypedTableModel model = filledModel(new CSVModelViewer(), reporter);
        StringWriter out = new StringWriter();
        // With true the first line holds the column titles, as the expected text shows. The next
        // test passes false and gets no title line.
        TableUtils.getCSVExporter((TableModel) model, false).writeCSV(out, '.', ",", true, reporter);
        reporter.finish();
        // The titles come first; rows come sorted by the default sort (bytes, descending); a cell
        // holding the separator is quoted.
        assertEquals("Class,Bytes\r\n"
                + "java.lang.String,4096\r\n"
                + "java.util.HashMap,512\r\n"
                + "\"int[], long[]\",24\r\n", out.toString());
    }

    @Test
    public void exportKeepsTheRowOrderWhenTheViewIsSortedAgain() throws Exception {
        ProgressReporter reporter = new ProgressReporter();
        TypedTableModel model = filledModel(new CSVModelViewer(), reporter);
        // The exporter is taken while the rows are still in default order, before the view is
        // sorted again.
        CSVModelExporter exporter = TableUtils.getCSVExporter((TableModel) model, false);
        // while the export is pending, the view is sorted by class name, ascending
        ((TableModel) model).setSorting(0, 1);
        StringWriter out = new StringWriter();
        exporter.writeCSV(out, '.', ",", false, reporter);
        reporter.finish();
        // The rows keep the order they had when the exporter was created, and there is no title
        // line because false was passed.
        assertEquals("java.lang.String,4096\r\n"
                + "java.util.HashMap,512\r\n"
                + "\"int[], long[]\",24\r\n", out.toString());
    }

    @Test
    public void csvExportReportsAFailedWrite() throws Exception {
        ProgressReporter reporter = new ProgressReporter();
        TypedTableModel model = filledModel(new CSVModelViewer(), reporter);
        // Every write fails with IOException, while flush and close do nothing, so only the write
        // path is tested.
        Writer full = new Writer() {
            public void write(char[] buf, int off, int len) throws IOException { throw new IOException("No space left on device"); }
            public void flush() { }
            public void close() { }
        };
        try {
            TableUtils.getCSVExporter((TableModel) model, false).writeCSV(full, '.', ",", true, reporter);
            fail("the failed write went unreported");
        } catch (UncheckedIOException expected) {
            assertEquals("No space left on device", expected.getCause().getMessage());
        } finally {
            // Finished in finally, so the reporter is closed even when the assertion fails.
            reporter.finish();
        }
    }

    @Test
    public void htmlExportWritesTitleHeadersSortedRowsAndPercentageBars() throws Exception {
        ProgressReporter reporter = new ProgressReporter();
        TypedTableModel model = filledModel(new HTMLModelViewer(), reporter);
        // The export directory does not exist beforehand, so the exporter has to create it.
        File file = new File(tmp.getRoot(), "export/index.html");
        TableUtils.getHTMLExporter((TableModel) model, new OSThemeSpec(), false, new int[0])
                .writeHTML(file, "Allocated <classes>", false, false, true, reporter);
        reporter.finish();
        String html = new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8);
        assertTrue(html.contains("Allocated &lt;classes&gt;"));
        assertTrue(html.contains("Bytes"));
        int first = html.indexOf("java.lang.String");
        int second = html.indexOf("java.util.HashMap");
        int third = html.indexOf("int[], long[]");
        // first > 0 shows the class names come after the start of the page, and the three indexes
        // must rise in the default sort order.
        assertTrue(first > 0 && first < second && second < third);
        // Each share of the total is drawn as a bar image in the colours the default theme gives.
        assertTrue(html, html.contains("<img") && new File(file.getParentFile(), "z0.png").isFile());
    }

    /**
     * The model is filled for the given viewer before any exporter is taken from it.
     */
    private static TypedTableModel filledModel(ModelViewer viewer, ProgressReporter reporter) throws Exception {
        TypedTableModel model = TableUtils.forProvider(new SmallProvider(new Name()));
        model.setViewer(viewer, new RendererThemeSpec(new OSThemeSpec()));
        model.ensureItemsCreated(reporter);
        return model;
    }

    private static final class SmallProvider extends TypedTableProvider<Object> {
        /**
         * Parallel arrays indexed by row. The sizes 24, 4096 and 512 are out of order, so a
         * descending sort on bytes gives 4096, 512, 24.
         */
        private final String[] names = {"int[], long[]", "java.lang.String", "java.util.HashMap"};
        private final long[] bytes = {24, 4096, 512};

        SmallProvider(ResourceName name) {
            super(name, "Classes", "types/class.gif", spec());
            // Fills the statistic field the provider inherits with a non-null placeholder.
            statistic = new Object();
        }

        private static TypedColumnSpec spec() {
            TypedColumnSpec spec = new TypedColumnSpec("");
            spec.appendColumn("Class", "The class name", TypedColumnSpec.ASCENDING, NormalString.class, "class_name");
            // DESCENDING combined with FIRST_SORT makes bytes, largest first, the default sort
            // that the exports show.
            spec.appendColumn("Bytes", "Allocated bytes", TypedColumnSpec.DESCENDING | TypedColumnSpec.FIRST_SORT, NrOfBytes.class, "bytes");
            return spec;
        }

        @Override
        protected ResourceName getStatisticName() {
            // Returns null, as does getSnapshot below; the export paths here work without either.
            return null;
        }

        @Override
        public int getNrOfRows() {
            return names.length;
        }

        @Override
        public ProviderEntry getEntry(int row, int column) {
            // Column 0 gives the class name. Any other column index gives a byte count built from
            // the row's value.
            return column == 0 ? new NormalString(names[row]) : NrOfBytes.PROTOTYPE.create(bytes[row], 4632);
        }

        @Override
        public Snapshot getSnapshot() {
            return null;
        }
    }

    private static final class Name implements ResourceName {
        public int getNrOfElements() { return 0; }
        public ResourceNameElement[] getElements() { return new ResourceNameElement[0]; }
        public ResourceNameElement getLastElement() { return null; }
        public boolean endsWith(ResourceNameElement element) { return false; }
        public boolean endsWithType(ResourceNameElement element) { return false; }
        public boolean startsWith(ResourceNameElement element) { return false; }
        public boolean startsWith(Class<? extends ResourceNameElement> elementClass) { return false; }
        public boolean startsWith(ResourceName name) { return false; }
        public int indexOf(Class<? extends ResourceNameElement> elementClass) { return -1; }
        public int lastIndexOf(Class<? extends ResourceNameElement> elementClass) { return -1; }
        /**
         * This and the other mutators throw, since export never builds or changes names.
         */
        public ResourceName addElement(ResourceNameElement element) { throw new UnsupportedOperationException(); }
        public ResourceName addNonNullElement(ResourceNameElement element) { throw new UnsupportedOperationException(); }
        public ResourceName stripLastElement() { throw new UnsupportedOperationException(); }
        /** A session that sorts on one thread and answers nothing else. */
        public ProfilingSession getSession() {
            // Returns 1 for getNrOfThreadsForSorting and null for anything else. A call to another
            // method with a primitive return type would throw NullPointerException.
            return (ProfilingSession) Proxy.newProxyInstance(getClass().getClassLoader(), new Class<?>[] {ProfilingSession.class},
                    (proxy, method, args) -> method.getName().equals("getNrOfThreadsForSorting") ? 1 : null);
        }
        public ResourceManager getResourceManager() { return null; }
        public void write(ResourceWriter writer) { throw new UnsupportedOperationException(); }
        public Iterator<ResourceNameElement> iterator() { return Collections.emptyIterator(); }
    }
}
