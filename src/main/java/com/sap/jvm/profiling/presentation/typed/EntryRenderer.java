package com.sap.jvm.profiling.presentation.typed;

import com.sap.jvm.profiling.presentation.typed.entries.ProviderEntry;
import com.sap.jvm.profiling.viewer.renderer.RendererInfo;
import com.sap.jvm.profiling.viewer.renderer.RendererNode;

/**
 * The entry renderer gives access to the original
 * renderer implementation of the related entry provider/summarizer.
 */
public interface EntryRenderer {

	/**
	 * Render the supplied entry. 
	 * @param entry          entry to render
	 * @param context        additional context
	 * @param columnContext  column-specific context
	 * @return the renderer that renders the entry
	 */
	public RendererNode getRenderer(ProviderEntry entry, EntryContext context, ColumnContext columnContext);
	
	/**
	 * Render a summarized entry. 
	 * @param entry          entry to render
	 * @param context        additional context
	 * @param columnContext  column-specific context
	 * @param percentage     percentage for summaries
	 * @return the renderer that renders the entry
	 */
    public RendererNode getRendererForSummarizedEntry(ProviderEntry entry, EntryContext context, ColumnContext columnContext, long percentage);
    
    /**
	 * Render an OTHERS node within the view of a tree column.
	 * @param entries        entries aggregated under OTHERS
	 * @param context        additional context
	 * @param columnContext  column-specific context
	 * @return the renderer that renders the entry
	 */
    public RendererNode getRendererForOtherChildren(ProviderEntry[] entries, EntryContext context, ColumnContext columnContext);
    
    /**
     * Render a node within the view of a tree column that combines 
     * several distinct nodes with the same name.  
     * @param entries        entries to combine
	 * @param context        additional context
	 * @param columnContext  column-specific context
     * @return the renderer that renders the combined entries
     */
    public RendererNode getRendererForCombinedItems(ProviderEntry[] entries, EntryContext context, ColumnContext columnContext);
    
    /**
     * Render a SKIPPED node within the view of a tree column.
     * @param entries        entries to skipped
	 * @param context        additional context
	 * @param columnContext  column-specific context
	 * @return the renderer that renders the entry
     */
    public RendererNode getRendererForSkippedChildren(ProviderEntry[] entries, EntryContext context, ColumnContext columnContext);
    
    /**
     * Given a theme, return a renderer that represents
     * the maximum in the colors of the renderer.
     * <p>
     * Example:
     * </p><pre><code delta="no">
     * public RendererNode getMaximumVersion(RendererInfo renderInfo, EntryContext context, ColumnContext columnContext) {
     *     int[] colors = renderInfo.getRenderSettings().getColors("finalizableBytesBarGradient");
     *     int[] maxColors = new int[] {colors[1], colors[1]};
     *     PanelNode root = new PanelNode(LayoutType.HORIZONTAL, Alignment.LEFT);
     *     root.setOpaque(false);
     *     BarNode bar = new BarNode(Alignment.LEFT, 0, Integer.MAX_VALUE, 1f, -1, maxColors);
     *     root.add(bar);
     *     return root;
     * }
     * </code></pre>
     * 
     * @param renderInfo  theme to use
	 * @param context  additional context
	 * @param columnContext  column-specific context
     * @return  a renderer that shows the maximum in the colors of the theme
     */
    public RendererNode getMaximumVersion(RendererInfo renderInfo, EntryContext context, ColumnContext columnContext);
    
    /**
     * Given a theme, return a renderer that represents
     * the minimum in the colors of the renderer.
     * <p>
     * Example:
     * </p><pre><code delta="no">
     * public RendererNode getMinimumVersion(RendererInfo renderInfo, EntryContext context, ColumnContext columnContext) {
     *     int[] colors = renderInfo.getRenderSettings().getColors("finalizableBytesBarGradient");
     *     int[] minColors = new int[] {colors[0], colors[0]};
     *     PanelNode root = new PanelNode(LayoutType.HORIZONTAL, Alignment.LEFT);
     *     root.setOpaque(false);
     *     BarNode bar = new BarNode(Alignment.LEFT, 0, Integer.MAX_VALUE, 1f, -1, minColors);
     *     root.add(bar);
     *     return root;
     * }
     * </code></pre>
     * 
     * @param renderInfo  theme to use
	 * @param context  additional context
	 * @param columnContext  column-specific context
     * @return  a renderer that shows the minimum in the colors of the theme
     */
    public RendererNode getMinimumVersion(RendererInfo renderInfo, EntryContext context, ColumnContext columnContext);
    
    /**
     * Obtain a tool-tip for the supplied entry. 
     * @param entry          entry to render
     * @param context        additional context
	 * @param columnContext  column-specific context
     * @return the tool-tip
     */
    public String getToolTip(ProviderEntry entry, EntryContext context, ColumnContext columnContext);
    
    /**
     * Obtain a tool-tip for an OTHERS node.
     * @param entries        entries to aggregate
     * @param context        additional context
	 * @param columnContext  column-specific context
     * @return the tool-tip
     */
    public String getToolTipForOtherChildren(ProviderEntry[] entries, EntryContext context, ColumnContext columnContext);
    
    /**
     * Obtain a tool-tip for a node within the view of a tree column that combines several 
     * distinct nodes with the same name.
     * @param context        additional context
	 * @param entries        entries to combine
	 * @param columnContext  column-specific context
     * @return  the tool-tip
     */
    public String getToolTipForCombinedItems(ProviderEntry[] entries, EntryContext context, ColumnContext columnContext);
    
    /**
     * Obtain a tool-tip for a SKIPPED node within the view of a tree column.
     * @param entries        entries to skipped
	 * @param context        additional context
	 * @param columnContext  column-specific context
     * @return the tool-tip
     */
    public String getToolTipForSkippedChildren(ProviderEntry[] entries, EntryContext context, ColumnContext columnContext);
    
    /**
	 * Obtain a tool-tip for the supplied entry. 
	 * @param entry          entry to render
     * @param context        additional context
	 * @param columnContext  column-specific context
     * @param handleEndEarly if a end-earlyValue is set, highlight values that can be taken immediately
	 * @return the tool-tip
	 */
    public String getToolTip(ProviderEntry entry, EntryContext context, ColumnContext columnContext, boolean handleEndEarly);
    
    /**
     * Obtain a  tool-tip for the supplied entry. Unlike getToolTip, 
     * the produced tooltip can contain a graph showing
     * the development over time of the quantity represented.
     * @param entry          entry to render
	 * @param context        additional context
	 * @param columnContext  column-specific context
     * @return the tool-tip or <b>null</b> if no summarized data is available or if the entry doesn't show the development
     * over time.
     */
    public String getToolTipForGraph(ProviderEntry entry, EntryContext context, ColumnContext columnContext);
    
    /**
     * Obtain a tool-tip for an OTHERS node.
     * @param entries        entries to aggregate
     * @param context        additional context
	 * @param columnContext  column-specific context
	 * @param handleEndEarly if a end-early value is set, highlight values that can be taken immediately
     * @return the tool-tip
     */
    public String getToolTipForOtherChildren(ProviderEntry[] entries, EntryContext context, ColumnContext columnContext, boolean handleEndEarly);
    
    /**
     * Obtain a tool-tip for a SKIPPED node within the view of a tree column.
     * @param entries        entries to skipped
	 * @param context        additional context
	 * @param columnContext  column-specific context
	 * @param handleEndEarly if a end-early value is set, highlight values that can be taken immediately
     * @return the tool-tip
     */
    public String getToolTipForSkippedChildren(ProviderEntry[] entries, EntryContext context, ColumnContext columnContext, boolean handleEndEarly);
    
    /**
     * Obtain a tool-tip for the supplied entry. 
	 * @param entry          entry to render
	 * @param percentage     percentage for summaries
     * @param context        additional context
	 * @param columnContext  column-specific context
	 * @return the tool-tip
	 */
    public String getTooltTipForSummarizedEntry(ProviderEntry entry, EntryContext context, ColumnContext columnContext, long percentage);
    
    /**
     * Called as soon as the entry renderer is no longer used. The renderer
     * might release its resources.
     */
    public void dispose();
}
