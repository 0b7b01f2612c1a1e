/*
 * Builds the Excel renderer nodes that models compose into trees, which exporters then hand to an
 * ExcelSink one cell at a time. Child arguments arrive typed as the generic RendererNode and are
 * cast or array-copied into ExcelRendererNode form, so every child passed in must itself be an
 * Excel node. Apart from the task manager adaptor it returns to callers, the class keeps no state.
 */
package com.sap.jvm.profiling.presentation.impl.excel;

import com.sap.jvm.profiling.presentation.impl.typed.excel.renderer.ExcelAlignNode;
import com.sap.jvm.profiling.presentation.impl.typed.excel.renderer.ExcelAlternateNode;
import com.sap.jvm.profiling.presentation.impl.typed.excel.renderer.ExcelAxisChartNode;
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
import com.sap.jvm.profiling.viewer.renderer.AxisChartNode;
import com.sap.jvm.profiling.viewer.renderer.LinkNode;
import com.sap.jvm.profiling.viewer.renderer.LinkType;
import com.sap.jvm.profiling.viewer.renderer.RendererNode;

import java.net.URI;

public class ExcelModelViewer implements ModelViewer
{
	/**
	 * One adaptor is created with the viewer and returned by every getTaskManager call, so all
	 * callers share it.
	 */
	private final TaskManagerAdaptor taskManager = new TaskManagerAdaptor();

	@Override
	public TaskManager getTaskManager()
	{
		return taskManager;
	}

	@Override
	public ExcelAlignNode newAlignNode(int alignment, RendererNode child) {
		// The cast throws ClassCastException if the child was built by another viewer, so one tree
		// cannot mix node families here.
		return new ExcelAlignNode(alignment, (ExcelRendererNode)child);
	}

	@Override
	public ExcelAlternateNode newAlternateNode(int selected,
			RendererNode[] children) {
		// The nodes are copied into a typed array because the constructor needs
		// ExcelRendererNode[]; System.arraycopy checks each element and throws ArrayStoreException
		// if one is not an Excel node, and a zero-length input gives an empty array.
		ExcelRendererNode[] copy = new ExcelRendererNode[children.length];
		System.arraycopy(children, 0, copy, 0, children.length);
		// selected is passed on unchecked; this method does not compare it with the number of
		// children.
		return new ExcelAlternateNode(selected, copy);
	}

	@Override
	public ExcelChangeBoldNode newChangeBoldNode(boolean isBold,
			RendererNode child) {
		return new ExcelChangeBoldNode(isBold, (ExcelRendererNode)child);
	}

	@Override
	public ExcelChangeItalicsNode newChangeItalicsNode(boolean isItalics,
			RendererNode child) {
		return new ExcelChangeItalicsNode(isItalics, (ExcelRendererNode)child);
	}

	@Override
	public ExcelColorNode newColorNode(int rgb1, int rgb2, int rgb3, int rgb4,
			int rgb5, int rgb6, int rgb7, RendererNode child) {
		// All seven rgb values are forwarded in the order they arrive.
		return new ExcelColorNode(rgb1, rgb2, rgb3, rgb4, rgb5, rgb6, rgb7, (ExcelRendererNode)child);
	}

	@Override
	public ExcelFixedWidthNode newFixedWidthNode(int width, RendererNode child) {
		return new ExcelFixedWidthNode((ExcelRendererNode)child);
	}

	@Override
	public ExcelFontSizeChangeNode newFontSizeChangeNode(int increase,
			RendererNode child) {
		// increase is forwarded as given; the exporters pass 1 to enlarge column title text by one
		// step.
		return new ExcelFontSizeChangeNode(increase, (ExcelRendererNode)child);
	}

	@Override
	public ExcelImageNode newImageNode(URI image, String altText) {
		return new ExcelImageNode(image, altText);
	}

	@Override
	public LinkNode<? extends RendererNode> newLinkNode(Object data,
			LinkType linkType, RendererNode child) {
		return new ExcelLinkNode((ExcelRendererNode)child);
	}

	@Override
	public ExcelLongAndShortTextNode newLongAndShortTextNode() {
		return new ExcelLongAndShortTextNode();
	}

	@Override
	public ExcelMultiChildNode newMultiChildNode(RendererNode... children) {
		// Uses the same typed copy as newAlternateNode; the node gets a fresh array, so a caller
		// that later changes its varargs array does not affect the node.
		ExcelRendererNode[] copy = new ExcelRendererNode[children.length];
		System.arraycopy(children, 0, copy, 0, children.length);
		return new ExcelMultiChildNode(copy);
	}

	@Override
	public ExcelNumberNode newNumberNode() {
		return new ExcelNumberNode();
	}

	@Override
	public ExcelOrderedMultiChildNode newOrderedMultiChildNode(int[] order, RendererNode[] children) {
		ExcelRendererNode[] copy = new ExcelRendererNode[children.length];
		System.arraycopy(children, 0, copy, 0, children.length);
		
		// Only children are copied; the order array is passed on as the same instance without a
		// copy.
		return new ExcelOrderedMultiChildNode(order, copy);
	}

	@Override
	public ExcelOverlayImageNode newOverlayImageNode(URI[] images,
			int[] indices, String altText) {
		
		// images and indices are passed on without being copied here.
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
		// The tree exporter calls this with indent * 16 to indent nested rows.
		return new ExcelSpaceNode(width);
	}

	@Override
	public ExcelTextNode newTextNode(String text) {
		return new ExcelTextNode(text);
	}
	

	@Override
	public ExcelBarChartNode newBarChartNode()
	{
		return new ExcelBarChartNode();
	}

	@Override
	public ExcelBarsChartNode newBarsChartNode()
	{
		return new ExcelBarsChartNode();
	}

	@Override
	public ExcelLineCartNode newLineChartNode()
	{
		return new ExcelLineCartNode();
	}

	@Override
	public ExcelPieChartNode newPieChartNode()
	{
		return new ExcelPieChartNode();
	}


	/**
	 * The declared return type is the generic AxisChartNode, unlike the other chart factories,
	 * which return their Excel class.
	 */
	@Override
	public AxisChartNode newAxisChartNode(int orientation, int labelPosition)
	{
		return new ExcelAxisChartNode(orientation, labelPosition);
	}
}
