/*
 * Builds the panel of buttons that turn the selected dump into stack flame graphs, thread
 * concurrency reports, memory graphs and lock wait graphs, and opens the results with the
 * desktop's default application. Each button handler gets content from FlameGraphAnalyzer, or from
 * the model directly for wait graphs. It writes that content into the dump's output directory
 * through HtmlWriter and then opens it. The two diff actions load a second dump, chosen in the
 * open dialog, on a SwingWorker thread. The other actions run on the event thread between
 * owner.startWaitCursor and stopWaitCursor. Model and analyzer are shared state that
 * dumpSelectionChanged replaces, and selectionChanged re-enables the buttons from the model's
 * contents.
 */
package com.sap.dbs.bo.hanaDumpAnalyzer;

import guru.nidi.graphviz.engine.Format;
import guru.nidi.graphviz.engine.Graphviz;
import guru.nidi.graphviz.engine.GraphvizJdkEngine;
import guru.nidi.graphviz.engine.GraphvizV8Engine;
import guru.nidi.graphviz.model.MutableGraph;
import guru.nidi.graphviz.parse.Parser;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Desktop;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.concurrent.ExecutionException;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.SwingUtilities;
import javax.swing.SwingWorker;

/**
 * Top level swing component for Flame Graph
 */
public final class FlameGraphView extends JPanel implements HanaDumpAnalyzerListener, FsdAnalyzerListener {
    /**
     * Name of the page copied from the classpath resource of the same name into the output
     * directory. createMixedConcurrencyFlameGraph then opens it, either through the owner's web
     * server or as a local file.
     */
    private static final String MIXED_CONCURRENCY_HTML = "mixedConcurrency.html";
    /**
     * Name of the classpath page that createMemoryFlameGraph copies into the output directory; for
     * OOM dumps it is the file opened at the end.
     */
    private static final String MEMORY_HTML = "memory.html";
    /**
     * Used only to register this view as a listener; its data changes are ignored in
     * FsdloadDataChanged.
     */
    private FSDLoadAnalyzer load;
    /**
     * Replaced by dumpSelectionChanged; every output path is derived from its file name.
     */
    private HanaDumpAnalyzerModel model;

    private HanaDumpAnalyzer owner;

    private JButton flameButton;
    private JButton diffButton;
    private FlameGraphOptionsView flameOptions;
    private JButton concurrencyFlameButton;

    private JButton memoryFlameButton;
    private JButton memoryDiffButton;
    private JButton blockedTransactionlockAnalysisButton;
    private JButton indexHandleWaitAnalysisButton;

    /**
     * Created for the current model and rebuilt whenever the model is replaced, so it reads the
     * same dump as model.
     */
    private FlameGraphAnalyzer flameGraphAnalyzer;

    /**
     * Constructor
     * 
     * @param load - the load instance of the component
     * @param openDialog - the open dialog
     * @throws IOException - In case of any I/O error occurs.
     */
    public FlameGraphView(FSDLoadAnalyzer load, HanaDumpAnalyzerModel model, HanaDumpAnalyzer owner,
            final HanaDumpFileOpenDialog openDialog) throws IOException {
        super();
        this.load = load;
        this.load.addListener(this);

        this.model = model;
        this.owner = owner;
        this.flameGraphAnalyzer = new FlameGraphAnalyzer(model, owner);
        this.model.addListener(this);

        // Stacks the grid of flame graph areas vertically above the lock analysis panel.
        setLayout(new BoxLayout(this, BoxLayout.Y_AXIS));

        this.flameButton = new JButton("Create Stack Flame");
        this.flameButton.setIcon(Util.getPicture("flame.png"));
        this.flameButton.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                // Runs synchronously on the event dispatch thread, so the wait cursor stays until
                // the graph has been written and opened; errors are handled inside
                // createStackFlameGraph.
                owner.startWaitCursor();
                createStackFlameGraph();
                owner.stopWaitCursor();
            }
        });

        this.diffButton = new JButton("Diff...");
        this.diffButton.setIcon(Util.getPicture("diff.png"));
        this.diffButton.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                // A null return, such as when the dialog is cancelled, does nothing and leaves the
                // cursor unchanged.
                HanaDumpFile file = openDialog.openFile();
                if (file != null) {
                    owner.startWaitCursor();
                    final HanaDumpFile file2 = file;
                    SwingWorker<Void, Void> worker = new SwingWorker<Void, Void>() {
                        @Override
                        protected Void doInBackground() throws Exception {
                            diffFlameGraph(file2);
                            return null;
                        }

                        @Override
                        protected void done() {
                            owner.stopWaitCursor();
                            try {
                                get();
                            } catch (ExecutionException e) {
                                JOptionPane.showMessageDialog(FlameGraphView.this, e.getCause().getMessage(), "Error",
                                        JOptionPane.ERROR_MESSAGE);
                            } catch (InterruptedException e1) {
                            }
                        }
                    };
                    worker.execute();
                }
            }
        });

        // The options dialog is created once and reused; its settings feed every stack flame
        // graph, including the one in the mixed concurrency view.
        this.flameOptions = new FlameGraphOptionsView(owner);
        JButton optionsButton = new JButton("Options...");
        optionsButton.setIcon(Util.getPicture("options.png"));
        optionsButton.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                flameOptions.setLocationRelativeTo(owner);
                flameOptions.setVisible(true);
            }
        });

        JPanel stackAreaPanel = new JPanel();
        stackAreaPanel
                .setBorder(BorderFactory.createTitledBorder(BorderFactory.createLineBorder(Color.black), "Stack"));
        stackAreaPanel.add(flameButton);
        stackAreaPanel.add(diffButton);
        stackAreaPanel.add(optionsButton);
        stackAreaPanel.add(Box.createHorizontalStrut(5));

        // The concurrency button handler matches these item texts literally, so renaming an item
        // needs the same change there.
        final JComboBox<String> concurrencyComboBox = new JComboBox<>(
                new String[] { "Flame Graph", "Mixed Flame Graph", "CSV" });

        this.concurrencyFlameButton = new JButton(" Thread Concurrency as");
        this.concurrencyFlameButton.setIcon(Util.getPicture("thread.png"));
        this.concurrencyFlameButton.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                owner.startWaitCursor();

                // The selected item is compared with each text in turn; an unmatched selection
                // does nothing, but the cursor is still set and reset.
                if ("Mixed Flame Graph".equals(concurrencyComboBox.getSelectedItem())) {
                    createMixedConcurrencyFlameGraph();
                } else if ("Flame Graph".equals(concurrencyComboBox.getSelectedItem())) {
                    createConcurrencyFlameGraph();
                } else if ("CSV".equals(concurrencyComboBox.getSelectedItem())) {
                    createConcurrencyCSVFile();
                }
                owner.stopWaitCursor();
            }
        });

        final JPanel threadAreaPanel = new JPanel();
        threadAreaPanel.setBorder(
                BorderFactory.createTitledBorder(BorderFactory.createLineBorder(Color.black), "Concurrency"));
        // The panel keeps its default FlowLayout, which ignores the BorderLayout constraints, so
        // the button and the combo box appear left to right in the order they are added.
        threadAreaPanel.add(this.concurrencyFlameButton, BorderLayout.WEST);
        threadAreaPanel.add(concurrencyComboBox, BorderLayout.CENTER);

        this.blockedTransactionlockAnalysisButton = new JButton("Blocked Transactions");
        this.blockedTransactionlockAnalysisButton.setIcon(Util.getPicture("thread.png"));
        this.blockedTransactionlockAnalysisButton.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                owner.startWaitCursor();
                // Failures are only traced and never shown to the user; because the exception is
                // caught, the cursor is restored in every case.
                try {
                    createBlockedTransactionsWaitGraph();
                } catch (Exception e1) {
                    Util.trace(
                            "Warning: There is a problem when creating the blocked transactions waitgraph. " + e1.getMessage());
                }
                owner.stopWaitCursor();
            }
        });

        this.indexHandleWaitAnalysisButton = new JButton("IndexHandle Waits");
        this.indexHandleWaitAnalysisButton.setIcon(Util.getPicture("thread.png"));
        this.indexHandleWaitAnalysisButton.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                owner.startWaitCursor();
                try {
                    // Unlike the blocked transactions handler, only the bare exception message is
                    // traced.
                    createIndexHandleWaitGraph();

                } catch (Exception e1) {
                    Util.trace(e1.getMessage());
                }

                owner.stopWaitCursor();
            }
        });

        final JPanel lockAreaPanel = new JPanel();
        lockAreaPanel.setBorder(
                BorderFactory.createTitledBorder(BorderFactory.createLineBorder(Color.black), "Lock Analysis"));
        lockAreaPanel.add(this.blockedTransactionlockAnalysisButton, BorderLayout.WEST);
        lockAreaPanel.add(this.indexHandleWaitAnalysisButton, BorderLayout.CENTER);

        this.memoryFlameButton = new JButton("OOM Flame Graph");
        this.memoryFlameButton.setIcon(Util.getPicture("flame.png"));
        this.memoryFlameButton.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                owner.startWaitCursor();
                // The empty id extractor is passed on to the memory concurrency graph that is
                // built for OOM dumps.
                createMemoryFlameGraph("");
                owner.stopWaitCursor();
            }
        });

        this.memoryDiffButton = new JButton("Memory Leak Detection (Diff)...");
        this.memoryDiffButton.setIcon(Util.getPicture("diff.png"));
        this.memoryDiffButton.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                // Same flow as the stack Diff button, but it builds the memory diff graph.
                HanaDumpFile file = openDialog.openFile();
                if (file != null) {
                    owner.startWaitCursor();
                    final HanaDumpFile file2 = file;
                    SwingWorker<Void, Void> worker = new SwingWorker<Void, Void>() {
                        @Override
                        protected Void doInBackground() throws Exception {
                            diffMemoryFlameGraph(file2);
                            return null;
                        }

                        @Override
                        protected void done() {
                            owner.stopWaitCursor();
                            try {
                                get();
                            } catch (ExecutionException e) {
                                JOptionPane.showMessageDialog(FlameGraphView.this, e.getCause().getMessage(), "Error",
                                        JOptionPane.ERROR_MESSAGE);
                            } catch (InterruptedException e1) {
                            }
                        }
                    };
                    worker.execute();
                }
            }
        });

        JPanel memoryAreaPanel = new JPanel();
        memoryAreaPanel
                .setBorder(BorderFactory.createTitledBorder(BorderFactory.createLineBorder(Color.black), "Memory"));

        memoryAreaPanel.add(this.memoryFlameButton);
        memoryAreaPanel.add(this.memoryDiffButton);

        // Three equal-height rows for the stack, concurrency and memory areas; the lock panel is
        // added separately below the grid.
        JPanel areaPanel = new JPanel(new GridLayout(3, 1));

        stackAreaPanel.setAlignmentX(LEFT_ALIGNMENT);
        threadAreaPanel.setAlignmentX(LEFT_ALIGNMENT);
        memoryAreaPanel.setAlignmentX(LEFT_ALIGNMENT);

        areaPanel.add(stackAreaPanel);
        areaPanel.add(threadAreaPanel);
        areaPanel.add(memoryAreaPanel);

        add(areaPanel);
        add(lockAreaPanel);
        areaPanel.setBorder(
                BorderFactory.createTitledBorder(BorderFactory.createLineBorder(Color.black), "Flame Graph"));

        // Sets the initial enabled state of the buttons from the model passed in.
        selectionChanged();
    }

    /**
     * Renders the model's index handle wait graph, held as DOT text, to SVG and opens it. If
     * rendering fails for any reason, the raw DOT text is written to indexHandleStates.dot and
     * opened instead. An empty graph string only shows an information message.
     */
    private void createIndexHandleWaitGraph() throws Exception {
        Format format = Format.SVG;
        if (model.getIndexMgrWaitGraph().length() > 0) {
            String waitGraphFile;
            try {
                MutableGraph g = Parser.read(model.getIndexMgrWaitGraph());
                // The V8 engine is tried first, with the JDK JavaScript engine as fallback; this
                // global engine setting is applied again on every call.
                Graphviz.useEngine(new GraphvizV8Engine(), new GraphvizJdkEngine());
                // Raises the memory given to the JavaScript Graphviz engine to 32,000,000 bytes;
                // the rendered result's toString gives the SVG text that openSvg writes.
                waitGraphFile = Graphviz.fromGraph(g).totalMemory(32000000).render(format).toString();
                openSvg("IndexHandleWaitGraph.svg", waitGraphFile, true);
            } catch (Throwable t) {
                File indexHandleStates = new File(Util.getOutputDir(true, model.getFileName(), "", false)
                        + File.separator + "indexHandleStates.dot");
                // The .dot file is removed when the JVM exits normally.
                indexHandleStates.deleteOnExit();

                BufferedWriter bw = null;
                OutputStreamWriter osw = null;
                FileOutputStream fos = null;

                try {
                    fos = new FileOutputStream(indexHandleStates);
                    osw = new OutputStreamWriter(fos, StandardCharsets.UTF_8);
                    bw = new BufferedWriter(osw);
                    bw.write(model.getIndexMgrWaitGraph());
                    // Closing the writer flushes the text before the file is opened; the finally
                    // block closes all three streams again in case write or open throws.
                    bw.close();
                    Desktop.getDesktop().open(indexHandleStates);
                } finally {
                    Util.safeClose(bw);
                    Util.safeClose(osw);
                    Util.safeClose(fos);
                }
            }
        } else
            JOptionPane.showMessageDialog(this,
                    "No index handle waiting status recorded from the runtimedump selected!", "", JOptionPane.INFORMATION_MESSAGE);
    }

    /**
     * Same render-or-fallback sequence as createIndexHandleWaitGraph, using the blocked
     * transaction wait graph and blockedTransactionWaitgraph.dot as the fallback file. Exceptions
     * from the fallback reach the button handler, which traces them.
     */
    private void createBlockedTransactionsWaitGraph() throws Exception {
        Format format = Format.SVG;
        if (model.getBlockedTransactionWaitGraph().length() > 0) {
            String waitGraphFile;
            try {
                MutableGraph g = Parser.read(model.getBlockedTransactionWaitGraph());
                Graphviz.useEngine(new GraphvizV8Engine(), new GraphvizJdkEngine());
                waitGraphFile = Graphviz.fromGraph(g).totalMemory(32000000).render(format).toString();
                openSvg("BlockedTransactionsWaitGraph.svg", waitGraphFile, true);
            } catch (Throwable t) {
                File waitDotGraph = new File(Util.getOutputDir(true, model.getFileName(), "", false) + File.separator
                        + "blockedTransactionWaitgraph.dot");
                waitDotGraph.deleteOnExit();

                BufferedWriter bw = null;
                OutputStreamWriter osw = null;
                FileOutputStream fos = null;

                try {
                    fos = new FileOutputStream(waitDotGraph);
                    osw = new OutputStreamWriter(fos, StandardCharsets.UTF_8);
                    bw = new BufferedWriter(osw);
                    bw.write(model.getBlockedTransactionWaitGraph());
                    bw.close();
                    Desktop.getDesktop().open(waitDotGraph);
                } finally {
                    Util.safeClose(bw);
                    Util.safeClose(osw);
                    Util.safeClose(fos);
                }
            }
        } else
            JOptionPane.showMessageDialog(this,
                    "No Blocked Transactions situation detected from the runtimedump selected!", "", JOptionPane.INFORMATION_MESSAGE);

    }

    /**
     * Builds stackFlame.svg from the flame graph options and opens it. Only an explicit No in the
     * confirmation stops the run; closing the dialog returns CLOSED_OPTION and continues. A null
     * or empty result ends silently, and any failure is shown in an error dialog.
     */
    private void createStackFlameGraph() {
        if (flameOptions.getOption(FlameGraphOptionsView.FlameGraphOption.REVERSE_STACK)
                && flameOptions.getOption(FlameGraphOptionsView.FlameGraphOption.SHOW_THREAD_INFORMATION)) {
            int reply = JOptionPane.showConfirmDialog(this,
                    "\"Reverse Stack\" and \"Show thread information\" options are both selected.\n"
                            + "Usually \"Reverse Stack\" option makes more sense without thread information. Continue?",
                    "", JOptionPane.YES_NO_OPTION);
            if (reply == JOptionPane.NO_OPTION) {
                return;
            }
        }
        try {
            String flameGraph = this.flameGraphAnalyzer.createStackFlameGraphFile("stackFlame", "", "", flameOptions,
                    false, false);
            if (flameGraph == null || flameGraph.length() < 1)
                return;
            openSvg("stackFlame.svg", flameGraph, true);
        } catch (Throwable t) {
            JOptionPane.showMessageDialog(this, t.getMessage(), "Error", JOptionPane.ERROR_MESSAGE);
        }
    }

    /**
     * Called on the diff button's worker thread. It loads the chosen dump into a fresh model with
     * its own progress view, builds the diff against the current dump, and opens diff.svg.
     * Exceptions propagate to the worker, whose done method shows them.
     */
    void diffFlameGraph(HanaDumpFile diffFile) throws IOException, ParseException {
        HanaDumpAnalyzerModel model2 = new HanaDumpAnalyzerModel();
        model2.addProgressIndicatorListener(new ProgressIndicatorView(this.owner));
        model2.loadFile(diffFile);
        String flameGraphFile = this.flameGraphAnalyzer.createDiffFlameGraphFile(diffFile, model2, "", flameOptions,
                false, false);
        openSvg("diff.svg", flameGraphFile, true);
    }

    private void createConcurrencyFlameGraph() {
        try {
            String flameGraph = this.flameGraphAnalyzer.createConcurrencyFlameGraphFile("concurrencyFlame", "", "",
                    this, false, false);
            // Unlike the other graph methods, only a null result stops here; an empty string is
            // still written to concurrencyFlame.svg and opened.
            if (flameGraph == null)
                return;
            openSvg("concurrencyFlame.svg", flameGraph, true);
        } catch (Throwable t) {
            JOptionPane.showMessageDialog(this, t.getMessage(), "Error", JOptionPane.ERROR_MESSAGE);
        }
    }

    /**
     * Produces the mixed view in a fixed order. First mixedConcurrency.html is copied from the
     * classpath. Then a concurrency graph and a stack graph, both built with the same id
     * extractor, are written without being opened. Last, the page is opened. The page is requested
     * over HTTP from the owner's host and port; if browsing fails, the local copy in the output
     * directory is opened instead. A null or empty graph ends the method before the page is
     * opened.
     */
    private void createMixedConcurrencyFlameGraph() {
        if (!this.flameOptions.getOption(FlameGraphOptionsView.FlameGraphOption.SHOW_THREAD_INFORMATION)) {
            int reply = JOptionPane.showConfirmDialog(this,
                    "\"Show thread information\" options is not selected.\n"
                            + "Usually \"Show thread information\" option should be selected in order to "
                            + "correlate the concurrency information with the stack information. Continue?",
                    "", JOptionPane.YES_NO_OPTION);
            if (reply == JOptionPane.NO_OPTION) {
                return;
            }
        }

        try {
            HtmlWriter writer = new HtmlWriter(Util.getOutputDir(true, model.getFileName(), "", false),
                    MIXED_CONCURRENCY_HTML, false);
            writer.writeTextFileToHtml(getClass().getResourceAsStream('/' + MIXED_CONCURRENCY_HTML));
            writer.finalizeHtml();
            // Regular expression capturing the digits after "thr="; both graph builders receive it
            // so that they use the same id pattern.
            String idExtractor = "thr=(\\d+)";
            String mixedConcurrencyFlame = this.flameGraphAnalyzer.createConcurrencyFlameGraphFile(
                    "mixedConcurrencyFlame", "", idExtractor, this, false, false);
            if (mixedConcurrencyFlame == null || mixedConcurrencyFlame.length() < 1)
                return;
            openSvg("mixedConcurrencyFlame.svg", mixedConcurrencyFlame, false);
            String mixedStackFlame = this.flameGraphAnalyzer.createStackFlameGraphFile("mixedStackFlame", "",
                    idExtractor, flameOptions, false, false);
            if (mixedStackFlame == null || mixedStackFlame.length() < 1)
                return;
            openSvg("mixedStackFlame.svg", mixedStackFlame, false);
            try {
                // The URL path uses the output directory from getOutputDir called with false as
                // first argument, while the fallback file uses true.
                Desktop.getDesktop().browse(new URI("http://" + this.owner.getHostname() + ":" + this.owner.getPort()
                        + "/" + Util.getOutputDir(false, model.getFileName(), "", false) + "/" + MIXED_CONCURRENCY_HTML));
            } catch (Throwable t) {
                Util.trace("WARNING: Could not start web server to run the mixed concurrency FlameGraph. "
                        + t.getMessage());
                File mixedConcurrencyHtml = new File(Util.getOutputDir(true, model.getFileName(), "", false)
                        + File.separator + MIXED_CONCURRENCY_HTML);
                Desktop.getDesktop().open(mixedConcurrencyHtml);
            }
        } catch (Throwable t) {
            JOptionPane.showMessageDialog(this, t.getMessage(), "Error", JOptionPane.ERROR_MESSAGE);
        }

    }

    /**
     * Write a scalable svg file into an html file. The according js script will
     * be added to the html file and opened after the write action.
     * 
     * @param name - the name of the svg file and the html file.
     * @param svgFile - the svgFile content
     * @param directOpen - whether directly open the file after finishing the write action
     * @throws IOException - In case of any I/O errors.
     */
    public void openSvgHtml(String name, String svgFile, boolean directOpen) throws IOException {
        // The page is written into the dump's output directory as name plus ".html", so the name
        // "memory" gives memory.html; the directory is computed again below to locate the file for
        // opening.
        HtmlWriter writer = new HtmlWriter(Util.getOutputDir(true, model.getFileName(), "", false), name + ".html",
                false);
        writer.addScalingSVG(name, svgFile, "svg");
        writer.addDefaultOpenScript();
        writer.endBody();
        writer.finalizeHtml();
        File file = new File(Util.getOutputDir(true, model.getFileName(), "", false) + File.separator + name + ".html");
        // Files written here are temporary and are deleted when the JVM exits normally.
        file.deleteOnExit();
        if (directOpen) {
            Desktop.getDesktop().open(file);
        }
    }

    /**
     * Write an svg file into a file in the output directory and open it after the
     * write action if requested.
     * 
     * @param name - the name of the written file.
     * @param svgFile - the svgFile content
     * @param directOpen - whether directly open the file after finishing the write action
     * @throws IOException - In case of any I/O errors.
     */
    public void openSvg(String name, String svgFile, boolean directOpen) throws IOException {
        // Although HtmlWriter is used, the file is written under exactly the given name, such as
        // "stackFlame.svg", with the SVG text as its content.
        HtmlWriter writer = new HtmlWriter(Util.getOutputDir(true, model.getFileName(), "", false), name, false);
        writer.writeHtml(svgFile);
        writer.finalizeHtml();
        File file = new File(Util.getOutputDir(true, model.getFileName(), "", false) + File.separator + name);
        file.deleteOnExit();
        // With directOpen false the file is only written, so callers can write several files and
        // then open one other file at the end.
        if (directOpen) {
            Desktop.getDesktop().open(file);
        }
    }

    /**
     * Writes one CSV line for a thread, then recurses into its children with the indent extended
     * by "  -> ". A tree is therefore written depth first, with each parent before its children.
     * Level is the indent length divided by the five characters of indentString: a grandchild has
     * the indent "  ->   -> " of length 10, which gives Level=2.
     */
    private void printThreadRecursively(HanaThread thread, BufferedWriter bw, String indent) throws IOException {
        String indentString = "  -> ";

        // Left-justified fixed widths keep the columns aligned, and the indent placed before
        // ThreadID makes the nesting visible inside each line.
        String threadInfo = "Level=%-3d, %sThreadID=%-12d, TID=%-12d, Parent=%-12s, CID=%-12d, "
                + "LCID=%-12d, State=%-25s, SQLUser=%-12s, AppUser=%-12s,%s";
        // Parent shows "---" for a root thread, and missing user names become empty quoted
        // strings. The statement has its newlines removed and its quotes doubled so it stays one
        // quoted CSV field: SQL select "A" becomes "Statement=select ""A""".
        threadInfo = String.format(threadInfo,

                indent.length() / indentString.length(), indent, thread.getThreadId(), thread.getTransactionId(),
                thread.getParentThread() != null ? String.format("%d", thread.getParentThread().getThreadId())
                        : "---",
                thread.getConnectionId(), thread.getLogicalConnectionId(), thread.getState(),
                "\"" + (thread.getSqlUser() != null ? thread.getSqlUser() : "") + "\"",
                "\"" + (thread.getApplicationUser() != null ? thread.getApplicationUser() : "") + "\"",

                thread.getSQL() == null ? "\"Statement=\""
                        : "\"Statement=" + thread.getSQL().replaceAll("\n", "").replaceAll("\"", "\"\"") + "\"");

        bw.write(threadInfo);

        bw.newLine();
        for (HanaThread child : thread.getChildren())
            printThreadRecursively(child, bw, indent + indentString);
    }

    /**
     * Writes a CSV of thread trees named threads_ plus the current timestamp and opens it, or
     * reports that no tree qualifies. Any failure closes the streams and shows the error message.
     */
    private void createConcurrencyCSVFile() {
        BufferedWriter bw = null;
        OutputStreamWriter osw = null;
        FileOutputStream fos = null;
        try {
            File textFile = new File(
                    Util.getOutputDir(true, model.getFileName(), "", false) + File.separator + "threads_"
                            + new SimpleDateFormat("yyyyMMddhhmmss").format(new Date()) + ".csv");
            textFile.deleteOnExit();

            fos = new FileOutputStream(textFile);
            osw = new OutputStreamWriter(fos, StandardCharsets.UTF_8);
            bw = new BufferedWriter(osw);
            // separator hint for Excel, written as the first line of the file
            bw.write("SEP=,");
            bw.newLine();

            int count = 0;
            for (HanaThread thread : model.getThreadList()) {
                // Only roots are printed, because printThreadRecursively covers their descendants.
                // A root qualifies when it has a transaction id other than -1 or at least one
                // child, so isolated threads without a transaction are left out.
                if (thread.getParentThread() == null && (thread.getTransactionId() != -1
                        || thread.getChildren().size() > 0)) {
                    this.printThreadRecursively(thread, bw, "");
                    // Leaves a blank line between consecutive thread trees.
                    bw.newLine();
                    count++;
                }
            }
            // Closed before opening so the viewer sees the flushed contents.
            bw.close();
            fos.close();

            // When no tree qualified, the file, which holds only the separator line, is not opened
            // and is deleted at JVM exit.
            if (count == 0) {
                JOptionPane.showMessageDialog(this, "No threads found in dump.", "", JOptionPane.INFORMATION_MESSAGE);
                return;
            }

            Desktop.getDesktop().open(textFile);
        } catch (Throwable t) {
            Util.safeClose(bw);
            Util.safeClose(osw);
            Util.safeClose(fos);

            JOptionPane.showMessageDialog(this, t.getMessage(), "Error", JOptionPane.ERROR_MESSAGE);
        }

    }

    /**
     * Creates the memory flame graph and, for OOM dumps, the memory concurrency
     * flame graph.
     * 
     * @param idExtractor - Extracts the id and the description.
     */
    protected void createMemoryFlameGraph(String idExtractor) {
        try {
            // write the html page that shows the memory flame graphs
            HtmlWriter writer = new HtmlWriter(Util.getOutputDir(true, model.getFileName(), "", false), MEMORY_HTML,
                    false);
            writer.writeTextFileToHtml(getClass().getResourceAsStream('/' + MEMORY_HTML));
            writer.finalizeHtml();
            // A null or empty graph ends the method after memory.html has already been written.
            String memoryFlameGraph = this.flameGraphAnalyzer.createMemoryFlameGraphFile(this, false, false);

            if (memoryFlameGraph == null || memoryFlameGraph.length() < 1)
                return;

            // check if the memory consist of all memory areas
            if (this.flameGraphAnalyzer.getMemoryDeviation() > 0.1) {
                JOptionPane
                        .showMessageDialog(
                                this, "There seems to be a problem on M_HEAP_MEMORY. the sum up of all \n"
                                        + "alloctor memory is "
                                        + String.format("%.2f", this.flameGraphAnalyzer.getMemoryDeviation() * 100)
                                        + "%" + " smaller" + " than the root alloctor inclusive used \n"
                                        + "memory, please check the " + "M_HEAP_MEMORY manually!",
                                "Info", JOptionPane.INFORMATION_MESSAGE);
            }

            if (model.isOOMDump() == false) {// for the std mm dump.
                // In this branch isOOMDump is false, so the open flag evaluates to true and
                // memory.svg is opened directly.
                openSvg("memory.svg", memoryFlameGraph, (model.isOOMDump() ? false : true));
                return;
            } else {// for oomdump
                // For OOM dumps, memory.svg and memoryConcurrency.svg are only written;
                // memory.html is the file opened at the end.
                openSvg("memory.svg", memoryFlameGraph, false);

                String memoryConcurrencyFlameGraph = this.flameGraphAnalyzer.createMemoryConcurrencyFlameGraphFile(this,
                        idExtractor, false, false);
                // If no concurrency graph is produced, nothing is opened at all for an OOM dump.
                if (memoryConcurrencyFlameGraph == null || memoryConcurrencyFlameGraph.length() < 1)
                    return;
                openSvg("memoryConcurrency.svg", memoryConcurrencyFlameGraph, false);

                File memoryConcurrencyHtml = new File(
                        Util.getOutputDir(true, model.getFileName(), "", false) + File.separator + "memory.html");
                memoryConcurrencyHtml.deleteOnExit();
                Desktop.getDesktop().open(memoryConcurrencyHtml);
            }
        } catch (Throwable t) {
            JOptionPane.showMessageDialog(this, t.getMessage(), "Error", JOptionPane.ERROR_MESSAGE);
        }
    }

    /**
     * Memory counterpart of diffFlameGraph, also run on a worker thread; the memory diff takes no
     * flame graph options and writes memoryDiff.svg.
     */
    void diffMemoryFlameGraph(HanaDumpFile diffFile) throws IOException, ParseException {
        HanaDumpAnalyzerModel model2 = new HanaDumpAnalyzerModel();
        model2.addProgressIndicatorListener(new ProgressIndicatorView(this.owner));
        model2.loadFile(diffFile);
        String flameGraph = this.flameGraphAnalyzer.createDiffMemoryFlameGraphFile(diffFile, model2, false, false);
        openSvg("memoryDiff.svg", flameGraph, true);
    }

    /**
     * Changes the state of the components in this panel due to a change of the
     * selection.
     */
    @Override
    public void selectionChanged() {
        // Posted to the event dispatch thread so the button states change there whatever thread
        // calls this. The model is read when the task runs, so a model swapped in before then is
        // the one used.
        SwingUtilities.invokeLater(new Runnable() {
            @Override
            public void run() {
                // Stack-based actions need at least one stack; the options button is never
                // disabled.
                boolean enabled = FlameGraphView.this.model.getStackList().size() > 0;
                FlameGraphView.this.flameButton.setEnabled(enabled);
                FlameGraphView.this.diffButton.setEnabled(enabled);
                FlameGraphView.this.concurrencyFlameButton.setEnabled(enabled);

                // The memory graphs need the M_HEAP_MEMORY statistic to exist in the dump.
                enabled = FlameGraphView.this.model.getStatistic("M_HEAP_MEMORY") != null;
                FlameGraphView.this.memoryFlameButton.setEnabled(enabled);
                FlameGraphView.this.memoryDiffButton.setEnabled(enabled);

                enabled = FlameGraphView.this.model.getBlockedTransactionWaitGraph().length() > 0;
                FlameGraphView.this.blockedTransactionlockAnalysisButton.setEnabled(enabled);

                enabled = FlameGraphView.this.model.isIndexHandleWait();
                FlameGraphView.this.indexHandleWaitAnalysisButton.setEnabled(enabled);
            }
        });
    }

    /**
     * Ignores changes of the load data.
     */
    @Override
    public void FsdloadDataChanged() {
    }

    /**
     * Switches the view to another dump. A null model is ignored; otherwise the model, the
     * analyzer and the listener registration move to the new dump and the buttons are refreshed.
     * The model is assigned before the analyzer is built, so if that step throws IOException, the
     * trace names the new dump while the old analyzer stays in place.
     */
    @Override
    public void dumpSelectionChanged(HanaDumpAnalyzerModel currentModel) {
        try {
            if (currentModel == null)
                return;

            model = currentModel;
            this.flameGraphAnalyzer = new FlameGraphAnalyzer(model, this.owner);
            this.model.addListener(this);
            selectionChanged();

        } catch (IOException e) {
            Util.trace(
                    "WARNING: A problem happens when selecting the dump: " + this.model.getFileName() + ". "
                            + e.getMessage());
        }
    }
}
