package com.sap.jvm.profiling.presentation.description;

import com.sap.jvm.profiling.presentation.description.renderer.CollapseNode;
import com.sap.jvm.profiling.presentation.description.renderer.DescriptionLinkNode;
import com.sap.jvm.profiling.presentation.description.renderer.DivisionNode;
import com.sap.jvm.profiling.presentation.description.renderer.ExpandNode;
import com.sap.jvm.profiling.presentation.description.renderer.HyperLinkNode;
import com.sap.jvm.profiling.presentation.description.renderer.LineBreakNode;
import com.sap.jvm.profiling.presentation.description.renderer.Margin;
import com.sap.jvm.profiling.presentation.description.renderer.MarginNode;
import com.sap.jvm.profiling.presentation.description.renderer.NoLineBreakNode;
import com.sap.jvm.profiling.presentation.description.renderer.NopNode;
import com.sap.jvm.profiling.presentation.description.renderer.ParagraphNode;
import com.sap.jvm.profiling.presentation.description.renderer.RendererStyle;
import com.sap.jvm.profiling.presentation.description.renderer.StyleNode;
import com.sap.jvm.profiling.presentation.description.renderer.TableNode;
import com.sap.jvm.profiling.presentation.description.renderer.TableStyle;
import com.sap.jvm.profiling.presentation.description.renderer.ToggleNode;
import com.sap.jvm.profiling.presentation.description.renderer.ToolTipNode;
import com.sap.jvm.profiling.presentation.description.renderer.TreeNode;
import com.sap.jvm.profiling.presentation.description.renderer.TreeNodeItem;
import com.sap.jvm.profiling.presentation.typed.RendererTheme;
import com.sap.jvm.profiling.resource.ResourceName;
import com.sap.jvm.profiling.viewer.ModelViewer;
import com.sap.jvm.profiling.viewer.renderer.RendererNode;

import java.net.URI;

/**
 * {@link ModelViewer} that handles description rendering.
 * 
 * 
 */
public interface DescriptionViewer extends ModelViewer {

    /**
     * Creates a {@link NopNode}.
     * 
     * @return the instantiated {@link NopNode}
     */
    NopNode newNopNode();

    /**
     * Creates a {@link DescriptionLinkNode}.
     * 
     * @param name
     *            the {@link ResourceName}
     * @param kind
     *            the kind of the link
     * @param child
     *            the child {@link RendererNode}
     * @return the instantiate {@link DescriptionLinkNode}
     */
    DescriptionLinkNode newDescriptionLinkNode(ResourceName name, String kind, RendererNode child);

    /**
     * Creates a {@link ParagraphNode}.
     * 
     * @param child
     *            the child {@link RendererNode}
     * @return the instantiated {@link ParagraphNode}
     */
    ParagraphNode newParagraphNode(RendererNode child);

    /**
     * Creates a {@link TreeNode}.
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
     * @return the instantiated {@link TreeNode}
     */
    TreeNode newTreeNode(String[] headings, double[] relativeWidths, boolean showGrid, TreeNodeItem[] roots);

    /**
     * Builds a TableNode from these arguments; defaultHorizontalAlignment is stored as the node's
     * alignment, and relativeWidths follows the same rule as in newTreeNode.
     */
    TableNode newTable(String[] headings, double[] relativeWidths, boolean showBorder, boolean showGrid,
            int defaultHorizontalAlignment, RendererNode[][] content, TableStyle style);

    /**
     * ToggleNode also needs an int id that this method does not take, so the implementation must
     * supply one.
     */
    ToggleNode newToggleNode(RendererNode collapsed, RendererNode expanded);

    /**
     * Wraps child so it carries the given tool tip text.
     */
    ToolTipNode newToolTipNode(RendererNode child, String toolTip);

    /**
     * Single-toggle form; the other overload expands several toggles at once, and ExpandNode
     * requires a non-null array either way.
     */
    ExpandNode newExpandNode(RendererNode enclosingToggleNodeWithChildren, ToggleNode toggleNodeToExpand);

    ExpandNode newExpandNode(RendererNode child, ToggleNode[] toggleNodes);

    /**
     * Marks where rendering of a toggle widget ends.
     */
    CollapseNode newCollapseNode(RendererNode child);

    /**
     * Takes no child; the node has nothing to render but its own type.
     */
    LineBreakNode newLineBreakNode();

    /**
     * Separates child from neighbouring nodes.
     */
    DivisionNode newDivisionNode(RendererNode child);

    /**
     * ExpandNode, MarginNode and the other wrappers all require a non-null child; MarginNode also
     * requires a non-null margin.
     */
    MarginNode newMarginNode(RendererNode child, Margin margin);

    NoLineBreakNode newNoLineBreakNode(RendererNode child);

    /**
     * Two-argument form; the overload below also takes a preorder flag.
     */
    StyleNode newStyleNode(RendererNode child, RendererStyle style);

    StyleNode newStyleNode(RendererNode child, RendererStyle style, boolean preorder);

    /**
     * HyperLinkNode accepts a null target.
     */
    HyperLinkNode newHyperLinkNode(RendererNode child, URI target);

    /**
     * Theme used by the renderers of these nodes.
     */
    RendererTheme getRendererTheme();
}
