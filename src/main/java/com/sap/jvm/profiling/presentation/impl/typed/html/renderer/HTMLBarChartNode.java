/*
 * Draws a single-bar value chart off screen and writes it into the HTML sink as an image. The
 * width and height fields size a fresh AwtRenderer on each render call, and setBounds changes them
 * for later calls. The title comes from the initializer if it has one, otherwise from the name of
 * the first graph added, otherwise the word "Chart". The finished image is written under a random
 * tag with the node's alt text, then the image and renderer are released.
 */
package com.sap.jvm.profiling.presentation.impl.typed.html.renderer;

import com.sap.jvm.profiling.presentation.impl.html.HTMLSink;
import com.sap.jvm.profiling.ui.graph.GraphChartContainer;
import com.sap.jvm.profiling.ui.graph.SingleBarValueChart;
import com.sap.jvm.profiling.ui.graph.awt.renderer.AwtRenderer;
import com.sap.jvm.profiling.ui.graph.dataset.SingeBarDataSet;
import com.sap.jvm.profiling.ui.graph.renderer.Color;
import com.sap.jvm.profiling.viewer.renderer.BarChartNode;

import java.awt.image.BufferedImage;

/**
* The renderer tree node for an HTML bar chart.
*/
public class HTMLBarChartNode extends BarChartNode implements HTMLRendererNode {

    /**
     * Renderer size used by each render call; setBounds replaces both values.
     */
    private int width;
    private int height;

    /**
     * Creates a bar chart node.
     * 
     * @param width the width.
     * @param height the height.
     */
    public HTMLBarChartNode(int width, int height) {
        this.width = width;
        this.height = height;
    }

    /**
     * Sets the dimension of this chart.
     * 
     * @param width the width.
     * @param height the height.
     */
    public void setBounds(int width, int height) {
        this.width = width;
        this.height = height;
    }

    /**
     * No defined alignment.
     * 
     * {@inheritDoc HTMLRendererNode#getAlignment()}
     */
    @Override
    public int getAlignment() {
        // -1 stands for no alignment; chart nodes do not delegate alignment to a child.
        return -1;
    }

    /**
     * {@inheritDoc HTMLRendererNode#render(HTMLSink)}
     */
    @Override
    public void render(HTMLSink sink) {
        final AwtRenderer renderer = new AwtRenderer(width, height);
        renderer.setDefaultBackground(Color.WHITE);
        GraphChartContainer chartsContainer = new GraphChartContainer(renderer, 1);
        chartsContainer.enableCellMarginBottom(false);
        final SingleBarValueChart barChart = new SingleBarValueChart(chartsContainer);
        chartsContainer.addChart(barChart);
        // The data is added before the title is chosen so that the fallback below can read the
        // first graph's name.
        barChart.addGraph(getData());
        if (getInitializer() != null) {
            // A null initializer title leaves the title unset here; the graph-name fallback is
            // used only when there is no initializer at all.
            if (getInitializer().getChartTitle() != null) {
                chartsContainer.setChartTitle(getInitializer().getChartTitle(), 0);
            }
            // The callback is handed to the container instead of being run here, and it passes
            // both this chart and this node to the initializer.
            chartsContainer.setInitializer(new Runnable() {
                @Override
                public void run() {
                    getInitializer().init(barChart, HTMLBarChartNode.this);
                }
            });
        } else {
            // With no graphs the title is "Chart"; if the first graph is named "Heap", the title
            // is "Heap".
            String name = barChart.getAllGraphs().isEmpty() ? "Chart"
                    : barChart.getAllGraphs().get(0).getName();
            chartsContainer.setChartTitle(name, 0);
        }

        BufferedImage img = renderer.getImage();
        // Covers the whole rendered image, so the written image matches the renderer's width and
        // height.
        BufferedImage bi = img.getSubimage(0, 0, img.getWidth(), img.getHeight());
        // The random part is a double in [0, 1000) appended as text, so the tag looks like
        // "singlebargraph412.37…".
        StringBuilder tmpTag = new StringBuilder("singlebargraph" + Math.random() * 1000);
        sink.writeImage(tmpTag.toString(), bi, getAltTag());
        // This cleanup runs only after writeImage returns, because the sink still needs the image
        // up to that point.
        bi.flush();
        renderer.dispose();
    }

    /**
     * {@inheritDoc HTMLRendererNode#needsTextColor()}
     */
    @Override
    public boolean needsTextColor() {
        return false;
    }

}
