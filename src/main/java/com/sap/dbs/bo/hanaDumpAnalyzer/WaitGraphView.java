/*
 * Shows a titled panel with one button that turns the model's wait graph text into a picture and
 * opens it. The button runs createWaitGraph, which parses the graph as dot text, renders it to SVG
 * in the per-dump folder that Util.getOutputDir prepares under the temporary directory, and opens
 * the file with the desktop's default application. If any step of that fails, the raw dot text is
 * saved and opened instead. The panel listens to both the load analyzer and the model, and enables
 * the button only while the current model's wait graph text is non-empty.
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
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.nio.charset.StandardCharsets;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.SwingUtilities;

/**
 * The view for the wait graph
 */
public final class WaitGraphView extends JPanel implements HanaDumpAnalyzerListener, FsdAnalyzerListener
{
    /**
     * The FSD Load Analyzer
     */
    private FSDLoadAnalyzer load;

    /**
     * The main model
     */
    private HanaDumpAnalyzerModel model;

    /**
     * The button for creating the wait graph
     */
    private JButton waitGraphButton;

    /**
     * Constructor
     *
     * @param load
     * @param model
     * @param owner
     */
    @SuppressWarnings("serial")
    public WaitGraphView(final FSDLoadAnalyzer load, final HanaDumpAnalyzerModel model, final HanaDumpAnalyzer owner)
    {
        // Set the model and listeners
        this.load = load;
        this.load.addListener(this);
        this.model = model;
        this.model.addListener(this);

        // create layout
        setLayout(new BorderLayout());

        // Create graph button
        waitGraphButton = new JButton("Create Wait Graph");
        // getPicture returns null when reading the image fails with an IOException, and the button
        // then shows no icon.
        waitGraphButton.setIcon(Util.getPicture("graph.png"));
        waitGraphButton.addActionListener(new ActionListener()
        {
            @Override
            public void actionPerformed(ActionEvent e)
            {
                // The wait cursor is reset in the finally block, so it is cleared even when
                // creation fails; any Throwable, including one from the fallback path, ends in an
                // error dialog showing its message.
                owner.startWaitCursor();
                try
                {
                    createWaitGraph();
                }
                catch (final Throwable t)
                {
                    JOptionPane.showMessageDialog(WaitGraphView.this, t.getMessage(), "Error", JOptionPane.ERROR_MESSAGE);
                }
                finally
                {
                    owner.stopWaitCursor();
                }
            }
        });

        JPanel areaPanel = new JPanel();
        // areaPanel keeps JPanel's default FlowLayout, so the button stays centred at its
        // preferred size rather than stretching.
        areaPanel.add(waitGraphButton, BorderLayout.CENTER);
        add(areaPanel, BorderLayout.CENTER);

        setBorder(BorderFactory.createTitledBorder(BorderFactory.createLineBorder(Color.black), "Wait Graph"));

        // Sets the button's first enabled state from the model given to the constructor.
        selectionChanged();
    }

    /**
     * Create the wait graph and open it
     *
     * @throws IOException
     */
    private void createWaitGraph() throws IOException
    {
        try
        {
            // Create the visualization in the default tmp folder ad only open the file
            File waitGraph = new File(Util.getOutputDir(true, model.getFileName(), "", false) + "waitgraph.SVG");
            waitGraph.deleteOnExit();

            // graphviz-java tries the listed engines in order, so the JDK engine is used only when
            // the V8 engine cannot be used.
            MutableGraph g = Parser.read(model.getWaitGraph());
            Graphviz.useEngine(new GraphvizV8Engine(), new GraphvizJdkEngine());
            // The memory limit passed to the rendering engine is 32 * 1000 * 1000 = 32,000,000
            // bytes.
            Graphviz.fromGraph(g).totalMemory(32 * 1000 * 1000).render(Format.SVG).toFile(waitGraph);
            Desktop.getDesktop().open(waitGraph);
        }
        catch (final Throwable t)
        {
            // Rendering failed: save and open the dot source instead
            File waitDotGraph = new File(Util.getOutputDir(true, model.getFileName(), "", false) + "waitdotgraph.dot");
            waitDotGraph.deleteOnExit();

            BufferedWriter bw = null;
            OutputStreamWriter osw = null;
            FileOutputStream fos = null;
            try
            {
                fos = new FileOutputStream(waitDotGraph);
                osw = new OutputStreamWriter(fos, StandardCharsets.UTF_8);
                bw = new BufferedWriter(osw);
                bw.write(model.getWaitGraph());
                // Closing here flushes the buffered text to disk before the file is announced and
                // opened; the later safeClose calls then only close streams that are already
                // closed.
                bw.close();

                JOptionPane.showMessageDialog(this, "Saved wait graph at " + waitDotGraph.getAbsolutePath(), "", JOptionPane.INFORMATION_MESSAGE);
                Desktop.getDesktop().open(waitDotGraph);
            }
            finally
            {
                Util.safeClose(bw);
                Util.safeClose(osw);
                Util.safeClose(fos);
            }
        }
    }

    @Override
    public void FsdloadDataChanged()
    {
        // Do nothing
    }

    @Override
    public void selectionChanged()
    {
        SwingUtilities.invokeLater(new Runnable()
        {
            @Override
            public void run()
            {
                // Runs later on the Swing event thread, so the button is updated off the caller's
                // thread; an empty graph string disables it.
                boolean enabled = model.getWaitGraph().length() > 0;
                waitGraphButton.setEnabled(enabled);
            }
        });
    }

    @Override
    public void dumpSelectionChanged(HanaDumpAnalyzerModel model)
    {
        // Invalid model
        if (model == null)
        {
            // A null model is ignored and the panel keeps showing the previous one.
            return;
        }

        // Update model
        this.model = model;
        // Registering with the new model makes its later selection changes refresh this button.
        this.model.addListener(this);

        // Set selection of view
        selectionChanged();
    }
}
