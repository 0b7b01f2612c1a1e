/*
 * Writes heartbeat samples as a fixed-width text table, one line per memory sample, holding its
 * time, CPU load and memory and, for emphasized samples, its garbage collection data. The same
 * formatting serves two paths. export opens a text export dialog that calls writeTXT.
 * exportInEditor wraps a stream that is filled line by line in read-only storage and opens it in
 * the default text editor. getHeaders must run before any readLine, because it sets the column
 * widths that readLine pads to; writeTXT and InputReader both emit the headers first.
 */
package com.sap.jvm.profiling.ui.workbench.views.configuration;

import com.sap.jvm.profiling.controller.model.HeartBeatInfo;
import com.sap.jvm.profiling.i18n.DataFormatter;
import com.sap.jvm.profiling.resource.ProgressReporter;
import com.sap.jvm.profiling.ui.graph.dataset.LineGraphDataSet;
import com.sap.jvm.profiling.ui.graph.geometry.Value2D;
import com.sap.jvm.profiling.ui.runtime.ProfilingRuntime;
import com.sap.jvm.profiling.ui.widgets.configuration.Configuration;
import com.sap.jvm.profiling.ui.widgets.models.typed.TXTExportDialog;
import com.sap.jvm.tracing.Trace;

import java.io.IOException;
import java.io.InputStream;
import java.io.PrintStream;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Iterator;
import java.util.Locale;

import org.eclipse.core.resources.IStorage;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IPath;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.ui.IPersistableElement;
import org.eclipse.ui.IStorageEditorInput;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.PartInitException;
import org.eclipse.ui.PlatformUI;

/**
 * Exports heart beat data as text, either to a file or into a text editor.
 */
public class ProfilingHeartBeatDataExporter implements TXTExportDialog.TXTWriter {
    /**
     * Shared by all instances and built in the static block with the runtime locale.
     */
    private static final SimpleDateFormat TS_FORMATTER;
    private static final DecimalFormat DEC_FORMATTER;

    /**
     * CPU load samples, looked up at the x of each memory sample.
     */
    private LineGraphDataSet performanceCycle;

    /**
     * Memory samples; each one becomes one output line.
     */
    private LineGraphDataSet memoryConsumption;

    /**
     * Millisecond base added to each sample's x to get its timestamp.
     */
    private long startTime;

    private long heapSize;

    /**
     * Opens the export dialog with no parent shell; the dialog then drives writeTXT.
     */
    public static void export(LineGraphDataSet performanceCycle, LineGraphDataSet memoryConsumption, long startTime,
            long heapSize) {
        TXTExportDialog dlg = new TXTExportDialog(null, new ProfilingHeartBeatDataExporter(performanceCycle,
                memoryConsumption, startTime, heapSize));
        dlg.open();
    }

    /**
     * Unlike export, this takes the datasets straight from the configuration's fields. No editor
     * opens when the active window has no active page, and a failure to open one is traced, not
     * thrown.
     */
    public static void exportInEditor(Configuration config, long startTimeMillis, long heapSize) {
        ProfilingHeartBeatDataExporter exporter = new ProfilingHeartBeatDataExporter(config.performanceCycle,
                config.memoryConsumption, startTimeMillis, heapSize);

        IWorkbenchWindow window = PlatformUI.getWorkbench().getActiveWorkbenchWindow();

        // InputReader builds the text one line at a time as the editor reads from it, and the
        // configuration name becomes the editor title.
        IStorageEditorInput input = new StringInput(new ExportStorage(exporter.getExportStream(), config.getName()));
        IWorkbenchPage page = window.getActivePage();
        if (page != null) {
            try {
                page.openEditor(input, "org.eclipse.ui.DefaultTextEditor"); //$NON-NLS-1$
            } catch (PartInitException e) {
                Trace.error(e.getMessage(), e);
            }
        }
    }

    public ProfilingHeartBeatDataExporter(LineGraphDataSet performanceCycle, LineGraphDataSet memoryConsumption, long startTime, long heapSize) {
        this.performanceCycle = performanceCycle;
        this.memoryConsumption = memoryConsumption;
        this.startTime = startTime;
        this.heapSize = heapSize;
    }

    static {
        Locale loc = ProfilingRuntime.getRuntime().getLocale();
        DEC_FORMATTER = new DecimalFormat("", new DecimalFormatSymbols(loc)); //$NON-NLS-1$
        DEC_FORMATTER.applyPattern("00.00"); //$NON-NLS-1$
        TS_FORMATTER = new SimpleDateFormat("dd.MM.yyyy HH:mm:ss.SSS", loc); //$NON-NLS-1$
    }

    /**
     * Platform line separator, which ends every header line and data line.
     */
    private final String SEP = System.getProperty("line.separator");

    /* (non-Javadoc)
     * @see com.sap.jvm.profiling.ui.widgets.models.typed.TXTExportDialog.TXTWriter#writeTXT(java.io.PrintStream, com.sap.jvm.profiling.resource.ProgressReporter)
     */
    public void writeTXT(PrintStream stream, ProgressReporter reporter) {
        // The progress total is the number of memory samples. A cancel is checked before each
        // line, so the output stops after the last finished line.
        reporter.report(0, memoryConsumption.getSize());
        stream.print(getHeaders());
        for (Value2D value : memoryConsumption) {
            if (reporter.isCancelled())
                break;
            reporter.reportNext();
            StringBuilder line = readLine(value);
            stream.print(line);
        }
    }

    /**
     * Column widths in characters. getHeaders sets them and readLine pads to them; they stay 0
     * until getHeaders runs.
     */
    int TS, CPU, MEM, GC_NUM, GC_DUR;

    /**
     * Computes the column widths and returns the header lines.
     */
    private String getHeaders() {
        // Worked widths: a 23-character timestamp gives TS = 25, CPU = 4 + 5 + 4 = 13, MEM = 7 + 5
        // + 8 + 4 = 24, GC_NUM = 14 + 2 = 16 and GC_DUR = 21 + 2 = 23.
        TS = getFullTimeStamp(System.currentTimeMillis()).length() + 2;
        CPU = ("CPU " + DEC_FORMATTER.format(99.99)).length() + 4;
        MEM = ("Memory " + DEC_FORMATTER.format(99.99) + "00000000").length() + 4;
        GC_NUM = "GC-Num. 000000".length() + 2;
        GC_DUR = "GC-Duration 000000000".length() + 2;

        StringBuilder line = new StringBuilder();
        String text = "Timestamp";
        line.append(text);
        // Pads each title with spaces up to its width; a title that is already that long gets no
        // padding.
        for (int i = TS - text.length(); i > 0; i--)
            line.append(' ');
        line.append(" | ");
        text = " CPU-Load";
        line.append(text);
        for (int i = CPU - text.length(); i > 0; i--)
            line.append(' ');
        line.append(" | ");
        text = " Memory";
        line.append(text);
        for (int i = MEM - text.length(); i > 0; i--)
            line.append(' ');
        line.append(" | ");
        text = " GC-Number";
        line.append(text);
        for (int i = GC_NUM - text.length(); i > 0; i--)
            line.append(' ');
        line.append(" | ");
        text = " GC-Duration";
        line.append(text);
        for (int i = GC_DUR - text.length(); i > 0; i--)
            line.append(' ');
        line.append(" | ");
        line.append("GC-Cause");
        line.append(SEP);
        // The underline has one dash for each character of the header line, its line separator
        // included.
        int length = line.length();
        for (int i = 0; i < length; i++)
            line.append('-');
        line.append(SEP);
        return line.toString();
    }

    /**
     * Builds one padded output line for a sample, using the widths set by getHeaders.
     */
    private StringBuilder readLine(Value2D value) {
        StringBuilder line = new StringBuilder();
        String text = getFullTimeStamp((long) value.x + startTime);
        line.append(text);
        for (int i = TS - text.length(); i > 0; i--)
            line.append(' ');
        // CPU is read at the memory sample's x, so both series line up by x.
        text = "CPU " + DEC_FORMATTER.format(performanceCycle.getYValueAt(value.x)) + " % ";
        line.append(" | ");
        line.append(text);
        for (int i = CPU - text.length(); i > 0; i--)
            line.append(' ');
        // Bytes are heapSize / 100 * y; a heap of 1,000,000,000 bytes at y = 40 gives 400,000,000
        // bytes.
        text = "Memory " + DEC_FORMATTER.format(value.y) + " % " + DataFormatter.getNrOfBytesText((long) (heapSize / 100d * value.y));
        line.append(" | ");
        line.append(text);
        for (int i = MEM - text.length(); i > 0; i--)
            line.append(' ');

        // Only emphasized samples have GC statistics attached in the memory dataset.
        if (value.emphasized) {
            HeartBeatInfo.SlimGcStatistic gcData = (HeartBeatInfo.SlimGcStatistic) memoryConsumption.getData(value);
            text = "GC-Num. " + gcData.getGcNr();
            line.append(" | ");
            line.append(text);
            for (int i = GC_NUM - text.length(); i > 0; i--)
                line.append(' ');
            text = "GC-Duration " + gcData.getDuration();
            line.append(" | ");
            line.append(text);
            for (int i = GC_DUR - text.length(); i > 0; i--)
                line.append(' ');
            line.append(" | GC-Cause ");
            line.append(gcData.getCause());
            gcData.toString();
        } else {
            // Other samples get blank GC columns of full width, so the columns still line up.
            line.append(" | ");
            for (int i = GC_NUM; i > 0; i--)
                line.append(' ');
            line.append(" | ");
            for (int i = GC_DUR; i > 0; i--)
                line.append(' ');
            line.append(" | ");
        }
        line.append(SEP);
        return line;
    }

    public String getFullTimeStamp(long ts) {
        return TS_FORMATTER.format(new Date(ts));
    }

    /**
     * Each call returns a new reader that starts at the first sample.
     */
    InputStream getExportStream() {
        return new InputReader();
    }

    class InputReader extends InputStream {

        /**
         * Walks the memory samples; each refill takes one sample.
         */
        Iterator<Value2D> it;

        /**
         * Bytes of the current header or data line; null before the first read.
         */
        byte[] buffer;

        /**
         * Index of the next byte to hand out from buffer.
         */
        int pos = 0;

        public InputReader() {
            it = memoryConsumption.iterator();
        }

        /**
         * True until the header has been put in the buffer. The header refill takes no sample from
         * the iterator.
         */
        boolean headers = true;

        /* (non-Javadoc)
         * @see java.io.InputStream#read()
         */
        @Override
        public int read() throws IOException {
            // Refills when the buffer is missing or used up, and ends the stream when no sample is
            // left. An empty dataset therefore gives an empty stream, without even a header.
            if (buffer == null || pos == buffer.length)
                if (!it.hasNext()) 
                    return -1;
            if (buffer == null || pos == buffer.length) {
                if (!it.hasNext())
                    return -1;
                if(headers) {
                    buffer = getHeaders().getBytes();
                    headers = false;
                } else {
                    // getBytes uses the platform default charset.
                    buffer = readLine(it.next()).toString().getBytes();
                }
                pos = 0;
            }
            // Masking with 0xFF turns the signed byte into 0 to 255, as InputStream.read requires,
            // so that -1 still means end of stream only.
            if (pos < buffer.length)
                return buffer[pos++] & 0xFF;
            return -1;
        }

    }

    /**
     * Read-only storage around the given stream. It has no workspace path and no adapters.
     */
    static class ExportStorage implements IStorage {

        InputStream stream;

        String name;

        public ExportStorage(InputStream stream, String name) {
            this.stream = stream;
            this.name = name;
        }

        /* (non-Javadoc)
         * @see org.eclipse.core.resources.IStorage#getContents()
         */
        public InputStream getContents() throws CoreException {
            // Returns the same stream object on every call.
            return stream;
        }

        /* (non-Javadoc)
         * @see org.eclipse.core.resources.IStorage#getFullPath()
         */
        public IPath getFullPath() {
            return null;
        }

        /* (non-Javadoc)
         * @see org.eclipse.core.runtime.IAdaptable#getAdapter(java.lang.Class)
         */
        public <T> T getAdapter(Class<T> adapter) {
            return null;
        }

        /* (non-Javadoc)
         * @see org.eclipse.core.resources.IStorage#getName()
         */
        public String getName() {
            return name;
        }

        /* (non-Javadoc)
         * @see org.eclipse.core.resources.IStorage#isReadOnly()
         */
        public boolean isReadOnly() {
            return true;
        }

    }

    /**
     * Editor input around the export storage; the storage name serves as both title and tooltip.
     * getPersistable returns null, so the editor is not restored in a later session.
     */
    static class StringInput implements IStorageEditorInput {
        private IStorage storage;

        StringInput(IStorage storage) {
            this.storage = storage;
        }

        /* (non-Javadoc)
         * @see org.eclipse.ui.IEditorInput#exists()
         */
        public boolean exists() {
            // Always reports that the input exists, since its content is generated rather than
            // read from a file.
            return true;
        }

        /* (non-Javadoc)
         * @see org.eclipse.ui.IEditorInput#getImageDescriptor()
         */
        public ImageDescriptor getImageDescriptor() {
            return null;
        }

        /* (non-Javadoc)
         * @see org.eclipse.ui.IEditorInput#getName()
         */
        public String getName() {
            return storage.getName();
        }

        /* (non-Javadoc)
         * @see org.eclipse.ui.IEditorInput#getPersistable()
         */
        public IPersistableElement getPersistable() {
            return null;
        }

        /* (non-Javadoc)
         * @see org.eclipse.ui.IStorageEditorInput#getStorage()
         */
        public IStorage getStorage() {
            return storage;
        }

        /* (non-Javadoc)
         * @see org.eclipse.ui.IEditorInput#getToolTipText()
         */
        public String getToolTipText() {
            return storage.getName();
        }

        /* (non-Javadoc)
         * @see org.eclipse.core.runtime.IAdaptable#getAdapter(java.lang.Class)
         */
        public <T> T getAdapter(Class<T> adapter) {
            return null;
        }
    }

}
