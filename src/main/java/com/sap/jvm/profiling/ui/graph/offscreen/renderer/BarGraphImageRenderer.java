/*
 * Builds bar charts for offscreen image rendering. The constructors store a caption, two axis
 * flags, a row count and a chart count. Each createChart call then wraps the given Renderer in a
 * new BarGraphChart with those settings.
 */
package com.sap.jvm.profiling.ui.graph.offscreen.renderer;

import com.sap.jvm.profiling.ui.graph.BarGraphChart;
import com.sap.jvm.profiling.ui.graph.renderer.Renderer;

public class BarGraphImageRenderer extends GraphImageRenderer<BarGraphChart>{

    private String caption;
    private boolean xAxisShow;
    private boolean yAxisShow;
    private int rows;
    private int chartCount;
    
    /**
     * Uses an empty caption, shows both axes, and sets one row and one chart.
     */
    public BarGraphImageRenderer(int width, int height) {
        this(width, height, "", true, true, 1, 1);
    }
   
    
    public BarGraphImageRenderer(int width, int height, int rows, int chartCount) {
        // Keeps the empty caption and both axes shown, and only the layout counts vary.
        this(width,height,"",true,true, rows, chartCount);
    }
    
    public BarGraphImageRenderer(int width, int height, String caption, 
            boolean xAxisShow, boolean yAxisShow, int rows, int chartCount){
        super(width,height);
        this.caption = caption;
        this.xAxisShow = xAxisShow;
        this.yAxisShow = yAxisShow;
        this.rows = rows;
        this.chartCount = chartCount;
    }


    @Override
    protected BarGraphChart createChart(Renderer source) {
        return new BarGraphChart(source, caption, xAxisShow, yAxisShow, rows, chartCount); 
    }

}
