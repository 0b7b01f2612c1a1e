/*
 * Implements the ModelViewer node factories by returning CSV renderer node types. Wrapper
 * factories hand only their child or children to the new node. Formatting arguments such as
 * alignment, bold, italics, colors, widths, font size, image URIs, link runnables and space width
 * are accepted but not passed on. Each RendererNode given as a child must already be a
 * CSVRendererNode, because it is cast or array-copied into that type. The table and tree viewers
 * extend this class and later call asCSVString on the nodes built here.
 */
package com.sap.jvm.profiling.presentation.impl.csv;

import com.sap.jvm.profiling.presentation.impl.typed.csv.renderer.CSVAlignNode;
import com.sap.jvm.profiling.presentation.impl.typed.csv.renderer.CSVAlternateNode;
import com.sap.jvm.profiling.presentation.impl.typed.csv.renderer.CSVBarChartNode;
import com.sap.jvm.profiling.presentation.impl.typed.csv.renderer.CSVBarsChartNode;
import com.sap.jvm.profiling.presentation.impl.typed.csv.renderer.CSVChangeBoldNode;
import com.sap.jvm.profiling.presentation.impl.typed.csv.renderer.CSVChangeItalicsNode;
import com.sap.jvm.profiling.presentation.impl.typed.csv.renderer.CSVColorNode;
import com.sap.jvm.profiling.presentation.impl.typed.csv.renderer.CSVFixedWidthNode;
import com.sap.jvm.profiling.presentation.impl.typed.csv.renderer.CSVFontSizeChangeNode;
import com.sap.jvm.profiling.presentation.impl.typed.csv.renderer.CSVImageNode;
import com.sap.jvm.profiling.presentation.impl.typed.csv.renderer.CSVLineChartNode;
import com.sap.jvm.profiling.presentation.impl.typed.csv.renderer.CSVLinkNode;
import com.sap.jvm.profiling.presentation.impl.typed.csv.renderer.CSVLongAndShortTextNode;
import com.sap.jvm.profiling.presentation.impl.typed.csv.renderer.CSVMultiChildNode;
import com.sap.jvm.profiling.presentation.impl.typed.csv.renderer.CSVNumberNode;
import com.sap.jvm.profiling.presentation.impl.typed.csv.renderer.CSVOrderedMultiChildNode;
import com.sap.jvm.profiling.presentation.impl.typed.csv.renderer.CSVOverlayImageNode;
import com.sap.jvm.profiling.presentation.impl.typed.csv.renderer.CSVPercentageBarNode;
import com.sap.jvm.profiling.presentation.impl.typed.csv.renderer.CSVPieChartNode;
import com.sap.jvm.profiling.presentation.impl.typed.csv.renderer.CSVRendererNode;
import com.sap.jvm.profiling.presentation.impl.typed.csv.renderer.CSVSeparatorNode;
import com.sap.jvm.profiling.presentation.impl.typed.csv.renderer.CSVSpaceNode;
import com.sap.jvm.profiling.presentation.impl.typed.csv.renderer.CSVTextNode;
import com.sap.jvm.profiling.viewer.ModelViewer;
import com.sap.jvm.profiling.viewer.TaskManager;
import com.sap.jvm.profiling.viewer.TaskManagerAdaptor;
import com.sap.jvm.profiling.viewer.renderer.LinkNode;
import com.sap.jvm.profiling.viewer.renderer.LinkType;
import com.sap.jvm.profiling.viewer.renderer.RendererNode;

import java.net.URI;

/**
 * This class fulfills the functional requirements of all interfaces of the {@code ModelViewer} class by creating and 
 * returning instances of the renderer nodes implementation to the corresponding implementations of the {@code ModelViewer}.
 *
 */
public class CSVAbstractModelViewer implements ModelViewer {

/**
 * Created once per viewer and never reassigned, so getTaskManager returns the same adaptor on
 * every call.
 */
private final TaskManagerAdaptor taskManager = new TaskManagerAdaptor();
	
	public TaskManager getTaskManager() {
		return taskManager;
	}
	/**
	 * Only the child reaches the node, and the alignment value is dropped; a child built by a
	 * non-CSV viewer makes the cast throw ClassCastException.
	 */
	public CSVAlignNode newAlignNode(int alignment, RendererNode child) {
		return new CSVAlignNode((CSVRendererNode) child);
	}

	public CSVAlternateNode newAlternateNode(int selected, RendererNode[] children) {
		// A RendererNode[] cannot in general be cast to CSVRendererNode[], so elements are copied
		// into a typed array. System.arraycopy checks each element and throws ArrayStoreException
		// at the first non-CSV node, a null array throws NullPointerException, and a zero-length
		// array yields an empty one.
		CSVRendererNode[] csvNodes = new CSVRendererNode[children.length];
		System.arraycopy(children, 0, csvNodes, 0, children.length);
		return new CSVAlternateNode(selected, csvNodes);
	}

	public CSVChangeBoldNode newChangeBoldNode(boolean isBold, RendererNode child) {
		return new CSVChangeBoldNode((CSVRendererNode) child);
	}

	public CSVChangeItalicsNode newChangeItalicsNode(boolean isItalics, RendererNode child) {		
		return new CSVChangeItalicsNode((CSVRendererNode) child);
	}
	
	/**
	 * Row, column and all five RGB values are discarded; the node keeps just its child.
	 */
	public CSVColorNode newColorNode(int row, int column, int rgbForeground, int rgbBackground, int rgbUnderline, int rgbBorder, int rgbBorderDisabled, RendererNode child) {
		return new CSVColorNode((CSVRendererNode) child);
	}


	public CSVFixedWidthNode newFixedWidthNode(int characters, RendererNode child) {
		return new CSVFixedWidthNode((CSVRendererNode) child);
	}

	public CSVFontSizeChangeNode newFontSizeChangeNode(int fontSizeChange, RendererNode child) {
		return new CSVFontSizeChangeNode((CSVRendererNode) child);
	}

	/**
	 * Built with no arguments, so neither the URI nor the label is kept on the node.
	 */
	public CSVImageNode newImageNode(URI imageUri, String baseImageLabel) {
		return new CSVImageNode();
	}

	/**
	 * The runnable and link type are not passed to the node, so no action is attached; the
	 * declared return type is the generic LinkNode.
	 */
	public LinkNode newLinkNode(Runnable runnable, LinkType type, RendererNode child) {
		return new CSVLinkNode((CSVRendererNode) child);
	}

	public CSVLongAndShortTextNode newLongAndShortTextNode() {
		return new CSVLongAndShortTextNode();
	}

	public CSVMultiChildNode newMultiChildNode(RendererNode[] children) {
		// Same per-element copy and failure cases as newAlternateNode.
		CSVRendererNode[] csvNodes = new CSVRendererNode[children.length];
		System.arraycopy(children, 0, csvNodes, 0, children.length);
		return new CSVMultiChildNode(csvNodes);
	}

	public CSVNumberNode newNumberNode() {
		return new CSVNumberNode();
	}


	/**
	 * The order array is passed through as given; its length is not checked against the number of
	 * children here.
	 */
	public CSVOrderedMultiChildNode newOrderedMultiChildNode(int[] order, RendererNode[] children) {
		CSVRendererNode[] csvNodes = new CSVRendererNode[children.length];
		System.arraycopy(children, 0, csvNodes, 0, children.length);
		return new CSVOrderedMultiChildNode(order, csvNodes);
	}

	public CSVOverlayImageNode newOverlayImageNode(URI[] imageUris, int[] overlay, String baseImageLabel) {
		// The URIs, overlay indexes and label are not passed to this node either.
		return new CSVOverlayImageNode();
	}

	public CSVPercentageBarNode newPercentageBarNode() {
		return new CSVPercentageBarNode();
	}

	public CSVSeparatorNode newSeparatorNode() {
		return new CSVSeparatorNode();
	}


	public CSVSpaceNode newSpaceNode(int width) {
		// The width argument does not reach the node.
		return new CSVSpaceNode();
	}

	public CSVTextNode newTextNode() {
		return new CSVTextNode();
	}
	
	public CSVBarChartNode newBarChartNode() {
		return new CSVBarChartNode();
	}
	
	public CSVBarsChartNode newBarsChartNode() {
		return new CSVBarsChartNode();
	}
	
	public CSVLineChartNode newLineChartNode() {
		return new CSVLineChartNode();
	}
	
	public CSVPieChartNode newPieChartNode() {
		return new CSVPieChartNode();
	}
}
