/*
 * Draws a multi-bar chart off screen and writes it into the HTML sink as an image. Each render
 * builds a new AwtRenderer from the width and height set in the constructor. When an initializer
 * is present, its title is used and its init callback is registered with the container; otherwise
 * the title is "Chart". The data is added after that setup. The image is then written under a
 * random tag with the alt text, and the image and renderer are released.
 */
package com.sap.jvm.profiling.presentation.impl.typed.html.renderer;

import com.sap.jvm.profiling.presentation.impl.html.HTMLSink;
import com.sap.jvm.profiling.ui.graph.BarGraphChart;
import com.sap.jvm.profiling.ui.graph.GraphChartContainer;
import com.sap.jvm.profiling.ui.graph.awt.renderer.AwtRenderer;
import com.sap.jvm.profiling.ui.graph.renderer.Color;
import com.sap.jvm.profiling.viewer.renderer.BarsChartNode;

import java.awt.image.BufferedImage;

/**
* The renderer tree node for an HTML bars chart.
*/
public class HTMLBarsChartNode extends BarsChartNode implements HTMLRendererNode {

    /**
     * Fixed at construction; unlike the single-bar node, this class has no setBounds.
     */
    private int width;
    private int height;

    /**
     * Creates a bar chart node.
     * 
     * @param width the width.
     * @param height the height.
     */
    public HTMLBarsChartNode(int width, int height) {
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
        // -1 means no defined alignment.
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
        // The two flag arguments are passed through unchanged to BarGraphChart.
        final BarGraphChart barChart = new BarGraphChart(chartsContainer, true, true);
        chartsContainer.addChart(barChart);
        if (getInitializer() != null) {
            if (getInitializer().getChartTitle() != null) {
                // The title is only set when the initializer supplies a non-null one.
                chartsContainer.setChartTitle(getInitializer().getChartTitle(), 0);
            }
            chartsContainer.setInitializer(new Runnable() {
                @Override
                public void run() {
                    // Runs later, when the container calls it, with this chart and this node.
                    getInitializer().init(barChart, HTMLBarsChartNode.this);
                }
            });
        } else {
            // Without an initializer the title is the fixed word "Chart"; graph names are not
            // used.
            chartsContainer.setChartTitle("Chart", 0);
        }
        // The data is added after the title and initializer are in place.
        barChart.addGraph(getData());

        BufferedImage img = renderer.getImage();
        BufferedImage bi = img.getSubimage(0, 0, img.getWidth(), img.getHeight());
        // The tag is the prefix plus a random double below 1000, for example "linegraph87.12…".
        StringBuilder tmpTag = new StringBuilder("linegraph" + Math.random() * 1000);
        sink.writeImage(tmpTag.toString(), bi, getAltTag());
        // The image is flushed and the renderer disposed only after the sink has written it.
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
