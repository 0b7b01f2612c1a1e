/*
 * Base class for the HTML viewers. It provides factory methods that build HTML renderer nodes from
 * generic RendererNode arguments, plus helpers that write a bordered statistics table through an
 * HTMLSink. Models create their cells through these factories, and subclasses render those cells
 * with writeStatisticTableCell. The table helpers must be called in this order:
 * startStatisticTable, then rows of cells, then endStatisticTable.
 */
package com.sap.jvm.profiling.presentation.impl.typed.html;

import com.sap.jvm.profiling.presentation.ModelViewer;
import com.sap.jvm.profiling.presentation.TaskManager;
import com.sap.jvm.profiling.presentation.TaskManagerAdaptor;
import com.sap.jvm.profiling.presentation.impl.typed.html.renderer.HTMLAlignNode;
import com.sap.jvm.profiling.presentation.impl.typed.html.renderer.HTMLAlternateNode;
import com.sap.jvm.profiling.presentation.impl.typed.html.renderer.HTMLChangeBoldNode;
import com.sap.jvm.profiling.presentation.impl.typed.html.renderer.HTMLChangeItalicsNode;
import com.sap.jvm.profiling.presentation.impl.typed.html.renderer.HTMLColorNode;
import com.sap.jvm.profiling.presentation.impl.typed.html.renderer.HTMLFixedWidthNode;
import com.sap.jvm.profiling.presentation.impl.typed.html.renderer.HTMLFontSizeChangeNode;
import com.sap.jvm.profiling.presentation.impl.typed.html.renderer.HTMLImageNode;
import com.sap.jvm.profiling.presentation.impl.typed.html.renderer.HTMLLinkNode;
import com.sap.jvm.profiling.presentation.impl.typed.html.renderer.HTMLLongAndShortTextNode;
import com.sap.jvm.profiling.presentation.impl.typed.html.renderer.HTMLMultiChildNode;
import com.sap.jvm.profiling.presentation.impl.typed.html.renderer.HTMLNumberNode;
import com.sap.jvm.profiling.presentation.impl.typed.html.renderer.HTMLOrderedMultiChildNode;
import com.sap.jvm.profiling.presentation.impl.typed.html.renderer.HTMLOverlayImageNode;
import com.sap.jvm.profiling.presentation.impl.typed.html.renderer.HTMLPercentageBarNode;
import com.sap.jvm.profiling.presentation.impl.typed.html.renderer.HTMLRendererNode;
import com.sap.jvm.profiling.presentation.impl.typed.html.renderer.HTMLSeparatorNode;
import com.sap.jvm.profiling.presentation.impl.typed.html.renderer.HTMLSpaceNode;
import com.sap.jvm.profiling.presentation.impl.typed.html.renderer.HTMLTextNode;
import com.sap.jvm.profiling.presentation.renderer.LinkNode;
import com.sap.jvm.profiling.presentation.renderer.LinkType;
import com.sap.jvm.profiling.presentation.renderer.RendererNode;

import java.net.URI;

public abstract class HTMLAbstractModelViewer implements ModelViewer {

	/**
	 * Each viewer gets its own task manager, which is exposed through getTaskManager.
	 */
	private final TaskManagerAdaptor taskManager = new TaskManagerAdaptor();

	public TaskManager getTaskManager() {
		return taskManager;
	}

	/**
	 * Each factory casts its child to HTMLRendererNode, so passing a node built by a different
	 * factory family fails with ClassCastException.
	 */
	public HTMLAlignNode newAlignNode(int alignment, RendererNode child) {
		return new HTMLAlignNode(alignment, (HTMLRendererNode) child);
	}

	/**
	 * System.arraycopy checks each element's type when copying into the HTMLRendererNode array, so
	 * a non-HTML child throws ArrayStoreException. The caller's array is not kept.
	 */
	public HTMLAlternateNode newAlternateNode(int selected, RendererNode[] children) {
		HTMLRendererNode copy[] = new HTMLRendererNode[children.length];
		System.arraycopy(children, 0, copy, 0, children.length);
		return new HTMLAlternateNode(selected, copy);
	}

	public HTMLChangeBoldNode newChangeBoldNode(boolean isBold, RendererNode child) {
		return new HTMLChangeBoldNode(isBold, (HTMLRendererNode) child);
	}

	public HTMLChangeItalicsNode newChangeItalicsNode(boolean isItalics, RendererNode child) {
		return new HTMLChangeItalicsNode(isItalics, (HTMLRendererNode) child);
	}

	public HTMLColorNode newColorNode(int rgb1, int rgb2, int rgb3, int rgb4, int rgb5, int rgb6, int rgb7,
			RendererNode child) {
		return new HTMLColorNode(rgb1, rgb2, rgb3, rgb4, rgb5, rgb6, rgb7, (HTMLRendererNode) child);
	}

	public HTMLFixedWidthNode newFixedWidthNode(int width, RendererNode child) {
		return new HTMLFixedWidthNode((HTMLRendererNode) child);
	}

	public HTMLFontSizeChangeNode newFontSizeChangeNode(int increase, RendererNode child) {
		return new HTMLFontSizeChangeNode(increase, (HTMLRendererNode) child);
	}

	public HTMLImageNode newImageNode(URI image, String altText) {
		return new HTMLImageNode(image, altText);
	}

	public LinkNode newLinkNode(Runnable runnable, LinkType linkType, RendererNode child) {
		return new HTMLLinkNode((HTMLRendererNode)child);
	}

	public HTMLLongAndShortTextNode newLongAndShortTextNode() {
		return new HTMLLongAndShortTextNode();
	}

	/**
	 * Same copying rule as newAlternateNode: the children are copied into a new HTMLRendererNode
	 * array.
	 */
	public HTMLMultiChildNode newMultiChildNode(RendererNode[] children) {
		HTMLRendererNode copy[] = new HTMLRendererNode[children.length];
		System.arraycopy(children, 0, copy, 0, children.length);
		return new HTMLMultiChildNode(copy);
	}

	public HTMLNumberNode newNumberNode() {
		return new HTMLNumberNode();
	}

	/**
	 * The order array is passed through as given, while the children are copied with the same type
	 * check.
	 */
	public HTMLOrderedMultiChildNode newOrderedMultiChildNode(int[] order, RendererNode[] children) {
		HTMLRendererNode copy[] = new HTMLRendererNode[children.length];
		System.arraycopy(children, 0, copy, 0, children.length);
		return new HTMLOrderedMultiChildNode(order, copy);
	}

	public HTMLOverlayImageNode newOverlayImageNode(URI[] images, int[] indices, String altText) {
		return new HTMLOverlayImageNode(images, indices, altText);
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

	
	/**
	 * Opens the table and writes the whole header row. The caller must then write rows and close
	 * the table with endStatisticTable.
	 */
	protected void startStatisticTable(HTMLSink sink, String[] headers, String[] headerToolTips) {
		sink.writeHTML("<table border=\"1\" style=\"border-collapse:collapse;border-style:solid;border-width:thin\"><tr>");
		// headerToolTips may be null. If present, it must run parallel to headers, since it is
		// indexed by the same i.
		assert (headerToolTips == null) || (headers.length == headerToolTips.length); 
		for (int i = 0; i < headers.length; ++i) {
			// A null or empty tooltip yields a plain th, so no empty title attribute is written.
			if ((headerToolTips != null) && (headerToolTips[i] != null) && (headerToolTips[i].length() > 0)) {
				sink.writeHTML("<th title=\"");
				sink.writeTitleText(headerToolTips[i]);
				sink.writeHTML("\">");
				sink.writeText(headers[i]);
				sink.writeHTML("</th>");
			}
			else {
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
	 * Writes one td for the node. The tooltip becomes a title attribute only when it is non-empty.
	 */
	protected void writeStatisticTableCell(HTMLSink sink, HTMLRendererNode node, String toolTip, int indent) {
		int alignment = node.getAlignment();
		if ((toolTip != null) && (toolTip.length() > 0)) {
			sink.writeHTML("<td title=\"");
			sink.writeTitleText(toolTip);
			sink.writeHTML("\"");
		}
		else {
			sink.writeHTML("<td");
		}
		// A negative alignment leaves the browser's default left alignment, zero gives center, and
		// a positive value gives right.
		if (alignment < 0) {
			sink.writeHTML(">");
		}
		else {
			sink.writeHTML(" align=\"" + (alignment > 0 ? "right" : "center") + "\">");
		}
		// Indentation is 16 space units per level, so indent 3 adds 48 before the content; zero or
		// a negative indent adds nothing.
		if (indent > 0) {
			sink.addSpace(indent * 16);
		}
		node.render(sink);
		sink.writeHTML("</td>");
	}


}
