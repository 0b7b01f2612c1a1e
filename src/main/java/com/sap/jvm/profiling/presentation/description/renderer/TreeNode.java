package com.sap.jvm.profiling.presentation.description.renderer;

import com.sap.jvm.profiling.i18n.I18n;
import com.sap.jvm.profiling.viewer.renderer.RendererNode;

/**
 * This {@code RendererNode} is used to represent a tree with display of
 * horizontal headings and a tree of columns per row.
 * 
 * 
 */
public class TreeNode<T extends RendererNode> implements RendererNode {

    private final String[] headings;
    /**
     * Relative column widths adding up to 1, or null for even distribution.
     */
    private final double[] relativeWidths;
    private final boolean showGrid;
    /**
     * Only the top-level items; their children are reached through each TreeNodeItem.
     */
    private final TreeNodeItem[] roots;

    /**
     * Create {@link TreeNode}.
     * 
     * @param headings
     *            an array of heading cell contents
     * @param relativeWidths
     *            an array of relative column widths adding up to 1 or null (for
     *            even distribution)
     * @param showGrid
     *            whether the table grid shall be shown
     * @param roots
     *            the array of root {@link TreeNodeItem}s
     */
    public TreeNode(String[] headings, double[] relativeWidths, boolean showGrid, TreeNodeItem[] roots) {
        // No argument is checked or copied; all arrays are stored as given.
        super();
        this.headings = headings;
        this.relativeWidths = relativeWidths;
        this.showGrid = showGrid;
        this.roots = roots;
    }

    public String[] getHeadings() {
        return this.headings;
    }

    public final double[] getRelativeWidths() {
        return this.relativeWidths;
    }

    public final boolean showGrid() {
        return this.showGrid;
    }

    public final TreeNodeItem[] getRoots() {
        return this.roots;
    }

    @Override
    public String asString() {
        // Counts only the top-level items, so a tree with 3 roots gives "tree with 3 roots"
        // however many nested rows it has.
        return I18n.___2("tree with {0} roots", Integer.valueOf(this.roots.length));
    }

    @Override
    public String asValueString() {
        return asString();
    }

}
