/*
 * Extends the model viewer with one factory method for each description renderer node kind, plus
 * the locale the viewer works in. Code that builds description content asks the viewer for nodes
 * instead of calling the node constructors. Nodes nest by passing an already built RendererNode as
 * the child argument of the next factory call. Each node class shown keeps its arguments as they
 * are, and its asString gives a plain-text form.
 */
package com.sap.jvm.profiling.presentation.description;

import com.sap.jvm.profiling.presentation.description.renderer.CollapseNode;
import com.sap.jvm.profiling.presentation.description.renderer.DescriptionLinkNode;
import com.sap.jvm.profiling.presentation.description.renderer.ExpandNode;
import com.sap.jvm.profiling.presentation.description.renderer.LineBreakNode;
import com.sap.jvm.profiling.presentation.description.renderer.NopNode;
import com.sap.jvm.profiling.presentation.description.renderer.ParagraphNode;
import com.sap.jvm.profiling.presentation.description.renderer.TableNode;
import com.sap.jvm.profiling.presentation.description.renderer.ToggleNode;
import com.sap.jvm.profiling.presentation.description.renderer.ToolTipNode;
import com.sap.jvm.profiling.presentation.description.renderer.TreeNode;
import com.sap.jvm.profiling.presentation.description.renderer.TreeNodeItem;
import com.sap.jvm.profiling.resource.ResourceName;
import com.sap.jvm.profiling.viewer.ModelViewer;
import com.sap.jvm.profiling.viewer.renderer.RendererNode;
import com.sap.jvm.profiling.viewer.renderer.TextNode;

import java.util.Locale;

public interface DescriptionViewer extends ModelViewer {

	public TextNode newTextNode(final String text);

	public NopNode newNopNode();

	/**
	 * name and kind identify the linked resource; child is the content shown for the link.
	 */
	public DescriptionLinkNode newDescriptionLinkNode(final ResourceName name,
			final String kind, final RendererNode child);

	public ParagraphNode newParagraphNode(final RendererNode child);

	/**
	 * headings and relativeWidths give per-column labels and widths for the item tree built from
	 * roots.
	 */
	public TreeNode newTreeNode(final String[] headings,
			final double[] relativeWidths, final boolean showVerticalLines,
			final TreeNodeItem[] roots);

	/**
	 * Each inner array of content holds the cells of one table line; alignment is passed through
	 * as a bare int.
	 */
	public TableNode newTable(final String[] headings,
			final double[] relativeWidths, final boolean showBorder,
			final boolean showGrid, final int alignment,
			final RendererNode[][] content);

	/**
	 * ToggleNode keeps both states, and its asString reports only the expanded one.
	 */
	public ToggleNode newToggleNode(final RendererNode collapsed,
			final RendererNode expanded);
	
	/**
	 * The child is what is shown; the toolTip text is kept separately and only returned through
	 * its getter.
	 */
	public ToolTipNode newToolTipNode(final RendererNode child, String toolTip);
	
	public ExpandNode newExpandNode(final RendererNode child);

	public CollapseNode newCollapseNode(final RendererNode child);
	
	public LineBreakNode newLineBreakNode();
	
	public Locale getLocale();
}
