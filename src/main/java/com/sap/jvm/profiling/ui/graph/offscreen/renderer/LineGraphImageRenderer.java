/*
 * Builds line charts for offscreen image rendering. Each createChart call passes the given
 * Renderer, the stored caption and both axis flags to a new LineGraphChart.
 */
package com.sap.jvm.profiling.ui.graph.offscreen.renderer;

import com.sap.jvm.profiling.ui.graph.LineGraphChart;
import com.sap.jvm.profiling.ui.graph.renderer.Renderer;

public class LineGraphImageRenderer extends GraphImageRenderer<LineGraphChart>{

    private String caption;
    private boolean xAxisShow;
    private boolean yAxisShow;
    
    /**
     * Uses an empty caption and shows both axes.
     */
    public LineGraphImageRenderer(int width, int height) {
        this(width,height,"",true,true);
    }
    
    public LineGraphImageRenderer(int width, int height, String caption, 
            boolean xAxisShow, boolean yAxisShow){
        super(width,height);
        this.caption = caption;
        this.xAxisShow = xAxisShow;
        this.yAxisShow = yAxisShow;
    }

    @Override
    protected LineGraphChart createChart(Renderer renderer) {
        return new LineGraphChart(renderer, caption, xAxisShow, yAxisShow);
    }
}
