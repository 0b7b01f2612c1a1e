/*
 * Gives HTML viewers factory methods that build HTML renderer nodes from generic RendererNode
 * arguments, plus helpers that write a bordered statistic table to an HTMLSink. The factories cast
 * single children to HTMLRendererNode or copy child arrays into HTMLRendererNode arrays. Any other
 * node type therefore fails with ClassCastException or ArrayStoreException. Subclasses call
 * startStatisticTable, then write rows whose cells go through writeStatisticTableCell, then call
 * endStatisticTable. Each viewer owns one TaskManagerAdaptor.
 */
package com.sap.jvm.profiling.presentation.impl.html;

import com.sap.jvm.profiling.presentation.impl.typed.html.renderer.HTMLAlignNode;
import com.sap.jvm.profiling.presentation.impl.typed.html.renderer.HTMLAlternateNode;
import com.sap.jvm.profiling.presentation.impl.typed.html.renderer.HTMLBarChartNode;
import com.sap.jvm.profiling.presentation.impl.typed.html.renderer.HTMLBarsChartNode;
import com.sap.jvm.profiling.presentation.impl.typed.html.renderer.HTMLChangeBoldNode;
import com.sap.jvm.profiling.presentation.impl.typed.html.renderer.HTMLChangeItalicsNode;
import com.sap.jvm.profiling.presentation.impl.typed.html.renderer.HTMLColorNode;
import com.sap.jvm.profiling.presentation.impl.typed.html.renderer.HTMLFixedWidthNode;
import com.sap.jvm.profiling.presentation.impl.typed.html.renderer.HTMLFontSizeChangeNode;
import com.sap.jvm.profiling.presentation.impl.typed.html.renderer.HTMLImageNode;
import com.sap.jvm.profiling.presentation.impl.typed.html.renderer.HTMLLineChartNode;
import com.sap.jvm.profiling.presentation.impl.typed.html.renderer.HTMLLinkNode;
import com.sap.jvm.profiling.presentation.impl.typed.html.renderer.HTMLLongAndShortTextNode;
import com.sap.jvm.profiling.presentation.impl.typed.html.renderer.HTMLMultiChildNode;
import com.sap.jvm.profiling.presentation.impl.typed.html.renderer.HTMLNumberNode;
import com.sap.jvm.profiling.presentation.impl.typed.html.renderer.HTMLOrderedMultiChildNode;
import com.sap.jvm.profiling.presentation.impl.typed.html.renderer.HTMLOverlayImageNode;
import com.sap.jvm.profiling.presentation.impl.typed.html.renderer.HTMLPercentageBarNode;
import com.sap.jvm.profiling.presentation.impl.typed.html.renderer.HTMLPieChartNode;
import com.sap.jvm.profiling.presentation.impl.typed.html.renderer.HTMLRendererNode;
import com.sap.jvm.profiling.presentation.impl.typed.html.renderer.HTMLSeparatorNode;
import com.sap.jvm.profiling.presentation.impl.typed.html.renderer.HTMLSpaceNode;
import com.sap.jvm.profiling.presentation.impl.typed.html.renderer.HTMLTextNode;
import com.sap.jvm.profiling.viewer.ModelViewer;
import com.sap.jvm.profiling.viewer.TaskManager;
import com.sap.jvm.profiling.viewer.TaskManagerAdaptor;
import com.sap.jvm.profiling.viewer.renderer.LinkNode;
import com.sap.jvm.profiling.viewer.renderer.LinkType;
import com.sap.jvm.profiling.viewer.renderer.RendererNode;

import java.net.URI;

/**
 * Helpful methods for reuse by Html viewers.
 */
public abstract class HTMLAbstractModelViewer implements ModelViewer {

	/**
	 * Created once per viewer; getTaskManager returns this same instance on every call.
	 */
	private final TaskManagerAdaptor taskManager = new TaskManagerAdaptor();

	public TaskManager getTaskManager() {

		return taskManager;
	}

	public HTMLAlignNode newAlignNode(int alignment, RendererNode child) {

		return new HTMLAlignNode(alignment, (HTMLRendererNode) child);
	}

	public HTMLAlternateNode newAlternateNode(int selected, RendererNode[] children) {
		// System.arraycopy into an HTMLRendererNode array checks each element's type and throws
		// ArrayStoreException on a non-HTML node. The node gets its own array, so later changes to
		// the caller's array do not reach it, though the child nodes themselves are shared.
		HTMLRendererNode[] copy = new HTMLRendererNode[children.length];
		System.arraycopy(children, 0, copy, 0, children.length);
		
		return new HTMLAlternateNode(selected, copy);
	}

	public HTMLChangeBoldNode newChangeBoldNode(boolean isBold, RendererNode child) {
	
		return new HTMLChangeBoldNode(isBold, (HTMLRendererNode)child);
	}

	public HTMLChangeItalicsNode newChangeItalicsNode(boolean isItalics, RendererNode child) {

		return new HTMLChangeItalicsNode(isItalics, (HTMLRendererNode)child);
	}

	public HTMLColorNode newColorNode(int rgb1, int rat1, int rgb2, int rat2, int rgb3, int rat3, int defaultRgb, RendererNode child) {

		// The three colour and ratio pairs and the default colour are passed through in the same
		// order as received.
		return new HTMLColorNode(rgb1, rat1, rgb2, rat2, rgb3, rat3, defaultRgb, (HTMLRendererNode)child);
	}

	public HTMLFixedWidthNode newFixedWidthNode(int width, RendererNode child) {

		return new HTMLFixedWidthNode((HTMLRendererNode)child);
	}

	public HTMLFontSizeChangeNode newFontSizeChangeNode(int change, RendererNode child) {

		return new HTMLFontSizeChangeNode(change, (HTMLRendererNode)child);
	}

	public HTMLImageNode newImageNode(URI resource, String altText) {

		return new HTMLImageNode(resource, altText);
	}

	public LinkNode newLinkNode(Runnable targetAction, LinkType linkType, RendererNode child) {

		// In HTML, there is no link to links!

		return new HTMLLinkNode((HTMLRendererNode)child);
	}

	public HTMLLongAndShortTextNode newLongAndShortTextNode() {

		return new HTMLLongAndShortTextNode();
	}

	public HTMLMultiChildNode newMultiChildNode(RendererNode[] children) {

		// Same element-checked copy as newAlternateNode: the result holds a fresh array of the
		// same children.
		HTMLRendererNode[] copy = new HTMLRendererNode[children.length];
		System.arraycopy(children, 0, copy, 0, children.length);
		
		return new HTMLMultiChildNode(copy);
	}

	public HTMLNumberNode newNumberNode() {

		return new HTMLNumberNode();
	}

	public HTMLOrderedMultiChildNode newOrderedMultiChildNode(int[] order, RendererNode[] children) {

		HTMLRendererNode[] copy = new HTMLRendererNode[children.length];
		// Only the children array is copied here; the order array is handed to the node as given.
		System.arraycopy(children, 0, copy, 0, children.length);
		
		return new HTMLOrderedMultiChildNode(order, copy);
	}

	public HTMLOverlayImageNode newOverlayImageNode(URI[] images, int[] ratios,
			String altText) {

		return new HTMLOverlayImageNode(images, ratios, altText);
	}

	public HTMLPercentageBarNode newPercentageBarNode() {

		return new HTMLPercentageBarNode();
	}

	public HTMLSeparatorNode newSeparatorNode() {

		return new HTMLSeparatorNode();
	}

	public HTMLSpaceNode newSpaceNode(int width) {

		return new HTMLSpaceNode(width);
	}

	public HTMLTextNode newTextNode() {

		return new HTMLTextNode();
	}
	
	public HTMLBarChartNode newBarChartNode() {
		
		return new HTMLBarChartNode();
	}
	
	public HTMLBarsChartNode newBarsChartNode(){
		
		return new HTMLBarsChartNode();
	}
	
	public HTMLLineChartNode newLineChartNode(){

		return new HTMLLineChartNode();
	}
	
	public HTMLPieChartNode newPieChartNode(){
		
		return new HTMLPieChartNode();
	}
	

	/**
	 * Opens a table with a thin, collapsed border and writes the single header row; the caller
	 * must write data rows and then call endStatisticTable. headerToolTip may be null. Otherwise
	 * it must be parallel to headers, which the assertion checks only when assertions are enabled.
	 */
	protected void startStatisticTable(HTMLSink sink, String[] headers,
			String[] headerToolTip) {

		sink
				.writeHTML("<table border=\"1\" style=\"border-collapse:collapse;border-style:solid;border-width:thin\"><tr>");
		
		assert headerToolTip == null || headers.length == headerToolTip.length;
		
		for (int i = 0; i < headers.length; ++i) {
			// A header gets a title attribute only when its tooltip is non-null and non-empty. For
			// example, tooltips {"Total", ""} give the first header a title and the second a plain
			// th. Tooltip and header text go through writeTitleText and writeText, not writeHTML.
			if (headerToolTip != null 
					&& headerToolTip[i] != null
					&& headerToolTip[i].length() > 0) {
				
				sink.writeHTML("<th title=\"");
				sink.writeTitleText(headerToolTip[i]);
				sink.writeHTML("\">");
				sink.writeText(headers[i]);
				sink.writeHTML("</th>");
			}else{
				sink.writeHTML("<th>");
				sink.writeText(headers[i]);
				sink.writeHTML("</th>");
			}
		}
		sink.writeHTML("</tr>");
	}
	
	protected void endStatisticTable(HTMLSink sink) {

		sink.writeHTML("</table>");
	}

	/**
	 * Writes one td cell in this order: the optional title attribute, the alignment attribute from
	 * the node, an indent space, and then the node's own rendering. Callers must already have an
	 * open row.
	 */
	protected void writeStatisticTableCell(HTMLSink sink, HTMLRendererNode node, String toolTip, int indent) {
		// If the alignment is 0, the content is centered. If it is -1, there is
		// no alignment (e.g. for images, which do not support 'align=' in HTML!)

		int align = node.getAlignment();
		
		// The opening tag is left unclosed in both branches so the alignment step can append its
		// attribute before the closing bracket.
		if (toolTip != null && toolTip.length() > 0) {
			sink.writeHTML("<td title=\"");
			sink.writeTitleText(toolTip);
			sink.writeHTML("\"");
		}else{
			sink.writeHTML("<td");
		}
		
		if (align < 0) {
			sink.writeHTML(">");
		} else {
			// Any positive alignment maps to right and zero to center. For example, an alignment
			// of 2 also yields align="right", while -1 writes a bare ">".
			sink.writeHTML(" align=\"" + (align > 0 ? "right" : "center")
					+ "\">");
		}
		if (indent > 0) {
			// The indent is written inside the cell ahead of the content, 16 units per level.
			// Indent 3 adds 48.
			sink.addSpace(indent * 16);
		}
		node.render(sink);
		sink.writeHTML("</td>");
	}
}
