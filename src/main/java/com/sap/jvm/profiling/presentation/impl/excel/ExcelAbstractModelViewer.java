/*
 * Builds the Excel flavour of the viewer's renderer node tree, as a factory that turns generic
 * renderer nodes into Excel renderer nodes. Methods that take one child cast it to
 * ExcelRendererNode. Methods that take many children first copy them into a fresh
 * ExcelRendererNode array, so any non-Excel node fails here, before a tree is assembled. Leaf,
 * text, number and chart factories take no arguments and return a new node on every call. The
 * class keeps one piece of state, a task manager adaptor created with the viewer.
 */
package com.sap.jvm.profiling.presentation.impl.excel;

import com.sap.jvm.profiling.presentation.impl.typed.excel.renderer.ExcelAlignNode;
import com.sap.jvm.profiling.presentation.impl.typed.excel.renderer.ExcelAlternateNode;
import com.sap.jvm.profiling.presentation.impl.typed.excel.renderer.ExcelBarChartNode;
import com.sap.jvm.profiling.presentation.impl.typed.excel.renderer.ExcelBarsChartNode;
import com.sap.jvm.profiling.presentation.impl.typed.excel.renderer.ExcelChangeBoldNode;
import com.sap.jvm.profiling.presentation.impl.typed.excel.renderer.ExcelChangeItalicsNode;
import com.sap.jvm.profiling.presentation.impl.typed.excel.renderer.ExcelColorNode;
import com.sap.jvm.profiling.presentation.impl.typed.excel.renderer.ExcelFixedWidthNode;
import com.sap.jvm.profiling.presentation.impl.typed.excel.renderer.ExcelFontSizeChangeNode;
import com.sap.jvm.profiling.presentation.impl.typed.excel.renderer.ExcelImageNode;
import com.sap.jvm.profiling.presentation.impl.typed.excel.renderer.ExcelLineCartNode;
import com.sap.jvm.profiling.presentation.impl.typed.excel.renderer.ExcelLinkNode;
import com.sap.jvm.profiling.presentation.impl.typed.excel.renderer.ExcelLongAndShortTextNode;
import com.sap.jvm.profiling.presentation.impl.typed.excel.renderer.ExcelMultiChildNode;
import com.sap.jvm.profiling.presentation.impl.typed.excel.renderer.ExcelNumberNode;
import com.sap.jvm.profiling.presentation.impl.typed.excel.renderer.ExcelOrderedMultiChildNode;
import com.sap.jvm.profiling.presentation.impl.typed.excel.renderer.ExcelOverlayImageNode;
import com.sap.jvm.profiling.presentation.impl.typed.excel.renderer.ExcelPercentageBarNode;
import com.sap.jvm.profiling.presentation.impl.typed.excel.renderer.ExcelPieChartNode;
import com.sap.jvm.profiling.presentation.impl.typed.excel.renderer.ExcelRendererNode;
import com.sap.jvm.profiling.presentation.impl.typed.excel.renderer.ExcelSeparatorNode;
import com.sap.jvm.profiling.presentation.impl.typed.excel.renderer.ExcelSpaceNode;
import com.sap.jvm.profiling.presentation.impl.typed.excel.renderer.ExcelTextNode;
import com.sap.jvm.profiling.viewer.ModelViewer;
import com.sap.jvm.profiling.viewer.TaskManager;
import com.sap.jvm.profiling.viewer.TaskManagerAdaptor;
import com.sap.jvm.profiling.viewer.renderer.LinkNode;
import com.sap.jvm.profiling.viewer.renderer.LinkType;
import com.sap.jvm.profiling.viewer.renderer.RendererNode;

import java.net.URI;

/**
 * Excel specific implementation of the {@link ModelViewer} interface.
 */

public class ExcelAbstractModelViewer implements ModelViewer {

	/**
	 * One adaptor per viewer instance, created eagerly, so every getTaskManager call sees the same
	 * object.
	 */
	private final TaskManagerAdaptor taskManager = new TaskManagerAdaptor();

	@Override
	public TaskManager getTaskManager() {
		// Returns the shared adaptor rather than a new one, so callers registering work on it all
		// reach the same instance.
		return taskManager;
	}

	@Override
	public ExcelAlignNode newAlignNode(int alignment, RendererNode child) {
		// The cast throws ClassCastException if the child came from another viewer type; a null
		// child passes the cast unchanged.
		return new ExcelAlignNode(alignment, (ExcelRendererNode)child);
	}

	@Override
	public ExcelAlternateNode newAlternateNode(int selected, RendererNode[] children) {
		// The target array has the same length as the input, so a three-child input yields a
		// three-slot Excel array; a null children array throws NullPointerException here.
		ExcelRendererNode[] convertedChildren = new ExcelRendererNode[children.length];
		// System.arraycopy checks each element's runtime type and throws ArrayStoreException on
		// the first one that is not an ExcelRendererNode; null elements are copied as null.
		System.arraycopy(children, 0, convertedChildren, 0, children.length);
		// The selected index is passed through as given and is not checked against the array
		// length here.
		return new ExcelAlternateNode(selected, convertedChildren);
	}

	@Override
	public ExcelChangeBoldNode newChangeBoldNode(boolean isBold, RendererNode child) {
		return new ExcelChangeBoldNode(isBold, (ExcelRendererNode)child);
	}

	@Override
	public ExcelChangeItalicsNode newChangeItalicsNode(boolean isItalics, RendererNode child) {
		return new ExcelChangeItalicsNode(isItalics, (ExcelRendererNode)child);
	}

	@Override
	public ExcelColorNode newColorNode(int rgb1, int rgb2, int rgb3, int rgb4, int rgb5, int rgb6, int rgb7, RendererNode child) {
		// All seven colour values go to the Excel node unchanged and in the same order.
		return new ExcelColorNode(rgb1, rgb2, rgb3, rgb4, rgb5, rgb6, rgb7, (ExcelRendererNode)child);
	}

	@Override
	public ExcelFixedWidthNode newFixedWidthNode(int width, RendererNode child) {
		return new ExcelFixedWidthNode((ExcelRendererNode)child);
	}

	@Override
	public ExcelFontSizeChangeNode newFontSizeChangeNode(int increase, RendererNode child) {
		return new ExcelFontSizeChangeNode(increase, (ExcelRendererNode)child);
	}

	@Override
	public ExcelImageNode newImageNode(URI image, String altText) {
		return new ExcelImageNode(image, altText);
	}

	@Override
	public LinkNode newLinkNode(Runnable runnable, LinkType linkType, RendererNode child) {
		// The child is cast like the other wrapper nodes, so a non-Excel child fails here with
		// ClassCastException.
		return new ExcelLinkNode((ExcelRendererNode)child);
	}

	@Override
	public ExcelLongAndShortTextNode newLongAndShortTextNode() {
		return new ExcelLongAndShortTextNode();
	}

	@Override
	public ExcelMultiChildNode newMultiChildNode(RendererNode[] children) {
		// Same conversion as the alternate node: a new array of equal length, filled by a
		// type-checked copy.
		ExcelRendererNode[] convertedChildren = new ExcelRendererNode[children.length];
		System.arraycopy(children, 0, convertedChildren, 0, children.length);
		return new ExcelMultiChildNode(convertedChildren);
	}

	@Override
	public ExcelNumberNode newNumberNode() {
		return new ExcelNumberNode();
	}

	@Override
	public ExcelOrderedMultiChildNode newOrderedMultiChildNode(int[] order, RendererNode[] children) {
		ExcelRendererNode[] convertedChildren = new ExcelRendererNode[children.length];
		System.arraycopy(children, 0, convertedChildren, 0, children.length);
		// The order array is handed over as given; only the children are converted.
		return new ExcelOrderedMultiChildNode(order, convertedChildren);
	}

	@Override
	public ExcelOverlayImageNode newOverlayImageNode(URI[] images, int[] indices, String altText) {
		// Images, indices and alt text reach the Excel node exactly as passed in.
		return new ExcelOverlayImageNode(images, indices, altText);
	}

	@Override
	public ExcelPercentageBarNode newPercentageBarNode() {
		return new ExcelPercentageBarNode();
	}


	@Override
	public ExcelSeparatorNode newSeparatorNode() {
		return new ExcelSeparatorNode();
	}

	@Override
	public ExcelSpaceNode newSpaceNode(int width) {
		// The width value is forwarded directly to the space node.
		return new ExcelSpaceNode(width);
	}

	@Override
	public ExcelTextNode newTextNode() {
		return new ExcelTextNode();
	}

	@Override
	public ExcelBarChartNode newBarChartNode() {
		// Chart nodes, like the other argument-free nodes, are created empty and new on every
		// call, so two calls never share a node.
		return new ExcelBarChartNode();
	}

	@Override
	public ExcelBarsChartNode newBarsChartNode() {
		return new ExcelBarsChartNode();
	}

	@Override
	public ExcelLineCartNode newLineChartNode() {
		return new ExcelLineCartNode();
	}

	@Override
	public ExcelPieChartNode newPieChartNode() {
		return new ExcelPieChartNode();
	}
}
